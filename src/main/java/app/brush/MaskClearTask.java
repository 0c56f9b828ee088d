/*
 * Discards the mask edits and then closes the editor: run clears any pending shape and the mask
 * and restores the base layer. It then starts a HistoryRebuildTask whose PostApplyRunnable runs
 * the closing action. Closing goes through finishEditing, so the result callback gets false, and
 * finishAction runs afterwards if one was given.
 */
package app.brush;

import android.graphics.Color;

import app.crop.overlay.HistoryRebuildTask;
import app.crop.overlay.MaskEditorState;
import app.crop.overlay.PostApplyRunnable;
import app.crop.overlay.UndoHistory;

public class MaskClearTask implements Runnable
{
	public final BrushEditorFragment fragment;
	public final Runnable finishAction;

	public MaskClearTask(BrushEditorFragment host, Runnable finishAction)
	{
		this.fragment = host;
		this.finishAction = finishAction;
	}
	@Override public void run()
	{
		MaskEditorState editor = fragment.brushEditor;
		// Created here but run only by the PostApplyRunnable, after the history task.
		Runnable action = new Runnable() {
			@Override public void run() {
				BrushEditorFragment.closeEditor(fragment);
				if (finishAction != null) finishAction.run();
			}
		};
		editor.shapeTool.cropRect = null;
		editor.maskBitmap.eraseColor(Color.TRANSPARENT);
		editor.restoreBaseLayer();
		UndoHistory history = editor.history;
		PostApplyRunnable postApply = new PostApplyRunnable(editor, action);
		new HistoryRebuildTask(history, postApply).execute(new Void[0]);
	}
}
