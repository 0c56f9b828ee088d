/*
 * Hands every playback position change to MainActivity.openRecent, together with the activity,
 * video info, title and subtitle fixed at construction.
 */
package app.editor;

import com.velvavo.videoeditor.MainActivity;

import app.editor.background.PlaybackCallback;
import app.media.player.probe.model.VideoInfo;

public class SeekListener implements PlaybackCallback {

    public final MainActivity activity;

    public final VideoInfo listener;
    public final String title;
    public final String subtitle;

    public SeekListener(MainActivity activity, VideoInfo listener, String title, String subtitle) {
        this.activity = activity;
        this.listener = listener;
        this.title = title;
        this.subtitle = subtitle;
    }

    public void onPositionChanged(long positionMs) {
        MainActivity.openRecent(activity, positionMs, listener, title, subtitle);
    }
}
