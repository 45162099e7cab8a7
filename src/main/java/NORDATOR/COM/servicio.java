/*
 * Keeps a background service running and makes it repeatedly call IniciarBusqueda, which creates a
 * new Rellotge. onCreate registers for push notifications and saves a token, replaces the
 * uncaught-exception handler and arms a repeating RESTARTSERVICE alarm. It then schedules a
 * periodic syncTask when Google Play services is available, arms a one-shot REFRESHRELLOTGE alarm
 * and calls IniciarBusqueda. The static GlobalVar holder shares the live service with syncTask,
 * which calls IniciarBusqueda on it or starts the service again. Destruction or task removal
 * re-arms the alarm and broadcasts RESTARTSERVICE.
 */
package NORDATOR.COM;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.onesignal.OneSignal;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class servicio extends Service {

    /**
     * Static, and replaced by a fresh Rellotge on every IniciarBusqueda call, so getRellotge
     * returns the one from the most recent call.
     */
    static Rellotge rellotge;

    /**
     * Captured when the object is constructed, before onCreate installs CustomExceptionHandler, so
     * it holds whichever handler was the default beforehand.
     */
    final Thread.UncaughtExceptionHandler defaultHandler = Thread
            .getDefaultUncaughtExceptionHandler();

    /**
     * Static holder shared across the process; syncTask reaches the running service through
     * getInstance().getServicio().
     */
    static GlobalVar instance = new GlobalVar();

    public Context context;

    private Intent intent;

    private AlarmManager alarmaRecarga;

    /**
     * Because setUpdateCurrent(true) is used, scheduling again under this tag replaces the
     * existing periodic task instead of adding another.
     */
    public static String PERIODIC_SYNC_TAG = "NORDATOR-GCM";

    private PendingIntent alarmIntent;
    private String Version;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs as a started service.
        return null;
    }

    public static GlobalVar getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {

        context = this;

        super.onCreate();
        getInstance().setServicio(this);
        getInstance().setContext(context);

        OneSignal.startInit(this)
                .disableGmsMissingPrompt(false)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                // Token priority: registrationId first, then userId, and the literal "no" when
                // neither is available.
                if (registrationId != null) {
                    getInstance().setPreferencia("Token", registrationId);
                    Log.i("NORDATOR.COM", "Servicio->IniciarBusqueda->registrationId:" + registrationId);
                } else {
                    if (userId != null) {
                        getInstance().setPreferencia("Token", userId);
                        Log.i("NORDATOR.COM", "Servicio->IniciarBusqueda->userId:" + userId);
                    } else {
                        getInstance().setPreferencia("Token", "no");
                        Log.i("NORDATOR.COM", "No registrado");
                    }
                }
            }
        });

        Thread.setDefaultUncaughtExceptionHandler(
                new CustomExceptionHandler(this));

        ProgramRefreshService();

        // On API 21 and above, a Play services error that the user can resolve has its numeric
        // result code written to a file on external storage. Errors that cannot be resolved are
        // ignored. Either way the 5-minute alarm is then armed.
        if (Build.VERSION.SDK_INT >= 21) {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

            int result = googleAPI.isGooglePlayServicesAvailable(this);
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    try {

                        BufferedWriter bos = new BufferedWriter(new FileWriter(
                                Environment.getExternalStorageDirectory() + "/NordaTor/track.txt"));

                        bos.write(String.valueOf(result));

                        bos.flush();
                        bos.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                servicio.scheduleSync(this); // Enviamos a ejecutar los servicios
            }

            ProgramarSiguienteActualizacion();  // Programamos las actualizaciones
        } else {
            ProgramarSiguienteActualizacion();
        }

        // IniciarBusqueda repeats the task and alarm scheduling. This does not stack: the tagged
        // task is replaced, and AlarmManager.set cancels any earlier alarm with an equal
        // PendingIntent.
        IniciarBusqueda();

    }

    public int onCommand(Intent intent, int flags, int startid) {
        Log.i("NORDATOR", "Servicio->onCommand");
        getInstance().setServicio(this);
        IniciarBusqueda();
        return START_STICKY;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("NORDATOR", "Servicio->onStartCommand");
        this.intent = intent;
        // A null intent is what the system passes when it recreates a START_STICKY service. That
        // path skips setServicio but still searches.
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            try {
                getInstance().setServicio(this);
                IniciarBusqueda();
                return START_STICKY;
            } catch (Throwable r) {
            }
        }
        IniciarBusqueda();
        return START_STICKY;
    }

    public void IniciarBusqueda() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {
            servicio.scheduleSync(this); // Enviamos a ejecutar los servicios
        }

        ProgramarSiguienteActualizacion();  // Programamos las actualizaciones

        rellotge = new Rellotge();
    }

    /// Este procedimiento programa la llamada a una actualizacion de los comercios
    /// dentro de cinco minutos.
    public void ProgramarSiguienteActualizacion() {

        Log.i("NORDATOR", "Servicio->ProgramarSiguienteActualizacion->" + getInstance().NexAct);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent("REFRESHRELLOTGE");

        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
        // 5 × 60000 = 300000 ms (five minutes). It is measured on elapsed realtime, so wall-clock
        // changes do not shift it, and the WAKEUP type wakes the device.
        long timeout = 5 * 60000;

        int type = AlarmManager.ELAPSED_REALTIME_WAKEUP;

        // The device's ANDROID_ID is refreshed into the shared holder on every scheduling call.
        getInstance().AndroidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        long triggerTime = SystemClock.elapsedRealtime() + timeout;

        am.set(type, triggerTime, pi);

    }

    /// Programación de la tarea periódica SyncTask mediante GcmNetworkManager.
    public static void scheduleSync(Context ctx) {

        Log.i("NORDATOR", "Servicio->scheduleSync->" + getInstance().NexAct / 1000);

        GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(ctx);

        // The period is given in seconds: 5 × 60 = 300 s. setPersisted keeps the task scheduled
        // across device reboots.
        PeriodicTask task = new PeriodicTask.Builder()
                .setPeriod(5*60 /*5 min*/) // Cada 5 min.
                .setRequiredNetwork(2)
                .setTag(PERIODIC_SYNC_TAG)
                .setService(syncTask.class)
                .setPersisted(true)
                .setUpdateCurrent(true)
                .build();

        gcmNetworkManager.schedule(task);
    }

    public Rellotge getRellotge() {
        return rellotge;
    }

    /// Este procedimiento recupera el contexto actual
    public Context getContext() {

        return context;
    }

    /// Este procedimiento recarga el servicio cuando se elimina la tarea.
    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Re-arms the alarm and broadcasts the restart action when the user swipes the app's task
        // away.
        Log.i("NORDATOR", "Servicio->onTaskRemoved->Recargo el servicio");
        RecargarServicio();

        super.onTaskRemoved(rootIntent);
    }

    /// Genera orden de recarga del servicio.
    public void RecargarServicio() {
        // The alarm is re-armed before the broadcast, so the next refresh is still scheduled if
        // the restart broadcast has no effect.
        ProgramarSiguienteActualizacion();  // Programamos la llamada de alarma
        Intent broadcastIntent = new Intent("RESTARTSERVICE");
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        Log.i("NORDATOR", "Servicio->onDestroy->Recargo el servicio");
        RecargarServicio();
        super.onDestroy();
    }

    /// Este procedimiento permite desde el principio del servicio activar un Alarm Manager
    /// que permita levantar de forma periodica el servicio.
    void ProgramRefreshService() {
        Log.i("NORDATOR", "Servicio->ProgramRefreshService->Programamos la alarma de recarga");
        AlarmManager am = (AlarmManager) this
                .getSystemService(ALARM_SERVICE);
        // This intent uses the same request code 0 as the REFRESHRELLOTGE intent but a different
        // action. The two PendingIntents are therefore distinct and do not cancel each other. The
        // repeating alarm first fires 5000 ms after the current wall-clock time, then every 15 ×
        // 60000 = 900000 ms (fifteen minutes).
        Intent intent = new Intent("RESTARTSERVICE");
        //服务启动时设置广播接收时间
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
        //设置重复
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, 15*60000, pi);

    }

    public AlarmManager getAlarmaRecarga() {
        return alarmaRecarga;
    }
}
