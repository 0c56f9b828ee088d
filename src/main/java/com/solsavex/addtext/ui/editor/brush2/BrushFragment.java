/*
 * Runs the mask brush editing screen. onViewCreated finds every view and installs click and
 * seek-bar handlers, and all of them read and write one shared brushState. onActivityCreated must
 * follow it: it takes the session editor from the host, builds that brushState around a mask
 * bitmap, and connects it to the MaskEditorView, the listeners and the seek bars. The mask bitmap
 * is either fresh, taken from the editor's stored image, or that image rescaled. While the screen
 * is open the editor's touch gate is unlocked and overlay touch processing is off. onDetach turns
 * both back, leaves the event bus and may start a SaveImageTask.
 */
package com.solsavex.addtext.ui.editor.brush2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsavex.addtext.ui.EditorSeekBar;
import com.solsavex.addtext.ui.editor.brush.MaskEditorView;
import com.solsavex.common.ui.BrushPreviewView;
import com.solsavex.common.ui.SettingsSeekBar;

import java.util.Stack;

import unnamed.ActionCallback;
import unnamed.AlertDialogBuilder;
import unnamed.BrushSettings;
import unnamed.BrushState;
import unnamed.CloseConfirmListener;
import unnamed.Editor;
import unnamed.EditorHost;
import unnamed.ImageBuffer;
import unnamed.ImageHolder;
import unnamed.LayoutIds;
import unnamed.MaskBitmapListener;
import unnamed.MaskHistory;
import unnamed.MaskHost;
import unnamed.MaskStateListener;
import unnamed.PathUtils;
import unnamed.ResetAction;
import unnamed.ResetConfirmListener;
import unnamed.SaveContext;
import unnamed.SaveHolder;
import unnamed.SaveImageTask;
import unnamed.ShapeSettings;
import unnamed.StringIds;
import unnamed.ViewIds;

/**
 * Receives applyChanges through the session event bus. onActivityCreated adds this instance to the
 * bus and onDetach removes the same instance.
 */
public class BrushFragment extends Fragment implements MaskHost.Listener {
    public MaskEditorView maskEditor;
    public View undoButton;
    public View topPanel;
    public View bottomPanel;
    public View settingsPanel;
    public View brushSettings;
    public View shapeSettings;
    public View eraseButton;
    public View drawButton;
    public View shapeButton;
    /**
     * Built in onActivityCreated. Every handler installed in onViewCreated dereferences it without
     * a null check, so those handlers depend on onActivityCreated having found an editor.
     */
    public BrushState brushState;
    public BrushPreviewView previewView;
    public EditorSeekBar sizeSeekBar;
    public TextView sizeLabel;
    public EditorSeekBar opacitySeekBar;
    public TextView opacityLabel;
    public EditorSeekBar hardnessSeekBar;
    public TextView hardnessLabel;
    public View rectButton;
    public View ovalButton;
    public Button eraseModeButton;
    public Button drawModeButton;
    public SettingsSeekBar shapeHardnessSeekBar;
    /**
     * Not assigned in the shown code. onDetach casts its context to SaveContext, decides whether
     * to save, and then sets it to null.
     */
    public SaveHolder saveHolder;
    /**
     * Must be set before onActivityCreated runs. When it is null, the fragment dismisses itself
     * there and onDetach skips all its cleanup.
     */
    public EditorHost host;
    public Editor editor;
    /**
     * Set only by dismiss(). When it is true, onDetach skips the image save, so closing through
     * cancel never writes the image. The done button removes the fragment without setting it.
     */
    public boolean dismissed;

    /**
     * The rectangle button is selected for RECTANGLE and the oval button for ELLIPSE. Any other
     * shape value leaves both unselected.
     */
    public static void updateShapeButtons(BrushFragment brushFragment) {
        brushFragment.rectButton.setSelected(brushFragment.brushState.shapeSettings.shape == ShapeSettings.Shape.RECTANGLE);
        brushFragment.ovalButton.setSelected(brushFragment.brushState.shapeSettings.shape == ShapeSettings.Shape.ELLIPSE);
    }

    /**
     * Mirrors shapeSettings.drawMode into the erase and draw buttons of the shape panel in the
     * same way.
     */
    public static void updateModeButtons(BrushFragment brushFragment) {
        brushFragment.eraseModeButton.setSelected(brushFragment.brushState.shapeSettings.drawMode == ShapeSettings.DrawMode.ERASE);
        brushFragment.drawModeButton.setSelected(brushFragment.brushState.shapeSettings.drawMode == ShapeSettings.DrawMode.DRAW);
    }

    /**
     * Does nothing while there is no activity or the activity is finishing. Otherwise it removes
     * this fragment.
     */
    public final void dismiss() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Set before the removal is committed, so that onDetach sees it and skips the save.
        this.dismissed = true;
        androidx.fragment.app.e fm = getActivity().W();
        fm.getClass();
        androidx.fragment.app.a transaction = new androidx.fragment.app.a(fm);
        transaction.l(this);
        transaction.e(false);
        fm.X();
    }

    /**
     * Tool mode 0 is the freehand brush and mode 1 is the shape tool. Only when updatePanels is
     * true are the brush and shape settings panels swapped. The button selection at the end is
     * refreshed on every call.
     */
    public final void updateToolButtons(boolean updatePanels) {
        BrushSettings.Mode draw = BrushSettings.Mode.DRAW;
        BrushSettings.Mode erase = BrushSettings.Mode.ERASE;
        if (updatePanels) {
            if (this.brushState.mode == 0) {
                this.brushSettings.setVisibility(View.VISIBLE);
                this.shapeSettings.setVisibility(View.GONE);
            } else {
                this.brushSettings.setVisibility(View.GONE);
                this.shapeSettings.setVisibility(View.VISIBLE);
            }
            BrushState eraseState = this.brushState;
            if (eraseState.mode == 0 && eraseState.brushSettings.mode == erase) {
                this.eraseButton.isSelected();
            }
            BrushState drawState = this.brushState;
            if (drawState.mode == 0 && drawState.brushSettings.mode == draw) {
                this.drawButton.isSelected();
            }
            if (this.brushState.mode == 1) {
                this.shapeButton.isSelected();
            }
        }
        // At most one tool button is selected. Erase needs mode 0 with brush mode ERASE, draw
        // needs mode 0 with brush mode DRAW, and shape needs mode 1. For example, mode 0 with
        // ERASE selects only eraseButton.
        View eraseView = this.eraseButton;
        BrushState eraseSelection = this.brushState;
        eraseView.setSelected(eraseSelection.mode == 0 && eraseSelection.brushSettings.mode == erase);
        View drawView = this.drawButton;
        BrushState drawSelection = this.brushState;
        drawView.setSelected(drawSelection.mode == 0 && drawSelection.brushSettings.mode == draw);
        this.shapeButton.setSelected(this.brushState.mode == 1);
    }

    /**
     * Shown while a brush seek bar is being dragged. It is hidden when tracking stops and at the
     * end of onActivityCreated.
     */
    public final void setPreviewVisible(boolean visible) {
        this.previewView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void applyChanges() {
        // brushState stays null until onActivityCreated builds it, so a bus callback that comes
        // earlier is ignored. Otherwise the brush settings are notified with true and the state
        // redraws.
        BrushState brushState = this.brushState;
        if (brushState != null) {
            brushState.shapeSettings.getClass();
            brushState.brushSettings.notifyChanged(true);
            brushState.redraw();
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        EditorHost currentHost = this.host;
        // Without a host the session can't be reached, so the else branch dismisses at once.
        if (currentHost != null) {
            Editor sessionEditor = currentHost.session().editor;
            if (sessionEditor != null) {
                this.editor = sessionEditor;
                // Unlocks the editor's touch gate and stops overlay touch processing while the
                // mask is being edited. onDetach relocks the gate and turns overlay touch
                // processing back on.
                sessionEditor.touchGate.locked = false;
                currentHost.overlayView().setDisableOverlayTouchProcessing(true);
                currentHost.overlayView().invalidate();
                this.brushState = new BrushState();
                this.brushState.host = currentHost;
                currentHost.session().eventBus.listeners.add(this);
                RectF rectF = new RectF();
                // rectF receives the editor bounds. Its width to height ratio sets the size of any
                // new mask and decides whether a stored bitmap can be reused.
                sessionEditor.computeBounds(rectF);
                ImageHolder holder = this.editor.imageHolder;
                Bitmap bitmap;
                // A missing holder and a holder whose buffer loads no bitmap both lead to a fresh
                // empty mask.
                if (holder != null) {
                    ImageBuffer buffer = holder.buffer;
                    buffer.ensureLoaded();
                    bitmap = buffer.bitmap;
                } else {
                    bitmap = null;
                }
                if (bitmap == null) {
                    BrushState state = this.brushState;
                    // The fresh mask is sized from rectF. customBitmap is not touched on this
                    // path.
                    state.maskBitmap = BrushState.createBitmap(rectF);
                    state.refresh();
                } else {
                    this.brushState.customBitmap = true;
                    // A stored mask with another aspect ratio is redrawn scaled into a new bitmap
                    if (Math.round((rectF.width() / rectF.height()) * ((float) bitmap.getHeight())) != bitmap.getWidth()) {
                        // Example for the check above: bounds of 200x100 with a stored 100x50
                        // bitmap give round(2 * 50) = 100, which equals the width, so the else
                        // branch reuses the bitmap. A 120x50 bitmap fails the check and is redrawn
                        // here.
                        Bitmap scaledBitmap = BrushState.createBitmap(rectF);
                        ImageHolder imageHolder = this.editor.imageHolder;
                        ImageBuffer imageBuffer = imageHolder.buffer;
                        imageBuffer.ensureLoaded();
                        if (imageBuffer.bitmap != null) {
                            Canvas canvas = new Canvas(scaledBitmap);
                            // The new bitmap is first cleared to transparent, and then the stored
                            // mask is painted over it.
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                            imageBuffer.ensureLoaded();
                            float sourceWidth = (float) imageBuffer.bitmap.getWidth();
                            imageBuffer.ensureLoaded();
                            float sourceHeight = (float) imageBuffer.bitmap.getHeight();
                            RectF sourceRect = new RectF(0.0f, 0.0f, sourceWidth, sourceHeight);
                            RectF targetRect = new RectF(0.0f, 0.0f, (float) scaledBitmap.getWidth(), (float) scaledBitmap.getHeight());
                            Matrix matrix = new Matrix();
                            // Maps the whole stored bitmap onto the whole new bitmap.
                            // imageHolder.transform supplies the ScaleToFit rule, which decides
                            // whether the image is stretched or fitted.
                            matrix.setRectToRect(sourceRect, targetRect, imageHolder.transform);
                            // Flag value 3 is ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG, so the
                            // rescaled pixels are filtered.
                            Paint paint = new Paint(3);
                            imageBuffer.ensureLoaded();
                            Bitmap sourceBitmap = imageBuffer.bitmap;
                            // drawPaint fills the whole canvas through the shader. CLAMP repeats
                            // edge pixels wherever the fitted image does not reach the edges of
                            // the target.
                            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                            Shader bitmapShader = new BitmapShader(sourceBitmap, tileMode, tileMode);
                            bitmapShader.setLocalMatrix(matrix);
                            paint.setShader(bitmapShader);
                            canvas.drawPaint(paint);
                        }
                        BrushState state = this.brushState;
                        state.maskBitmap = scaledBitmap;
                        state.refresh();
                    } else {
                        // Same aspect ratio: the stored bitmap is loaded again and set directly as
                        // the mask, with no copy made here.
                        BrushState state = this.brushState;
                        Bitmap holderBitmap = null;
                        ImageHolder currentHolder = this.editor.imageHolder;
                        if (currentHolder != null) {
                            ImageBuffer currentBuffer = currentHolder.buffer;
                            currentBuffer.ensureLoaded();
                            holderBitmap = currentBuffer.bitmap;
                        }
                        state.maskBitmap = holderBitmap;
                        state.refresh();
                    }
                }
                // The listeners are attached only after maskBitmap is set. Each one receives this
                // fragment, and the bitmap listener also receives the host.
                this.brushState.actionCallback = new ActionCallback(4, this);
                this.brushState.stateListener = new MaskStateListener(2, this);
                this.brushState.bitmapListener = new MaskBitmapListener(0, this, currentHost);
                MaskHistory maskHistory = this.brushState.history;
                // Records the current undo stack depth as undoSize. onHiddenChanged does the same
                // each time the fragment is shown again.
                maskHistory.undoSize = maskHistory.undoStack.size();
                // The view and the state reference each other. The view gets the state, and the
                // state keeps the view as maskView.
                this.maskEditor.setMaskEditor(this.brushState);
                BrushState editorState = this.brushState;
                editorState.maskView = this.maskEditor;
                this.undoButton.setEnabled(!editorState.history.undoStack.isEmpty());
                EditorSeekBar sizeBar = this.sizeSeekBar;
                // Settings are stored as fractions and multiplied by each bar's max, which
                // reverses the division in the seek-bar handlers. For example, a size of 0.25 with
                // max 100 gives progress 25.
                sizeBar.setProgress((int) (this.brushState.brushSettings.size * ((float) sizeBar.getMax())));
                EditorSeekBar opacityBar = this.opacitySeekBar;
                opacityBar.setProgress((int) (this.brushState.brushSettings.opacity * ((float) opacityBar.getMax())));
                EditorSeekBar hardnessBar = this.hardnessSeekBar;
                hardnessBar.setProgress((int) (this.brushState.brushSettings.hardness * ((float) hardnessBar.getMax())));
                SettingsSeekBar shapeHardnessBar = this.shapeHardnessSeekBar;
                // The shape hardness listener does not check fromUser, so a change made by this
                // setProgress also runs its handler and writes shapeHardness back.
                shapeHardnessBar.setProgress((int) (this.brushState.shapeSettings.shapeHardness * ((float) shapeHardnessBar.getMax())));
                boolean canUndo = true;
                if (this.brushState.history.undoStack.isEmpty()) {
                    canUndo = false;
                }
                View view = this.undoButton;
                if (view != null) {
                    view.setEnabled(canUndo);
                }
                // With false, the panel visibility is left as it is and only the tool button
                // selection is synced.
                updateToolButtons(false);
                setPreviewVisible(false);
            }
            // editor stays null when the session has no editor, and the screen then closes itself.
            if (this.editor == null) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without being attached to the container. All view lookups happen in
        // onViewCreated.
        return layoutInflater.inflate(LayoutIds.fragment_brush, viewGroup, false);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // A null host means the setup in onActivityCreated never ran, or this method already
        // finished once (it clears host at the end). In both cases the cleanup is skipped.
        if (this.host == null) {
            return;
        }
        Editor editor = this.editor;
        if (editor != null) {
            // Relocks the touch gate that onActivityCreated unlocked.
            editor.touchGate.locked = true;
        }
        this.host.session().eventBus.listeners.remove(this);
        this.host.overlayView().setDisableOverlayTouchProcessing(false);
        this.host.overlayView().invalidate();
        if (this.saveHolder != null) {
            Editor editorToSave = this.editor;
            boolean wasDismissed = this.dismissed;
            SaveContext saveContext = (SaveContext) this.saveHolder.context;
            saveContext.getClass();
            // A save is attempted only when an editor exists and the screen was not closed through
            // dismiss().
            if (editorToSave != null && !wasDismissed) {
                String projectName = saveContext.host.session().projectName;
                ImageHolder imageHolder = editorToSave.imageHolder;
                if (imageHolder != null) {
                    ImageBuffer imageBuffer = imageHolder.buffer;
                    imageBuffer.ensureLoaded();
                    // compareAndSet clears the save request atomically. One request therefore
                    // starts at most one SaveImageTask, and nothing is saved when no request is
                    // pending.
                    if (imageBuffer.bitmap != null && editorToSave.imageHolder.saveRequested.compareAndSet(true, false)) {
                        // An image that has no path yet gets one built from the session's project
                        // name before the task starts.
                        if (TextUtils.isEmpty(editorToSave.imageHolder.buffer.path)) {
                            editorToSave.imageHolder.buffer.path = PathUtils.createFilePath(projectName);
                        }
                        new SaveImageTask(editorToSave.imageHolder.buffer).execute(new Void[0]);
                    }
                }
            }
            this.saveHolder = null;
        }
        // Clearing host here makes any later onDetach return at the host check.
        this.host = null;
        this.editor = null;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Assumes brushState exists. Each time the fragment becomes visible, the current undo
            // depth becomes the new baseline.
            MaskHistory maskHistory = this.brushState.history;
            maskHistory.undoSize = maskHistory.undoStack.size();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.maskEditor = (MaskEditorView) view.findViewById(ViewIds.mask_editor_view);
        // Layer type 1 is the software layer. The preview view below uses it too.
        this.maskEditor.setLayerType(1, null);
        View topPanelView = view.findViewById(ViewIds.brush_top_panel);
        this.topPanel = topPanelView;
        // Both panels consume every touch, so touches on them are not passed on to the views
        // behind.
        topPanelView.setOnTouchListener(new TopPanelTouchBlocker());
        this.bottomPanel = view.findViewById(ViewIds.brush_bottom_panel);
        View settingsView = view.findViewById(ViewIds.brush_settings_view);
        this.settingsPanel = settingsView;
        settingsView.setOnTouchListener(new SettingsTouchBlocker());
        this.topPanel.findViewById(ViewIds.btn_brush_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrushFragment brushFragment = BrushFragment.this;
                brushFragment.getClass();
                DismissRunnable dismissRunnable = new DismissRunnable(brushFragment);
                // Cancel asks for confirmation only when the history holds an undo or a redo
                // entry. With both stacks empty it runs DismissRunnable directly. Either way it
                // closes through dismiss(), so nothing is saved.
                MaskHistory maskHistory = brushFragment.brushState.history;
                boolean hasChanges = false;
                if (!(maskHistory.undoStack.isEmpty() && maskHistory.redoStack.isEmpty())) {
                    hasChanges = true;
                }
                FragmentActivity activity = brushFragment.getActivity();
                if (hasChanges) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 0);
                    alertDialogBuilder.setTitle(StringIds.gen_warning);
                    alertDialogBuilder.setMessage(StringIds.gen_are_you_sure_close);
                    alertDialogBuilder.setPositiveButton(StringIds.gen_yes, new CloseConfirmListener(dismissRunnable)).setNegativeButton(StringIds.gen_no, null).show();
                    return;
                }
                dismissRunnable.run();
            }
        });
        View undoView = this.topPanel.findViewById(ViewIds.btn_brush_undo);
        this.undoButton = undoView;
        undoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrushState brushState = BrushFragment.this.brushState;
                // Undo checks three cases in order: a pending shape in shape mode, then unfinished
                // stroke points, then the history stack. The first two do not pop anything. They
                // discard redo entries, call snapshot(), repaint the view and call refreshUndo().
                if (brushState.mode == 1 && brushState.shapeSettings.pendingShape != null) {
                    BrushState shapeState = BrushFragment.this.brushState;
                    shapeState.history.discardRedo();
                    BrushFragment.this.brushState.snapshot();
                    BrushFragment.this.maskEditor.invalidate();
                    BrushFragment.this.brushState.refreshUndo();
                } else if (!brushState.brushSettings.strokePoints.isEmpty()) {
                    BrushState strokeState = BrushFragment.this.brushState;
                    strokeState.history.discardRedo();
                    BrushFragment.this.brushState.snapshot();
                    BrushFragment.this.maskEditor.invalidate();
                    BrushFragment.this.brushState.refreshUndo();
                } else {
                    MaskHistory maskHistory = BrushFragment.this.brushState.history;
                    Stack<MaskHistory.Entry> undoStack = maskHistory.undoStack;
                    if (!undoStack.isEmpty()) {
                        // Pops the newest entry and pushes a redo entry before the mask is
                        // overwritten. The redo entry is built from the history owner, the entry's
                        // bounds and the entry's owner.
                        MaskHistory.Entry entry = undoStack.pop();
                        Stack<MaskHistory.Entry> redoStack = maskHistory.redoStack;
                        Rect rect = entry.bounds;
                        redoStack.push(MaskHistory.createEntry(maskHistory.owner, rect, entry.owner));
                        ImageBuffer entryBuffer = entry.buffer;
                        entryBuffer.ensureLoaded();
                        Bitmap bitmap = entryBuffer.bitmap;
                        if (bitmap != null) {
                            Canvas canvas = maskHistory.canvas;
                            Paint paint = maskHistory.clearPaint;
                            Rect bounds = entry.bounds;
                            // Clears only the entry's rectangle and then draws the saved pixels at
                            // its top-left corner. For example, bounds from (10,20) to (60,80)
                            // restore a 50x60 patch placed at (10,20).
                            canvas.drawRect(bounds, paint);
                            maskHistory.canvas.drawBitmap(bitmap, (float) bounds.left, (float) bounds.top, maskHistory.bitmapPaint);
                            maskHistory.refresher.flush();
                            maskHistory.refresher.refresh();
                        }
                        // finishUndo runs even when the entry's bitmap could not be loaded. In
                        // that case the mask is left unchanged.
                        maskHistory.finishUndo();
                    }
                }
            }
        });
        this.topPanel.findViewById(ViewIds.btn_brush_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The reset runs only after the user confirms with yes. No answers close the
                // dialog without doing anything.
                ResetAction resetAction = new ResetAction(1, this);
                AppCompatActivity context = BrushFragment.this.host.getContext();
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context, 0);
                alertDialogBuilder.setTitle(StringIds.gen_warning);
                alertDialogBuilder.setMessage(StringIds.gen_are_you_sure);
                alertDialogBuilder.setPositiveButton(StringIds.gen_yes, new ResetConfirmListener(resetAction)).setNegativeButton(StringIds.gen_no, null).show();
            }
        });
        this.topPanel.findViewById(ViewIds.btn_brush_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Removes the fragment the same way dismiss() does but leaves dismissed false, so
                // onDetach may save the image.
                Fragment fragment = BrushFragment.this;
                Activity activity = fragment.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    androidx.fragment.app.e fm = fragment.getActivity().W();
                    fm.getClass();
                    androidx.fragment.app.a transaction = new androidx.fragment.app.a(fm);
                    transaction.l(fragment);
                    transaction.e(false);
                    fm.X();
                }
            }
        });
        this.brushSettings = this.settingsPanel.findViewById(ViewIds.brush_settings);
        this.shapeSettings = this.settingsPanel.findViewById(ViewIds.shape_settings);
        View eraseView = this.bottomPanel.findViewById(ViewIds.button_erase);
        this.eraseButton = eraseView;
        eraseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrushState brushState = BrushFragment.this.brushState;
                // The erase and draw buttons both switch to tool mode 0. They differ only in the
                // brush mode they set first.
                brushState.brushSettings.mode = BrushSettings.Mode.ERASE;
                brushState.setMode(0, true);
            }
        });
        View drawView = this.bottomPanel.findViewById(ViewIds.button_brush);
        this.drawButton = drawView;
        drawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrushState brushState = BrushFragment.this.brushState;
                brushState.brushSettings.mode = BrushSettings.Mode.DRAW;
                brushState.setMode(0, true);
            }
        });
        View shapeView = this.bottomPanel.findViewById(ViewIds.button_shape);
        this.shapeButton = shapeView;
        // The shape button is hidden, although its listener would still switch to mode 1.
        shapeView.setVisibility(View.GONE);
        this.shapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrushFragment.this.brushState.setMode(1, true);
            }
        });
        this.bottomPanel.findViewById(ViewIds.button_invert).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrushState brushState = BrushFragment.this.brushState;
                // Invert records the whole mask as an "invert" history entry. It then fills
                // invertCanvas with color -1 using SRC, so every pixel is replaced, draws
                // invertBitmap over it with invertPaint, and commits.
                brushState.snapshot();
                Rect rect = new Rect(0, 0, brushState.maskBitmap.getWidth(), brushState.maskBitmap.getHeight());
                brushState.pushHistory(brushState.maskBitmap, rect, "invert");
                brushState.invertCanvas.drawColor(-1, PorterDuff.Mode.SRC);
                brushState.invertCanvas.drawBitmap(brushState.invertBitmap, 0.0f, 0.0f, brushState.invertPaint);
                brushState.commitStroke();
                // Swaps erase and draw for the active tool. Mode 0 swaps the brush mode. Any other
                // mode swaps the shape draw mode and announces that change.
                if (brushState.mode == 0) {
                    BrushSettings brushSettings = brushState.brushSettings;
                    BrushSettings.Mode currentMode = brushSettings.mode;
                    BrushSettings.Mode eraseMode = BrushSettings.Mode.ERASE;
                    if (currentMode == eraseMode) {
                        brushSettings.mode = BrushSettings.Mode.DRAW;
                    } else {
                        brushSettings.mode = eraseMode;
                    }
                } else {
                    ShapeSettings shapeSettings = brushState.shapeSettings;
                    ShapeSettings.DrawMode currentDrawMode = shapeSettings.drawMode;
                    ShapeSettings.DrawMode eraseDrawMode = ShapeSettings.DrawMode.ERASE;
                    if (currentDrawMode == eraseDrawMode) {
                        shapeSettings.drawMode = ShapeSettings.DrawMode.DRAW;
                    } else {
                        shapeSettings.drawMode = eraseDrawMode;
                    }
                    shapeSettings.notifyChanged();
                }
                brushState.inverted = !brushState.inverted;
                // Both listeners are optional. The bitmap listener receives the mask and the state
                // listener receives false.
                MaskBitmapListener maskBitmapListener = brushState.bitmapListener;
                if (maskBitmapListener != null) {
                    maskBitmapListener.onBitmapChanged(brushState.maskBitmap);
                }
                MaskStateListener maskStateListener = brushState.stateListener;
                if (maskStateListener != null) {
                    maskStateListener.onStateChanged(false);
                }
            }
        });
        this.previewView = (BrushPreviewView) view.findViewById(ViewIds.brush_preview);
        this.previewView.setLayerType(1, null);
        this.sizeSeekBar = (EditorSeekBar) view.findViewById(ViewIds.seeBar_brush_size);
        this.sizeLabel = (TextView) view.findViewById(ViewIds.lbl_brush_size);
        this.sizeSeekBar.setDelegate(new EditorSeekBar.Delegate() {
            @Override
            public final void onProgressChanged(int oldProgress, int progress) {
                BrushFragment brushFragment = BrushFragment.this;
                brushFragment.setPreviewVisible(true);
                BrushSettings brushSettings = brushFragment.brushState.brushSettings;
                // Progress becomes a fraction from 0 to 1. Size and hardness call
                // notifyChanged(true), while opacity passes false.
                brushSettings.size = ((float) progress) / ((float) brushFragment.sizeSeekBar.getMax());
                brushSettings.notifyChanged(true);
                brushFragment.maskEditor.invalidate();
                // The label shows 1 for progress 0. The preview radius is (progress + 1) / 2, so
                // progress 9 gives 5.0 and progress 0 gives 0.5.
                brushFragment.sizeLabel.setText(String.valueOf(progress == 0 ? 1 : progress));
                brushFragment.previewView.setRadius(((float) (progress + 1)) / 2.0f);
            }

            @Override
            public final void onStopTracking() {
                BrushFragment.this.setPreviewVisible(false);
            }
        });
        this.opacitySeekBar = (EditorSeekBar) view.findViewById(ViewIds.seekBar_brush_opacity);
        this.opacityLabel = (TextView) view.findViewById(ViewIds.lbl_brush_opacity);
        this.opacitySeekBar.setDelegate(new EditorSeekBar.Delegate() {
            @Override
            public final void onProgressChanged(int oldProgress, int progress) {
                BrushFragment brushFragment = BrushFragment.this;
                brushFragment.setPreviewVisible(true);
                BrushSettings brushSettings = brushFragment.brushState.brushSettings;
                // Only the stored opacity is a fraction. The label and the preview both get the
                // raw progress.
                brushSettings.opacity = ((float) progress) / ((float) brushFragment.opacitySeekBar.getMax());
                brushSettings.notifyChanged(false);
                brushFragment.maskEditor.invalidate();
                brushFragment.opacityLabel.setText(String.valueOf(progress));
                brushFragment.previewView.setOpacity(progress);
            }

            @Override
            public final void onStopTracking() {
                BrushFragment.this.setPreviewVisible(false);
            }
        });
        this.hardnessSeekBar = (EditorSeekBar) view.findViewById(ViewIds.seekBar_brush_hardness);
        this.hardnessLabel = (TextView) view.findViewById(ViewIds.lbl_brush_hardness);
        this.hardnessSeekBar.setDelegate(new EditorSeekBar.Delegate() {
            @Override
            public final void onProgressChanged(int oldProgress, int progress) {
                BrushFragment brushFragment = BrushFragment.this;
                brushFragment.setPreviewVisible(true);
                BrushSettings brushSettings = brushFragment.brushState.brushSettings;
                // Hardness follows the same pattern: a fraction is stored, and the raw progress
                // goes to the label and the preview.
                brushSettings.hardness = ((float) progress) / ((float) brushFragment.hardnessSeekBar.getMax());
                brushSettings.notifyChanged(true);
                brushFragment.maskEditor.invalidate();
                brushFragment.hardnessLabel.setText(String.valueOf(progress));
                brushFragment.previewView.setHardness(progress);
            }

            @Override
            public final void onStopTracking() {
                BrushFragment.this.setPreviewVisible(false);
            }
        });
        View rectView = view.findViewById(ViewIds.shape_rect);
        this.rectButton = rectView;
        rectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrushFragment brushFragment = BrushFragment.this;
                ShapeSettings shapeSettings = brushFragment.brushState.shapeSettings;
                // Each shape button sets the shape, announces the change, repaints, and then syncs
                // both shape buttons.
                shapeSettings.shape = ShapeSettings.Shape.RECTANGLE;
                shapeSettings.notifyChanged();
                brushFragment.maskEditor.invalidate();
                BrushFragment.updateShapeButtons(brushFragment);
            }
        });
        View ovalView = view.findViewById(ViewIds.shape_oval);
        this.ovalButton = ovalView;
        ovalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrushFragment brushFragment = BrushFragment.this;
                ShapeSettings shapeSettings = brushFragment.brushState.shapeSettings;
                shapeSettings.shape = ShapeSettings.Shape.ELLIPSE;
                shapeSettings.notifyChanged();
                brushFragment.maskEditor.invalidate();
                BrushFragment.updateShapeButtons(brushFragment);
            }
        });
        this.eraseModeButton = (Button) view.findViewById(ViewIds.shape_erase_mode);
        this.eraseModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrushFragment brushFragment = BrushFragment.this;
                ShapeSettings shapeSettings = brushFragment.brushState.shapeSettings;
                // The draw mode buttons work like the shape buttons and then sync the erase and
                // draw buttons of the shape panel.
                shapeSettings.drawMode = ShapeSettings.DrawMode.ERASE;
                shapeSettings.notifyChanged();
                brushFragment.maskEditor.invalidate();
                BrushFragment.updateModeButtons(brushFragment);
            }
        });
        this.drawModeButton = (Button) view.findViewById(ViewIds.shape_draw_mode);
        this.drawModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrushFragment brushFragment = BrushFragment.this;
                ShapeSettings shapeSettings = brushFragment.brushState.shapeSettings;
                shapeSettings.drawMode = ShapeSettings.DrawMode.DRAW;
                shapeSettings.notifyChanged();
                brushFragment.maskEditor.invalidate();
                BrushFragment.updateModeButtons(brushFragment);
            }
        });
        this.shapeHardnessSeekBar = (SettingsSeekBar) view.findViewById(ViewIds.shape_hardness);
        this.shapeHardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BrushFragment brushFragment = BrushFragment.this;
                ShapeSettings shapeSettings = brushFragment.brushState.shapeSettings;
                // Uses a plain SeekBar listener and does not check fromUser. The stored value is a
                // fraction, and the value text shows the raw progress.
                shapeSettings.shapeHardness = ((float) progress) / ((float) seekBar.getMax());
                shapeSettings.notifyChanged();
                brushFragment.maskEditor.invalidate();
                brushFragment.shapeHardnessSeekBar.setValue(String.valueOf(progress));
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
