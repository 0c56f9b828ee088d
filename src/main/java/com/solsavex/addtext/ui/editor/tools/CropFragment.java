/*
 * Shows a free-form crop view for one bitmap overlay of the editor's selected layer. The host must
 * assign editor, and may assign callbacks, before the view is created; without an editor the
 * fragment pops itself off the back stack. onDestroyView drops both references. The done and
 * cancel buttons share one ClickDispatcher built with code 3 and this fragment. The image is
 * chosen through two argument keys: a boolean flag and an index into the selected layer's overlays
 * list.
 */
package com.solsavex.addtext.ui.editor.tools;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.isseiaoki.simplecropview.CropImageView;

import unnamed.BitmapOverlay;
import unnamed.BitmapSource;
import unnamed.ClickDispatcher;
import unnamed.CropCallbacks;
import unnamed.Editor;
import unnamed.Layer;
import unnamed.R;

public class CropFragment extends Fragment
{
	public static final String KEY_FOR_SELECTED_BITMAP_OVERLAY = "forSelectedBitmapOverlay";
	public static final String KEY_SELECTED_BITMAP_OVERLAY_INDEX = "selectedBitmapOverlayIndex";
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.tool_crop_fragment, container, false);
	}
	
	public Editor editor;
	public CropCallbacks callbacks;
	
	@Override
	public final void onDestroyView()
	{
		super.onDestroyView();
		editor = null;
		callbacks = null;
	}
	
	public CropImageView cropImageView;
		
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		// With no editor there is no layer to read, so the fragment leaves before any view setup
		// or a call to getSelectedLayer.
		if (editor == null)
		{
			popBackStackSafely();
			return;
		}

		cropImageView = view.findViewById(R.id.cropImageView);
		cropImageView.setCropMode(CropImageView.CropMode.FREE);

		View doneVw = view.findViewById(R.id.btn_done_crop);
		doneVw.setOnClickListener(clickListener);
		view.findViewById(R.id.btn_cancel_crop).setOnClickListener(clickListener);

		Layer sLayer = editor.getSelectedLayer();

		// The image is loaded only when the flag argument is true; otherwise the crop view stays
		// empty. getInt returns 0 when the index key is missing, so the first overlay is used. The
		// element at the index is cast to BitmapOverlay, so the caller must pass the index of a
		// bitmap overlay.
		if (getArguments() != null
			&& getArguments().getBoolean(KEY_FOR_SELECTED_BITMAP_OVERLAY)
			&& getArguments() != null)
		{
			int idx = getArguments().getInt(KEY_SELECTED_BITMAP_OVERLAY_INDEX);
			BitmapOverlay sb = (BitmapOverlay) sLayer.overlays.get(idx);
			BitmapSource source = sb.bitmapSource;
			Bitmap bmp;
			// load() runs before the bitmap field is read. A null source passes null to
			// setImageBitmap.
			if (source != null)
			{
				source.load();
				bmp = source.bitmap;
			}
			else
			{
				bmp = null;
			}
			cropImageView.setImageBitmap(bmp);
		}
	}

	/**
	 * Goes through the fragment's own activity, so it works while editor is unassigned.
	 */
	public final void popBackStackSafely()
	{
		androidx.fragment.app.e anyFg = getActivity().W();
		if (anyFg.P())
		{
			return;
		}
		anyFg.X();
	}

	/**
	 * Built when the fragment is constructed, so it already exists when onViewCreated attaches it
	 * to both buttons.
	 */
	public final ClickDispatcher clickListener = new ClickDispatcher(3, this);

}
