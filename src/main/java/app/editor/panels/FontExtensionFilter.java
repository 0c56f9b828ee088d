/*
 * Accepts names ending in .ttf or .otf in any letter case, e.g. "Sans.TTF"; the directory argument
 * is ignored.
 */
package app.editor.panels;

import java.io.File;
import java.io.FilenameFilter;

public class FontExtensionFilter implements FilenameFilter {

    public FontExtensionFilter(FontFileScanner scanner) {
    }

    @Override
    public boolean accept(File file, String s) {
        String lowerCase = s.toLowerCase();
        return lowerCase.endsWith(".ttf") || lowerCase.endsWith(".otf");
    }
}
