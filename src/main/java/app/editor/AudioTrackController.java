/*
 * Drives the audio-track editing panel by keeping a shared list of AudioData clips in step with
 * thumbs on a SplitRangeView, whose width and pixel scale follow the timeline. Every change is
 * pushed to the playback controller through updateSegments. setSecondaryView must run first: it
 * wires the views, registers for playhead updates and draws the existing clips. After that, the
 * split, copy, remove, drag and chooser paths edit the list, and clipPositions caches each clip's
 * pixel span for playhead hit tests. On exit, refresh either restores the snapshot taken at
 * construction or reports the change through the result callback.
 */
package app.editor;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentManager;

import com.android.rangeview.SplitRangeView;
import com.velvavo.project.AudioData;
import com.velvavo.transcoder.App;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.R;
import com.velvavo.views.DelegateHorizontalScrollView;
import com.velvavo.views.MyRecyclerView;

import app.AudioChooserDialog;
import app.edit.AudioCommand;
import app.editor.background.PanelHost;
import app.editor.background.ViewSlot;
import app.util.ObjectUtils;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AudioTrackController extends ViewSlot
    implements EffectRefreshListener, SplitRangeView.RangeListener, View.OnClickListener, PlaylistController.PositionListener
{
    /**
     * Owned by the caller and edited in place, so the caller's list sees every change; addAudio
     * re-sorts it by position.
     */
    public final ArrayList<AudioData> clips;
    public final FragmentManager fragmentManager;
    public final PlaybackController editorHost;
    public MyRecyclerView recycler;
    public DelegateHorizontalScrollView scrollView;
    public SplitRangeView rangeView;
    public View removeButton;
    public View editButton;
    public View copyButton;
    public View splitButton;
    public PlaylistController timeline;
    /**
     * Pixel width of the whole timeline, used both as the range view's width and as the scale for
     * every time-to-pixel conversion.
     */
    public int totalWidth;
    public ImageView addButton;
    /**
     * Maps each clip to its start and end x in pixels; onPositionChanged hit-tests the playhead
     * against it and onRangeChanged compares drag results with it.
     */
    public HashMap<Object, int[]> clipPositions = new HashMap<>();
    /**
     * Null when no thumb is selected; assigned only in onThumbSelected.
     */
    public AudioData selectedClip;
    public Cancelable<AudioCommand> resultCallback;
    /**
     * Per-clip copies made at construction; refresh restores them on cancel or compares against
     * them on done.
     */
    public ArrayList<AudioData> originalClips;
    /**
     * Set by the up button so that refresh throws the edits away.
     */
    public boolean revertOnExit;
    /**
     * Mirrors the recycler's accumulated scroll onto the range strip, whose own touch scrolling is
     * off, so thumbs stay lined up with the frames.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollView.scrollTo(recycler.totalDx, 0);
        }
    };

    public AudioTrackController(
        ArrayList<AudioData> clips2,
        PlaylistController timeline2,
        TimingConfig timingConfig,
        PanelHost psr,
        Cancelable<AudioCommand> resultCallback2)
    {
        this.clips = clips2;
        this.timeline = timeline2;

        // The host must be an EditorActivity.EditorPanelHost, otherwise this cast throws
        // ClassCastException.
        EditorActivity editorActivity = ((EditorActivity.EditorPanelHost) psr).editor;
        this.recycler = editorActivity.frameListView;
        this.editorHost = editorActivity.playerHelper;
        this.fragmentManager = editorActivity.getSupportFragmentManager();

        this.resultCallback = resultCallback2;
        // Same formula as ThumbnailAdapter's item count times priority, so the range view is as
        // wide as the frame strip: 10500 ms at 1000 ms per frame rounds to 11 frames, and at a
        // priority of 60 gives 660 px.
        this.totalWidth =
            Math.round(timeline2.getTotalDuration() * 1.0f / timingConfig.durationMillis)
                * timingConfig.priority;
        this.recycler.setCustomScrollListener(this.scrollListener);

        this.originalClips = new ArrayList<>();
        if (!ObjectUtils.isEmpty(clips2)) {
            Iterator<AudioData> it = clips2.iterator();
            while (it.hasNext()) {
                this.originalClips.add(new AudioData(it.next()));
            }
        }
    }

    @Override
    public void reset() {
        // Undoes the listener registration made in setSecondaryView.
        this.timeline.listeners.remove(this);
    }

    @Override
    public void setSecondaryView(View root) {
        this.secondaryView = root;
        // Registers for playhead updates; reset and refresh remove it again.
        this.timeline.listeners.add(this);
        View removeButton = root.findViewById(R.id.audio_remove);
        this.removeButton = removeButton;
        this.rangeView = (SplitRangeView) root.findViewById(R.id.split_range);
        this.rangeView.setTextColor(-12303292);

        this.rangeView.setInfoPadding(StorageUtils.dpToPx(App.application, 10.0f));
        this.scrollView = (DelegateHorizontalScrollView) root.findViewById(R.id.audio_scroll);
        // With touch off, the strip scrolls only when scrollListener follows the recycler.
        this.scrollView.setTouchEnabled(false);

        this.addButton = (ImageView) root.findViewById(R.id.audio_add);
        this.editButton = root.findViewById(R.id.audio_edit);
        this.copyButton = root.findViewById(R.id.audio_copy);
        this.splitButton = root.findViewById(R.id.audio_split);

        this.rangeView.listener = this;
        // Splits the selected clip at the playhead into two clips that share its source and
        // together cover its original trim.
        this.splitButton.setOnClickListener(v -> {
            if (this.selectedClip != null) {
                TrimParams trim = this.selectedClip.getTrim();
                long position2 = this.selectedClip.getPosition2();
                long globalPosition = this.timeline.getGlobalPosition();
                int indexOf = this.clips.indexOf(this.selectedClip);
                boolean z5 = false;
                if (indexOf >= 0) {
                    // The playhead must be strictly inside the clip, so neither half can be empty.
                    if (globalPosition > position2 && globalPosition < trim.duration() + position2) {
                        z5 = true;
                    }
                }
                if (z5) {
                    // For a clip at 2000 ms with trim 500–4500 and the playhead at 3000, j is
                    // 1000. The first half sits at 2000 with trim 500–1500 and the second at 3000
                    // with trim 1500–4500.
                    long j = globalPosition - position2;
                    AudioData audioClip = new AudioData(
                            this.selectedClip,
                            position2,
                            new TrimParams(trim.start, trim.start + j));
                    AudioData audioClip2 = new AudioData(
                            this.selectedClip,
                            globalPosition,
                            new TrimParams(trim.start + j, trim.end));
                    AudioData audioClip3 = this.selectedClip;
                    this.clips.remove(audioClip3);
                    this.rangeView.removeThumb(audioClip3);
                    this.clipPositions.remove(audioClip3);

                    // Inserting the second half and then the first at the same index leaves both
                    // in time order where the original stood.
                    this.clips.add(indexOf, audioClip2);
                    this.clips.add(indexOf, audioClip);
                    addClipView(audioClip, true);
                    addClipView(audioClip2, true);
                    SplitRangeView splitRangeView = this.rangeView;
                    SplitRangeView.Thumb a = splitRangeView.findThumb(audioClip);
                    if (a != null) {
                        a.selected = true;
                        splitRangeView.invalidate();
                    }
                    // Selects the first half, which enables the clip buttons.
                    onThumbSelected(audioClip, true);
                    this.editorHost.updateSegments(this.timeline.getMediaList(), this.clips);
                }
            }
        });
        // Copies the selected clip with a copy of its trim. addAudio places the copy at the
        // playhead, trims it to the free room, and adds nothing if no free run holds the playhead.
        this.copyButton.setOnClickListener(v -> {
            if (this.selectedClip != null && this.clips.indexOf(this.selectedClip) >= 0) {
                AudioTrackController audioTrackController = this;
                audioTrackController.addAudio(audioTrackController.selectedClip.getMediaUri(), 
                    this.selectedClip.getDisplayName(), 
                    this.selectedClip.getTrim().copy(), 
                    this.selectedClip.getTotalDuration());
            }
        });
        this.removeButton.setOnClickListener(v -> {
            if (this.selectedClip != null) {
                this.clips.remove(this.selectedClip);
                this.rangeView.removeThumb(this.selectedClip);
                this.clipPositions.remove(this.selectedClip);
                onThumbSelected(this.selectedClip, false);
                // When the last clip is gone, the audio player is released and the audio button is
                // switched off instead of rebuilding empty segments.
                if (this.clips.size() == 0) {
                    PlaybackController editorHost = this.editorHost;
                    SimpleExoPlayer player = editorHost.player;
                    if (player != null) {
                        player.release();
                        editorHost.player = null;
                        ((EditorActivity.PlayerCallback) editorHost.listener).updateAudioButton(false);
                    }
                } else {
                    this.editorHost.updateSegments(this.timeline.getMediaList(), this.clips);
                }
                // Recomputes button states and may auto-select another clip under the playhead.
                onPositionChanged(this.timeline.getGlobalPosition());
            }
        });

        this.addButton.setOnClickListener(v -> showEditDialog(false));
        this.editButton.setOnClickListener(v -> {
            if (this.selectedClip != null) {
                showEditDialog(true);
            }
        });
        this.rangeView.getLayoutParams().width = this.totalWidth;
        if (this.recycler.getMeasuredWidth() > 0) {
            DelegateHorizontalScrollView scrollView = this.scrollView;

            // Half the recycler's width on each side lets both ends of the strip scroll to the
            // view's horizontal middle.
            int measuredWidth = this.recycler.getMeasuredWidth() / 2;
            scrollView.setPadding(measuredWidth, 0, measuredWidth, 0);
        } else {
            // Before layout the measured width is 0, so the padding is deferred with post.
            this.scrollView.post(() -> {
                View scrollView = this.scrollView;
                int measuredWidth = this.recycler.getMeasuredWidth() / 2;
                scrollView.setPadding(measuredWidth, 0, measuredWidth, 0);
            });
        }
        DelegateHorizontalScrollView scrollView2 = this.scrollView;
        // Starts the strip at the recycler's current scroll offset.
        scrollView2.targetScrollX = this.recycler.totalDx;
        scrollView2.restoreScrollRunnable.run();
        if (!ObjectUtils.isEmpty(this.clips)) {
            for (AudioData itemAt : this.clips) {
                addClipView(itemAt, true);
            }
        } else {
            // With no clips yet, the chooser opens straight away to add one.
            showEditDialog(false);
        }
        onPositionChanged(this.timeline.getGlobalPosition());
    }

    /**
     * Converts a time in ms to an x on the strip using float math: 2500 ms of a 10000 ms timeline
     * on a 600 px strip gives 150.
     */
    public final int timeToX(long j) {
        return Math.round(this.totalWidth * j * 1.0f / this.timeline.getTotalDuration());
    }

    /**
     * Records the clip's pixel span from its position and trim length. With z true it creates a
     * new thumb; with z false it resizes the clip's existing thumb.
     */
    public final void addClipView(AudioData clip, boolean z) {
        int timeToX = timeToX(clip.getPosition2());
        long position2 = clip.getPosition2();
        int timeToX2 = timeToX(clip.getTrim().duration() + position2);
        // The thumb width is cut at the strip end, while clipPositions keeps the uncut end.
        int width = Math.min(totalWidth, timeToX2) - timeToX;
        clipPositions.put(clip, new int[]{timeToX, timeToX2});
        if (z) {
            SplitRangeView.Thumb thumb = new SplitRangeView.Thumb(timeToX, width, clip.getDisplayName(), clip);
            // If isFree rejects the thumb, the span is still recorded but no thumb is drawn.
            if (rangeView.isFree(thumb)) {
                rangeView.thumbs.add(thumb);
            }
        } else {
            rangeView.setThumbBounds(clip, timeToX, width);
        }
        rangeView.invalidate();
    }

    @Override
    public void setPrimaryView(View root) {
        this.primaryView = root;
        // Both buttons end editing through onClick.
        root.findViewById(R.id.btn_done).setOnClickListener(this);
        this.primaryView.findViewById(R.id.btn_up).setOnClickListener(this);
    }

    /**
     * Updates the selection and the add and copy buttons for a new playhead position.
     */
    @Override
    public void onPositionChanged(long positionMs) {
        int timeToX = timeToX(positionMs);
        Object obj = null;
        // Takes a clip whose span contains the playhead x, with both ends inclusive; when spans
        // overlap, HashMap iteration order decides which one.
        Iterator<Map.Entry<Object, int[]>> it = this.clipPositions.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Map.Entry<Object, int[]> next = it.next();
            if (next.getValue()[0] <= timeToX && next.getValue()[1] >= timeToX) {
                obj = next.getKey();
                break;
            }
        }
        // Auto-selects that clip only when nothing is already selected.
        if (!(obj == null || this.selectedClip != null)) {
            SplitRangeView splitRangeView = this.rangeView;
            SplitRangeView.Thumb a = splitRangeView.findThumb(obj);
            if (a != null) {
                a.selected = true;
                splitRangeView.invalidate();
            }
            onThumbSelected(obj, true);
        }
        // Add is enabled only when no clip lies under the playhead. Copy is enabled only when no
        // clip lies there and one is selected, which overrides the state onThumbSelected set.
        this.addButton.setEnabled(obj == null);
        View imageView = this.copyButton;
        boolean z = false;
        if (obj == null && this.selectedClip != null) {
            z = true;
        }
        imageView.setEnabled(z);
    }

    /**
     * Applies a thumb drag reported as fractions of the strip. If exactly one edge is unchanged,
     * the other edge was trimmed; if neither is unchanged, the whole thumb was moved.
     */
    @Override
    public void onRangeChanged(Object obj, float leftPercent, float rightPercent) {
        int[] clipPosition = clipPositions.get(obj);
        // Objects with no recorded span are ignored.
        if (clipPosition != null && clipPosition.length == 2) {
            AudioData clip = (AudioData) obj;
            boolean z = false;
            TrimParams parmas = clip.getTrim();
            // The stored span as fractions of the strip width, compared exactly with the reported
            // fractions.
            float i1 = clipPosition[0] * 1.0f;
            float w = (float) totalWidth;
            float left = i1 / w;
            float right = (clipPosition[1] * 1.0f) / w;
            if (leftPercent == left || rightPercent == right) {
                // A left-edge trim moves the trim start and the position by the same amount, so
                // the audio already placed keeps its timing. For example, 0.20 dragged to 0.15 on
                // a 10000 ms timeline moves a start of 1000 to 500 and a position of 2000 to 1500.
                if (leftPercent != left) {
                    long oldStart = parmas.start;
                    long newStart = oldStart - Math.round((left - leftPercent) * ((float) timeline.getTotalDuration()));
                    // A start below 0 is clamped to 0, and z makes the thumb rebuild from the
                    // clamped data.
                    if (newStart >= 0) {
                        parmas.start = newStart;
                    } else {
                        parmas.start = 0;
                        z = true;
                    }
                    clip.setPosition2(clip.getPosition2() + (parmas.start - oldStart));
                } else if (rightPercent != right) {
                    // A right-edge trim changes only the trim end, which is capped at the source's
                    // total duration.
                    long newEnd = parmas.end - Math.round((right - rightPercent) * ((float) timeline.getTotalDuration()));
                    long maxDuration = clip.getTotalDuration();

                    if (newEnd > maxDuration) {
                        parmas.end = maxDuration;
                        z = true;
                    } else {
                        parmas.end = newEnd;
                    }
                } else {
                    // Both edges unchanged: there is nothing to apply.
                    return;
                }
            } else {
                // A whole-thumb move changes only the position, which is taken from the new left
                // fraction.
                clip.setPosition2(Math.round(((float) this.timeline.getTotalDuration()) * leftPercent));
            }
            // After a clamp, the span is recomputed from the data so the thumb snaps back;
            // otherwise the reported fractions become the new span.
            if (z) {
                addClipView(clip, false);
            } else {
                clipPositions.put(obj, new int[]{Math.round(((float) this.totalWidth) * leftPercent), Math.round(((float) this.totalWidth) * rightPercent)});
            }
            // Pauses playback, rebuilds the segments and re-seeks to the current playhead.
            timeline.setPlaying(false);
            editorHost.updateSegments(timeline.getMediaList(), clips);
            refreshPlayhead();
        }
    }

    @Override
    public void onEdgeTapped(Object obj, int i) {
    }

    /**
     * Sets or clears selectedClip and enables the four clip buttons to match; remove and replace
     * pass false to deselect.
     */
    @Override
    public void onThumbSelected(Object obj, boolean z) {
        this.selectedClip = z ? (AudioData) obj : null;
        this.editButton.setEnabled(z);
        this.splitButton.setEnabled(z);
        this.removeButton.setEnabled(z);
        this.copyButton.setEnabled(z);
    }

    /**
     * Places a new clip at the playhead if it falls in a free run of the segments built from the
     * current clips, shortening the clip to the room left; otherwise nothing is added.
     */
    public void addAudio(String audioUri, String title, TrimParams trimParams, long durationMs) {
        TrimParams trimParams2;
        // An empty or inverted trim falls back to the whole source, from 0 to durationMs.
        if (trimParams.end <= 0 || trimParams.end <= trimParams.start) {
            trimParams2 = new TrimParams(0, durationMs);
        } else {
            trimParams2 = trimParams;
        }
        // A playhead at or past the end starts the search from 0.
        long startTime = this.timeline.getGlobalPosition() < this.timeline.getTotalDuration() ? this.timeline.getGlobalPosition() : 0;
        long timeCounter = 0;
        List<AudioClip> segments = PlaybackController.buildSegments(this.timeline.getMediaList(), this.clips);
        int segI = 0;
        // look for the free run of segments that contains the start time
        while (true) {
            ArrayList<AudioClip> arrayList = (ArrayList<AudioClip>) segments;
            // Reaching the end without a matching run sets -1, which means no clip is added.
            if (segI >= arrayList.size()) {
                startTime = -1;
                break;
            }
            AudioClip segClip = arrayList.get(segI);
            timeCounter += segClip.getDuration();

            // A segment with gap false is merged with the following segments of the same kind into
            // one run from clipStart to gapEnd.
            if (!segClip.gap) {
                long clipStart = timeCounter - segClip.getDuration();
                long gapDuration = 0;
                while (segI < arrayList.size() && !arrayList.get(segI).gap) {
                    gapDuration += arrayList.get(segI).getDuration();
                    segI++;
                }
                long gapEnd = clipStart + gapDuration;
                // timeCounter now points past the gap segment that ended the run, and the segI++
                // below skips that segment.
                timeCounter = (segI < arrayList.size() ? arrayList.get(segI).getDuration() : 0) + gapEnd;

                // gapDuration > 0 skips runs of zero length.
                if (clipStart <= startTime && gapEnd > startTime && gapDuration > 0) {
                    long duration = trimParams2.duration();
                    long offset = startTime - clipStart;
                    // Example: with a run of 1000–5000 ms, a playhead at 4900 and a trim of
                    // 0–3000, only 100 ms is left. That is under 200, so the trim becomes 0 to
                    // min(3000, 3900), which is 3000, and the start becomes max(1900, 1000), which
                    // is 1900, so the clip ends at the old playhead.
                    if (duration > gapDuration - offset) {
                        // shorten the clip to fit; if it gets too short, move its start back instead
                        trimParams2.end = trimParams2.start + gapDuration - offset;
                        if (trimParams2.duration() < 200) {
                            long start = trimParams2.start;
                            trimParams2.end = Math.min(duration, offset) + start;
                            startTime = Math.max(startTime - duration, clipStart);
                        }
                    }
                    break;
                }
            }
            segI++;
        }

        if (startTime != -1) {
            AudioData clip = new AudioData(audioUri, title, durationMs, trimParams2);
            clip.setPosition2(startTime);

            this.clips.add(clip);
            // Keeps clips ordered by position.
            Collections.sort(this.clips, (first, second) -> Long.compare(first.getPosition2(), second.getPosition2()));
            addClipView(clip, true);
            editorHost.updateSegments(timeline.getMediaList(), clips);
            refreshPlayhead();
        }
    }

    /**
     * Pauses the timeline and opens the audio chooser, but only if the audio permission check
     * passes. With z true and a clip selected, the dialog is pre-filled with that clip's uri, trim
     * and total duration, so a pick replaces the clip.
     */
    public final void showEditDialog(boolean z) {
        if (StorageUtils.checkAudioPermission(recycler.getContext())) {
            timeline.player.setPlayWhenReady(false);
            AudioChooserDialog audioChooserDialog = new AudioChooserDialog();
            AudioData audioData = null;
            if (z) {
                AudioData audioClip = this.selectedClip;
                if (audioClip != null) {
                    Bundle bundle = new Bundle(3);
                    String uri = audioClip.getMediaUri();
                    if (uri.startsWith("file://")) {
                        Uri findVideoUri = StorageUtils.findVideoUri(App.application, new File(Uri.parse(uri).getPath()));
                        uri = findVideoUri != null ? findVideoUri.toString() : null;
                    }
                    if (TextUtils.isEmpty(uri)) {
                        return;
                    }
                    bundle.putString("audio_uri", uri);
                    bundle.putParcelable("trim", audioClip.getTrim());
                    bundle.putLong("duration", audioClip.getTotalDuration());
                    audioChooserDialog.setArguments(bundle);
                    audioData = audioClip;
                }
            }
            audioChooserDialog.show(this.fragmentManager, null);
            AudioData editedClip = audioData;
            audioChooserDialog.callback = new ClipCallback(audioChooserDialog, this, editedClip) {
                @Override
                public void onPicked(String uri, String name, TrimParams trim, long duration) {
                    // The edited clip is removed first so its span counts as free when addAudio
                    // rebuilds segments from clips.
                    if (editedClip != null && clips.indexOf(editedClip) >= 0) {
                        clips.remove(editedClip);
                        rangeView.removeThumb(editedClip);
                        clipPositions.remove(editedClip);
                        onThumbSelected(editedClip, false);
                    }
                    addAudio(uri, name, trim, duration);
                }

                @Override
                public void onDismiss() {
                    refreshPlayhead();
                }
            };
        }
    }

    /**
     * Ends editing by detaching every listener set in setSecondaryView and setPrimaryView, then
     * either restores the snapshot or compares clips with it in order using myEquals.
     */
    @Override
    public void refresh() {
        timeline.listeners.remove(this);
        primaryView.findViewById(R.id.btn_done).setOnClickListener(null);
        primaryView.findViewById(R.id.btn_up).setOnClickListener(null);
        recycler.setCustomScrollListener(null);
        rangeView.listener = null;
        // Revert path: refill the shared list from the snapshot, resync playback and cancel the
        // result.
        if (revertOnExit) {
            clips.clear();
            clips.addAll(originalClips);
            editorHost.updateSegments(timeline.getMediaList(), clips);
            refreshPlayhead();
            resultCallback.cancel();
        } else {
            boolean flag = false;
            if (originalClips == null || clips == null) {
                if (originalClips != clips) {
                    flag = true;
                }
            } else if (originalClips.size() != clips.size()) {
                flag = true;
            } else {
                int i = 0;
                while (true) {
                    if (i >= originalClips.size()) {
                        break;
                    }
                    if (!originalClips.get(i).myEquals(clips.get(i))) {
                        flag = true;
                        break;
                    }
                    i++;
                }
            }
            if (flag) {
                // A different count or a differing clip at any index reports an AudioCommand built
                // from the snapshot; no difference cancels.
                resultCallback.accept(new AudioCommand(originalClips));
            } else {
                resultCallback.cancel();
            }
        }
    }

    /**
     * Seeks the playback controller to the timeline's playhead and then recomputes the selection
     * and button state.
     */
    public final void refreshPlayhead() {
        long j = this.timeline.getGlobalPosition();
        this.editorHost.seekTo(j);
        onPositionChanged(j);
    }

    /**
     * Up discards the edits and done keeps them; both finish through refresh.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_up) {
            this.revertOnExit = true;
            refresh();
        } else if (view.getId() == R.id.btn_done) {
            refresh();
        }
    }

    /**
     * The chooser's callback: the dialog it belongs to, this controller and the clip being edited
     * (null when a new clip is added). AudioListAdapter reads these fields when a row is chosen.
     */
    public static class ClipCallback implements AudioChooserDialog.AudioChooserCallback {
        public final AudioChooserDialog dialog;
        public final AudioTrackController controller;
        public final AudioData audioData;

        public ClipCallback(AudioChooserDialog dialog, AudioTrackController controller, AudioData audioData) {
            this.dialog = dialog;
            this.controller = controller;
            this.audioData = audioData;
        }

        /**
         * By default a pick is added as a new clip; showEditDialog's subclass removes the edited
         * clip first.
         */
        public void onPicked(String uri, String name, TrimParams trim, long duration) {
            controller.addAudio(uri, name, trim, duration);
        }

        public void onDismiss() {
            controller.refreshPlayhead();
        }
    }
}
