/*
 * Hands out one lazily created business controller through the enum singleton, and synchronisation
 * makes concurrent first calls share that single instance.
 */
package com.solraria.cosma.honda;

import android.content.Context;

import androidx.annotation.Keep;

import com.solraria.cosma.honda.internal.CosmaHondaControllerImpl;

@Keep
public enum CosmaHondaFactory {
  INSTANCE;

  private CosmaHondaController cosmaHondaController;

  /**
   * Returns the initialized business logic controller.
   * @return initialized controller
   */
  public synchronized CosmaHondaController getBusinessController(Context context) {
    // The context is used only on the first call; later calls return the cached controller and
    // ignore their argument.
    if (null == cosmaHondaController) {
      CosmaHondaControllerImpl controller = new CosmaHondaControllerImpl(context);
      cosmaHondaController = controller;
    }
    return cosmaHondaController;
  }
}
