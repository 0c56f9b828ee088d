/*
 * Once the task finishes, pops the activity's fragment back stack, but only if the activity still
 * exists and is not finishing. It ignores the task's result and returns null.
 */
package app.editor.panels;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public class FragmentTaskCallback implements Continuation {
	public final SearchFontFragment fragment;

	public FragmentTaskCallback(SearchFontFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public Object then(Task task) {
		if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
			fragment.getActivity().getSupportFragmentManager().popBackStack();
		}
		return null;
	}
}
