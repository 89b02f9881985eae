/*
 * Keeps a result callback and a tag passed at construction; the context is not stored and the
 * class starts no loading itself.
 */
package app.loader;

import android.content.Context;

import app.callback.ResultCallback;
import app.result.LoadResult;

public class ResultLoader {
    private final String tag;
    private final ResultCallback<LoadResult> callback;
    private Integer cachedSize = null;

    public ResultLoader(Context context, ResultCallback<LoadResult> callback, String tag) {
        this.callback = callback;
        this.tag = tag;
    }

}
