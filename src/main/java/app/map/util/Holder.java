package app.map.util;

/**
 * Mutable slot shared between nested parse listeners.
 */
public class Holder<T> {
    /**
     * Public and unsynchronized; null until a listener stores a value, and readers see whatever
     * was stored last.
     */
    public T value;
}
