/*
 * Converts a plain description of a project (output size and, per item, path, size, trim, crop,
 * duration and MIME type) into a VideoProject. Each HMediaData becomes one MediaData in list
 * order. Trim and crop become TrimParams and CropParams when present and stay null otherwise.
 */
package com.velvavo.project.obf;

import androidx.annotation.Keep;

import com.velvavo.project.MediaData;
import com.velvavo.project.VideoProject;
import com.velvavo.transcoder.CropParams;
import com.velvavo.transcoder.TrimParams;

import java.util.ArrayList;

@Keep
public class OVideoProject {

    public ArrayList<HMediaData> media;
    public int width, height;
    public DCCsCropParams crop;

    public VideoProject buildVideoProject() {
        VideoProject p = new VideoProject();
        p.setWidth(this.width);
        p.setHeight(this.height);

        // media must not be null, or the loop throws; an empty list gives a project with no items.
        for (HMediaData data : media) {
            TrimParams trimParams = data.trim != null ?
                    new TrimParams(data.trim.startTime, data.trim.endTime)
                    : null;
            CropParams cropParams = data.crop != null ?
                    new CropParams(data.crop.cropX, data.crop.cropY,
                            data.crop.cropWidth, data.crop.cropHeight, data.crop.region,
                            data.crop.scale)
                    : null;

            MediaData mediaData = new MediaData(data.path, data.duration, trimParams, cropParams);
            mediaData.setWidth(data.width);
            mediaData.setHeight(data.height);
            mediaData.setMimeType(data.mimeType);
            p.medias().add(mediaData);
        }

        return p;
    }
}
