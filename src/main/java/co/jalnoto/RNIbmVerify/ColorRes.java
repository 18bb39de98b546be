package co.jalnoto.RNIbmVerify;

public final class ColorRes {
    /**
     * Resource id of the color handed to MFAPoller as the notification color.
     */
    public static final int white = 2131034112;
}
