/*
 * Builds cache file paths from a url's last path segment plus the position, e.g. a url ending in
 * clip.mp4 at 1500 gives clip.mp4_1500; a null directory yields null.
 */
package video.preload;

import java.io.File;

public class DiskCache {

    public File directory;

    public DiskCache(File directory) {
        this.directory = directory;
        if (directory != null) {
            directory.mkdir();
        }
    }

    public File fileFor(String url, long positionMs) {
        File file = null;
        if (directory != null) {
            String videoId = url.substring(url.lastIndexOf('/') + 1);
            file = new File(directory, videoId + "_" + positionMs);
        }
        return file;
    }
}
