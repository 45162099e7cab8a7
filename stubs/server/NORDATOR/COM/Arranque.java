/*
 * The app's start on this host (Robolectric), run by the README's start command: it starts the server
 * stand-in with the sample data, points the app at it, opens Main, does the host's part of creating
 * the servicio that Main started (Robolectric only records startService), runs the main looper until
 * the downloads are done and prints what the app did on webView1 and the notifications it posted.
 * The stack traces that the app prints go to target/arranque.err. Its name keeps it out of
 * surefire's default test run; the tests use its host's part.
 */
package NORDATOR.COM;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Arranque {

    /** Opens the app as the user does, with the server at servidor, and waits until it is done. */
    public static Main abrir(String servidor) {
        servicio.instance = new GlobalVar();
        BuildConfig.SERVIDOR = servidor;
        ShadowWebViewRegistro.registro.clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "android-" + System.nanoTime());
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The host's part of the startService that Main made.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(servicio.class, intent).create().startCommand(0, 1);
        esperar();
        return main;
    }

    /** Runs the main looper until the app's download threads are done and nothing is left to run. */
    public static void esperar() {
        long fin = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean descargando = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("pool-") && t.isAlive());
            if (!descargando && shadowOf(Looper.getMainLooper()).isIdle()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void arrancar() throws Exception {
        ServidorLocal servidor = new ServidorLocal(new File("stubs/server/datos"));
        System.setErr(new PrintStream(new FileOutputStream("target/arranque.err"), true));
        try {
            abrir(servidor.url());
            for (String linea : ShadowWebViewRegistro.registro) System.out.println("webView1: " + linea);
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | "
                        + Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
            }
        } finally {
            servidor.parar();
        }
    }
}
