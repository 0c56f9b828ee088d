package com.velvavo.save;

import android.content.Context;
import android.widget.Toast;

import com.otaliastudios.transcoder.engine.TrackType;
import com.velvavo.videoeditor.R;

/**
 * Messages about a save that failed because of one of its sources.
 */
public final class SaveErrors {

    private SaveErrors() {
    }

    /**
     * Tells which source could not be read: its kind and its one-based position among the count,
     * e.g. index 0 of 3 reads "1/3".
     */
    public static void showSourceError(Context context, int count, int index, TrackType type) {
        String text = context.getString(R.string.error_file_type) + " - "
                + context.getString(type == TrackType.VIDEO ? R.string.exo_track_selection_title_video
                : R.string.exo_track_selection_title_audio)
                + " " + (index + 1) + "/" + count;
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
