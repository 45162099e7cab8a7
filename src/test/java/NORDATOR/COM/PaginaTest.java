/*
 * Calls the page-facing methods of Navegador.WebAppInterface directly, as the page would, against
 * the sample data in the local database. It checks both the javascript: calls sent back and the
 * rows left behind. Source records reach the page as one argument whose fields are joined by
 * "@-@", and fuentes cuts each loadSource call down to that argument.
 */
package NORDATOR.COM;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The page's calls on the object "android" (Navegador.WebAppInterface), answered through javascript: calls. */
public class PaginaTest extends BaseTest {

    static List<String> fuentes(List<String> js) {
        return js.stream().filter(l -> l.startsWith("javascript:AndroidToWeb_MySources_loadSource("))
                .map(l -> l.substring(l.indexOf("('") + 2)).collect(Collectors.toList());
    }

    @Test
    public void cargarFuentesPrimeroLasDeMensajesConNoLeidos() throws Exception {
        Main main = abrir();
        // The page's calls come on a thread of the WebView's own.
        Throwable[] error = new Throwable[1];
        // An exception thrown on another thread does not fail the test by itself. The throwable is
        // stored instead and asserted null after join.
        Thread pagina = new Thread(() -> {
            try {
                android().WebToAndroid_loadSources();
            } catch (Throwable e) {
                error[0] = e;
            }
        });
        pagina.start();
        pagina.join();
        assertNull(error[0]);
        // The wait lets work posted by the call finish before the view and the page calls are
        // checked.
        Arranque.esperar();
        assertEquals(View.GONE, main.findViewById(R.id.imageView1).getVisibility());
        List<String> f = fuentes(js());
        // All three sources arrive in a fixed order: 2, then 1, then 3. Source 2 carries "1" in
        // field 5 and an empty field 7, while source 1 carries "2" in field 5.
        assertEquals(3, f.size());
        assertTrue(f.get(0).startsWith("2@-@Ajuntament@-@"));
        assertEquals("1", f.get(0).split("@-@")[5]);
        assertEquals("", f.get(0).split("@-@")[7]);
        assertTrue(f.get(1).startsWith("1@-@L^|Escola@-@"));
        assertEquals("2", f.get(1).split("@-@")[5]);
        assertTrue(f.get(2).startsWith("3@-@Club Esportiu@-@"));
    }

    @Test
    public void logoLocalConPermisoDeAlmacenamiento() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        abrir();
        android().WebToAndroid_loadSources();
        String logo = fuentes(js()).get(0).split("@-@")[2];
        assertEquals("file://" + new FileCache(g().getServicio()).loadImage(unaCadena("SELECT LOGO FROM FONTSV3 WHERE IDFONT='2'")), logo);
    }

    @Test
    public void masFuentesDeDiezEnDiezYMenosDeDosAvisa() {
        abrir();
        // Twelve extra sources, ids 10 to 21, join the three sample ones. The first load and the
        // following load-more together must therefore send 3 + 12 = 15 sources.
        for (int i = 10; i < 22; i++)
            g().bd.execSQL("INSERT INTO FONTSV3 (IDFONT,NOMFONT,LOGO,NUMERODMS) VALUES (?,?,?,'0')", new Object[]{"" + i, "Font " + i, "logo" + i});
        android().WebToAndroid_loadSources();
        int primera = fuentes(js()).size();
        android().WebToAndroid_loadMoreSources();
        int segunda = fuentes(js()).size();
        assertTrue(segunda > 0);
        assertEquals(15, primera + segunda);

        // Only source 1 is left, and a single source must produce noSources.
        g().ExecSQL("DELETE FROM FONTSV3 WHERE IDFONT <> '1'");
        android().WebToAndroid_loadSources();
        assertTrue(js().contains("javascript:AndroidToWeb_noSources()"));
    }

    @Test
    public void refrescarMisFuentesLasDescargaDeNuevo() {
        abrir();
        // After the table is emptied, a refresh must download the three sources again and send all
        // three to the page.
        g().ExecSQL("DELETE FROM FONTSV3");
        android().WebToAndroid_refreshMySources();
        Arranque.esperar();
        assertEquals("3", unaCadena("SELECT COUNT(*) FROM FONTSV3"));
        assertEquals(3, fuentes(js()).size());
    }

    @Test
    public void listarMensajesLosMarcaLeidos() {
        abrir();
        // Source 1 has two messages. Listing them sends both, animates the list and marks them
        // read, leaving one unread message from another source.
        android().WebToAndroid_listMyDMS("1");
        List<String> js = js();
        assertEquals(2, js.stream().filter(l -> l.startsWith("javascript:AndroidToWeb_MyDMS_loadDMSList('")).count());
        assertTrue(js.contains("javascript:AndroidToWeb_MyDMS_AnimateDMSList()"));
        assertEquals("0", unaCadena("SELECT COUNT(*) FROM DMSV3 WHERE IDFONT='1' AND LLEGIT='0'"));
        assertEquals("1", unaCadena("SELECT COUNT(*) FROM DMSV3 WHERE LLEGIT='0'"));

        // The id "-1" lists the messages of every source, three in the sample data. Source 3 has
        // none, so the page receives NoDMS.
        android().WebToAndroid_listMyDMS("-1");
        assertEquals(3, js().stream().filter(l -> l.startsWith("javascript:AndroidToWeb_MyDMS_loadDMSList('")).count());

        android().WebToAndroid_listMyDMS("3");
        assertTrue(js().contains("javascript:AndroidToWeb_MyDMS_NoDMS()"));
    }

    @Test
    public void masMensajesDeDiezEnDiez() {
        abrir();
        // Twelve messages are added to source 3. The first listing sends 10, and loading more
        // sends the remaining 2 without a NoDMS call.
        for (int i = 200; i < 212; i++)
            g().bd.execSQL("INSERT INTO DMSV3 (IDDMS,IDFONT,LOGO,TITOL,TEXTE,LLEGIT,URL) VALUES (?,'3','','',?,'0','')", new Object[]{"" + i, "Text " + i});
        android().WebToAndroid_listMyDMS("3");
        assertEquals(10, js().stream().filter(l -> l.contains("AndroidToWeb_MyDMS_loadDMSList(")).count());
        android().WebToAndroid_loadMoreDMS("3");
        List<String> js = js();
        assertEquals(2, js.stream().filter(l -> l.contains("AndroidToWeb_MyDMS_loadDMSList(")).count());
        assertFalse(js.contains("javascript:AndroidToWeb_MyDMS_NoDMS()"));
    }

    @Test
    public void abrirMensajeLoMarcaLeidoYDaSuFoto() {
        abrir();
        android().WebToAndroid_getDMS("102");
        String[] d = js().get(0).split("@-@");
        assertTrue(d[0].equals("javascript:AndroidToWeb_DMS_openDMS('102"));
        assertEquals("file://" + new FileCache(g().getServicio()).loadImage("http://img-host.example/NordaTor/img/nadal.jpg"), d[9]);
        assertEquals("1", unaCadena("SELECT LLEGIT FROM DMSV3 WHERE IDDMS='102'"));

        android().WebToAndroid_getDMS("101");
        assertEquals("", js().get(0).split("@-@")[9]);
        // BuscarFoto is checked on its own, given message 103's stored URL and the text
        // "<p>Ple</p>".
        assertEquals("http://www.ajuntament.example/ple.jpg", g().BuscarFoto("<p>Ple</p>", unaCadena("SELECT URL FROM DMSV3 WHERE IDDMS='103'")));
    }

    @Test
    public void borrarUnMensajeYTodosLosDeUnaFuente() {
        abrir();
        // Deleting 101 leaves 2 of the 3 messages. Deleting all of source 1 then leaves only 103,
        // so 102 must also belong to source 1.
        android().WebToAndroid_delDMS("101");
        assertEquals("2", unaCadena("SELECT COUNT(*) FROM DMSV3"));
        android().WebToAndroid_delAllDMS("1");
        assertEquals("103", unaCadena("SELECT GROUP_CONCAT(IDDMS) FROM DMSV3"));
    }

    /**
     * The share goes out as a chooser, and the shared text sits in the EXTRA_TEXT of the intent it
     * wraps.
     */
    static String textoCompartido(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void compartirFuenteMensajeYAppEnSuIdioma() {
        abrir();
        // The preference "Idioma" picks the language of each share text, which is checked only by
        // its expected opening words.
        g().setPreferencia("Idioma", "ca");
        android().WebToAndroid_shareSource("1");
        assertTrue(textoCompartido(siguienteActividad()).startsWith("Segueix la Font L'Escola (#escola) a NordaTor."));
        g().setPreferencia("Idioma", "es");
        android().WebToAndroid_shareDMS("102");
        assertTrue(textoCompartido(siguienteActividad()).startsWith("Festa de Nadal a l'escola"));
        g().setPreferencia("Idioma", "en");
        android().WebToAndroid_shareApp();
        assertTrue(textoCompartido(siguienteActividad()).startsWith("Download NordaTor in "));
        g().setPreferencia("Idioma", "eus");
        android().WebToAndroid_shareDMS("103");
        assertTrue(textoCompartido(siguienteActividad()).startsWith("Nondik-Norako DMS-a Ajuntament."));
    }

    @Test
    public void idiomaDescargaLaPlantillaEnEseIdioma() {
        abrir();
        // Setting the language stores it, downloads the template with lang="ca" into "Base", and
        // loads that page again first.
        android().WebToAndroid_setIdioma("ca");
        Arranque.esperar();
        assertEquals("ca", g().getPreferencia("Idioma", ""));
        assertTrue(g().getPreferencia("Base", "").contains("<html lang=\"ca\">"));
        assertTrue(js().get(0).startsWith("page " + servidor.url()));
    }

    @Test
    public void cuentaGuardadaSeDevuelveALaPagina() {
        abrir();
        // The stored account is handed back with "1" first and the id "7" last.
        android().WebToAndroid_setUserNordaTor("7", "maria", "secreta");
        android().WebToAndroid_openNordaTor();
        assertEquals("javascript:AndroidToWeb_openNordaTor('1','maria','secreta','7')", js().get(0));
    }

    /**
     * Seven page orders whose answers depend on the connection. The test below runs them once
     * online and once offline.
     */
    static void ordenesConConexion() {
        android().WebToAndroid_openChannels("3", "canales");
        android().WebToAndroid_openBuscador();
        android().WebToAndroid_saveConfiguration("cfg");
        android().WebToAndroid_removeSourceConnection(3);
        android().WebToAndroid_othersDMSList("3");
        android().WebToAndroid_highligthSource();
        android().WebToAndroid_loadOthersDMSData("datos", 5);
    }

    @Test
    public void ordenesConConexionYSinElla() {
        abrir();
        ordenesConConexion();
        // Online, each of the seven orders gets its own answer, in order.
        assertEquals(List.of("javascript:AndroidToWeb_openChannelsConnection('3','canales')", "javascript:AndroidToWeb_openBuscador('1')",
                "javascript:saveConfiguracionOk('cfg')", "javascript:removeSource(3)", "javascript:Functions_Web_OthersDMSListOk(3)",
                "javascript:AndroidToWeb_highligthSource()", "javascript:AndroidToWeb_loadOthersDMSData(\"datos\",5)"), js());

        desconectar();
        ordenesConConexion();
        // Offline, seven orders give six calls. openBuscador passes '0' instead of '1', highlight
        // sends nothing, loadOthersDMSData is passed through unchanged, and the other four answer
        // with Web_noWIFI.
        assertEquals(List.of("javascript:Web_noWIFI()", "javascript:AndroidToWeb_openBuscador('0')", "javascript:Web_noWIFI()",
                "javascript:Web_noWIFI()", "javascript:Web_noWIFI()", "javascript:AndroidToWeb_loadOthersDMSData(\"datos\",5)"), js());
    }
}
