package NORDATOR.COM;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh server stand-in with the sample data, and a fresh app state. */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseTest {
    ServidorLocal servidor;
    final Application app = RuntimeEnvironment.getApplication();
    final Thread.UncaughtExceptionHandler manejadorPrevio = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void arrancarServidor() throws Exception {
        servidor = nuevoServidor();
        servicio.instance = new GlobalVar();
        ShadowWebViewRegistro.registro.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static ServidorLocal nuevoServidor() throws Exception {
        return new ServidorLocal(new File("stubs/server/datos"));
    }

    @After
    public void pararServidor() {
        Arranque.esperar();
        servidor.parar();
        Thread.setDefaultUncaughtExceptionHandler(manejadorPrevio);
    }

    /** servicio created by the host alone, with no Main, polling the server stand-in. */
    ServiceController<servicio> servicio() {
        BuildConfig.SERVIDOR = servidor.url();
        ServiceController<servicio> s = Robolectric.buildService(servicio.class).create();
        Arranque.esperar();
        return s;
    }

    static GlobalVar g() {
        return servicio.getInstance();
    }

    /** The object that Navegador added to webView1 as "android". */
    static Navegador.WebAppInterface android() {
        return (Navegador.WebAppInterface) ((ShadowWebView) shadowOf(g().nav.wv)).getJavascriptInterface("android");
    }

    /** The calls the page received since the last call of this method. */
    static List<String> js() {
        synchronized (ShadowWebViewRegistro.registro) {
            List<String> l = new ArrayList<>(ShadowWebViewRegistro.registro);
            ShadowWebViewRegistro.registro.clear();
            return l;
        }
    }

    /** Opens the app with the server stand-in and forgets the page's calls so far. */
    Main abrir() {
        Main main = Arranque.abrir(servidor.url());
        js();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    static String unaCadena(String sql, String... valores) {
        Cursor c = g().bd.rawQuery(sql, valores);
        return c.moveToNext() ? c.getString(0) : null;
    }

    static void desconectar() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    Intent siguienteActividad() {
        return shadowOf(app).getNextStartedActivity();
    }
}
