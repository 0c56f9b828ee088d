/*
 * Orders draft folders by the number in their names, largest first, e.g. d_12 before d_7.
 */
package app.editor.overlay;

import java.io.File;
import java.util.Comparator;

/**
 * Custom Draft Files Comparator for  number based naming
 * - newest (highest number) first
 */
public class DraftNameComparator implements Comparator {

    public DraftNameComparator(TextStyleAdapter manager) {
    }

    public final long parseDraftId(String draftWedge){
        try {
            return Long.parseLong(draftWedge
                            .startsWith("d_") ? draftWedge.substring(2) : draftWedge);
        }catch (NumberFormatException e){
            // Names that are not a number after an optional d_ prefix all count as 1.
            return 1;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        File d1 = (File) o1;
        File d2 = (File) o2;
        final long idL = parseDraftId(d1.getName());
        final long idR = parseDraftId(d2.getName());
        // Reversed comparison: the larger id returns -1 so it sorts earlier.
        return idL < idR ? 1 : (idL == idR) ? 0 : -1;
    }
}
