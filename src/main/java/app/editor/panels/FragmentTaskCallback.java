package app.editor.panels;

import d.e.b.c.k.a_2;
import d.e.b.c.k.i_2;

public class FragmentTaskCallback implements a_2 {
	public final SearchFontFragment fragment;

	public FragmentTaskCallback(SearchFontFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public Object a(i_2 task) {
		// This is skipped once the activity is gone or finishing. It always returns null.
		if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
			fragment.getActivity().t().c();
		}
		return null;
	}
}
