/*
 * Stand-in for the forked Matisse media picker's selection builder (the fork is not served by
 * any registry). Same names as Matisse, plus the fork's forResult(requestCode,
 * identifier) (the identifier comes back in the result's "identifier" extra), allowFlip and the
 * gallery ad settings. forResult starts MatisseActivity, which lets the user pick through Android's
 * document picker and returns the picked items in "extra_result_selection_items".
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.StyleRes;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.Set;

import app.ads.NativeAdLoader;

public final class SelectionCreator {

    private final Matisse mMatisse;
    private final SelectionSpec mSelectionSpec;

    public SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        mMatisse = matisse;
        mSelectionSpec = new SelectionSpec();
        mSelectionSpec.mimeTypeSet = mimeTypes;
        mSelectionSpec.mediaTypeExclusive = mediaTypeExclusive;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        mSelectionSpec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator theme(@StyleRes int themeId) {
        mSelectionSpec.themeId = themeId;
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        mSelectionSpec.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        mSelectionSpec.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        mSelectionSpec.orientation = orientation;
        return this;
    }

    public SelectionCreator spanCount(int spanCount) {
        mSelectionSpec.spanCount = spanCount;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        mSelectionSpec.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        mSelectionSpec.imageEngine = imageEngine;
        return this;
    }

    public SelectionCreator showPreview(boolean showPreview) {
        mSelectionSpec.showPreview = showPreview;
        return this;
    }

    /** Fork option: whether the picked media may be flipped in the picker. */
    public SelectionCreator allowFlip(boolean allowFlip) {
        mSelectionSpec.allowFlip = allowFlip;
        return this;
    }

    /** Fork option: the ad unit and holder of the ad shown in the gallery. */
    public SelectionCreator galleryAd(String adUnitId, NativeAdLoader adHolder) {
        mSelectionSpec.adUnitId = adUnitId;
        mSelectionSpec.adHolder = adHolder;
        return this;
    }

    /**
     * Starts the picker; the result reaches the activity's onActivityResult with requestCode, the
     * picked items in "extra_result_selection_items" and identifier in "identifier".
     */
    public void forResult(int requestCode, String identifier) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) {
            return;
        }
        ArrayList<String> mimeTypes = new ArrayList<>();
        for (MimeType type : mSelectionSpec.mimeTypeSet) {
            mimeTypes.add(type.toString());
        }
        Intent intent = new Intent(activity, MatisseActivity.class);
        intent.putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, mSelectionSpec.maxSelectable);
        intent.putExtra(MatisseActivity.EXTRA_RESULT_IDENTIFIER, identifier);
        activity.startActivityForResult(intent, requestCode);
    }
}
