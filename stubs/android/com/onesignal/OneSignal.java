// Stand-in for the OneSignal push SDK (not served in the version the app calls): init does nothing, and
// idsAvailable answers a random user id for this process and no registration id.
package com.onesignal;

import android.content.Context;

import java.util.UUID;

public class OneSignal {
    private static final String userId = UUID.randomUUID().toString();

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(userId, null);
    }

    public static class Builder {
        public Builder disableGmsMissingPrompt(boolean disable) { return this; }
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) { return this; }
        public void init() {}
    }
}
