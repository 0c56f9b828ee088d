/*
 * Copies the font files at the given adapter positions into the app's fonts directory, keeping
 * each file's name. The files are copied one at a time on the thread that calls call().
 */
package com.solsavex.addtext.video;

import android.graphics.Typeface;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.FontCache;
import unnamed.FontKey;

public final class CopyFontsTask implements Callable<Void>
{
	public final ChooseCustomFontsFragment fragment;
	public final int[] indices;
	
	public CopyFontsTask(ChooseCustomFontsFragment fragment, int[] indices)
	{
		this.fragment = fragment;
		this.indices = indices;
	}

	@Override
	public final Void call()
	{
		ChooseCustomFontsFragment fragment = this.fragment;
		int[] indices = this.indices;
		
		// An IOException on one file is logged and the loop goes on to the next file. The loop
		// stops after the current file once the activity is gone or finishing.
		for (int idx : indices)
		{
			try
			{
				// Each adapter item must be a Pair whose first element is a File. Any other type
				// throws ClassCastException, which this catch does not handle.
				File fontFile = (File) ((Pair) fragment.adapter.getItem(idx)).first;
				HashMap<FontKey, Typeface> fontsMap =
					FontCache.typefaces;
				File outFontFile = new File(AppUtils.getFontsDir(), fontFile.getName());

				FileUtils.copyFile(fontFile, outFontFile);
			}
			catch (IOException e)
			{
				AppUtils.logError(e, "AddFontsAsyncTask ");
			}

			if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
			{
				break;
			}
		}
		return null;
	}
}
