/*
 * Stand-in for the forked Matisse media picker's entry point (the fork is not served by any
 * registry). Same names as Matisse: from(activity) then choose(mimeTypes, exclusive)
 * gives the SelectionCreator whose forResult starts the picker (com.zhihu.matisse.ui.MatisseActivity,
 * which hands on to Android's own document picker).
 */
package com.zhihu.matisse;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Set;

public final class Matisse {

    private final WeakReference<Activity> mContext;

    private Matisse(Activity activity) {
        mContext = new WeakReference<>(activity);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    /** The activity the picker was started from, or null once it is gone. */
    Activity getActivity() {
        return mContext.get();
    }
}
