/*
 * Searches the top-level folders of external storage, skipping the standard media folders, for
 * .ttf and .otf files and returns them newest first. The names already in the app's fonts
 * directory are passed to the collector with each folder. It returns null when the fonts directory
 * cannot be listed, and it stops early with a partial, unsorted list when the fragment's activity
 * is gone or finishing.
 */
package app.editor.panels;

import android.os.Environment;

import app.storage.StoragePaths;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

public class FontFileScanner implements Callable {
    public final SearchFontFragment fragment;

    public FontFileScanner(SearchFontFragment searchFontFragment) {
        this.fragment = searchFontFragment;
    }

    @Override
    public Object call() {
        // Holds the last path segment of each standard public folder; ExcludeNameFilter receives
        // this set when the storage root is listed.
        HashSet<String> hashSet = new HashSet<>();
        hashSet.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getName());
        hashSet.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getName());
        hashSet.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getName());
        hashSet.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getName());
        hashSet.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getName());
        hashSet.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getName());
        hashSet.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getName());
        hashSet.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getName());

        File[] listFiles = Environment.getExternalStorageDirectory().listFiles(
                new ExcludeNameFilter(this, hashSet)
        );
        // File.list returns null when the fonts directory is missing or cannot be read, and the
        // whole scan is then skipped.
        String[] list = StoragePaths.getFontsDir().list(new FontExtensionFilter(this));

        if (list != null) {
            HashSet<String> installedFontsSet = new HashSet<>();

            Collections.addAll(installedFontsSet, list);

            ArrayList arrayList = new ArrayList();

            // listFiles is null when the storage root cannot be read
            if (listFiles != null) {
                for (File file : listFiles) {
                    FileUtils.collectFilesByExtension(file, ".ttf", ".otf", arrayList, installedFontsSet);
                    // Checked after each top-level folder so that a closing screen ends the scan;
                    // the list returned at that point has not been sorted.
                    if (this.fragment.getActivity() == null || this.fragment.getActivity().isFinishing()) {
                        return arrayList;
                    }
                }
            }
            Collections.sort(arrayList, new FileAgeComparator(this));

            return arrayList;
        }
        return null;
    }
}
