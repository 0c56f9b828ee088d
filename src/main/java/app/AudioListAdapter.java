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

import b.x.v;

import c.g_2;

import com.android.rangeview.RangeSeekBarView;
import com.velvavo.project.AudioData;
import com.velvavo.transcoder.App;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.R;

import app.editor.Analytics;
import app.editor.AudioTrackController;
import app.editor.AudioTrackController.ClipCallback;
import app.editor.MediaItem;
import app.editor.MediaUtils;
import app.editor.PlaybackController;
import d.e.b.b.b1;
import d.e.b.b.m2.f_2;
import d.e.b.b.n1;
import d.e.b.b.w0;
import d.e.b.b.x1;
import d.e.b.b.z1;
import d.e.b.d.q.b_2;
import d.e.d.m.i_2;
import d.n.a.u;
import d.n.a.y;
import d.p.a.p.a.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists audio files with preview playback and a trim range. Choosing a row hands the trim to the
 * picker's listener, which either retrims an existing clip or adds a new one.
 */
public class AudioListAdapter extends RecyclerView.g_2 {
    public Host host;
    public List<MediaItem> audioList = new ArrayList<>();
    /**
     * -1 means nothing is playing; otherwise this is the position of the row being previewed.
     */
    public int playingPosition = -1;
    public int lastClickedPosition = -1;
    /**
     * Trim range in player position units; an endPosition of 0 means playback has no end limit.
     */
    public long startPosition;
    public long endPosition;
    public long durationMs;
    public boolean isPlaybackActive;
    public boolean isDragging;
    public boolean endReached;
    public x1 player;

    /**
     * Polls every 10 ms while a player exists and stops reposting once player is null. When
     * playback reaches the trim end, it resets.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                if (playingPosition >= 0 && endPosition > 0 &&
                        player.D() >= endPosition) {
                    resetPlayback(AudioListAdapter.this);
                }
                handler.postDelayed(this, 10);
            }
        }
    };

    public Handler handler = new Handler();

    /**
     * Rebinds the playing row before clearing playingPosition, so that row redraws in its stopped
     * state.
     */
    public static void resetPlayback(AudioListAdapter adapter) {
        adapter.player.a(false);
        adapter.player.a(adapter.startPosition);
        adapter.c(adapter.playingPosition);
        adapter.playingPosition = -1;
    }

    public AudioListAdapter(Host host) {
        this.host = host;
    }

    @Override
    public int a() {
        return audioList.size();
    }

    @Override
    public RecyclerView.d0 a(ViewGroup parent, final int viewType) {
        final AudioViewHolder holder = new AudioViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item, parent, false));
        holder.selectView.setOnClickListener(view -> {
            if (holder.c() == -1) {
                return;
            }
            if (player != null) {
                w0 format = player.s;
                if (((format != null) && (format.J > 2)) || (player.C == null)) {
                    Toast.makeText(App.appContext2, R.string.error_file_type,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (format != null) {
                    if ("audio/raw".equals(format.w)) {
                        if (format.L != 2) {
                            Analytics.logEventWithIndex("wrong_pcm", format.L);
                        }
                    }
                    if ((format.N > 0) || (format.M > 0)) {
                        Analytics.logEventWithItemName("aud_padding",
                                format.M + ", " + format.N);
                    }
                }
            }
            if (host != null) {
                int position = holder.c();
                // Takes the trim range as it stands in the adapter at the moment of the click.
                TrimParams params = new TrimParams(startPosition, endPosition);
                AudioPicker picker = (AudioPicker) host;
                AudioPicker.Listener listener = picker.listener;
                if (listener != null) {
                    MediaItem item = picker.adapter.audioList.get(position);
                    ClipCallback callback = (ClipCallback) listener;
                    b.l.a.c_2 dialogFragment = callback.dialog;
                    Dialog dialog = dialogFragment.s;
                    if (dialog instanceof b_2) {
                        boolean hideable = ((b_2) dialog).c().s;
                    }
                    dialogFragment.a(false, false);
                    AudioData data = callback.audioData;
                    // A non-null audioData means an existing clip gets the new trim; otherwise the
                    // file is added as a new clip.
                    if (data != null) {
                        AudioTrackController controller = callback.controller;
                        int indexOf = controller.audioClips.indexOf(data);
                        if (indexOf != -1) {
                            // The clip may not run past the next clip or the end of the timeline
                            long maxLength = (indexOf < controller.audioClips.size() - 1
                                    ? controller.audioClips.get(indexOf + 1).getPosition2()
                                    : controller.timeline.getEndPosition()) - data.getPosition2();
                            // With start 1000, end 9000 and maxLength 5000, end becomes 6000.
                            params.end = Math.min(params.end, params.start + maxLength);
                        }
                        data.setTrimParams(params);
                        controller.applyClip(data, false);
                        controller.trackView.update(controller.timeline.getInfo(), controller.audioClips);
                        controller.onClipsChanged();
                    } else {
                        String uri = item.uri.toString();
                        Context context = App.appContext2;
                        String source = item.uri.toString();
                        // When setDataSource fails, the failure is logged and retriever becomes
                        // null. Duration then stays -1 and the error toast shows.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(context, Uri.parse(source));
                        } catch (Exception e) {
                            Analytics.logEventWithItemName("fail_uri", source);
                            i_2.a().a(e);
                            retriever = null;
                        }
                        long duration = -1L;
                        if (retriever != null) {
                            try {
                                String value = retriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // Empty duration metadata falls back to e_2.b.
                                if (!TextUtils.isEmpty(value)) {
                                    duration = Long.parseLong(value);
                                } else {
                                    duration = e_2.b(context, source);
                                }
                            } catch (NumberFormatException ignored) {
                            } finally {
                                v.a(retriever);
                            }
                        }
                        // Only a positive duration is added as a clip.
                        if (duration > 0L) {
                            callback.controller.addAudio(uri, item.title, params, duration);
                        } else {
                            Toast.makeText(App.appContext2, R.string.error_file_type,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        holder.a.setOnClickListener(view -> {
            int pos = holder.c();
            // A repeat click on the same row toggles play and pause; a click on any other row
            // starts that row and rebinds the row that was playing.
            if ((lastClickedPosition == pos) && (player != null)) {
                if (playingPosition == -1) {
                    playAt(pos);
                    playingPosition = pos;
                } else {
                    if (player != null) {
                        player.a(false);
                    }
                    playingPosition = -1;
                }
            } else {
                // playAt runs before lastClickedPosition is updated, since it loads a new item
                // only when the position differs.
                playAt(pos);
                if (playingPosition >= 0) {
                    c(playingPosition);
                }
                playingPosition = pos;
                lastClickedPosition = pos;
            }
            c(pos);
        });
        holder.cutterView.C = new CutRangeListener(this, holder);
        return holder;
    }

    @Override
    public void a(RecyclerView.d0 holder, int position) {
        AudioViewHolder vh = ((AudioViewHolder) holder);
        MediaItem item = audioList.get(position);
        vh.titleView.setText(item.title);
        vh.playPauseView.setVisibility(View.GONE);
        y displayer = u.a().a(item.uri);
        displayer.a(R.drawable.music_placeholder);
        displayer.b.a(60, 60);
        displayer.a();
        displayer.a(vh.coverView, null);
        if (item.duration > 0) {
            // The duration > 0 guard prevents division by zero; a 20000-long item gives a factor
            // of 0.05.
            vh.cutterView.setMinValueFactor(1000.0f / item.duration);
            vh.durationView.setText(MediaUtils.formatDuration(item.duration));
        }
        // The cutter and select button show for the playing row, or for every row while
        // isPlaybackActive is set.
        boolean isActive = (position == playingPosition) || isPlaybackActive;
        vh.cutterView.setVisibility(isActive ? View.VISIBLE : View.GONE);
        vh.selectView.setVisibility(isActive ? View.VISIBLE : View.GONE);
        if (!isActive) {
            vh.cutterView.a(0, 1, false);
        } else if (isPlaybackActive) {
            vh.playPauseView.setVisibility(View.VISIBLE);
            vh.playPauseView.setImageResource(
                    position == playingPosition ? R.drawable.exo_icon_pause : R.drawable.exo_icon_play);
            vh.cutterView.post(() -> {
                vh.cutterView.a((startPosition * 1f) / durationMs, (endPosition * 1f) / durationMs, false);
            });
        } else if (player != null) {
            // Prefers the player's duration and falls back to the item's. With start 5000, end
            // 15000 and duration 20000 the range is 0.25 to 0.75; with no end it reaches 1.
            long duration = (player.w() > 0) ? player.w() : item.duration;
            float startValue = (duration > 0) ? (startPosition * 1f) / duration : 0f;
            float endValue = (duration > 0) && (endPosition > 0) ? (endPosition * 1f) / duration : 1f;
            vh.cutterView.a(startValue, endValue, false);
        }
        // Binding the last row loads the next page of 50, offset by the current item count.
        // endReached blocks repeat loads until release().
        if (!endReached && (a() > 0) && (position == a() - 1)) {
            endReached = true;
            AudioPicker picker = (AudioPicker) host;
            picker.adapter.a();
            // Load the next page of audio files
            if (!picker.altSource) {
                MediaUtils.loadAudioList(App.appContext2, picker.adapter.a(), 50, null)
                        .a(picker.loadContinuation, g_2.k);
            } else {
                MediaUtils.loadAltAudioList(App.appContext2, picker.adapter.a(), 50, null)
                        .a(picker.loadContinuation, g_2.k);
            }
        }
    }

    /**
     * Resets paging and click state and stops the player before clearing the list.
     */
    public void release() {
        endReached = false;
        lastClickedPosition = -1;
        playingPosition = -1;
        if (player != null) {
            player.a(false);
            player.c(true);
        }
        audioList.clear();
        a.b();
    }

    public MediaItem getItem(int position) {
        return audioList.get(position);
    }

    /**
     * Creates the player lazily and starts the progress poll 600 ms later. A new media item is
     * loaded only when position differs from lastClickedPosition.
     */
    public final void playAt(int position) {
        if (position == -1) {
            return;
        }
        MediaItem item = audioList.get(position);
        if (player == null) {
            player = PlaybackController.buildPlayer(App.appContext2,
                    new f_2(App.appContext2));
            player.a(playerListener);
            handler.postDelayed(progressUpdater, 600);
        }
        if (position != lastClickedPosition) {
            b1.c_2 builder = new b1.c_2();
            builder.v_2 = item;
            builder.b_4 = item.uri;
            player.a(builder.a());
            player.d();
            // Without isPlaybackActive a new item clears the trim range; with it, the kept start
            // position is applied.
            if (!isPlaybackActive) {
                startPosition = endPosition = 0;
            } else {
                player.a(startPosition);
            }
        }
        player.a(true);
    }

    public n1.a_2 playerListener = new n1.a_2() {
        @Override
        public void a(z1 timeline, int reason) {
            if (player.w() > 0) {
                z1 tln = player.x();
                Object tag = null;
                b1 mediaItem = tln.c() ? null : tln.a(player.B(), player.a).c;
                if (mediaItem != null) {
                    b1.g_2 properties = mediaItem.b_4;
                    if (properties != null) {
                        tag = properties.h;
                    }
                }
                if (tag instanceof MediaItem) {
                    ((MediaItem) tag).duration = player.w();
                }
            }
        }

        @Override
        public void f(int state) {
            // 4: playback ended
            if (state == 4) {
                if (player != null) {
                    resetPlayback(AudioListAdapter.this);
                }
            }
        }
    };

    /**
     * Has no members, but the adapter casts it to AudioPicker, so any other host fails on use.
     */
    public interface Host {
    }

    public static class AudioViewHolder extends RecyclerView.d0 {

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
