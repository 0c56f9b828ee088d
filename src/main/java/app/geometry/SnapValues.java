/*
 * Records each axis's first snap value during a drag; null means no snap yet.
 */
package app.geometry;

public class SnapValues {

    public Float snapX = null;
    public Float snapY = null;

}
