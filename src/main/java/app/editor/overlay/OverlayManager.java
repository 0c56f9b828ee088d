/*
 * Owns the editor's list of Sticker overlays, the active selection, and the FitTransform camera
 * that restored overlay transforms take as parent. insertOverlay and removeOverlay change the list
 * under lock, attach or detach the shared listener objects, mark the state dirty, redraw, and
 * mirror the change into the activity's timeline. Insertion also places the overlay's time range
 * at the playback position. The inner listeners turn drag, copy, edit and delete gestures into
 * history actions and selection changes. The host is cast to ProjectEditor, and the callback to
 * EditorOverlayController, wherever they are used.
 */
package app.editor.overlay;

import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;

import com.android.rangeview.SplitRangeView;
import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.EditorActivity;

import core.common.ErrorHandler;
import app.core.BaseApplication;
import app.editor.EditorOverlayController;
import app.editor.OverlayTimeline;
import app.editor.ProjectEditor;
import app.geometry.ElementTransform;
import app.geometry.FitTransform;
import app.geometry.TransformBase;
import app.history.HistoryAction;
import app.history.HistoryManager;
import app.history.OverlayRestoreAction;
import app.history.OverlayAddAction;
import app.history.OverlayChangeAction;
import app.history.OverlaySwapAction;
import app.overlay.text.BitmapLayer;
import app.overlay.text.LifeSpan;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;
import app.ui.animation.AnimationController;
import app.ui.animation.BitmapMask;
import app.util.ObjectUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import photo.adjust.EditState;

import java.util.ArrayList;

public class OverlayManager {

    public interface SelectionObserver {
        void onSelectionChanged(Sticker oldOverlay, Sticker newOverlay);
    }
    /**
     * Declares nothing, so each caller casts the redrawer field back to RedrawRequester to call
     * redraw.
     */
    public interface Repaintable {
    }
    public interface ManagerCallback extends SelectionObserver {
    }

    public class RedrawRequester implements Repaintable {
        public void redraw()  {
            EditorHost editorHost = host;
            if (editorHost != null && ((ProjectEditor) editorHost).editorView != null) {
                ((ProjectEditor) editorHost).editorView.invalidate();
            }
        }
    }

    /**
     * Runs for every change an overlay reports; the layer type is rechecked first, so turning the
     * 3D text effect on or off switches the view's layer on that same change.
     */
    public class InvalidateListener implements Sticker.OnStickerChanged {
        @Override
        public void onChanged(Sticker overlay) {
            EditorHost editorHost = host;
            if (editorHost != null && ((ProjectEditor) editorHost).editorView != null) {
                updateLayerType();
                ((ProjectEditor) host).editorView.invalidate();
            }
        }
    }

    public class OverlayDragListener implements Sticker.StateListener {
        /**
         * Action pushed by onDragStart that is still waiting for its final state; it is null
         * outside a drag, so a stray onDragEnd does nothing.
         */
        public OverlayAddAction pendingAdd;

        /**
         * The action goes on the undo stack as soon as the drag begins, built from the overlay as
         * it is now; onDragEnd later either completes it or takes it off again.
         */
        public void onDragStart(Sticker overlay) {
            HistoryManager historyManager = ((ProjectEditor) host).sessionManager;
            OverlayAddAction addAction = new OverlayAddAction(overlay);
            addAction.editor = historyManager.editor;
            historyManager.push(addAction);
            pendingAdd = addAction;
        }

        public void onDragEnd(Sticker overlay, boolean changed) {
            OverlayChangeAction addAction = pendingAdd;
            if (addAction != null) {
                // When changed is false, only the translation decides: indices 2 and 5 of an
                // Android 3x3 matrix are the x and y translation, and a shift of at least
                // EditorUtils.dpToPx(4) on either axis still completes the action.
                if (!changed) {
                    TransformBase newTransform = overlay.transform;
                    TransformBase oldTransform = addAction.oldOverlay.transform;
                    float[] values = new float[9];
                    oldTransform.matrix.getValues(values);
                    float oldX = values[2];
                    float oldY = values[5];
                    newTransform.matrix.getValues(values);
                    float dx = oldX - values[2];
                    float dy = oldY - values[5];
                    // If the threshold comes to 8 px and the x translations are 100 and 103, dx is
                    // -3, so the action is dropped; a new x of 110 gives -10 and keeps it.
                    float threshold = EditorUtils.dpToPx(4.0f);
                    boolean realMove = (Math.abs(dx) >= threshold || Math.abs(dy) >= threshold);
                    if (realMove) {
                        pendingAdd.setNewOverlay(overlay);
                    } else {
                        HistoryManager historyManager = ((ProjectEditor) host).sessionManager;
                        // The overlay stays where it is: the action is taken straight out of the
                        // undo stack rather than undone, and the history's listener is told
                        // afterwards.
                        historyManager.undoStack.remove(pendingAdd);
                        historyManager.notifyListener();
                    }
                } else {
                    pendingAdd.setNewOverlay(overlay);
                }
                pendingAdd = null;
            }
        }

        /**
         * A finished scale gesture redraws the overlay, and rechecks the layer type like any
         * other change.
         */
        public void onScale(Sticker overlay) {
            invalidateListener.onChanged(overlay);
        }

        /**
         * The copy handle appends a duplicate on top and records it, so undo removes it again.
         */
        public void onCopy(Sticker overlay) {
            Sticker copy = duplicateOverlay(overlay);
            if (copy != null) {
                ((ProjectEditor) host).sessionManager.recordMove(copy, overlays.size() - 1);
            }
        }

        /**
         * The edit handle (and a double tap) selects the overlay with listeners notified, which
         * opens its editor; on a photo or sticker layer it opens the layer's crop screen.
         */
        public void onEdit(Sticker overlay) {
            setActive(overlay, true, false);
            if (overlay instanceof BitmapLayer && listener != null) {
                EditorActivity editor = ((EditorOverlayController) listener).activity;
                editor.toolsPanel.ensureTextTool();
                editor.toolsPanel.textTool.openCropFragment((BitmapLayer) overlay);
            }
        }

        /**
         * The delete handle records the overlay's index first, so undo can reinsert it there.
         */
        public void onDelete(Sticker overlay) {
            HistoryManager historyManager = ((ProjectEditor) host).sessionManager;
            // The index must be read before removeOverlay runs, because after it indexOfOverlay
            // would return -1.
            HistoryAction action = new OverlayRestoreAction(overlay, indexOfOverlay(overlay));
            action.editor = historyManager.editor;
            historyManager.push(action);
            removeOverlay(overlay, true);
        }
    }

    /**
     * Hands each selection change to the host's stateHolder, and skips it while the host or
     * stateHolder is null.
     */
    public class SelectionForwarder implements SelectionObserver {
        @Override
        public void onSelectionChanged(Sticker oldOverlay, Sticker newOverlay) {
            EditorHost editorHost = host;
            if (editorHost != null && ((ProjectEditor) editorHost).stateHolder != null) {
                ((ProjectEditor) editorHost).stateHolder.onSelectionChanged(oldOverlay, newOverlay);
            }
        }
    }

    public final Object lock = new Object();
    public EditorHost host;
    public ManagerCallback listener;
    public EditState mediaInfo;
    /**
     * Camera transform: setOverlays makes it the parent of each restored overlay's transform, and
     * the constructor and resize set its view size.
     */
    public FitTransform cameraState = new FitTransform();
    public Boolean cachedState = null;
    public Sticker activeOverlay;
    public Sticker lastSelected;
    /**
     * Live list of overlays; setOverlays adopts the caller's list object itself, while addOverlay
     * and duplicates append at the end.
     */
    public ArrayList<Sticker> overlays = new ArrayList<>();
    public Repaintable redrawer;
    public SelectionObserver selectionObserver;
    /**
     * One shared instance each, installed on every overlay by insertOverlay and setOverlays and
     * set to null by removeOverlay.
     */
    public Sticker.OnStickerChanged invalidateListener;
    public Sticker.StateListener moveListener;
    public static ErrorHandler errorHandler;
    public ContentItem parentScreen;
    public String projectDir;
    public boolean dirty;
    public boolean splitMode;
    /**
     * Static, so the most recently constructed manager sets it: the screen width in pixels, capped
     * at 720.
     */
    public static int maxWidth;
    public static final int maxSize;
    public static int noIndex = -3;
    public static boolean flagged;
    public static final String TAG = "OverlayManager";
    /**
     * Whether saved text styles live in the external files dir instead of the internal one.
     */
    public static boolean useExternalDir;

    /**
     * Does nothing while no handler is installed.
     */
    public static void reportError(Throwable th) {
        ErrorHandler handler = errorHandler;
        if (handler != null) {
            handler.onError(th);
        }
    }

    /**
     * The four listener objects, and host, are set before setOverlays runs, because restoring
     * overlays installs those listeners and may call setActive, which redraws through the host.
     */
    public OverlayManager(EditorHost host, Bundle data) {
        redrawer = new RedrawRequester();
        selectionObserver = new SelectionForwarder();
        invalidateListener = new InvalidateListener();
        moveListener = new OverlayDragListener();
        maxWidth = Math.min(720, BaseApplication.appContext.getResources().getDisplayMetrics().widthPixels);
        this.host = host;
        if (data != null) {
            // State comes from the keys overlays, bg_width, bg_height and stateDirty; a null
            // bundle leaves the overlay list empty.
            setOverlays((ArrayList) data.getParcelableArrayList("overlays"));
            float bgWidth = data.getFloat("bg_width");
            float bgHeight = data.getFloat("bg_height");
            cameraState.setViewSize(bgWidth, bgHeight);
            dirty = data.getBoolean("stateDirty");
        }
    }

    public void recenter() {
        cameraState.fit(TransformBase.Anchor.CENTER);
        ((RedrawRequester) redrawer).redraw();
        cameraState.notifyListeners();
    }

    /**
     * Keeps each overlay's world size and on-screen anchor across a view size change, or returns
     * early if the size is unchanged. Sizes and the mapped position of each local origin are read
     * before the camera changes. Each transform is then rescaled by old over new world size and
     * shifted back by the origin's drift.
     */
    public final void resize(int newWidth, int newHeight) {
        if (cameraState.hasViewSize(newWidth, newHeight)) {
            return;
        }
        float[][] dimensions = null;
        float[][] origin = null;
        // For an empty list both arrays stay null and the correction loop below is skipped.
        if (!ObjectUtils.isEmpty(this.overlays)) {
            dimensions = new float[this.overlays.size()][2];
            origin = new float[this.overlays.size()][2];
            for (int i = 0; i < this.overlays.size(); i++) {
                dimensions[i][0] = this.overlays.get(i).getWorldWidth();
                dimensions[i][1] = this.overlays.get(i).getWorldHeight();
                origin[i][0] = 0.0f;
                origin[i][1] = 0.0f;
                this.overlays.get(i).transform.getCombinedMatrix().mapPoints(origin[i]);
            }
        }
        this.cameraState.setViewSize((float) newWidth, (float) newHeight);
        if (dimensions != null) {
            float[] newOrigin = new float[2];
            for (int i2 = 0; i2 < this.overlays.size(); i2++) {
                // Example: a world width of 200 that reads 100 under the new camera gives a factor
                // of 2; an origin that was at (50, 80) and now maps to (40, 60) is translated by
                // (10, 20).
                this.overlays.get(i2).transform.scaleXBy(dimensions[i2][0] / this.overlays.get(i2).getWorldWidth());
                this.overlays.get(i2).transform.scaleYBy(dimensions[i2][1] / this.overlays.get(i2).getWorldHeight());
                newOrigin[0] = 0.0f;
                newOrigin[1] = 0.0f;
                this.overlays.get(i2).transform.getCombinedMatrix().mapPoints(newOrigin);
                this.overlays.get(i2).transform.translateXBy(origin[i2][0] - newOrigin[0]);
                this.overlays.get(i2).transform.translateYBy(origin[i2][1] - newOrigin[1]);
            }
        }
        for (Sticker overlay : this.overlays) {
            if (overlay instanceof TextOverlay) {
                overlay.invalidate();
            }
        }
        ((RedrawRequester) this.redrawer).redraw();
    }

    public void addOverlay(Sticker overlay) {
        insertOverlay(overlay, true, this.overlays.size(), false);
    }

    /**
     * Does nothing for null. The selection is cleared first, with isCanceled deciding whether the
     * selection observer hears of it. The overlay's render, change and transform listeners are
     * then detached so it no longer reaches this manager.
     */
    public void removeOverlay(Sticker overlay, boolean isCanceled) {
        if (overlay == null) {
            return;
        }
        if (activeOverlay == overlay) {
            setActive(null, isCanceled, false);
        }
        if (lastSelected == overlay) {
            lastSelected = null;
        }
        overlay.setRenderListener(null);
        overlay.listener = null;
        if (overlay.transform != null) {
            overlay.transform.listener = null;
        }
        synchronized (lock) {
            overlays.remove(overlay);
        }
        dirty = true;
        ((RedrawRequester) redrawer).redraw();
        if (listener != null) {
            ((EditorOverlayController) listener).activity.frameListAdapterHolder.removeOverlay(overlay);
        }
    }

    /**
     * A negative index throws here with splitMode in the message; an index above the list size
     * throws from ArrayList.add. addAction is passed on to setActive as fromListener.
     */
    public void insertOverlay(Sticker overlay, boolean addAction, int index, boolean isUndo) {
        synchronized (lock) {
            if (index < 0) {
                throw new IndexOutOfBoundsException("index:" + index + ", used split:" + this.splitMode);
            }
            overlays.add(index, overlay);
        }
        setActive(overlay, addAction, false);
        overlay.setRenderListener(moveListener);
        overlay.listener = invalidateListener;
        dirty = true;
        ((RedrawRequester) redrawer).redraw();
        if (listener != null) {
            EditorOverlayController controller = (EditorOverlayController) listener;
            controller.activity.timelineController.setEnabled(false);
            // Undo inserts keep their stored range; otherwise the range is moved to the playback
            // position, lasting 3000 unless the overlay already has a finite, non-empty range.
            if (!isUndo) {
                long duration = 3000;
                LifeSpan timeRange = overlay.timeRange;

                // An end of Integer.MAX_VALUE is read as open-ended, so such a range gets the
                // default length.
                if (timeRange.end != Integer.MAX_VALUE && (timeRange.end - timeRange.start) != 0) {
                    duration = timeRange.end - timeRange.start;
                }
                EditorActivity editor = controller.activity;
                long position = editor.lastPositionUs;
                long endTime = editor.timelineController.getDuration();

                // A negative position is only reported to Crashlytics; placement still goes on
                // with it.
                if (position < 0) {
                    FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Position is wrong " + controller.activity.timelineController.getPosition()));
                }
                // With an end of 10000 and a duration of 3000: position 2000 gives 2000 to 5000;
                // position 8000 overshoots but leaves more than 200, giving 8000 to 10000;
                // position 9900 gives 7000 to 10000; a duration of 12000 at position 9900 falls
                // back to 0 to 10000.
                long endTime2 = position + duration;
                if (endTime2 <= endTime) {
                    timeRange.update(position, endTime2);
                } else if (position + 200 < endTime) {
                    timeRange.update(position, endTime);
                } else if (duration < endTime) {
                    timeRange.update(endTime - duration, endTime);
                } else {
                    timeRange.update(0, endTime);
                }
            }
            controller.activity.previewView.invalidate();
            controller.activity.frameListAdapterHolder.addOverlay(overlay);
            EditorActivity editor2 = controller.activity;
            if (editor2.timelineHost.editorModel.activeOverlay == overlay) {
                editor2.frameListAdapterHolder.setHighlighted(overlay, true);
            }
        }
        if (overlay instanceof TextOverlay) {
            TextOverlay textOverlay = (TextOverlay) overlay;
            // Keeps the overlay's timeline thumb label in step with its text; a missing row (index
            // below 0) or a missing thumb is skipped.
            textOverlay.onTextChanged = () -> {
                ManagerCallback callback = listener;
                if (callback != null) {
                    OverlayTimeline adapter = ((EditorOverlayController) callback).activity.frameListAdapterHolder;
                    int rowIndex1 = adapter.findRowIndex(textOverlay);
                    if (rowIndex1 >= 0) {
                        SplitRangeView trackView = adapter.rangeViews.get(rowIndex1);
                        String text = textOverlay.text;
                        SplitRangeView.Thumb marker = trackView.findThumb(textOverlay);
                        if (marker != null) {
                            marker.label = text;
                            trackView.invalidate();
                        }
                    }
                }
            };
        }
        invalidateListener.onChanged(overlay);
    }

    /**
     * changed is computed before any flag is touched. Every listed overlay is deselected before
     * the new one is selected, and null leaves none selected. The callback hears of any real
     * change, but the observer only when fromListener is true. A swap action is pushed whenever
     * registerAction and OverlaySwapAction.enabled both hold, even with no change.
     */
    public final void setActive(Sticker overlay, boolean fromListener, boolean registerAction) {
        boolean changed = overlay != activeOverlay;
        for (Sticker o : overlays) {
            o.setSelected(false);
        }
        if (overlay != null) {
            overlay.setSelected(true);
        }
        Sticker old = activeOverlay;
        activeOverlay = overlay;
        if (changed && listener != null) {
            ((EditorOverlayController) listener).onSelectionChanged(old, overlay);
        }
        if (changed && fromListener) {
            selectionObserver.onSelectionChanged(old, activeOverlay);
        }
        ((RedrawRequester) redrawer).redraw();
        if (registerAction && OverlaySwapAction.enabled) {
            HistoryManager historyManager = ((ProjectEditor) host).sessionManager;
            HistoryAction swapAction = new OverlaySwapAction(old, activeOverlay);
            swapAction.editor = historyManager.editor;
            historyManager.push(swapAction);
        }
    }

    /**
     * A list that ObjectUtils.isEmpty reports as empty leaves the current list in place; otherwise
     * the given list becomes the field itself.
     */
    public void setOverlays(ArrayList<Sticker> overlays) {
        if (ObjectUtils.isEmpty(overlays)) {
            return;
        }
        this.overlays = overlays;
        for (Sticker overlay : overlays) {
            overlay.setRenderListener(moveListener);
            overlay.listener = invalidateListener;
            ElementTransform transform = overlay.transform;
            transform.combinedMatrix = new Matrix();
            transform.inverseMatrix = new Matrix();
            transform.parent = this.cameraState;
            transform.element = overlay;
            // this.overlays already holds the new list, so each setActive deselects the rest, and
            // the last overlay flagged selected ends up active.
            if (overlay.selected) {
                setActive(overlay, false, false);
            }
        }
        Sticker overlay2 = this.activeOverlay;
        if (overlay2 != null && overlay2.dirty) {
            overlay2.refreshRenderer();
        }
    }

    /**
     * Null gives null; otherwise the copy goes through addOverlay, so it is appended, selected and
     * given a time range at the playhead.
     */
    public Sticker duplicateOverlay(Sticker overlay) {
        if (overlay == null) {
            return null;
        }
        Sticker item = copyOverlay(overlay);
        addOverlay(item);
        return item;
    }

    public BitmapLayer getActiveMedia() {
        Sticker bitmapLayer = this.activeOverlay;
        return bitmapLayer instanceof BitmapLayer ? (BitmapLayer) bitmapLayer : null;
    }

    public TextOverlay getActiveTextOverlay() {
        Sticker textOverlay = this.activeOverlay;
        return textOverlay instanceof TextOverlay ? (TextOverlay) textOverlay : null;
    }

    public void appendOverlay(Sticker overlay) {
        setActive(overlay, true, false);
    }

    // Text overlays with the 3D effect need a hardware layer, otherwise a software layer is used.
    public void updateLayerType() {
        boolean useHardwareLayer = false;
        for (Sticker overlay : overlays) {
            if ((overlay instanceof TextOverlay) && ((TextOverlay) overlay).state.tdEnabled) {
                useHardwareLayer = true;
                break;
            }
        }
        for (Sticker overlay2 : overlays) {
            overlay2.mirrored = useHardwareLayer;
        }
        if (useHardwareLayer) {
            // 2 and 1 are View.LAYER_TYPE_HARDWARE and LAYER_TYPE_SOFTWARE; setLayerType is called
            // only when the current type differs.
            if (((ProjectEditor) host).editorView.getLayerType() != 2) {
                ((ProjectEditor) host).editorView.setLayerType(2, null);
            }
        } else if (((ProjectEditor) host).editorView.getLayerType() != 1) {
            ((ProjectEditor) host).editorView.setLayerType(1, null);
        }
    }

    static {
        maxSize = Build.VERSION.SDK_INT <= 23 ? 1280 : 1920;
    }

    public int indexOfOverlay(Sticker overlay) {
        return overlays.indexOf(overlay);
    }

    /**
     * Builds a copy without adding it to the list. The time range is copied and the animation
     * controller is rebuilt from the original's spec. Any mask source is copied into the draft's
     * media backup path under projectDir.
     */
    public Sticker copyOverlay(Sticker overlay) {
        Sticker copy = overlay.copy();
        copy.timeRange = overlay.timeRange.copy();
        copy.animations = AnimationController.create(overlay.animations.toSpec());
        if (overlay.mask != null) {
            String backupDir = DraftFiles.mediaBackupPath(projectDir);
            copy.mask = new BitmapMask(overlay.mask.source.copyTo(backupDir));
        }
        return copy;
    }

}
