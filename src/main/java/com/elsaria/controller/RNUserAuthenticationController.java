/*
 * Bridges user-authentication requests from the communication core to a status-bar notification
 * and to React Native JavaScript. requestUserAuthentication posts a notification and hands back a
 * shared processor. Tapping the notification opens UserAuthenticationActivity, and dismissing it
 * broadcasts to UserAuthenticationNotificationDeleteReceiver. The outcome arrives later through
 * userAuthenticationDone, which feeds that processor and emits a UserAuthenticationStatusEvent to
 * JavaScript. The title and message can be set beforehand; otherwise the first request fills them
 * with resource defaults and keeps them.
 */
package com.elsaria.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solraria.cosma.core.external.UserAuthenticationController;
import com.solraria.kaas.logging.Plop;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.elsaria.DrawableResources;
import com.elsaria.StringResources;
import com.elsaria.UserAuthenticationActivity;
import com.elsaria.common.NotificationHelper;
import com.elsaria.events.CosmaEventEmitter;

import io.reactivex.SingleOnSubscribe;
import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.Single;

public class RNUserAuthenticationController extends ReactContextBaseJavaModule implements UserAuthenticationController {

    /**
     * Request code for the dismissal broadcast PendingIntent; with FLAG_UPDATE_CURRENT, repeated
     * requests reuse the PendingIntent for this code rather than creating new ones.
     */
    private static final int DELETE_INTENT_ID = 523;
    /**
     * Serves both as the notification id, so a new request replaces the visible notification, and
     * as the request code of the activity PendingIntent.
     */
    private static final int NOTIFICATION_ID = 522;
    private static final String NOTIFICATION_TYPE = "USER_AUTHENTICATION";

    private final ReactApplicationContext context;
    /**
     * One processor for the module's lifetime: every caller of requestUserAuthentication gets this
     * same instance. A PublishProcessor replays nothing, so a subscriber sees only results pushed
     * after it subscribed. This class only calls onNext on it, so it does not complete here.
     */
    private final PublishProcessor<Boolean> authenticationProcessor;
    private final NotificationManagerCompat notificationManager;
    /**
     * Null until a setter or the first requestUserAuthentication call fills it.
     */
    private String userAuthNotificationMsg;
    private String userAuthNotificationTitle;

    private CosmaEventEmitter rnCosmaHondaEventEmitter;

    // Fired when the user dismisses the notification, which cancels the pending authentication.
    private PendingIntent buildDeleteIntent(Context context) {
        return PendingIntent.getBroadcast(
                context,
                DELETE_INTENT_ID,
                UserAuthenticationNotificationDeleteReceiver.createIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the tap action; FLAG_ACTIVITY_NEW_TASK is set because the activity is started from a
     * notification rather than from an existing activity.
     */
    private PendingIntent buildUserAuthenticationActivityIntent(Context context) {
        Intent intent = new Intent(context, UserAuthenticationActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * setAutoCancel removes the notification when it is tapped; the content and delete intents are
     * rebuilt on every call.
     */
    private void showNotification(Context context, String title, String text) {
        NotificationCompat.Builder builder = NotificationHelper.createBuilder(
                context,
                NOTIFICATION_TYPE,
                4);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        builder.setContentIntent(buildUserAuthenticationActivityIntent(getReactApplicationContext()));
        builder.setDeleteIntent(buildDeleteIntent(context));
        builder.setSmallIcon(DrawableResources.ic_notification);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * The event emitter and the cached context both come from the context handed to super, so
     * super must run first.
     */
    public RNUserAuthenticationController(ReactApplicationContext reactContext) {
        super(reactContext);
        rnCosmaHondaEventEmitter = new CosmaEventEmitter(getReactApplicationContext());
        this.context = getReactApplicationContext();
        this.authenticationProcessor = PublishProcessor.create();
        this.notificationManager = NotificationManagerCompat.from(this.context);
    }

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under this name, so the JavaScript side
        // depends on this exact string.
        return "RNUserAuthenticationController";
    }

    public String getUserAuthNotificationMsg() {
        return userAuthNotificationMsg;
    }

    public String getUserAuthNotificationTitle() {
        return userAuthNotificationTitle;
    }

    @Override
    public Single<Boolean> requestCancelAuthentication() {
        // Lazy: nothing is emitted until someone subscribes, and each subscription emits another
        // event. JavaScript receives value false while the caller's Single succeeds with true; the
        // authentication processor is not touched.
        return Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            WritableMap map = Arguments.createMap();
            map.putBoolean("value", false);
            rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.USER_AUTHENTICATION_STATUS_EVENT.getName(), map);
            emitter.onSuccess(true);
        });
    }

    @Override
    public Flowable<Boolean> requestUserAuthentication() {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to the resource string.
        // The resolved value is written back, so later calls reuse it until a setter changes it.
        userAuthNotificationTitle = TextUtils.isEmpty(getUserAuthNotificationTitle()) ? context.getString(StringResources.auth_notification_title) : getUserAuthNotificationTitle();
        userAuthNotificationMsg = TextUtils.isEmpty(getUserAuthNotificationMsg()) ? context.getString(StringResources.auth_notification_content) : getUserAuthNotificationMsg();

        showNotification(
                context,
                userAuthNotificationTitle,
                userAuthNotificationMsg);
        // Returned before any result exists; a caller must subscribe before userAuthenticationDone
        // runs or it misses that result.
        return authenticationProcessor;
    }

    public void setUserAuthNotificationMsg(String userAuthNotificationMsg) {
        this.userAuthNotificationMsg = userAuthNotificationMsg;
    }

    public void setUserAuthNotificationTitle(String userAuthNotificationTitle) {
        this.userAuthNotificationTitle = userAuthNotificationTitle;
    }

    /**
     * Called with false by the dismissal receiver. It pushes the result to current subscribers
     * first, then mirrors it to JavaScript as {value: result}.
     */
    public void userAuthenticationDone(boolean result) {
        Plop.d("User Authentication Done with result %b", result);
        this.authenticationProcessor.onNext(result);
        WritableMap map = Arguments.createMap();
        map.putBoolean("value", result);
        rnCosmaHondaEventEmitter.emit(CosmaEventEmitter.EventType.USER_AUTHENTICATION_STATUS_EVENT.getName(), map);
    }
}
