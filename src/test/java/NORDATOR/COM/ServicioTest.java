/*
 * Exercises what runs in the background without the page. It covers the poll that stores messages
 * and notifies, and the triggers that restart the search or start servicio: boot, alarms,
 * syncTask, the sync adapter and push. It also covers the crash file and FileCache.
 * arrancaBusqueda detects a new search by a change in the static servicio.rellotge.
 * arrancaServicio detects a start by a fresh entry in the started-services queue, which it clears
 * first.
 */
package NORDATOR.COM;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What runs without the page: polling, keep-alive triggers, crash record and image cache. */
public class ServicioTest extends BaseTest {

    List<Notification> notificaciones() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    List<ScheduledAlarm> alarmas() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    ScheduledAlarm alarma(String accion) {
        // Returns the first scheduled alarm whose PendingIntent was saved with this action, or
        // null when there is none.
        return alarmas().stream().filter(a -> accion.equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().orElse(null);
    }

    /** Asserts that the trigger started a new search (a new Rellotge) or, when servicio is gone, the service. */
    void arrancaBusqueda(Runnable disparo) {
        // The comparison is by identity, so a search counts as started only if the trigger
        // replaced the Rellotge object.
        Rellotge antes = servicio.rellotge;
        disparo.run();
        Arranque.esperar();
        assertNotSame(antes, servicio.rellotge);
    }

    void arrancaServicio(Runnable disparo) {
        // The queue is cleared first, so the assertion sees a start caused by this trigger and not
        // by an earlier one.
        shadowOf(app).clearStartedServices();
        disparo.run();
        Arranque.esperar();
        assertEquals(servicio.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void sondeoGuardaMensajesUnaVezYNotifica() throws Exception {
        abrir();
        assertEquals("3", unaCadena("SELECT COUNT(*) FROM DMSV3"));
        List<Notification> n = notificaciones();
        // One notification covers the whole poll: a line per source, and a sub-text for the
        // message from other sources.
        assertEquals(1, n.size());
        assertEquals("y 1 DMS más de otras Fuentes", n.get(0).extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        List<CharSequence> lineas = Arrays.asList(n.get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals("2 DMS de L'Escola", lineas.get(0).toString());
        assertTrue(lineas.contains("1 DMS de Ajuntament"));
        assertTrue((n.get(0).defaults & Notification.DEFAULT_SOUND) != 0);
        assertEquals("1", g().getPreferencia("NewDMS", ""));
        assertEquals("1", g().getPreferencia("Cargar", ""));
        // After the poll the next update is 300000, and the "NORDATOR" alarm repeats at that same
        // interval and targets syncTask.
        assertEquals(300000, g().NexAct);
        ScheduledAlarm tarea = alarma("NORDATOR");
        assertEquals(300000, tarea.interval);
        assertEquals(syncTask.class.getName(), shadowOf(tarea.operation).getSavedIntent().getComponent().getClassName());
        // Source 1 is a friend of both 2 and 3.
        assertEquals("2,3", unaCadena("SELECT GROUP_CONCAT(IDFONTORIGEN) FROM (SELECT IDFONTORIGEN FROM FONTSAMIGUESV3 WHERE IDFONT='1' ORDER BY 1)"));

        // Another poll of the same device, then one of a server that forgot it: known texts are skipped.
        g().ExecSQL("UPDATE FONTSV3 SET NOMFONT='x'");
        // A second poll writes the source name and logo from the server again, undoing the 'x' set
        // just above.
        g().getServicio().IniciarBusqueda();
        Arranque.esperar();
        assertEquals("L^|Escola", unaCadena("SELECT NOMFONT FROM FONTSV3 WHERE IDFONT='1'"));
        assertEquals("http://img-host.example/NordaTor/img/escola.png", unaCadena("SELECT LOGO FROM FONTSV3 WHERE IDFONT='1'"));
        // A new server instance serves the same data again. Messages already stored are skipped,
        // so the count stays 3 and no second notification appears.
        servidor.parar();
        servidor = nuevoServidor();
        BuildConfig.SERVIDOR = servidor.url();
        g().getServicio().IniciarBusqueda();
        Arranque.esperar();
        assertEquals("3", unaCadena("SELECT COUNT(*) FROM DMSV3"));
        assertEquals(1, notificaciones().size());
    }

    @Test
    public void arranqueDelTelefonoArmaAlarmaYBusca() {
        arrancaServicio(() -> app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        // A boot without servicio starts it and arms "RESTARTSERVICE" every 15 * 60000 = 900000.
        // With servicio running, the same broadcast starts a search instead.
        assertEquals(15 * 60000, alarma("RESTARTSERVICE").interval);
        servicio();
        arrancaBusqueda(() -> app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }

    @Test
    public void alarmasDelServicioLoReinicianYBuscan() {
        // "REFRESHRELLOTGE" starts servicio when it is absent. Once servicio runs, its own
        // "REFRESHRELLOTGE" alarm starts a search, while "RESTARTSERVICE" starts the service
        // again.
        arrancaServicio(() -> app.sendBroadcast(new Intent("REFRESHRELLOTGE")));
        servicio();
        arrancaBusqueda(() -> enviar(alarma("REFRESHRELLOTGE")));
        arrancaServicio(() -> enviar(alarma("RESTARTSERVICE")));
    }

    static void enviar(ScheduledAlarm a) {
        try {
            // send throws a checked exception that a Runnable cannot throw, so it is rethrown as
            // an AssertionError.
            a.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Arranque.esperar();
    }

    @Test
    public void tareaGcmSincronizacionYPushBuscan() throws Exception {
        servicio();
        // The "NORDATOR-GCM" alarm starts syncTask. Starting that service with the same intent
        // must then begin a search.
        enviar(alarma("NORDATOR-GCM"));
        Intent tarea = shadowOf(app).getNextStartedService();
        assertEquals(syncTask.class.getName(), tarea.getComponent().getClassName());
        arrancaBusqueda(() -> Robolectric.buildService(syncTask.class, tarea).create().startCommand(0, 1));

        // initializeSyncAdapter leaves one account with automatic sync and one periodic sync, and
        // onPerformSync with servicio running begins a search.
        MyServiceSyncAdapter.initializeSyncAdapter(app);
        Account[] cuentas = AccountManager.get(app).getAccountsByType(MyServiceSyncAdapter.ACCOUNT_TYPE);
        assertEquals(1, cuentas.length);
        assertTrue(ContentResolver.getSyncAutomatically(cuentas[0], MyServiceSyncAdapter.AUTHORITY));
        assertEquals(1, ContentResolver.getPeriodicSyncs(cuentas[0], MyServiceSyncAdapter.AUTHORITY).size());
        arrancaBusqueda(() -> new MyServiceSyncAdapter(app, true).onPerformSync(cuentas[0], new Bundle(), MyServiceSyncAdapter.AUTHORITY, null, null));

        oneSignalNotification push = Robolectric.buildService(oneSignalNotification.class).create().get();
        OSNotificationReceivedResult r = new OSNotificationReceivedResult();
        // A push with no additional data, or data without "show", returns true; only the first
        // call is checked for a search. With "show" set to "1" it returns false.
        arrancaBusqueda(() -> assertTrue(push.onNotificationProcessing(r)));
        r.payload.additionalData = new JSONObject();
        assertTrue(push.onNotificationProcessing(r));
        r.payload.additionalData = new JSONObject().put("show", "1");
        assertFalse(push.onNotificationProcessing(r));
    }

    @Test
    public void sinServicioLosDisparadoresLoArrancan() {
        Intent tarea = new Intent(app, syncTask.class);
        // With no servicio, each of the three triggers starts it instead of searching.
        arrancaServicio(() -> Robolectric.buildService(syncTask.class, tarea).create().startCommand(0, 1));
        arrancaServicio(() -> new MyServiceSyncAdapter(app, true).onPerformSync(null, null, null, null, null));
        arrancaServicio(() -> Robolectric.buildService(oneSignalNotification.class).create().get().onNotificationProcessing(new OSNotificationReceivedResult()));
    }

    @Test
    public void quitarTareaODestruirRearmaYPideReinicio() {
        ServiceController<servicio> s = servicio();
        shadowOf(app).clearBroadcastIntents();
        // Removing the task broadcasts "RESTARTSERVICE", arms "REFRESHRELLOTGE" and starts
        // servicio. Destroying the service must start it as well.
        arrancaServicio(() -> s.get().onTaskRemoved(null));
        assertEquals("RESTARTSERVICE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertNotNull(alarma("REFRESHRELLOTGE"));
        arrancaServicio(s::destroy);
    }

    @Test
    public void excepcionSinCapturarSeGuardaYPasaAlManejadorPrevio() throws Exception {
        Throwable[] recibida = new Throwable[1];
        // The recorder must be the default handler before servicio() runs, so a handler installed
        // there takes it as the previous one; BaseTest restores the original afterwards.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> recibida[0] = e);
        servicio();
        Thread hilo = new Thread(() -> {
            throw new IllegalStateException("fallo de prueba");
        });
        hilo.start();
        hilo.join();
        assertEquals("fallo de prueba", recibida[0].getMessage());
        File[] errores = new File(Environment.getExternalStorageDirectory(), "NordaTor").listFiles((d, n) -> n.startsWith("error"));
        // A single error file must exist, and it must hold the stack trace of the thread's
        // exception.
        assertEquals(1, errores.length);
        assertTrue(new String(Files.readAllBytes(errores[0].toPath())).contains("IllegalStateException: fallo de prueba"));
    }

    @Test
    public void cacheDescargaCadaImagenUnaVez() throws Exception {
        servicio();
        File origen = File.createTempFile("logo", ".png");
        Files.write(origen.toPath(), new byte[]{1, 2, 3});
        String url = origen.toURI().toString();
        FileCache fc = new FileCache(g().getServicio());
        // The first save copies the file's three bytes under the NordaTor folder. A second save,
        // after the source changes, leaves the copy untouched.
        fc.saveImage(url);
        File guardada = new File(fc.loadImage(url));
        assertTrue(guardada.getPath().startsWith(new File(Environment.getExternalStorageDirectory(), "NordaTor").getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(guardada.toPath()));
        Files.write(origen.toPath(), new byte[]{9});
        fc.saveImage(url);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(guardada.toPath()));
        // A URL that cannot be fetched must leave no cached file behind.
        fc.saveImage("http://127.0.0.1:9/no.png");
        assertFalse(fc.fileexists("http://127.0.0.1:9/no.png"));
    }
}
