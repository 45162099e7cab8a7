/*
 * Broadcast receiver that, while holding a partial wake lock, schedules a repeating wake-up alarm.
 * It then either starts a search in the registered service or restarts the service if none is
 * registered. The alarm fires a "RESTARTSERVICE" broadcast every 15 minutes.
 */
package NORDATOR.COM;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class IniciarServicio extends WakefulBroadcastReceiver {
 
    AlarmManager alarmManager;
    
    @Override
    public void onReceive(Context context, Intent intent) {    	
           PowerManager pMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        //    CPU encendido hasta que nos digan lo contrario
            PowerManager.WakeLock wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
            wakeLock.acquire();
            Log.i("NORDATOR","IniciarServicio->onReceive->Programamos la alarma de recarga");   
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // alarma de recarga
            Intent alarma = new Intent("RESTARTSERVICE");

            // The same action, request code and flags give back a matching PendingIntent, so
            // setRepeating replaces the earlier alarm rather than adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarma, 0);
             // First fire 5 seconds from now, then every 1000*60*15 = 900000 ms (15 minutes),
             // waking the device.
             alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+5000, 1000 * 60 * 15, pendingIntent);
             //Si existe el servicio lo inicializamos.
             if (servicio.getInstance().getServicio()!=null)
             {
            	 Log.i("NORDATOR","IniciarServicio->onReceive->Iniciamos la busqueda");
            	 // A registered service is reused directly.
            	 servicio.getInstance().getServicio().IniciarBusqueda();
             }
             else
             {  
            	 Log.i("NORDATOR","IniciarServicio->onReceive->Error->Reinicio el servicio");
            	  // With no registered service, servicio is started again.
            	  Intent dialogIntent = new Intent(context, servicio.class);
                  context.startService(dialogIntent);
              }
            // The lock only covers this method; the service started above runs without it.
            wakeLock.release();
         }
}
