package com.solraria.cosma.honda.internal.nfc;

import com.solraria.cosma.honda.buzzer.BuzzerConfig;
import com.solraria.cosma.honda.internal.storage.ElsaRiaPreferences;

import io.reactivex.Single;

public class NfcBuzzerValueController {

    private final ElsaRiaPreferences elsaRiaPreferences;

    public NfcBuzzerValueController(ElsaRiaPreferences elsaRiaPreferences) {
        this.elsaRiaPreferences = elsaRiaPreferences;
    }

    /**
     * To get the current buzzer configuration the SDK uses for any buzzer usage in NFC authentication.
     * @return x to inform about the current configuration for the buzzer.
     */
    public Single<BuzzerConfig> getBuzzerConfig(){
        // The value is stored as the enum constant name, with OFF when nothing is saved. A stored
        // name that is no longer a constant makes valueOf throw IllegalArgumentException.
        return elsaRiaPreferences.getString(ElsaRiaPreferences.Key.BUZZER_VOLUME_VALUE, BuzzerConfig.OFF.name())
                .map(BuzzerConfig::valueOf);
    }

    /**
     * To change the current buzzer configuration for future buzzer usage of every NFC authentication attempt.
     * @param buzzerVolume the configuration for the buzzer to use in an upcoming NFC authentication attempt.
     * @return x to inform about the success of the change.
     */
    public Single<Boolean> setBuzzerConfig(BuzzerConfig buzzerVolume){
        // name() pairs with valueOf in getBuzzerConfig, so renaming a constant orphans saved
        // values.
        return elsaRiaPreferences.saveString(ElsaRiaPreferences.Key.BUZZER_VOLUME_VALUE, buzzerVolume.name());
    }

}
