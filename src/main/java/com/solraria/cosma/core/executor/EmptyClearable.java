package com.solraria.cosma.core.executor;

import g.a.w;

/**
 * Keeps no state; every clear() call delegates to the same factory call.
 */
public final class EmptyClearable implements Clearable {
  @Override
  public w clear() {
    return g.a.d0.b.a_2.a();
  }
}
