package NORDATOR.COM;

public final class BuildConfig {
    public final static boolean DEBUG = true;
    /** The server's address; the system property nordator.servidor, or an assignment, points the app elsewhere. */
    public static String SERVIDOR = System.getProperty("nordator.servidor", "https://203.0.113.10");
}
