/*
 * Orders files newest first by lastModified, with equal times comparing as 0.
 */
package app.editor.panels;

import java.io.File;
import java.util.Comparator;

public class FileAgeComparator implements Comparator {
    public FileAgeComparator(FontFileScanner scanner) {
    }

    @Override
    public int compare(Object o, Object o2) {
        File file = (File) o;
        File file2 = (File) o2;
        long lastModified = file.lastModified();
        long lastModified2 = file2.lastModified();
        // For times 100 and 200 the result is 1, so the file modified at 200 sorts first.
        return lastModified < lastModified2 ? 1 : lastModified == lastModified2 ? 0 : -1;
    }
}
