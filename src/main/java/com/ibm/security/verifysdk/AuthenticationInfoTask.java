/*
 * Runs one authentication-info request off the main thread. The shared network handler picks the
 * API by onPremise, then the call is executed synchronously with the context headers, the
 * authentication id and an authorization header built from the OAuth token.
 */
package com.ibm.security.verifysdk;

import android.os.AsyncTask;

import java.io.IOException;

import retrofit2.Response;

import okhttp3.ResponseBody;

/**
 * Fetches the authentication info in the background.
 */
final class AuthenticationInfoTask extends AsyncTask<Void, Void, Response<ResponseBody>> {
    
    private final String authenticationId;
    private final OAuthToken oauthToken;
    private final boolean onPremise;
    
    AuthenticationInfoTask(final String authenticationId, OAuthToken oauthToken, boolean onPremise) {
        this.authenticationId = authenticationId;
        this.oauthToken = oauthToken;
        this.onPremise = onPremise;
    }
    
    private Response<ResponseBody> fetchAuthenticationInfo() {
        try {
            return NetworkHandler.sharedInstance().getOnPremiseAPI(this.onPremise).
                    getAuthenticationInfo(AuthenticatorContext.sharedInstance().getHeaders(),
                            this.authenticationId, this.oauthToken.createAuthorizationHeader()).execute();
        } catch (IOException e) { }
        // Reached only when execute() throws IOException, so the task's result is null instead of
        // a response.
        return null;
    }
    
    @Override
    protected Response<ResponseBody> doInBackground(Void... params) {
        return this.fetchAuthenticationInfo();
    }
}
