/*
 * Persists a single authenticator as Base64 text of its Parcel bytes, under one key in the
 * SharedPreferences file that the SDK's AuthenticatorContext names. Saving replaces any earlier
 * value. getAuthenticator reverses the steps: it returns null when nothing is stored and wraps
 * failures in decoding or unparcelling in VerifySdkException.
 */
package co.jalnoto.RNIbmVerify.Utils;

import android.content.Context;
import android.os.Parcel;
import android.util.Base64;

import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.VerifySdkException;

/**
 * Keeps the one enrolled authenticator, parcelled, in the SDK's shared preferences file.
 */
public final class AuthenticatorStore {
    private static final String KEY = "authenticator";

    private AuthenticatorStore() {}

    public static void saveAuthenticator(IAuthenticator authenticator, Context context) throws VerifySdkException {
        Parcel parcel = Parcel.obtain();
        try {
            // writeParcelable records the concrete class along with the data, so readParcelable
            // can rebuild the same type.
            parcel.writeParcelable(authenticator, 0);
            String data = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
            // commit writes synchronously and returns false on failure, which becomes an
            // exception, so a caller that returns normally knows the value is stored.
            if (!prefs(context).edit().putString(KEY, data).commit()) {
                throw new VerifySdkException(new IllegalStateException("commit failed"), ErrorCode.GENERAL_UNABLE_TO_SERIALIZE, KEY);
            }
        } finally {
            // The parcel is recycled on every path, including after the commit exception.
            parcel.recycle();
        }
    }

    public static IAuthenticator getAuthenticator(Context context) throws VerifySdkException {
        String data = prefs(context).getString(KEY, null);
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data; without rewinding, the read
            // would find nothing.
            parcel.setDataPosition(0);
            return parcel.readParcelable(IAuthenticator.class.getClassLoader());
        } catch (RuntimeException e) {
            throw new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
        } finally {
            parcel.recycle();
        }
    }

    public static void clearAuthenticator(Context context) {
        // The result of commit is not checked, so a failed removal goes unreported.
        prefs(context).edit().remove(KEY).commit();
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AuthenticatorContext.sharedInstance().getSharedPreferencesName(), Context.MODE_PRIVATE);
    }
}
