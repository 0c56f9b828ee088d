package app.editor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import b.x.v;

import com.velvavo.project.AudioData;
import com.velvavo.project.MediaData;
import com.velvavo.transcoder.App;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.R;

import app.RendererFactory;
import app.edit.MediaUtils;
import app.util.ObjectUtils;
import d.e.b.b.b1;
import d.e.b.b.g2.m;
import d.e.b.b.g2.s;
import d.e.b.b.h2.g_2;
import d.e.b.b.i0;
import d.e.b.b.k2.b0;
import d.e.b.b.k2.h0;
import d.e.b.b.k2.n0;
import d.e.b.b.k2.s0;
import d.e.b.b.m0;
import d.e.b.b.m2.f_2;
import d.e.b.b.m2.j_2;
import d.e.b.b.m2.l;
import d.e.b.b.m2.n;
import d.e.b.b.n1;
import d.e.b.b.o2.o;
import d.e.b.b.o2.r;
import d.e.b.b.o2.t;
import d.e.b.b.p0;
import d.e.b.b.x1;
import d.e.b.b.z1;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the project's media and audio lists into one playlist of clipped sources and silent gaps.
 * It keeps the timeline position across rebuilds and starts playback only while enabled,
 * playWhenReady is set and the state is 3.
 */
public class PlaybackController implements n1.a_2 {
	public final r dataSourceFactory;
	public boolean enabled = true;
	public boolean playWhenReady;
	public boolean needsRebuild; // Set when a clip fails to load or no audio track is found
	public int playbackState;
	public List<TimelineSegment> segments;
	public x1 player;
	public final f_2 renderersFactory;
	public Context context;
	public Listener listener;
	public g_2 trackSelector;
	public final z1.c_2 window = new z1.c_2();
    public long pendingSeekMs;

    public PlaybackController(Context context, Listener listener) {
        this.context = context;
        dataSourceFactory = new r(context, "exo");
        this.listener = listener;
        g_2 defaultTrackSelector = new g_2();
        defaultTrackSelector.a(true);
        trackSelector = defaultTrackSelector;
        renderersFactory = new f_2(context);
    }

	/**
	 * An empty audioList only refreshes the audio button and stops the player; segments and
	 * sources are left as they were. Any other call rebuilds every source and returns to the
	 * previous position.
	 */
	public void updateSegments(List mediaList, List audioList) {
		if (ObjectUtils.isEmpty(audioList)) {
			EditorActivity.PlayerCallback callback = (EditorActivity.PlayerCallback) listener;
			callback.updateAudioButton(callback.editorActivity.projectHolder.getProject().isSilent());
			if (player != null) {
				player.c(true); // Stop player, nothing to show
			}
			return;
		}

		needsRebuild = false;
		segments = buildSegments(mediaList, audioList);

		// Build media source list
		ArrayList<b0> sources = new ArrayList<>();
		for (TimelineSegment s: segments) {
			if (s.active) {
				Uri uri = Uri.parse(s.name);
				r dsf = dataSourceFactory;
				g_2 ts = trackSelector;
				m loader = new m();
				t dec = new t();
				b1.c_2 itemBuilder = new b1.c_2();
				itemBuilder.b_4 = uri;
				b1 mediaItem = itemBuilder.a();
				v.a(mediaItem.b_4);
				Object tag = mediaItem.b_4.h;
				s drm = loader.a(mediaItem);
				h0 source = new h0(mediaItem, dsf, ts, drm, dec, 1024 * 1024);
				// Segment bounds are multiplied by 1000 before clipping; a segment 1500–4000 is
				// passed as 1500000–4000000.
				long start = s.startPosition * 1000;
				long end = s.endPosition * 1000;
				sources.add(new d.e.b.b.k2.m(source, start, end, false, false, false));
			} else { // Silent
				// Gaps get their own silent source, so windows line up one-to-one with segments;
				// seekTo relies on this when a window's duration is unknown.
				sources.add(new n0(i0.a(s.getDuration())));
			}
		}

		if (player == null) {
			player = buildPlayer(context, renderersFactory);
			player.a(playerListener);
		}

		// The position is read before the sources are replaced, because the replacement resets the
		// player's timeline.
		long pos = -1; // -1 when playing nothing
		long windowOffsetInFirstPeriodMs;
		if (player.w() > 0) {
			z1 currentTimeline = player.x();
			if (!currentTimeline.c()) {
				int windowIndex = player.B();
				z1.c_2 window2 = new z1.c_2();
				long defaultPositionMs = 0;
				// Sums the durations of the windows before the current one; windows of 3000 and
				// 2000 give 5000 at index 2. One unset duration resets the offset to 0.
				for (int i = 0; i < windowIndex; i++) {
					currentTimeline.a(i, window2);
					long windowDurationMs = window2.p;
					if (windowDurationMs == -9223372036854775807L) {
						defaultPositionMs = 0;
						break;
					}
					defaultPositionMs += windowDurationMs;
				}
				windowOffsetInFirstPeriodMs = i0.b(defaultPositionMs);
			} else {
				windowOffsetInFirstPeriodMs = 0;
			}
			pos = windowOffsetInFirstPeriodMs + player.D();
		}
		player.b(sources);
		player.d();

		// Only a positive position is restored; 0, and -1 from a player with no sources, leave
		// playback at the start.
		if (pos > 0) {
			seekTo(pos);
		}
	}

	public static x1 buildPlayer(Context context, n bandwidthMeter) {
		RendererFactory factory = new RendererFactory(context, true, false);
		g_2 defaultTrackSelector = new g_2();
		defaultTrackSelector.a(true);
		x1.b_2 b = new x1.b_2(context, factory, defaultTrackSelector);

		// Anti-rebuffer
		int bufferForPlaybackMs = 1000;
		int bufferForPlaybackAfterRebufferMs = 2000;
		int minBufferMs = bufferForPlaybackMs + 4000;
		int maxBufferMs = minBufferMs + 2000;

		v.c(true);
		m0.a(bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0");
		m0.a(bufferForPlaybackAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0");
		m0.a(minBufferMs, bufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs");
		m0.a(minBufferMs, bufferForPlaybackAfterRebufferMs, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
		m0.a(maxBufferMs, minBufferMs, "maxBufferMs", "minBufferMs");
		v.c(true);
		o allocator = new o(true, 65536);
		m0 loadControl = new m0(allocator, minBufferMs, maxBufferMs, bufferForPlaybackMs,
				bufferForPlaybackAfterRebufferMs, -1, false, 0, false);
		v.c(!b.w);
		b.f = loadControl;
		v.c(!b.w);
		b.d_4 = bandwidthMeter;
		v.c(!b.w);
		b.q = false;
		return b.a();
	}

	/**
	 * Splits the media and audio tracks into consecutive segments for the player.
	 * @param tracks union of all files on tracks
	 * @param audioTracks union of all audio clips
	 * @return list of clip-like objects to play
	 */
	public static List<TimelineSegment> buildSegments(List<MediaData> tracks, List<AudioData> audioTracks) {
		// Audio clips are taken in list order, so the list must be sorted by getPosition2.
		// windowDur is output time produced so far; trWindow is the timeline start of the current
		// track. Example: track trimmed 0–10000 with 3000 ms of audio at 4000 gives track 0–4000,
		// then the audio, then track 7000–10000.
		ArrayList<TimelineSegment> result = new ArrayList<>();
		long duration = MediaUtils.totalDuration(tracks);
		long windowDur = 0; // Start position elapsed so far
		long trWindow = 0; // Start position of a media file window (accumulated sum of previous tracks)
		int trackIndex = 0;
		int audioTrackIndex = 0;
		while (windowDur < duration && trackIndex < tracks.size()) {
			MediaData t = tracks.get(trackIndex);
            TrimParams trim = t.getTrim() != null? t.getTrim() : new TrimParams(0, t.getTotalDuration());
			AudioData audio = audioTrackIndex < audioTracks.size()? audioTracks.get(audioTrackIndex) : null;
			long trEnd = trWindow + trim.duration();
			// The comparison is strict: audio starting exactly at the track's end is placed in
			// this iteration, right after the track.
			if (audio == null || trEnd < audio.getPosition2()) {
				// No audio clip within this track: play the rest of the track
                long start = windowDur - trWindow + trim.start;
                long end = trim.end;
                // Empty or reversed ranges add nothing, but trWindow still moves to the next
                // track.
                if (end > start) {
                    TimelineSegment ws = new TimelineSegment(t.getMediaUri(), t.getTotalDuration(), t.hasAudio(), start, end);
                    checkSegment(ws, audioTracks, tracks, windowDur, trWindow);
                    result.add(ws);
                    windowDur += ws.getDuration(); // Update the window
                }
                trWindow = trEnd;
                trackIndex++;
                continue;
            }

            // Audio clip exists: play the track up to the audio, then the audio
            long t1Start = windowDur - trWindow + trim.start;
            // The track runs until the output reaches the audio position; windowDur 0, trim start
            // 500 and audio at 4000 give 500–4500.
            long t1End = audio.getPosition2() - windowDur + t1Start;
            if (t1End > t1Start) {
                TimelineSegment ws1 = new TimelineSegment(t.getMediaUri(), t.getTotalDuration(), t.hasAudio(), t1Start, t1End);
                checkSegment(ws1, audioTracks, tracks, windowDur, trWindow);
                result.add(ws1);
                windowDur += ws1.getDuration();
            }

            // The audio segment is always added; a reversed audio trim makes checkSegment throw.
            TimelineSegment s = new TimelineSegment(audio.getMediaUri(), audio.getTotalDuration(), audio.getTrim().start, audio.getTrim().end);
            checkSegment(s, audioTracks, tracks, windowDur, trWindow);
            result.add(s);
            windowDur += s.getDuration();
            audioTrackIndex++;

            // Skip the tracks the audio has already covered
            while (windowDur >= trEnd && trackIndex < tracks.size() - 1) {
                trackIndex++;
                long nextEnd = tracks.get(trackIndex).getDuration() + trEnd;
                trWindow = trEnd;
                trEnd = nextEnd;
            }
		}
		return result;
	}

	/**
	 * Throws IllegalStateException when the start is negative or after the end, listing both clip
	 * lists and the two counters; a zero-length range passes.
	 */
	public static void checkSegment(TimelineSegment s, List<AudioData> audioTracks, List<MediaData> tracks, long windowDur, long trWindow) {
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

	public boolean isReady() {
		return player != null && player.e() == null && player.C != null;
	}

	public interface Listener {
	}

    /**
     * positionMs is timeline-wide and is split into a window index and an offset. With windows of
     * 3000 and 2000, 4000 seeks to window 1 at 1000; 9000 clamps to window 1 at 2000.
     */
    public void seekTo(long positionMs) {
        if (!enabled) {
            return;
        }
        if (player != null) {
			z1 timeline = player.x();
			// The stored value is replayed by the timeline-change callback below.
			if (timeline.c()) { // Try later
				pendingSeekMs = positionMs;
				return;
			}
			pendingSeekMs = 0;
			int windowIndex;
            int windowCount = timeline.b();
            for (windowIndex = 0; ; windowIndex++) {
				timeline.a(windowIndex, window, 0);
				// Unknown window duration: fall back to the segment's own
				long windowDurationMs = window.p < 0 && segments != null && windowIndex < segments.size() ?
						segments.get(windowIndex).getDuration() : window.b();
                if (positionMs < windowDurationMs) {
                    break;
                } else if (windowIndex == windowCount - 1) {
                    positionMs = windowDurationMs;
                    break;
                }
                positionMs -= windowDurationMs;
            }
			if (player != null) {
				player.a(windowIndex, positionMs);
			}
        }
    }

	@Override
	public void b(boolean playWhenReady, int reason) {
		this.playWhenReady = playWhenReady;
        if (enabled && player != null) {
			player.a(playWhenReady && playbackState == 3);
        }
	}

	public void setEnabled(boolean b) {
		// Playback is paused before the flag clears; while disabled, seeks are dropped and not
		// deferred.
		if (!b && player != null) {
			player.a(false); // Stop playback immediately
		}
		enabled = b;
	}

	@Override
	public void f(int state) {
		playbackState = state;
        if (enabled && player != null) {
			player.a(playWhenReady && state == 3);
        }
	}

	public n1.a_2 playerListener  = new n1.a_2() {

		@Override
		public void a(s0 trackGroups, l trackSelections) {
			// Without mapped track info needsRebuild is left unchanged. Otherwise it is set when
			// no entry with a b value of 1 reports any tracks.
			j_2.a_2 r = renderersFactory.c;
			if (r == null) {
				return;
			}
			// Look for an audio renderer with tracks
			int copy = 0;
			for (int rendererIndex = 0; rendererIndex < r.a; rendererIndex++) {
				if (r.b[rendererIndex] == 1) {
					copy = Math.max(copy, r.a(rendererIndex));
				}
			}
			if (copy != 0) {
				((EditorActivity.PlayerCallback) listener).updateAudioButton(true);
			} else {
				needsRebuild = true;
			}
		}

		@Override
		public void a(p0 error) {
			// Errors with another l value, or with another cause, are ignored. When the extracted
			// URI matches a known audio clip, a long toast names that clip; otherwise a short
			// generic toast is shown.
			if (error.l == 0) {
				if (error.a().getCause() instanceof FileNotFoundException) {
					// A clip file is missing: report the audio clip if known
					String uri = StorageUtils.extractUri(error.a().getCause().getMessage());
					EditorActivity.PlayerCallback callback = (EditorActivity.PlayerCallback) listener;
					StringBuilder msg = new StringBuilder(callback.editorActivity.getString(R.string.exo_track_selection_title_audio))
							.append(" ").append(callback.editorActivity.getString(R.string.gen_failed)).append("\n");
					AudioData a = null;
					if (!TextUtils.isEmpty(uri) && callback.editorActivity.audioHolder.getAudio() != null) {
						for (AudioData t : callback.editorActivity.audioHolder.getAudio()) {
							if (uri.equals(t.getMediaUri())) {
								a = t;
								break;
							}
						}
					}
					if (a != null) {
						Toast.makeText(App.appContext2, msg.append(a.getDisplayName()).toString(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(App.appContext2, msg.toString(), Toast.LENGTH_SHORT).show();
					}
					needsRebuild = true;
				}
			}
		}

		@Override
		public void a(z1 timeline, int reason) {
			// Only positive values are replayed, so a seek to 0 deferred while the timeline was
			// empty is dropped.
			if (pendingSeekMs > 0 && timeline != z1.a) {
				seekTo(pendingSeekMs);
				pendingSeekMs = 0;
			}
		}
	};

}
