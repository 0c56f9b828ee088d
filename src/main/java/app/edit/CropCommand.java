/*
 * Reversible crop edit. apply passes the previously captured crop to the editor, which adds it and
 * notifies crop listeners, then keeps the crop that was current so the next apply swaps back. A
 * null captured crop adds nothing but still notifies.
 */
package app.edit;

import com.velvavo.project.MediaData;
import com.velvavo.transcoder.CropParams;

public class CropCommand extends EditAction {
    public MediaData media;
    public CropParams previousCrop;

    public CropCommand(MediaData media) {
        this.media = media;
        this.previousCrop = media.getCrop();
    }

    @Override
    public void apply(ProjectEditor editor) {
        CropParams params = media.getCrop();
        editor.addCrop(media, previousCrop);
        previousCrop = params;
    }
}
