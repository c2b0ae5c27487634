/*
 * Throws NullPointerException for a null argument, else returns it unchanged.
 */
package app.util;

public final class Preconditions {
    public static <T> T requireNonNull(final T reference) {
        if (reference == null)
            throw new NullPointerException();
        return reference;
    }
}
