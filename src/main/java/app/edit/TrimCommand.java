/*
 * Passes the trim captured at construction back to the editor, which adds it and notifies trim
 * listeners. A null captured trim adds nothing but still notifies.
 */
package app.edit;

import com.velvavo.project.MediaData;
import com.velvavo.transcoder.TrimParams;

public class TrimCommand extends EditAction {

    public MediaData media;
    public TrimParams previousTrim;

    public TrimCommand(MediaData media) {
        this.media = media;
        this.previousTrim = media.getTrim();
    }

    @Override
    public void apply(ProjectEditor editor) {
        TrimParams params = media.getTrim();
        editor.addTrim(media, previousTrim);
    }
}
