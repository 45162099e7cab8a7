/*
 * Drives Main through Robolectric. The tests cover opening the activity, loading the page template
 * from the local server or from preferences when offline, routing links, forwarding back presses
 * and file choices, quitting, and restoring from a saved state. Most tests open with abrir and
 * then read the page's calls through js, which empties the recorded list. Each assertion therefore
 * sees only the calls made since the previous read.
 */
package NORDATOR.COM;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends BaseTest {

    @Test
    public void abrirMainPideAlmacenamientoArrancaServicioYGuardaToken() {
        // setup runs create, start and resume, so everything Main does on opening has already
        // happened before the assertions.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertTrue(main.findViewById(R.id.webView1) instanceof WebView);
        assertTrue(main.findViewById(R.id.imageView1) instanceof ImageView);
        // The first permission Main requests must be external storage write.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Opening Main must also start servicio, read from the queue of started services.
        assertEquals(servicio.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Only the presence of a non-empty "Token" in the default preferences is checked, not its
        // value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("Token", "").isEmpty());

        // When the storage permission is denied, delivered here with request code 112, Main must
        // answer with a toast whose text mentions NordaTor.
        main.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("NordaTor"));
    }

    @Test
    public void abrirDescargaPlantillaYListaFuentes() {
        // The template downloaded from the server is kept under the preference "Base" and must
        // contain the page function that lists sources.
        Arranque.abrir(servidor.url());
        assertTrue(g().getPreferencia("Base", "").contains("AndroidToWeb_MySources_loadSource"));
        List<String> js = js();
        js.removeIf(l -> l.equals("javascript:AndroidToWeb_highligthSource()")); // the poll's, which may come first
        assertTrue(js.get(0).startsWith("page " + servidor.url()));
        // The sample data holds three sources. Each one reaches the page through exactly one
        // loadSource call, and source 2, Ajuntament, is among them.
        assertEquals("3", unaCadena("SELECT COUNT(*) FROM FONTSV3"));
        assertTrue(js.stream().anyMatch(l -> l.startsWith("javascript:AndroidToWeb_MySources_loadSource('2@-@Ajuntament@-@")));
        assertEquals(3, js.stream().filter(l -> l.startsWith("javascript:AndroidToWeb_MySources_loadSource")).count());
    }

    @Test
    public void servidorCaidoNoCargaPlantillaYEsperaAlAzar() {
        File errores = new File(Environment.getExternalStorageDirectory(), "NordaTor/error11111.txt");
        errores.getParentFile().mkdirs(); // the image cache's folder, as an earlier run leaves it
        // The test name expects this address to be down, so the template download fails.
        Arranque.abrir("http://127.0.0.1:9");
        assertEquals("", g().getPreferencia("Base", ""));
        assertTrue(js().isEmpty());
        // The retry delay is random, and must land in the half-open range from 60000 up to but not
        // including 360000.
        assertTrue(g().NexAct >= 60000 && g().NexAct < 360000);
        // Only the folder was made above, so the failed download itself must write this error
        // file.
        assertTrue(errores.exists());
    }

    @Test
    public void sinConexionMuestraLaPlantillaGuardada() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Base", "<html>guardada</html>").commit();
        desconectar();
        Arranque.abrir(servidor.url());
        // With no active network, the WebView's cache mode must be LOAD_DEFAULT.
        assertEquals(WebSettings.LOAD_DEFAULT, g().nav.wv.getSettings().getCacheMode());
        assertEquals("<html>guardada</html>", g().getPreferencia("Base", ""));
        // The saved template is loaded at the server URL. The recorder logs its length, and
        // "<html>guardada</html>" is 6 + 8 + 7 = 21 characters. One Web_noWIFI call must follow
        // the load.
        assertEquals(List.of("page " + servidor.url() + " (21 characters)", "javascript:Web_noWIFI()"), js());
        // Offline, opening channels answers with Web_noWIFI alone, and no channels call is made.
        android().WebToAndroid_openChannels("1", "s");
        assertEquals(List.of("javascript:Web_noWIFI()"), js());
    }

    @Test
    public void enlacesAbrenElNavegadorSalvoLosData() {
        abrir();
        // An http link leaves the app as an ACTION_VIEW intent, while the file: link below starts
        // nothing.
        android().openActivity("http://www.example.com/a");
        assertEquals(Intent.ACTION_VIEW, siguienteActividad().getAction());
        android().openActivity("file:///sdcard/NordaTor/track.txt");
        assertNull(siguienteActividad());
        WebViewClient cliente = shadowOf(g().nav.wv).getWebViewClient();
        // Returning true keeps the WebView from loading the http link itself; the URL goes to an
        // outside activity as its data.
        assertTrue(cliente.shouldOverrideUrlLoading(g().nav.wv, "http://www.example.com/b"));
        assertEquals("http://www.example.com/b", siguienteActividad().getDataString());
        // A data: URL returns false, so the WebView loads it and no activity starts.
        assertFalse(cliente.shouldOverrideUrlLoading(g().nav.wv, "data:text/html,hola"));
        assertNull(siguienteActividad());
    }

    @Test
    public void atrasLoPasaALaPagina() {
        // Main does not handle the back press itself; it forwards it to the page as one
        // backPressed call.
        abrir().onBackPressed();
        assertEquals(List.of("javascript:AndroidToWeb_backPressed()"), js());
    }

    @Test
    public void elegirArchivoDevuelveElResultadoALaPagina() throws Exception {
        Main main = abrir();
        // An activity answering ACTION_IMAGE_CAPTURE is registered with CATEGORY_DEFAULT, which
        // implicit intents need to resolve to it, so the chooser has a camera to offer.
        ComponentName camaraApp = new ComponentName("camara", "camara.Foto");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camaraApp);
        IntentFilter hacerFoto = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        hacerFoto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camaraApp, hacerFoto);
        // Medios is put under the MediaStore authority, so content addresses for the photo file
        // can be answered.
        Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
        File fotos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The public pictures folder must exist, because the photo file is expected to be created
        // inside it.
        fotos.mkdirs();
        // A lambda can only capture effectively final locals, so the callback's value is written
        // into a one-element array instead.
        Uri[][] recibido = new Uri[1][];
        // The file chooser parameters are null, so the chooser must be built without them.
        shadowOf(g().nav.wv).getWebChromeClient().onShowFileChooser(g().nav.wv, v -> recibido[0] = v, null);
        Intent elegir = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
        Uri foto = Uri.parse("content://media/1");
        // An OK result that carries data must hand exactly that URI to the page's callback.
        shadowOf(main).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(foto));
        assertArrayEquals(new Uri[]{foto}, recibido[0]);

        // The camera is offered, and a photo taken comes back without data.
        shadowOf(g().nav.wv).getWebChromeClient().onShowFileChooser(g().nav.wv, v -> recibido[0] = v, null);
        elegir = shadowOf(main).getNextStartedActivityForResult().intent;
        // The camera intent is offered as the first of the chooser's initial intents.
        Intent camara = (Intent) elegir.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        // A photo taken with the camera comes back as OK with no data intent, so the app must
        // return the file it prepared itself.
        shadowOf(main).receiveResult(elegir, Activity.RESULT_OK, null);
        File tomada = new File(recibido[0][0].getPath());
        assertEquals(fotos, tomada.getParentFile());
        assertTrue(tomada.exists());
    }

    /** The device's media store, as far as a camera's file output needs it: each file scanned gets a content address. */
    public static class Medios extends MySyncProvider {
        @Override
        public Bundle call(String metodo, String ruta, Bundle extras) {
            Bundle b = new Bundle();
            // Every call is answered, whatever its method name. String.hashCode is deterministic,
            // so the same path always gets the same content address.
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + Math.abs(ruta.hashCode())));
            return b;
        }
    }

    @Test
    public void salirTerminaMainYElProceso() {
        Main main = abrir();
        // This security manager allows every permission, including replacing or removing itself,
        // but turns System.exit into an exception, so quitting does not end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // WebToAndroid_quit must call System.exit(0). If it returns normally instead, fail()
            // ends the test.
            android().WebToAndroid_quit();
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally restores normal exits even when an assertion above
            // fails.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
        // Before exiting, Main must finish and kill its own process, which the shadow records by
        // pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void restaurarConstruyeNavegadorOResalta() {
        // servicio alone builds no Navegador, so nav starts out null.
        servicio();
        assertNull(g().nav);
        // A non-null Bundle makes setup look like a restore. Main must then build Navegador on its
        // own webView1.
        Main main = Robolectric.buildActivity(Main.class).setup(new Bundle()).get();
        Arranque.esperar();
        assertSame(main.findViewById(R.id.webView1), g().nav.wv);
        js();

        // With NewDMS set to "1", a second restore must only ask the page to highlight a source.
        g().setPreferencia("NewDMS", "1");
        Robolectric.buildActivity(Main.class).setup(new Bundle());
        assertEquals(List.of("javascript:AndroidToWeb_highligthSource()"), js());
    }
}
