/*
 * Guard helpers that throw on a failed check; checkNotNull also hands its argument back, so it can
 * wrap an assignment.
 */
package app.util;

/**
 * Argument and state checks used by the task classes.
 */
public class Preconditions {
    /**
     * Returns reference, or throws NullPointerException with message when it is null.
     */
    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null" instead of raising a second
            // exception.
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    /**
     * Throws IllegalStateException with message when expression is false.
     */
    public static void checkState(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
}
