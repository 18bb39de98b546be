package com.ibm.security.verifysdk;

import java.util.Locale;

/**
 * Sub type of an {@link AuthenticationMethod} for its {@link com.ibm.security.verifysdk.AuthenticationMethod.MethodType}.
 * <p>
 * The sub-type indicates how an authentication method was authenticated by the resource owner.
 * </p>
 */
public enum SubType
{
    /**
     * SignatureAuthenticationMethod maps JSON subType with valueOf, so renaming a constant changes
     * which strings parse there.
     */
    totp,
    hotp,
    fingerprint,
    userPresence,
    face,
    iris,
    retina,
    voice;

    /**
     * Converts a string representation of an {@code SubType}.
     * <p>
     * Note that there is some liberty in terms of the matched set of strings.
     * </p>
     *
     * @param type Type of authentication method.
     * @return {@code SubType} that matches the provided {@code type} parameter.
     */
    public static SubType getEnum(String type)
    {
        if (type == null)
        {
            return null;
        }

        // The input is lower-cased first, so "FaceRecognition" and "USER_PRESENCE" both match.
        // Null and unrecognised strings give null instead of throwing.
        switch (type.toLowerCase(Locale.ROOT))
        {
            case "face":
            case "facerecognition":
            case "face_recognition":
                return face;

            case "fingerprint":
            case "fingerprintmethod":
            case "fingerprintmethods":
            case "fingerprint_method":
            case "fingerprint_methods":
                return fingerprint;

            case "iris":
                return iris;

            case "retina":
                return retina;

            case "totp":
                return totp;

            case "hotp":
                return hotp;

            case "user_presence":
            case "user_presencemethod":
            case "user_presencemethods":
            case "userpresence":
            case "userpresencemethod":
            case "userpresencemethods":
                return userPresence;

            case "voice":
            case "voicerecognition":
            case "voice_recognition":
                return voice;

            default:
                return null;
        }
    }
}
