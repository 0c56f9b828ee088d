package app.brush;

import app.crop.overlay.MaskEditorState;

/**
 * Lets MaskEditorState reach this fragment through fragmentHost. The invert handler casts
 * fragmentHost to this type.
 */
public class BrushEditorSettingsListener implements MaskEditorState.FragmentHost
{
	public final BrushEditorFragment fragment;
	
	/**
	 * Creates a {@link MaskEditorState.FragmentHost} implementation 
	 * for the {@link BrushEditorFragment}.
	 * @param fragment The active {@link BrushEditorFragment}.
	 * @see MaskEditorState.FragmentHost
	 */
	public BrushEditorSettingsListener(BrushEditorFragment fragment)
	{
		this.fragment = fragment;
	}
}
