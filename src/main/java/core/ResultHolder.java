package core;

/**
 * Binds the result type R of the functions in app.callbacks.
 */
public interface ResultHolder<R> {
}
