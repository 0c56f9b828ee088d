package app.font;

import java.io.File;
import java.util.Comparator;

/**
 * Compares the last modified value of two File objects, newest first.
 */
public class FileDateComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        File f1 = (File) o1;
        File f2 = (File) o2;
        // Returns 1 when o1 is older, so sorting puts newer files first. Anything other than a
        // File throws ClassCastException.
        return f1.lastModified() < f2.lastModified() ? 1 :
               f1.lastModified() == f2.lastModified() ? 0 : -1;
    }
}
