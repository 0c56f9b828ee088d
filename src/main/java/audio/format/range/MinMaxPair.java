/*
 * Holds an int min and max, stored exactly as passed to the constructor.
 */
package audio.format.range;

public class MinMaxPair {

    public int min;
    public int max;

    public MinMaxPair(int min, int max) {
        int max1 = Math.max(min, max);
        int min1 = Math.min(min, max);
        this.min = min;
        this.max = max;
    }

}
