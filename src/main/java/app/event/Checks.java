/*
 * Holds the event package's null check; the private constructor keeps the class from being
 * instantiated.
 */
package app.event;

final class Checks {

    private Checks() {
    }

    /**
     * Throws NullPointerException for a null reference, else returns it.
     */
    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
