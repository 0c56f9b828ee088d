package common;

/**
 * A mutable box for one value, shared between a listener and its owner.
 */
public class ValueHolder<T> {
    public T value;

    public ValueHolder() {
    }

    public ValueHolder(T value) {
        this.value = value;
    }
}
