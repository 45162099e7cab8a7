package NORDATOR.COM;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
