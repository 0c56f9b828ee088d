/*
 * Previews a project's sound by turning its media tracks and audio clips into one ExoPlayer
 * playlist. updateSegments cuts the timeline into AudioClip pieces with buildSegments and maps
 * each piece to a clipped progressive source or to silence. It creates the player on first use,
 * swaps in the new sources and seeks back to the previous overall position. seekTo turns a
 * timeline position into a window index and offset, and defers the seek while the timeline is
 * empty. The player listener, the shared track selector and the enabled, playWhenReady and
 * playbackState fields decide when playback runs and when needsRebuild is set.
 */
package app.editor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.velvavo.project.AudioData;
import com.velvavo.project.MediaData;
import com.velvavo.transcoder.App;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.R;

import app.RendererFactory;
import app.edit.MediaUtils;
import app.util.ObjectUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SilenceMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Assertions;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PlaybackController implements Player.EventListener {
	public final DefaultDataSourceFactory dataSourceFactory;
	public boolean enabled = true;
	/**
	 * The requested play state, kept so it can be re-applied whenever the playback state changes.
	 */
	public boolean playWhenReady;
	public boolean needsRebuild; // Set when a clip fails to load or no audio track is found
	/**
	 * Last state reported to onPlaybackStateChanged; playback only runs while it equals 3.
	 */
	public int playbackState;
	/**
	 * Segments from the last non-empty updateSegments call, in playlist order; seekTo reads their
	 * durations when a window's own duration is unknown.
	 */
	public List<AudioClip> segments;
	public SimpleExoPlayer player;
	/**
	 * The DefaultTrackSelector handed to buildPlayer and read back in onTracksChanged, so both use
	 * the same track mapping.
	 */
	public final DefaultTrackSelector renderersFactory;
	public Context context;
	public Listener listener;
	public DefaultExtractorsFactory trackSelector;
	public final Timeline.Window window = new Timeline.Window();
    /**
     * Timeline position in ms that waits for a non-empty timeline; 0 means nothing is pending, so
     * a deferred seek to 0 is never replayed.
     */
    public long pendingSeekMs;

    public PlaybackController(Context context, Listener listener) {
        this.context = context;
        dataSourceFactory = new DefaultDataSourceFactory(context, "exo");
        this.listener = listener;
        DefaultExtractorsFactory defaultTrackSelector = new DefaultExtractorsFactory();
        // Constant-bitrate seeking lets files without a seek index still be sought, by estimating
        // byte offsets.
        defaultTrackSelector.setConstantBitrateSeekingEnabled(true);
        trackSelector = defaultTrackSelector;
        renderersFactory = new DefaultTrackSelector(context);
    }

	/**
	 * Rebuilds the playlist from the project's media and audio lists; listener must be an
	 * EditorActivity.PlayerCallback because it is cast to one here and in the player listener.
	 */
	public void updateSegments(List mediaList, List audioList) {
		// For an empty audio list the audio button follows whether the project has any audios, and
		// the player is stopped with its playlist reset; segments keeps its old value.
		if (ObjectUtils.isEmpty(audioList)) {
			EditorActivity.PlayerCallback callback = (EditorActivity.PlayerCallback) listener;
			callback.updateAudioButton(!callback.editorActivity.project.getAudios().isEmpty());
			if (player != null) {
				player.stop(true); // Stop player, nothing to show
			}
			return;
		}

		// Cleared before building so that only failures from the new sources set it again.
		needsRebuild = false;
		segments = buildSegments(mediaList, audioList);

		// Build media source list
		ArrayList<MediaSource> sources = new ArrayList<>();
		// Each segment becomes exactly one playlist window, so window indexes match segment
		// indexes, which seekTo relies on.
		for (AudioClip s: segments) {
			if (s.active) {
				Uri uri = Uri.parse(s.name);
				DefaultDataSourceFactory dsf = dataSourceFactory;
				DefaultExtractorsFactory ts = trackSelector;
				DefaultDrmSessionManagerProvider loader = new DefaultDrmSessionManagerProvider();
				DefaultLoadErrorHandlingPolicy dec = new DefaultLoadErrorHandlingPolicy();
				MediaItem.Builder itemBuilder = new MediaItem.Builder();
				itemBuilder.setUri(uri);
				MediaItem mediaItem = itemBuilder.build();
				Assertions.checkNotNull(mediaItem.playbackProperties);
				Object tag = mediaItem.playbackProperties.tag;
				DrmSessionManager drm = loader.get(mediaItem);
				// A continue-loading check runs after each 1 MiB of loaded data.
				ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(dsf, ts).setDrmSessionManager(drm).setLoadErrorHandlingPolicy(dec).setContinueLoadingCheckIntervalBytes(1024 * 1024).createMediaSource(mediaItem);
				// Segment bounds are in ms but ClippingMediaSource takes µs; e.g. 4000 ms becomes
				// 4000000 µs.
				long start = s.startPosition * 1000;
				long end = s.endPosition * 1000;
				sources.add(new ClippingMediaSource(source, start, end, false, false, false));
			} else { // Silent
				// An inactive segment is replaced by silence of the same length, so later segments
				// keep their place on the timeline.
				sources.add(new SilenceMediaSource(C.msToUs(s.getDuration())));
			}
		}

		// The player is built once and reused; later calls only replace its sources.
		if (player == null) {
			player = buildPlayer(context, renderersFactory);
			player.addListener(playerListener);
		}

		long pos = -1; // -1 when playing nothing
		long windowOffsetInFirstPeriodMs;
		// The overall position is the total duration of all windows before the current one plus
		// the position inside it; e.g. windows of 4000 and 3000 ms with window 1 at 500 ms give
		// 4500. It is read before setMediaSources resets playback.
		if (player.getDuration() > 0) {
			Timeline currentTimeline = player.getCurrentTimeline();
			if (!currentTimeline.isEmpty()) {
				int windowIndex = player.getCurrentWindowIndex();
				Timeline.Window window2 = new Timeline.Window();
				long defaultPositionMs = 0;
				for (int i = 0; i < windowIndex; i++) {
					currentTimeline.getWindow(i, window2);
					long windowDurationMs = window2.durationUs;
					// An unknown window duration drops the offset to 0, so only the position
					// inside the current window is kept.
					if (windowDurationMs == -9223372036854775807L) {
						defaultPositionMs = 0;
						break;
					}
					// The sum stays in µs until usToMs converts it below.
					defaultPositionMs += windowDurationMs;
				}
				windowOffsetInFirstPeriodMs = C.usToMs(defaultPositionMs);
			} else {
				windowOffsetInFirstPeriodMs = 0;
			}
			pos = windowOffsetInFirstPeriodMs + player.getCurrentPosition();
		}
		player.setMediaSources(sources);
		player.prepare();

		// Only a positive position is restored; seekTo may still defer it through pendingSeekMs if
		// the new timeline is empty.
		if (pos > 0) {
			seekTo(pos);
		}
	}

	/**
	 * Builds a player from the app's RendererFactory and the given track selector, with small
	 * buffers, no back buffer and eager preparation.
	 */
	public static SimpleExoPlayer buildPlayer(Context context, TrackSelector bandwidthMeter) {
		RendererFactory factory = new RendererFactory(context, true, false);
		DefaultExtractorsFactory defaultTrackSelector = new DefaultExtractorsFactory();
		defaultTrackSelector.setConstantBitrateSeekingEnabled(true);
		SimpleExoPlayer.Builder b = new SimpleExoPlayer.Builder(context, factory, defaultTrackSelector);

		// Anti-rebuffer
		int bufferForPlaybackMs = 1000;
		int bufferForPlaybackAfterRebufferMs = 2000;
		// With these values the minimum buffer is 5000 ms and the maximum 7000 ms; playback starts
		// after 1000 ms are buffered and resumes after a rebuffer at 2000 ms.
		int minBufferMs = bufferForPlaybackMs + 4000;
		int maxBufferMs = minBufferMs + 2000;

		// The builder checks the buffer durations against each other.
		DefaultAllocator allocator = new DefaultAllocator(true, 65536);
		// Time limits do not outrank the byte target, and -1 leaves that target to be derived from
		// the selected tracks; no back buffer is kept behind the playhead.
		DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
				.setAllocator(allocator)
				.setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs,
						bufferForPlaybackAfterRebufferMs)
				.setTargetBufferBytes(-1)
				.setPrioritizeTimeOverSizeThresholds(false)
				.setBackBuffer(0, false)
				.build();
		b.setLoadControl(loadControl);
		b.setTrackSelector(bandwidthMeter);
		// Eager preparation makes every playlist source start preparing at once rather than when
		// playback reaches it.
		b.setUseLazyPreparation(false);
		return b.build();
	}

	/**
	 * Splits the media and audio tracks into consecutive segments for the player.
	 * @param tracks union of all files on tracks
	 * @param audioTracks union of all audio clips
	 * @return list of clip-like objects to play
	 */
	public static List<AudioClip> buildSegments(List<MediaData> tracks, List<AudioData> audioTracks) {
		// Walks the media tracks in order, with windowDur as the elapsed output time and trWindow
		// as the current track's start. Each audio clip is inserted at its position and takes the
		// track's place for its own duration. Example: one track trimmed 0-10000 and audio at 4000
		// trimmed 0-3000 give track 0-4000, audio 0-3000, then track 7000-10000.
		ArrayList<AudioClip> result = new ArrayList<>();
		long duration = MediaUtils.totalDuration(tracks);
		long windowDur = 0; // Start position elapsed so far
		long trWindow = 0; // Start position of a media file window (accumulated sum of previous tracks)
		int trackIndex = 0;
		int audioTrackIndex = 0;
		// The loop ends once the output reaches the total media duration or the tracks run out,
		// and audio clips beyond that point are not added.
		while (windowDur < duration && trackIndex < tracks.size()) {
			MediaData t = tracks.get(trackIndex);
            TrimParams trim = t.getTrim() != null? t.getTrim() : new TrimParams(0, t.getTotalDuration());
			AudioData audio = audioTrackIndex < audioTracks.size()? audioTracks.get(audioTrackIndex) : null;
			long trEnd = trWindow + trim.duration();
			// An audio clip that starts exactly at trEnd goes to the audio branch, which plays the
			// rest of the track and then the clip.
			if (audio == null || trEnd < audio.getPosition2()) {
				// No audio clip within this track: play the rest of the track
                long start = windowDur - trWindow + trim.start;
                long end = trim.end;
                // start is the offset into the file: time already spent in this track plus the
                // trim start; e.g. trim 1000-6000 entered 2000 ms in gives 3000-6000.
                if (end > start) {
                    AudioClip ws = new AudioClip(t.getMediaUri(), t.getTotalDuration(), t.hasAudio(), start, end);
                    checkSegment(ws, audioTracks, tracks, windowDur, trWindow);
                    result.add(ws);
                    windowDur += ws.getDuration(); // Update the window
                }
                // The next track's window begins where this track ends in output time.
                trWindow = trEnd;
                trackIndex++;
                continue;
            }

            // Audio clip exists: play the track up to the audio, then the audio
            long t1Start = windowDur - trWindow + trim.start;
            // t1End is how far into the file the track plays before the audio position is reached.
            long t1End = audio.getPosition2() - windowDur + t1Start;
            if (t1End > t1Start) {
                AudioClip ws1 = new AudioClip(t.getMediaUri(), t.getTotalDuration(), t.hasAudio(), t1Start, t1End);
                checkSegment(ws1, audioTracks, tracks, windowDur, trWindow);
                result.add(ws1);
                windowDur += ws1.getDuration();
            }

            // The audio clip plays its own trim range, and its duration moves windowDur past the
            // part of the track it covers.
            AudioClip s = new AudioClip(audio.getMediaUri(), audio.getTotalDuration(), audio.getTrim().start, audio.getTrim().end);
            checkSegment(s, audioTracks, tracks, windowDur, trWindow);
            result.add(s);
            windowDur += s.getDuration();
            audioTrackIndex++;

            // Skip the tracks the audio has already covered
            while (windowDur >= trEnd && trackIndex < tracks.size() - 1) {
                // Tracks fully covered by the audio are skipped using their untrimmed getDuration,
                // and the index never passes the last track.
                trackIndex++;
                long nextEnd = tracks.get(trackIndex).getDuration() + trEnd;
                trWindow = trEnd;
                trEnd = nextEnd;
            }
		}
		return result;
	}

	/**
	 * Throws IllegalStateException when a segment starts below 0 or after its end. The message
	 * lists the segment, each audio clip as position-trim start-trim end, each media trim (N0 and
	 * the total duration when untrimmed), windowDur and trWindow.
	 */
	public static void checkSegment(AudioClip s, List<AudioData> audioTracks, List<MediaData> tracks, long windowDur, long trWindow) {
		if (s.startPosition < 0 || s.startPosition > s.endPosition) {
			StringBuilder msg = new StringBuilder(s.toString());
			msg.append(" A: [");
			for (AudioData t : audioTracks) {
				msg.append(t.getPosition2()).append("-").append(t.getTrim().start).append("-").append(t.getTrim().end).append(",");
			}
			msg.append("], M: [");
			for (MediaData t : tracks) {
				TrimParams tt = t.getTrim();
				msg.append(tt != null? tt.start : "N0").append("-").append(tt != null? tt.end : t.getTotalDuration()).append(",");
			}
			msg.append("]").append(" w:").append(windowDur).append(", r:").append(trWindow);
			throw new IllegalStateException(msg.toString());
		}
	}

	/**
	 * Ready means a player exists, reports no error and has selected an audio format.
	 */
	public boolean isReady() {
		return player != null && player.getPlayerError() == null && player.getAudioFormat() != null;
	}

	public interface Listener {
	}

    /**
     * Maps a position on the whole timeline to a window and an offset inside it. Example: windows
     * of 4000, 3000 and 3000 ms with 8500 give window 2 at 1500. A position past the end is
     * clamped to the last window's full duration.
     */
    public void seekTo(long positionMs) {
        // While disabled the seek is dropped, not deferred.
        if (!enabled) {
            return;
        }
        if (player != null) {
			Timeline timeline = player.getCurrentTimeline();
			if (timeline.isEmpty()) { // Try later
				pendingSeekMs = positionMs;
				return;
			}
			pendingSeekMs = 0;
			int windowIndex;
            int windowCount = timeline.getWindowCount();
            for (windowIndex = 0; ; windowIndex++) {
				timeline.getWindow(windowIndex, window, 0);
				// Unknown window duration: fall back to the segment's own
				long windowDurationMs = window.durationUs < 0 && segments != null && windowIndex < segments.size() ?
						segments.get(windowIndex).getDuration() : window.getDurationMs();
                if (positionMs < windowDurationMs) {
                    break;
                } else if (windowIndex == windowCount - 1) {
                    positionMs = windowDurationMs;
                    break;
                }
                positionMs -= windowDurationMs;
            }
			if (player != null) {
				player.seekTo(windowIndex, positionMs);
			}
        }
    }

	/**
	 * Stores the request; play only starts if the last playback state is 3, otherwise
	 * onPlaybackStateChanged applies it later.
	 */
	@Override
	public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
		this.playWhenReady = playWhenReady;
        if (enabled && player != null) {
			player.setPlayWhenReady(playWhenReady && playbackState == 3);
        }
	}

	/**
	 * Disabling pauses at once; re-enabling only sets the flag, and playback resumes on the next
	 * state or play-when-ready callback.
	 */
	public void setEnabled(boolean b) {
		if (!b && player != null) {
			player.setPlayWhenReady(false); // Stop playback immediately
		}
		enabled = b;
	}

	/**
	 * Re-applies the stored request, so playback starts once state 3 is reached and pauses when
	 * the state leaves 3.
	 */
	@Override
	public void onPlaybackStateChanged(int state) {
		playbackState = state;
        if (enabled && player != null) {
			player.setPlayWhenReady(playWhenReady && state == 3);
        }
	}

	public Player.EventListener playerListener  = new Player.EventListener() {

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			// Without mapped track info needsRebuild is left unchanged. Otherwise it is set when
			// no audio renderer (type 1) reports any tracks.
			MappingTrackSelector.MappedTrackInfo r = renderersFactory.getCurrentMappedTrackInfo();
			if (r == null) {
				return;
			}
			// Look for an audio renderer with tracks
			int copy = 0;
			for (int rendererIndex = 0; rendererIndex < r.getRendererCount(); rendererIndex++) {
				if (r.getRendererType(rendererIndex) == 1) {
					copy = Math.max(copy, r.getRendererSupport(rendererIndex));
				}
			}
			// Finding audio enables the button but does not clear needsRebuild.
			if (copy != 0) {
				((EditorActivity.PlayerCallback) listener).updateAudioButton(true);
			} else {
				needsRebuild = true;
			}
		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {
			// Errors of another type, or with another cause, are ignored. When the extracted
			// URI matches a known audio clip, a long toast names that clip; otherwise a short
			// generic toast is shown.
			if (error.type == 0) {
				if (error.getSourceException().getCause() instanceof FileNotFoundException) {
					// A clip file is missing: report the audio clip if known
					String uri = StorageUtils.extractUri(error.getSourceException().getCause().getMessage());
					EditorActivity.PlayerCallback callback = (EditorActivity.PlayerCallback) listener;
					StringBuilder msg = new StringBuilder(callback.editorActivity.getString(R.string.exo_track_selection_title_audio))
							.append(" ").append(callback.editorActivity.getString(R.string.gen_failed)).append("\n");
					AudioData a = null;
					if (!TextUtils.isEmpty(uri) && callback.editorActivity.project.getAudios() != null) {
						for (AudioData t : callback.editorActivity.project.getAudios()) {
							if (uri.equals(t.getMediaUri())) {
								a = t;
								break;
							}
						}
					}
					if (a != null) {
						Toast.makeText(App.application, msg.append(a.getDisplayName()).toString(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(App.application, msg.toString(), Toast.LENGTH_SHORT).show();
					}
					// Set for every missing-file error, whether or not an audio clip matched.
					needsRebuild = true;
				}
			}
		}

		@Override
		public void onTimelineChanged(Timeline timeline, int reason) {
			// Replays a seek that seekTo deferred, once a non-empty timeline arrives.
			if (pendingSeekMs > 0 && timeline != Timeline.EMPTY) {
				seekTo(pendingSeekMs);
				pendingSeekMs = 0;
			}
		}
	};

}
