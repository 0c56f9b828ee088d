/*
 * Continuation that pops the activity's fragment back stack once a task completes. It does not
 * look at the task's result or failure, and always returns null.
 */
package com.solsavex.addtext.video;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class TaskDoneCallback implements Continuation
{
	public final ChooseCustomFontsFragment fragment;

	public TaskDoneCallback(ChooseCustomFontsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final Object then(Task task)
	{
		// The pop is skipped when the fragment has no activity or the activity is finishing.
		if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
		{
			fragment.getActivity().getSupportFragmentManager().popBackStack();
		}
		return null;
	}
}
