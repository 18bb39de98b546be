/*
 * Executor type that the use cases wrap in a Scheduler to run their subscription work.
 */
package com.solraria.cosma.core.executor;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {}
