/*
 * Drives the panel that chooses and tunes the transition into clip clipIndex. setSecondaryView
 * wires up the grid of transition types, the duration bar, the per-type parameter editor and the
 * apply-to-all button. It also starts a polling Runnable that keeps looping playback around the
 * start of the clip. Choosing a type installs a shader filter on the GL surface and may store a
 * Transition on the clip; selectedType, currentValues and duration are the shared state these
 * listeners update. refresh tears everything down: it releases cached GL objects on the surface
 * queue, stops polling, writes the final transition and passes the recorded edit action to
 * editHandler.
 */
package app.editor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.project.MediaData;
import com.velvavo.project.Transition;
import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.OverlayParentView;
import com.velvavo.videoeditor.R;
import com.solsavex.addtext.ui.EditorSeekBar;

import app.SectionAdapter;
import app.edit.CommandGroup;
import app.edit.EditAction;
import app.edit.TransitionCommand;
import app.editor.background.PanelHost;
import app.editor.background.ViewSlot;
import app.transition.TransitionCache;
import app.transition.TransitionType;
import base.util.Utils;
import render.player.Marker;
import render.player.TransitionPlayer;
import app.gl.param.Param;
import app.ui.recycler.SelectableListAdapter;
import app.ui.recycler.SpacingDecoration;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class TransitionPanel extends ViewSlot implements EffectRefreshListener {
    public final VideoBaseGlSurfaceView glSurface;
    public Handler uiHandler;
    public LinearLayout configContainer;
    public EditAction editStack;
    public TransitionType selectedType;
    /**
     * Type of the transition the clip already had when setSecondaryView ran, or null; with
     * originalValues it lets reselecting that type keep the saved parameters instead of new ones.
     */
    public TransitionType originalType;
    public Param[] originalValues;
    /**
     * Transition length in ms, read by selection, apply-all and refresh. setSecondaryView replaces
     * it with the existing transition's length, and the duration bar then sets it from its
     * 200..3000 range.
     */
    public long duration = 1000;
    public Param[] currentValues;
    public View backButton, applyAllButton;
    public OverlayParentView overlayParent;
    public int clipIndex;
    /**
     * Global position where clip clipIndex starts, computed once in the constructor; the preview
     * loop and the initial seek test are measured against it.
     */
    public long clipStart;
    public final PlaylistController playback;
    public boolean hasChanges;
    /**
     * Position seen on the previous poll, so that an unchanged playhead only reschedules the
     * check.
     */
    public long lastPosition;
    public ClipVisitor editHandler;
    public MediaData currentClip;
    /**
     * Preview cache files plus the framebuffer and textures that refresh frees.
     */
    public TransitionCache transitionFiles = new TransitionCache();
    public HashMap<TransitionType, Boolean> typeStates = new HashMap<>();
    /**
     * Loops the preview on the main thread. Once the playhead passes clipStart + duration + 600,
     * or the player reports state 4, it pauses and jumps back to the lead-in. Example: clipStart
     * 10000 and duration 1000 turn around after position 11600.
     */
    public Runnable positionChecker = new Runnable() {
        @Override
        public void run() {
            long pos = playback.getGlobalPosition();
            // A paused or stalled playhead is rechecked every 100 ms without testing the bounds.
            if (pos == lastPosition) {
                uiHandler.postDelayed(this, 100);
                return;
            }
            lastPosition = pos;
            if (pos > clipStart + duration + 600 || playback.player.getPlaybackState() == 4) {
                playback.setPlaying(false);
                seekToPreviousClipEnd();
                // After a jump the next check comes in 300 ms; inside the window it repeats every
                // 50 ms.
                uiHandler.postDelayed(this, 300);
            } else {
                uiHandler.postDelayed(this, 50);
            }
        }
    };

    /**
     * The host must be an EditorActivity.EditorPanelHost, otherwise the cast throws
     * ClassCastException.
     */
    public TransitionPanel(int clipIdx, PlaylistController playback, VideoBaseGlSurfaceView glSurface,
                           PanelHost host, ClipVisitor handler) {
        this.clipIndex = clipIdx;
        this.playback = playback;
        this.glSurface = glSurface;
        this.overlayParent = (OverlayParentView) ((EditorActivity.EditorPanelHost) host).findView(R.id.view_overlays_parent);
        this.editHandler = handler;
        this.uiHandler = new Handler(Looper.getMainLooper());
        clipStart = playback.positionOfIndex(clipIdx);
    }

    /**
     * Several steps read the clip at clipIndex - 1, so clipIndex must be at least 1.
     */
    @Override
    public void setSecondaryView(View secondaryView) {
        this.secondaryView = secondaryView;
        if (glSurface.getTransitionEngine() instanceof TransitionPlayer) {
            TransitionPlayer engine = (TransitionPlayer) glSurface.getTransitionEngine();
            // Shader errors are recorded to Crashlytics. Then the selection, its parameters and
            // the clip's transition are cleared, and the surface is told the transition is done.
            engine.programs.errorListener = new ShaderErrorListener() {
                @Override
                public void reportError(String message, Exception error) {
                    FirebaseCrashlytics.getInstance().recordException(error);
                    // Posted to the main looper so that the Toast and the view updates run on the
                    // UI thread, whatever thread reports the error.
                    uiHandler.post(() -> {
                        Toast.makeText(App.appContext, R.string.gen_failed, Toast.LENGTH_SHORT).show();
                        selectedType = null;
                        currentValues = null;
                        currentClip.setTransition(null);
                        glSurface.setTransitionDone(true);
                        updateApplyButton();
                    });
                }
            };
        }
        currentClip = playback.getMediaList().get(clipIndex);
        Transition transition = currentClip.getTransition();
        long position = playback.getGlobalPosition();
        // Seeks to the lead-in unless a transition exists and the playhead already lies in
        // [clipStart - 600, clipStart + transition.duration). Example: clipStart 5000 with
        // duration 1000 keeps positions 4400 through 5999.
        if (transition == null || position >= clipStart + transition.duration || position < clipStart - 600) {
            MediaData previousClip = playback.getMediaList().get(clipIndex - 1);
            glSurface.renderer.frameSource.setProgress(-1.0f);
            glSurface.renderer.frameSource.setItem(previousClip);
            seekToPreviousClipEnd();
        }
        // The first loop check runs after 600 ms; from then on it reschedules itself until refresh
        // removes it.
        uiHandler.postDelayed(positionChecker, 600);
        final RecyclerView list = secondaryView.findViewById(R.id.transitions_rv);
        configContainer = secondaryView.findViewById(R.id.config_container);
        backButton = secondaryView.findViewById(R.id.back_to_list);
        applyAllButton = secondaryView.findViewById(R.id.apply_all);
        final EditorSeekBar durationBar = secondaryView.findViewById(R.id.duration_bar);
        // Stays disabled until a type is selected; resetSelection disables it again.
        durationBar.setEnabled(false);
        backButton.setOnClickListener(v -> hideConfigPanel());
        updateApplyButton();
        // Copies the current type, duration and parameters to every clip except the current one
        // and the one at index 0. The first press groups this panel's command with a new
        // TransitionCommand for each other clip into a CommandGroup; later presses reuse that
        // group. The button is enabled only while selectedType is set.
        applyAllButton.setOnClickListener(v -> {
            if (!(editStack instanceof CommandGroup)) {
                Stack<EditAction> group = new Stack<>();
                ensureEditStack();
                group.push(editStack);
                for (MediaData clip : playback.getMediaList()) {
                    if (clip != currentClip) {
                        // These commands are created before the loop below overwrites the clips'
                        // transitions.
                        group.push(new TransitionCommand(clip));
                    }
                }
                editStack = new CommandGroup(group);
            }
            Transition appliedTransition = new Transition(selectedType.shaderName, duration,
                    Transition.toStringValues(currentValues));
            List<MediaData> clips = playback.getMediaList();
            for (MediaData clip : clips) {
                if (clip != currentClip && clips.indexOf(clip) > 0) {
                    // Each clip gets its own new Transition built from appliedTransition, so no
                    // two clips share one object.
                    clip.setTransition(new Transition(appliedTransition));
                }
            }
            Context ctx = App.appContext;
            // The count shown is item count minus one, e.g. 5 clips report 4.
            Toast.makeText(ctx, ctx.getString(R.string.button_apply, playback.getItemCount() - 1),
                    Toast.LENGTH_SHORT).show();
        });
        GridLayoutManager layout = new GridLayoutManager(secondaryView.getContext(), 5);
        list.setLayoutManager(layout);
        final List<TransitionType> types = Arrays.asList(TransitionType.values());
        final TransitionAdapter whichAdapter =
                new TransitionAdapter(durationBar) {
                    @Override
                    public void loadPreview(TransitionType item) {
                        // The render is queued on the surface's event queue with the type's cache
                        // file and this adapter.
                        File cache = transitionFiles.cacheFile(item);
                        glSurface.queueEvent(new SnapshotExportTask(TransitionPanel.this, item, cache, this));
                    }

                    @Override
                    public void onItemClick(TransitionHolder holder, List<TransitionType> items, View settings) {
                        // For items that are not selected, the config panel closes and the item is
                        // selected instead of opened.
                        if (!isSelected(holder.getAdapterPosition())) {
                            hideConfigPanel();
                            select(holder.getAdapterPosition(), true);
                            return;
                        }
                        // Minus one because adapter position 0 is the header row.
                        TransitionType type = items.get(holder.getAdapterPosition() - 1);
                        Pair<String, Param>[] paramSpecs = type.params;
                        // only types with parameters open the settings panel
                        if (paramSpecs != null && paramSpecs.length > 0) {
                            ((View) configContainer.getParent()).setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                            configContainer.removeAllViews();
                            ((ScrollView) configContainer.getParent()).scrollTo(0, 0);
                            // Stored values are passed only when the opened type is the selected
                            // one, otherwise null; later edits reach the panel through
                            // ParamUpdateHandler.
                            ParamViewBuilder.build(type, selectedType == type ? currentValues : null,
                                    configContainer, new ParamUpdateHandler(TransitionPanel.this));
                        }
                    }

                    // Header action. ensureEditStack runs before the transition is cleared, so the
                    // command is created while the clip still holds its previous transition.
                    public void resetSelection(EditorSeekBar durationBar, View v) {
                        clearSelection();
                        ensureEditStack();
                        currentClip.setTransition(null);
                        selectedType = null;
                        currentValues = null;
                        glSurface.setTransitionDone(true);
                        updateApplyButton();
                        durationBar.setEnabled(false);
                    }
                };
        // Each selection gets parameters (the saved ones for originalType, new ones otherwise) and
        // installs a ShaderParamFilter. It sets the clip's transition only if the clip has none; a
        // clip that already has one keeps it until refresh writes the final choice.
        whichAdapter.selectionListener = new SelectableListAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int position) {
                TransitionType type = whichAdapter.getItem(position);
                // A null item leaves every piece of state unchanged.
                if (type == null) {
                    return;
                }
                durationBar.setEnabled(true);
                Param[] values = type == originalType ? originalValues :
                        type.createParams();
                currentValues = values;
                selectedType = type;
                glSurface.setTransitionEditMode(true);
                glSurface.applyTransition(new ShaderParamFilter(TransitionPanel.this,
                        type.getShaderSource(), type.getParamNames(), type.shaderName, values), true);
                ensureEditStack();
                updateApplyButton();
                if (currentClip.getTransition() == null) {
                    currentClip.setTransition(new Transition(type.shaderName, duration, Transition.toStringValues(values)));
                }
                // The preview restarts from the lead-in only when nothing is transitioning and the
                // player is paused, so a running preview is left alone.
                if (!glSurface.renderer.frameSource.isTransitioning()) {
                    if (!playback.player.isPlaying()) {
                        seekToPreviousClipEnd();
                        playback.setPlaying(true);
                    }
                }
            }
        };
        // View type 0 maps to the header layout.
        whichAdapter.headerViewTypes.put(0, R.layout.sel_image_button);
        whichAdapter.setItems(types);
        list.setAdapter(whichAdapter);
        list.setItemAnimator(null);
        list.addItemDecoration(new SpacingDecoration(Utils.dpToPx(App.appContext, 1.0f)));
        // Preselects the existing type with its parsed parameters; it scrolls only when the
        // selected position is past the header.
        if (transition != null) {
            originalType = TransitionType.fromShaderName(transition.alias);
            originalValues = Utils.parseParams(originalType, transition.fromStringValues());
            whichAdapter.selectItem(originalType, true);
            if (whichAdapter.getSelectedPosition() > 0) {
                list.scrollToPosition(whichAdapter.getSelectedPosition());
            }
        }
        durationBar.min = 200;
        durationBar.max = 3000;
        durationBar.setCenterIndicatorEnabled(false);
        durationBar.setTrackHeightDp(2);
        final int thumbWidth = durationBar.getThumbSize();
        // duration takes the existing transition's length, or keeps 1000 ms, and the bar shows
        // that value.
        durationBar.setProgress((int) (duration = (transition != null ? transition.duration : duration)));
        durationBar.setDelegate(new EditorSeekBar.ProgressListener() {
            public OverlayParentView.OverlayHandle handle;

            @Override
            public void onProgressChanged(int index, int progressVal) {
                // One floating label per drag: created on the first change, animated out and
                // dropped on release.
                if (handle == null) {
                    handle = overlayParent.addFloatingView(durationBar);
                }
                // Only duration changes while dragging. The label's x maps 200..3000 onto the
                // track width minus the thumb, centred on the thumb; with width 1000, thumb 40 and
                // value 1600 it lands at left + 1400*960/2800 + 20 = left + 500.
                duration = progressVal;
                // label follows the thumb over the 200..3000 ms range
                ((OverlayLabel) handle).setLabelText(String.format(Locale.US, "%.1fs", progressVal / 1000f),
                        durationBar.getLeft() + (progressVal - 200) * (durationBar.getWidth() - thumbWidth) / 2800 + thumbWidth / 2);
            }

            @Override
            public void onTouchReleased() {
                // The dragged length goes into the clip's transition only if one exists; otherwise
                // it waits in duration for the next selection or for refresh.
                if (currentClip.getTransition() != null) {
                    currentClip.getTransition().setDuration(duration);
                }
                if (handle != null) {
                    ((OverlayLabel) handle).animateOut();
                    handle = null;
                }
            }
        });
    }

    /**
     * Returns true only when the settings panel was visible and has now been hidden; false leaves
     * the views untouched.
     */
    public boolean hideConfigPanel() {
        View container = (View) configContainer.getParent();
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        // On the surface queue the cache is marked released and its GL objects are freed;
        // outputTexture is released only together with framebuffer.
        glSurface.queueEvent(() -> {
            TransitionCache cache = transitionFiles;
            cache.released = true;
            if (cache.framebuffer != null) {
                cache.framebuffer.release();
                cache.framebuffer = null;
                cache.outputTexture.release();
                cache.outputTexture = null;
            }
            if (cache.fromTexture != null) {
                cache.fromTexture.release();
                cache.fromTexture = null;
            }
            if (cache.toTexture != null) {
                cache.toTexture.release();
                cache.toTexture = null;
            }
        });
        // Detaching the listener stops later shader errors from touching this panel's state.
        if (glSurface.getTransitionEngine() instanceof TransitionPlayer) {
            ((TransitionPlayer) glSurface.getTransitionEngine()).programs.errorListener = null;
        }
        uiHandler.removeCallbacks(positionChecker);
        glSurface.setTransitionEditMode(false);
        MediaData clip = playback.getMediaList().get(clipIndex);
        // With a type selected, the clip's transition is replaced using the current duration and
        // values. With none, the clip keeps what it has, which is null after a reset or a shader
        // error.
        if (selectedType != null) {
            clip.setTransition(new Transition(selectedType.shaderName, duration, Transition.toStringValues(currentValues)));
        }
        // The visitor always receives a stack, and it is empty when no edit command was created.
        Stack<EditAction> group = new Stack<>();
        if (editStack != null) {
            group.push(editStack);
        }
        editHandler.visit(group);
    }

    /**
     * Seeks 600 ms before the end of the clip at clipIndex - 1; for example, an 8000 ms previous
     * clip is sought to its 7400 ms mark.
     */
    public final void seekToPreviousClipEnd() {
        playback.seekToItem(clipIndex - 1, playback.getMediaList().get(clipIndex - 1).getDuration() - 600);
    }

    /**
     * Creates this clip's TransitionCommand lazily, on the first change only; apply-all later
     * wraps this same instance in its group.
     */
    public final void ensureEditStack() {
        if (editStack == null) {
            editStack = new TransitionCommand(currentClip);
        }
    }

    /**
     * Apply-all needs a selected type and more than two items: with two items, index 0 is skipped
     * and the other is the current clip, leaving no target.
     */
    public final void updateApplyButton() {
        if (selectedType == null || playback.getItemCount() <= 2) {
            applyAllButton.setEnabled(false);
        } else {
            applyAllButton.setEnabled(true);
        }
    }

    /**
     * The transition list: a close button header, then one row per type. Rows bound by
     * SectionAdapter request their preview through loadPreview; the header resets the selection.
     */
    public abstract class TransitionAdapter extends SectionAdapter<TransitionType, TransitionHolder> {
        public final TransitionPanel panel = TransitionPanel.this;
        public final EditorSeekBar seekBar;

        public TransitionAdapter(EditorSeekBar seekBar) {
            super(R.layout.transition_item);
            this.seekBar = seekBar;
        }

        public abstract void loadPreview(TransitionType item);

        public abstract void onItemClick(TransitionHolder holder, List<TransitionType> items, View settings);

        public abstract void resetSelection(EditorSeekBar durationBar, View v);
    }

    /**
     * Holds the thumbnail and the parameter indicator of one transition row.
     */
    public static class TransitionHolder extends RecyclerView.ViewHolder {
        public View settingsButton;
        public ImageView preview;

        public TransitionHolder(View v) {
            super(v);
            preview = v.findViewById(R.id.thumbnail);
            settingsButton = v.findViewById(R.id.params_indicator);
        }
    }
}
