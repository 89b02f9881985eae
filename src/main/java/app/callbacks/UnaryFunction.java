/*
 * One-argument callback that returns R and is also a ResultHolder for R.
 */
package app.callbacks;

import core.ResultHolder;

public interface UnaryFunction<P extends java.lang.Object, R extends java.lang.Object>
  extends ResultHolder<R>
{
  R apply(P value);
}
