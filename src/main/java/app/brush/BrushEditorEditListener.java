package app.brush;

import app.crop.overlay.MaskEditorState;

/**
 * Lets MaskEditorState reach this fragment through its viewHost field.
 */
public class BrushEditorEditListener implements MaskEditorState.ViewHost
{
	public final BrushEditorFragment fragment;
	
	/**
	 * Creates a {@link MaskEditorState.ViewHost} implementation 
	 * for the {@link BrushEditorFragment}.
	 * @param fragment The active {@link BrushEditorFragment}.
	 * @see MaskEditorState.ViewHost
	 */
	public BrushEditorEditListener(BrushEditorFragment fragment)
	{
		this.fragment = fragment;
	}
}
