package app.editor;

import d.e.b.b.i2.t;

import java.util.Comparator;

public class TrackPriorityComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        t t2 = (t) obj;
        t t3 = (t) obj2;
        if (t2.h && !t3.h) {
            return -1;
        }
        return (t3.h && !t2.h) ? 1 : 0;
    }
}
