/*
 * Contract for building an Injector from an Android Context and an integer mode.
 */
package com.solraria.kaas.core.security.keys.di.component;

import android.content.Context;

public interface ComponentFactory {
    Injector create(Context context, int i);
}
