/*
 * Plain data for one media item, turned into a MediaData by OVideoProject.buildVideoProject.
 */
package com.velvavo.project.obf;

import androidx.annotation.Keep;

@Keep
public class HMediaData {
    public String path;
    public int width, height;
    public DCCATrimParams trim;
    public DCCsCropParams crop;
    public long duration;
    public String mimeType;

}
