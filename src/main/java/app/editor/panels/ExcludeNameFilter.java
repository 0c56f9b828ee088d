/*
 * Accepts a file name only when it is not in the given exclusion set and does not start with a
 * dot, so hidden files are skipped.
 */
package app.editor.panels;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

public class ExcludeNameFilter implements FilenameFilter {
    public final Set<String> exclude;

    public ExcludeNameFilter(FontFileScanner scanner, Set<String> files) {
        this.exclude = files;
    }

    @Override
    public boolean accept(File file, String s) {
        return !exclude.contains(s) && !s.startsWith(".");
    }
}
