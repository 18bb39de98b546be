/*
 * Holds the resource id passed to the polling service as its notification icon.
 */
package co.jalnoto.RNIbmVerify;

public final class NotificationIconRes {
    public static final int ic_notification = 2131623940;
}
