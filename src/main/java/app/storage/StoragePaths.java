/*
 * Builds file paths for app data: getBaseDir caches the internal files directory with a trailing
 * '/', and the other helpers append names to it, to the external files directory, or to a Fonts
 * folder under the cache directory.
 */
package app.storage;

import app.core.BaseApplication;
import app.editor.overlay.OverlayManager;
import app.util.FileUtils;
import common.text.LogMessage;

import java.io.File;

public class StoragePaths {
    public static String baseDir;

    public static String getSystemPath() {
        return getBaseDir() + ".system" + '/' + "gf" + '/' + "rspall";
    }

    public static String resolveInBase(String s) {
        return getBaseDir() + s;
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and this method then
     * returns null too.
     */
    public static File getExternalFile(String s) {
        File externalFilesDir = BaseApplication.appContext.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            return new File(externalFilesDir, s);
        }
        return null;
    }

    public static String getBaseDir() {
        if (baseDir == null) {
            // Computed once and cached in the static field; the trailing '/' lets callers
            // concatenate names directly.
            File filesDir = BaseApplication.appContext.getFilesDir();
            if (!filesDir.getAbsolutePath().endsWith("/")) {
                baseDir = filesDir.getAbsolutePath() + '/';
            }
        }
        return baseDir;
    }

    public static File getFontsDir() {
        return FileUtils.createDirectory(getBaseDir() + "Fonts"+'/');
    }

    public static File getFontCacheFile(String s) {
        // The mkdirs result is ignored; a name such as "abc" becomes Fonts/abc.tmp in the cache
        // directory.
        File file = new File(BaseApplication.appContext.getCacheDir(), "Fonts");
        file.mkdirs();
        StringBuilder sb = new StringBuilder();
        sb.append(s);
        sb.append(".tmp");
        return new File(file, sb.toString());
    }

    public static String getFilePath(String path) {
        // Prefers the external location and falls back to the internal base without checking
        // existence.
        File file = getExternalFile(path);
        if (file == null) {
            return resolveInBase(path);
        }
        return file.getAbsolutePath();
    }

    public static String getExistingFilePath(String path) {
        File file = getExternalFile(path);
        // Falls back to the internal path when external storage is null or lacks the file; only
        // the first case reports an error, and only if the internal file is also missing.
        if (file == null) {
            String str = resolveInBase(path);
            if (!new File(str).exists()) {
                OverlayManager.reportError(new IllegalStateException(LogMessage.concat("External Storage is null ", path)));
            }
            return str;
        } else if (!file.exists()) {
            return resolveInBase(path);
        } else {
            return file.getAbsolutePath();
        }
    }
}
