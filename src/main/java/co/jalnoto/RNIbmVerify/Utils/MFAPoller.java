/*
 * Runs as a foreground service whose notification title, text, channel, color and icon come from
 * the start intent's extras, and polls on the main looper. onStartCommand removes any queued poll
 * before posting one, so repeated starts keep a single polling chain. Each poll loads the saved
 * authenticator, and only a CloudAuthenticator is asked for its next transaction. The callback
 * saves the authenticator again, storing whatever state the call left in it, and emits
 * onPendingTransaction when a transaction came back and an EventEmitter exists. onDestroy ends the
 * chain.
 */
package co.jalnoto.RNIbmVerify.Utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import co.jalnoto.RNIbmVerify.events.EventEmitter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.CloudAuthenticator;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.VerifySdkException;

/**
 * Foreground service started by startLoginPolling: shows the notification the module describes in its
 * extras and asks the server for the saved authenticator's next transaction every POLL_INTERVAL_MS.
 * Each pending transaction found is sent to JS as an "onPendingTransaction" event {transactionId}.
 */
public class MFAPoller extends Service {
    static final long POLL_INTERVAL_MS = 5000;
    private static final int NOTIFICATION_ID = 1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = this::poll;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing int extra falls back to 0 for both the color and the icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, intent.getStringExtra("LOGIN_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ID"))
                .setContentTitle(intent.getStringExtra("LOGIN_FOREGROUND_SERVICE_HEADING"))
                .setContentText(intent.getStringExtra("LOGIN_FOREGROUND_SERVICE_BODY"))
                .setColor(intent.getIntExtra("LOGIN_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_COLOR", 0))
                .setSmallIcon(intent.getIntExtra("LOGIN_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ICON", 0));
        // Called on every start, before polling begins.
        startForeground(NOTIFICATION_ID, builder.build());
        handler.removeCallbacks(poll);
        handler.post(poll);
        // If the process is killed, the system restarts the service with the same intent, so the
        // notification extras are present again.
        return START_REDELIVER_INTENT;
    }

    private void poll() {
        IAuthenticator authenticator;
        try {
            authenticator = AuthenticatorStore.getAuthenticator(this);
        } catch (VerifySdkException e) {
            // A stored value that cannot be parsed is treated as no authenticator, and polling
            // goes on.
            authenticator = null;
        }
        // instanceof is false for null, so with nothing stored the poll only reschedules itself.
        if (authenticator instanceof CloudAuthenticator) {
            CloudAuthenticator cloudAuthenticator = (CloudAuthenticator) authenticator;
            AuthenticatorContext.sharedInstance().nextTransaction(cloudAuthenticator, "", true, (transaction, status, error) -> {
                try {
                    AuthenticatorStore.saveAuthenticator(cloudAuthenticator, this);
                } catch (VerifySdkException ignored) {
                }
                // current() stays null until some EventEmitter has been constructed; until then,
                // found transactions are dropped.
                if (transaction != null && EventEmitter.current() != null) {
                    WritableMap map = Arguments.createMap();
                    map.putString("transactionId", transaction.getTransactionId());
                    EventEmitter.current().sendEvent("onPendingTransaction", map);
                }
            });
        }
        // Rescheduling does not wait for the reply, so a reply slower than POLL_INTERVAL_MS does
        // not hold back the next poll.
        handler.postDelayed(poll, POLL_INTERVAL_MS);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
