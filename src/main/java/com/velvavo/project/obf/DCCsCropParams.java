/*
 * Crop rectangle, region and scale of one item, copied field by field into CropParams.
 */
package com.velvavo.project.obf;

import android.graphics.RectF;

import androidx.annotation.Keep;

@Keep
public class DCCsCropParams {
    public float cropX;

    public float cropY;

    public float cropWidth;

    public float cropHeight;

    public RectF region;
    public float scale;

}
