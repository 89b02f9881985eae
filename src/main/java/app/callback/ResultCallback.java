package app.callback;

/**
 * The callback ResultLoader keeps for results of type T.
 */
public interface ResultCallback<T> {
}
