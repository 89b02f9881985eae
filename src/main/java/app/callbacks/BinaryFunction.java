/*
 * Two-argument callback that returns R and is also a ResultHolder for R.
 */
package app.callbacks;

import core.ResultHolder;

public interface BinaryFunction<P1 extends java.lang.Object, P2 extends java.lang.Object, R extends java.lang.Object>
  extends ResultHolder<R>
{
  R apply(P1 first, P2 second);
}
