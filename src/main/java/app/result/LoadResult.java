package app.result;

/**
 * The result type ResultLoader's callback is bound to.
 */
public class LoadResult {
}
