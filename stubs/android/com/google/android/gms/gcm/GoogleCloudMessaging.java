// Stand-in for Google Play services' GCM client (not served): the app only declares a field of this type.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
