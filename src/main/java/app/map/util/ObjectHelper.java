package app.map.util;

/**
 * Null-tolerant equality and hashing.
 */
public final class ObjectHelper {

    private ObjectHelper() {
    }

    public static boolean areEqual(Object a, Object b) {
        // Two nulls are equal; a null and a non-null never are.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 0 for null.
     */
    public static int hashOf(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}
