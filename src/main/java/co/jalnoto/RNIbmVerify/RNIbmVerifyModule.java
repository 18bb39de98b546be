/*
 * Exposes a React Native module that lets JavaScript create, enroll, store and use a cloud MFA
 * authenticator, and start or stop background login polling. The constructor configures the SDK
 * singletons (context, HTTP logging, preferences file name) before any bridge method can call the
 * SDK. Most bridge methods follow the same path: load the stored authenticator through
 * AuthenticatorStore, make an asynchronous AuthenticatorContext call, save the authenticator again
 * after the round trip, then resolve or reject the caller's Promise. Enrollment runs in three
 * stages: createAuthenticator, key creation per userPresence method on a computation thread, then
 * AuthenticatorEnrollObserver calling enrollAuthenticator on the main thread. Polling is handed to
 * the MFAPoller foreground service, with its notification text kept in static fields.
 */
package co.jalnoto.RNIbmVerify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;

import co.jalnoto.RNIbmVerify.Utils.AuthenticatorStore;
import co.jalnoto.RNIbmVerify.Utils.MFAPoller;
import co.jalnoto.RNIbmVerify.Utils.ReactLogger;
import co.jalnoto.RNIbmVerify.events.EventEmitter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.ibm.security.verifysdk.Algorithm;
import com.ibm.security.verifysdk.AuthenticationMethod;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.CloudAuthenticator;
import com.ibm.security.verifysdk.CloudQRScan;
import com.ibm.security.verifysdk.ContextHelper;
import com.ibm.security.verifysdk.HmacAlgorithm;
import com.ibm.security.verifysdk.HotpGeneratorContext;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.KeyStoreHelper;
import com.ibm.security.verifysdk.NetworkHandler;
import com.ibm.security.verifysdk.PendingTransaction;
import com.ibm.security.verifysdk.RegistrationAttributes;
import com.ibm.security.verifysdk.SignatureAuthenticationMethod;
import com.ibm.security.verifysdk.SubType;
import com.ibm.security.verifysdk.UserAction;
import com.ibm.security.verifysdk.VerifySdkException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.logging.HttpLoggingInterceptor;

public class RNIbmVerifyModule extends ReactContextBaseJavaModule {
  /**
   * Result codes that checkPushType resolves with: 0 when a custom data entry names this
   * authenticator, 1 when there is no custom data or no entry matches, and 2 when an entry
   * requests a primary device change.
   */
  public static int DEVICE_LOGIN_SECONDARY = 1;
  public static int DEVICE_LOGIN_PRIMARY = 0;
  public static int PRIMARY_DEVICE_SWAP = 2;
  /**
   * The same file name is given to AuthenticatorContext in the constructor and opened directly by
   * setPushToken and deletePushToken, so all of them read and write one preferences file.
   */
  private String sharedPrefsName = "authenticator_details";
  /**
   * These are static, so values set through setForegroundServiceName outlive a module instance.
   * startLoginPolling and createNotificationChannel read them later. The heading and body stay
   * empty until they are set.
   */
  private static String LOGIN_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ID = "co.jalnoto.rnibmverify.poller";
  private static String LOGIN_FOREGROUND_SERVICE_NAME = "Example App";
  private static String LOGIN_FOREGROUND_SERVICE_HEADING = "";
  private static String LOGIN_FOREGROUND_SERVICE_BODY = "";
  /**
   * Field initializers run after super(reactContext), so getReactApplicationContext already
   * returns the context here. The logger below is built from this emitter, so this field must stay
   * declared before it.
   */
  private EventEmitter mfaEventEmitter = new EventEmitter(this.getReactApplicationContext());
  ReactLogger logger = new ReactLogger(mfaEventEmitter);
  private final ReactApplicationContext reactContext;
  /**
   * The order matters: the SDK context and interceptor must be set before any bridge method calls
   * the SDK, and the preferences name before any authenticator is stored or loaded.
   */
  public RNIbmVerifyModule(ReactApplicationContext reactContext) {
    super(reactContext);

    // Enable HTTP logging using okhttp
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
      new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
          // Every OkHttp log line goes through the module logger, which is built on the event
          // emitter.
          logger.logDebug("OkHttp", "%s", message);
        }
      });
    // BASIC logs request and response lines only, without headers or bodies.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

    // Set the application context and the logging interceptor
    ContextHelper.sharedInstance().setContext(this.getReactApplicationContext());
    NetworkHandler.sharedInstance().setLoggingInterceptor(loggingInterceptor);

    // Save reference to react context
    this.reactContext = reactContext;

    // Set the name of the shared preferences element to use for storing the authenticator details
    AuthenticatorContext.sharedInstance().setSharedPreferencesName(sharedPrefsName);
  }

  //helper to save the authenticator
  private boolean saveAuthenticator(IAuthenticator authenticator, Promise promise){
    // Returns false after it has already rejected the promise, so callers must return right away
    // and not settle the promise again. True means the promise has not been touched.
    logger.logInfo("saveAuthenticator", "Saving authenticator");
    try{
      AuthenticatorStore.saveAuthenticator(authenticator, this.reactContext);
    } catch (VerifySdkException e) {
      logger.logException("saveAuthenticator", e, "error saving authenticator");
      promise.reject("", "Error while saving authenticator", e);
      return false;
    }

    return true;
  }

  /**
   * Returns null in two cases, a storage error or nothing stored, and it has already rejected the
   * promise in both. Callers therefore only need to return on null. The stored value is cast to
   * CloudAuthenticator.
   */
  private CloudAuthenticator loadAuthenticator(Promise promise) {
    logger.logInfo("loadAuthenticator","Loading Authenticator");
    CloudAuthenticator cloudAuthenticator = null;
    try {
      cloudAuthenticator = (CloudAuthenticator) AuthenticatorStore.getAuthenticator(this.reactContext);
    } catch (VerifySdkException e) {
      logger.logException("loadAuthenticator", e, "Error while loading authenticator");
      promise.reject("", "Error while loading authenticator", e);
      return null;
    }
    if (cloudAuthenticator == null) {
      promise.reject("", "No Authenticator present");
      return null;
    }

    return cloudAuthenticator;
  };

  /**
   * Creates a key pair under the name the authenticator derives from the method's subtype. It then
   * stores the exported public key on the method and, for cloud authenticators, a signature of the
   * authenticator identifier. All of this happens in the key-creation callback, and an error there
   * rejects the promise without throwing to the caller.
   */
  private void createAuthenticatorKey(IAuthenticator authenticator, AuthenticationMethod method, Promise promise) {
    logger.logInfo("createAuthenticationKey", "Creating authentication key for authenticator %s", authenticator.getIdentifier());
    String keyName = authenticator.getKeyName(method.getSubType());

    // Create the key pair
    KeyStoreHelper.createKeyPair(
          keyName,
          Algorithm.valueOf(method.getAlgorithm()).getAlgorithm(),
          false,
          (secKey, error) -> {
            if (error != null) {
              logger.logException("createAuthenticationKey", error, "error creating authentication key for %s", authenticator.getIdentifier());
              promise.reject("","error creating authentication key", error);
            } else {
              // Extract the public key and add it to the authentication method
              SignatureAuthenticationMethod saMethod = (SignatureAuthenticationMethod) method;
              KeyStoreHelper.exportPublicKey(keyName, 2);
              saMethod.setPublicKey(KeyStoreHelper.exportPublicKey(keyName, 2));

              // For cloud authenticators, sign the authenticator identifier with the key pair
              if (authenticator instanceof CloudAuthenticator) {
                  saMethod.setSignedData(KeyStoreHelper.signData(keyName, method.getAlgorithm(), authenticator.getIdentifier(), 2));
              }
            }
          });
  }

  /**
   * Package-private so AuthenticatorEnrollObserver can call it. Methods that are not signature
   * methods are dropped, and the rest are enrolled in one call. On success the authenticator is
   * saved, refreshed and saved again, then the promise resolves with its identifier. Any failure
   * along this chain rejects the promise and stops.
   */
  final void enrollAuthenticator(IMfaAuthenticator authenticator, List<AuthenticationMethod>methods, Promise promise) {
    logger.logInfo("enrollAuthenticator", "enrolling authenticator %s", authenticator.getIdentifier());
    List<SignatureAuthenticationMethod> userPresenceMethods = new ArrayList<>();
    for (AuthenticationMethod method : methods){

      //only signature authentication methods are enrolled
      if(method instanceof SignatureAuthenticationMethod){
        userPresenceMethods.add((SignatureAuthenticationMethod) method);

      }
    }
    // The callback reports two kinds of failure: a transport-level error, and a list of per-item
    // errors that can be non-empty even when error is null.
    AuthenticatorContext.sharedInstance().enroll(authenticator, userPresenceMethods, (errors, error)->{

      if (error != null){
        //error during enroll call to verify server
        logger.logException("enrollAuthenticator", error, "error enrolling authenticator");
        promise.reject("", "error enrolling authenticator", error);
        return;
      }

      // Only the first listed error is logged and used for the rejection.
      if (errors.size() > 0){
        //the enroll call can also report errors in this list
        logger.logException("enrollAuthenticator", errors.get(0), "error enrolling authenticator");
        promise.reject("", "error enrolling authenticator", errors.get(0));
        return;
      }

      // Saving before the refresh keeps the enrolled state stored even if the refresh then fails.
      boolean saved = saveAuthenticator(authenticator, promise);
      if(!saved){
        return;
      }
      AuthenticatorContext.sharedInstance().refresh(authenticator, (nonce, refreshError)-> {
        if (refreshError != null){
          logger.logException("enrollAuthenticator", refreshError, "error refreshing authenticator");
          promise.reject("", "error refreshing authenticator", refreshError);
          return;
        }
        // The second save stores the authenticator as it stands after the refresh has run on it.
        boolean isSaved = saveAuthenticator(authenticator, promise);
        if(!isSaved){
          return;
        }
        promise.resolve(authenticator.getIdentifier());
      });
    });
  }

  @ReactMethod
  public void authenticatorExists(Promise promise){
    logger.logInfo("authenticatorExists", "Checking if authenticator exists");
    CloudAuthenticator cloudAuthenticator = null;
    try{
      cloudAuthenticator = (CloudAuthenticator) AuthenticatorStore.getAuthenticator(this.reactContext);
    } catch (VerifySdkException e){
      logger.logException("authenticatorExists", e, "Error while loading authenticator");
      promise.reject("", "Error while loading authenticator", e);
      return;
    }

    if (cloudAuthenticator != null){
      logger.logInfo("authenticatorExists", "Authenticator present: %s", cloudAuthenticator.getIdentifier());
      promise.resolve(cloudAuthenticator.getIdentifier());
    } else {
      logger.logInfo("authenticatorExists", "No authenticator present");
      promise.resolve(false);
    }
    return;
  }

  @ReactMethod
  public void sampleMethod(String stringArgument, int numberArgument, Callback callback) {
    // The HOTP part of the string comes from a HotpGeneratorContext built from fixed arguments.
    callback.invoke("Received numberArgument: " + numberArgument + " stringArgument: " + stringArgument + " IBM Verify HOTP: "+new HotpGeneratorContext("AB4C", 6, HmacAlgorithm.SHA1, 0).create());
  }

  @Override
  public String getName() {
    // JavaScript finds this module under this name in NativeModules, so changing it breaks
    // callers.
    return "RNIbmVerify";
  }

  @ReactMethod
  public void checkPendingTransaction(Promise promise){
    logger.logInfo("checkPendingTransaction", "Checking for pending transactions");
    final CloudAuthenticator cloudAuthenticator = this.loadAuthenticator(promise);
    if (cloudAuthenticator == null){
      return;
    }
    logger.logInfo("checkPendingTransaction", "Authenticator loaded.");
    logger.logInfo("checkPendingTransaction", "Calling nextTransaction...");
    AuthenticatorContext.sharedInstance().nextTransaction(cloudAuthenticator, "",true, (transaction, businessData, error)->{
      logger.logInfo("checkPendingTransaction", "nextTransaction complete");
      // The save happens before the error check, so the authenticator is stored even when the
      // query failed.
      boolean saved = saveAuthenticator(cloudAuthenticator, promise);
      if (!saved){
        return;
      }
      WritableMap map = Arguments.createMap();
      if (error != null){
        logger.logException("checkPendingTransaction", error, "Error querying nextTransaction");
        promise.reject("", "MFA: Error querying nextTransaction", error);
        return;
      } else {
        if (transaction == null){
          logger.logInfo("checkPendingTransaction", "No pending transaction");
          map.putBoolean("pendingTransaction", false);
        } else {
          logger.logInfo("checkPendingTransaction", String.format("Next transaction found: %s", transaction.getTransactionId()));
          map.putBoolean("pendingTransaction", true);
          map.putString("transactionId", transaction.getTransactionId());
        }
      }

      // If this second save fails, the promise is rejected instead of resolved with the map.
      saved = saveAuthenticator(cloudAuthenticator, promise);
      if (!saved){
        return;
      }

      promise.resolve(map);
    });
  }

  @ReactMethod
  public void checkPushType(String transactionId, Promise promise){
    logger.logInfo("checkPushType", "Checking pushType for transaction %s", transactionId);
    final CloudAuthenticator cloudAuthenticator = this.loadAuthenticator(promise);
    if (cloudAuthenticator == null){
      return;
    }
    logger.logInfo("checkPushType", "Authenticator loaded.");
    logger.logInfo("checkPushType", "Getting transaction details for %s", transactionId);
    AuthenticatorContext.sharedInstance().nextTransaction(cloudAuthenticator, transactionId, true, (transaction, businessData, error)->{
      boolean saved = saveAuthenticator(cloudAuthenticator, promise);
      if (!saved){
        return;
      }
      if (error != null){
        logger.logException("checkPushType", error, "error getting nextTransaction for %s", transactionId);
        promise.reject("", "MFA: Error getting nextTransaction", error);
        return;
      } else {
        if (transaction == null){
          promise.reject("", "MFA: No transaction found with that id.");
          return;
        }
        logger.logInfo("checkPushType", "Parsing custom data");
        // The custom attribute holds a JSON array of string maps. When it is absent, the
        // transaction counts as a secondary login.
        String customData = (String) transaction.getAdditionalData().get(PendingTransaction.TransactionAttribute.custom);
        if(customData == null){
          // Not a primary device swap or primary device login
          logger.logInfo("checkPushType", "Resolving as SECONDARY LOGIN");
          promise.resolve(DEVICE_LOGIN_SECONDARY);
          return;
        }
        logger.logDebug("checkPushType", "customData: %s", customData);
        // A TypeToken subclass keeps the generic element type at runtime, which a plain class
        // literal cannot do.
        Type TYPE = new CustomDataTypeToken(this).getType();
        Gson gson = new Gson();
        List<HashMap<String, String>> data = gson.fromJson(customData, TYPE);
        Iterator<HashMap<String, String>> iterator = data.iterator();
        // Entries are checked in order and the first match wins. For example, [{authenticatorId:
        // this id}, {transactionType: requestPrimaryDeviceChange}] resolves 0, not 2, because the
        // first entry already matches.
        while(iterator.hasNext()){
          HashMap<String, String> customDataMap = iterator.next();
          String transactionType = customDataMap.get("transactionType");
          String authenticatorId = customDataMap.get("authenticatorId");
          // The isNull checks let entries that lack either key fall through to the next entry.
          if(!Objects.isNull(transactionType) && transactionType.equals("requestPrimaryDeviceChange")) {
            logger.logInfo("checkPushType", "Resolving as DEVICE SWAP");
            promise.resolve(PRIMARY_DEVICE_SWAP);
            return;
          }
          // checking if transaction is a device login event
          if(!Objects.isNull(authenticatorId) && authenticatorId.equals(cloudAuthenticator.getIdentifier())) {
            logger.logInfo("checkPushType", "Resolving as PRIMARY LOGIN");
            promise.resolve(DEVICE_LOGIN_PRIMARY);
            return;
          }
        }
      }
      // Reached when no entry matched, including when the array is empty.
      logger.logInfo("checkPushType", "Resolving as SECONDARY LOGIN");
      promise.resolve(DEVICE_LOGIN_SECONDARY);
    });
  }

  @ReactMethod
  public void setForegroundServiceName(String serviceName, String serviceHeading, String serviceBody) {
    LOGIN_FOREGROUND_SERVICE_NAME = serviceName;
    LOGIN_FOREGROUND_SERVICE_HEADING = serviceHeading;
    LOGIN_FOREGROUND_SERVICE_BODY = serviceBody;
  }

  @ReactMethod
  public void createAuthenticator(String qr_data, Promise promise){
    logger.logInfo("createAuthenticator","Parsing data");
    final CloudQRScan cloudQRScan = CloudQRScan.parse(qr_data);
    logger.logInfo("createAuthenticator", "Creating authenticator fro QRcode");
    AuthenticatorContext.sharedInstance().create(cloudQRScan, (authenticator, error)-> {
      //if there is an error, reject or exit
      if (error != null){
        logger.logException("createAuthenticator", error, "error creating authenticator");
        promise.reject("", "Error while creating QR code", error);
        return;
      }
      if(!(authenticator instanceof IMfaAuthenticator)){
        //this doesn't conform to MFA
        logger.logInfo("createAuthenticator", "Not an MFA authenticator");
        promise.resolve(false);
        return;
      }

      //save the authenticator
      boolean saved2 = this.saveAuthenticator(authenticator, promise);
      if (!saved2) {
        // error occurred while saving authenticator
        return;
      }

      //after saving authenticator, MFA algorithm:
//                1     get available methods
//                2     filter by only userPresence methods
//                3     for every userPresence method create an authentication key
//                          3.1         extract public key from auth key
//                          3.2         for cloud authenticators, sign the authenticator identifier
//                4     enroll all available user presence methods

      logger.logInfo("createAuthenticator", "check for available methods");
      // The cast is safe because of the instanceof check above.
      IMfaAuthenticator mfaAuthenticator = (IMfaAuthenticator) authenticator;
      List<AuthenticationMethod> availableMethods = mfaAuthenticator.getAvailableMethods();
      // create list with subtype of user presence
      List <AuthenticationMethod> availableUserPresenceMethods = new ArrayList<>();
      // Only userPresence methods get keys and are enrolled. enrollAuthenticator then also drops
      // any of these that are not signature methods.
      for (int i = 0, size = availableMethods.size(); i < size; i++) {
          if (availableMethods.get(i).getSubType() == SubType.userPresence) {
              availableUserPresenceMethods.add(availableMethods.get(i));
          }
      }
      logger.logInfo("createAuthenticator", "create authentication keys for userPresenceMethods");
      // concatMap runs createAuthenticatorKey for each method in turn on a computation thread and
      // emits nothing, so toList produces an empty list. The observer's onSuccess then runs on the
      // main thread and starts enrollment. With no userPresence methods, enrollment still runs,
      // with an empty list.
      Observable
              .fromIterable(availableUserPresenceMethods)
              .subscribeOn(Schedulers.computation())
              .concatMap((AuthenticationMethod method) -> {
                createAuthenticatorKey(mfaAuthenticator, method, promise);
                return Observable.empty();
              })
              .toList()
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new AuthenticatorEnrollObserver(RNIbmVerifyModule.this, mfaAuthenticator, availableUserPresenceMethods, promise));
    });
  }

  @ReactMethod
  public void deleteAuthenticator(Promise promise) {
    logger.logInfo("deleteAuthenticator", "removing authenticator from storage");
    try {
      AuthenticatorStore.clearAuthenticator(this.reactContext);
    } catch (Error e){
      logger.logError("deleteAuthenticator", "failed to remove authenticator from storage", e);
      promise.reject("", "MFA: Failed to delete authenticator");
      return;
    }
    promise.resolve(true);
    return;
  }

  @ReactMethod
  public void deletePushToken(Promise promise) {
    // removes the push notification identifier from the saved shared preferences
    logger.logInfo("deletePushToken", "Clearing push token");
    SharedPreferences sharedPrefs = getCurrentActivity().getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.remove(RegistrationAttributes.PUSH_NOTIFICATION_IDENTIFIER.toString());
    // commit writes to disk synchronously, so the key is already gone when the promise resolves.
    editor.commit();
    logger.logInfo("deletePushToken", "Push token cleared from shared preferences");
    promise.resolve(true);
    return;
  }

  @ReactMethod
  public void nextTransaction(String transactionId, Boolean approve, Promise promise){
    logger.logInfo("nextTransaction", "Completing transaction: %s", transactionId);
    final CloudAuthenticator cloudAuthenticator = this.loadAuthenticator(promise);
    if (cloudAuthenticator == null){
      return;
    }
    logger.logInfo("nextTransaction", "authenticator loaded, getting transaction details");
    AuthenticatorContext.sharedInstance().nextTransaction(cloudAuthenticator, transactionId, true, (transaction, businessData, error)->{
      boolean saved = saveAuthenticator(cloudAuthenticator, promise);
      if(!saved){
        return;
      }

      if (error != null){
        logger.logException("nextTransaction", error, "error fetching transactiondetails for %s", transactionId);
        promise.reject("", "MFA: Error fetching nextTransaction details", error);
        return;
      } else {
        if (transaction == null){
          logger.logInfo("nextTransaction", "No pending transaction");
          promise.reject("", "MFA: No pending transaction");
          return;
        }

        logger.logVerbose("nextTransaction", "Getting enrolledMethods of type userPresence");
        // Takes the first enrolled method whose subtype is userPresence, the same subtype that
        // createAuthenticator enrolled.
        SignatureAuthenticationMethod method = (SignatureAuthenticationMethod) cloudAuthenticator
          .getEnrolledMethods()
          .stream()
          .filter(m -> m.getSubType() == SubType.userPresence)
          .findFirst().orElse(null);
        // The key name comes from the transaction, while the algorithm and method id come from the
        // enrolled method.
        String keyName = transaction.getSignatureMethodKeyName();

        logger.logVerbose("nextTransaction", "Signing data");
        String signedData = KeyStoreHelper.signData(keyName, method.getAlgorithm(), transaction.getDataToSign(), 2);
        // approve true maps to UserAction.verify and false maps to UserAction.deny.
        UserAction approveAction = UserAction.verify;
        if(!approve){
          approveAction = UserAction.deny;
        }
        logger.logInfo("nextTransaction", "completing transaction");
        AuthenticatorContext
          .sharedInstance()
          .completeTransaction(cloudAuthenticator, transaction.getPostbackUri(), signedData, approveAction, method.getId(), transaction.getTransactionId(), true, (responseBody, completeError) -> {
            boolean isSaved = saveAuthenticator(cloudAuthenticator, promise);
            if(!isSaved){
              return;
            }
            if (completeError != null){
              logger.logException("nextTransaction", completeError, "Error completing transaction");
              promise.reject("", "MFA: Error completing transaction.", completeError);
              return;
            } else {
              logger.logInfo("nextTransaction", "completed transaction");
              // The result is a map with the single key authenticatorId, copied entry by entry
              // into a native map for the bridge.
              HashMap<String, String> data = new HashMap<>();
              data.put("authenticatorId", cloudAuthenticator.getIdentifier());
              WritableMap map = new WritableNativeMap();
              for(Map.Entry<String, String> entry: data.entrySet()){
                map.putString(entry.getKey(), entry.getValue());
              }
              promise.resolve(map);
            }
          });
      }
    });
  }

  @ReactMethod
  public void setPushToken(String token, Promise promise){
    logger.logInfo("setPushToken", "Setting push token into shared preferences");
    SharedPreferences sharedPrefs = getCurrentActivity().getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.putString("pushToken", token);
    // The token is committed before the authenticator is loaded, so it stays stored even when no
    // authenticator exists and the promise is rejected.
    editor.commit();
    logger.logInfo("setPushToken", "Shared preferences saved.");

    final CloudAuthenticator cloudAuthenticator = this.loadAuthenticator(promise);
    if (cloudAuthenticator == null){
      return;
    }

    logger.logInfo("setPushToken", "Refreshing authenticator");
    // A refresh failure rejects without saving. Only a successful refresh is followed by a save.
    AuthenticatorContext.sharedInstance().refresh(cloudAuthenticator, (nonce, error)-> {
      if (error != null){
        logger.logError("setPushToken", "Error refreshing token", error);
        promise.reject("", "Error refreshing token", error);
        return;
      }
      boolean saved3 = saveAuthenticator(cloudAuthenticator, promise);
      if (!saved3){
        return;
      }
      promise.resolve(true);
    });
  }

  private void createNotificationChannel() {
    // Registers a low-importance channel with the same id that is passed to MFAPoller.
    // NotificationChannel exists only from API 26, so callers must check the SDK level first, as
    // startLoginPolling does.
    NotificationChannel serviceChannel = new NotificationChannel(
      LOGIN_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ID,
      LOGIN_FOREGROUND_SERVICE_NAME,
      NotificationManager.IMPORTANCE_LOW
    );
    NotificationManager manager = reactContext.getSystemService(NotificationManager.class);
    manager.createNotificationChannel(serviceChannel);
  }

  @ReactMethod
  public void startLoginPolling(Promise promise){
    // NotificationChannel and startForegroundService both require API 26 (Oreo), so older devices
    // are rejected here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      promise.reject("MFA: Android versions below Oreo are not supported.");
      return;
    }
    Intent pollingIntent = new Intent(this.reactContext, MFAPoller.class);
    // pass resources as bundled values so polling service can use as necessary
    Bundle mBundle = new Bundle();
    mBundle.putString("LOGIN_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ID", LOGIN_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ID);
    mBundle.putString("LOGIN_FOREGROUND_SERVICE_HEADING", LOGIN_FOREGROUND_SERVICE_HEADING);
    mBundle.putString("LOGIN_FOREGROUND_SERVICE_BODY", LOGIN_FOREGROUND_SERVICE_BODY);
    // get resources and pass them as bundled
    mBundle.putInt("LOGIN_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_COLOR", ResourcesCompat.getColor(this.reactContext.getResources(),  ColorRes.white, null));
    mBundle.putInt("LOGIN_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ICON", NotificationIconRes.ic_notification);
    pollingIntent.putExtras(mBundle);

    // The channel must exist before the foreground service posts its notification.
    createNotificationChannel();

    // The promise resolves once the start request has been made, not when polling actually begins.
    reactContext.startForegroundService(pollingIntent);
    promise.resolve(true);
  }

  @ReactMethod
  public void stopLoginPolling(Promise promise){
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      promise.reject("MFA: Android versions below Oreo are not supported.");
      return;
    }
    Intent pollingIntent = new Intent(this.reactContext, MFAPoller.class);
    // An intent naming only the service component is enough to stop it; the extras are not needed.
    reactContext.stopService(pollingIntent);
    promise.resolve(true);
  }
}
