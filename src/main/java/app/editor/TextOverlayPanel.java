/*
 * Drives the overlay tool panel of the project editor. Its buttons add text overlays and photo
 * layers, duplicate the active overlay, open the crop and brush fragments, toggle a style mode,
 * and step undo/redo through the host's HistoryManager. Every operation casts host to
 * ProjectEditor and works on its editorModel (an OverlayManager), sessionManager, stateHolder and
 * editorView. setPrimaryView binds the buttons and links the enabled state of undo/redo to the
 * history listener. updateOverlayView decides what showing the panel means: either reselecting an
 * existing overlay or starting a new text overlay. A one-time hint with a bouncing arrow can
 * appear on top, and HintAnimationListener removes it when its animation ends.
 */
package app.editor;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;

import app.editor.background.ViewSlot;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.crop.CropListener;
import app.overlay.text.TextOverlay;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlayStyle;
import app.overlay.text.BitmapLayer;
import app.history.HistoryManager;
import app.history.HistoryAction;
import app.history.TextEditAction;
import app.editor.overlay.TextInputPanel;
import app.editor.overlay.EditorHost;
import app.editor.overlay.EditorUtils;
import app.editor.overlay.OverlayManager;
import app.editor.overlay.DraftFiles;
import app.brush.BrushEditorFragment;
import app.fontpicker.CropFragment;
import app.galtatec.FileBackedBitmap;
import app.galtatec.RawBitmapSaveTask;
import app.colorpicker.AutoWidthPopup;
import app.colorpicker.MenuSpinnerAdapter;
import app.ui.animation.BitmapMask;
import app.geometry.ElementTransform;
import app.util.BitmapFiles;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * primaryView holds the tool buttons. The host passed in must be a ProjectEditor, because the
 * constructor and nearly every method cast it.
 */
public class TextOverlayPanel extends ViewSlot
    implements View.OnClickListener, EffectRefreshListener {

    public EditorHost host;
    public final Callback callback;
    public TextInputPanel textInput;
    public final ViewGroup overlaysParent;
    public View addTextButton;
    public View addOtherButton;
    public View copyButton;
    public View doneButton;
    public View undoButton, redoButton;
    public View styleButton;
    public View brushButton;
    public FrameLayout hintLayout;
    /**
     * True while style mode is on. In that mode four tool buttons are invisible, and the done
     * button leaves style mode instead of finishing editing.
     */
    public boolean toolsHidden;
    /**
     * Overlay that was active when editing last finished. updateOverlayView prefers it again only
     * while the model still contains it.
     */
    public Sticker selectedItem;
    public interface Callback {
        void onFinished();
    }
    /**
     * Opens CropFragment over root_view for a picture layer and passes the layer's position in the
     * overlay list; a null layer opens nothing. When the crop returns a different bitmap, the
     * layer takes it and a TextEditAction holding the old and new holder paths is pushed onto the
     * history.
     */
    public final void openCropFragment(BitmapLayer layer) {
        if (layer != null) {
            // indexOf gives -1 for a layer that is not in the list, and that value is passed to
            // the fragment unchanged.
            int index = ((ProjectEditor) host).editorModel.overlays.indexOf(layer);
            CropListener cropListener = new CropListener() {
                @Override
                public void onCropped(Bitmap bitmap) {
                    // A null result is reported to Crashlytics together with whether the original
                    // holder is empty, and a failure toast is shown. The layer is left untouched.
                    if (bitmap == null) {
                        FirebaseCrashlytics.getInstance()
                            .recordException(
                                new RuntimeException(
                                    "Cropped bitmap is null, original_Is_empty="
                                        + layer.bitmapHolder.isEmpty()));
                        Toast.makeText(
                                App.application,
                                R.string.gen_failed,
                                Toast.LENGTH_SHORT)
                            .show();
                        return;
                    }
                    FileBackedBitmap bitmapHolder = layer.bitmapHolder;
                    // The holder is loaded before the comparison so the check sees its current
                    // bitmap. Getting back the same bitmap object records no history and does not
                    // redraw.
                    bitmapHolder.ensureLoaded();
                    if (bitmap != bitmapHolder.bitmap) {
                        // The holder path is read before and after setBitmap; these two paths are
                        // the states the history action keeps.
                        String oldText = layer.bitmapHolder.path;
                        layer.setBitmap(bitmap);
                        String text = layer.bitmapHolder.path;
                        HistoryManager historyManager = ((ProjectEditor) host).sessionManager;
                        HistoryAction action = new TextEditAction(oldText, text);
                        // The action takes the manager's editor before it is pushed.
                        action.editor = historyManager.editor;
                        historyManager.push(action);
                        ((ProjectEditor) host).editorView.invalidate();
                    }
                }
            };
            CropFragment cropFragment = new CropFragment();
            cropFragment.editorHost = host;
            cropFragment.cropListener = cropListener;
            Bundle arguments = new Bundle();
            arguments.putBoolean("forSelectedBitmapOverlay", true);
            arguments.putInt("selectedBitmapOverlayIndex", index);
            cropFragment.setArguments(arguments);
            FragmentManager fragmentManager = ((ProjectEditor) host).activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.root_view, cropFragment, "CROP_FRAGMENT");
            // Adding the transaction to the back stack lets the back key pop the crop screen off
            // again.
            transaction.addToBackStack((String) null);
            transaction.commit();
        }
    }
    /**
     * A photo picked through the photo item of "add other" becomes a picture layer on top, as a
     * picked sticker does. An image that can't be read adds nothing.
     */
    public final void addPhotoLayer(String uri) {
        // The image is decoded with OverlayManager.maxWidth as both the width and the height
        // limit. A null result, such as an unreadable uri, ends the method without changes.
        ProjectEditor editor = (ProjectEditor) host;
        Bitmap bitmap = BitmapFiles.decodeSampled(editor.activity, uri, OverlayManager.maxWidth, OverlayManager.maxWidth);
        if (bitmap != null) {
            OverlayManager overlayManager = editor.editorModel;
            ElementTransform transform = new ElementTransform(overlayManager.cameraState);
            BitmapLayer layer = new BitmapLayer(bitmap, transform, overlayManager.projectDir);
            // The layer and its transform refer to each other: the layer is built with the
            // transform, and then the transform's element is set to the layer.
            transform.element = layer;
            EditorUtils.applyInitialSize(layer, editor.activity.getResources().getDimensionPixelSize(R.dimen.sticker_initial_size));
            // The layer is inserted at the end of the list, so it is drawn on top. recordMove then
            // receives that last index, size minus 1.
            overlayManager.insertOverlay(layer, true, overlayManager.overlays.size(), false);
            editor.sessionManager.recordMove(layer, overlayManager.overlays.size() - 1);
        }
    }
    @Override
    public void setPrimaryView(View primaryView) {
        this.primaryView = primaryView;
        // Buttons are looked up and wired again only when they are missing or no longer attached
        // two levels up. While the old views are still attached, the existing bindings stay.
        if (addTextButton == null
            || addTextButton.getParent() == null
            || addTextButton.getParent().getParent() == null) {
            addTextButton = primaryView.findViewById(R.id.add_txt_btn);
            addOtherButton = primaryView.findViewById(R.id.add_other);
            copyButton = primaryView.findViewById(R.id.overlay_copy);
            doneButton = primaryView.findViewById(R.id.add_txt_done);
            undoButton = primaryView.findViewById(R.id.action_undo);
            redoButton = primaryView.findViewById(R.id.action_redo);
            styleButton = primaryView.findViewById(R.id.style_button);
            brushButton = primaryView.findViewById(R.id.ov_brush);
            addTextButton.setOnClickListener(this);
            doneButton.setOnClickListener(this);
            copyButton.setOnClickListener(this);
            undoButton.setOnClickListener(this);
            redoButton.setOnClickListener(this);
            addOtherButton.setOnClickListener(this);
            styleButton.setOnClickListener(this);
            brushButton.setOnClickListener(this);
        }
        ((ProjectEditor) host).sessionManager.listener =
                (undo, redo) -> {
                    undoButton.setEnabled(undo);
                    redoButton.setEnabled(redo);
                };
        undoButton.setEnabled(((ProjectEditor) host).sessionManager.canUndo());
        redoButton.setEnabled(((ProjectEditor) host).sessionManager.canRedo());
    }
    public TextOverlayPanel(EditorHost host, Callback callback) {
        this.callback = callback;
        this.host = host;
        ProjectEditor editor = (ProjectEditor) host;
        // The view_overlays_parent group holds the transient overlay views that clearOverlayViews
        // removes.
        ViewGroup root = (ViewGroup) editor.findView(R.id.view_overlays_parent);
        overlaysParent = root;
        EditorUtils.dpToPx(20.0f);
        ViewStub addStub = (ViewStub) editor.findView(R.id.add_text_stub);
        // The stub is inflated only if it is still found. After inflation a ViewStub is replaced
        // in its parent, so a later lookup of this id returns null and a second panel does not
        // inflate it again.
        if (addStub != null) {
            addStub.inflate();
        }
        textInput = new TextInputPanel(editor);
        final TextOverlayPanel _this = this;
        // When text input closes, the panel becomes visible again and the overlay controller
        // leaves panel-active mode. If overlays exist, the active text overlay is shown, or else
        // lastSelected is reactivated. Copy and brush are then enabled only if a text overlay is
        // active. lastSelected is cleared in every case.
        textInput.onClose =
            () -> {
                _this.primaryView.setVisibility(View.VISIBLE);
                OverlayManager.ManagerCallback listener = editor.editorModel.listener;
                if (listener != null) {
                    ((EditorOverlayController) listener).setPanelActive(false);
                }
                if (editor.editorModel.overlays.size() != 0) {
                    TextOverlay overlay =
                        editor.editorModel.getActiveTextOverlay();
                    if (overlay != null) {
                        editor.stateHolder.showOverlay(overlay);
                    } else {
                        OverlayManager overlayManager = editor.editorModel;
                        Sticker lastSelected = overlayManager.lastSelected;
                        if (lastSelected != null) {
                            overlayManager.setActive(lastSelected, true, false);
                        }
                    }
                    boolean textOverlayActive =
                        editor.editorModel.getActiveTextOverlay() != null;
                    copyButton.setEnabled(textOverlayActive);
                    brushButton.setEnabled(textOverlayActive);
                }
                editor.editorModel.lastSelected = null;
            };
    }
    @Override
    public void refresh() {
        finishEditing();
    }

    /**
     * Deselects the active overlay, remembers it in selectedItem and redraws. It then dismisses
     * the state holder and notifies the callback. With no active overlay, selectedItem keeps its
     * earlier value.
     */
    public final void finishEditing() {
        Sticker overlay = ((ProjectEditor) host).editorModel.activeOverlay;
        if (overlay != null) {
            this.selectedItem = overlay;
            overlay.setSelected(false);
            ((ProjectEditor) host).editorView.invalidate();
        }
        ((ProjectEditor) host).stateHolder.dismiss();
        if (callback != null) {
            callback.onFinished();
        }
    }
    /**
     * Returns true only when child views existed and were removed. Several click handlers treat
     * true as consuming the tap, so a first tap only closes the open overlay views.
     */
    public final boolean clearOverlayViews() {
        if (overlaysParent.getChildCount() > 0) {
            overlaysParent.removeAllViews();
            return true;
        }
        return false;
    }
    public final void addNewTextOverlay() {
        // A camera without a view area is first sized from editorView's current width and height,
        // before the new transform is built from it.
        if (!((ProjectEditor) host).editorModel.cameraState.hasViewArea()) {
            ((ProjectEditor) host).applySize(((ProjectEditor) host).editorView.getWidth(), ((ProjectEditor) host).editorView.getHeight(), false);
        }
        OverlayManager overlayManager = ((ProjectEditor) host).editorModel;
        ElementTransform renderer = new ElementTransform(overlayManager.cameraState);
        final TextOverlay overlay =
            new TextOverlay("", renderer, new TextOverlayStyle());
        renderer.element = overlay;
        // The empty overlay is appended and given fill color -1 over range 0 to 1. It stays
        // hidden, with its renderer disabled, while the text input panel edits it.
        overlayManager.insertOverlay(overlay, false, overlayManager.overlays.size(), false);
        overlay.setFillColorRange(Integer.valueOf(-1), 0, 1);
        overlay.renderer.enabled = false;
        overlay.hidden = true;
        textInput.show(overlay, true);
        EditText editText = textInput.editText;
        if (editText != null) {
            editText.requestFocus();
        }
        ((ProjectEditor) host).editorModel.lastSelected = overlay;
    }
    public void setToolsHidden(boolean hidden) {
        // Only a real change does anything. Hiding makes the brush, add-text, style and add-other
        // buttons invisible and switches the state holder into style mode.
        if (toolsHidden != hidden) {
            toolsHidden = hidden;
            int newVisibility = hidden ? View.INVISIBLE : View.VISIBLE;
            brushButton.setVisibility(newVisibility);
            addTextButton.setVisibility(newVisibility);
            styleButton.setVisibility(newVisibility);
            addOtherButton.setVisibility(newVisibility);
            ((ProjectEditor) host).stateHolder.setStyleMode(hidden);
        }
    }
    /**
     * Passing true only shows the panel. Passing false with no overlays hides the panel and starts
     * a new text overlay. Otherwise one existing overlay is chosen, shown, and possibly followed
     * by the one-time hint.
     */
    public void updateOverlayView(boolean setVisible) {
        if (setVisible) {
            primaryView.setVisibility(View.VISIBLE);
        } else {
            int overlayCount = ((ProjectEditor) host).editorModel.overlays.size();
            if (overlayCount > 0) {
                Sticker targetOverlay;
                // selectedItem is kept only while the model still holds it. Otherwise it is
                // cleared and the last overlay in the list, the topmost one, becomes the fallback.
                if (selectedItem != null
                    && ((ProjectEditor) host).editorModel.indexOfOverlay(selectedItem) >= 0) {
                    targetOverlay = selectedItem;
                } else {
                    selectedItem = null;
                    targetOverlay =
                        ((ProjectEditor) host).editorModel
                            .overlays
                            .get(overlayCount - 1);
                }
                // Prefer the newest overlay visible at the current position; keep the target if none is
                if (!targetOverlay.timeRange.contains(((ProjectEditor) host).editorView.presentationTime)) {
                    ArrayList<Sticker> allOverlays =
                        ((ProjectEditor) host).editorModel.overlays;
                    // Searching from the end finds the topmost overlay whose timeRange contains
                    // presentationTime. For example, with overlays A, B, C where only A and B
                    // cover the time, B is chosen. If none covers it, the earlier target stays.
                    for (int i2 = allOverlays.size() - 1;
                         i2 >= 0;
                         i2--) {
                        if (allOverlays.get(i2).timeRange.contains(((ProjectEditor) host).editorView.presentationTime)) {
                            targetOverlay = allOverlays.get(i2);
                            break;
                        }
                    }
                }
                primaryView.setVisibility(View.VISIBLE);
                ((ProjectEditor) host).editorModel.appendOverlay(targetOverlay);
                ((ProjectEditor) host).stateHolder.showOverlay(targetOverlay);
                FeatureFlags featureFlags = FeatureFlags.instance;
                // The hint is considered only when exactly one overlay exists. Its flag is set and
                // persisted before the age check, so the hint can appear at most once.
                if (!featureFlags.secondTextHint && overlayCount == 1) {
                    featureFlags.secondTextHint = true;
                    featureFlags.preferences()
                        .edit()
                        .putBoolean("second_text_hint", true)
                        .apply();
                    // When more than five days have passed since install, the flag is still set
                    // but no hint is shown.
                    if (new Date().getTime() - RatePrompt.installDate.getTime()
                        > TimeUnit.DAYS.toMillis(5L)) {
                        return;
                    }
                    // The hint is built after a 50 ms delay. It reads primaryView's height to
                    // place the dim layer just below the panel, and its width to put the arrow's
                    // end edge 11dp from the panel's end.
                    primaryView.postDelayed(
                        () -> {
                            HintAnimationListener animatorListener;
                            ValueAnimator valueAnimator;
                            int dp44 =
                                StorageUtils.dpToPx(App.application, 44.0f);
                            int dp11 =
                                StorageUtils.dpToPx(App.application, 11.0f);
                            int dp6 =
                                StorageUtils.dpToPx(App.application, 6.0f);
                            hintLayout = new FrameLayout(primaryView.getContext());
                            hintLayout.setTag("don_t_close");
                            hintLayout.setBackgroundColor(
                                ContextCompat.getColor(
                                    App.application,
                                    R.color.black_transparent_2));
                            android.widget.FrameLayout.LayoutParams layoutParams2 =
                                new android.widget.FrameLayout.LayoutParams(
                                    android.widget.FrameLayout.LayoutParams
                                        .MATCH_PARENT,
                                    android.widget.FrameLayout.LayoutParams
                                        .MATCH_PARENT);
                            layoutParams2.topMargin = primaryView.getHeight();
                            hintLayout.setLayoutParams(layoutParams2);
                            ImageView imageView =
                                new ImageView(primaryView.getContext());
                            imageView.setImageResource(
                                R.drawable.ic_arrow_up_guide);
                            android.widget.FrameLayout.LayoutParams layoutParams =
                                new android.widget.FrameLayout.LayoutParams(
                                    dp44, dp44);
                            layoutParams.setMarginStart(
                                primaryView.getWidth() - dp44 - dp11);
                            // The arrow is raised by half of dp6, so at a 6 px value the top
                            // margin is -3.
                            layoutParams.topMargin = (-dp6) / 2;
                            imageView.setLayoutParams(layoutParams);
                            hintLayout.addView(imageView);
                            ((ProjectEditor) this.host)
                                .overlayParent
                                .addAnimatedView(hintLayout, false);
                            // Six keyframes alternating +dp6 and -dp6 give five linear segments.
                            // Over 4000 ms, each swing of the arrow's translationY lasts 800 ms.
                            ValueAnimator ofInt =
                                ValueAnimator.ofInt(
                                    new int[] {dp6, -dp6, dp6, -dp6, dp6, -dp6});
                            valueAnimator = ofInt;
                            ofInt.addUpdateListener(
                                animation ->
                                    imageView.setTranslationY((float)
                                        ((Integer) animation.getAnimatedValue())
                                            .intValue()));
                            animatorListener = new HintAnimationListener(this, valueAnimator);
                            valueAnimator.addListener(animatorListener);
                            valueAnimator.setInterpolator(new LinearInterpolator());
                            valueAnimator.setDuration(4000);
                            valueAnimator.start();
                        },
                        50);
                }
            } else {
                primaryView.setVisibility(View.GONE);
                addNewTextOverlay();
            }
        }
    }
    @Override
    public void onClick(View view) {
        // Most buttons first call clearOverlayViews and return if it removed anything. The brush
        // button clears the views but ignores the result.
        if (view == addTextButton) {
            if (clearOverlayViews()) return;
            // Before a new text overlay is added, the hint is removed and the state holder is
            // dismissed.
            removeHintView();
            ((ProjectEditor) host).stateHolder.dismiss();
            addNewTextOverlay();
        } else if (view == doneButton) {
            if (clearOverlayViews()) return;
            // Done leaves style mode when that mode is on; only otherwise does it finish editing.
            if (toolsHidden) {
                setToolsHidden(false);
            } else  {
                finishEditing();
            }
        } else if (view == copyButton) {
            OverlayManager overlayManager = ((ProjectEditor) host).editorModel;
            Sticker overlay = overlayManager.activeOverlay;
            if (overlay != null) {
                // recordMove receives the last index, size minus 1, as the position of the
                // duplicate.
                overlay = overlayManager.duplicateOverlay(overlay);
                ProjectEditor editor = (ProjectEditor) host;
                editor.sessionManager
                    .recordMove(overlay, editor.editorModel.overlays.size() - 1);
            }
        } else if (view == redoButton) {
            // Redo and undo mirror each other. Each takes the head of one stack, applies it, moves
            // it to the head of the other stack, calls notifyListener, and updates the editor
            // state for that action.
            HistoryManager historyManager = ((ProjectEditor) host).sessionManager;
            if (historyManager.canRedo()) {
                HistoryAction text = historyManager.redoStack.removeFirst();
                text.redo();
                historyManager.undoStack.addFirst(text);
                historyManager.notifyListener();
                historyManager.updateEditorState(text);
            }
        } else if (view == undoButton) {
            HistoryManager historyManager = ((ProjectEditor) host).sessionManager;
            if (historyManager.canUndo()) {
                HistoryAction text = historyManager.undoStack.removeFirst();
                text.undo();
                historyManager.redoStack.addFirst(text);
                historyManager.notifyListener();
                historyManager.updateEditorState(text);
            }
        } 
        else if (view == addOtherButton) {
            if (clearOverlayViews()) {
                return;
            }
            // The popup holds a single Photo item. Choosing it, at index 0, starts the picker.
            ArrayAdapter<MenuSpinnerAdapter.MenuItem2> menuSpinnerAdapter =
                new MenuSpinnerAdapter(((ProjectEditor) host).activity);
            menuSpinnerAdapter.add(
                new MenuSpinnerAdapter.MenuItem2(
                    R.drawable.ic_image_outline_24dp,
                    ((ProjectEditor) host).activity.getString(R.string.gen_photo),
                        null,
                        true,
                    R.id.editor_item_popup_photo));
            AutoWidthPopup.Builder builderWithAdapter =
                AutoWidthPopup.createBuilder(((ProjectEditor) host).activity);
            builderWithAdapter.anchorView = addOtherButton;
            builderWithAdapter.listAdapter = menuSpinnerAdapter;
            builderWithAdapter.onItemClickListener =
                        (adapterView, view1, index, j2) -> {
                            if (index == 0) {
                                StorageUtils.startPicker(
                                    ((ProjectEditor) host).activity,
                                    10,
                                    100,
                                    "");
                            }
                        };
            ListPopupWindow listPopupWindowBuild = (ListPopupWindow) builderWithAdapter.build();
            listPopupWindowBuild.show();
        } else if (view == styleButton) {
            if (clearOverlayViews()) {
                return;
            }
            setToolsHidden(true);
        } else if (view == brushButton) {
            // The brush opens only when an overlay is active and no fragment with its tag is
            // already added. This keeps a repeated tap from adding a second brush fragment.
            clearOverlayViews();
            ProjectEditor editor = (ProjectEditor) host;
            if (editor.editorModel.activeOverlay == null) {
                return;
            }
            if (editor.activity
                    .getSupportFragmentManager()
                    .findFragmentByTag("TAG_TEXT_BRUSH_FRAGMENT")
                != null) {
                return;
            }
            BrushEditorFragment brushFragment =
                new BrushEditorFragment();
            brushFragment.host = host;
            FragmentManager fragmentManager = ((ProjectEditor) host).activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(
                    android.R.id.content,
                    brushFragment,
                    "TAG_TEXT_BRUSH_FRAGMENT");
            transaction.addToBackStack((String) null);
            transaction.commit();
            ((ProjectEditor) host).stateHolder.hide();
            brushFragment.resultCallback =
                (saveTextDelta, saveTextCommit) -> {
                    if (saveTextDelta != null && saveTextCommit) {
                        String projectDir =
                            ((ProjectEditor) host).editorModel.projectDir;
                        BitmapMask model = saveTextDelta.mask;
                        if (model != null) {
                            FileBackedBitmap bitmapHolder = model.source;
                            bitmapHolder.ensureLoaded();
                            Bitmap bitmap = bitmapHolder.bitmap;
                            if (bitmap != null
                                && saveTextDelta.mask
                                    .loading
                                    .compareAndSet(true, false)) {
                                if (TextUtils.isEmpty(
                                        saveTextDelta.mask.source.path)) {
                                    saveTextDelta.mask.source.path =
                                        DraftFiles.mediaBackupPath(projectDir);
                                }
                                FileBackedBitmap source = saveTextDelta.mask.source;
                                new RawBitmapSaveTask(source).execute(new Void[0]);
                            }
                        }
                    }
                };
        }
    }
    /**
     * Detaches the hint from its current parent, if any, and clears the field. With no hint
     * present the method does nothing, so a second call has no effect.
     */
    public final void removeHintView() {
        if (hintLayout != null) {
            ViewGroup parent = (ViewGroup) hintLayout.getParent();
            if (parent != null) parent.removeView(hintLayout);
            hintLayout = null;
        }
    }
}
