package app.media.player;

/**
 * Mutable holders shared between a caller and the callbacks that fill them.
 */
public final class Refs {

    private Refs() {
    }

    /** A single mutable value. */
    public static class ValueRef {
        public Object value;

        public ValueRef() {
        }

        public ValueRef(Object value) {
            this.value = value;
        }
    }
}
