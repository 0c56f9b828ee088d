/*
 * Runs the text-entry panel for a TextOverlay in one of two modes, set by show's editing flag.
 * With the flag true it snapshots the camera, and each keystroke rescales the overlay and shrinks
 * the text to fit the screen. With it false, it records a pending history change and only updates
 * the text. commit and cancel settle that history or remove the overlay, and both finish in hide,
 * which waits for the keyboard to close before hiding the view and calling onClose.
 */
package app.editor.overlay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.solsavex.addtext.ui.editor.ContextMenuAwareEditText;

import com.velvavo.videoeditor.R;
import app.editor.EditorOverlayController;
import app.editor.ProjectEditor;
import app.geometry.ElementTransform;
import app.geometry.FitTransform;
import app.geometry.SnapHelper;
import app.geometry.TransformBase;
import app.history.HistoryAction;
import app.history.HistoryManager;
import app.history.OverlayChangeAction;
import app.history.OverlayRestoreAction;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;
import app.overlay.text.TextOverlayStyle;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class TextInputPanel {

    public EditorHost host;
    public View panelView;
    public ContextMenuAwareEditText editText;
    /**
     * Mode flag set by show. True means a camera snapshot, refitting while typing, recordMove on
     * commit and removal on cancel; false means the pendingAdd history flow.
     */
    public boolean editingExisting;
    public TextOverlay currentOverlay;
    /**
     * The overlay itself when editing; otherwise a copy taken at show time, which commit copies
     * back before recording the overlay's removal.
     */
    public TextOverlay baseOverlay;
    /**
     * Separate copy of the camera taken at show time, made only when editing; the watcher compares
     * the live camera scale with it.
     */
    public FitTransform cameraSnapshot;
    /**
     * Content height measured when the panel is built; hide compares against it to decide whether
     * the keyboard is still changing the layout.
     */
    public int initialHeight;
    public Runnable onClose;
    // Waits until the content height grows back after the keyboard is hidden, then hides the panel.
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // arg1 holds the content height measured when hiding began; once the layout is taller
            // than that, the panel is hidden. Example: 1200 is sent while the keyboard is up, and
            // the first check that measures 1800 hides the panel.
            if (message.what == 1) {
                int height = message.arg1;
                if (height < getContentHeight()) {
                    handler.removeMessages(1);
                    panelView.setVisibility(View.GONE);
                    if (onClose != null) onClose.run();
                    return true;
                }
                // The layout is not taller yet, so the same height is posted again without delay
                // and the check repeats on the next pass of the message loop.
                handler.obtainMessage(1, height, 0).sendToTarget();
            }
            return false;
        }
    });
    public OverlayChangeAction pendingAdd; ///< Pending history action for "add new text" — committed on Done, removed on Cancel.

    public TextInputPanel(EditorHost host) {
        this.host = host;
        bindViews();
        initialHeight = getContentHeight();
    }

    /**
     * Unblocks camera scaling, then hides the panel right away, or later if hideKeyboard returns
     * true and the content height differs from initialHeight. In that case it waits until the
     * polling above sees the layout grow.
     */
    public void hide() {
        ((ProjectEditor) host).editorView.setBlockCameraScale(false);
        if (EditorUtils.hideKeyboard(editText) && getContentHeight() != initialHeight) {
            handler.obtainMessage(1, getContentHeight(), 0).sendToTarget();
        } else {
            handler.removeCallbacksAndMessages(null);
            panelView.setVisibility(View.GONE);
            if (onClose != null) onClose.run();
        }
        ProjectEditor editor = (ProjectEditor) host;
        TextOverlay overlay = null;
        OverlayManager overlayManager = editor.editorModel;
        // Searches from the end, so the last TextOverlay in the list is the one re-enabled and
        // unhidden.
        for (int i = overlayManager.overlays.size() - 1; i >= 0; i--) {
            if (overlayManager.overlays.get(i) instanceof TextOverlay) {
                overlay = (TextOverlay) overlayManager.overlays.get(i);
                break;
            }
        }
        if (overlay != null) {
            overlay.renderer.enabled = true;
            editor.editorView.invalidate();
            overlay.hidden = false;
        }
        editingExisting = false;
        currentOverlay = null;
        baseOverlay = null;
        pendingAdd = null;
    }

    public void show(TextOverlay overlay, boolean editing) {
        ((ProjectEditor) host).editorView.setBlockCameraScale(true);
        if (panelView == null) {
            bindViews();
        }
        editingExisting = editing;
        currentOverlay = overlay;
        baseOverlay = editing ? overlay : (TextOverlay) overlay.copy();
        if (editing) {
            FitTransform transform = overlay.transform.parent;
            FitTransform snapshot = new FitTransform();
            snapshot.copyFrom(transform);
            snapshot.imageWidth = transform.imageWidth;
            snapshot.imageHeight = transform.imageHeight;
            snapshot.viewWidth = transform.viewWidth;
            snapshot.viewHeight = transform.viewHeight;
            cameraSnapshot = snapshot;
        } else {
            HistoryManager historyManager = ((ProjectEditor) host).sessionManager;
            // The action returned here stays in the history until commit gives it the final state
            // or cancel pulls it out.
            pendingAdd = historyManager.recordChange(overlay);
        }
        String text = overlay.text;
        editText.setText(text);
        editText.setSelection(text.length());
        panelView.setVisibility(View.VISIBLE);
        EditorUtils.showKeyboard(editText);
        EditorOverlayController controller = (EditorOverlayController) ((ProjectEditor) host).editorModel.listener;
        controller.setPanelActive(true);
    }

    /**
     * Empty text removes the overlay. In the non-editing mode with a pending action, the overlay
     * is first reset from baseOverlay and a restore action with its index is pushed, so undo can
     * bring it back. Non-empty text records a move to the last index when editing, or completes
     * the pending action otherwise.
     */
    public void commit(String source) {
        boolean skipCheck = false;
        if (isTextEmpty()) {
            if (!editingExisting) {
                if (pendingAdd != null) {
                    currentOverlay.copyFrom((Sticker) baseOverlay);
                    ProjectEditor editor = (ProjectEditor) host;
                    HistoryManager historyManager = editor.sessionManager;
                    TextOverlay overlay = currentOverlay;
                    int index = editor.editorModel.indexOfOverlay(overlay);
                    HistoryAction action = new OverlayRestoreAction(overlay, index);
                    action.editor = historyManager.editor;
                    historyManager.push(action);
                }
            }
            ((ProjectEditor) host).editorModel.removeOverlay(currentOverlay, true);
            skipCheck = true;
        }
        if (!skipCheck) {
            if (editingExisting) {
                ProjectEditor editor = (ProjectEditor) host;
                editor.sessionManager.recordMove(currentOverlay, editor.editorModel.overlays.size() - 1);
            } else if (pendingAdd != null) {
                pendingAdd.setNewOverlay(currentOverlay);
                pendingAdd = null;
            }
            if (((ProjectEditor) host).stateHolder != null && editingExisting) {
                ((ProjectEditor) host).stateHolder.onEdited(currentOverlay);
            }
        }
        hide();
    }

    /**
     * In editing mode the overlay is removed, at once when force is true or after a confirmation
     * dialog; the dialog path returns early, so answering no keeps the panel open. Otherwise the
     * overlay takes back the pending action's old state, and the action leaves the undo stack
     * without an undo.
     */
    public void cancel(boolean force) {
        if (editingExisting) {
            if (force) {
                ((ProjectEditor) host).editorModel.removeOverlay(currentOverlay, false);
            } else {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(((ProjectEditor) host).activity, 0);
                builder.setTitle(R.string.gen_warning);
                builder.setMessage(R.string.gen_are_you_sure_close);
                builder.setPositiveButton(R.string.gen_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((ProjectEditor) host).editorModel.removeOverlay(currentOverlay, false);
                            hide();
                        }
                    })
                    .setNegativeButton(R.string.gen_no, null)
                    .show();
                return;
            }
        } else if (pendingAdd != null) {
            currentOverlay.copyFrom(pendingAdd.oldOverlay);
            HistoryManager historyManager = ((ProjectEditor) host).sessionManager;
            historyManager.undoStack.remove(pendingAdd);
            historyManager.notifyListener();
            pendingAdd = null;
        }
        hide();
    }

    public final int getContentHeight() {
        Activity activity = ((ProjectEditor) host).activity;
        View content = activity.findViewById(android.R.id.content);
        return content.getMeasuredHeight();
    }

    public void bindViews() {
        panelView = ((ProjectEditor) host).findView(R.id.addText_panel_editText);
        editText = (ContextMenuAwareEditText) panelView.findViewById(R.id.addText_editText);
        editText.addTextChangedListener(new TextChangeWatcher());
        panelView.findViewById(R.id.btn_addtext_cancel).setOnClickListener(v -> cancel(false));
        panelView.findViewById(R.id.btn_addtext_done).setOnClickListener(v -> commit("Done button"));
    }

    public boolean isTextEmpty() {
        return editText.getText() == null || editText.getText().length() == 0;
    }

    public class TextChangeWatcher implements TextWatcher {
        public boolean warned;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = editText.getText().toString();
            TextOverlay overlay = currentOverlay;
            if (overlay == null) {
                return;
            }
            if (!editingExisting) {
                overlay.setText(text);
                overlay.refreshLayout();
                return;
            }
            Activity activity = ((ProjectEditor) host).activity;
            int margin = activity.getResources().getDimensionPixelSize(R.dimen.text_fit_screen_margin);
            int defaultTextSize = TextOverlayStyle.DEFAULT_TEXT_SIZE;
            TransformBase snapshot = cameraSnapshot;
            overlay.setText(text);
            overlay.refreshLayout();
            ElementTransform transform = overlay.transform;
            FitTransform parent = transform.parent;
            // The whole text, from 0 to its length, goes back to DEFAULT_TEXT_SIZE before any
            // fitting.
            overlay.setFontSizeRange(defaultTextSize, 0, text.length(), false);
            // The factor is 1 / (camera scale × own scale), e.g. 1 / (2 × 1.5) = 1/3. The next two
            // calls apply the live camera scale over the snapshot scale, e.g. 2 / 1 = 2.
            transform.scaleXBy(1.0f / (transform.parent.scaleX * transform.scaleX));
            transform.scaleYBy(1.0f / (transform.parent.scaleY * transform.scaleY));
            float scaleRatio = parent.scaleX / snapshot.scaleX;
            float scaleRatioY = parent.scaleY / snapshot.scaleY;
            transform.scaleXBy(scaleRatio);
            transform.scaleYBy(scaleRatioY);
            // Box width is the view width minus a margin on each side, with the margin divided by
            // the camera scale, and the result divided by the overlay's scale. A view of 1080,
            // margin 32, camera scale 2 and own scale 0.5 give 1048 / 0.5 = 2096.
            float viewWidth = parent.viewWidth - ((margin / parent.scaleX) * 2.0f);
            float boxWidth = viewWidth / transform.scaleX;
            overlay.setWidth(boxWidth);
            overlay.fitWidth(true);
            // A negative height is reported through OverlayManager.reportError along with the
            // camera size and scale, and the shrink loop below then does not run.
            float availH = (parent.viewHeight * parent.scaleY) - (margin * 2);
            if (availH < 0.0f) {
                String cameraInfo = " camera: " + parent.viewWidth
                        + "x" + parent.viewHeight
                        + " scale(" + parent.scaleX
                        + "," + parent.scaleY + ")";
                OverlayManager.reportError(new IllegalStateException("height is not valid " + cameraInfo));
            }
            // Shrink the text until it fits into the available height.
            while (overlay.getWorldHeight() > availH && availH > 0.0f) {
                // Each pass keeps 75% of the size at the end of the text, truncated to int (e.g.
                // 40, 30, 22, 16), and fits the width again.
                int newSize = (int) (overlay.state.textSize.sizeAt(text.length()) * 0.75);
                overlay.setFontSizeRange(newSize, 0, text.length(), false);
                overlay.setWidth(boxWidth);
                overlay.fitWidth(true);
            }
            SnapHelper.alignElement(overlay, true, true, false);
            // Scaled widths of 100000 or more are reported once, with the overlay's scale and
            // width, the snapshot camera and the text length.
            if (!warned && currentOverlay.getScaledWidth() >= 100000.0f) {
                TextOverlay overlay2 = currentOverlay;
                String msg = "Huge width:"
                        + "  sx=" + overlay2.transform.scaleX
                        + " model=" + overlay2.getWidth()
                        + " camera: " + cameraSnapshot.viewWidth
                        + "x" + cameraSnapshot.viewHeight
                        + " scale(" + cameraSnapshot.scaleX
                        + "," + cameraSnapshot.scaleY + ")"
                        + " Text size " + text.length();
                OverlayManager.reportError(new IllegalStateException(msg));
                warned = true;
            }
        }
    }
}
