/*
 * Manages the life of authenticators against two kinds of server, a cloud service and an
 * on-premise server: registering them from a scanned QR code, enrolling TOTP and signature
 * methods, logging in, polling and completing transactions, refreshing tokens and removing
 * registrations. The public methods check their arguments, then pick a private worker by the
 * concrete authenticator type; each worker builds a request body, calls the Retrofit API from
 * NetworkHandler, and reports through an IResultCallback. Most request chains run the HTTP call on
 * an I/O thread, pass it through validateJsonResponse, and on an unauthorized error refresh the
 * token and replay a deferred copy of the call before delivering on the main thread. The singleton
 * holds state shared by all calls: the header map sent with every on-premise request, and the name
 * of the shared preferences the tenant identifier is written to.
 */
package com.ibm.security.verifysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * A context for creating, refreshing and removing Authenticators and
 * in doing so allows handling of Transactions and Authentication requests.
 *
 * To obtain an AuthenticatorContext for use with an Authenticator obtain it as shown below
 * AuthenticatorContext context = AuthenticatorContext.sharedInstance();
 */
@SuppressWarnings("WeakerAccess")
public final class AuthenticatorContext {
    /**
     * Tag for Android log output; the only log call in this class uses it, when a transaction's
     * message attribute carries no value.
     */
    private final static String logTag =
            "com.ibm.security.verifysdk." + AuthenticatorContext.class.getSimpleName() +
                    "(v2.0.6)";

    /**
     * Grant type sent with the token request that finishes on-premise registration, in
     * requestOnPremiseAuthorization.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private final static String authorizationCodeGrant = "authorization_code";
    /**
     * Grant type sent when an on-premise token is refreshed after an unauthorized response, in
     * retryOnPremiseRefreshOnUnauthorized.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private final static String refreshTokenGrant = "refresh_token";

    /**
     * Extra HTTP headers passed to every on-premise API call made here (authorize, remove,
     * complete and deny transaction, enroll, TOTP enroll, login, transaction fetch and refresh);
     * no cloud API call receives them. The field holds whatever map setHeaders was given, not a
     * copy.
     */
    private Map<String, String> headers;

    /**
     * The name used to access Shared Preferences
     *
     * @see android.content.Context#MODE_PRIVATE
     */
    private String sharedPreferencesName;

    /**
     * Reached only through SharedInstanceHolder. The empty preference name set here makes
     * getSharedPreferences fall back to the application's default preferences until a valid name
     * is set.
     */
    private AuthenticatorContext() {
        headers = new HashMap<>();
        sharedPreferencesName = "";
    }

    /**
     * Singleton instance for obtaining the Authenticator Context
     */
    public static AuthenticatorContext sharedInstance() {
        // The holder class is initialized by the JVM on first access and under its
        // class-initialization lock, so every caller receives the same single instance without
        // explicit synchronization.
        return SharedInstanceHolder.instance;
    }

    /**
     * Set the name to use for shared preferences.
     * A null or invalid name is ignored.
     *
     * @param sharedPreferencesName the name of the shared preferences
     */
    public final void setSharedPreferencesName( String sharedPreferencesName)
    {
        // A null argument leaves the current name unchanged, so this method cannot switch back to
        // the default preferences. An empty string fails the pattern because "+" needs at least
        // one character, so it is ignored too. For example, "app.prefs-1" is stored, while "app
        // prefs" is rejected because of the space.
        if (sharedPreferencesName != null) {
            // only letters, digits, '.', '-' and '_' are accepted
            if (!Pattern.matches("[A-Za-z0-9\\.\\-_]+", sharedPreferencesName)) {
                return;
            }
            // Only a name that passed the pattern reaches this assignment. From then on
            // getSharedPreferences opens a private file with this name instead of the default
            // preferences.
            this.sharedPreferencesName = sharedPreferencesName;
        }
    }

    /**
     * Get the Android Shared Preferences for this context
     *
     * @return Shared Preferences
     */
    public final SharedPreferences getSharedPreferences() {
        // The name is empty only while setSharedPreferencesName has never accepted a value,
        // because the setter never stores an empty string. The application context comes from
        // ContextHelper, so that helper must already hold a context when this runs.
        if (sharedPreferencesName.isEmpty()) {
            return PreferenceManager.getDefaultSharedPreferences(ContextHelper.sharedInstance().getContext());
        }

        // MODE_PRIVATE restricts the named preference file to the calling application.
        return ContextHelper.sharedInstance().getContext().getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    /**
     * Set the HTTP header name/values to be used in all requests.
     *
     * By default there are no headers.
     *
     * @param headers A map of name/value pairs to add to the HTTP header.
     */
    public final void setHeaders(Map<String,String> headers) {
        // A non-null map replaces the held reference, so later changes the caller makes to that
        // map show up in following requests. A null argument instead empties the map currently
        // held, which is the map passed by an earlier call if there was one.
        if (headers != null) {
            this.headers = headers;
        } else {
            this.headers.clear();
        }
    }

    public final Map<String, String> getHeaders() {
        // Returns the live map, so changes made through the result affect every later on-premise
        // request.
        return headers;
    }

    /**
     * The name used to access Shared Preferences
     *
     * @return The name used with Shared Preferences
     */
    public final String getSharedPreferencesName() {
        return sharedPreferencesName;
    }

    /**
     * Create an Authenticator for the target that appears in the pairing qrCode.
     * Specifically from the contents of:
     *  1. a CloudQRScan -> CloudAuthenticator
     *  2. an OnPremiseQRScan -> OnPremiseAuthenticator
     *  3. an OtpQRScan -> OtpAuthenticator
     * @param qrScanResult the result acquired from an earlier call to QRScanProcessor.process(resultText)
     * @param resultCallback callback to be executed on completion
     */
    public final void create(
            final IQRScanResult qrScanResult,
            final IResultCallback<IAuthenticator> resultCallback) {
        // The returned string is not used. The matching lookup in the finally block runs on every
        // exit, including the early return for a null callback.
        LogHelper.lookupString("JzabfkbKddNSqrjBzsm2");
        try {
            // With no callback there is nothing to report to, so the method stops before any check
            // or preference write.
            if (resultCallback == null) {
                LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
                return;
            }

            // A failed check here leaves through the IllegalArgumentException catch below, which
            // reports GENERAL_PARAMETER_IS_NULL to the callback.
            VerifyUtils.requireNotNull(qrScanResult, LogHelper.lookupString("HE4KNK4rfGTFKNMYhGjz"));

            // A new random UUID is stored as the tenant identifier on every call that passes the
            // checks, whatever the scan type, even for OTP and unrecognised scans. Any earlier
            // value under the same key is overwritten.
            SharedPreferences sharedPreferences = getSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // store a new tenant identifier
            String tenantIdentifierKey = "com.ibm.security.verifysdk." + RegistrationAttributes.TENANT_IDENTIFIER;
            String tenantIdentifierValue = UUID.randomUUID().toString();
            editor.putString(tenantIdentifierKey, tenantIdentifierValue);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read made right after this call already sees the new identifier.
            editor.apply();

            // The concrete scan class picks the flow. Cloud and on-premise scans need network
            // calls and answer later; an OTP scan builds its authenticator locally and answers at
            // once.
            if (qrScanResult instanceof CloudQRScan) {
                registerCloudAuthenticator((CloudQRScan) qrScanResult, resultCallback);
            } else if (qrScanResult instanceof OnPremiseQRScan) {
                registerOnPremiseAuthenticator((OnPremiseQRScan) qrScanResult, resultCallback);
            } else if (qrScanResult instanceof OtpQRScan) {
                OtpAuthenticator otpAuthenticator = new OtpAuthenticator((OtpQRScan) qrScanResult);
                // No server exchange is needed for OTP: the authenticator is built from the scan
                // alone and handed back before create returns.
                resultCallback.handleResult(otpAuthenticator, null);
            } else {
                // Any other IQRScanResult implementation is reported with its toString text, so
                // the caller can see what kind of scan was passed in.
                VerifySdkException verifySdkException = new VerifySdkException(ErrorCode.REGISTRATION_UNKNOWN_QR_SCAN_RESULT);
                verifySdkException.put("qr_code_result", qrScanResult.toString());
                resultCallback.handleResult(null, verifySdkException);
            }
        } catch (IllegalArgumentException ex) {
            VerifySdkException verifySdkException = new VerifySdkException(ex, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            // qrScanResult may be null here, since a null scan is what raises the exception, so
            // the detail entry can hold a null value.
            verifySdkException.put("qr_code_type", qrScanResult);
            resultCallback.handleResult(null, verifySdkException);
        } finally {
            LogHelper.lookupString("weAosmCEYG5OZLUA95vR");
        }
    }

    /**
     * Enroll the TOTP authentication method of this authenticator.
     *
     * Upon success the enrolled TOTP method is added to the authenticator's enrolled methods.
     * A list of all the errors that occurred during processing is returned.
     *
     * @param authenticator The Authenticator this method applies to
     * @param resultCallback Callback to be run on completion
     */
    public final void enroll(
            final IMfaAuthenticator authenticator,
            final IResultCallback<List<VerifySdkException>> resultCallback) {
        // The returned string is not used; the matching lookup in the finally block closes the
        // call.
        LogHelper.lookupString("z1CRWn6w97DxyYIHCDCH");
        try {
            if (resultCallback == null) {
                LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
                return;
            }

            VerifyUtils.requireNotNull(authenticator, LogHelper.lookupString("T6Pdtmr6f6zoueoG0nJD"));
            // The OAuth token is required up front because both enrollment paths build their
            // authorization header from it.
            VerifyUtils.requireNotNull(authenticator.getOauthToken(), LogHelper.lookupString("3nrE8M5NnehWbEjQzpG8"));

            if (authenticator instanceof CloudAuthenticator) {
                // Cloud TOTP enrollment hands back a TotpPendingState.
                // handleOnPremiseTotpEnrollmentResult is used here because it accepts that type as
                // well as OnPremiseTotpResult.
                enrollCloudTotp((CloudAuthenticator) authenticator, (totpObj, onPremiseError) -> handleOnPremiseTotpEnrollmentResult(authenticator, resultCallback,   totpObj, onPremiseError));
            } else if (authenticator instanceof OnPremiseAuthenticator) {
                // On-premise TOTP enrollment hands back an OnPremiseTotpResult, which
                // handleOnPremiseTotpResult casts to directly.
                enrollOnPremiseTotp((OnPremiseAuthenticator) authenticator, (tOtpObj, onPremiseError)  -> handleOnPremiseTotpResult(authenticator, resultCallback,   tOtpObj, onPremiseError));
            } else {
                // An authenticator that is neither cloud nor on-premise cannot be enrolled; its
                // identifier is attached so the caller can tell which one was refused.
                VerifySdkException unknown = new VerifySdkException(ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
                unknown.put("authenticatorId", authenticator.getIdentifier());
                resultCallback.handleResult(null, unknown);
            }
        } catch (IllegalArgumentException ex) {
            VerifySdkException exceptionOut = new VerifySdkException(ex, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            // The authenticator itself may be the null argument that failed, so its identifier is
            // read only when it exists.
            exceptionOut.put("authenticatorId", authenticator != null ? authenticator.getIdentifier() : null);
            resultCallback.handleResult(null, exceptionOut);
        } finally {
            LogHelper.lookupString("khjWSsx95qt9XmyRFjnO");
        }
    }

    /**
     * Enroll the signature authentication methods with the server.
     *
     * A list will be returned of all the errors that occurred during processing.
     *
     * @param authenticator The Authenticator this method applies to
     * @param userAuthenticationMethods The signature authentication methods to be enrolled
     * @param resultCallback Callback to be run on completion
     */
    public final void enroll(
        final IMfaAuthenticator authenticator,
        final List<SignatureAuthenticationMethod> userAuthenticationMethods,
        final IResultCallback<List<VerifySdkException>> resultCallback) {
        // The returned string is not used; the finally block makes the closing lookup.
        LogHelper.lookupString("uXRGHKyFs4ajfE8SQDa0");
        try {
            if (resultCallback == null) {
                LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
                return;
            }
            VerifyUtils.requireNotNull(authenticator, LogHelper.lookupString("T6Pdtmr6f6zoueoG0nJD"));
            VerifyUtils.requireNotNull(authenticator.getOauthToken(), LogHelper.lookupString("3nrE8M5NnehWbEjQzpG8"));
            // Only a null list is refused here. An empty list is accepted and answered at once,
            // with an empty result, by the worker methods.
            VerifyUtils.requireNotNull(userAuthenticationMethods, LogHelper.lookupString("hxSVblhgCIxrPq2QIpdE"));

            if (authenticator instanceof CloudAuthenticator) {
                // Cloud enrollment posts all methods in one request and collects its outcome in a
                // SignatureResultHolder, which handleCloudEnrollmentResult unpacks.
                enrollCloudSignatureMethods(
                    (CloudAuthenticator) authenticator,
                    userAuthenticationMethods,
                    (signatureResults, onPremiseError) -> handleCloudEnrollmentResult(authenticator, resultCallback, signatureResults, onPremiseError));
            } else if (authenticator instanceof OnPremiseAuthenticator) {
                // On-premise enrollment sends one request per enabled method and collects the
                // outcomes in a SignatureResultAggregator, which handleSignatureEnrollmentResult
                // unpacks.
                enrollOnPremiseSignatureMethods((OnPremiseAuthenticator) authenticator, userAuthenticationMethods, (enrollmentResult, onPremiseError) -> handleSignatureEnrollmentResult(authenticator, resultCallback, enrollmentResult, onPremiseError));
            } else {
                VerifySdkException unknown = new VerifySdkException(ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
                unknown.put("authenticatorId", authenticator.getIdentifier());
                resultCallback.handleResult(null, unknown);
            }
        } catch (IllegalArgumentException ex) {
            VerifySdkException exceptionOut = new VerifySdkException(ex, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            exceptionOut.put("authenticatorId", authenticator != null ? authenticator.getIdentifier() : null);
            resultCallback.handleResult(null, exceptionOut);
        } finally {
            LogHelper.lookupString("Lf6o5VBEJjULQ8RV4uSZ");
        }
    }

    /**
     * Report the cloud signature enrollment result
     *
     * @param authenticator the authenticator the enrolled methods are added to
     * @param resultCallback callback receiving the list of errors
     * @param enrollmentResult the collected enrollment result
     * @param onPremiseError the overall error, if any
     */
    private static void handleCloudEnrollmentResult(
        final IMfaAuthenticator authenticator,
        final IResultCallback resultCallback,
        VerifyResult enrollmentResult,
        final VerifySdkException onPremiseError) {
        // The holder is null when the network call itself failed, because
        // enrollCloudSignatureMethods passes null from onFailure. In that case no methods are
        // added and the callback gets an empty list plus the error. For example, with two methods
        // enrolled and one rejected, the authenticator gains two methods and the callback gets a
        // list of one exception.
        List<VerifySdkException> errors = new ArrayList<>();
        SignatureResultHolder signatureResultsHolder = (SignatureResultHolder) enrollmentResult;
        if (signatureResultsHolder != null) {
            // Enrolled methods are appended to the authenticator's own list, so it changes before
            // the callback runs.
            authenticator.getEnrolledMethods().addAll(signatureResultsHolder.signatureMethods);
            // Server-reported method failures and parse failures are merged into the single list
            // the caller sees.
            errors.addAll(signatureResultsHolder.errors);
            errors.addAll(signatureResultsHolder.failures);
        }
        resultCallback.handleResult(errors, onPremiseError);
    }

    /**
     * Report the onPremise signature enrollment result
     *
     * @param authenticator the authenticator the enrolled methods are added to
     * @param resultCallback callback receiving the list of errors
     * @param enrollmentResult the collected enrollment result
     * @param onPremiseError the overall error, if any
     */
    private static void handleSignatureEnrollmentResult(
        final IMfaAuthenticator authenticator,
        final IResultCallback resultCallback,
        VerifyResult enrollmentResult,
        final VerifySdkException onPremiseError) {
        // No null check is needed: enrollOnPremiseSignatureMethods passes its aggregator on every
        // path, whether the list is empty, the batch succeeds, or the stream fails.
        List<VerifySdkException> errors = new ArrayList<>();
        SignatureResultAggregator signatureResultAggregator = (SignatureResultAggregator) enrollmentResult;
        authenticator.getEnrolledMethods().addAll(signatureResultAggregator.signatureMethods);
        // Per-method HTTP and parsing errors come first, then network failures wrapped by
        // wrapNetworkError; together they form the caller's error list.
        errors.addAll(signatureResultAggregator.errors);
        errors.addAll(signatureResultAggregator.failures);
        resultCallback.handleResult(errors, onPremiseError);
    }

    /**
     * Report the totp enrollment result of a cloud authenticator
     *
     * @param authenticator the authenticator the enrolled method is added to
     * @param resultCallback callback receiving the list of errors
     * @param totpObj the totp enrollment result
     * @param onPremiseError the overall error, if any
     */
    private static void handleOnPremiseTotpEnrollmentResult(
            final IMfaAuthenticator authenticator,
            final IResultCallback resultCallback,
            final VerifyResult totpObj,
            final VerifySdkException onPremiseError) {
        // Handles both result types. A null result, which means no enabled TOTP method was found
        // or the request failed, fails both instanceof tests, so nothing is added and the error
        // list stays empty.
        List<VerifySdkException> errors = new ArrayList<>();
        if (totpObj instanceof TotpPendingState && ((TotpPendingState) totpObj).totpMethod != null)
        {
            // A cloud enrollment adds its locally built TOTP method only when parsing the server
            // response produced it.
            authenticator.getEnrolledMethods().add(((TotpPendingState) totpObj).totpMethod);
        }
        // Only the on-premise result type carries its own error field, so it is unpacked
        // separately from the pending state above.
        OnPremiseTotpResult totpResult = totpObj instanceof OnPremiseTotpResult ? (OnPremiseTotpResult) totpObj : null;
        if (totpResult != null && totpResult.totpMethod != null)
        {
            authenticator.getEnrolledMethods().add(totpResult.totpMethod);
        }

        if (totpResult != null && totpResult.error != null)
        {
            errors.add(totpResult.error);
        }

        // For results from enrollCloudTotp the list always stays empty, and any failure reaches
        // the caller only as the second argument.
        resultCallback.handleResult(errors, onPremiseError);
    }

    /**
     * Report the totp enrollment result of an onPremise authenticator
     *
     * @param authenticator the authenticator the enrolled method is added to
     * @param resultCallback callback receiving the list of errors
     * @param totpObj the totp enrollment result
     * @param onPremiseError the overall error, if any
     */
    private static void handleOnPremiseTotpResult(
            final IMfaAuthenticator authenticator,
            final IResultCallback resultCallback,
            final VerifyResult totpObj,
            final VerifySdkException onPremiseError) {
        // A null result casts without error, and the null checks below then skip both the method
        // and the error.
        List<VerifySdkException> errors = new ArrayList<>();
        OnPremiseTotpResult totpResult = (OnPremiseTotpResult)totpObj;
        if (totpResult != null && totpResult.totpMethod != null)
        {
            // The parsed TOTP method is appended to the authenticator's enrolled methods before
            // the callback runs.
            authenticator.getEnrolledMethods().add(totpResult.totpMethod);
        }

        if (totpResult != null && totpResult.error != null)
        {
            // A parsing or HTTP error found by enrollOnPremiseTotp travels inside the result and
            // ends up in the caller's list, next to the overall error.
            errors.add(totpResult.error);
        }

        resultCallback.handleResult(errors, onPremiseError);
    }

    /**
     * Log into the cloud or MFA server. The code is extracted from a scanned QR code.
     *
     *  @param authenticator The Authenticator this method applies to
     *  @param endpointUrl The URI of the endpoint to use.
     *  @param code authentication code extracted from a scanned QR code
     *  @param resultCallback callback to be executed on completion
     */
    public final void login(
            final IMfaAuthenticator authenticator,
            final String endpointUrl,
            final String code,
            final IResultCallback<Void> resultCallback) {
        // Uses the default of refreshing the token and retrying once when the server answers
        // unauthorized.
        login(authenticator, endpointUrl, code, true, resultCallback);
    }

    /**
     * Log into the cloud or MFA server. The code is extracted from a scanned QR code.
     *
     *  @param authenticator The Authenticator this method applies to
     *  @param endpointUrl The URI of the endpoint to use.
     *  @param code authentication code extracted from a scanned QR code
     *  @param refreshOnUnauthorized whether to fetch a new token if the first attempt results in an access denied error
     *  @param resultCallback callback to be executed on completion
     */
    public final void login(
            final IMfaAuthenticator authenticator,
            final String endpointUrl,
            final String code,
            boolean refreshOnUnauthorized,
            final IResultCallback<Void> resultCallback) {
        // The returned string is not used; the finally block makes the closing lookup.
        LogHelper.lookupString("LsudFLpSeUWtDo2Wkusf");
        try {
            if (resultCallback == null) {
                LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
                return;
            }
            VerifyUtils.requireNotNull(authenticator, LogHelper.lookupString("T6Pdtmr6f6zoueoG0nJD"));
            VerifyUtils.requireNotNull(authenticator.getOauthToken(), LogHelper.lookupString("3nrE8M5NnehWbEjQzpG8"));
            VerifyUtils.requireNotNull(endpointUrl, LogHelper.lookupString("eq5cKDnNS0nPBXXMkO6l"));
            // The QR code value is required because both login paths put it in the request body.
            VerifyUtils.requireNotNull(code, LogHelper.lookupString("qwCvRUmpieXv5d1o1DpH"));

            // On-premise and cloud logins differ in API and response checks, so the concrete type
            // picks the worker.
            if (authenticator instanceof OnPremiseAuthenticator) {
                onPremiseLogin((OnPremiseAuthenticator) authenticator, endpointUrl, code, refreshOnUnauthorized, resultCallback);
            } else if (authenticator instanceof CloudAuthenticator) {
                cloudLogin((CloudAuthenticator) authenticator, endpointUrl, code, refreshOnUnauthorized, resultCallback);
            }
        } catch (IllegalArgumentException ex) {
            VerifySdkException exceptionOut = new VerifySdkException(ex, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            // The authenticator object and the code go into the error details along with the
            // endpoint, so the caller can see which argument was null.
            exceptionOut.put("authenticator", authenticator);
            exceptionOut.put("endpointUrl", endpointUrl);
            exceptionOut.put("code", code);
            resultCallback.handleResult(null, exceptionOut);
        } finally {
            LogHelper.lookupString("m5sARMkMWt1NsawppTtO");
        }
    }

    /**
     * Complete an existing Transaction.
     *
     * @param authenticator The Authenticator this method applies to
     * @param endpointUrl the endpoint provided in the push notification
     * @param data contains the result of the user explicitly performing one of the operations listed in UserAction
     * @param userAction the action to be explicitly performed by the handler
     * @param method authentication method name
     * @param transactionId the identifier of the current transaction
     * @param resultCallback callback to be executed on completion
     *
     * @see UserAction options to be explicitly performed by the handler
     */
    public final void completeTransaction(
            final IMfaAuthenticator authenticator,
            final String endpointUrl,
            final String data,
            final UserAction userAction,
            final String method,
            final String transactionId,
            final IResultCallback<Void> resultCallback) {
        // Forwards with refreshOnUnauthorized set to true, so an unauthorized answer triggers one
        // token refresh and one retry.
        completeTransaction(authenticator,
                endpointUrl,
                data,
                userAction,
                method,
                transactionId,
                true,
                resultCallback);
    }

    /**
     * Complete an existing Transaction.
     *
     * @param authenticator The Authenticator this method applies to
     * @param endpointUrl the endpoint provided in the push notification
     * @param data contains the result of the user explicitly performing one of the operations listed in UserAction
     * @param userAction the action to be explicitly performed by the handler
     * @param method authentication method name
     * @param transactionId the identifier of the current transaction
     * @param refreshOnUnauthorized whether to fetch a new token if the first attempt results in an access denied error
     * @param resultCallback callback to be executed on completion
     *
     * @see UserAction options to be explicitly performed by the handler
     */
    public final void completeTransaction(
            final IMfaAuthenticator authenticator,
            final String endpointUrl,
            final String data,
            final UserAction userAction,
            final String method,
            final String transactionId,
            boolean refreshOnUnauthorized,
            final IResultCallback<Void> resultCallback) {
        // The returned string is not used; the finally block makes the closing lookup.
        LogHelper.lookupString("zjstwyYXt0pJ7jsopjgC");
        try {
            if (resultCallback == null) {
                LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
                return;
            }

            VerifyUtils.requireNotNull(authenticator, LogHelper.lookupString("T6Pdtmr6f6zoueoG0nJD"));
            VerifyUtils.requireNotNull(authenticator.getOauthToken(), LogHelper.lookupString("3nrE8M5NnehWbEjQzpG8"));
            VerifyUtils.requireNotNull(endpointUrl, LogHelper.lookupString("me7a9HCO4K6l64CZrlvs"));
            VerifyUtils.requireNotNull(data, LogHelper.lookupString("eJMjfeSPLu18iIEICMsi"));
            VerifyUtils.requireNotNull(userAction, LogHelper.lookupString("IT5IInbtytjc6kyekinl"));
            // The method name is required for every authenticator even though only the cloud
            // worker puts it in the request body.
            VerifyUtils.requireNotNull(method, LogHelper.lookupString("k5VDuf01nyrWseEm3xbV"));
            VerifyUtils.requireNotNull(transactionId, LogHelper.lookupString("msRn3vjjH30Gu0JmfOt0"));

            if (authenticator instanceof OnPremiseAuthenticator) {
                // The on-premise worker gets no method name; the user action alone decides which
                // request it sends.
                completeOnPremiseTransaction((OnPremiseAuthenticator) authenticator, endpointUrl, data, userAction, refreshOnUnauthorized, resultCallback);
            } else if (authenticator instanceof CloudAuthenticator) {
                completeCloudTransaction((CloudAuthenticator) authenticator, endpointUrl, data, userAction, method, refreshOnUnauthorized, resultCallback);
            }
        } catch (IllegalArgumentException ex) {
            // Every argument goes into the error details, so the caller can tell which of the
            // seven was null.
            VerifySdkException exceptionOut = new VerifySdkException(ex, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            exceptionOut.put("authenticator", authenticator);
            exceptionOut.put("endpointUrl", endpointUrl);
            exceptionOut.put("data", data);
            exceptionOut.put("userAction", userAction);
            exceptionOut.put("method", method);
            exceptionOut.put("transaction_id", transactionId);
            resultCallback.handleResult(null, exceptionOut);
        } finally {
            LogHelper.lookupString("eyKLtdM26que7ZueZQyW");
        }
    }

    /**
     * Poll for the next transaction associated with an existing Authenticator.
     *
     * @param authenticator The Authenticator this method applies to
     * @param transactionId the identifier of the current transaction
     * @param transactionResultCallback callback to be executed on completion
     */
    public final void nextTransaction(
            final IMfaAuthenticator authenticator,
            final String transactionId,
            final ITransactionResultCallback transactionResultCallback) {
        // Forwards with refresh on unauthorized enabled; transactionId may be null, which asks for
        // the newest pending transaction.
        nextTransaction(
                authenticator,
                transactionId,
                true,
                transactionResultCallback);
    }

    /**
     * Poll for the next transaction associated with an existing Authenticator.
     *
     * @param authenticator The Authenticator this method applies to
     * @param transactionId the identifier of the current transaction
     * @param refreshOnUnauthorized whether to fetch a new token if the first attempt results in an access denied error
     * @param transactionResultCallback callback to be executed on completion
     */
    public final void nextTransaction(
            final IMfaAuthenticator authenticator,
            final String transactionId,
            boolean refreshOnUnauthorized,
            final ITransactionResultCallback transactionResultCallback) {
        // The returned string is not used; the finally block makes the closing lookup.
        LogHelper.lookupString("NXQlzq5CMsNnMurwwdi4");
        try {
            if (transactionResultCallback == null) {
                LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
                return;
            }

            VerifyUtils.requireNotNull(authenticator, LogHelper.lookupString("T6Pdtmr6f6zoueoG0nJD"));
            // The transaction identifier is not checked: null selects the newest pending
            // transaction instead of a specific one.
            VerifyUtils.requireNotNull(authenticator.getOauthToken(), LogHelper.lookupString("3nrE8M5NnehWbEjQzpG8"));

            if (authenticator instanceof OnPremiseAuthenticator) {
                // Each worker reports a TransactionContext, and the lambda turns it into the
                // pending transaction plus attempt count that ITransactionResultCallback expects.
                nextOnPremiseTransaction((OnPremiseAuthenticator) authenticator, transactionId, refreshOnUnauthorized,(transactionContext, exception) -> notifyTransactionResultDirectly(transactionResultCallback, transactionContext, exception));
            } else if (authenticator instanceof CloudAuthenticator) {
                nextCloudTransaction((CloudAuthenticator) authenticator, transactionId, refreshOnUnauthorized, (transactionContext, exception) -> notifyTransactionResult(transactionResultCallback, transactionContext, exception));
            }
        } catch (IllegalArgumentException ex) {
            VerifySdkException exceptionOut = new VerifySdkException(ex, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            exceptionOut.put("authenticator", authenticator);
            exceptionOut.put("transaction_id", transactionId);
            // On an argument error there is no transaction, so the attempt count is reported as
            // zero.
            transactionResultCallback.handleResult(null, 0, exceptionOut);
        } finally {
            LogHelper.lookupString("ww3470pixoE5YLE1jt5Q");
        }
    }

    /**
     * Notify the result of an onPremise transaction poll
     *
     * @param transactionResultCallback callback to be executed reporting a transaction result
     * @param transactionContext the context of the currently pending transaction
     * @param onPremiseError The error if any from polling
     */
    private static void notifyTransactionResultDirectly(final ITransactionResultCallback transactionResultCallback,
                                                  final TransactionContext transactionContext,
                                                  final VerifySdkException onPremiseError) {
        // When no error is reported the context is non-null: nextOnPremiseTransaction creates one
        // on every successful path. Its pending transaction may still be null when nothing is
        // pending.
        if (onPremiseError == null)
        {
            transactionResultCallback.handleResult(
                    transactionContext.pendingTransaction,
                    transactionContext.attempt,
                    onPremiseError);
        }
        else
        {
            // On an error the pending transaction is null and the attempt count is zero.
            transactionResultCallback.handleResult(null,  0, onPremiseError);
        }

    }

    /**
     * Report the result of a cloud transaction poll
     *
     * @param transactionResultCallback callback to be executed reporting a transaction result
     * @param transactionContext the context of the currently pending transaction
     * @param onPremiseError The error if any from polling
     */
    private static void notifyTransactionResult(final ITransactionResultCallback transactionResultCallback,
                                                  final TransactionContext transactionContext,
                                                  final VerifySdkException onPremiseError) {
        // As with the on-premise path, a null error means nextCloudTransaction created a context.
        // Its attempt value is the number of verifications the server returned.
        if (onPremiseError == null)
        {
            transactionResultCallback.handleResult(
                    transactionContext.pendingTransaction,
                    transactionContext.attempt,
                    onPremiseError);
        }
        else
        {
            // Errors carry no transaction and an attempt count of zero.
            transactionResultCallback.handleResult(null,  0, onPremiseError);
        }

    }

    /**
     * Refresh the Authenticator tokens.
     *
     * @param authenticator The Authenticator this method applies to
     * @param resultCallback callback to be executed on completion
     */
    public final void refresh(
            final IMfaAuthenticator authenticator,
            final IResultCallback<Void> resultCallback) {
        // The returned string is not used; the finally block makes the closing lookup.
        LogHelper.lookupString("MZzDqH8wtgMLe7tYylna");
        try {
            if (resultCallback == null) {
                LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
                return;
            }
            VerifyUtils.requireNotNull(authenticator, LogHelper.lookupString("T6Pdtmr6f6zoueoG0nJD"));
            // Both refresh paths read the refresh token from the current OAuth token, so a token
            // is required.
            VerifyUtils.requireNotNull(authenticator.getOauthToken(), LogHelper.lookupString("3nrE8M5NnehWbEjQzpG8"));

            if (authenticator instanceof CloudAuthenticator) {
                // Cloud refresh also replaces the authenticator's available methods. On-premise
                // refresh only swaps the token.
                refreshCloudAuthenticator((CloudAuthenticator) authenticator, resultCallback);
            } else if (authenticator instanceof OnPremiseAuthenticator) {
                refreshOnPremiseAuthenticator((OnPremiseAuthenticator) authenticator, resultCallback);
            } else {
                // An authenticator of any other type is reported with its identifier and the
                // unknown-scan error code.
                VerifySdkException exceptionOut = new VerifySdkException(ErrorCode.REGISTRATION_UNKNOWN_QR_SCAN_RESULT);
                exceptionOut.put("authenticatorId", authenticator.getIdentifier());
                resultCallback.handleResult(null, exceptionOut);
            }
        } catch (IllegalArgumentException ex) {
            VerifySdkException exceptionOut = new VerifySdkException(ex, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            exceptionOut.put("authenticatorId", authenticator != null ? authenticator.getIdentifier() : null);
            resultCallback.handleResult(null, exceptionOut);
        } finally {
            LogHelper.lookupString("3VNcj8pkfQlo747NY0KG");
        }
    }

    /**
     * Remove an MFA Authenticator from the server.
     *
     * @param authenticator The Authenticator this method applies to
     * @param resultCallback callback to be executed on completion
     */
    public final void remove(
            final IMfaAuthenticator authenticator,
            final IResultCallback<Void> resultCallback) {
        // Forwards with refresh on unauthorized enabled.
        remove(authenticator, true, resultCallback);
    }

    /**
     * Remove an MFA Authenticator from the server.
     *
     * @param authenticator The Authenticator this method applies to
     * @param refreshOnUnauthorized whether to fetch a new token if the first attempt results in an access denied error
     * @param resultCallback callback to be executed on completion
     */
    public final void remove(
            final IMfaAuthenticator authenticator,
            boolean refreshOnUnauthorized,
            final IResultCallback<Void> resultCallback) {
        // The returned string is not used; the finally block makes the closing lookup.
        LogHelper.lookupString("pHwnJIryJVyoZtEBB69Q");
        try {
            if (resultCallback == null) {
                LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
                return;
            }

            VerifyUtils.requireNotNull(authenticator, LogHelper.lookupString("T6Pdtmr6f6zoueoG0nJD"));
            VerifyUtils.requireNotNull(authenticator.getOauthToken(), LogHelper.lookupString("3nrE8M5NnehWbEjQzpG8"));

            if (authenticator instanceof OnPremiseAuthenticator) {
                // Here we remove the application from the on premise server
                removeOnPremiseAuthenticator((OnPremiseAuthenticator) authenticator, refreshOnUnauthorized, resultCallback);
            } else if (authenticator instanceof CloudAuthenticator) {
                // removal is not supported for cloud authenticators
                reportCloudRemovalUnsupported(resultCallback);
            }
        } catch (IllegalArgumentException ex) {
            VerifySdkException exceptionOut = new VerifySdkException(ex, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            exceptionOut.put("authenticator", authenticator);
            resultCallback.handleResult(null, exceptionOut);
        } finally {
            LogHelper.lookupString("a0NxnWQ16uWkS1nzSWQo");
        }
    }

    /**
     * Report that removing a cloud authenticator is not supported.
     *
     * @param resultCallback callback to be executed on completion
     */
    private static void reportCloudRemovalUnsupported(final IResultCallback<Void> resultCallback) {
        // The operation name goes with the error so the caller can tell which call was refused.
        VerifySdkException exceptionOut = new VerifySdkException(ErrorCode.GENERAL_UNSUPPORTED_OPERATION, "removeCloudAuthenticator");
        resultCallback.handleResult(null, exceptionOut);
    }

    // region Cloud QRCode Processing
    private void registerCloudAuthenticator(final CloudQRScan qrScanResult,
                                            final IResultCallback<IAuthenticator> resultCallback) {
        // The returned string is not used; the finally block makes the closing lookup.
        LogHelper.lookupString("O4Amc8wx6KJS5ABCaaqm");
        try {
            Map<String, Object> qrBodyMap = new HashMap<>();
            // Copies the device's registration attributes into a new mutable map, so adding the
            // account name does not change what RegistrationAttributes returned.
            Map<String, String> attributesMap = new HashMap<>(RegistrationAttributes.getAllAttributeValues(ContextHelper.sharedInstance().getContext(), false));
            // A non-empty account name from the scan is used. A null or empty one falls back to
            // the device name, so the server always receives an account name entry.
            attributesMap.put(RegistrationAttributes.ACCOUNT_NAME.toString(), (qrScanResult.getAccountName() == null || qrScanResult.getAccountName().isEmpty())
                    ? RegistrationAttributes.getAttributeValue(ContextHelper.sharedInstance().getContext(), RegistrationAttributes.DEVICE_NAME).toString()
                    : qrScanResult.getAccountName());

            // The scanned registration code and the attribute map go under keys supplied by
            // LogHelper. The JSONObject built next turns the nested map into a nested JSON object.
            qrBodyMap.put(LogHelper.lookupString("ytlZrNNQL3mqgH25GdhI"), qrScanResult.getCode());
            qrBodyMap.put(LogHelper.lookupString("n5F4DaeFT43ObrpniDaR"), attributesMap);
            JSONObject body = new JSONObject(qrBodyMap);

            // The JSON text is sent with a text/plain media type.
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), body.toString());
            // Retrofit's enqueue sends the request asynchronously, and create has already returned
            // by the time either callback method runs.
            NetworkHandler.sharedInstance().getCloudAPI()
                    .authorize(qrScanResult.getRegisterUri(), false, requestBody)
                    .enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The same body is parsed twice: once for the OAuth token and once for
                            // the cloud metadata that describes the tenant and its methods.
                            String responseBody = Objects.requireNonNull(response.body()).string();
                            OAuthToken oauthToken = new OAuthToken(responseBody);
                            CloudMetadata cloudMetadata = new CloudMetadata(responseBody);
                            CloudAuthenticator cloudAuthenticator = new CloudAuthenticator(cloudMetadata, oauthToken);
                            // The scanned account name overrides the authenticator's name only
                            // when it is non-empty; otherwise the authenticator keeps whatever the
                            // metadata gave it.
                            if (qrScanResult.getAccountName() != null && !qrScanResult.getAccountName().isEmpty()) {
                                cloudAuthenticator.setAccountName(qrScanResult.getAccountName());
                            }
                            resultCallback.handleResult(cloudAuthenticator, null);
                        } else {
                            // The error body is parsed with the same metadata class to pull out a
                            // server message description; "no error description found" is used
                            // when none is present.
                            String responseBody = Objects.requireNonNull(response.errorBody()).string();
                            CloudMetadata cloudMetadata = new CloudMetadata(responseBody);
                            VerifySdkException verifySdkException = null;
                            if (cloudMetadata.getMessageDescription() != null) {
                                verifySdkException = new VerifySdkException(ErrorCode.REGISTRATION_DATA_HAS_ERROR, cloudMetadata.getMessageDescription());
                            } else {
                                verifySdkException = new VerifySdkException(ErrorCode.REGISTRATION_DATA_HAS_ERROR, "no error description found");
                            }
                            verifySdkException.put("endpointUrl", qrScanResult.getRegisterUri());
                            // The HTTP status and raw body are attached so the caller can tell a
                            // rejected code from a server fault.
                            verifySdkException.put("http_code", response.code());
                            verifySdkException.put("server_response", responseBody);
                            resultCallback.handleResult(null, verifySdkException);
                        }
                    } catch (VerifySdkException ex) {
                        // Parsing errors raised by the token or metadata constructors are passed
                        // through unchanged.
                        resultCallback.handleResult(null, ex);
                    } catch (IOException ex) {
                        VerifySdkException verifySdkException = new VerifySdkException(ex, ErrorCode.REGISTRATION_DATA_HAS_ERROR, ex.getMessage());
                        verifySdkException.put("endpointUrl", qrScanResult.getRegisterUri());
                        resultCallback.handleResult(null, verifySdkException);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure such as a timeout or DNS error is reported as
                    // NETWORK_IO_ERROR with the registration URI.
                    VerifySdkException verifySdkException = new VerifySdkException(t, ErrorCode.NETWORK_IO_ERROR, Objects.requireNonNull(t.getMessage()));
                    verifySdkException.put("endpointUrl", qrScanResult.getRegisterUri());
                    resultCallback.handleResult(null, verifySdkException);
                }
            });
        } finally {
            LogHelper.lookupString("WLv8hwLQ61MfxLzcktzM");
        }
    }
    // endregion

    // region OnPremise Pairing QRCode Processing

    /**
     * Complete the handling of an OnPremise pairing QR code.
     *
     *  @param qrScanResult result of the OnPremise QR scan
     *  @param resultCallback The Callback
     */
    private void registerOnPremiseAuthenticator(
            final OnPremiseQRScan qrScanResult,
            final IResultCallback<IAuthenticator> resultCallback) {
        // The returned string is not used; the finally block makes the closing lookup.
        LogHelper.lookupString("7C6UMxQ6M9qpt2PpMaWK");
        // Single-element arrays let the lambda and the observer share values while the captured
        // variables stay effectively final, as Java requires for captured locals. The metadata
        // slot is filled by requestOnPremiseAuthorization before onNext reads it.
        final OnPremiseMetadata[] onPremiseMetadata = new OnPremiseMetadata[1];
        final OAuthToken[] oauthToken = new OAuthToken[1];
        try {
            // Get the OnPremise metadata, then request the token
            NetworkHandler.sharedInstance().getOnPremiseAPI(qrScanResult.isIgnoreSslCerts())
                    .discover(qrScanResult.getDetailsUrl())
                    .subscribeOn(Schedulers.io())
                    .flatMap(responseBody -> requestOnPremiseAuthorization(onPremiseMetadata, qrScanResult, responseBody))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String body = responseBody.string();
                                // This text must match the synthetic warning body that
                                // requestOnPremiseAuthorization emits when the server lists no
                                // authentication methods; a change to either string breaks the
                                // check.
                                if (body.contains("no authentication methods configured on the server"))
                                {
                                    VerifySdkException verifySdkException = new VerifySdkException(ErrorCode.ENROLMENT_NO_AUTHMETHODS_AVAILABLE);
                                    verifySdkException.put("endpointUrl", qrScanResult.getDetailsUrl());
                                    resultCallback.handleResult(null, verifySdkException);
                                }
                                else {
                                    // The token response becomes the OAuth token. The
                                    // authenticator is built from the metadata cached during
                                    // discovery, the stored tenant identifier, and the details URL
                                    // from the scan.
                                    oauthToken[0] = new OAuthToken(body);
                                    OnPremiseAuthenticator onPremiseAuthenticator = new OnPremiseAuthenticator(
                                            onPremiseMetadata[0],
                                            oauthToken[0],
                                            RegistrationAttributes.getAttributeValue(ContextHelper.sharedInstance().getContext(), RegistrationAttributes.TENANT_IDENTIFIER).toString(),
                                            qrScanResult.getDetailsUrl());
                                    // The client id and SSL setting from the scan are stored on
                                    // the authenticator, because later refresh, login and
                                    // transaction calls read them from there.
                                    onPremiseAuthenticator.setClientId(qrScanResult.getClientId());
                                    onPremiseAuthenticator.setIgnoreSSL(qrScanResult.isIgnoreSslCerts());
                                    resultCallback.handleResult(onPremiseAuthenticator, null);
                                }
                            } catch (IOException e) {
                                VerifySdkException exceptionOut = new VerifySdkException(e, ErrorCode.NETWORK_IO_ERROR);
                                exceptionOut.put("endpointUrl", qrScanResult.getDetailsUrl());
                                resultCallback.handleResult(null, exceptionOut);
                            } catch (VerifySdkException e) {
                                resultCallback.handleResult(null, e);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Reached for failures in either call, including exceptions thrown
                            // while parsing the discovery response inside flatMap.
                            VerifySdkException verifySdkException = new VerifySdkException(t, ErrorCode.NETWORK_IO_ERROR);
                            verifySdkException.put("endpointUrl", qrScanResult.getDetailsUrl());
                            resultCallback.handleResult(null, verifySdkException);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } finally {
            LogHelper.lookupString("T6e4Yjk0CPFgbWacOcGB");
        }
    }

    /**
     * Cache the OnPremise metadata and request the token with the authorization code.
     * When the server has no authentication methods a warning body is emitted instead.
     */
    private Observable<ResponseBody> requestOnPremiseAuthorization(
            final OnPremiseMetadata[] onPremiseMetadata,
            final OnPremiseQRScan qrScanResult,
            ResponseBody responseBody) throws IOException, VerifySdkException {
        // A ResponseBody can be read only once, so the discovery body is parsed here and the
        // metadata is stored for onNext.
        onPremiseMetadata[0] = new OnPremiseMetadata(responseBody.string());

        if (onPremiseMetadata[0].getAuthenticationMethods().size() == 0)
        {
            return Observable.just(ResponseBody.create(MediaType.parse("application/json"),
                    "{\"warning\":\"no authentication methods configured on the server\"}"));
        }

        // The true argument selects the attribute set used for on-premise registration. The tenant
        // identifier key is turned from camelCase into lower snake case: a key such as tenantId
        // becomes tenant_id.
        HashMap<String, String> attributesMap = RegistrationAttributes.getAllAttributeValues(ContextHelper.sharedInstance().getContext(), true);
        attributesMap.put(RegistrationAttributes.TENANT_IDENTIFIER.toString().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT),
                RegistrationAttributes.getAttributeValue(ContextHelper.sharedInstance().getContext(), RegistrationAttributes.TENANT_IDENTIFIER).toString());

        // The token request sends the client id and code from the scan, the authorization-code
        // grant and a fixed scope array to the token endpoint found during discovery. Its response
        // body flows on to onNext.
        return NetworkHandler.sharedInstance().getOnPremiseAPI(qrScanResult.isIgnoreSslCerts())
                .authorize(headers,
                        onPremiseMetadata[0].getTokenEndpoint(),
                        qrScanResult.getClientId(),
                        qrScanResult.getCode(),
                        authorizationCodeGrant,
                        new String[]{"mmfaAuthn"},
                        attributesMap);
    }

    /**
     * Calls the remove endpoint
     *
     *  @param onPremiseAuthenticator The OnPremiseAuthenticator to remove
     *  @param refreshOnUnauthorized whether to fetch a new token if the first attempt results in an access denied error
     *  @param resultCallback The Callback
     */
    private void removeOnPremiseAuthenticator(
            final OnPremiseAuthenticator onPremiseAuthenticator,
            boolean refreshOnUnauthorized,
            final IResultCallback<Void> resultCallback) {

        // Removal identifies the registration by the authenticator_id stored in the token's
        // additional data, so a token without that entry is refused below.
        try {
            if (onPremiseAuthenticator.getOauthToken() != null && onPremiseAuthenticator.getOauthToken().getAdditionalData().containsKey("authenticator_id")) {
                String id = onPremiseAuthenticator.getOauthToken().getAdditionalData().get("authenticator_id").toString();
                // The body asks for a single "remove" operation on the authenticators attribute,
                // filtered by id. For an id of abc the path ends in authenticators[id eq abc].
                JSONObject body = new JSONObject()
                        .put(LogHelper.lookupString("pSLIR3SDgndv7U0L0lew"), new JSONArray().put(LogHelper.lookupString("pRfJmNL5gHChyLkqkyVk")))
                        .put(LogHelper.lookupString("ziTmRI3eR2jQC3HNbuKe"), new JSONArray().put(
                                new JSONObject()
                                        .put(LogHelper.lookupString("Onk8zxQkGQf1POaskbtg"), "remove")
                                        .put(LogHelper.lookupString("9XKG5cMqTfcKEQhZakFm"), "urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Authenticator:authenticators[id eq " + id + "]")));
                RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), body.toString());
                HttpUrl url = HttpUrl.parse(onPremiseAuthenticator.getTransactionUri());
                if (url != null) {
                    final String registrationEndpoint = url.uri().getScheme() + "://" + url.uri().getAuthority() + url.uri().getPath() +
                            "?attributes=urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Authenticator:authenticators";

                    // If the first call's response fails validateJsonResponse, the error handler
                    // can refresh the token and subscribe to the deferred call. Because of defer,
                    // the replayed request builds its authorization header only then, from the
                    // refreshed token.
                    NetworkHandler.sharedInstance().getOnPremiseAPI(onPremiseAuthenticator.isIgnoreSsl())
                        .remove(headers, registrationEndpoint, onPremiseAuthenticator.getOauthToken().createAuthorizationHeader(), requestBody)
                        .subscribeOn(Schedulers.io())
                        .flatMap(this::validateJsonResponse)
                        .onErrorResumeNext(onPremiseRefreshErrorHandler(onPremiseAuthenticator, refreshOnUnauthorized, Observable.defer((Callable) () -> removeOnPremiseAuthenticatorCall(onPremiseAuthenticator, registrationEndpoint, requestBody))))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                            @Override
                            public void onNext(Response<ResponseBody> response) {
                                VerifySdkException verifySdkException = null;
                                try {
                                    // A 2xx answer leaves the error null, so the callback gets
                                    // (null, null) as success. Any other status carries the error
                                    // body under server_response.
                                    if (!response.isSuccessful()) {
                                        String responseBody = response.errorBody().string();
                                        verifySdkException = new VerifySdkException(ErrorCode.REGISTRATION_AUTHENTICATOR_REMOVAL_FAILED);
                                        verifySdkException.put("server_response", responseBody);
                                    }
                                } catch (IOException e) {
                                    verifySdkException = new VerifySdkException(e, ErrorCode.REGISTRATION_AUTHENTICATOR_REMOVAL_FAILED);
                                    verifySdkException.put("endpointUrl", registrationEndpoint);
                                }
                                resultCallback.handleResult(null, verifySdkException);
                            }

                            @Override
                            public void onError(Throwable t) {
                                // Covers transport failures, and unauthorized or non-JSON answers
                                // when no refresh is allowed or the refresh request itself failed.
                                VerifySdkException verifySdkException = new VerifySdkException(t, ErrorCode.REGISTRATION_AUTHENTICATOR_REMOVAL_FAILED);
                                verifySdkException.put("endpointUrl", registrationEndpoint);
                                resultCallback.handleResult(null, verifySdkException);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                } else {
                    // A transaction URI that HttpUrl cannot parse leaves no base for the removal
                    // endpoint.
                    VerifySdkException exceptionOut = new VerifySdkException(ErrorCode.GENERAL_INVALID_ARGUMENT, "Can not parse TransactionsUrl: " + onPremiseAuthenticator.getTransactionUri());
                    resultCallback.handleResult(null, exceptionOut);
                }
            } else {
                // Without authenticator_id the filter in the request body cannot be built.
                VerifySdkException exceptionOut = new VerifySdkException(ErrorCode.GENERAL_INVALID_ARGUMENT, "OAuth token missing 'authenticator_id' from additionalData.");
                resultCallback.handleResult(null, exceptionOut);
            }
        } catch (JSONException e) {
            // JSONException comes from building the request body.
            VerifySdkException exceptionOut = new VerifySdkException(e, ErrorCode.GENERAL_CREATE_JSON_ERROR);
            resultCallback.handleResult(null, exceptionOut);
        }
    }

    /**
     * Source that wraps the remove network call for retry logic.
     */
    private ObservableSource removeOnPremiseAuthenticatorCall(OnPremiseAuthenticator onPremiseAuthenticator, String endpointUrl, RequestBody requestBodyObject) {
        // Called only when the deferred retry is subscribed, so it reads the OAuth token as it is
        // after the refresh.
        return NetworkHandler.sharedInstance().getOnPremiseAPI(onPremiseAuthenticator.isIgnoreSsl())
            .remove(headers, endpointUrl, onPremiseAuthenticator.getOauthToken().createAuthorizationHeader(), requestBodyObject)
            .subscribeOn(Schedulers.io());
    }

    /**
     * Complete an access request associated with an existing Authenticator.
     *
     * @param onPremiseAuthenticator The Authenticator this method applies to
     * @param endpointUrl the endpoint provided in the push notification
     * @param userAction the action to be explicitly performed by the handler
     * @param refreshOnUnauthorized whether to fetch a new token if the first attempt results in an access denied error
     * @param resultCallback callback to be executed on completion
     *
     * @see UserAction options to be explicitly performed by the handler
     */
    private void completeOnPremiseTransaction(
            final OnPremiseAuthenticator onPremiseAuthenticator,
            final String endpointUrl,
            final String data,
            final UserAction userAction,
            boolean refreshOnUnauthorized,
            final IResultCallback<Void> resultCallback) {
        try {
            // Only verify and deny lead to a request; both send the data under the same key to the
            // completeTransaction endpoint on the first try.
            if (userAction.equals(UserAction.verify)) {
                JSONObject requestBody = new JSONObject()
                        .put(LogHelper.lookupString("PH6IjMJmDNjwBfxFWqYj"), data);

                RequestBody requestBodyObject = RequestBody.create(MediaType.parse("text/plain"), requestBody.toString());
                // After an unauthorized answer and a token refresh, the verify branch replays the
                // same completeTransaction request.
                NetworkHandler.sharedInstance().getOnPremiseAPI(onPremiseAuthenticator.isIgnoreSsl())
                    .completeTransaction(headers, endpointUrl, onPremiseAuthenticator.getOauthToken().createAuthorizationHeader(), requestBodyObject)
                    .subscribeOn(Schedulers.io())
                    .flatMap(this::validateJsonResponse)
                    .onErrorResumeNext(onPremiseRefreshErrorHandler(onPremiseAuthenticator, refreshOnUnauthorized, Observable.defer((Callable) () -> completeOnPremiseTransactionCall(onPremiseAuthenticator, endpointUrl, requestBodyObject))))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onError(Throwable t) {
                            VerifySdkException verifySdkException = new VerifySdkException(t);
                            resultCallback.handleResult(null, verifySdkException);
                        }

                        @Override
                        public void onComplete() {

                        }

                        private void handleResponse(Response<ResponseBody> retrofitResponse) {
                            // 204 is Ok
                            VerifySdkException verifySdkException = null;
                            try {
                                // Any 2xx answer, 204 included, yields a null error. Otherwise the
                                // error body text becomes the exception message.
                                if (retrofitResponse.code() != HttpURLConnection.HTTP_NO_CONTENT && !retrofitResponse.isSuccessful()) {
                                    String responseBody = retrofitResponse.errorBody().string();
                                    verifySdkException = new VerifySdkException(ErrorCode.TRANSACTION_DATA_HAS_ERROR, responseBody);
                                }
                            } catch (IOException ex) {
                                verifySdkException = new VerifySdkException(ex, ErrorCode.TRANSACTION_DATA_HAS_ERROR, ex.getMessage());
                            }
                            resultCallback.handleResult(null, verifySdkException);
                        }
                    });
            } else if (userAction.equals(UserAction.deny)) {
                JSONObject requestBody = new JSONObject().put(LogHelper.lookupString("PH6IjMJmDNjwBfxFWqYj"), data);
                RequestBody requestBodyObject = RequestBody.create(MediaType.parse("text/plain"), requestBody.toString());
                // The first attempt of a denial goes to completeTransaction. The replay after a
                // token refresh is built by denyOnPremiseTransactionCall, which uses the API's
                // denyTransaction call instead.
                NetworkHandler.sharedInstance().getOnPremiseAPI(onPremiseAuthenticator.isIgnoreSsl())
                    .completeTransaction(headers, endpointUrl, onPremiseAuthenticator.getOauthToken().createAuthorizationHeader(), requestBodyObject)
                    .subscribeOn(Schedulers.io())
                    .flatMap(this::validateJsonResponse)
                    .onErrorResumeNext(onPremiseRefreshErrorHandler(onPremiseAuthenticator, refreshOnUnauthorized, Observable.defer((Callable) () -> denyOnPremiseTransactionCall(onPremiseAuthenticator, endpointUrl, requestBodyObject))))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onError(Throwable t) {
                            VerifySdkException verifySdkException = new VerifySdkException(t);
                            resultCallback.handleResult(null, verifySdkException);
                        }

                        @Override
                        public void onComplete() {

                        }

                        private void handleResponse(Response<ResponseBody> retrofitResponse) {
                            // 204 and 400 are accepted for a denial
                            VerifySdkException verifySdkException = null;
                            try {
                                // A 400 from the server therefore reports success to the caller. A
                                // 403, for example, reports TRANSACTION_DATA_HAS_ERROR with the
                                // error body text.
                                if (retrofitResponse.code() != HttpURLConnection.HTTP_NO_CONTENT && retrofitResponse.code() != HttpURLConnection.HTTP_BAD_REQUEST && !retrofitResponse.isSuccessful()) {
                                    String responseBody = retrofitResponse.errorBody().string();
                                    verifySdkException = new VerifySdkException(ErrorCode.TRANSACTION_DATA_HAS_ERROR, responseBody);
                                }
                            } catch (IOException ex) {
                                verifySdkException = new VerifySdkException(ex, ErrorCode.TRANSACTION_DATA_HAS_ERROR, ex.getMessage());
                            }
                            resultCallback.handleResult(null, verifySdkException);
                        }
                    });
            }
        } catch (JSONException e) {
            VerifySdkException exceptionOut = new VerifySdkException(e, ErrorCode.GENERAL_CREATE_JSON_ERROR);
            resultCallback.handleResult(null, exceptionOut);
        }
    }

    /**
     * Source that wraps the deny transaction network call for retry logic.
     */
    private ObservableSource denyOnPremiseTransactionCall(OnPremiseAuthenticator onPremiseAuthenticator, String endpointUrl, RequestBody requestBodyObject) {
        // Built only when the deferred retry is subscribed, so it uses the refreshed token.
        return NetworkHandler.sharedInstance().getOnPremiseAPI(onPremiseAuthenticator.isIgnoreSsl())
            .denyTransaction(headers, endpointUrl, onPremiseAuthenticator.getOauthToken().createAuthorizationHeader(), requestBodyObject)
            .subscribeOn(Schedulers.io());
    }

    /**
     * Source that wraps the complete transaction network call for retry logic.
     */
    private ObservableSource completeOnPremiseTransactionCall(OnPremiseAuthenticator onPremiseAuthenticator, String endpointUrl, RequestBody requestBodyObject) {
        // Built only when the deferred retry is subscribed, so it uses the refreshed token.
        return NetworkHandler.sharedInstance().getOnPremiseAPI(onPremiseAuthenticator.isIgnoreSsl())
            .completeTransaction(headers, endpointUrl, onPremiseAuthenticator.getOauthToken().createAuthorizationHeader(), requestBodyObject)
            .subscribeOn(Schedulers.io());
    }

    /**
     * Refresh the OnPremiseAuthenticator tokens
     *
     * @param onPremiseAuthenticator The Authenticator this method applies to
     * @param resultCallback callback to be executed on completion
     */
    private static void refreshOnPremiseAuthenticator(
            final OnPremiseAuthenticator onPremiseAuthenticator,
            final IResultCallback<Void> resultCallback) {
        // The returned string is not used; the finally block makes the closing lookup.
        LogHelper.lookupString("wAUx1wuVpr2wQT7BVQeg");
        try {
            // The refresh goes through OAuthContext with the registration URI, client id, current
            // refresh token, scope and SSL setting stored on the authenticator at registration.
            OAuthContext.sharedInstance().refresh(onPremiseAuthenticator.getRegistrationUri(), onPremiseAuthenticator.getClientId(), onPremiseAuthenticator.getOauthToken().getRefreshToken(), onPremiseAuthenticator.getOauthToken().getScope(), onPremiseAuthenticator.isIgnoreSsl(),
                    (token, exception) -> storeRefreshedOnPremiseToken(onPremiseAuthenticator, resultCallback, token, exception));
        } finally {
            LogHelper.lookupString("vhhM23NtOneMtnSxDddf");
        }
    }

    /**
     * Store the refreshed Authenticator token.
     *
     * @param onPremiseAuthenticator the Authenticator this method applies to
     * @param resultCallback callback to be executed on completion
     * @param token the new OAuth Token
     * @param resultError the error of the refresh, if any
     */
    private static void storeRefreshedOnPremiseToken(
            final OnPremiseAuthenticator onPremiseAuthenticator,
            final IResultCallback resultCallback,
            final OAuthToken token,
            final VerifySdkException resultError) {

        // On failure no token comes back and the old token is kept, so a failed refresh never
        // clears a working token.
        if (token != null) {
            onPremiseAuthenticator.setOAuthToken(token);
        }
        // The callback always receives a null result; success or failure is carried only by the
        // error argument.
        resultCallback.handleResult(null, resultError);
    }
    // endregion

    // region Cloud Authenticator Processing

    /**
     * Refresh the CloudAuthenticator token and its available methods
     *
     * @param cloudAuthenticator The Authenticator this method applies to
     * @param resultCallback callback to be executed on completion
     */
    private void refreshCloudAuthenticator(
            final CloudAuthenticator cloudAuthenticator,
            final IResultCallback<Void> resultCallback) {
        // The returned string is not used; the finally block makes the closing lookup.
        LogHelper.lookupString("RUo8tVQxV1xXIl8HO76U");
        try {
            Map<String, Object> registrationMap = new HashMap<>();
            HashMap<String, String> attributesMap = RegistrationAttributes.getAllAttributeValues(ContextHelper.sharedInstance().getContext(), false);
            // The authenticator's stored account name is sent with the device attributes, so the
            // server record keeps the same name.
            attributesMap.put(RegistrationAttributes.ACCOUNT_NAME.toString(), cloudAuthenticator.getAccountName());
            registrationMap.put(LogHelper.lookupString("n5F4DaeFT43ObrpniDaR"), attributesMap);
            // An empty string is sent when there is no token, although refresh() has already made
            // sure a token exists.
            registrationMap.put(LogHelper.lookupString("Knx6GEmULhDzu23ujQQm"),
                    cloudAuthenticator.getOauthToken() != null ? cloudAuthenticator.getOauthToken().getRefreshToken() : "");
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), new JSONObject(registrationMap).toString());
            // Posts to the registration URI. The answer is handled on the main thread, while the
            // request runs on an I/O thread.
            NetworkHandler.sharedInstance().getCloudAPI()
                    .refresh(cloudAuthenticator.getRegistrationUri(), true, requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onError(Throwable t) {
                            VerifySdkException verifySdkException = new VerifySdkException(t, ErrorCode.REGISTRATION_DATA_HAS_ERROR, t.getMessage());
                            verifySdkException.put("endpointUrl", cloudAuthenticator.getRegistrationUri());
                            resultCallback.handleResult(null, verifySdkException);
                        }

                        @Override
                        public void onComplete() {

                        }

                        private void handleResponse(Response<ResponseBody> response) {
                            VerifySdkException verifySdkException;
                            try {
                                if (response.isSuccessful()) {
                                    String responseBody = response.body().string();
                                    // The token is replaced before the metadata is checked, so
                                    // even when the methods list is missing the authenticator
                                    // keeps the new token.
                                    cloudAuthenticator.setOAuthToken(new OAuthToken(responseBody));
                                    CloudMetadata cloudMetadata = new CloudMetadata(responseBody);
                                    if (cloudMetadata.getAuthenticationMethods() != null) {
                                        // A successful refresh also replaces the available methods
                                        // with the server's current list, which later TOTP
                                        // enrollment reads.
                                        cloudAuthenticator.setAvailableMethods(cloudMetadata.getAuthenticationMethods());
                                        verifySdkException = null;
                                    } else {
                                        verifySdkException = new VerifySdkException(ErrorCode.AUTHENTICATION_DATA_HAS_ERROR, "cloudMetadata.getAuthenticationMethods()");
                                        verifySdkException.put("http_code", response.code());
                                        verifySdkException.put("server_response", responseBody);
                                        verifySdkException.put("endpointUrl", cloudAuthenticator.getRegistrationUri());
                                    }
                                } else {
                                    String responseBody = response.errorBody().string();
                                    // A non-2xx answer carries its status, body and endpoint so
                                    // the caller can see why the refresh was refused.
                                    verifySdkException = new VerifySdkException(ErrorCode.AUTHENTICATION_UNABLE_TO_PARSE);
                                    verifySdkException.put("http_code", response.code());
                                    verifySdkException.put("server_response", responseBody);
                                    verifySdkException.put("endpointUrl", cloudAuthenticator.getRegistrationUri());
                                }
                            } catch (IOException ex) {
                                verifySdkException = new VerifySdkException(ex, ErrorCode.NETWORK_IO_ERROR);
                                verifySdkException.put("endpointUrl", cloudAuthenticator.getRegistrationUri());
                            } catch (VerifySdkException ex) {
                                // A parsing error from the token or metadata constructors is
                                // reported unchanged.
                                verifySdkException = ex;
                            }
                            resultCallback.handleResult(null, verifySdkException);
                        }
                    });
        } finally {
            LogHelper.lookupString("tcm3bvQGVSPs44yCh31B");
        }
    }

    /**
     * Enroll to the cloud the TimePassword Authentication Method
     *
     * @param cloudAuthenticator The Authenticator this method applies to
     * @param resultCallback callback to be executed on completion
     */
    private void enrollCloudTotp(
            final CloudAuthenticator cloudAuthenticator,
            final IResultCallback<VerifyResult> resultCallback) {

        // The flag makes sure the callback runs exactly once: from the network callback when a
        // request is sent, or at the end when none is.
        boolean enrollmentRequested = false;
        for (IAuthenticationMethod authenticationMethod:cloudAuthenticator.getAvailableMethods()) {
            // Here we can only handle 0 or 1 TimePasswordAuthenticationMethod
            if (authenticationMethod instanceof TotpAuthenticationMethod && authenticationMethod.isEnabled()) {
                enrollmentRequested = true;
                TotpAuthenticationMethod tpm = (TotpAuthenticationMethod) authenticationMethod;
                // The enrollment request goes to the method's own enrollment URI with the
                // authenticator's bearer header.
                NetworkHandler.sharedInstance().getCloudAPI()
                        .enrollTotp(
                                tpm.getEnrollmentUri(),
                                cloudAuthenticator.getOauthToken().createAuthorizationHeader()
                        )
                        .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        TotpPendingState totpResult = null;
                        VerifySdkException verifySdkException = null;
                        String responseBody = "";
                        // Field visibility ANY lets Jackson fill the package-private fields of the
                        // parser classes. Ignoring unknown properties lets extra server fields
                        // pass.
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        try {
                            if (response.isSuccessful()) {
                                responseBody = Objects.requireNonNull(response.body()).string();
                                // The response's secretKey becomes the pending code and its
                                // username becomes the request id.
                                CloudTotpResultParser cloudTotpResultParser = objectMapper.readValue(responseBody, CloudTotpResultParser.class);
                                totpResult = new TotpPendingState();
                                totpResult.code = cloudTotpResultParser.secretKey;
                                totpResult.requestId = cloudTotpResultParser.username;
                                // The local TOTP method gets a random id, SHA1, 6 digits and a
                                // 30-second period, with the secret as its seed. No enrollment URI
                                // is stored for it.
                                totpResult. totpMethod = new TotpAuthenticationMethod().init(true, UUID.randomUUID().toString(), null, HmacAlgorithm.SHA1.toString(), null, 6, totpResult.code, 30);
                            } else {
                                responseBody = Objects.requireNonNull(response.errorBody()).string();
                                verifySdkException = new VerifySdkException(ErrorCode.ENROLMENT_SERVER_RETURNED_HTTP_ERROR, "" + response.code());
                                verifySdkException.put("endpointUrl", tpm.getEnrollmentUri());
                                verifySdkException.put("http_code", response.code());
                                verifySdkException.put("server_response", responseBody);
                                // If the error body is not valid ErrorResponse JSON, Jackson's
                                // exception is an IOException. The handler below then replaces
                                // this error with ENROLMENT_INVALID_DATA_RESPONSE, keeping the raw
                                // body.
                                ErrorResponse errorResponse = objectMapper.readValue(responseBody, ErrorResponse.class);
                                verifySdkException.put("messageId", errorResponse.getErrorId());
                                verifySdkException.put("messageDescription", errorResponse.getDescription());
                            }
                        } catch (IOException ex) {
                            verifySdkException = new VerifySdkException(ex, ErrorCode.ENROLMENT_INVALID_DATA_RESPONSE, ex.getMessage());
                            verifySdkException.put("endpointUrl", tpm.getEnrollmentUri());
                            verifySdkException.put("server_response", responseBody);
                        }
                        // On success the pending state goes out with a null error; on failure the
                        // state is null.
                        resultCallback.handleResult(totpResult, verifySdkException);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failures carry the enrollment URI under enrollmentEndpoint.
                        VerifySdkException verifySdkException = new VerifySdkException(t, ErrorCode.NETWORK_IO_ERROR, t.getMessage());
                        verifySdkException.put("enrollmentEndpoint", tpm.getEnrollmentUri());
                        resultCallback.handleResult(null, verifySdkException);
                    }
                });

                // Only do one
                break;
            }
        }

        if (!enrollmentRequested)
        {
            // No enabled TOTP method was available, so the callback gets no result and no error;
            // the handlers then report an empty list.
            resultCallback.handleResult(null, null);
        }
    }

    /**
     * Enroll to the cloud the collection of SignatureAuthentication Methods
     *
     * @param cloudAuthenticator The Authenticator this method applies to
     * @param userAuthenticationMethodList The Enrollment data
     * @param resultCallback Handle the call result
     */
    private void enrollCloudSignatureMethods(
            final CloudAuthenticator cloudAuthenticator,
            final List<SignatureAuthenticationMethod> userAuthenticationMethodList,
            final IResultCallback<VerifyResult> resultCallback) {
        // All enabled methods are sent together as one JSON array in a single request.
        JSONArray methodObjects = new JSONArray();
        String enrollmentUrl = null;

        // If the supplied list is empty just return
        if (userAuthenticationMethodList.size() == 0)
        {
            // An empty list is answered with an empty holder and no request is made.
            SignatureResultHolder signatureResultHolder = new SignatureResultHolder();
            resultCallback.handleResult(signatureResultHolder, null);
            return;
        }

        for (SignatureAuthenticationMethod userAuthenticationMethod : userAuthenticationMethodList) {
            // The URL is taken from every method, disabled ones included, so the last method in
            // the list decides where the batch is posted. For example, methods with URLs u1 then
            // u2 are posted to u2.
            enrollmentUrl = userAuthenticationMethod.getEnrollmentUri();

            JSONObject methodObject = new JSONObject();
            try {
                // Disabled methods are left out of the body; if every method is disabled, an empty
                // array is still posted.
                if (userAuthenticationMethod.isEnabled()) {
                    methodObject
                            .put(LogHelper.lookupString("cRKyvJ9Tii3fWU74mU2a"), userAuthenticationMethod.getSubType())
                            .put(LogHelper.lookupString("7BtfTqaFXjVXdx6xP0UQ"), userAuthenticationMethod.isEnabled())
                            .put(LogHelper.lookupString("n5F4DaeFT43ObrpniDaR"), new JSONObject()
                                    .put(LogHelper.lookupString("tjySppsT3enUOwoC5ldS"), userAuthenticationMethod.getAlgorithm())
                                    .put(LogHelper.lookupString("vZraKNDYAJ8kyyICG1BE"), userAuthenticationMethod.getPublicKey())
                                    .put(LogHelper.lookupString("NtVZRPNQcLdyB0Vqgjy8"), userAuthenticationMethod.deviceSecurity())
                                    .put(LogHelper.lookupString("N5BV8MktpX8t0OlE3xgl"), userAuthenticationMethod.getSignedData()));
                    methodObjects.put(methodObject);
                }
            } catch (JSONException e) {
                VerifySdkException exceptionOut = new VerifySdkException(e, ErrorCode.ENROLMENT_FAILED_TO_SERIALIZE_TO_JSON);
                exceptionOut.put("enrolment", userAuthenticationMethod.toString());
                resultCallback.handleResult(null, exceptionOut);
            }
        }

        // The array text is sent with a text/plain media type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), methodObjects.toString());

        final String postedEnrollmentUrl = enrollmentUrl;
        NetworkHandler.sharedInstance().getCloudAPI()
                .enroll(
                        postedEnrollmentUrl,
                        cloudAuthenticator.getOauthToken().createAuthorizationHeader(),
                        true,
                        requestBody
                )
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = "";
                ObjectMapper objectMapper = new ObjectMapper();
                SignatureResultHolder signatureResultHolder = new SignatureResultHolder();
                objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    // On success the response lists successes, which become enrolled methods, and
                    // per-method failures, which become errors.
                    if (response.isSuccessful()) {
                        responseBody = Objects.requireNonNull(response.body()).string();
                        CloudSignatureResultParser cloudSignatureResultParser = objectMapper.readValue(responseBody, CloudSignatureResultParser.class);
                        signatureResultHolder.signatureMethods.addAll(cloudSignatureResultParser.getSuccessfulEnrolledMethods());
                        signatureResultHolder.errors.addAll(cloudSignatureResultParser.getMethodEnrollmentFailures());
                    } else {
                        responseBody = Objects.requireNonNull(response.errorBody()).string();

                        // A 400 answer is an array with one object per rejected method; each
                        // becomes an ENROLMENT_METHOD_FAILURE carrying the server's message id,
                        // description and request object.
                        if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                            // a list of failures, one per rejected method
                            List<VerifySdkException> verifySdkExceptions = new ArrayList<>();
                            for (JsonNode element : objectMapper.readTree(responseBody)) {
                                VerifySdkException verifySdkException = new VerifySdkException(ErrorCode.ENROLMENT_METHOD_FAILURE);
                                verifySdkException.put("messageId", element.get("messageId").asText());
                                verifySdkException.put("messageDescription", element.get("messageDescription").asText());
                                verifySdkException.put("requestObject", element.get("requestObject").asText());
                                verifySdkExceptions.add(verifySdkException);
                            }
                            signatureResultHolder.errors.addAll(verifySdkExceptions);
                        } else {
                            // Any other error status becomes one error carrying the status, URL,
                            // raw body and the parsed ErrorResponse fields.
                            VerifySdkException verifySdkException = new VerifySdkException(ErrorCode.ENROLMENT_SERVER_RETURNED_HTTP_ERROR, "" + response.code());
                            verifySdkException.put("endpointUrl", postedEnrollmentUrl);
                            verifySdkException.put("http_code", response.code());
                            verifySdkException.put("server_response", responseBody);
                            ErrorResponse errorResponse = objectMapper.readValue(responseBody, ErrorResponse.class);
                            verifySdkException.put("messageId", errorResponse.getErrorId());
                            verifySdkException.put("messageDescription", errorResponse.getDescription());
                            signatureResultHolder.errors.add(verifySdkException);
                        }
                    }
                } catch (IOException | VerifySdkException ex) {
                    VerifySdkException verifySdkException = new VerifySdkException(ex, ErrorCode.ENROLMENT_INVALID_DATA_RESPONSE, ex.getMessage());
                    verifySdkException.put("endpointUrl", postedEnrollmentUrl);
                    verifySdkException.put("server_response", responseBody);
                    signatureResultHolder.failures.add(verifySdkException);
                }
                // Every server response, even an error status, produces a holder and a null
                // overall error; only a transport failure produces an overall error.
                resultCallback.handleResult(signatureResultHolder, null);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // With no response there is no holder; the serialized method array is attached to
                // show what was sent.
                VerifySdkException verifySdkException = new VerifySdkException(t, ErrorCode.NETWORK_IO_ERROR, t.getMessage());
                verifySdkException.put("enrollmentEndpoint", postedEnrollmentUrl);
                verifySdkException.put("method", methodObjects.toString());
                resultCallback.handleResult(null, verifySdkException);
            }
        });
    }
    // endregion

    /**
     * Handle enrolling a qualified Signature Authentication Method
     *
     * @param onPremiseAuthenticator The Authenticator this method applies to
     * @param signatureAuthenticationMethod The authentication method that applies
     */
    private ObservableSource enrollOnPremiseSignatureMethodAsync(
            final OnPremiseAuthenticator onPremiseAuthenticator,
            final SignatureAuthenticationMethod signatureAuthenticationMethod) {
        // Wrapping the call in just plus flatMap turns any exception thrown while building the
        // request into an error in the stream, rather than one thrown while the pipeline is
        // assembled.
        return Observable.just(signatureAuthenticationMethod).flatMap(method -> enrollOnPremiseSignatureMethod(onPremiseAuthenticator, method));
    }

    /**
     * Enroll a Signature Authentication Method whose key pair exists and
     * wrap the server response or the network error in a call result.
     *
     * @param onPremiseAuthenticator The Authenticator this method applies to
     * @param signatureAuthenticationMethod The authentication method to enroll
     */
    private ObservableSource enrollOnPremiseSignatureMethod(
        final OnPremiseAuthenticator onPremiseAuthenticator,
        final SignatureAuthenticationMethod signatureAuthenticationMethod) throws Exception {
        // First check that the key pair exists
        String keyHandle = onPremiseAuthenticator.getKeyName(signatureAuthenticationMethod.getSubType());
        // The attribute name is the subtype's text followed by Methods; a subtype whose text is
        // fingerprint gives ...:fingerprintMethods, matching the field
        // OnPremiseSignatureResultParser reads back.
        final String attributesName = "urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Authenticator:" + signatureAuthenticationMethod.getSubType() + "Methods";
        // The key pair must already exist in the key store under the authenticator's key name for
        // this subtype; the request sends its public key and algorithm.
        if (KeyStoreHelper.checkKeyPairExists(keyHandle)) {
            JSONObject requestBodyObject = new JSONObject()
                    .put(LogHelper.lookupString("pSLIR3SDgndv7U0L0lew"), new JSONArray().put(LogHelper.lookupString("pRfJmNL5gHChyLkqkyVk")))
                    .put(LogHelper.lookupString("ziTmRI3eR2jQC3HNbuKe"), new JSONArray()
                            .put(new JSONObject()
                                    .put(LogHelper.lookupString("Onk8zxQkGQf1POaskbtg"), "add")
                                    .put(LogHelper.lookupString("9XKG5cMqTfcKEQhZakFm"), attributesName)
                                    .put(LogHelper.lookupString("LL67ujOmh7giPIf7wq22"), new JSONArray()
                                            .put(new JSONObject()
                                                    .put(LogHelper.lookupString("JqsE89BMMuAiRt04Wwou"), onPremiseAuthenticator.getKeyName(signatureAuthenticationMethod.getSubType()))
                                                    .put(LogHelper.lookupString("tjySppsT3enUOwoC5ldS"), signatureAuthenticationMethod.getAlgorithm())
                                                    .put(LogHelper.lookupString("vZraKNDYAJ8kyyICG1BE"), signatureAuthenticationMethod.getPublicKey())
                                                    .put(LogHelper.lookupString("7BtfTqaFXjVXdx6xP0UQ"), signatureAuthenticationMethod.isEnabled())))));

            // The attribute name is also added to the URL as a query, so the server returns that
            // attribute in its response.
            return NetworkHandler.sharedInstance().getOnPremiseAPI(onPremiseAuthenticator.isIgnoreSsl())
                    .enroll(
                            headers,
                            signatureAuthenticationMethod.getEnrollmentUri() + "?attributes=" + attributesName,
                            onPremiseAuthenticator.getOauthToken().createAuthorizationHeader(),
                            RequestBody.create(MediaType.parse("text/plain"), requestBodyObject.toString())
                            ).map(this::wrapResponse)
               .onErrorResumeNext(this::wrapNetworkError);
        }
        // This error is not wrapped in a CallResult. It fails the whole batch, and
        // enrollOnPremiseSignatureMethods reports it as GENERAL_ANY_ERROR with whatever the
        // aggregator held.
        return Observable.error(new VerifySdkException(ErrorCode.ENROLMENT_KEYPAIR_NOT_FOUND, keyHandle));
    }

    // Wrap the server response in a call result object
    private CallResult wrapResponse(Response<ResponseBody> response) {
        // Holds only the response; the exception field stays null, and
        // enrollOnPremiseSignatureMethods uses that to tell the two kinds apart.
        CallResult aResult = new CallResult();
        aResult.response = response;
        return aResult;
    }

    // Wrap the call exception in a call result object
    private ObservableSource wrapNetworkError(Throwable error) {
        // Holds only the exception; the response field stays null, so the result is counted among
        // the failures.
        CallResult exception = new CallResult();
        exception.exception = new VerifySdkException(error, ErrorCode.NETWORK_IO_ERROR);
        return Observable.just(exception);
    }

    // The returned list from an onPremise.enroll request
    private static class OnPremiseSignatureResultParser implements VerifyResult {
        /**
         * Jackson target for the on-premise enroll response; the fields are package-private and
         * filled through the visibility setting on the mapper that reads it.
         */
        @JsonProperty(value = "totalResults")
        int totalResults;
        @JsonProperty(value = "schemas")
        List<String> schemas;
        /**
         * The capitalised name matches the server's JSON key.
         */
        @JsonProperty(value="Resources")
        List<Resources> resources;

        static class Resources {
            @JsonProperty(value="id")
            String id;
            @JsonProperty(value = "meta")
            Meta meta;
            /**
             * The extension object holds the two method lists that are searched by authenticator
             * id.
             */
            @JsonProperty(value = "urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Authenticator")
            Authenticator mmfaAuthenticationMethods;

            static class Meta {
                @JsonProperty(value = "resourceType")
                String resourceType;
                @JsonProperty(value = "location")
                String location;
            }

            static class Authenticator {
                @JsonProperty(value = "fingerprintMethods")
                List<AuthenticationMethod> fingerprintMethods;
                @JsonProperty(value = "userPresenceMethods")
                List<AuthenticationMethod> userPresenceMethods;

                static class AuthenticationMethod {
                    @JsonProperty(value = "enabled")
                    Boolean enabled;
                    @JsonProperty(value = "authenticator")
                    String authenticator;
                    @JsonProperty(value = "algorithm")
                    String algorithm;
                    @JsonProperty(value = "id")
                    String id;
                    @JsonProperty(value = "keyHandle")
                    String keyHandle;
                }
            }
        }

        // Return the signature Authentication Method of the given authenticator
        // in the onPremise response...
        SignatureAuthenticationMethod getSignatureAuthenticationMethod(
            final String authenticatorId,
            final HttpUrl targetUrl)
        {
            String base;
            try {
                base = targetUrl.uri().getScheme() + "://" + targetUrl.uri().getAuthority() + targetUrl.uri().getPath();
            }
            catch (Exception e) {
                // If the URL's parts cannot be read, no method can be built.
                return null;
            }
            try {
                // Fingerprint methods are searched before user-presence methods, and the first
                // entry whose authenticator matches the id, ignoring case, is returned.
                for (Resources resources : this.resources) {
                    if (resources.mmfaAuthenticationMethods != null) {
                        if (resources.mmfaAuthenticationMethods.fingerprintMethods != null) {
                            for (Resources.Authenticator.AuthenticationMethod authenticationMethod : resources.mmfaAuthenticationMethods.fingerprintMethods) {
                                if (authenticationMethod.authenticator.equalsIgnoreCase(authenticatorId)) {
                                    // The server's single algorithm is used both as the method's
                                    // algorithm and as its only supported algorithm, with an empty
                                    // attribute map.
                                    return new SignatureAuthenticationMethod().init(authenticationMethod.id, authenticationMethod.enabled, base, authenticationMethod.algorithm, new String[]  {authenticationMethod.algorithm}, SubType.fingerprint, new HashMap<>());
                                }
                            }
                        }

                        if (resources.mmfaAuthenticationMethods.userPresenceMethods != null) {
                            for (Resources.Authenticator.AuthenticationMethod authenticationMethod : resources.mmfaAuthenticationMethods.userPresenceMethods) {
                                if (authenticationMethod.authenticator.equalsIgnoreCase(authenticatorId)) {
                                    return new SignatureAuthenticationMethod().init(authenticationMethod.id, authenticationMethod.enabled, base, authenticationMethod.algorithm, new String[]  {authenticationMethod.algorithm}, SubType.userPresence, new HashMap<>());
                                }
                            }
                        }
                    }
                }
            }
            catch (NullPointerException e) {
                // incomplete response, no method found
            }
            // Reached when no entry matches the id, or when a null list or field raised the caught
            // NullPointerException.
            return null;
        }

        // Return the sub type of the method of the given authenticator
        // in the onPremise response...
        SubType getSubType(
                final String authenticatorId) {
            // Same search order as getSignatureAuthenticationMethod, but it returns only the
            // subtype of the first matching entry.
            try {
                for (Resources resources : this.resources) {
                    if (resources.mmfaAuthenticationMethods != null) {
                        if (resources.mmfaAuthenticationMethods.fingerprintMethods != null) {
                            for (Resources.Authenticator.AuthenticationMethod authenticationMethod : resources.mmfaAuthenticationMethods.fingerprintMethods) {
                                if (authenticationMethod.authenticator.equalsIgnoreCase(authenticatorId)) {
                                    return SubType.fingerprint;
                                }
                            }
                        }

                        if (resources.mmfaAuthenticationMethods.userPresenceMethods != null) {
                            for (Resources.Authenticator.AuthenticationMethod authenticationMethod : resources.mmfaAuthenticationMethods.userPresenceMethods) {
                                if (authenticationMethod.authenticator.equalsIgnoreCase(authenticatorId)) {
                                    return SubType.userPresence;
                                }
                            }
                        }
                    }
                }

            }
            catch (NullPointerException e) {
                // incomplete response, no sub type found
            }
            // Null when no entry matches or the response is incomplete.
            return null;
        }
    }

    /**
     * Enrolls the signature methods with an MFA on premise server
     *
     * @param onPremiseAuthenticator The Authenticator this method applies to
     * @param userAuthenticationMethodList The Enrollment data
     * @param enrollmentCallback Handle the call result
     */
    private void enrollOnPremiseSignatureMethods(
            final OnPremiseAuthenticator onPremiseAuthenticator,
            final List<SignatureAuthenticationMethod> userAuthenticationMethodList,
            final IResultCallback<VerifyResult> enrollmentCallback) {
        // The aggregator collects enrolled methods, per-method errors and network failures for the
        // whole batch.
        final SignatureResultAggregator signatureResults = new SignatureResultAggregator();
        // If the supplied list is empty just return
        if (userAuthenticationMethodList.size() == 0)
        {
            // An empty list makes no request and reports the empty aggregator at once.
            enrollmentCallback.handleResult(signatureResults, null);
            return;
        }
        // Disabled methods are dropped first. Each enabled method gets its own request, and toList
        // waits for all of them before onSuccess runs once on the main thread.
        Observable.fromIterable(userAuthenticationMethodList)
          .filter(IAuthenticationMethod::isEnabled)
          .subscribeOn(Schedulers.io())
          .<CallResult>flatMap(method -> enrollOnPremiseSignatureMethodAsync(onPremiseAuthenticator, method))
          .toList()
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new DisposableSingleObserver<List<CallResult>>() {
                @Override
                public void onSuccess(List<CallResult> listCallResults) {
                    // Field visibility ANY and ignoring unknown properties let the package-private
                    // parser fields fill from a response with extra fields.
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    String responseBody = "";

                    for (CallResult callResult:listCallResults)
                    {
                        try {
                            if (callResult.response != null) {
                                if (callResult.response.isSuccessful()) {
                                    // A missing body gives an empty string, which Jackson then
                                    // fails to parse; that failure is recorded as
                                    // ENROLMENT_UNABLE_TO_PARSE.
                                    if (callResult.response.body() != null)
                                        responseBody = callResult.response.body().string();
                                    else
                                        responseBody = "";
                                    OnPremiseSignatureResultParser onPremiseSignatureEnrollmentParser = objectMapper.readValue(
                                        responseBody,
                                        OnPremiseSignatureResultParser.class);
                                    SignatureAuthenticationMethod authenticationMethod = null;
                                    // The entry that was just enrolled is found by the
                                    // authenticator_id in the token. The raw request URL gives the
                                    // base for the method's enrollment URI.
                                    if ((onPremiseAuthenticator.getOauthToken() != null) && onPremiseAuthenticator.getOauthToken().getAdditionalData().containsKey("authenticator_id")) {
                                        authenticationMethod = onPremiseSignatureEnrollmentParser.getSignatureAuthenticationMethod(onPremiseAuthenticator.getOauthToken().getAdditionalData().get("authenticator_id").toString(), callResult.response.raw().request().url());
                                    }
                                    if (authenticationMethod != null) {
                                        // The public key is read back from the local key store
                                        // under the subtype's key name and stored on the returned
                                        // method.
                                        authenticationMethod.setPublicKey(KeyStoreHelper.exportPublicKey(onPremiseAuthenticator.getKeyName(authenticationMethod.getSubType())));
                                        signatureResults.signatureMethods.add(authenticationMethod);
                                    }
                                    else {
                                        // A successful answer with no matching entry is still
                                        // counted as an error, with its status and body.
                                        VerifySdkException verifySdkException = new VerifySdkException(ErrorCode.ENROLMENT_INVALID_DATA_RESPONSE);
                                        verifySdkException.put("http_code", callResult.response.code());
                                        verifySdkException.put("server_response", responseBody);
                                        signatureResults.errors.add(verifySdkException);
                                    }
                                } else {
                                    if (callResult.response.errorBody() != null)
                                        responseBody = callResult.response.errorBody().string();
                                    else
                                        responseBody = "";

                                    VerifySdkException verifySdkException = new VerifySdkException(ErrorCode.ENROLMENT_SERVER_RETURNED_HTTP_ERROR, "" + callResult.response.code());
                                    verifySdkException.put("networkResponseHeader", callResult.response.headers().toString());
                                    verifySdkException.put("http_code", callResult.response.code());
                                    verifySdkException.put("server_response", responseBody);
                                    // If the error body is not ErrorResponse JSON, the exception
                                    // thrown here goes to the IOException catch, and this HTTP
                                    // error is replaced by an ENROLMENT_UNABLE_TO_PARSE entry.
                                    ErrorResponse errorResponse = objectMapper.readValue(responseBody, ErrorResponse.class);
                                    verifySdkException.put("messageId", errorResponse.getErrorId());
                                    verifySdkException.put("messageDescription", errorResponse.getDescription());
                                    signatureResults.errors.add(verifySdkException);
                                }
                            }
                            // Network failures wrapped by wrapNetworkError are kept apart from
                            // HTTP errors in the failures list.
                            if (callResult.exception != null)
                                signatureResults.failures.add(callResult.exception);
                        } catch (IOException e) {
                            VerifySdkException exceptionOut = new VerifySdkException(e, ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
                            exceptionOut.put("server_response", responseBody);
                            signatureResults.errors.add(exceptionOut);
                        }
                    }
                    // The overall error is always null after a completed batch; all problems
                    // travel inside the aggregator.
                    enrollmentCallback.handleResult(signatureResults, null);
                }

                @Override
                public void onError(Throwable t) {
                    // The stream fails before onSuccess, for example when a key pair is missing,
                    // so the aggregator is still empty when reported.
                    VerifySdkException exceptionOut = new VerifySdkException(t, ErrorCode.GENERAL_ANY_ERROR);
                    enrollmentCallback.handleResult(signatureResults, exceptionOut);
                }
           });
    }

    /**
     * Parse out the totp configuration data from a mmfa response
     * @param responseBody The Mmfa response to parse
     * @param enrollmentUrl The enrollment endpoint of the totp method
     */
    final OnPremiseTotpResult parseOnPremiseTotpEnrollment(
            String responseBody,
            String enrollmentUrl) throws IOException {
        // Field visibility ANY lets Jackson fill the private parser's fields; ignoring unknown
        // properties lets extra response fields pass.
        ObjectMapper objectMapper1 = new ObjectMapper();
        objectMapper1.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        objectMapper1.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        OnPremiseTotpResultParser onPremiseTotpEnrollmentParser = objectMapper1.readValue(responseBody, OnPremiseTotpResultParser.class);
        OnPremiseTotpResult totpResult = new OnPremiseTotpResult();
        // The response's secretKey is stored in the result's url field and its username in the
        // endpoint field, and the url value later seeds the TOTP method.
        totpResult.url = onPremiseTotpEnrollmentParser.secretKey;
        totpResult.endpoint = onPremiseTotpEnrollmentParser.username;
        // Missing values default to a 30-second period and 6 digits; present values are parsed as
        // integers, so a value like "abc" throws NumberFormatException, which enrollOnPremiseTotp
        // reports as ENROLMENT_UNABLE_TO_PARSE. For example, digits "8" with no period gives 8
        // digits every 30 seconds.
        int period = Integer.parseInt((String) VerifyUtils.firstNonNull(onPremiseTotpEnrollmentParser.period, "30"));
        int digits = Integer.parseInt((String) VerifyUtils.firstNonNull(onPremiseTotpEnrollmentParser.digits, "6"));
        // SHA1 is used unless the server names an algorithm that HmacAlgorithm.getEnum recognises.
        String hashAlgorithm = HmacAlgorithm.SHA1.toString();
        // is the returned value known?
        if (onPremiseTotpEnrollmentParser.algorithm != null && !onPremiseTotpEnrollmentParser.algorithm.isEmpty() && HmacAlgorithm.getEnum(onPremiseTotpEnrollmentParser.algorithm) != null) {
            hashAlgorithm = Objects.requireNonNull(HmacAlgorithm.getEnum(onPremiseTotpEnrollmentParser.algorithm)).toString();
        }
        // The method gets a random id and keeps the enrollment URL, along with the parsed digits,
        // period and algorithm.
        totpResult.totpMethod = new TotpAuthenticationMethod().init(true, UUID.randomUUID().toString(), enrollmentUrl, hashAlgorithm, null, digits, totpResult.url, period);
        return totpResult;
    }

    /**
     * Digits and period are read as strings and converted in parseOnPremiseTotpEnrollment, so a
     * missing value can fall back to a default.
     */
    private static class OnPremiseTotpResultParser {
        @JsonProperty(value = "secretKeyUrl")
        String secretKeyUrl;
        @JsonProperty(value = "username")
        String username;
        @JsonProperty(value = "secretKey")
        String secretKey;
        @JsonProperty(value = "algorithm")
        String algorithm;
        @JsonProperty(value = "digits")
        String digits;
        @JsonProperty(value = "period")
        String period;
    }

    // Here we can only handle 0 or 1 TimePasswordAuthenticationMethod
    private void enrollOnPremiseTotp(
        OnPremiseAuthenticator onPremiseAuthenticator,
        IResultCallback<VerifyResult> resultCallback) {

        // The flag makes sure the callback runs exactly once: from the network callback, or at the
        // end when no enabled TOTP method exists.
        boolean enrollmentRequested = false;
        for (IAuthenticationMethod authenticationMethod:onPremiseAuthenticator.getAvailableMethods()) {
            if (authenticationMethod instanceof TotpAuthenticationMethod && authenticationMethod.isEnabled()) {
                enrollmentRequested = true;
                TotpAuthenticationMethod tpm = (TotpAuthenticationMethod) authenticationMethod;
                // The request carries the shared headers and goes to the TOTP method's enrollment
                // URI with the bearer header.
                NetworkHandler.sharedInstance().getOnPremiseAPI(onPremiseAuthenticator.isIgnoreSsl())
                    .enrollTotp(
                        headers,
                        tpm.getEnrollmentUri(),
                        onPremiseAuthenticator.getOauthToken().createAuthorizationHeader()
                    )
                    .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        OnPremiseTotpResult totpResult = null;
                        VerifySdkException verifySdkException = null;
                        String responseBody = "";
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        try {
                            if (response.isSuccessful()) {
                                // A 204 is successful but has no body to parse, so it is reported
                                // as TRANSACTION_UNABLE_TO_PARSE with the status code.
                                if (response.code() != HttpURLConnection.HTTP_NO_CONTENT) {
                                    responseBody = response.body().string();
                                    totpResult = parseOnPremiseTotpEnrollment(responseBody, tpm.getEnrollmentUri());
                                } else {
                                    verifySdkException = new VerifySdkException(ErrorCode.TRANSACTION_UNABLE_TO_PARSE);
                                    verifySdkException.put("code", response.code());
                                }
                            } else {
                                responseBody = response.errorBody().string();
                                verifySdkException = new VerifySdkException(ErrorCode.ENROLMENT_SERVER_RETURNED_HTTP_ERROR, "" + response.code());
                                verifySdkException.put("endpointUrl", tpm.getEnrollmentUri());
                                verifySdkException.put("http_code", response.code());
                                verifySdkException.put("server_response", responseBody);
                                // If the error body is not ErrorResponse JSON, the IOException
                                // handler below replaces this error, keeping the raw body.
                                ErrorResponse errorResponse = objectMapper.readValue(responseBody, ErrorResponse.class);
                                verifySdkException.put("messageId", errorResponse.getErrorId());
                                verifySdkException.put("messageDescription", errorResponse.getDescription());
                            }
                        } catch (NumberFormatException ex) {
                            // digits or period is not a number
                            verifySdkException = new VerifySdkException(ex, ErrorCode.ENROLMENT_UNABLE_TO_PARSE, ex.getMessage());
                            verifySdkException.put("endpointUrl", tpm.getEnrollmentUri());
                            verifySdkException.put("server_response", responseBody);
                        } catch (IOException | IllegalArgumentException ex) {
                            // Jackson parse failures are IOExceptions and land here with the raw
                            // body attached.
                            verifySdkException = new VerifySdkException(ex, ErrorCode.ENROLMENT_INVALID_DATA_RESPONSE, ex.getMessage());
                            verifySdkException.put("endpointUrl", tpm.getEnrollmentUri());
                            verifySdkException.put("server_response", responseBody);
                        }
                        // Either a parsed result with a null error, or a null result with the
                        // error.
                        resultCallback.handleResult(totpResult, verifySdkException);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        VerifySdkException verifySdkException = new VerifySdkException(t, ErrorCode.NETWORK_IO_ERROR, t.getMessage());
                        verifySdkException.put("enrollmentEndpoint", tpm.getEnrollmentUri());
                        resultCallback.handleResult(null, verifySdkException);
                    }
                });
                // only the first one we find
                break;
            }
        }

        if (!enrollmentRequested)
        {
            // No enabled TOTP method was found, so the callback gets no result and no error.
            resultCallback.handleResult(null, null);
        }
    }

    /**
     * Handle logging into the cloud
     *
     * @param cloudAuthenticator The Authenticator this method applies to
     * @param endpointUrl The URI of the endpoint to use.
     * @param refreshOnUnauthorized whether to fetch a new token if the first attempt results in an access denied error
     * @param resultCallback The Callback to execute on completion
     */
    private void cloudLogin(
            final CloudAuthenticator cloudAuthenticator,
            final String endpointUrl,
            final String code,
            boolean refreshOnUnauthorized,
            final IResultCallback<Void> resultCallback) {
        // The returned string is not used; the finally block makes the closing lookup.
        LogHelper.lookupString("gs6fBV53QeVodP97Qzhf");
        try {
            // The scanned code is the only field of the login body, under a key supplied by
            // LogHelper.
            JSONObject extractedObject = new JSONObject()
                    .put(LogHelper.lookupString("6nJGQsd7oXHHMccw1st5"), code);

            RequestBody requestBodyObject = RequestBody.create(MediaType.parse("text/plain"), extractedObject.toString());

            // The request and any replay after a token refresh run on an I/O thread; the result is
            // handled on the main thread.
            NetworkHandler.sharedInstance().getCloudAPI()
                    .login(endpointUrl, Objects.requireNonNull(cloudAuthenticator.getOauthToken()).createAuthorizationHeader(), requestBodyObject)
                    .subscribeOn(Schedulers.io())
                    .flatMap(this::validateJsonResponse)
                    .onErrorResumeNext(cloudRefreshErrorHandler(cloudAuthenticator, refreshOnUnauthorized, Observable.defer((Callable) () -> loginCloud(endpointUrl, cloudAuthenticator, requestBodyObject))))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onError(Throwable t) {
                            VerifySdkException exceptionOut = new VerifySdkException(t, ErrorCode.AUTHENTICATION_DATA_HAS_ERROR, t.getMessage());
                            exceptionOut.put("endpointUrl", endpointUrl);
                            resultCallback.handleResult(null, exceptionOut);
                        }

                        @Override
                        public void onComplete() {

                        }

                        // A 2xx answer leaves the exception null and reports success.
                        private void handleResponse(Response<ResponseBody> response) {
                            VerifySdkException exception = null;
                            // This mapper keeps Jackson's default of failing on unknown
                            // properties, so an error body with extra fields becomes an
                            // IOException and falls to the handler below.
                            ObjectMapper objectMapper = new ObjectMapper();
                            try {
                                if (!response.isSuccessful()) {
                                    String responseBody = Objects.requireNonNull(response.errorBody()).string();
                                    ErrorResponse errorResponse = objectMapper.readValue(responseBody, ErrorResponse.class);
                                    // The server's description becomes the exception message; the
                                    // raw body is attached as well.
                                    exception = new VerifySdkException(ErrorCode.AUTHENTICATION_DATA_HAS_ERROR, errorResponse.getDescription());
                                    exception.put("messageId", errorResponse.getErrorId());
                                    exception.put("messageDescription", errorResponse.getDescription());
                                    exception.put("server_response", responseBody);
                                }
                            } catch (IOException ex) {
                                exception = new VerifySdkException(ex, ErrorCode.AUTHENTICATION_DATA_HAS_ERROR, Objects.requireNonNull(ex.getMessage()));
                                exception.put("endpointUrl", endpointUrl);
                            }
                            resultCallback.handleResult(null, exception);
                        }
                    });
        } catch (JSONException ex) {
            VerifySdkException exceptionOut = new VerifySdkException(ex, ErrorCode.GENERAL_CREATE_JSON_ERROR);
            resultCallback.handleResult(null, exceptionOut);
        } finally {
            LogHelper.lookupString("DZkufzbZ32bxBGXr1Sj0");
        }
    }

    /**
     * Source that wraps the cloud login network call for retry logic.
     */
    private static ObservableSource loginCloud(String endpointUrl, CloudAuthenticator cloudAuthenticator, RequestBody requestBodyObject) {
        // Built only when the deferred retry is subscribed, so its authorization header comes from
        // the refreshed token.
        return NetworkHandler.sharedInstance().getCloudAPI()
            .login(endpointUrl, cloudAuthenticator.getOauthToken().createAuthorizationHeader(), requestBodyObject)
            .subscribeOn(Schedulers.io());
    }

    /**
     * Handle logging into the on premise server
     *
     * @param onPremiseAuthenticator The Authenticator this method applies to
     * @param endpointUrl The URI of the endpoint to use.
     * @param refreshOnUnauthorized whether to fetch a new token if the first attempt results in an access denied error
     * @param resultCallback The Callback to execute on completion
     */
    private void onPremiseLogin(
            final OnPremiseAuthenticator onPremiseAuthenticator,
            final String endpointUrl,
            final String code,
            boolean refreshOnUnauthorized,
            final IResultCallback<Void> resultCallback) {
        // Same closing pattern as cloudLogin: the returned string is not used, and the finally
        // block makes the matching lookup.
        LogHelper.lookupString("gs6fBV53QeVodP97Qzhf");
        try {
            JSONObject extractedObject = new JSONObject()
                    .put(LogHelper.lookupString("6nJGQsd7oXHHMccw1st5"), code);

            RequestBody requestBodyObject = RequestBody.create(MediaType.parse("text/plain"), extractedObject.toString());

            // The request carries the shared headers; a replay after a token refresh uses
            // loginOnPremiseCall.
            NetworkHandler.sharedInstance().getOnPremiseAPI(onPremiseAuthenticator.isIgnoreSsl())
                    .login(headers, endpointUrl, onPremiseAuthenticator.getOauthToken().createAuthorizationHeader(), requestBodyObject)
                    .subscribeOn(Schedulers.io())
                    .flatMap(this::validateJsonResponse)
                    .onErrorResumeNext(onPremiseRefreshErrorHandler(onPremiseAuthenticator, refreshOnUnauthorized, Observable.defer((Callable) () -> loginOnPremiseCall(onPremiseAuthenticator, endpointUrl, requestBodyObject))))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onError(Throwable t) {
                            VerifySdkException exceptionOut = new VerifySdkException(t, ErrorCode.AUTHENTICATION_DATA_HAS_ERROR, t.getMessage());
                            exceptionOut.put("endpointUrl", endpointUrl);
                            resultCallback.handleResult(null, exceptionOut);
                        }

                        @Override
                        public void onComplete() {

                        }

                        private void handleResponse(Response<ResponseBody> response) {
                            VerifySdkException exception = null;
                            try {
                                if (response.isSuccessful()) {
                                    // A 204 means success with nothing to inspect.
                                    if (response.code() != HttpURLConnection.HTTP_NO_CONTENT) {
                                        ResponseBody responseBody = response.body();
                                        String body = responseBody != null ? responseBody.string() : "";
                                        ObjectMapper objectMapper = new ObjectMapper();
                                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                        // A 2xx body that parses as an ErrorResponse with a
                                        // non-empty id still counts as a failed login, with the
                                        // body attached. A body that does not parse as
                                        // ErrorResponse falls to the IOException handler.
                                        if (!body.isEmpty() && !objectMapper.readValue(body, ErrorResponse.class).getErrorId().isEmpty()) {
                                            exception = new VerifySdkException(ErrorCode.AUTHENTICATION_DATA_HAS_ERROR);
                                            exception.put("server_response", body);
                                        }
                                    }
                                } else {
                                    // A non-2xx answer is a failed login with its error body
                                    // attached.
                                    exception = new VerifySdkException(ErrorCode.AUTHENTICATION_DATA_HAS_ERROR);
                                    String responseBody = Objects.requireNonNull(response.errorBody()).string();
                                    exception.put("server_response", responseBody);
                                }
                            } catch (IOException ex) {
                                exception = new VerifySdkException(ex, ErrorCode.AUTHENTICATION_DATA_HAS_ERROR);
                                exception.put("endpointUrl", endpointUrl);
                            }
                            resultCallback.handleResult(null, exception);
                        }
                    });
        } catch (JSONException ex) {
            VerifySdkException exceptionOut = new VerifySdkException(ex, ErrorCode.GENERAL_CREATE_JSON_ERROR);
            resultCallback.handleResult(null, exceptionOut);
        } finally {
            LogHelper.lookupString("DZkufzbZ32bxBGXr1Sj0");
        }
    }

    /**
     * Source that wraps the on premise login network call for retry logic.
     */
    private ObservableSource loginOnPremiseCall(OnPremiseAuthenticator onPremiseAuthenticator, String endpointUrl, RequestBody requestBodyObject) {
        // Built only when the deferred retry is subscribed, so it uses the refreshed token.
        return NetworkHandler.sharedInstance().getOnPremiseAPI(onPremiseAuthenticator.isIgnoreSsl())
            .login(headers, endpointUrl, onPremiseAuthenticator.getOauthToken().createAuthorizationHeader(), requestBodyObject)
            .subscribeOn(Schedulers.io());
    }

    /**
     * Handle completing a cloud transaction
     *
     * @param cloudAuthenticator The Authenticator this method applies to
     * @param endpointUrl The URI of the endpoint to use.
     * @param refreshOnUnauthorized whether to fetch a new token if the first attempt results in an access denied error
     * @param completeResultCallback The Callback to execute on completion
     */
    private void completeCloudTransaction(
        final CloudAuthenticator cloudAuthenticator,
        final String endpointUrl,
        final String data,
        final UserAction userAction,
        final String method,
        final boolean refreshOnUnauthorized,
        final IResultCallback<Void> completeResultCallback) {

        try {
             // Each entry carries the method name and the action's text, under keys supplied by
             // LogHelper.
             JSONObject extractedObject = new JSONObject()
                    .put(LogHelper.lookupString("EsYpamJML3bly7jD2vZ9"), method)
                    .put(LogHelper.lookupString("OB2gbZvIU4mdP7rHJ2he"), userAction.toString());
            // Only a verify carries the data; a deny sends just the method and action.
            if (userAction.equals(UserAction.verify))
                extractedObject.put(LogHelper.lookupString("N5BV8MktpX8t0OlE3xgl"), data);

            // The single entry is wrapped in a one-element JSON array before it is sent.
            RequestBody requestBodyObject = RequestBody.create(MediaType.parse("text/plain"), (new JSONArray()).put(extractedObject).toString());
            // A replay after a token refresh uses completeCloudTransactionCall with the same body.
            NetworkHandler.sharedInstance().getCloudAPI()
                    .completeTransaction(endpointUrl, cloudAuthenticator.getOauthToken().createAuthorizationHeader(), requestBodyObject)
                    .subscribeOn(Schedulers.io())
                    .flatMap(this::validateJsonResponse)
                    .onErrorResumeNext(cloudRefreshErrorHandler(cloudAuthenticator, refreshOnUnauthorized, Observable.defer((Callable) () -> completeCloudTransactionCall(endpointUrl, cloudAuthenticator, requestBodyObject))))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onError(Throwable t) {
                            VerifySdkException verifySdkException = new VerifySdkException(t);
                            completeResultCallback.handleResult(null, verifySdkException);
                        }

                        @Override
                        public void onComplete() {

                        }

                        private void handleResponse(Response<ResponseBody> retrofitResponse) {
                            // 204 is Ok
                            VerifySdkException verifySdkException = null;
                            try {
                                // Any 2xx, 204 included, reports success; any other status reports
                                // the error body text.
                                if (retrofitResponse.code() != HttpURLConnection.HTTP_NO_CONTENT && !retrofitResponse.isSuccessful()) {
                                    String responseBody = retrofitResponse.errorBody().string();
                                    verifySdkException = new VerifySdkException(ErrorCode.TRANSACTION_DATA_HAS_ERROR, responseBody);
                                }
                            } catch (IOException ex) {
                                verifySdkException = new VerifySdkException(ex, ErrorCode.TRANSACTION_DATA_HAS_ERROR, ex.getMessage());
                            }
                            completeResultCallback.handleResult(null, verifySdkException);
                        }
                    });
        } catch (JSONException ex) {
            VerifySdkException exceptionOut = new VerifySdkException(ex, ErrorCode.GENERAL_CREATE_JSON_ERROR);
            completeResultCallback.handleResult(null, exceptionOut);
        }
    }

    /**
     * Source that wraps the complete transaction network call for retry logic.
     */
    private static ObservableSource completeCloudTransactionCall(String endpointUrl, CloudAuthenticator cloudAuthenticator, RequestBody requestBodyObject) {
        // Built only when the deferred retry is subscribed, so it uses the refreshed token.
        return NetworkHandler.sharedInstance().getCloudAPI()
            .completeTransaction(endpointUrl, cloudAuthenticator.getOauthToken().createAuthorizationHeader(), requestBodyObject)
            .subscribeOn(Schedulers.io());
    }

    /**
     * Handle the next Cloud transaction
     *
     * @param cloudAuthenticator The Authenticator this method applies to
     * @param transactionId The identifier of the transaction to return
     * @param refreshOnUnauthorized whether to fetch a new token if the first attempt results in an access denied error
     * @param transactionResultCallback The Callback to execute on completion
     */
    private void nextCloudTransaction(
            final CloudAuthenticator cloudAuthenticator,
            final String transactionId,
            final boolean refreshOnUnauthorized,
            final IResultCallback<TransactionContext> transactionResultCallback) {

        // With no identifier, the URL asks for pending transactions sorted newest first. With an
        // identifier, the placeholder is swapped for it: id t1 yields ...&id="t1".
        String filterParameter = CloudTransactionFilter.nextPending.value;
        String urlString = cloudAuthenticator.getTransactionUri() + filterParameter;

        if (transactionId != null) {
            filterParameter = CloudTransactionFilter.pendingByIdentifier.value;
            filterParameter = filterParameter.replaceAll("__transactionId__", transactionId);
            urlString = cloudAuthenticator.getTransactionUri() + filterParameter;
        }

        // A replay after a token refresh is built by fetchCloudTransactions, which rebuilds the
        // same URL.
        NetworkHandler.sharedInstance().getCloudAPI()
                .transaction(urlString, cloudAuthenticator.getOauthToken().createAuthorizationHeader())
                .subscribeOn(Schedulers.io())
                .flatMap(this::validateJsonResponse)
                .onErrorResumeNext(cloudRefreshErrorHandler(cloudAuthenticator, refreshOnUnauthorized, Observable.defer((Callable) () -> fetchCloudTransactions(cloudAuthenticator, transactionId))))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        handleResponse(response);
                    }

                    private void handleResponse(Response<ResponseBody> retrofitResponse) {
                        PendingTransaction pendingTransaction = null;
                        TransactionContext transactionContext = null;
                        VerifySdkException verifySdkException = null;
                        String responseBody = "";
                        try {
                            // A first 401 never gets here, because validateJsonResponse turns it
                            // into an error. One arrives only from the replayed call, or as the
                            // refresh response passed on by applyCloudRefreshResponse when the
                            // refresh itself is refused.
                            if (retrofitResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                verifySdkException = new VerifySdkException(ErrorCode.AUTHENTICATION_UNABLE_TO_PARSE);
                                verifySdkException.put("server_response", retrofitResponse.errorBody().string());
                                verifySdkException.put("http_code", retrofitResponse.code());
                            } else if (retrofitResponse.isSuccessful()) {
                                responseBody = retrofitResponse.body().string();
                                // The pending transaction is null when nothing is pending or the
                                // first method's subtype is not recognised; the context is created
                                // anyway.
                                CloudTransactionResult cloudTransactionResult = new CloudTransactionResult(responseBody);
                                pendingTransaction = createCloudPendingTransaction(cloudAuthenticator, cloudTransactionResult, transactionId);
                                // The attempt count is the number of pending verifications the
                                // server returned, or zero if it returned none.
                                transactionContext = new TransactionContext(pendingTransaction, cloudTransactionResult.getVerifications() == null ? 0 : cloudTransactionResult.getVerifications().length);
                            } else {
                                responseBody = retrofitResponse.errorBody().string();
                                // Other error statuses carry their body both as the message and
                                // under server_response.
                                verifySdkException = new VerifySdkException(ErrorCode.TRANSACTION_UNABLE_TO_PARSE, responseBody);
                                verifySdkException.put("server_response", responseBody);
                                verifySdkException.put("http_code", retrofitResponse.code());
                            }
                        } catch (IOException ex) {
                            verifySdkException = new VerifySdkException(ex, ErrorCode.TRANSACTION_UNABLE_TO_PARSE);
                        }
                        // Exactly one of the two arguments is non-null.
                        transactionResultCallback.handleResult(transactionContext, verifySdkException);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Covers transport failures and errors that survived the refresh handler.
                        VerifySdkException verifySdkException = new VerifySdkException(t, ErrorCode.TRANSACTION_UNABLE_TO_PARSE);
                        transactionResultCallback.handleResult(null, verifySdkException);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Source that wraps the fetch transactions network call for retry logic.
     */
    private static ObservableSource fetchCloudTransactions(CloudAuthenticator cloudAuthenticator, String transactionId) {
        // The URL must match the one built in nextCloudTransaction, so the replay fetches the same
        // pending transactions.
        String filterParameter = CloudTransactionFilter.nextPending.value;
        String urlString = cloudAuthenticator.getTransactionUri() + filterParameter;

        if (transactionId != null) {
            filterParameter = CloudTransactionFilter.pendingByIdentifier.value;
            filterParameter = filterParameter.replaceAll("__transactionId__", transactionId);
            urlString = cloudAuthenticator.getTransactionUri() + filterParameter;
        }

        return NetworkHandler.sharedInstance().getCloudAPI()
            .transaction(urlString, cloudAuthenticator.getOauthToken().createAuthorizationHeader())
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io());
    }

    /**
     * Handle the next on premise transaction
     *
     * @param onPremiseAuthenticator The Authenticator this method applies to
     * @param transactionId The identifier of the transaction to return
     * @param refreshOnUnauthorized whether to fetch a new token if the first attempt results in an access denied error
     * @param transactionResultCallback The Callback to execute on completion
     */
    private void nextOnPremiseTransaction(
            final OnPremiseAuthenticator onPremiseAuthenticator,
            final String transactionId,
            final boolean refreshOnUnauthorized,
            final IResultCallback<TransactionContext> transactionResultCallback) {

        // The request carries the shared headers and the bearer header of the current token.
        NetworkHandler.sharedInstance().getOnPremiseAPI(onPremiseAuthenticator.isIgnoreSsl())
                .transaction(headers, onPremiseAuthenticator.getTransactionUri(), onPremiseAuthenticator.getOauthToken().createAuthorizationHeader())
                .subscribeOn(Schedulers.io())
                .flatMap(this::validateJsonResponse)
                .onErrorResumeNext(onPremiseRefreshErrorHandler(onPremiseAuthenticator, refreshOnUnauthorized, Observable.defer((Callable) () -> fetchOnPremiseTransactions(onPremiseAuthenticator))))
                // The pending transaction waits on a second request, so the response is handled
                // on an I/O thread and only the callback runs on the main thread.
                .observeOn(Schedulers.io())
                .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        handleResponse(response);
                    }

                    private void handleResponse(Response<ResponseBody> retrofitResponse) {
                        TransactionContext transactionContext = null;
                        VerifySdkException verifySdkException = null;
                        try {
                            // As in the cloud path, a 401 reaches here only from the replayed call
                            // or as a refused refresh response.
                            if (retrofitResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                verifySdkException = new VerifySdkException(ErrorCode.AUTHENTICATION_UNABLE_TO_PARSE);
                                verifySdkException.put("server_response", retrofitResponse.errorBody().string());
                                verifySdkException.put("http_code", retrofitResponse.code());
                            } else if (retrofitResponse.isSuccessful()) {
                                String responseBody = retrofitResponse.body().string();
                                // Building the pending transaction blocks for a second request
                                // through fetchAuthenticationInfo; this is why the response is
                                // handled on an I/O thread.
                                OnPremiseTransactionResult onPremiseTransactionResult = new OnPremiseTransactionResult(responseBody);
                                PendingTransaction pendingTransaction = createOnPremisePendingTransaction(onPremiseAuthenticator, onPremiseTransactionResult, transactionId);
                                int transactionCount = onPremiseTransactionResult.getTransactionCount(onPremiseAuthenticator);
                                // If the server reports zero transactions but one was still built,
                                // the attempt is counted as 1. For example, a count of 3 stays 3,
                                // while 0 with no pending transaction stays 0.
                                int attempt = transactionCount == 0 && pendingTransaction != null ? 1 : transactionCount;
                                transactionContext = new TransactionContext(pendingTransaction, attempt);
                            } else {
                                String responseBody = retrofitResponse.errorBody().string();
                                verifySdkException = new VerifySdkException(ErrorCode.TRANSACTION_UNABLE_TO_PARSE, responseBody);
                                verifySdkException.put("server_response", responseBody);
                                verifySdkException.put("http_code", retrofitResponse.code());
                            }
                        } catch (IOException ex) {
                            verifySdkException = new VerifySdkException(ex, ErrorCode.TRANSACTION_UNABLE_TO_PARSE);
                        }
                        final TransactionContext result = transactionContext;
                        final VerifySdkException error = verifySdkException;
                        // The result is handed to the main thread, so the callback runs there even
                        // though the work above did not.
                        AndroidSchedulers.mainThread().scheduleDirect(() -> transactionResultCallback.handleResult(result, error));
                    }

                    @Override
                    public void onError(Throwable t) {
                        VerifySdkException verifySdkException = new VerifySdkException(t, ErrorCode.TRANSACTION_UNABLE_TO_PARSE);
                        // Errors are also handed to the main thread, matching where successful
                        // results arrive.
                        AndroidSchedulers.mainThread().scheduleDirect(() -> transactionResultCallback.handleResult(null, verifySdkException));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Source that wraps the on premise fetch transactions network call for retry logic.
     */
    private ObservableSource fetchOnPremiseTransactions(OnPremiseAuthenticator onPremiseAuthenticator) {
        // Built only when the deferred retry is subscribed, so it uses the refreshed token.
        return NetworkHandler.sharedInstance().getOnPremiseAPI(onPremiseAuthenticator.isIgnoreSsl())
            .transaction(headers, onPremiseAuthenticator.getTransactionUri(), onPremiseAuthenticator.getOauthToken().createAuthorizationHeader())
            .subscribeOn(Schedulers.io());
    }

    /**
     * Process the Cloud Transaction result and create a Pending Transaction
     *
     * @param cloudAuthenticator The Authenticator this method applies to
     * @param cloudTransactionResult The object to create the pending transaction from
     * @param actualTransactionInfo The identifier of the requested transaction, may be null
     */
    private static PendingTransaction createCloudPendingTransaction(
        final CloudAuthenticator cloudAuthenticator,
        final CloudTransactionResult cloudTransactionResult,
        final String actualTransactionInfo) {
        // Without a requested identifier, the first verification returned is used; with the
        // newest-first sort this is the newest pending one.
        VerificationInfo verificationInfo = null;
        if (cloudTransactionResult.getVerifications() != null && cloudTransactionResult.getVerifications().length > 0) {
            String formatString = "%d transactions pending for %s (%s)";
            String.format(formatString, cloudTransactionResult.getVerifications().length, cloudAuthenticator.getName(), cloudAuthenticator.getIdentifier());
            verificationInfo = cloudTransactionResult.getVerifications()[0];
        }

        // A matching identifier overrides the default. If none matches, the first verification is
        // still used.
        if (actualTransactionInfo != null && cloudTransactionResult.getVerifications() != null) {
            for (VerificationInfo entry : cloudTransactionResult.getVerifications()) {
                if (entry.id.equals(actualTransactionInfo))
                    verificationInfo = entry;
            }
        }

        // No verification, or one without an id, means nothing is pending.
        if (verificationInfo == null || verificationInfo.id == null) {
            String formatString = "No pending transactions for %s";
            String.format(formatString, cloudAuthenticator.getName());
            return null;
        }

        // The postback URL is the transaction URI with the verification id appended as a path
        // segment.
        String requestUrl = cloudAuthenticator.getTransactionUri() + "/" + verificationInfo.id;
        // The message comes from the transaction JSON's message attribute, or else from the
        // default pending-request string.
        String message = extractErrorMessage(verificationInfo.transactionInfo);

        // Extract the authentication method subtype from the first entry
        SubType subtype = null;
        MethodInfo[] methodInfos = verificationInfo.methodInfo;
        // The subtype comes only from the first method entry; without one the transaction cannot
        // be signed.
        if (methodInfos == null || methodInfos[0] == null) {
            String formatString = "Unable to acquire authentication method for transaction identifier %s";
            String.format(formatString, verificationInfo.id);
            return null;
        }

        MethodInfo methodInfo = methodInfos[0];
        // An unrecognised subtype text yields null, and so no pending transaction.
        subtype = SubType.getEnum(methodInfo.subType);
        if (subtype == null) {
            String formatString = "Unrecognised authentication method '%s' for transaction identifier  '%s'";
            String.format(formatString, methodInfo.subType, verificationInfo.id);
            return null;
        }

        // The key name tells the caller which local key signs this transaction's challenge.
        String predicateText = cloudAuthenticator.getKeyName(subtype);
        Date creationDate = verificationInfo.creationTime;

        // The transaction data map is built from the raw transaction JSON.
        TransactionAttributeMap transactionDataMap = new TransactionAttributeMap(verificationInfo.transactionInfo);

        return new PendingTransaction(verificationInfo.id, message, requestUrl, subtype, verificationInfo.transactionInfo, predicateText, creationDate, transactionDataMap);
    }

    /**
     * Process the on premise Transaction result and create a Pending Transaction
     *
     * @param onPremiseAuthenticator The Authenticator this method applies to
     * @param onPremiseTransactionResult The object to create the pending transaction from
     * @param transactionId The identifier of the requested transaction, may be null or empty
     */
    private static PendingTransaction createOnPremisePendingTransaction(
            final OnPremiseAuthenticator onPremiseAuthenticator,
            final OnPremiseTransactionResult onPremiseTransactionResult,
            final String transactionId) {
        // Each of the four checks below returns null for a precondition the rest needs: a token,
        // transaction and attribute arrays, and the authenticator_id.
        ArrayList<AttributeInfo> messageAttributes = new ArrayList<>();
        if (onPremiseAuthenticator.getOauthToken() == null) {
            return null;
        }
        if (onPremiseTransactionResult.getTransactionInfoArray() == null) {
            return null;
        }
        if (onPremiseTransactionResult.getAttributeInfoArray() == null) {
            return null;
        }
        if (!onPremiseAuthenticator.getOauthToken().getAdditionalData().containsKey("authenticator_id")) {
            return null;
        }

        String authenticatorId = Objects.requireNonNull(onPremiseAuthenticator.getOauthToken().getAdditionalData().get("authenticator_id")).toString();
        TransactionInfo transactionInfo = null;
        // Without a requested identifier the first transaction returned is used.
        if (onPremiseTransactionResult.getTransactionInfoArray() != null && onPremiseTransactionResult.getTransactionInfoArray().length > 0) {
            String formatString = "%d transactions pending for %s (%s)";
            String.format(formatString, onPremiseTransactionResult.getTransactionInfoArray().length, onPremiseAuthenticator.getName(), onPremiseAuthenticator.getIdentifier());
            transactionInfo = onPremiseTransactionResult.getTransactionInfoArray()[0];
        }

        // A null or empty identifier keeps the first transaction; a matching one replaces it.
        if (transactionId != null && !transactionId.isEmpty() && onPremiseTransactionResult.getTransactionInfoArray() != null) {
            for (TransactionInfo entry : onPremiseTransactionResult.getTransactionInfoArray()) {
                if (entry.transactionId.equals(transactionId))
                    transactionInfo = entry;
            }
        }

        if (transactionInfo == null || transactionInfo.transactionId == null) {
            String formatString = "No pending transactions for %s";
            String.format(formatString, onPremiseAuthenticator.getName());
            return null;
        }

        AttributeInfo signingAttribute = null;
        // Only attributes belonging to the chosen transaction are looked at, compared by
        // transaction id ignoring case.
        for (AttributeInfo attributeInfo : onPremiseTransactionResult.getAttributeInfoArray()) {
            if (attributeInfo.transactionId.equalsIgnoreCase(transactionInfo.transactionId)) {
                // Both the message and the extras attributes are collected for the transaction
                // data map built at the end.
                if (attributeInfo.uri.equalsIgnoreCase("mmfa:request:context:message")
                        || attributeInfo.uri.equalsIgnoreCase("mmfa:request:extras")) {
                    messageAttributes.add(attributeInfo);
                }
                // The signing attribute, if present, may replace the server challenge in
                // fetchAuthenticationInfo.
                if (attributeInfo.uri.equalsIgnoreCase("mmfa:request:signing:attributes")) {
                    signingAttribute = attributeInfo;
                }
                if (attributeInfo.uri.equalsIgnoreCase("mmfa:request:authenticator:id")) {
                    // the transaction belongs to another authenticator
                    String[] values = attributeInfo.values;
                    // An authenticator id attribute that is empty or names another authenticator
                    // rejects the transaction.
                    if (values.length == 0 || !values[0].equalsIgnoreCase(authenticatorId)) {
                        return null;
                    }
                }
            }
        }

        AuthenticationInfo authenticationInfo = null;
        if (onPremiseAuthenticator.getOauthToken() != null) {
            // The challenge comes from a second, blocking request to the transaction's request
            // URL.
            authenticationInfo = fetchAuthenticationInfo(transactionInfo.requestUrl, onPremiseAuthenticator.getOauthToken(), signingAttribute, onPremiseAuthenticator.isIgnoreSsl());
        }
        if (authenticationInfo == null) {
            String formatString = "Unable to acquire challenge for transaction identifier '%s'";
            String.format(formatString, transactionInfo.transactionId);
            return null;
        }

        // The authentication info's type names the subtype; an unknown name means the transaction
        // cannot be handled.
        SubType subtype = SubType.getEnum(authenticationInfo.type);
        if (subtype == null) {
            String formatString = "Unrecognised authentication method for transaction identifier  '%s'";
            String.format(formatString, transactionInfo.transactionId);
            return null;
        }

        String keyName = onPremiseAuthenticator.getKeyName(subtype);
        HttpUrl url = HttpUrl.parse(transactionInfo.requestUrl);
        String postbackUrl = url != null ? url.uri().getScheme() + "://" + url.uri().getAuthority() + authenticationInfo.location : "";
        // The default message is replaced by the first value of the context message attribute, if
        // one exists.
        String message = ContextHelper.sharedInstance().getContext().getString(R.string.pending_request_message_default);
        for (AttributeInfo attributeInfo : messageAttributes) {
            if (attributeInfo.uri.equals("mmfa:request:context:message")) {
                String[] values = attributeInfo.values;
                if (values.length == 0) {
                    Log.e(logTag, "Attribute 'mmfa:request:context:message' has no value");
                    // A message attribute with no values rejects the whole transaction, logged
                    // under logTag.
                    return null;
                }
                message = values[0];
            }
        }

        // The data map holds both the message and the extras attributes.
        TransactionAttributeMap transactionDataMap = new TransactionAttributeMap(messageAttributes);
        return new PendingTransaction(transactionInfo.transactionId, message, postbackUrl, subtype, authenticationInfo.serverChallenge, keyName, transactionInfo.creationTime, transactionDataMap);
    }

    /**
     * Fetch the authentication challenge of an on premise transaction.
     *
     * @param transactionsUrl the request URL of the transaction
     * @param oauthToken the token used for authorization
     * @param signingAttribute the signing attribute of the transaction, may be null
     * @param ignoreSsl whether SSL errors are ignored
     * @return the authentication information or null if unavailable
     */
    private static AuthenticationInfo fetchAuthenticationInfo(
            final String transactionsUrl,
            final OAuthToken oauthToken,
            final AttributeInfo signingAttribute,
            final boolean ignoreSsl) {
        AuthenticationInfo authenticationInfo = null;
        try {
            // execute().get() blocks the calling thread until the task ends, so this must not run
            // on the main thread; nextOnPremiseTransaction handles its responses on an I/O thread
            // for that reason.
            Response<ResponseBody> response = (Response<ResponseBody>) new AuthenticationInfoTask(transactionsUrl, oauthToken, ignoreSsl).execute().get();
            // A null response, an error status or a 204 all lead to a null result, which makes
            // createOnPremisePendingTransaction return null.
            if (response == null) {
                VerifySdkException verifySdkException = new VerifySdkException(ErrorCode.NETWORK_IO_ERROR);
                verifySdkException.put("transactionsUrl", transactionsUrl);
                return authenticationInfo;
            }
            if (!response.isSuccessful()) {
                String responseBody = response.errorBody().string();
                VerifySdkException verifySdkException = new VerifySdkException(ErrorCode.TRANSACTION_UNABLE_TO_PARSE);
                verifySdkException.put("server_response", responseBody);
                return authenticationInfo;
            }
            if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                new VerifySdkException(ErrorCode.TRANSACTION_UNABLE_TO_PARSE).put("code", response.code());
                return authenticationInfo;
            }
            String responseBody = response.body().string();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Field visibility ANY and ignoring unknown properties let the package-private fields
            // fill from a response with extra fields.
            authenticationInfo = objectMapper.readValue(responseBody, AuthenticationInfo.class);
        } catch (InterruptedException | ExecutionException | IOException e) {
            // Interruption, task failure and parse errors also give a null result.
            return authenticationInfo;
        }

        // A signing attribute with exactly one value replaces the server challenge. For example,
        // ["abc"] makes the challenge "abc"; two values leave the fetched challenge unchanged.
        if (signingAttribute != null && signingAttribute.values.length == 1) {
            authenticationInfo.serverChallenge = signingAttribute.values[0];
        }
        new StringBuilder("  type: ").append(authenticationInfo.type);
        new StringBuilder("  key handles: ").append(Arrays.toString(authenticationInfo.keyHandles));
        new StringBuilder("  location: ").append(authenticationInfo.location);
        new StringBuilder("  mechanism: ").append(authenticationInfo.mechanism);
        new StringBuilder("  serverChallenge: ").append(authenticationInfo.serverChallenge);
        return authenticationInfo;
    }

    /**
     * Enrollment call record
     *
     * Holds either the server response or the network error of an enrollment call.
     */
    private class CallResult {
        /**
         * wrapResponse sets only this field and wrapNetworkError sets only the exception, so
         * exactly one is non-null.
         */
        Response<ResponseBody> response;
        VerifySdkException exception;
    }

    /**
     * Jackson target for the cloud TOTP enrollment response; only secretKey and username are used.
     */
    private static class CloudTotpResultParser {
        @JsonProperty(value = "secretKeyUrl")
        String secretKeyUrl;
        @JsonProperty(value = "username")
        String username;
        @JsonProperty(value = "secretKey")
        String secretKey;
    }

    /**
     * Jackson target for a successful cloud signature enrollment response, holding per-method
     * failures and the raw success entries.
     */
    private static class CloudSignatureResultParser {
        @JsonProperty(value = "failures")
        List<Failures> failures;
        /**
         * Each success entry is kept as raw JSON and rebuilt into a SignatureAuthenticationMethod
         * from its text.
         */
        @JsonProperty(value = "successes")
        JsonNode[] successes;

        static class Failures {
            @JsonProperty(value = "messageDescription")
            String messageDescription;
            @JsonProperty(value = "messageId")
            String messageId;
            @JsonProperty(value = "requestObject")
            RequestObject requestObject;

            static class RequestObject {
                @JsonProperty(value = "subType")
                String subType;
                @JsonProperty(value = "enabled")
                Boolean enabled;
                @JsonProperty(value = "attributes")
                Attributes attributes;

                static class Attributes {

                    @JsonProperty("additionalData")
                    List<AdditionalData> additionalData;
                    @JsonProperty(value = "signedData")
                    String signedData;
                    @JsonProperty(value = "algorithm")
                    String algorithm;
                    @JsonProperty(value = "deviceSecurity")
                    Boolean deviceSecurity;
                    @JsonProperty(value = "publicKey")
                    String publicKey;

                    static class AdditionalData {
                        @JsonProperty(value = "name")
                        String name;
                        @JsonProperty(value = "value")
                        String value;
                    }
                }
            }
        }

        /**
         * From a verify server response build a list of signature Authentication Method errors
         *
         * @return the list of signature Authentication Method errors
         */
        List<VerifySdkException> getMethodEnrollmentFailures()
        {
            // Each server failure becomes an ENROLMENT_METHOD_FAILURE carrying the message id,
            // description and the rejected method's subtype.
            List<VerifySdkException> methodFailures = new ArrayList<>();
            for (Failures failure:this.failures)
            {
                VerifySdkException methodFailure = new VerifySdkException(ErrorCode.ENROLMENT_METHOD_FAILURE);
                methodFailure.put("messageId", failure.messageId);
                methodFailure.put("messageDescription", failure.messageDescription);
                methodFailure.put("subType", failure.requestObject.subType);
                methodFailures.add(methodFailure);
            }
            return methodFailures;
        }

        /**
         * From a verify server response build a list of successfully enrolled Authentication Methods
         * @return the list of successfully enrolled Authentication Methods
         */
        List<SignatureAuthenticationMethod> getSuccessfulEnrolledMethods() throws VerifySdkException
        {
            // Each success entry is turned back into JSON text and parsed by the
            // SignatureAuthenticationMethod constructor, which may throw VerifySdkException.
            List<SignatureAuthenticationMethod> newMethods = new ArrayList<>();
            for (JsonNode node:this.successes)
            {
                newMethods.add(new SignatureAuthenticationMethod(node.toString()));
            }
            return newMethods;
        }
    }

    /**
     * Builds the onErrorResumeNext handler for cloud calls, binding the flag, the authenticator
     * and the deferred replay of the original call.
     */
    private static <T> Function<Throwable, ? extends Observable<? extends T>> cloudRefreshErrorHandler(
            final CloudAuthenticator cloudAuthenticator,
            boolean refreshOnUnauthorized,
            Observable<T> repeatCall) {
        return error -> retryCloudRefreshOnUnauthorized(refreshOnUnauthorized, cloudAuthenticator, repeatCall, error);
    }

    /**
     * Instance method because the on-premise refresh it leads to sends the shared headers.
     */
    private <T> Function<Throwable, ? extends Observable<? extends T>> onPremiseRefreshErrorHandler(
            final OnPremiseAuthenticator onPremiseAuthenticator,
            boolean refreshOnUnauthorized,
            Observable<T> repeatCall) {
        return error -> retryOnPremiseRefreshOnUnauthorized(refreshOnUnauthorized, onPremiseAuthenticator, repeatCall, error);
    }

    // On an unauthorized error refresh the token and repeat the call
    private static Observable retryCloudRefreshOnUnauthorized(
            boolean refreshOnUnauthorized,
            final CloudAuthenticator cloudAuthenticator,
            Observable repeatCall,
            Throwable error) {
        // With refresh disabled every error passes through unchanged.
        if (!refreshOnUnauthorized) return Observable.error(error);
        // ProtocolException comes from validateJsonResponse, for a 401 or a non-JSON answer; an
        // HttpException with status 401 counts as well. Any other error passes through unchanged.
        boolean unauthorized = (error instanceof ProtocolException)
                || ((error instanceof HttpException) && ((HttpException)error).code() == 401);
        if (!unauthorized) return Observable.error(error);
        // The refresh body is the same as in refreshCloudAuthenticator: device attributes with the
        // account name, plus the current refresh token.
        final HashMap<String, Object> registrationMap = new HashMap<>();
        final HashMap<String, String> attributesMap = RegistrationAttributes.getAllAttributeValues(ContextHelper.sharedInstance().getContext(), false);
        attributesMap.put(RegistrationAttributes.ACCOUNT_NAME.toString(), cloudAuthenticator.getAccountName());
        registrationMap.put(LogHelper.lookupString("n5F4DaeFT43ObrpniDaR"), attributesMap);
        registrationMap.put(LogHelper.lookupString("Knx6GEmULhDzu23ujQQm"), cloudAuthenticator.getOauthToken().getRefreshToken());
        final RequestBody body = RequestBody.create(MediaType.parse("text/plain"), new JSONObject(registrationMap).toString());
        // One refresh is made; if it succeeds the deferred call is replayed once, and its answer
        // is not checked again by validateJsonResponse.
        return NetworkHandler.sharedInstance().getCloudAPI().refresh(cloudAuthenticator.getRegistrationUri(), true, body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(response -> applyCloudRefreshResponse(cloudAuthenticator, repeatCall, response));
    }

    // On an unauthorized error refresh the token and repeat the call
    private Observable retryOnPremiseRefreshOnUnauthorized(
            boolean refreshOnUnauthorized,
            final OnPremiseAuthenticator onPremiseAuthenticator,
            Observable repeatCall,
            Throwable error) {
        // Same rule as the cloud path: only unauthorized or non-JSON answers trigger a refresh,
        // and only if the flag allows it.
        if (!refreshOnUnauthorized) return Observable.error(error);
        boolean unauthorized = (error instanceof ProtocolException)
                || ((error instanceof HttpException) && ((HttpException)error).code() == 401);
        if (!unauthorized) return Observable.error(error);
        HashMap<String, String> attributesMap = RegistrationAttributes.getAllAttributeValues(ContextHelper.sharedInstance().getContext(), true);
        // The keys are changed from camelCase into lower snake case. The authenticator's
        // identifier is sent as the tenant value and its stored account name as the account value.
        attributesMap.put(RegistrationAttributes.TENANT_IDENTIFIER.toString().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT), onPremiseAuthenticator.getIdentifier());
        attributesMap.put(RegistrationAttributes.ACCOUNT_NAME.toString().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT), onPremiseAuthenticator.getAccountName());
        // The refresh sends the shared headers, the refresh token, client id, refresh grant and
        // scope to the registration URI.
        return NetworkHandler.sharedInstance().getOnPremiseAPI(onPremiseAuthenticator.isIgnoreSsl())
                .refresh(
                        headers,
                        onPremiseAuthenticator.getRegistrationUri(),
                        onPremiseAuthenticator.getOauthToken().getRefreshToken(),
                        onPremiseAuthenticator.getClientId(), refreshTokenGrant,
                        onPremiseAuthenticator.getOauthToken().getScope(),
                        attributesMap)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(response -> applyOnPremiseRefreshResponse(onPremiseAuthenticator, repeatCall, response));
    }

    // Store the refreshed token, keeping the id, and continue with the repeated call
    private static Observable applyCloudRefreshResponse(
            CloudAuthenticator cloudAuthenticator,
            Observable repeatCall,
            Response<ResponseBody> response) throws IOException, VerifySdkException {
        // On success the old token's "id" entry is copied to the new token, so code reading that
        // entry still finds it; it becomes an empty string if there was none.
        if (response.isSuccessful()) {
            String json = response.body().string();
            String id = cloudAuthenticator.getOauthToken() != null
                    && cloudAuthenticator.getOauthToken().getAdditionalData().containsKey("id")
                    ? cloudAuthenticator.getOauthToken().getAdditionalData().get("id").toString()
                    : "";
            OAuthToken oauthToken = new OAuthToken(json);
            oauthToken.getAdditionalData().put("id", id);
            cloudAuthenticator.setOAuthToken(oauthToken);
            // The deferred replay reads the token when subscribed, so it sends the token stored on
            // the line above.
            return repeatCall;
        } else {
            // A refused refresh is passed on as if it were the original call's response, so the
            // caller's response handler reports its status.
            return Observable.just(response);
        }
    }

    // Store the refreshed token, keeping the authenticator id, and continue with the repeated call
    private static Observable applyOnPremiseRefreshResponse(
            OnPremiseAuthenticator onPremiseAuthenticator,
            Observable repeatCall,
            Response<ResponseBody> response) throws IOException, VerifySdkException {
        if (response.isSuccessful()) {
            String json = response.body().string();
            // The authenticator_id is carried over because removal, transaction matching and
            // signature enrollment all read it from the token's additional data.
            String aid = onPremiseAuthenticator.getOauthToken() != null
                    && onPremiseAuthenticator.getOauthToken().getAdditionalData().containsKey("authenticator_id")
                    ? onPremiseAuthenticator.getOauthToken().getAdditionalData().get("authenticator_id").toString()
                    : "";
            OAuthToken oauthToken = new OAuthToken(json);
            oauthToken.getAdditionalData().put("authenticator_id", aid);
            onPremiseAuthenticator.setOAuthToken(oauthToken);
            return repeatCall;
        } else {
            // A refused refresh flows on as the response, and the caller's handler reports its
            // error status.
            return Observable.just(response);
        }
    }

    // A non JSON response or a 401 is treated as an authorization failure
    private Observable<? extends Response<ResponseBody>> validateJsonResponse(Response<ResponseBody> response) {
        // A 204 passes whatever its content type, since it has no body.
        if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
            return Observable.just(response);
        }
        String contentType = response.raw().header("content-type");
        // The check reads as (header present and not JSON) or 401. A 200 text/html or any 401
        // becomes a ProtocolException, which the refresh handlers treat as unauthorized; a 500
        // with a JSON type passes through, as does a response with no content-type header.
        if (contentType != null && !contentType.contains("json")
                || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return Observable.error(new ProtocolException());
        }
        return Observable.just(response);
    }


    /**
     * Return a string pulled from the "message" attribute of some
     * JSON content passed in the transactionData as a String
     *
     * @param transactionData some JSON encoded String
     * @return The message attribute or the default pending request message
     */
    private static String extractErrorMessage(String transactionData) {
        // Null input, text that is not JSON, or JSON with no message attribute all yield the
        // default pending-request message.
        if (transactionData != null) {
            try {
                JSONObject jsonObject = new JSONObject(transactionData);
                if (jsonObject.has("message")) {
                    return jsonObject.getString("message");
                }
            } catch (JSONException ignored) {
            }
        }
        return ContextHelper.sharedInstance().getContext().getString(R.string.pending_request_message_default);
    }

    private static final class SharedInstanceHolder {
        /**
         * Created on first access to the holder, when sharedInstance is first called.
         */
        static final AuthenticatorContext instance = new AuthenticatorContext();
    }

    /**
     * Query strings appended to a cloud authenticator's transaction URI to ask for pending
     * transactions.
     */
    private enum CloudTransactionFilter {
        // finds next pending transactions
        nextPending("?filter=id,creationTime,transactionData,authenticationMethods&search=state=\"PENDING\"&sort=-creationTime"),
        /**
         * The __transactionId__ placeholder is replaced with the requested identifier in both
         * nextCloudTransaction and fetchCloudTransactions.
         */
        pendingByIdentifier("?filter=id,creationTime,transactionData,authenticationMethods&search=state=\"PENDING\"&id=\"__transactionId__\"");

        private final String value;

        CloudTransactionFilter(String value) {
            this.value = value;
        }
    }
}
