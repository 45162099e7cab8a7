package NORDATOR.COM;

import android.Manifest;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends BaseTest {

    @Test
    public void abrirMainPideAlmacenamientoArrancaServicioYGuardaToken() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertTrue(main.findViewById(R.id.webView1) instanceof WebView);
        assertTrue(main.findViewById(R.id.imageView1) instanceof ImageView);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(servicio.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("Token", "").isEmpty());

        main.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("NordaTor"));
    }

    @Test
    public void abrirDescargaPlantillaYListaFuentes() {
        Arranque.abrir(servidor.url());
        assertTrue(g().getPreferencia("Base", "").contains("AndroidToWeb_MySources_loadSource"));
        List<String> js = js();
        assertTrue(js.get(0).startsWith("page " + servidor.url()));
        assertEquals("3", unaCadena("SELECT COUNT(*) FROM FONTSV3"));
        assertTrue(js.stream().anyMatch(l -> l.startsWith("javascript:AndroidToWeb_MySources_loadSource('2@-@Ajuntament@-@")));
        assertEquals(3, js.stream().filter(l -> l.startsWith("javascript:AndroidToWeb_MySources_loadSource")).count());
    }

    @Test
    public void servidorCaidoNoCargaPlantillaYEsperaAlAzar() {
        Arranque.abrir("http://127.0.0.1:9");
        assertEquals("", g().getPreferencia("Base", ""));
        assertTrue(js().isEmpty());
        assertTrue(g().NexAct >= 60000 && g().NexAct < 360000);
    }
}
