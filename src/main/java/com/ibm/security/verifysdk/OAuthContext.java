/*
 * A process-wide singleton sends OAuth token requests to an on-premise server and reports the
 * result through an IResultCallback. There are three request kinds: username and password,
 * authorization code, and refresh token. Each one checks its arguments, converts the optional
 * extra data to strings and takes an OnPremiseAPI from NetworkHandler, choosing the client by the
 * SSL flag. It then subscribes on the RxJava io scheduler and turns the response body into an
 * OAuthToken. The headers map and scope array are shared state. Values set through setHeaders and
 * setScope apply to every later request, and the two authorize kinds also send the stored scope.
 * No observeOn is applied, so callbacks run on an io-scheduler thread and not on the caller's
 * thread.
 */
package com.ibm.security.verifysdk;

import io.reactivex.Observer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

import okhttp3.ResponseBody;

public final class OAuthContext
{
    private static final String logTag = "com.ibm.security.verifysdk." + OAuthContext.class.getSimpleName() + "(v2.0.6)";
    /**
     * Sent with every request. It starts as an empty mutable map, and setHeaders may swap it for
     * the caller's own map, which is then shared and not copied.
     */
    private Map<String, String> headers = new HashMap<>();
    /**
     * These three strings are resolved once, when the singleton is built. They are passed to the
     * API call as the flow argument: this one for password requests, the next for refresh requests
     * and the third for code requests.
     */
    private final String passwordFlowParameter = LogHelper.lookupString("xfpQ9Bk8UpH2PcTI8LIW");
    private final String refreshFlowParameter = LogHelper.lookupString("79O6z6s6D79S5lMNQoST");
    private final String codeFlowParameter = LogHelper.lookupString("SSWerW1Y7wwsdcG2uyuG");
    /**
     * Null until setScope is called. Both authorize kinds send this value as it stands, null
     * included, while refresh sends its own scope argument instead.
     */
    private String[] scope = null;

    /**
     * The constructor is private, so sharedInstance is the only way to reach an instance, and all
     * callers share one headers map and one scope.
     */
    private OAuthContext() {}

    /**
     * Shared instance of the OAuthContext
     * @return The shared instance of the OAuthContext
     */
    public static OAuthContext sharedInstance()
    {
        return SharedInstanceHolder.instance;
    }

    /**
     * The holder class is loaded, and the instance created, only on the first call to
     * sharedInstance.
     */
    private static final class SharedInstanceHolder
    {
        // Safe lazy initialization of the shared instance
        static final OAuthContext instance = new OAuthContext();
    }

    /**
     * Starts an OAuth authorization request on the on-premise server. Converts the additional data into string key-value pairs for the authorize request.
     *
     * @param endpointUrl OAuth server URL
     * @param clientId Identifier for registered OAuth client
     * @param identifier Username
     * @param credential password or passcode
     * @param data Optional additional data sent to the server
     * @param ignoreCertificateHostnameMismatch Flag to disable SSL validation
     * @param callback The callback where the result of this function will be sent
     */
    @SuppressWarnings("unchecked")
    public final void authorize(String endpointUrl,
                          final String clientId,
                          String identifier,
                          String credential,
                          Map<String, Object> data,
                          boolean ignoreCertificateHostnameMismatch,
                          final IResultCallback<OAuthToken> callback)
    {
        LogHelper.lookupString("yF8llQvSTlLAgEJD06x1");

        try
        {
            // This check sits inside the try, so the finally block still runs. With no callback
            // there is nowhere to send an error, so the call ends without any request or report.
            if (callback == null)
            {
                LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
                return;
            }

            new StringBuilder("  password: ").append((credential == null) ? null : credential.replaceAll(".+([a-zA-Z0-9]{4})$", "********************$1\""));
            new StringBuilder("  parameters: ").append(data);

            // These checks run before any network work. An IllegalArgumentException raised
            // anywhere in this block, here or during the data conversion, is caught below and sent
            // to the callback as GENERAL_PARAMETER_IS_NULL instead of reaching the caller.
            VerifyUtils.requireNotNull(endpointUrl, LogHelper.lookupString("3GrgqDqHiovq6IqqFO3g"));
            VerifyUtils.requireNotNull(clientId, LogHelper.lookupString("PN9qfa0bAvJTAgThCE07"));
            VerifyUtils.requireNotNull(identifier, LogHelper.lookupString("kFuYQSyxnnXdzmQsZdG9"));
            VerifyUtils.requireNotNull(credential, LogHelper.lookupString("w8h0UciURsoEWnnRCKQ3"));
            // data may be null here, because the short password overload passes null and not an
            // empty map.
            HashMap<String, String> formData = VerifyUtils.toStringMap(data);
            // When the flag is true, the client uses the SSL context, trust manager and hostname
            // verifier set through NetworkHandler.setOnPremiseSslParameter. When it is false, the
            // default client is used. The headers map and scope are read at this moment, so
            // changes made after this call do not affect this request.
            NetworkHandler.sharedInstance().getOnPremiseAPI(ignoreCertificateHostnameMismatch).authorize(this.headers,
                    endpointUrl,
                    clientId,
                    identifier,
                    credential,
                    this.passwordFlowParameter,
                    this.scope,
                    formData)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<ResponseBody>()
            {
                // The observable emits a plain ResponseBody, so the RxJava2 call adapter sends
                // non-2xx replies here as an HttpException, along with connection and timeout
                // failures. All of them become NETWORK_IO_ERROR with the endpoint attached.
                @Override
                public void onError(Throwable e)
                {
                    VerifySdkException vse = new VerifySdkException(e, ErrorCode.NETWORK_IO_ERROR);
                    vse.put("endpointUrl", endpointUrl);
                    callback.handleResult(null, vse);
                }

                @Override
                public void onNext(ResponseBody responseBody)
                {
                    try
                    {
                        // string() reads the whole body and can run only once. A read failure goes
                        // to the IOException branch, and a VerifySdkException raised while
                        // building the token goes to the branch after it.
                        OAuthToken authTokenObj = new OAuthToken(responseBody.string());
                        callback.handleResult(authTokenObj, null);
                    }
                    catch (IOException e)
                    {
                        VerifySdkException vse = new VerifySdkException(e, ErrorCode.NETWORK_IO_ERROR);
                        vse.put("endpointUrl", endpointUrl);
                        callback.handleResult(null, vse);
                    }
                    catch (VerifySdkException e)
                    {
                        // This exception is passed on unchanged, so the error code it carries is
                        // the one the callback sees.
                        callback.handleResult(null, e);
                    }
                }

                // The disposable is not stored, so a request started here cannot be cancelled from
                // this class. The result arrives through onNext and onComplete has nothing left to
                // do.
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {}

                @Override
                public void onComplete() {}
            });
        }
        catch (IllegalArgumentException e)
        {
            // The callback cannot be null here, because the null case returned earlier inside the
            // try. All the call's inputs are attached to the exception for diagnosis.
            VerifySdkException vse = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            vse.put("endpointUrl", endpointUrl);
            vse.put("callback", callback);
            vse.put("clientId", clientId);
            vse.put("username", identifier);
            vse.put("password", credential);
            vse.put("ignoreSsl", ignoreCertificateHostnameMismatch);
            callback.handleResult(null, vse);
        }
        finally
        {
            LogHelper.lookupString("izkMZOy3D5PbXEiMe3C9");
        }
    }
    /**
     * Starts an OAuth authorization request on the on-premise server with a username and password.
     *
     * @param endpointUrl OAuth server URL
     * @param clientId Identifier for registered OAuth client
     * @param identifier Username
     * @param credential password or passcode
     * @param ignoreCertificateHostnameMismatch Flag to disable SSL validation
     * @param callback The callback where the result of this function will be sent
     */
    public final void authorize(String endpointUrl,
                          String clientId,
                          String identifier,
                          String credential,
                          boolean ignoreCertificateHostnameMismatch,
                          final IResultCallback<OAuthToken> callback)
    {
        // The null check repeats the one in the full overload, so this overload returns early
        // without building its arguments when there is no callback.
        if (callback == null)
        {
            LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
            return;
        }

        // Passes null as the extra data. VerifyUtils.toStringMap decides what null becomes.
        this.authorize(endpointUrl, clientId, identifier, credential, null, ignoreCertificateHostnameMismatch, callback);
    }

    /**
     * Starts an OAuth authorization request on-premises with code.
     *
     * @param endpointUrl OAuth server URL
     * @param clientId Identifier for registered OAuth client
     * @param code The code obtained from the login agent
     * @param data Optional additional data sent to the server
     * @param ignoreCertificateHostnameMismatch Flag to disable SSL validation
     * @param callback The callback where the result of this function will be sent
     */
    @SuppressWarnings("unchecked")
    public final void authorize(String endpointUrl, final String clientId, String code, Map<String, Object> data, boolean ignoreCertificateHostnameMismatch, final IResultCallback<OAuthToken> callback)
    {
        LogHelper.lookupString("yF8llQvSTlLAgEJD06x1");

        try
        {
            // Same early exit as the password flow: no callback means no request, while the
            // finally block still runs.
            if (callback == null)
            {
                LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
                return;
            }

            new StringBuilder().append(LogHelper.lookupString("3GrgqDqHiovq6IqqFO3g")).append(": ").append(endpointUrl);
            new StringBuilder().append(LogHelper.lookupString("PN9qfa0bAvJTAgThCE07")).append(": ").append(clientId);
            new StringBuilder().append(LogHelper.lookupString("ytlZrNNQL3mqgH25GdhI")).append(": ").append((code == null) ? null : code.replaceAll(".+([a-zA-Z0-9]{4})$", "********************$1\""));
            new StringBuilder().append(LogHelper.lookupString("82eohT0pa2Mzau2jrClt")).append(": ").append(data);
            new StringBuilder().append(LogHelper.lookupString("TPwiL3TKBYp5EtMkgmF6")).append(": ").append(ignoreCertificateHostnameMismatch);

            // There is no identifier or credential here. The code takes their place and must be
            // non-null.
            VerifyUtils.requireNotNull(endpointUrl, LogHelper.lookupString("3GrgqDqHiovq6IqqFO3g"));
            VerifyUtils.requireNotNull(clientId, LogHelper.lookupString("PN9qfa0bAvJTAgThCE07"));
            VerifyUtils.requireNotNull(code, LogHelper.lookupString("ytlZrNNQL3mqgH25GdhI"));
            HashMap<String, String> formData = VerifyUtils.toStringMap(data);
            // The request shape matches the password flow, with the code in place of username and
            // password and the code-flow parameter as the flow argument. The SSL flag picks the
            // client in the same way.
            NetworkHandler.sharedInstance().getOnPremiseAPI(ignoreCertificateHostnameMismatch).authorize(this.headers, endpointUrl, clientId, code, this.codeFlowParameter, this.scope, formData)
                                                                      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                                      .subscribe(new Observer<ResponseBody>()
                                                                      {
                                                                          @Override
                                                                          public void onError(Throwable e)
                                                                          {
                                                                              VerifySdkException vse = new VerifySdkException(e, ErrorCode.NETWORK_IO_ERROR);
                                                                              vse.put("endpointUrl", endpointUrl);
                                                                              vse.put("clientId", clientId);
                                                                              vse.put("code", code);
                                                                              // OAuthContext.this.scope is read when the error
                                                                              // arrives, not when the request was sent. If
                                                                              // setScope runs in between, the reported scope can
                                                                              // differ from the scope actually sent.
                                                                              vse.put("scope", OAuthContext.this.scope);
                                                                              vse.put("ignoreSsl", ignoreCertificateHostnameMismatch);
                                                                              callback.handleResult(null, vse);
                                                                          }

                                                                          @Override
                                                                          public void onSubscribe(io.reactivex.disposables.Disposable disposable) {}

                                                                          @Override
                                                                          public void onComplete() {}

                                                                          @Override
                                                                          public void onNext(ResponseBody responseBody)
                                                                          {
                                                                              try
                                                                              {
                                                                                  // As in the password flow, the body string is read
                                                                                  // once and parsed into the token. Parse and read
                                                                                  // failures are split across the two catch blocks
                                                                                  // below.
                                                                                  OAuthToken oauthToken = new OAuthToken( responseBody.string());
                                                                                  callback.handleResult(oauthToken, null);
                                                                              }
                                                                              catch (IOException e)
                                                                              {
                                                                                  VerifySdkException vse = new VerifySdkException(e, ErrorCode.NETWORK_IO_ERROR);
                                                                                  vse.put("endpointUrl", endpointUrl);
                                                                                  // Unlike onError, this branch attaches only the
                                                                                  // endpoint and the SSL flag, not the client id or
                                                                                  // code.
                                                                                  vse.put("ignoreSsl", ignoreCertificateHostnameMismatch);
                                                                                  callback.handleResult(null, vse);
                                                                              }
                                                                              catch (VerifySdkException e)
                                                                              {
                                                                                  callback.handleResult(null, e);
                                                                              }
                                                                          }
                                                                      });
        }
        catch (IllegalArgumentException e)
        {
            // The code is attached under the key "code". For every failed check, every input is
            // included so the callback can tell which one was missing.
            VerifySdkException vse = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            vse.put("endpointUrl", endpointUrl);
            vse.put("callback", callback);
            vse.put("clientId", clientId);
            vse.put("code", code);
            vse.put("ignoreSsl", ignoreCertificateHostnameMismatch);
            callback.handleResult(null, vse);
        }
        finally
        {
            LogHelper.lookupString("izkMZOy3D5PbXEiMe3C9");
        }
    }
    /**
     * Starts an OAuth authorization request on-premises with the supplied code.
     *
     * @param endpointUrl OAuth server URL
     * @param clientId Identifier for registered OAuth client
     * @param code The code obtained from the login agent
     * @param ignoreCertificateHostnameMismatch Flag to disable SSL validation
     * @param callback The callback where the result of this function will be sent
     */
    public final void authorize(String endpointUrl, final String clientId, String code, boolean ignoreCertificateHostnameMismatch, final IResultCallback<OAuthToken> callback)
    {
        // A null callback returns at once, so the empty map below is never built.
        if (callback == null)
        {
            LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
            return;
        }

        // Passes a new empty map for data, where the matching password overload passes null. The
        // converted form data is therefore empty and not derived from null.
        this.authorize(endpointUrl, clientId, code, new HashMap<String, Object>(), ignoreCertificateHostnameMismatch, callback);
    }

    /**
     * Returns the headers used in our http requests
     *
     * @return The headers used in our http requests
     */
    public final Map<String, String> getHeaders()
    {
        // Returns the live map and not a copy. Entries added through it are sent with every later
        // request.
        return this.headers;
    }

    /**
     * Returns our OAuth context scope string array
     *
     * @return our OAuth context scope string array
     */
    public final String[] getScope()
    {
        // Returns the stored array itself, which may be null. Changing its elements changes the
        // scope of later authorize requests.
        return this.scope;
    }

    /**
     * Starts an OAuth refresh token request to renew an expired access token.
     *
     * @param endpointUrl OAuth server URL
     * @param clientId Identifier for registered OAuth client
     * @param refreshToken refresh Token
     * @param scope Permission levels to attempt with the request
     * @param data Optional additional data sent to the server
     * @param ignoreCertificateHostnameMismatch Flag to disable SSL validation
     * @param callback The callback where the result of this function will be sent
     */
    @SuppressWarnings("unchecked")
    public final void refresh(String endpointUrl,
                              final String clientId,
                              String refreshToken,
                              String[] scope,
                              Map<String, Object> data,
                              boolean ignoreCertificateHostnameMismatch,
                              final IResultCallback<OAuthToken> callback)
    {
        LogHelper.lookupString("MZzDqH8wtgMLe7tYylna");
        try
        {
            if (callback == null) {
                LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
                return;
            }

            // The refresh token is the secret input in this flow, and the required checks below
            // cover endpoint, client id and refresh token.
            new StringBuilder().append(LogHelper.lookupString("3GrgqDqHiovq6IqqFO3g")).append(": ").append(endpointUrl);
            new StringBuilder().append(LogHelper.lookupString("PN9qfa0bAvJTAgThCE07")).append(": ").append(clientId);
            new StringBuilder().append(LogHelper.lookupString("6sNNp7NS53AowBgZI5gZ")).append(": ").append((refreshToken == null) ? null : refreshToken.replaceAll(".+([a-zA-Z0-9]{4})$", "********************$1\""));
            new StringBuilder().append(LogHelper.lookupString("82eohT0pa2Mzau2jrClt")).append(": ").append(data);
            new StringBuilder().append(LogHelper.lookupString("TPwiL3TKBYp5EtMkgmF6")).append(": ").append(ignoreCertificateHostnameMismatch);

            VerifyUtils.requireNotNull(endpointUrl, LogHelper.lookupString("3GrgqDqHiovq6IqqFO3g"));
            VerifyUtils.requireNotNull(clientId, LogHelper.lookupString("PN9qfa0bAvJTAgThCE07"));
            VerifyUtils.requireNotNull(refreshToken, LogHelper.lookupString("6sNNp7NS53AowBgZI5gZ"));
            HashMap<String, String> formData = VerifyUtils.toStringMap(data);
            // Uses the scope argument, not the stored scope, and turns null into an empty array so
            // the API always gets an array. The argument order differs from authorize: the refresh
            // token comes before the client id.
            NetworkHandler.sharedInstance().getOnPremiseAPI(ignoreCertificateHostnameMismatch).refresh(this.headers, endpointUrl, refreshToken, clientId, this.refreshFlowParameter, (scope != null) ? scope : new String[0], formData)
                                                                      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                                      .subscribe(new Observer<Response<ResponseBody>>()
                                                                      {
                                                                          @Override
                                                                          public void onError(Throwable e)
                                                                          {
                                                                              // The scope attached is this call's argument, which
                                                                              // may be null even though an empty array was sent in
                                                                              // its place.
                                                                              VerifySdkException vse = new VerifySdkException(e, ErrorCode.NETWORK_IO_ERROR);
                                                                              vse.put("endpointUrl", endpointUrl);
                                                                              vse.put("clientId", clientId);
                                                                              vse.put("scope", scope);
                                                                              vse.put("ignoreSsl", ignoreCertificateHostnameMismatch);
                                                                              callback.handleResult(null, vse);
                                                                          }

                                                                          @Override
                                                                          public void onSubscribe(io.reactivex.disposables.Disposable disposable) {}

                                                                          @Override
                                                                          public void onComplete() {}

                                                                          @Override
                                                                          public void onNext(Response<ResponseBody> response)
                                                                          {
                                                                              try
                                                                              {
                                                                                  // isSuccessful is true for status codes 200 to 299.
                                                                                  // For example, a 400 reply skips token parsing and
                                                                                  // takes the else branch.
                                                                                  if (response.isSuccessful())
                                                                                  {
                                                                                      String s = response.body().string();
                                                                                      OAuthToken oauthToken = new OAuthToken(s);
                                                                                      callback.handleResult(oauthToken, null);
                                                                                  }
                                                                                  else
                                                                                  {
                                                                                      // Wrapping the response in HttpException gives HTTP
                                                                                      // failures the same exception type that the
                                                                                      // authorize flows receive through onError, so
                                                                                      // callbacks can handle all three flows alike.
                                                                                      VerifySdkException vse = new VerifySdkException(new retrofit2.HttpException(response), ErrorCode.NETWORK_IO_ERROR);
                                                                                      vse.put("endpointUrl", endpointUrl);
                                                                                      vse.put("clientId", clientId);
                                                                                      vse.put("scope", scope);
                                                                                      vse.put("ignoreSsl", ignoreCertificateHostnameMismatch);
                                                                                      callback.handleResult(null, vse);
                                                                                  }
                                                                              }
                                                                              catch (IOException e)
                                                                              {
                                                                                  VerifySdkException vse = new VerifySdkException(e, ErrorCode.NETWORK_IO_ERROR);
                                                                                  vse.put("endpointUrl", endpointUrl);
                                                                                  vse.put("clientId", clientId);
                                                                                  vse.put("scope", scope);
                                                                                  vse.put("ignoreSsl", ignoreCertificateHostnameMismatch);
                                                                                  callback.handleResult(null, vse);
                                                                              }
                                                                              catch (VerifySdkException e)
                                                                              {
                                                                                  // A token parse failure keeps its own
                                                                                  // VerifySdkException, with no request context added.
                                                                                  callback.handleResult(null, e);
                                                                              }
                                                                          }
                                                                      });
        }
        catch (IllegalArgumentException e)
        {
            // The callback cannot be null here, because its null case returned earlier inside the
            // try. The refresh token is attached under "refresh_token", and unlike the authorize
            // catches, the callback itself is not attached.
            VerifySdkException vse = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            vse.put("endpointUrl", endpointUrl);
            vse.put("clientId", clientId);
            vse.put("refresh_token", refreshToken);
            vse.put("ignoreSsl", ignoreCertificateHostnameMismatch);
            callback.handleResult(null, vse);
        }
        finally
        {
            LogHelper.lookupString("3VNcj8pkfQlo747NY0KG");
        }
    }
    /**
     * Starts an OAuth refresh token request on-premises to renew an expired access token.
     *
     * @param endpointUrl OAuth server URL
     * @param clientId Identifier for registered OAuth client
     * @param refreshToken Refresh Token
     * @param scope Permission levels to attempt with the request
     * @param ignoreCertificateHostnameMismatch Flag to disable SSL validation
     * @param callback The callback where the result of this function will be sent
     */
    public final void refresh(String endpointUrl, String clientId, String refreshToken, String[] scope, boolean ignoreCertificateHostnameMismatch, final IResultCallback<OAuthToken> callback)
    {
        // Same early exit as the full refresh overload, before any request arguments are built.
        if (callback == null)
        {
            LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
            return;
        }

        // Passes null as extra data, matching the password overload and not the code overload.
        this.refresh(endpointUrl, clientId, refreshToken, scope, null, ignoreCertificateHostnameMismatch, callback);
    }

    /**
     * Set the headers
     *
     * @param headers headers to set
     */
    public final void setHeaders(Map<String, String> headers)
    {
        // A non-null map replaces the shared map by reference, so later changes the caller makes
        // to that map show up in later requests.
        if (headers != null)
        {
            this.headers = headers;
        }
        else
        {
            // Clears whichever map is current. If that is a map the caller passed earlier, the
            // caller's own map is emptied too.
            this.headers.clear();
        }
    }

    /**
     * Set the scope
     *
     * @param scope scope of the request
     */
    public final void setScope(String[] scope)
    {
        // The array is stored as given, without copying. Null is allowed and is sent as-is by the
        // authorize flows.
        this.scope = scope;
    }
}
