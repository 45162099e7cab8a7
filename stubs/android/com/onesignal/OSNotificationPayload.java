// Stand-in for the OneSignal push SDK (not served): the custom data of a push.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
