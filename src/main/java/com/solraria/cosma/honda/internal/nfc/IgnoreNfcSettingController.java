package com.solraria.cosma.honda.internal.nfc;

import com.solraria.cosma.honda.internal.storage.ElsaRiaPreferences;
import com.solraria.cosma.honda.internal.util.RxJavaUtil;
import com.solraria.cosma.nfc.NfcPlugin;
import com.solraria.kaas.logging.Plop;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

/**
 * Controller to ignore and un-ignore NFC by forward the information to NFC Plugin. It saves the
 * states of the nfc ignore functionality in the preferences and applies it to NFC plugin when the
 * controller starts.
 *
 */
public class IgnoreNfcSettingController {

    private final NfcPlugin nfcPlugin;
    private final ElsaRiaPreferences preferences;

    /**
     * Holds the restore chain started by start(). It is replaced on every call.
     */
    private Disposable disposableIgnoreMessages;

    public IgnoreNfcSettingController(NfcPlugin nfcPlugin, ElsaRiaPreferences preferences){
        this.nfcPlugin = nfcPlugin;
        this.preferences = preferences;
    }

    /**
     * To ignore or un-ignore incoming nfc messages.
     * @param ignore true will ignore NFC messages, false will not ignore NFC messages.
     * @return x to inform about the success of the ignore option. The state gets saved in the
     *      preferences.
     */
    public Single<Boolean> ignoreNfcMessages(boolean ignore){
        // The preference is written only when the plugin reports success. On false the saved value
        // stays as it was and false is passed on, so storage keeps what the plugin last accepted.
        return nfcPlugin.ignoreNfcMessages(ignore)
                .flatMap(isOperationDone -> {
                    if(isOperationDone){
                        // save info if operation was successful
                        return preferences.saveBoolean(ElsaRiaPreferences.Key.IGNORE_NFC_MESSAGES, ignore);
                    }
                    return Single.just(isOperationDone);
                });
    }

    /**
     * To ignore or un-ignore incoming nfc messages when the phone is locked.
     * @param ignore true will ignore NFC messages, false will not ignore NFC messages.
     * @return x to inform about the success of the ignore option. The state gets saved in the
     *      preferences.
     */
    public Single<Boolean> ignoreNfcMessagesWhenLocked(boolean ignore){
        return nfcPlugin.ignoreNfcMessagesWhenLocked(ignore)
                .flatMap(isOperationDone -> {
                    if(isOperationDone){
                        // save info if operation was successful
                        return preferences.saveBoolean(ElsaRiaPreferences.Key.IGNORE_NFC_MESSAGES_WHEN_LOCKED, ignore);
                    }
                    return Single.just(isOperationDone);
                });
    }

    /**
     * Check if NFC messages are ignored
     * @return x to inform about the current state.
     */
    public Single<Boolean> isIgnoreNfcMessages() {
        // Defaults to false: with nothing saved, NFC messages are not ignored.
        return preferences.getBoolean(ElsaRiaPreferences.Key.IGNORE_NFC_MESSAGES, false);
    }

    /**
     * Check if NFC messages are ignored when locked.
     * @return x to inform about the current state.
     */
    public Single<Boolean> isIgnoreNfcMessagesWhenLocked() {
        return preferences.getBoolean(ElsaRiaPreferences.Key.IGNORE_NFC_MESSAGES_WHEN_LOCKED, false);
    }

    /**
     * Reads the persisted settings for NFC 'ignored' and 'ignored when locked' and applies them
     * to the NFC plugin.
     */
    public void start(){
        // Ending any earlier run first lets start() be called repeatedly without two restore
        // chains writing to the plugin at once.
        RxJavaUtil.dispose(disposableIgnoreMessages);
        // 'Ignore' is restored before 'ignore when locked'. The second lookup ignores the first
        // result, so a false there does not stop it, but an error ends the chain
        // unlogged-as-success. Reapplying also re-saves the same values. The logged flag reflects
        // only the second setting.
        disposableIgnoreMessages = isIgnoreNfcMessages()
                .flatMap(this::ignoreNfcMessages) // then check for 'ignore messages when locked'
                .flatMap(update -> isIgnoreNfcMessagesWhenLocked())
                .flatMap(this::ignoreNfcMessagesWhenLocked)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(applied -> Plop.d("Settings for Nfc ignore functionality applied successful: %b", applied),
                        error -> Plop.e(error, "An error occurred while setting up NFC ignore options in Nfc Plugin. "));
    }
}
