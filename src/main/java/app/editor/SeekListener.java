package app.editor;

import com.velvavo.videoeditor.MainActivity;

import app.editor.background.PlaybackCallback;
import app.media.player.picker.model.MediaItem;

public class SeekListener implements PlaybackCallback {

    public final MainActivity activity;

    public final MediaItem listener;
    public final String title;
    public final String subtitle;

    public SeekListener(MainActivity activity, MediaItem listener, String title, String subtitle) {
        this.activity = activity;
        this.listener = listener;
        this.title = title;
        this.subtitle = subtitle;
    }

    public void onPositionChanged(long positionMs) {
        // The callback carries no item, so the item captured at construction is always the one
        // opened.
        MainActivity.openPickedMedia(activity, positionMs, listener, title, subtitle);
    }
}
