/*
 * Stand-in for the forked Matisse media picker's selection settings (the fork is not served by
 * any registry). Filled through SelectionCreator; the fork adds allowFlip and
 * the gallery ad unit and holder (no ad ever loads in this build).
 */
package com.zhihu.matisse.internal.entity;

import androidx.annotation.StyleRes;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

import app.ads.NativeAdLoader;

public final class SelectionSpec {

    public Set<MimeType> mimeTypeSet;
    public boolean mediaTypeExclusive;
    public boolean showSingleMediaType;
    @StyleRes
    public int themeId;
    public int orientation;
    public boolean countable;
    public int maxSelectable = 1;
    public int spanCount = 3;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine;
    public boolean showPreview = true;
    public boolean allowFlip;
    public String adUnitId;
    public NativeAdLoader adHolder;
}
