/*
 * Picks platform codecs for a MIME type and adjusts an encoder MediaFormat until the chosen codec
 * reports it can take it. findCodecs walks the cached MediaCodecList, filters by direction, alias
 * and device quirks, and wraps each match through processMime. For video, adjustFormat checks size
 * and rate with supportsSizeAndRate. When the codec refuses them, it derives a new size either
 * through computeConfig or through fallbackSizeInfo plus alignToRange, then clamps the bitrate;
 * for audio it clamps bitrate and sample rate. When a codec gives no video capabilities, the size
 * helpers fall back to 20 to 1080 on both sides with an alignment of 2.
 */
package app.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Range;

import app.editor.Analytics;
import app.editor.overlay.EditorUtils;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Locale;

public class CodecSelector {

    /**
     * Filled on the first findCodecs call and reused afterwards, so later changes to listFlags
     * don't rebuild it.
     */
    public MediaCodecInfo[] codecInfos;
    /**
     * Passed to the MediaCodecList constructor; 0 is MediaCodecList.REGULAR_CODECS.
     */
    public int listFlags = 0;

    /**
     * Rounds to the nearest multiple of minDiff, with ties going up through Math.round: div(1081,
     * 16) is round(67.56) = 68 times 16, giving 1088.
     */
    public static int div(float value, int minDiff) {
        return Math.round(value / minDiff) * minDiff;
    }

    /**
     * Prefers the nearest aligned value, and falls back to stepping inputSize toward the range
     * when that value crosses a bound. With range 96..1912, input 1919 and minDiff 16, div gives
     * 1920, which is above the upper bound, so 1919 is stepped down to 1904. The stepped value
     * isn't checked against the range again, and a null range skips all bound checks.
     */
    public static int alignToRange(Range<Integer> range, int inputSize, int minDiff) {

        int at = CodecSelector.div(inputSize, minDiff);

        if (range == null)
            return at;

        if (at > range.getUpper()) {
            at = inputSize;

            while (at % minDiff != 0) {
                at--;
            }

        } else if (at < range.getLower()) {
            at = inputSize;
            while (at % minDiff != 0) {
                at++;
            }
        }
        return at;
    }

    /**
     * Fits width x height into the codec's supported sizes while keeping the aspect ratio. It
     * packs the result, the alignments and the top frame rate into a CodecCandidate, with the
     * requested size stored alongside. Any exception along the way goes to Crashlytics, and the
     * candidate is then built from fallbackSizeInfo instead, with widthDiff 0 and a message
     * starting with _exception_.
     */
    public static CodecCandidate computeConfig(int width, int height, com.google.android.exoplayer2.mediacodec.MediaCodecInfo codec, boolean test) {

        // Collects short markers of what went wrong; the text ends up in the candidate and in
        // Crashlytics reports.
        StringBuilder refErrorMsg = new StringBuilder();
        CodecCandidate candidate;
        int w = width;
        int h = height;

        try {
            MediaCodecInfo.VideoCapabilities videoCapabilities = null;

            if (codec.capabilities != null) {
                if (codec.capabilities.getVideoCapabilities() != null) {
                    videoCapabilities = codec.capabilities.getVideoCapabilities();
                }
            }

            final Range<Integer> heightRange;
            final Range<Integer> widthRange;
            final int widthAlign;
            final int heightAlign;

            if (videoCapabilities == null) {
                heightRange = new Range<>(20, 1080);
                widthRange = new Range<>(20, 1080);
                widthAlign = heightAlign = 2;
            } else {
                heightRange = videoCapabilities.getSupportedHeights();
                widthRange = videoCapabilities.getSupportedWidths();
                widthAlign = videoCapabilities.getWidthAlignment();
                heightAlign = videoCapabilities.getHeightAlignment();
            }

            // Every rescale below uses the ratio of the original request, so repeated clamping
            // doesn't drift from it.
            final double ratio = width / (double) height;

            // Only raising a side to a lower bound, or ending up out of range after alignment,
            // marks the size modified; clamping to an upper bound doesn't. A modified size skips
            // the per-width height search below.
            boolean modified = false;

            if (widthRange.getLower() > w) {
                modified = true;
                w = widthRange.getLower();
                h = (int) Math.round(w / ratio);
            }

            if (heightRange.getLower() > h) {
                modified = true;
                h = heightRange.getLower();
                w = (int) Math.round(h * ratio);
            }

            // Each clamp rescales the other side from the ratio. Example with widths 96..1920,
            // heights 96..1088, alignment 2 and input 4000x3000: the width clamp gives 1920x1440,
            // the height clamp gives 1088 and round(1088 * 1.333) = 1451, and alignment turns 1451
            // into 1452, leaving 1452x1088.
            if (widthRange.getUpper() < w) {
                w = widthRange.getUpper();
                h = (int) Math.round(w / ratio);
            }

            if (heightRange.getUpper() < h) {
                h = heightRange.getUpper();
                w = (int) Math.round(h * ratio);
            }

            // Alignment runs after clamping and can still push a side outside its range, which the
            // two checks below catch.
            w = alignToRange(widthRange, w, widthAlign);
            h = alignToRange(heightRange, h, heightAlign);

            if (!widthRange.contains(w)) {
                modified = true;
                refErrorMsg.append("Fw.").append(w);
            }

            if (!heightRange.contains(h)) {
                modified = true;
                refErrorMsg.append("Fh.").append(h);
            }

            int widthDiff = 0;

            try {
                if (!modified && (videoCapabilities != null)) {

                    // Limits on the whole range don't guarantee every pair, so the platform is
                    // asked which heights are allowed for this exact width.
                    Range<Integer> supportedHeights = videoCapabilities.getSupportedHeightsFor(w);

                    if (!supportedHeights.contains(h)) {
                        double refRatio = width / (double) height;
                        int minWidth = Math.max(videoCapabilities.getSupportedWidths().getLower(), 256);
                        int widthAlign2 = videoCapabilities.getWidthAlignment();
                        int heightAlign2 = videoCapabilities.getHeightAlignment();

                        // step the width down until an aligned height is supported for it
                        int testW = w;
                        // Each pass drops the width by 32 and aligns it down, derives a height
                        // from the original ratio, and accepts the first width whose allowed
                        // heights hold an aligned value near that height. The bound is checked
                        // before the decrement, so the last width tried can fall below minWidth.
                        // widthDiff records the shrink as a negative number.
                        while (testW >= minWidth) {
                            testW -= 32;

                            while (testW % widthAlign2 != 0) {
                                testW--;
                            }

                            Range<Integer> heightRange2 = videoCapabilities.getSupportedHeightsFor(testW);
                            int testH = (int) (Math.round(testW / refRatio));
                            int validHeight = alignedWithin(heightRange2, testH, heightAlign2);
                            if (validHeight != Integer.MIN_VALUE) {
                                h = validHeight;
                                widthDiff = testW - w;
                                w = testW;
                                break;
                            }
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // getSupportedHeightsFor throws for a width the codec doesn't support. The search
                // then stops, and w and h keep the aligned values from above.
                widthDiff = 0;
            }

            Range<Double> fpsRange = null;

            try {
                if (videoCapabilities != null)
                    fpsRange = videoCapabilities.getSupportedFrameRatesFor(w, h);
            } catch (Exception e) {
                fpsRange = null;
            }

            // Takes the highest supported rate for the final size, truncated to int, or -1 when
            // there are no capabilities or the lookup failed.
            int fps = (int) (fpsRange != null ? fpsRange.getUpper() : -1.0);

            // With test set, an unsupported final size and rate, or missing capabilities, is
            // reported to Crashlytics. The candidate is still returned.
            if (test) {
                if (videoCapabilities != null && !videoCapabilities.areSizeAndRateSupported(w, h, fps)) {
                    refErrorMsg.append(" ")
                            .append(codec.name)
                            .append(" Not Supported: ")
                            .append(w).append("x").append(h)
                            .append("x").append(fps);

                    if (videoCapabilities.isSizeSupported(w, h)) {
                        refErrorMsg.append(", Sizes are good. ");
                    } else {
                        refErrorMsg.append(" Sizes are bad. ")
                                .append("alignments-").append(widthAlign).append("x").append(heightAlign)
                                .append("widthDiff-").append(widthDiff);
                    }

                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(refErrorMsg.toString()));

                } else if (videoCapabilities == null) {
                    refErrorMsg.append(", videoCapabilities is null");
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(refErrorMsg.toString()));
                }

            }

            // The frame rate goes into the slot that VideoSizeInfo and adjustFormat read back as
            // profile.
            candidate = new CodecCandidate(codec.hardwareAccelerated, codec, width, height, w, h, new int[]{widthAlign, heightAlign}, fps, widthDiff, refErrorMsg.toString());

        } catch (Exception exception) {
            String message = refErrorMsg.toString() + " " + exception.getMessage();
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(message));
            VideoSizeInfo info = fallbackSizeInfo(codec, width, height);
            message = "_exception_" + exception.getMessage();
            candidate = new CodecCandidate(info.hardware, info.codecInfo, width, height, info.width, info.height, info.alignments, info.frameRate, 0, message);
        }

        return candidate;
    }

    /**
     * Gives a simpler size fit, used when computeConfig fails and on the non-logging path of
     * adjustFormat. It clips the width to its range, then clamps the height to the heights allowed
     * for that width and rebuilds the width from the ratio; no alignment happens here. For
     * 4000x3000, with widths up to 1920 and heights for 1920 of 96..1088, the clipped size is
     * 1920x1440 and the height clamp returns 1451x1088. The result also carries the ranges,
     * alignments and codec, so callers can align it.
     */
    public static VideoSizeInfo fallbackSizeInfo(com.google.android.exoplayer2.mediacodec.MediaCodecInfo codec, int width, int height) {
        int outWidth;  //width
        int outHeight; //height
        int fps;       //fps

        MediaCodecInfo.VideoCapabilities videoCapabilities = null;

        if (codec.capabilities != null) {
            if (codec.capabilities.getVideoCapabilities() != null) {
                videoCapabilities = codec.capabilities.getVideoCapabilities();
            }
        }

        final Range<Integer> heightRange;
        final Range<Integer> widthRange;
        final int[] alignments = new int[2];

        if (videoCapabilities == null) {
            heightRange = new Range<>(20, 1080);
            widthRange = new Range<>(20, 1080);
            alignments[0] = alignments[1] = 2;
        } else {
            heightRange = videoCapabilities.getSupportedHeights();
            widthRange = videoCapabilities.getSupportedWidths();
            alignments[0] = videoCapabilities.getWidthAlignment();
            alignments[1] = videoCapabilities.getHeightAlignment();
        }

        final float ratio = (width * 1f) / height;

        if (widthRange.contains(width)) {
            // Per-width height lookups can throw, and the codec-wide height range is then used
            // instead.
            try {
                if (videoCapabilities != null) {
                    Range<Integer> supportedHeightsFor = videoCapabilities.getSupportedHeightsFor(width);
                    int[] size = computeSizeInRange(supportedHeightsFor, width, height, ratio);
                    outWidth = size[0];
                    outHeight = size[1];
                } else {
                    int[] size = computeSizeInRange(heightRange, width, height, ratio);
                    outWidth = size[0];
                    outHeight = size[1];
                }
            } catch (Exception e) {
                int[] size = computeSizeInRange(heightRange, width, height, ratio);
                outWidth = size[0];
                outHeight = size[1];
            }
        } else {
            // An out-of-range width snaps to whichever bound it crossed, and the height follows
            // from the float ratio.
            int clippedWidth = width > widthRange.getUpper() ? widthRange.getUpper() : widthRange.getLower();
            int clippedHeight = Math.round(clippedWidth / ratio);

            try {
                if (videoCapabilities != null) {
                    Range<Integer> supportedHeightsFor = videoCapabilities.getSupportedHeightsFor(clippedWidth);
                    int[] size = computeSizeInRange(supportedHeightsFor, clippedWidth, clippedHeight, ratio);
                    outWidth = size[0];
                    outHeight = size[1];
                } else {
                    int[] size = computeSizeInRange(heightRange, clippedWidth, clippedHeight, ratio);
                    outWidth = size[0];
                    outHeight = size[1];
                }
            } catch (Exception e) {
                int[] size = computeSizeInRange(heightRange, clippedWidth, clippedHeight, ratio);
                outWidth = size[0];
                outHeight = size[1];
            }
        }

        Range<Double> fpsRange = null;
        try {
            if (videoCapabilities != null)
                fpsRange = videoCapabilities.getSupportedFrameRatesFor(outWidth, outHeight);
        } catch (Exception e) {
        }
        fps = (int) (fpsRange != null ? fpsRange.getUpper() : -1.0);

        VideoSizeInfo sizeInfo = new VideoSizeInfo(outWidth, outHeight, fps, codec.hardwareAccelerated);
        sizeInfo.alignments = alignments;
        sizeInfo.widthRange = widthRange;
        sizeInfo.heightRange = heightRange;
        sizeInfo.codecInfo = codec;
        return sizeInfo;
    }

    /**
     * For Util.SDK_INT below 29 this is guessed from the codec name. "arc." names are never software-only,
     * and any name outside the "omx." and "c2." families counts as software-only.
     */
    public static boolean isSoftwareOnly(MediaCodecInfo mediaCodecInfo) {
        if (Util.SDK_INT >= 29) {
            return mediaCodecInfo.isSoftwareOnly();
        } else {
            String codecName = mediaCodecInfo.getName().toLowerCase(Locale.US);

            if (codecName.startsWith("arc.")) {
                return false;
            }
            // Names starting with omx.sec. count only when they also contain .sw.; among other
            // omx. names, only omx.google., omx.ffmpeg. and one named qcom decoder are
            // software-only.
            return codecName.startsWith("omx.google.")
                    || codecName.startsWith("omx.ffmpeg.")
                    || (codecName.startsWith("omx.sec.") && codecName.contains(".sw."))
                    || codecName.equals("omx.qcom.video.decoder.hevcswvdec")
                    || codecName.startsWith("c2.android.")
                    || codecName.startsWith("c2.google.")
                    || (!codecName.startsWith("omx.") && !codecName.startsWith("c2."));
        }
    }

    /**
     * A frame rate of -1, or zero or below, means only the size is checked; a positive rate is
     * floored first. A codec without video capabilities is reported as unsupported.
     */
    @TargetApi(21)
    public static boolean supportsSizeAndRate(com.google.android.exoplayer2.mediacodec.MediaCodecInfo codec, int width, int height, double frameRate) {
        if (codec.capabilities != null) {
            MediaCodecInfo.VideoCapabilities video = codec.capabilities.getVideoCapabilities();
            if (video != null) {
                if (frameRate != -1.0
                        && !(frameRate <= 0.0)) {
                    return video.areSizeAndRateSupported(width, height, Math.floor(frameRate));
                } else {
                    return video.isSizeSupported(width, height);
                }
            }
        }
        return false;
    }

    /**
     * Edits format in place and returns whether the codec accepts it. For video it reads width,
     * height, frame rate and bitrate with getInteger, so a missing key throws out of this method.
     * It rewrites size, rate and a freshly estimated bitrate only when the derived values pass
     * supportsSizeAndRate; otherwise the original size stays and false is returned. The bitrate
     * clamp further down runs in both cases, and audio always returns true.
     */
    public static boolean adjustFormat(com.google.android.exoplayer2.mediacodec.MediaCodecInfo codec, MediaFormat format, CodecList statsCache) {

        boolean support = true;

        if (MimeTypes.isVideo(format.getString(MediaFormat.KEY_MIME))) {

            int outWidth;
            int outHeight;
            int outFps;

            final int width = format.getInteger(MediaFormat.KEY_WIDTH);
            final int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            final int fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);

            support = supportsSizeAndRate(codec, width, height, fps);

            if (!support) {

                if (CodecList.logEnabled) {
                    // The mismatch between the stored setting and the input is reported only when
                    // the cached fallback names this same codec.
                    if (statsCache.fallback != null && codec.name.equals(statsCache.fallback.format.name)) {
                        String message = new StringBuilder("Codec params don't match ")
                                .append(codec.name).append("\n")
                                .append(String.format(Locale.US, "Setting - %d,%d,%d", statsCache.fallback.width, statsCache.fallback.height, statsCache.fallback.profile)).append("\n")
                                .append(String.format(Locale.US, "Input - %d,%d,%d", width, height, fps)).append("\n Error:")
                                .append(statsCache.fallback.codecName)
                                .toString();
                        FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(message));
                    }
                }

                String testSt = CodecList.logEnabled ? "new_" : "";
                Analytics.logEventWithItemName(testSt + "wrong_config",
                        String.format(Locale.US, "Input - %d,%d,%d: Cdc - %s", width, height, fps, codec.name));

                // The logging path sizes through computeConfig. The other path uses
                // fallbackSizeInfo and aligns to the codec's own alignments only when
                // CodecList.forceSoftware is set, otherwise to 2. Either way the rate is capped at
                // the codec's top rate, or at 30 when that is unknown (-1).
                if (CodecList.logEnabled) {
                    CodecCandidate codecCandidate = computeConfig(width, height, codec, false);
                    outWidth = codecCandidate.width;
                    outHeight = codecCandidate.height;
                    outFps = Math.min(fps, codecCandidate.profile == -1 ? 30 : codecCandidate.profile);
                } else {

                    VideoSizeInfo sizeInfo = fallbackSizeInfo(codec, width, height);

                    outWidth = alignToRange(sizeInfo.widthRange, sizeInfo.width, CodecList.forceSoftware && sizeInfo.alignments != null ? sizeInfo.alignments[0] : 2);
                    outHeight = alignToRange(sizeInfo.heightRange, sizeInfo.height, CodecList.forceSoftware && sizeInfo.alignments != null ? sizeInfo.alignments[1] : 2);
                    outFps = Math.min(fps, sizeInfo.frameRate == -1 ? 30 : sizeInfo.frameRate);
                }

                support = supportsSizeAndRate(codec, outWidth, outHeight, outFps);

                if (support) {
                    format.setInteger(MediaFormat.KEY_WIDTH, outWidth);
                    format.setInteger(MediaFormat.KEY_HEIGHT, outHeight);
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, outFps);
                    // The bitrate is re-estimated from the new size and rate before the range
                    // clamp below.
                    bitrate = (int) EditorUtils.estimateBitrate(outWidth, outHeight, outFps);
                    format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                } else {
                    Analytics.logEventWithItemName(testSt + "wrong_config_2",
                            String.format(Locale.US, "Input - %d,%d,%d: Cdc - %s", outWidth, outHeight, outFps, codec.name));
                }

            }

            Range<Integer> bitrateRange = null;

            if (codec.capabilities != null) {
                if (codec.capabilities.getVideoCapabilities() != null)
                    bitrateRange = codec.capabilities.getVideoCapabilities().getBitrateRange();
            }

            // Without video capabilities, the allowed bitrate is taken as 0 to 1000000.
            if (bitrateRange == null)
                bitrateRange = new Range<>(0, 1000000);

            // Out-of-range bitrates are logged and clamped, so a 2000000 request against the
            // default range becomes 1000000.
            if (!bitrateRange.contains(bitrate)) {
                Analytics.logEventWithItemName("wrong_bitrate", String.format(Locale.US, "Input:%d Support:%s. Cdc - %s",
                        bitrate, bitrateRange.toString(), codec.name));
                bitrate = bitrateRange.clamp(bitrate);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            }


        } else {
            MediaCodecInfo.AudioCapabilities audioCapabilities = null;
            if (codec.capabilities != null)
                audioCapabilities = codec.capabilities.getAudioCapabilities();

            // An audio codec without audio capabilities leaves the format as it is.
            if (audioCapabilities == null) {
                return true;
            }

            try {
                int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                format.setInteger(MediaFormat.KEY_BIT_RATE, audioCapabilities.getBitrateRange().clamp(bitrate));
                int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                Range<Integer>[] supportedSampleRateRanges = audioCapabilities.getSupportedSampleRateRanges();
                // An empty list of ranges leaves the sample rate untouched.
                if (supportedSampleRateRanges.length > 0) {

                    boolean bad = !audioCapabilities.isSampleRateSupported(sampleRate);

                    if (bad) {
                        // Picks the upper end of the last range lying wholly below the requested
                        // rate, or the first range's lower bound when none does. With ranges
                        // 8000..24000 and 44100..48000 walked in that order, 32000 becomes 24000,
                        // 96000 becomes 48000 and 4000 becomes 8000. Only a raised rate, like the
                        // last one, is logged as sampleR_bad.
                        int result = supportedSampleRateRanges[0].getLower();
                        for (Range<Integer> range : supportedSampleRateRanges) {
                            if (sampleRate <= range.getUpper())
                                break;
                            result = range.getUpper();
                        }

                        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, result);

                        if (result > sampleRate)
                            Analytics.logEventWithItemName("sampleR_bad", sampleRate + "->" + result);
                    }
                }

            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
            // Any failure, such as a missing key, goes to Crashlytics, and the format keeps whatever was
            // already set.
            return true;
        }

        return support;
    }

    /**
     * Keeps the pair when the height fits. Otherwise the height snaps to the crossed bound and the
     * width is rebuilt from the ratio, ignoring the width passed in. With bounds 96..1088 and
     * ratio 1.333, height 1440 yields {1451, 1088}.
     */
    public static int[] computeSizeInRange(Range<Integer> clamper, int width, int height, float ratio) {

        if (clamper.contains(height)) {
            return new int[]{width, height};
        } else if (height > clamper.getUpper()) {
            return new int[]{Math.round(clamper.getUpper() * ratio), clamper.getUpper()};
        } else {
            return new int[]{Math.round(clamper.getLower() * ratio), clamper.getLower()};
        }
    }

    /**
     * Finds an aligned height inside heightRange2 near i, or returns Integer.MIN_VALUE when there
     * is none. The nearest multiple is tried first; if it misses, i is stepped to a multiple in
     * the other direction. With range 96..1080, i 1084 and alignment 16, div gives 1088, which is
     * outside, so i steps down to 1072. An i that is already aligned but out of range returns
     * MIN_VALUE straight away.
     */
    public static int alignedWithin(Range<Integer> heightRange2, int i, int heightAlign2) {
        int r = div(i, heightAlign2);

        if (heightRange2.contains(r)) {
            return r;
        } else if (r > i) {
            // true when taking reference to init width we round up height.
            int h = i;
            while (h % heightAlign2 != 0) {
                h--;
            }
            if (heightRange2.contains(h)) {
                return h;
            }

        } else if (r < i) {
            int h = i;
            while (h % heightAlign2 != 0) {
                h++;
            }
            if (heightRange2.contains(h)) {
                return h;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The MediaCodecList is built once and cached in codecInfos, so listFlags must be set before
     * the first call. Aliases are skipped when Util.SDK_INT is at least 29.
     */
    public ArrayList<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> findCodecs(String mimeType, boolean decoder) {

        if (codecInfos == null) {
            MediaCodecList codecList = new MediaCodecList(listFlags);
            codecInfos = codecList.getCodecInfos();
        }

        // Results follow the platform list order, with at most one entry per codec.
        final int codecLength = codecInfos.length;
        ArrayList<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> outCodecs = new ArrayList<>();

        for (int index = 0; index < codecLength; index++) {

            if (codecInfos == null) {
                MediaCodecList codecList = new MediaCodecList(listFlags);
                codecInfos = codecList.getCodecInfos();
            }

            MediaCodecInfo mediaCodecInfo = codecInfos[index];
            boolean codecEncoder = mediaCodecInfo.isEncoder();

            // decoder true takes decoders, false takes encoders
            if (!(decoder && codecEncoder
                    || (!decoder && !codecEncoder))
                    && !(Util.SDK_INT >= 29 && mediaCodecInfo.isAlias())) {

                String codecName = mediaCodecInfo.getName();

                if (platformCheck(mediaCodecInfo, codecName, decoder, mimeType)) {
                    String[] supportedCodecTypes = mediaCodecInfo.getSupportedTypes();
                    String codecMimeType = null;
                    // The match ignores case, but the codec's own spelling is kept for the
                    // capability lookup.
                    for (String supportedType : supportedCodecTypes) {
                        if (supportedType.equalsIgnoreCase(mimeType)) {
                            codecMimeType = supportedType;
                            break;
                        }
                    }

                    // codecs that declare the type under a vendor-specific name
                    if (codecMimeType == null) {
                        if (mimeType.equals("video/dolby-vision")) {
                            if ("OMX.MS.HEVCDV.Decoder".equals(codecName)) {
                                codecMimeType = "video/hevcdv";
                            } else if ("OMX.RTK.video.decoder".equals(codecName)
                                    || "OMX.realtek.video.decoder.tunneled".equals(codecName)) {
                                codecMimeType = "video/dv_hevc";
                            }
                        } else if (mimeType.equals("audio/alac") && "OMX.lge.alac.decoder".equals(codecName)) {
                            codecMimeType = "audio/x-lg-alac";
                        } else if (mimeType.equals("audio/flac") && "OMX.lge.flac.decoder".equals(codecName)) {
                            codecMimeType = "audio/x-lg-flac";
                        }
                    }

                    if (codecMimeType != null) {
                        processMime(mediaCodecInfo, codecName, codecMimeType, mimeType, outCodecs);
                    }
                }
            }
        }
        return outCodecs;
    }

    /**
     * The MediaCodecInfo entry carries both the requested MIME type and the codec's spelling of it.
     */
    private void processMime(MediaCodecInfo mediaCodecInfo, String codecName, String codecMimeType, String mimeType, ArrayList<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> outCodecs) {
        final MediaCodecInfo.CodecCapabilities capabilities;
        try {
            capabilities = mediaCodecInfo.getCapabilitiesForType(codecMimeType);
            boolean hardwareAccelerated;
            boolean softwareOnly;
            // Before API 29, hardware acceleration is simply taken as the opposite of the
            // name-based software-only guess.
            if (Util.SDK_INT >= 29) {
                hardwareAccelerated = mediaCodecInfo.isHardwareAccelerated();
                softwareOnly = isSoftwareOnly(mediaCodecInfo);
            } else {
                hardwareAccelerated = !isSoftwareOnly(mediaCodecInfo);
                softwareOnly = isSoftwareOnly(mediaCodecInfo);
            }

            outCodecs.add(com.google.android.exoplayer2.mediacodec.MediaCodecInfo.newInstance(codecName, mimeType, codecMimeType, capabilities, hardwareAccelerated, softwareOnly, false, false, false));

        } catch (Exception exception) {
            // codecs whose capabilities can't be read are skipped
        }
    }

    /**
     * Excludes two named AAC decoders on the listed samsung devices when Util.SDK_INT is below 24,
     * and one named decoder for audio/eac3-joc.
     */
    private boolean platformCheck(MediaCodecInfo mediaCodecInfo, String codecName, boolean decoder, String mimeType) {
        return !(Util.SDK_INT < 24
                && ("OMX.SEC.aac.dec".equals(codecName) || "OMX.Exynos.AAC.Decoder".equals(codecName))
                && "samsung".equals(Util.MANUFACTURER)
                && (Util.DEVICE.startsWith("zeroflte") || Util.DEVICE.startsWith("zerolte")
                || Util.DEVICE.startsWith("zenlte") || "SC-05G".equals(Util.DEVICE)
                || "marinelteatt".equals(Util.DEVICE)
                || "404SC".equals(Util.DEVICE) || "SC-04G".equals(Util.DEVICE)
                || "SCV31".equals(Util.DEVICE)))
                && !("audio/eac3-joc".equals(mimeType) && "OMX.MTK.AUDIO.DECODER.DSPAC3".equals(codecName));
    }
}
