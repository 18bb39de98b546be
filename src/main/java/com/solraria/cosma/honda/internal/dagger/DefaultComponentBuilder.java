/*
 * Default ComponentBuilder: wraps the given Context and Config in a new CosmaHondaBusinessModule
 * and builds the component from it through its Builder.
 */
package com.solraria.cosma.honda.internal.dagger;

import android.content.Context;

import com.solraria.cosma.honda.Config;

class DefaultComponentBuilder implements ComponentBuilder{
  @Override
  public CosmaHondaBusinessComponent buildComponent(Context context, Config config) {
    return DaggerCosmaHondaBusinessComponent.builder()
        .cosmaHondaBusinessModule(new CosmaHondaBusinessModule(context, config))
        .build();
  }
}
