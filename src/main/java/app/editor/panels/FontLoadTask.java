/*
 * Copies the font files at the given adapter indices, in order, on whatever thread calls it. Each
 * item must be a Pair whose first element is a File. A failed copy is logged and the loop moves
 * on. The loop stops early if the hosting activity is gone or finishing. It always returns null.
 */
package app.editor.panels;

import android.util.Pair;

import app.font.FontUtils;
import app.util.ErrorLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public class FontLoadTask implements Callable {
	public final SearchFontFragment fragment;
	public final int[] fontIndices;

	public FontLoadTask(SearchFontFragment fragment, int[] fontIndices) {
		this.fragment = fragment;
		this.fontIndices = fontIndices;
	}

	@Override
	public Object call() {
		for (int i : fontIndices) {
			try {
				FontUtils.copyFontFile((File) ((Pair) fragment.adapter.getItem(i)).first);
			} catch (Exception e) {
				ErrorLog.logError("AddFontsAsyncTask ", e);
			}

			// Stop once the hosting activity is gone
			if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
				break;
			}
		}
		return null;
	}
}
