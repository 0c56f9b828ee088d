/*
 * Lists audio or video files in a picker, previews the tapped row with one shared ExoPlayer and
 * turns the chosen file into a timeline clip. A row tap calls playAt, which builds the player on
 * first use and starts progressUpdater polling. That polling and playerListener call resetPlayback
 * when playback passes endPosition or ends. Each row's slider reports through CutRangeListener
 * into startPosition and endPosition. The select button passes that range as TrimParams to the
 * host's callback, which either retrims an existing clip or adds new audio. Binding the last row
 * loads the next 50 files, and release stops the player and clears all state.
 */
package app;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import com.android.rangeview.RangeSeekBarView;
import com.velvavo.project.AudioData;
import com.velvavo.transcoder.App;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.R;

import app.editor.Analytics;
import app.editor.AudioTrackController;
import app.editor.AudioTrackController.ClipCallback;
import app.editor.MediaItem;
import app.editor.StorageUtils;
import app.editor.PlaybackController;
import app.editor.overlay.EditorUtils;
import com.google.android.exoplayer2.MediaItem.Builder;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zhihu.matisse.internal.utils.MediaMetadata;

import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter {
    public Host host;
    public List<MediaItem> audioList = new ArrayList<>();
    /**
     * Row currently previewing, or -1 when nothing plays; rows compare their position against it
     * to show their slider and select button.
     */
    public int playingPosition = -1;
    /**
     * Row whose media is loaded in the player; playAt reloads media only when asked for a
     * different row, so callers update this after playAt runs.
     */
    public int lastClickedPosition = -1;
    /**
     * Trim range in milliseconds of the loaded track, written by CutRangeListener; endPosition 0
     * means no end was set, which disables the end check in progressUpdater and puts the slider
     * end at 1 in the player branch of binding.
     */
    public long startPosition;
    public long endPosition;
    /**
     * Divides the trim range into slider fractions when isPlaybackActive is set.
     */
    public long durationMs;
    /**
     * When set, every row shows its slider and select button with a play or pause icon, and playAt
     * keeps the current trim range instead of zeroing it.
     */
    public boolean isPlaybackActive;
    public boolean isDragging;
    /**
     * Set once the last row is bound so the next page is requested only once; release clears it.
     */
    public boolean endReached;
    public SimpleExoPlayer player;

    /**
     * Polls the player every 10 ms on the handler's thread and pauses and rewinds once the
     * position reaches the trim end; it stops rescheduling itself once player is null.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                if (playingPosition >= 0 && endPosition > 0 &&
                        player.getCurrentPosition() >= endPosition) {
                    resetPlayback(AudioListAdapter.this);
                }
                handler.postDelayed(this, 10);
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the adapter; progressUpdater reads it only when run, which is why it may be declared
     * after it.
     */
    public Handler handler = new Handler();

    /**
     * Pauses, seeks back to the trim start and hides the previewing row. notifyItemChanged runs
     * before playingPosition is cleared because it needs the old index; the rebind happens later
     * and then sees -1.
     */
    public static void resetPlayback(AudioListAdapter adapter) {
        adapter.player.setPlayWhenReady(false);
        adapter.player.seekTo(adapter.startPosition);
        adapter.notifyItemChanged(adapter.playingPosition);
        adapter.playingPosition = -1;
    }

    public AudioListAdapter(Host host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final AudioViewHolder holder = new AudioViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item, parent, false));
        // Select button: checks the loaded track's format, then hands the trim range to the host's
        // callback.
        holder.selectView.setOnClickListener(view -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (player != null) {
                Format format = player.getAudioFormat();
                // More than two channels, or no audio decoder counters from the player, rejects
                // the file with a toast before anything is added.
                if (((format != null) && (format.channelCount > 2)) || (player.getAudioDecoderCounters() == null)) {
                    Toast.makeText(App.application, R.string.error_file_type,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (format != null) {
                    if ("audio/raw".equals(format.sampleMimeType)) {
                        // Only logs: a raw PCM encoding other than 2 and any encoder delay or
                        // padding are reported, and selection continues.
                        if (format.pcmEncoding != 2) {
                            Analytics.logEventWithIndex("wrong_pcm", format.pcmEncoding);
                        }
                    }
                    if ((format.encoderPadding > 0) || (format.encoderDelay > 0)) {
                        Analytics.logEventWithItemName("aud_padding",
                                format.encoderDelay + ", " + format.encoderPadding);
                    }
                }
            }
            if (host != null) {
                int position = holder.getAdapterPosition();
                TrimParams params = new TrimParams(startPosition, endPosition);
                // The host and its callback are cast to AudioChooserDialog and ClipCallback, so
                // any Host passed in must be that dialog with that callback type.
                AudioChooserDialog picker = (AudioChooserDialog) host;
                AudioChooserDialog.AudioChooserCallback listener = picker.callback;
                if (listener != null) {
                    MediaItem item = picker.adapter.audioList.get(position);
                    ClipCallback callback = (ClipCallback) listener;
                    androidx.fragment.app.DialogFragment dialogFragment = callback.dialog;
                    Dialog dialog = dialogFragment.getDialog();
                    if (dialog instanceof BottomSheetDialog) {
                        boolean hideable = ((BottomSheetDialog) dialog).getBehavior().isHideable();
                    }
                    dialogFragment.dismiss();
                    AudioData data = callback.audioData;
                    // An existing clip held by the callback is retrimmed in place; otherwise the
                    // file is added as new audio.
                    if (data != null) {
                        AudioTrackController controller = callback.controller;
                        int indexOf = controller.clips.indexOf(data);
                        if (indexOf != -1) {
                            // The clip may not run past the next clip or the end of the timeline
                            long maxLength = (indexOf < controller.clips.size() - 1
                                    ? controller.clips.get(indexOf + 1).getPosition2()
                                    : controller.timeline.getTotalDuration()) - data.getPosition2();
                            // Example: a clip at 5000 ms followed by a clip at 8000 ms gives
                            // maxLength 3000, so a range of 1000 to 6000 becomes 1000 to 4000.
                            params.end = Math.min(params.end, params.start + maxLength);
                        }
                        data.setTrimParams(params);
                        controller.addClipView(data, false);
                        controller.editorHost.updateSegments(controller.timeline.getMediaList(), controller.clips);
                        controller.refreshPlayhead();
                    } else {
                        String uri = item.uri.toString();
                        Context context = App.application;
                        String source = item.uri.toString();
                        // New audio needs a duration: a retriever that cannot open the URI is
                        // logged, closed and dropped, leaving duration at -1.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(context, Uri.parse(source));
                        } catch (Exception e) {
                            Analytics.logEventWithItemName("fail_uri", source);
                            FirebaseCrashlytics.getInstance().recordException(e);
                            EditorUtils.closeQuietly(retriever);
                            retriever = null;
                        }
                        // Stays -1 when the metadata cannot be read or is not a number, so the
                        // file is refused below.
                        long duration = -1L;
                        if (retriever != null) {
                            try {
                                String value = retriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // Empty duration metadata falls back to MediaMetadata.getDuration.
                                if (!TextUtils.isEmpty(value)) {
                                    duration = Long.parseLong(value);
                                } else {
                                    duration = MediaMetadata.getDuration(context, source);
                                }
                            } catch (NumberFormatException ignored) {
                            } finally {
                                EditorUtils.closeQuietly(retriever);
                            }
                        }
                        // Only a positive duration adds the audio; zero or -1 shows the file type
                        // error.
                        if (duration > 0L) {
                            callback.controller.addAudio(uri, item.title, params, duration);
                        } else {
                            Toast.makeText(App.application, R.string.error_file_type,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        // Row tap: a second tap on the loaded row toggles play and pause; a tap on another row
        // loads and plays it.
        holder.itemView.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            if ((lastClickedPosition == pos) && (player != null)) {
                if (playingPosition == -1) {
                    // Resuming calls playAt with the same position, which skips reloading and just
                    // sets playWhenReady.
                    playAt(pos);
                    playingPosition = pos;
                } else {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    playingPosition = -1;
                }
            } else {
                // playAt runs before lastClickedPosition is updated so it sees a new row and loads
                // its media; the old playing row is then refreshed to hide its controls.
                playAt(pos);
                if (playingPosition >= 0) {
                    notifyItemChanged(playingPosition);
                }
                playingPosition = pos;
                lastClickedPosition = pos;
            }
            notifyItemChanged(pos);
        });
        // Each holder gets its own listener, so slider changes resolve to that holder's current
        // position.
        holder.cutterView.listener = new CutRangeListener(this, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioViewHolder vh = ((AudioViewHolder) holder);
        MediaItem item = audioList.get(position);
        vh.titleView.setText(item.title);
        vh.playPauseView.setVisibility(View.GONE);
        // Cover art is loaded from the item's URI at 60 by 60 pixels, center-cropped, with a
        // placeholder.
        RequestCreator displayer = Picasso.get().load(item.uri);
        displayer.placeholder(R.drawable.music_placeholder);
        displayer.resize(60, 60);
        displayer.centerCrop();
        displayer.into(vh.coverView, null);
        if (item.duration > 0) {
            // Passes the fraction that one second is of the item's duration, e.g. 0.05 for a 20000
            // ms item; skipped when the duration is unknown.
            vh.cutterView.setMinValueFactor(1000.0f / item.duration);
            vh.durationView.setText(StorageUtils.formatDuration(item.duration));
        }
        boolean isActive = (position == playingPosition) || isPlaybackActive;
        vh.cutterView.setVisibility(isActive ? View.VISIBLE : View.GONE);
        vh.selectView.setVisibility(isActive ? View.VISIBLE : View.GONE);
        // Hidden rows reset their slider to the full range, so a reused holder does not show an
        // old range.
        if (!isActive) {
            vh.cutterView.setRange(0, 1, false);
        } else if (isPlaybackActive) {
            vh.playPauseView.setVisibility(View.VISIBLE);
            vh.playPauseView.setImageResource(
                    position == playingPosition ? R.drawable.exo_icon_pause : R.drawable.exo_icon_play);
            // Posted so the range is set after the view is laid out; the fractions come from the
            // shared trim range and durationMs.
            vh.cutterView.post(() -> {
                vh.cutterView.setRange((startPosition * 1f) / durationMs, (endPosition * 1f) / durationMs, false);
            });
        } else if (player != null) {
            // Reached only by the previewing row: the player's duration when known, else the
            // item's. Example: start 2000, end 0 and duration 10000 give 0.2 to 1.0.
            long duration = (player.getDuration() > 0) ? player.getDuration() : item.duration;
            float startValue = (duration > 0) ? (startPosition * 1f) / duration : 0f;
            float endValue = (duration > 0) && (endPosition > 0) ? (endPosition * 1f) / duration : 1f;
            vh.cutterView.setRange(startValue, endValue, false);
        }
        // Binding the last row requests the next page of 50 starting at the current count, audio
        // or video depending on the picker, with the result handled on the UI thread.
        if (!endReached && (getItemCount() > 0) && (position == getItemCount() - 1)) {
            endReached = true;
            AudioChooserDialog picker = (AudioChooserDialog) host;
            picker.adapter.getItemCount();
            // Load the next page of audio files
            if (!picker.isVideoSource) {
                StorageUtils.loadAudioList(App.application, picker.adapter.getItemCount(), 50, null)
                        .continueWith(picker.forLoad(picker.loadGeneration), Task.UI_THREAD_EXECUTOR);
            } else {
                StorageUtils.loadVideoList(App.application, picker.adapter.getItemCount(), 50, null)
                        .continueWith(picker.forLoad(picker.loadGeneration), Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    /**
     * Stops and releases the player, then removes the updater callbacks; clearing the list and
     * notifying leaves an empty list ready for a new load.
     */
    public void release() {
        endReached = false;
        lastClickedPosition = -1;
        playingPosition = -1;
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop(true);
            player.release();
            player = null;
            handler.removeCallbacks(progressUpdater);
        }
        audioList.clear();
        notifyDataSetChanged();
    }

    public MediaItem getItem(int position) {
        return audioList.get(position);
    }

    /**
     * Starts playing the given row; -1 is ignored.
     */
    public final void playAt(int position) {
        if (position == -1) {
            return;
        }
        MediaItem item = audioList.get(position);
        // Builds the player lazily, attaches playerListener and starts progress polling after 600
        // ms; later calls reuse it.
        if (player == null) {
            player = PlaybackController.buildPlayer(App.application,
                    new DefaultTrackSelector(App.application));
            player.addListener(playerListener);
            handler.postDelayed(progressUpdater, 600);
        }
        if (position != lastClickedPosition) {
            Builder builder = new Builder();
            // The item is stored as the media tag so onTimelineChanged can write the real duration
            // back to it.
            builder.setTag(item);
            builder.setUri(item.uri);
            player.setMediaItem(builder.build());
            player.prepare();
            // A new track starts with a zero trim range, unless isPlaybackActive keeps the range
            // and seeks to its start.
            if (!isPlaybackActive) {
                startPosition = endPosition = 0;
            } else {
                player.seekTo(startPosition);
            }
        }
        player.setPlayWhenReady(true);
    }

    public Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // Once the player knows the duration, it is stored in the MediaItem tagged on the
            // current window, which binding and CutRangeListener use as a fallback.
            if (player.getDuration() > 0) {
                Timeline tln = player.getCurrentTimeline();
                Object tag = null;
                com.google.android.exoplayer2.MediaItem mediaItem = tln.isEmpty() ? null : tln.getWindow(player.getCurrentWindowIndex(), new Timeline.Window()).mediaItem;
                if (mediaItem != null) {
                    com.google.android.exoplayer2.MediaItem.PlaybackProperties properties = mediaItem.playbackProperties;
                    if (properties != null) {
                        tag = properties.tag;
                    }
                }
                if (tag instanceof MediaItem) {
                    ((MediaItem) tag).duration = player.getDuration();
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // 4: playback ended
            if (state == 4) {
                if (player != null) {
                    // Ending is handled like reaching the trim end: pause, rewind to startPosition
                    // and hide the row.
                    resetPlayback(AudioListAdapter.this);
                }
            }
        }
    };

    /**
     * Holds no members; the adapter casts it to AudioChooserDialog wherever it uses it.
     */
    public interface Host {
    }

    /**
     * Caches the row views of R.layout.audio_item, looked up by id.
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView durationView;
        public final ImageView coverView;
        public final View selectView;
        public final RangeSeekBarView cutterView;
        public final ImageView playPauseView;

        public AudioViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.audio_title);
            durationView = itemView.findViewById(R.id.audio_duration);
            coverView = itemView.findViewById(R.id.media_cover);
            selectView = itemView.findViewById(R.id.audio_select);
            cutterView = itemView.findViewById(R.id.audio_cutter);
            playPauseView = itemView.findViewById(R.id.play_pause_id);
        }
    }
}
