/*
 * Maps device and app attributes to the key names used for registration, and works out each
 * attribute's current value from the Android context, system settings, package features and shared
 * preferences. getAllAttributeValues builds a string map by calling getAttributeValue for a fixed
 * subset of the constants, with the keys either as stored or converted by toSnakeCase. The device
 * and tenant identifiers are random UUIDs written to the AuthenticatorContext shared preferences
 * on first request, so later calls return the same values. toString returns the key name rather
 * than the constant name.
 */
package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Provides enum of registration attributes.
 */
@SuppressLint("LongLogTag")
public enum RegistrationAttributes{

	/**
	 * Each constant carries the camelCase key name. toString returns it, so preference keys built
	 * from toString use this name too.
	 */
	DEVICE_IDENTIFIER("deviceId"),
	DEVICE_NAME("deviceName"),
	DEVICE_TYPE("deviceType"),
	OS_VERSION("osVersion"),
	FINGERPRINT_SUPPORT("fingerprintSupport"),
	FINGERPRINT_ENROLLED("fingerprintEnrolled"),
	FRONTCAMERA_SUPPORT("frontCameraSupport"),
	PUSH_NOTIFICATION_IDENTIFIER("pushToken"),
	APPLICATION_IDENTIFIER("applicationId"),
	ACCOUNT_NAME("accountName"),
	APPLICATION_VERSION("applicationVersion"),
	VERIFY_SDK_VERSION("verifySdkVersion"),
	TENANT_IDENTIFIER("tenantId"),
	FACE_SUPPORT("faceSupport"),
	PLATFORM_TYPE("platformType"),
	DEVICE_ROOTED("deviceRooted"),
	BIOMETRIC_ENROLLED("biometricEnrolled");

	// Local fields
	/** TAG for logging */
	private static final String logTag = "com.ibm.security.verifysdk." + RegistrationAttributes.class.getSimpleName()
			+ "(v2.0.6)";

	/** The actual value of the enum. */
	private final String value;

	/**
	 * Constructs a registration attribute.
	 * 
	 * @param value The attribute name.
	 */
	private RegistrationAttributes(String value){
		// Only the camelCase form is stored; the snake-case form is derived on demand by
		// toSnakeCase.
		this.value = value;
	}
	
	/**
	 * Format the given {@code String} value into snake case.
	 * 
	 * @param str The string to format.
	 * 
	 * @return String Snake cased string value.
	 */
	private static String toSnakeCase(String str){		 
        // Inserts an underscore only where a lowercase letter meets an uppercase one, then
        // lowercases with Locale.ROOT so the device locale cannot change the letters. For example
        // "frontCameraSupport" becomes "front_Camera_Support" and then "front_camera_support".
        return str.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
	}
	
	/**
	 * Returns a map of all registration attributes and their respective value.
	 * 
	 * @param context The context of the Android application requesting device information.
	 * 
	 * @param namesInSnakeCase {@code boolean} Indicates whether the registration attribute names should be presented in snake case or not.
	 * 
	 * @return Map of all the {@link RegistrationAttributes} enum values.
	 */
	public static HashMap<String, String> getAllAttributeValues(final Context context, final boolean namesInSnakeCase){
		LogHelper.lookupString("yAzZ0fJGVknkSaO5QQ8M");
		
		// Construct a map of registration attributes and their values.
		try{
			// An anonymous HashMap subclass fills itself in its instance initializer. toString is
			// called on each attribute value, so every attribute listed here must return a
			// non-null value.
			return new HashMap<String, String>(){
				private static final long serialVersionUID = -5071173159665164349L;

				{	
				// The snake-case branch adds 14 entries, including the rooted flag. The other
				// branch adds 13 and leaves that flag out. Neither branch includes fingerprint
				// enrollment, biometric enrollment or the tenant identifier.
				if (namesInSnakeCase == true){
					put(RegistrationAttributes.toSnakeCase(APPLICATION_IDENTIFIER.value), getAttributeValue(context, APPLICATION_IDENTIFIER).toString());
					put(RegistrationAttributes.toSnakeCase(DEVICE_IDENTIFIER.value), getAttributeValue(context, DEVICE_IDENTIFIER).toString());
					put(RegistrationAttributes.toSnakeCase(DEVICE_NAME.value), getAttributeValue(context, DEVICE_NAME).toString());
					put(RegistrationAttributes.toSnakeCase(DEVICE_TYPE.value), getAttributeValue(context, DEVICE_TYPE).toString());
					put(RegistrationAttributes.toSnakeCase(FINGERPRINT_SUPPORT.value), getAttributeValue(context, FINGERPRINT_SUPPORT).toString());
					put(RegistrationAttributes.toSnakeCase(FRONTCAMERA_SUPPORT.value), getAttributeValue(context, FRONTCAMERA_SUPPORT).toString());
					put(RegistrationAttributes.toSnakeCase(OS_VERSION.value), getAttributeValue(context, OS_VERSION).toString());
					put(RegistrationAttributes.toSnakeCase(PUSH_NOTIFICATION_IDENTIFIER.value), getAttributeValue(context, PUSH_NOTIFICATION_IDENTIFIER).toString());
					put(RegistrationAttributes.toSnakeCase(ACCOUNT_NAME.value), getAttributeValue(context, ACCOUNT_NAME).toString());
					put(RegistrationAttributes.toSnakeCase(APPLICATION_VERSION.value), getAttributeValue(context, APPLICATION_VERSION).toString());
					put(RegistrationAttributes.toSnakeCase(VERIFY_SDK_VERSION.value), getAttributeValue(context, VERIFY_SDK_VERSION).toString());				
					put(RegistrationAttributes.toSnakeCase(FACE_SUPPORT.value), getAttributeValue(context, FACE_SUPPORT).toString());	
					put(RegistrationAttributes.toSnakeCase(PLATFORM_TYPE.value), getAttributeValue(context, PLATFORM_TYPE).toString());	
					put(RegistrationAttributes.toSnakeCase(DEVICE_ROOTED.value), getAttributeValue(context, DEVICE_ROOTED).toString());	
				}else{
					// Keys here are the camelCase names as stored, for example "pushToken".
					put(APPLICATION_IDENTIFIER.value, getAttributeValue(context, APPLICATION_IDENTIFIER).toString());
					put(DEVICE_IDENTIFIER.value, getAttributeValue(context, DEVICE_IDENTIFIER).toString());
					put(DEVICE_NAME.value, getAttributeValue(context, DEVICE_NAME).toString());
					put(DEVICE_TYPE.value, getAttributeValue(context, DEVICE_TYPE).toString());
					put(FINGERPRINT_SUPPORT.value, getAttributeValue(context, FINGERPRINT_SUPPORT).toString());
					put(FRONTCAMERA_SUPPORT.value, getAttributeValue(context, FRONTCAMERA_SUPPORT).toString());
					put(OS_VERSION.value, getAttributeValue(context, OS_VERSION).toString());
					put(PUSH_NOTIFICATION_IDENTIFIER.value, getAttributeValue(context, PUSH_NOTIFICATION_IDENTIFIER).toString());
					put(ACCOUNT_NAME.value, getAttributeValue(context, ACCOUNT_NAME).toString());
					put(APPLICATION_VERSION.value, getAttributeValue(context, APPLICATION_VERSION).toString());
					put(VERIFY_SDK_VERSION.value, getAttributeValue(context, VERIFY_SDK_VERSION).toString());
					put(FACE_SUPPORT.value, getAttributeValue(context, FACE_SUPPORT).toString());
					put(PLATFORM_TYPE.value, getAttributeValue(context, PLATFORM_TYPE).toString());	
				}
			}};
			
		}finally{
			// Runs whether the map is built or a value lookup throws.
			LogHelper.lookupString("nWqTmGzKloJKgYR6vxol");
		}
	}

	/**
	 * Provides a corresponding value for the given attribute.
	 *
	 * @param context The context of the Android application requesting device information.
	 * @param attribute A registration attribute.
	 *
	 * @return A value of the registration attribute.
	 */
	public static Object getAttributeValue(Context context, RegistrationAttributes attribute){
		
		/**
		 * Switch on the attribute type.
		 */
		if (attribute != null){
			// The returned type depends on the attribute: the support and enrollment checks return
			// Boolean, and the rest return String. A null attribute goes to the else branch and
			// gets "Unknown attribute".
			switch(attribute){
				
				case DEVICE_IDENTIFIER:
					// Without a context, the result is an empty string, even though the preference
					// read below does not itself use the context.
					if (context == null)
						return "";
				{
					SharedPreferences sharedPref = AuthenticatorContext.sharedInstance().getSharedPreferences();
					// The first call finds no stored value, generates a UUID and saves it under
					// "PREF_UNIQUE_ID". apply updates the in-memory preferences at once and writes
					// to disk in the background, so later calls in the same process already see
					// the value.
					String uniqueID = sharedPref.getString("PREF_UNIQUE_ID", null);

					if (uniqueID == null) {
						uniqueID = UUID.randomUUID().toString();

						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString("PREF_UNIQUE_ID", uniqueID);
						editor.apply();
					}
					return uniqueID;
				}	
					
				case DEVICE_NAME:
					if (context == null)
						return "";
				{
					String deviceName = "";
					// From API 25 the global device-name setting is read; earlier versions fall
					// back to the secure "bluetooth_name" setting. A null from either is turned
					// into "".
					if (Build.VERSION.SDK_INT >= 25) {
						deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
					} else {
						deviceName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
					}
					return (deviceName == null ? "" : deviceName);
				}
					
				case DEVICE_TYPE:
					return Build.MODEL;
					
				case OS_VERSION:
					return Build.VERSION.RELEASE;
					
				case FINGERPRINT_SUPPORT:
					if (context == null)
						return Boolean.FALSE;
				{
					// The boolean result is autoboxed into the Object return.
					return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
				}
					
				case FINGERPRINT_ENROLLED:
					if (context == null){
						new StringBuilder("Can not check ").append(RegistrationAttributes.FINGERPRINT_ENROLLED).append(", because context == null.");
						return Boolean.FALSE;
					} else if(androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) {
						return Boolean.FALSE;
					} else {
						FingerprintManager fingerprintManager = (FingerprintManager)context.getSystemService(Context.FINGERPRINT_SERVICE);
						return (fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints());
					}

                    case BIOMETRIC_ENROLLED:
                        if (context == null){
                            return Boolean.FALSE;
                        } else {
                            // Below API 29 only enrolled fingerprints count. From API 29, androidx
                            // BiometricManager decides, and only BIOMETRIC_SUCCESS gives true, so
                            // missing hardware, nothing enrolled or hardware unavailable all give
                            // false.
                            if (Build.VERSION.SDK_INT < 29){
                                FingerprintManager fingerprintManager = (FingerprintManager)context.getSystemService(Context.FINGERPRINT_SERVICE);
                                return (fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints());
                            } else {
                                final androidx.biometric.BiometricManager bm = androidx.biometric.BiometricManager.from(context);
                                return bm.canAuthenticate() != androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS ? Boolean.FALSE : Boolean.TRUE;
                            }
                        }

					case FRONTCAMERA_SUPPORT:
						if (context == null)
							return Boolean.FALSE;
						{
							return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
						}
					
					case PUSH_NOTIFICATION_IDENTIFIER:
						if (context == null){
							new StringBuilder("Can not check ").append(RegistrationAttributes.PUSH_NOTIFICATION_IDENTIFIER).append(", because context == null.");
							return "";
						}
					{
						SharedPreferences sharedPref = AuthenticatorContext.sharedInstance().getSharedPreferences();
						// The lookup key is toString of the constant, which is "pushToken", and it
						// defaults to "". The token therefore has to be stored under that same key
						// for this to return it.
						return sharedPref.getString(RegistrationAttributes.PUSH_NOTIFICATION_IDENTIFIER.toString(), "");
					}
					
				case APPLICATION_IDENTIFIER:
					if (context == null)
						return("Can not retrieve " + RegistrationAttributes.APPLICATION_IDENTIFIER);
					return context.getPackageName();

					
				case APPLICATION_VERSION:

					if(context == null){
						new StringBuilder("Can not check ").append(RegistrationAttributes.APPLICATION_VERSION).append(", because context == null.");
						return("Can not retrieve " + RegistrationAttributes.APPLICATION_VERSION);
					}else{
						String appVersion = "";
						try {
							PackageManager pkgmgr = context.getPackageManager();
							// Skip this section in our unit test as it is not operating within the actual package
							if (context.getPackageName().equalsIgnoreCase("com.ibm.security.verifysdk.test")) {
								appVersion = "2.0.6";
							} else {
								// On success this is the installed package's versionName. On
								// NameNotFoundException the result is "applicationVersion not
								// found", built from the constant's toString.
								appVersion = pkgmgr.getPackageInfo(context.getPackageName(), 0).versionName;
							}
						} catch (PackageManager.NameNotFoundException e) {
							appVersion = RegistrationAttributes.APPLICATION_VERSION + " not found";
						}
						return appVersion;
					}
				case ACCOUNT_NAME:
					return "";

				case VERIFY_SDK_VERSION:
					return "2.0.6";


                case TENANT_IDENTIFIER:
                    // Unlike the other cases, there is no context check here. The key is the
                    // prefix plus "tenantId", which is separate from "PREF_UNIQUE_ID", so the
                    // tenant UUID differs from the device UUID.
                    SharedPreferences sharedPref = AuthenticatorContext.sharedInstance().getSharedPreferences();
                    String uniqueID = sharedPref.getString("com.ibm.security.verifysdk." + RegistrationAttributes.TENANT_IDENTIFIER.toString(), null);

                    if (uniqueID == null) {
                        uniqueID = UUID.randomUUID().toString();

                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("com.ibm.security.verifysdk." + RegistrationAttributes.TENANT_IDENTIFIER.toString(), uniqueID);
                        editor.apply();
                    }
                    return uniqueID;

                case FACE_SUPPORT:
                    if (context == null)
                        return Boolean.FALSE;
                {
                    // True when either the standard face feature or an additional vendor feature
                    // string is declared by the package manager.
                    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FACE) ||
                            context.getPackageManager().hasSystemFeature("com.samsung.android.bio.face");
                }

                case PLATFORM_TYPE:
                    return "Android";

                case DEVICE_ROOTED:
                    if (context == null)
                        return Boolean.FALSE;
                {
                    // The RootBeer library runs its root-detection checks against the given
                    // context, and its isRooted result is returned as a Boolean.
                    com.scottyab.rootbeer.RootBeer rootBeer = new com.scottyab.rootbeer.RootBeer(context);
                    Boolean result = rootBeer.isRooted();
                    return result;
                }

                // Every current constant has its own case, so this default is reached only for a
                // constant added without one.
                default:

					new StringBuilder("  unknown attribute:").append(attribute);
											
					return "Unknown attribute";
			}
			
		} else {
			new StringBuilder("  unknown attribute:").append(attribute);					
			return "Unknown attribute";
		}
	
	}

	/**
	 * Returns the {@code String} representation of this registration attribute.
	 * 
	 * @return The {@code String} representation of this registration attribute.
	 */
	public final String toString(){
		// Declared final and returns the key name, so RegistrationAttributes.valueOf cannot parse
		// this output; valueOf("deviceId") throws IllegalArgumentException.
		return value;
	}
}
