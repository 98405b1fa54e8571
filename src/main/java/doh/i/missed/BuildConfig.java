package doh.i.missed;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
