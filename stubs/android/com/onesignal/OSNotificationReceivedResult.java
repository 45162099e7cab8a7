// Stand-in for the OneSignal push SDK (not served): a received push.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload = new OSNotificationPayload();
}
