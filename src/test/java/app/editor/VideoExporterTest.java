/*
 * Exports two clips, one trimmed with sound and one whole without sound, and checks the
 * TranscoderOptions that VideoExporter builds. It checks one video and one audio source per clip,
 * silence for the soundless clip, the total length, the output Uri and the listener. clip builds a
 * 1024-byte file with a 5 s duration and a 1280x720 size; only the trim and the audio track status
 * vary between clips.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.otaliastudios.transcoder.TranscoderOptions;
import com.otaliastudios.transcoder.source.BlankAudioDataSource;
import com.otaliastudios.transcoder.source.DefaultDataSource;
import com.otaliastudios.transcoder.source.TrimDataSource;
import com.velvavo.project.MediaData;
import com.velvavo.transcoder.CropParams;
import com.velvavo.transcoder.TrimParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import audio.format.range.MinMaxPair;
import testing.AppTest;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class VideoExporterTest extends AppTest {

    /**
     * The audio track status is passed as given: the test uses 2 for the clip whose sound is kept
     * and 0 for the one that gets silence.
     */
    static MediaData clip(String name, long start, long end, int audioTrackStatus) throws Exception {
        MediaData media = new MediaData(Uri.fromFile(Device.mediaFile(name, 1024)).toString(), 5_000,
                new TrimParams(start, end), new CropParams());
        media.setWidth(1280);
        media.setHeight(720);
        media.setAudioTrackStatus(audioTrackStatus);
        return media;
    }

    @Test
    public void eachClipBecomesATrackAndAClipWithoutSoundGetsSilence() throws Exception {
        Device.grantStorage();
        VideoExporter exporter = new VideoExporter(Arrays.asList(clip("a.mp4", 1_000, 4_000, 2),
                clip("b.mp4", 0, 5_000, 0)), null, null, new MinMaxPair(1280, 720), 30, -1,
                new ExportSettingsDialog.ExportSettings().build());
        SaveFragment.SaveJob job = new SaveFragment.SaveJob();
        TranscoderOptions options = exporter.export(Device.app(), job);

        // The trimmed clip gives its picture and its sound; the untrimmed one without an audio
        // track only its picture, with a silence of its length in the audio track.
        assertEquals(2, options.videoDataSources.size());
        assertTrue(options.videoDataSources.get(0) instanceof TrimDataSource);
        assertTrue(options.videoDataSources.get(1) instanceof DefaultDataSource);
        assertEquals(2, options.audioDataSources.size());
        // The trimmed clip's audio source is the very object that gives its video.
        assertSame(options.videoDataSources.get(0), options.audioDataSources.get(0));
        assertTrue(options.audioDataSources.get(1) instanceof BlankAudioDataSource);
        assertTrue(exporter.hasTrim);
        // The total is the trimmed length, 4000 − 1000 = 3000, plus the full 5000 of the second
        // clip: 8000 ms.
        assertEquals(8_000, exporter.totalDuration);
        // The output is a new entry in the media store; the job reports to the task.
        assertEquals("content", job.uri.getScheme());
        assertSame(job, options.listener);
        assertNotNull(options.videoTrackStrategy);
    }
}
