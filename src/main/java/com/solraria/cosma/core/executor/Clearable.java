package com.solraria.cosma.core.executor;

import g.a.w;

/**
 * Its clear() result is applied to every use case's execute chain.
 */
public interface Clearable {
  w clear();
}
