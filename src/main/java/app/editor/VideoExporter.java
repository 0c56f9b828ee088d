/*
 * Builds a transcoder job that renders the edited timeline of clips, extra audio and overlay into
 * a new MP4. export turns each clip into one video data source plus a render item, turns the audio
 * list into timed audio sources through buildAudioClips, opens an output sink in MediaStore or the
 * app output directory, and wires sources, video strategy, audio format resolver, player and
 * listener into TranscoderOptions. Flags set while building (hasImage, hasTrim, cropChanged and
 * others) choose the sink type and the player and feed the describe summary. applyOutputSize
 * changes the size and frame rate that a later export reads, and withTag makes a fresh copy for
 * another run.
 */
package app.editor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.velvavo.project.AudioData;
import com.velvavo.project.MediaData;
import com.velvavo.project.Transition;
import com.velvavo.project.VideoBackground;
import com.velvavo.transcoder.App;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.R;
import com.velvavo.videoeditor.WeirdException;

import app.callback.GlUtil;
import app.edit.MediaUtils;
import app.effect.AdjustmentParams;
import app.encoder.CodecList;
import app.encoder.CodecSelector;
import app.encoder.VideoSizeInfo;
import app.util.ObjectUtils;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import audio.format.AacFormatResolver;
import audio.format.FormatResolver;
import audio.format.PassThroughFormatResolver;
import audio.format.range.MinMaxPair;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderOptions;
import com.otaliastudios.transcoder.engine.TrackType;
import app.codec.KeyedStore;
import com.otaliastudios.transcoder.sink.DefaultDataSink;
import com.otaliastudios.transcoder.sink.DataSink;
import com.otaliastudios.transcoder.source.UriDataSource;
import com.otaliastudios.transcoder.source.FilePathDataSource;
import com.otaliastudios.transcoder.source.ImageDataSource;
import com.otaliastudios.transcoder.source.DefaultDataSource;
import com.otaliastudios.transcoder.source.ClipDataSource;
import com.otaliastudios.transcoder.source.BlankAudioDataSource;
import com.otaliastudios.transcoder.source.InputException;
import com.otaliastudios.transcoder.source.DataSource;
import com.otaliastudios.transcoder.source.TrimDataSource;
import com.otaliastudios.transcoder.sink.StreamDataSink;
import render.layer.RenderItem;
import render.player.NullPlayer;
import render.player.Player;
import render.player.TransitionPlayer;
import render.player.UriResolver;
import render.transition.TransitionSet;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class VideoExporter {

    public final List<MediaData> mediaList;
    public final ArrayList<AudioData> audioList;
    public final TransitionSet overlay;
    /**
     * Two long arrays keyed together; export hands this to the options only when it holds exactly
     * two values.
     */
    public final KeyedStore<long[]> audioRange;

    public CodecList encodeSettings;
    public ExportSettingsDialog settings;
    public MinMaxPair outputSize;
    /**
     * frameRate stays -1 until set; export then falls back to 30. revision counts withTag copies.
     */
    public int overlayIndex, frameRate = -1, revision;
    public long totalDuration;
    /**
     * hasFilter stays true once any clip has a filter, while cropChanged and hasBackground are
     * overwritten per clip, so they reflect only the last clip processed.
     */
    public boolean isPassthrough, trimPrecise, silentAudio, hasImage, hasTrim, hasFilter, cropChanged, hasBackground;
    /**
     * One source per media item, in mediaList order, or null after a failed export.
     */
    public List<DataSource> tracks;
    public List<RenderItem> clips = new ArrayList<>();

    public String tag = "";

    public static boolean useTestTrim;

    /**
     * Copies references, not contents, so the lists, overlay and audioRange are shared with the
     * source; tracks, clips, totalDuration and the has* flags start fresh and are rebuilt by
     * export.
     */
    public VideoExporter(VideoExporter other) {
        this.mediaList = other.mediaList;
        this.audioList = other.audioList;
        this.overlay = other.overlay;
        this.outputSize = other.outputSize;
        this.overlayIndex = other.overlayIndex;
        this.frameRate = other.frameRate;
        this.isPassthrough = other.isPassthrough;
        this.trimPrecise = other.trimPrecise;
        this.silentAudio = other.silentAudio;
        this.audioRange = other.audioRange;
        this.encodeSettings = other.encodeSettings;
        this.settings = other.settings;
        this.revision = other.revision;
        this.tag = other.tag;
        this.encodeSettings = settings.settings;
    }

    public VideoExporter(List<MediaData> mediaList, ArrayList<AudioData> audioList, TransitionSet overlay, MinMaxPair outputSize, int frameRate, int overlayIndex, ExportSettingsDialog settings) {
        this.mediaList = mediaList;
        this.audioList = audioList;
        this.overlay = overlay;
        this.outputSize = outputSize;
        this.overlayIndex = overlayIndex;
        this.frameRate = frameRate;
        this.settings = settings;
        this.encodeSettings = settings.settings;

        // With useTestTrim set, both range arrays start at 2500; otherwise at 0.
        long start = useTestTrim ? 2500 : 0;
        long end = start + 0;
        audioRange = new KeyedStore<>(new long[]{start, start}, new long[]{end, end});

    }

    /**
     * Creates a MediaStore video row and returns its content Uri, or null if the insert gives
     * none.
     */
    public static Uri insertVideoUri(Context ctx, String name) {
        ContentResolver resolver = ctx.getContentResolver();

        Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

        ContentValues details = new ContentValues();
        details.put(MediaStore.MediaColumns.DISPLAY_NAME, name);

        String folder;
        // Scoped storage uses the standard Movies directory; otherwise StorageUtils picks the
        // folder.
        if (FeatureFlags.storage.scopedStorage) {
            folder = Environment.DIRECTORY_MOVIES;
        } else {
            folder = StorageUtils.getMoviesPath();
        }

        details.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        details.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, hence the division only on the
        // first.
        details.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        details.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());

        Uri uri = null;
        try {
            uri = resolver.insert(collection, details);
        } catch (IllegalStateException | IllegalArgumentException e) {
            // If the chosen folder is rejected, the insert is retried once with the standard
            // Movies directory; a second failure propagates.
            details.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            uri = resolver.insert(collection, details);
        }

        String ok = StorageUtils.describeUriState(uri);
        // Any state other than "true" is logged together with the collection Uri, but the Uri is
        // still returned.
        if (!"true".equals(ok)) {
            Analytics.logEventWithItemName("wrong_uri", (ok + collection.toString()));
        }

        return uri;
    }

    /**
     * Finds the audio item playing at the position encoded in tag, or null when there is no audio,
     * the tag does not parse, or nothing matches.
     */
    public AudioData findAudioAt(String tag) {

        if (!ObjectUtils.isEmpty(audioList)) {
            long currentPos;
            List<AudioClip> segments;
            try {
                // The position is the third space-separated token after "A-F": for "x A-F y 1200"
                // the substring is "A-F y 1200" and v[2] is "1200". A missing marker makes indexOf
                // return -1, so substring throws and the catch returns null.
                int index = tag.indexOf("A-F");
                String split = tag.substring(index);
                String[] v = split.split(" ");
                String pos = v[2];
                currentPos = Long.parseLong(pos);

                segments = PlaybackController.buildSegments(mediaList, audioList);
            } catch (Exception e) {
                return null;
            }

            long start = 0;
            try {
                // Durations accumulate into the end time of each segment; the first segment ending
                // after the position wins. With durations 1000 and 2000 and position 1500, the
                // sums are 1000 then 3000, so the second segment is chosen.
                for (AudioClip segment : segments) {
                    long dur = segment.getDuration();
                    start += dur;
                    if (start > currentPos) {

                        for (AudioData audioData : audioList) {
                            if (audioData.getMediaUri().equals(segment.name)) {
                                return audioData;
                            }
                        }

                        // A covering segment with no matching audio Uri ends the search with null
                        // instead of checking later segments.
                        break;
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Returns built options, or null after any failure, already logged or shown as a toast. task
     * is bound first so the task can read this state back.
     */
    public TranscoderOptions export(Context ctx, BaseTranscodeTask task) {
        task.state = this;
        List<DataSource> tracks = new ArrayList<>();

        // Only non-image clips add to totalDuration, so images do not count toward the length
        // shown by describe.
        totalDuration = 0;
        for (MediaData clip : mediaList) {

            Uri uri = Uri.parse(clip.getMediaUri());
            if (clip.isImage()) {
                hasImage = true;
                long duration = clip.getTotalDuration();

                tracks.add(new ImageDataSource(ctx, uri, duration));

            } else {

                DefaultDataSource source;
                // content Uris are opened through the resolver; anything else is treated as a file
                // path.
                if ("content".equals(uri.getScheme())) {
                    source = new UriDataSource(ctx, uri);
                } else {
                    source = new FilePathDataSource(uri.getPath());
                }

                TrimParams t = clip.getTrim();
                totalDuration += t != null ? t.duration() : clip.getTotalDuration();

                try {
                    if (trimPrecise && t != null) {

                        long start = TimeUnit.MILLISECONDS.toMicros(t.start);
                        long end = TimeUnit.MILLISECONDS.toMicros(t.end);
                        tracks.add(new ClipDataSource(source, start, end));

                    } else {
                        if (clip.shouldTrim()) {

                            long startTime = TimeUnit.MILLISECONDS.toMicros(t.start);
                            long total = clip.getTotalDuration();
                            // TrimDataSource takes the amount to drop from the end, not an end
                            // time: total 10000, start 2000, end 7000 gives 2,000,000 µs and
                            // 3,000,000 µs.
                            long endTime = TimeUnit.MILLISECONDS.toMicros(total - Math.min(t.end, clip.getTotalDuration()));

                            tracks.add(new TrimDataSource(source, startTime, endTime));

                        } else {
                            tracks.add(source);
                        }
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Clearing tracks and leaving the loop makes export return null just after the
                    // loop; the failing clip gets no render item.
                    tracks = null;
                    break;
                }
            }

            VideoBackground back = clip.rootBackground();
            Transition trans = clip.getTransition();

            AdjustmentParams tuneValues = clip.getTuneValues() != null ? clip.getTuneValues().createTranscodeParam() : null;
            if (!hasFilter) {
                hasFilter = clip.getFilter() != null;
            }

            float[] cropMatrix = MediaUtils.buildCropMatrix(clip.getCrop());
            // Compared with the identity matrix, so any crop that moves, scales or rotates counts
            // as a change.
            cropChanged = !Arrays.equals(cropMatrix, GlUtil.IDENTITY_MATRIX);

            // One render item per clip, in the same order as tracks, carrying what the renderer
            // needs per clip.
            RenderItem item = new RenderItem(
                    clip.getMediaUri(),
                    clip.mediaRatio(),
                    clip.getPositionTransform(),
                    clip.getRotation(),
                    cropMatrix,
                    tuneValues,
                    back != null ? clip.getBackground() : null,
                    trans != null ? trans.create() : null,
                    clip.getFilter());

            clips.add(item);
            hasBackground = back != null;
        }

        this.tracks = tracks;
        List<DataSource> audioFiles = null;
        if (tracks == null) {
            return null;
        }

        if (!ObjectUtils.isEmpty(audioList)) {
            try {
                audioFiles = buildAudioClips(audioList);
            } catch (IllegalArgumentException | InputException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        TranscoderOptions.Builder result = null;
        Uri fileUri = null;
        DataSink outputSink = null;
        AssetFileDescriptor outputAsset = null;

        // A random name keeps each export from overwriting an earlier file.
        String fileName = UUID.randomUUID() + ".mp4";
        boolean hasAudio = false;
        if (!isPassthrough) {
            for (DataSource t : tracks) {
                // Any non-plain source (image, clip or trim) marks the export as trimmed and
                // selects the streaming sink below.
                if (!(t instanceof DefaultDataSource)) {
                    hasTrim = true;
                    hasAudio = true;
                    break;
                }
            }
        }

        if (isPassthrough) {
            hasAudio = true;
        }

        try {
            boolean addedAudio = audioFiles != null;
            if (StorageUtils.isScopedStorage()) {

                Uri uri = insertVideoUri(ctx, fileName);
                if (uri != null) {
                    AssetFileDescriptor asset = null;
                    try {
                        asset = ctx.getContentResolver().openAssetFileDescriptor(uri, "w");
                    } catch (FileNotFoundException e) {
                        // a missing descriptor is reported below
                    }

                    if (asset != null) {
                        DataSink sink;
                        // The streaming sink takes the asset itself, while the default sink writes
                        // to its raw descriptor.
                        if (hasAudio || addedAudio) {
                            sink = new StreamDataSink(asset, 0);
                        } else {
                            FileDescriptor file = asset.getFileDescriptor();
                            sink = new DefaultDataSink(file, 0);
                        }
                        fileUri = uri;
                        result = Transcoder.into(sink);
                        outputSink = sink;
                        outputAsset = asset;
                    } else {
                        // A row whose descriptor could not be opened is deleted, and result stays
                        // null, so the check below returns null.
                        StorageUtils.deleteUri(uri, App.appContext);
                    }

                } else {
                    Toast.makeText(App.appContext, R.string.gen_not_saved, Toast.LENGTH_LONG).show();
                    return null;
                }
            } else {
                File file = StorageUtils.getOutputDir();
                file = new File(file, fileName);
                DataSink fileSink;
                if (!hasAudio && !addedAudio) {
                    fileSink = new DefaultDataSink(file.getAbsolutePath());

                } else {
                    fileSink = new StreamDataSink(file, 0);
                }

                fileUri = Uri.fromFile(file);
                result = Transcoder.into(fileSink);
                outputSink = fileSink;
            }
            // The task's flags are reset and its output Uri set before the null check, so the
            // catch block at the end can delete that Uri.
            task.released = false;
            task.prepared = false;
            task.uri = fileUri;

            if (result == null) {
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Couldn't prepare the output media uri"));
                Toast.makeText(ctx, "Couldn't write to disk", Toast.LENGTH_SHORT).show();
                return null;
            }
        } catch (IOException e) {
            File file = StorageUtils.getOutputDir();
            file = new File(file, fileName);
            Analytics.logEventWithItemName("prepare_ex", file.getAbsolutePath());
            FirebaseCrashlytics.getInstance().recordException(e);

            if (!TextUtils.isEmpty(e.getMessage())) {
                // Running out of disk space gets its own message; other I/O errors return silently
                // after logging.
                if (e.getMessage().contains("ENOSPC")) {
                    Toast.makeText(App.appContext, R.string.gen_not_enough_memory, Toast.LENGTH_LONG).show();
                }
            }

            return null;
        }

        MinMaxPair videoSize = this.outputSize;
        long videoBitRate = settings.bitRate;
        int frameRate = this.frameRate > 0 ? this.frameRate : 30;

        if (audioFiles != null) {
            for (DataSource t : audioFiles) {
                result.addDataSource(TrackType.AUDIO, t);
            }
        }

        boolean noAudio = silentAudio;
        // Index i pairs each track with its media item, relying on export having added exactly one
        // track per clip in order.
        for (int i = 0; i < tracks.size(); i++) {
            DataSource t = tracks.get(i);
            MediaData media = this.mediaList.get(i);

            // When separate audio was built, each clip contributes only video, so the clips' own
            // sound is left out.
            if (audioFiles != null) {
                result.addDataSource(TrackType.VIDEO, t);
            } else if (t instanceof ImageDataSource) {
                result.addDataSource(TrackType.VIDEO, t);
            } else {
                // With silentAudio set, the clip's isSilent flag decides; otherwise the clip is
                // silent when it has no audio.
                boolean silent = noAudio ? media.isSilent() : !media.hasAudio();
                if (silent) {
                    result.addDataSource(TrackType.VIDEO, t); //audio track is silent or unavailable. Ignore the audio.

                    // With several clips, a blank audio span of the clip's duration fills the gap
                    // its missing sound leaves in the audio timeline; a single clip gets no audio
                    // track.
                    if (mediaList.size() > 1) {
                        // add a silent audio track
                        long duration = TimeUnit.MILLISECONDS.toMicros(media.getDuration());
                        DataSource silent2 = new BlankAudioDataSource(duration);
                        result.addDataSource(TrackType.AUDIO, silent2);
                    }

                } else {
                    // A clip with sound is added to both track lists, so its audio and video come
                    // from the same source.
                    result.audioTracks.add(t);
                    result.videoTracks.add(t);
                }
            }
        }

        result.items.addAll(this.clips);
        int audioEngine;

        // Precise trimming does not keep engine 0; it is raised to 1, and the result also sets the
        // AAC resolver's input size class.
        if (trimPrecise && settings.audioEngine == 0) {
            audioEngine = 1;
        } else {
            audioEngine = settings.audioEngine;
        }

        FormatResolver formatResolver;
        // With silentAudio set, the audio format is passed through instead of encoding to AAC.
        if (noAudio) {
            formatResolver = new PassThroughFormatResolver();
        } else {
            AacFormatResolver.AacFormatBuilder resolverBuilder = AacFormatResolver.builder();
            resolverBuilder.inputSizeClass = audioEngine;
            formatResolver = resolverBuilder.build();
        }
        try {
            DefaultVideoStrategy.Config configs = new DefaultVideoStrategy.Config();
            configs.size = videoSize;
            configs.bitRate = videoBitRate;
            configs.frameRate = frameRate;
            // Quality 3 and H.264 are fixed; size, bit rate and frame rate come from this instance
            // and the settings.
            configs.quality = 3;
            configs.mime = "video/avc";

            result.videoTrackStrategy = new DefaultVideoStrategy(configs);
            result.overlay = overlay;
            result.trimPrecise = trimPrecise;

            if (audioRange != null) {
                if (audioRange.values.size() == 2) {
                    result.audioRange = audioRange;
                }
            }

            Player player;
            // The transition player is created only when an image is present, and it loads
            // definitions from the "transitions/" asset folder.
            if (!hasImage) {
                player = new NullPlayer();
            } else {
                UriResolver resolver = name -> StorageUtils.readAssetText("transitions/" + name);
                player = new TransitionPlayer(ctx, resolver);
            }
            result.player = player;
            result.formatResolver = formatResolver;
            // Listener callbacks are posted to the main thread, so the task can update the UI
            // directly.
            result.setListenerHandler(new Handler(Looper.getMainLooper()));
            result.setListener(task);
            result.codecList = encodeSettings;
            return result.build();

        } catch (Exception e) {
            // Any build failure releases the sink, closes the asset and deletes the output entry,
            // so no empty file is left behind.
            FirebaseCrashlytics.getInstance().recordException(e);
            if (outputSink != null) {
                try {
                    outputSink.release();
                } catch (Exception ignored) {
                }
            }
            if (outputAsset != null) {
                try {
                    outputAsset.close();
                } catch (IOException ignored) {
                }
            }
            StorageUtils.deleteUri(task.uri, App.appContext);
            return null;
        }
    }

    /**
     * Returns a compact audio timeline, such as " P.0-1500,M.1500-3000,", with P for active and M
     * for inactive segments; it returns an empty string when there is no audio and "-EX" if
     * building fails.
     */
    public String timelineSignature() {
        String res = "";
        if (!ObjectUtils.isEmpty(audioList)) {

            List<AudioClip> segments;
            StringBuilder builder;

            try {
                segments = PlaybackController.buildSegments(mediaList, audioList);
                builder = new StringBuilder(" ");
            } catch (Exception e) {
                res = "-EX";
                return res;
            }
            try {
                for (AudioClip segment : segments) {
                    // Zero-length segments are left out of the signature, just as buildAudioClips
                    // skips them.
                    if (segment.getDuration() == 0) {
                        continue;
                    }

                    builder.append(segment.active ? "P." : "M.");
                    builder.append(segment.startPosition).append("-");
                    builder.append(segment.endPosition).append(",");
                }

                res = builder.toString();
            } catch (Exception e) {
                res = "-EX";
                return res;
            }

        }
        return res;
    }

    /**
     * Turns the audio timeline into one source per segment: real audio for active segments longer
     * than 50, and blank audio for the rest.
     */
    public final List<DataSource> buildAudioClips(List<AudioData> audioList) {
        List<DataSource> audioFiles = new ArrayList<>();
        List<AudioClip> tempSegments = PlaybackController.buildSegments(mediaList, audioList);
        for (AudioClip segment : tempSegments) {
            if (segment.getDuration() == 0) {
                continue;
            }
            if (segment.active && segment.getDuration() > 50) {
                Uri uri = Uri.parse(segment.name);

                DefaultDataSource source;
                if ("content".equals(uri.getScheme())) {
                    source = new UriDataSource(App.appContext, uri);
                } else {
                    source = new FilePathDataSource(uri.getPath());
                }

                long start = segment.startPosition;
                long end = segment.endPosition;
                long endTime = segment.position;
                // Engine 3 marks the source as trimmed at the end, and at the start only when
                // start is past 0.
                if (settings.audioEngine == 3) {

                    source.hasStart = start > 0;
                    source.trimmedEnd = true;
                }

                if (trimPrecise) {
                    audioFiles.add(new ClipDataSource(source, TimeUnit.MILLISECONDS.toMicros(start), TimeUnit.MILLISECONDS.toMicros(end)));
                } else {
                    long trimStart = TimeUnit.MILLISECONDS.toMicros(start);
                    // As with video, the end value is the amount cut from the tail: position 8000,
                    // start 1000 and end 6000 give 1,000,000 µs and 2,000,000 µs.
                    long trimEnd = TimeUnit.MILLISECONDS.toMicros(endTime - Math.min(end, endTime));
                    audioFiles.add(new TrimDataSource(source, trimStart, trimEnd));
                }

            } else {
                // Segment durations are in milliseconds, so times 1000 gives the microseconds
                // BlankAudioDataSource takes.
                audioFiles.add(new BlankAudioDataSource(segment.getDuration() * 1000));
            }

        }
        return audioFiles;
    }

    /**
     * Takes the encoder's chosen size and frame rate, storing width as min and height as max after
     * CodecSelector.div by 2.
     */
    public void applyOutputSize(VideoSizeInfo sizeInfo) {
        MinMaxPair previous = this.outputSize;
        if (sizeInfo.width < 0 || sizeInfo.height < 0) {
            // Negative dimensions are only logged; the size is still applied.
            FirebaseCrashlytics.getInstance().recordException(new WeirdException("Input: " + previous.min + "x" + previous.max + ", Save: " + sizeInfo.width + "x" + sizeInfo.height));
        }
        MinMaxPair size = new MinMaxPair(CodecSelector.div(sizeInfo.width, 2), CodecSelector.div(sizeInfo.height, 2));
        this.outputSize = size;
        this.frameRate = sizeInfo.frameRate;

        // A size that differs from the earlier one is recorded as a non-fatal report, without
        // undoing the change.
        if (previous.min != this.outputSize.min || previous.max != this.outputSize.max) {
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(String.format("Unexpected size change %sx%s %sx%s",
                    previous.min, previous.max, this.outputSize.min, this.outputSize.max)));
        }
    }

    /**
     * Returns a copy carrying the new tag and a revision one higher, leaving this instance
     * unchanged.
     */
    public VideoExporter withTag(String tag) {
        VideoExporter result = new VideoExporter(this);
        result.tag = tag;
        result.revision++;
        return result;
    }

    /**
     * Summarizes the export for logs, e.g. "1280x720-15s..MIMG:Aud" for a 15000 ms silent first
     * clip with images and audio. mediaList must not be empty, because the first item is read.
     */
    public String describe() {
        StringBuilder text = new StringBuilder();
        text.append(String.format(Locale.US, "%dx%d", this.outputSize.min, this.outputSize.max));
        text.append(String.format(Locale.US, "-%ds.", totalDuration / 1000));
        text.append(mediaList.get(0).isSilent() ? ".M" : "")
                .append(hasImage ? "IMG" : "")
                .append(audioList != null ? ":Aud" : "")
                .append(hasTrim ? ":Trim" : "")
                .append(overlay != null ? ":Ov-" + overlayIndex : "")
                .append(cropChanged ? ":Crop" : "")
                .append(hasFilter ? ":ft" : "")
                .append(hasBackground ? ":Back" : "");
        return text.toString();
    }

}
