/*
 * Each broadcast starts servicio under a partial wake lock, whatever state the service is in. The
 * lock is released as soon as the start request has been made.
 */
package NORDATOR.COM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class RestartService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();


        Log.i("NORDATOR", "RestartService->onReceive->Reiniciamos el servicio");
        Intent myIntent = new Intent(context, servicio.class);
        context.startService(myIntent);

        wl.release();
    }
}
