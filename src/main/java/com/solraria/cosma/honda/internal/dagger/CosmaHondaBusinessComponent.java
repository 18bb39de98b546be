package com.solraria.cosma.honda.internal.dagger;

import com.solraria.cosma.ble.BlePlugin;
import com.solraria.cosma.honda.internal.CosmaHondaControllerImpl;
import com.solraria.cosma.honda.internal.nfc.NfcBuzzerValueController;
import com.solraria.cosma.nfc.NfcPlugin;

/**
 * This dagger component defines the structure of the dependency graph.
 *
 */
public interface CosmaHondaBusinessComponent {

    /**
     * Injects the controller implementation with its dependencies.
     *
     * @param controller the controller
     */
    void inject(CosmaHondaControllerImpl controller);

    /**
     * These accessors let callers obtain these objects directly from the component, besides
     * injecting the controller.
     */
    BlePlugin blePlugin();

    NfcPlugin nfcPlugin();

    NfcBuzzerValueController nfcBuzzerValueController();
}
