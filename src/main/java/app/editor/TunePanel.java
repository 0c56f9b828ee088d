/*
 * Lets the user adjust the tune values of the media item currently playing, with a live GL
 * preview. setSecondaryView adds compare, reset and play/pause overlays to the player container
 * and wires the seek bar, the tool list and the color strip. Edits change the working tuneValues,
 * which glView renders. commitTuneChanges writes them back to the previous item when playback has
 * moved to another one, pushing a TuneCommand on undoStack. refresh removes the overlays, does a
 * final write-back and passes undoStack to the listener.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.project.MediaData;
import com.velvavo.project.TuneValues;
import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.R;
import com.solsavex.addtext.ui.EditorSeekBar;
import com.solsavex.common.ui.recycleview.SpeedScrollLinearLayoutManager;

import app.edit.EditAction;
import app.edit.TuneCommand;
import app.editor.background.PanelHost;
import app.editor.background.PlayPauseController;
import app.editor.background.ViewSlot;
import app.editor.overlay.EditorUtils;
import app.ui.recycler.SelectableListAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class TunePanel extends ViewSlot implements EffectRefreshListener {
    /**
     * Shared fallback for media without tune values, and the reference used to decide whether
     * edited values are stored or cleared to null.
     */
    public static TuneValues defaultTuneValues = new TuneValues();

    public FrameLayout playerContainer;
    public final VideoBaseGlSurfaceView glView;
    /**
     * Working values shown by glView, compared with the media's values through
     * TuneValues.identical to detect a change.
     */
    public TuneValues tuneValues;
    public ClipVisitor listener;
    public MediaData currentMedia;
    public PlaylistController playlistController;
    public List<AdjustmentType> tuneTools;
    /**
     * Gets one TuneCommand each time an item's changed values are written back, and is handed to
     * the listener on refresh.
     */
    public Stack<EditAction> undoStack = new Stack<>();
    public RadioStrip colorPicker;
    public View controlsView;
    public PlayPauseController controls;
    public ImageView compareButton;
    public ImageView blockButton;


    public TunePanel(PanelHost host, ClipVisitor listener, PlaylistController playlistController) {
        // host must be an EditorActivity.EditorPanelHost, or the cast fails.
        playerContainer = (FrameLayout) ((EditorActivity.EditorPanelHost) host).findView(R.id.player_view_container);
        glView = playerContainer.findViewById(R.id.video_v);
        this.playlistController = playlistController;
        this.listener = listener;
        // The edited item is fixed here and changes only in commitTuneChanges, once playback has
        // moved to another item.
        currentMedia = playlistController.getCurrentMedia();

        tuneValues = getEffectiveTuneValues();
        glView.setFilterProperties(tuneValues);
        tuneTools = Arrays.asList(AdjustmentType.values());
    }

    public final TuneValues getEffectiveTuneValues() {
        TuneValues values = currentMedia.getTuneValues() != null ? currentMedia.getTuneValues() : defaultTuneValues;
        return values.cloneA();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setSecondaryView(View view) {
        secondaryView = view;
        final Context ctx = playerContainer.getContext();

        // Each overlay button is 36dp square, with 6dp padding and margins.
        int compareBtnSize = StorageUtils.dpToPx(App.appContext, 36.0F);
        int m2 = StorageUtils.dpToPx(App.appContext, 6.0F);

        compareButton = new ImageView(ctx);
        compareButton.setBackgroundResource(R.drawable.overlay_btn_background);
        compareButton.setImageResource(R.drawable.ic_baseline_compare_24);

        compareButton.setPadding(m2, m2, m2, m2);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(compareBtnSize, compareBtnSize);
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        lp.setMargins(m2, m2, m2, m2);
        playerContainer.addView(compareButton, lp);

        blockButton = new ImageView(ctx);
        blockButton.setBackgroundResource(R.drawable.overlay_btn_background);
        blockButton.setImageResource(R.drawable.ic_block_black_24dp);
        blockButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));

        blockButton.setPadding(m2, m2, m2, m2);
        // Copying lp keeps the size and margins and changes only gravity, so the controls view
        // added next is also laid out 36dp square.
        lp = new FrameLayout.LayoutParams(lp);
        lp.gravity = Gravity.BOTTOM | Gravity.START;
        playerContainer.addView(blockButton, lp);

        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        controlsView = layoutInflater.inflate(R.layout.editor_player_controls, playerContainer, false);
        controls = new PlayPauseController(controlsView, playlistController, -1L);
        lp = new FrameLayout.LayoutParams(lp);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        playerContainer.addView(controlsView, lp);

        EditorSeekBar seekBar = view.findViewById(R.id.tune_seek_bar);
        LinearLayout colorsList = view.findViewById(R.id.colors_list);
        TextView progressTxt = view.findViewById(R.id.progress_txt);
        colorPicker = new RadioStrip(colorsList);
        colorPicker.onSelect = () -> {
            // Committing first makes a color chosen after playback moved to another item apply to
            // that item's fresh values.
            commitTuneChanges();
            if (colorPicker.mode == 0) {
                tuneValues.setTintShadowColor(colorPicker.selected);
            } else
                tuneValues.setTintHighlightColor(colorPicker.selected);
            // The seek bar is enabled only while a color other than none is selected.
            seekBar.setEnabled(!colorPicker.isNoneSelected());
            glView.requestRender();
        };
        RecyclerView toolsView = view.findViewById(R.id.tune_tools);
        final AdjustmentType firstTool = tuneTools.get(0);
        int firstMin = firstTool.minValue;
        int firstMax = firstTool.maxValue;
        seekBar.min = firstMin;
        seekBar.max = firstMax;

        int firstInit = tuneValues != null ? (int) tuneValues.getValue(firstTool) : 0;
        seekBar.setProgress(firstInit);
        progressTxt.setText(String.valueOf(seekBar.getProgress()));

        ToolListAdapter adapter = new ToolListAdapter(tuneTools);
        adapter.selectionListener = new SelectableListAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int pos) {
                final AdjustmentType tool = adapter.getItem(pos);
                if (tool == null)
                    return;
                EditorUtils.scrollToItem(toolsView, pos);
                // The two tint tools show the color strip, in picker mode 0 for shadows and 1 for
                // highlights. Every other tool hides the strip and enables the seek bar.
                switch (tool) {
                    case TINT_SHADOW:
                        colorsList.setVisibility(View.VISIBLE);
                        colorPicker.setValues(0, tuneValues != null ? tuneValues.tintShadowColor : 0);
                        seekBar.setEnabled(!colorPicker.isNoneSelected());
                        break;
                    case TINT_HIGHLIGHT:
                        colorsList.setVisibility(View.VISIBLE);
                        colorPicker.setValues(1, tuneValues != null ? tuneValues.tintHighlightColor : 0);
                        seekBar.setEnabled(!colorPicker.isNoneSelected());
                        break;
                    default:
                        colorsList.setVisibility(View.GONE);
                        seekBar.setEnabled(true);
                }
                // The range is switched to the newly selected tool's before its stored value is
                // shown.
                seekBar.min = tool.minValue;
                seekBar.max = tool.maxValue;
                int value = tuneValues != null ? (int) tuneValues.getValue(tool) : 0;
                seekBar.updateProgress(value, false);
                seekBar.invalidate();
                progressTxt.setText(String.valueOf(seekBar.getProgress()));
            }
        };
        seekBar.setDelegate(new EditorSeekBar.ProgressListener() {
            @Override
            public void onProgressChanged(int progress, int progressF) {
                progressTxt.setText(String.valueOf(progressF));
                final AdjustmentType tool = adapter.getSelectedItem();
                if (tool != null) {
                    // Committing before setValue makes a change made after moving to another item
                    // land in that item's values.
                    commitTuneChanges();
                    tuneValues.setValue(tool, progressF);
                    glView.requestRender();
                }
            }

            @Override
            public void onTouchReleased() {
            }
        });
        toolsView.setLayoutManager(new SpeedScrollLinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        toolsView.setAdapter(adapter);

        compareButton.setOnTouchListener((v, event) -> {
            // Holding the button turns off glView's custom program mode, and releasing or
            // cancelling turns it back on. Returning true consumes the gesture, so no click fires.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                glView.setCustomProgramMode(false);
                compareButton.setActivated(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                compareButton.setActivated(false);
                glView.setCustomProgramMode(true);
            }
            return true;
        });
        blockButton.setOnClickListener(v -> {
            // Clears the selected tool's seek bar value and tint color, then replaces all working
            // values with defaults. The media itself changes only on a later commit or refresh.
            commitTuneChanges();
            int selectedIndex = adapter.getLastSelectedPosition();
            if (selectedIndex >= 0) {
                AdjustmentType currentTool = adapter.getItem(selectedIndex);
                int selectedChannel = currentTool == AdjustmentType.TINT_SHADOW ? 0 : currentTool == AdjustmentType.TINT_HIGHLIGHT ? 1 : -1;
                if (selectedChannel != -1) {
                    colorPicker.setValues(selectedChannel, 0);
                    seekBar.setEnabled(false);
                }
                seekBar.updateProgress(0, false);
            }
            tuneValues = defaultTuneValues.cloneA();
            glView.setFilterProperties(tuneValues);
            glView.requestRender();
        });
    }

    @Override
    public void refresh() {
        // Removes the overlays added in setSecondaryView and releases the play/pause controller.
        playerContainer.removeView(compareButton);
        playerContainer.removeView(blockButton);
        playerContainer.removeView(controlsView);
        if (controls != null)
            controls.release();

        // Without a listener, edits are neither written back to the media nor recorded for undo.
        if (listener != null) {
            if (!TuneValues.identical(this.tuneValues, currentMedia.getTuneValues() == null ? defaultTuneValues : currentMedia.getTuneValues())) {
                undoStack.push(new TuneCommand(currentMedia));
                // Values equal to the defaults are stored as null, so the media falls back to
                // defaultTuneValues.
                currentMedia.setTuneValues(TuneValues.identical(tuneValues, defaultTuneValues) ? null : tuneValues);
            }
            listener.visit(undoStack);
        }
    }

    public final void commitTuneChanges() {
        MediaData recentMedia = playlistController.getCurrentMedia();
        // Acts only when the player has moved to another item. The old item's values are written
        // back if they differ, with a TuneCommand pushed first, and editing continues on the new
        // item's values.
        if (recentMedia != currentMedia) {
            if (!TuneValues.identical(tuneValues, currentMedia.getTuneValues() == null ? defaultTuneValues : currentMedia.getTuneValues())) {
                undoStack.push(new TuneCommand(currentMedia));
                currentMedia.setTuneValues(TuneValues.identical(tuneValues, defaultTuneValues) ? null : tuneValues);
            }
            currentMedia = recentMedia;
            tuneValues = getEffectiveTuneValues();
            glView.setFilterProperties(tuneValues);
        }
    }
}
