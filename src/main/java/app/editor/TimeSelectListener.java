/*
 * Passes each reported position to MainActivity.openRecent along with the activity, title and
 * subtitle captured at construction.
 */
package app.editor;

import com.velvavo.videoeditor.MainActivity;

import app.media.player.PositionCallback;
import app.media.player.probe.model.VideoInfo;

public class TimeSelectListener implements PositionCallback {

    public final MainActivity activity;

    public final VideoInfo listener;
    public final String title;
    public final String subtitle;

    public TimeSelectListener(MainActivity activity, VideoInfo listener, String title, String subtitle) {
        this.activity = activity;
        this.listener = listener;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public void onPosition(long positionMs, VideoInfo mediaInfo) {
        // A null media info from the caller falls back to the one given at construction.
        if (mediaInfo == null) {
            mediaInfo = listener;
        }
        MainActivity.openRecent(activity, positionMs, mediaInfo, title, subtitle);
    }
}
