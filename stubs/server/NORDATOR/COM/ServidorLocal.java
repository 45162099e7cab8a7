/*
 * Stand-in for the app's server, for the start and the tests only: serves on loopback the page
 * template (Base.php), the followed sources (getMySources.php) and the new messages (getNewDMS.php)
 * from the files of a data folder, as the XML that LoadHtml and BaseDatos parse, and hands each
 * device (AndroidId) only the messages it has not had yet.
 */
package NORDATOR.COM;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ServidorLocal {
    private final HttpServer http;
    private final File datos;
    private final Map<String, Set<String>> entregados = new HashMap<>();

    public ServidorLocal(File datos) throws IOException {
        this.datos = datos;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/client/v4/", this::responder);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void parar() {
        http.stop(0);
    }

    private void responder(HttpExchange ex) throws IOException {
        Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
        p.putAll(parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String ruta = ex.getRequestURI().getPath();
        String cuerpo;
        if (ruta.endsWith("/Base.php")) cuerpo = leer("base.html").replace("{Idioma}", p.getOrDefault("Idioma", ""));
        else if (ruta.endsWith("/getMySources.php")) cuerpo = misFuentes();
        else if (ruta.endsWith("/getNewDMS.php")) cuerpo = nuevosDMS(p.get("AndroidId"));
        else cuerpo = null;
        byte[] b = cuerpo == null ? new byte[0] : cuerpo.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(cuerpo == null ? 404 : 200, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** The followed sources: fuentes.tsv (id, name, logo, banner, colour, channels, follow name, networks, description, friends). */
    private String misFuentes() throws IOException {
        StringBuilder x = new StringBuilder("<Response><Section>MYSOURCES</Section><SourcesList>");
        for (String[] f : tabla("fuentes.tsv")) {
            x.append("<Source>");
            for (int i = 0; i < 9; i++) x.append(elemento("F" + i, f[i]));
            x.append("</Source>");
        }
        return x.append("</SourcesList></Response>").toString();
    }

    /** The device's new messages from dms.tsv (date, id, text, url, source id, channel), the timing from reloj.properties and every source in Fonts. */
    private String nuevosDMS(String androidId) throws IOException {
        Properties reloj = new Properties();
        try (FileInputStream in = new FileInputStream(new File(datos, "reloj.properties"))) {
            reloj.load(in);
        }
        Map<String, String[]> fuentes = new HashMap<>();
        List<String[]> lista = tabla("fuentes.tsv");
        for (String[] f : lista) fuentes.put(f[0], f);
        StringBuilder x = new StringBuilder("<Response><Section>CLOCK</Section>");
        x.append(elemento("NextAct", reloj.getProperty("NextAct"))).append(elemento("Refresh", reloj.getProperty("Refresh")));
        x.append("<DMSList>");
        // Requests are answered one at a time, on the server's one dispatcher thread.
        Set<String> tenidos = entregados.computeIfAbsent(String.valueOf(androidId), k -> new HashSet<>());
        for (String[] d : tabla("dms.tsv")) {
            if (!tenidos.add(d[1])) continue;
            String[] f = fuentes.getOrDefault(d[4], new String[10]);
            x.append("<DMS>").append(elemento("Fecha", d[0])).append(elemento("Id", d[1])).append(elemento("Texte", d[2]))
                    .append(elemento("Url", d[3])).append(elemento("IdFont", d[4])).append(elemento("Logo", f[2]))
                    .append(elemento("Canal", d[5])).append(elemento("NomFont", f[1])).append("</DMS>");
        }
        x.append("</DMSList><Fonts>");
        for (String[] f : lista) {
            x.append("<Font>").append(elemento("Id", f[0])).append(elemento("Nom", f[1])).append(elemento("Descripcio", f[8]))
                    .append(elemento("Color", f[4])).append(elemento("Xarxes", f[7])).append("<Amigues>");
            for (String amiga : f[9].split(",")) {
                String[] a = fuentes.get(amiga);
                if (a != null) x.append("<Amiga>").append(elemento("Id", a[0])).append(elemento("Nom", a[1])).append(elemento("Logo", a[2])).append("</Amiga>");
            }
            x.append("</Amigues>").append(elemento("Logo", f[2])).append(elemento("Baner", f[3])).append(elemento("Seguir", f[6])).append("</Font>");
        }
        return x.append("</Fonts></Response>").toString();
    }

    private static String elemento(String nombre, String valor) {
        String v = valor == null ? "" : valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + nombre + ">" + v + "</" + nombre + ">";
    }

    /** Rows of a tab-separated file; lines starting with # are comments, missing columns are empty. */
    private List<String[]> tabla(String nombre) throws IOException {
        List<String[]> filas = new ArrayList<>();
        for (String linea : Files.readAllLines(new File(datos, nombre).toPath(), StandardCharsets.UTF_8)) {
            if (linea.isEmpty() || linea.startsWith("#")) continue;
            String[] f = linea.split("\t", -1);
            String[] fila = new String[10];
            for (int i = 0; i < fila.length; i++) fila[i] = i < f.length ? f[i] : "";
            filas.add(fila);
        }
        return filas;
    }

    private String leer(String nombre) throws IOException {
        return new String(Files.readAllBytes(new File(datos, nombre).toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parametros(String q) {
        Map<String, String> p = new HashMap<>();
        if (q == null) return p;
        for (String par : q.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }
}
