package NORDATOR.COM;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

/**
 * Run by GcmNetworkManager every five minutes under PERIODIC_SYNC_TAG.
 */
public class syncTask extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams taskParams) {

        if (servicio.getInstance().getServicio() != null) { // Si el servicio esta vivo

            PowerManager pm; // Evita que se duerma la CPU.
            pm = (PowerManager) servicio.getInstance().getServicio().getSystemService(Context.POWER_SERVICE);
            // Partial wake lock keeps the CPU running while IniciarBusqueda runs.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
            wl.acquire();
            Log.i("NORDATOR", "syncTask->onRunTask->Iniciamos la busqueda");
            servicio.getInstance().getServicio().IniciarBusqueda();

            wl.release(); // Permite que se duerma la CPU.
        } else { // Si el servicio está muerto lo reiniciamos
            PowerManager pm; // Evita que se duerma la CPU.
            pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
            wl.acquire();
            Log.i("NORDATOR", "syncTask->onRunTask->Error->Reiniciamos el servicio");
            Intent myIntent = new Intent(getApplicationContext(), servicio.class);
            // Starting the service runs onCreate, which registers the instance again.
            startService(myIntent);
            wl.release(); // Permite que se duerma la CPU.
        }

        // Always reports success, so no retry is requested.
        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
