/*
 * Runs for each incoming OneSignal push. It first asks servicio to start a search, or starts the
 * service if it is not running, while holding a partial wake lock. It then reads the payload's
 * additional data to choose what to return, which per the OneSignal SDK decides whether the SDK
 * displays the push.
 */
package NORDATOR.COM;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;

public class oneSignalNotification  extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        // Same dispatch as RefreshRellotge: if servicio is running it searches, otherwise the
        // service is started.
        if (servicio.getInstance().getServicio() != null) {
            Log.i("NORDATOR", "oneSignalNotification->onNotificationProcessing->Iniciamos la busqueda");
            servicio.getInstance().getServicio().IniciarBusqueda();
        }
        else {
            Log.i("NORDATOR", "oneSignalNotification->onNotificationProcessing->Error->Reinicio el servicio");
            Intent service = new Intent(this, servicio.class );
            startService( service );
        }
        JSONObject data = receivedResult.payload.additionalData;
        String customKey;

        boolean showNotification = true;

        wl.release();

        // A "show" key of any value makes the method return false. A payload without the key, or
        // with no additional data at all, returns true. optString with a null fallback tells a
        // missing key apart from an empty value.
        if (data != null) {
            customKey = data.optString("show", null);
            if (customKey != null)
            {
                Log.i("NORDATOR", "oneSignalNotification->onNotificationProcessing->Push normal->" + customKey);
                showNotification = false;
            }
        }
        else
            Log.i("NORDATOR","oneSignalNotification->onNotificationProcessing->Silent Push");

        // return true to will stop OneSignal sdk from showing notification
        // return false to allow the android os to show the notification

        return showNotification;
    }
}
