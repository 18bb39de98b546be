/*
 * Supplies the RxJava Scheduler on which use-case results are observed.
 */
package com.solraria.cosma.core.executor;

import io.reactivex.Scheduler;

public interface Clearable {
  Scheduler clear();
}
