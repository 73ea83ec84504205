package me.calveren.poems.app;

public final class BuildConfig {
    public final static boolean debug = false;
    public final static String applicationId = "me.calveren.poems.app";
    public final static String buildType = "release";
    public final static String flavor = "xiaomi";
    public final static int versionCode = 24;
    public final static String versionName = "3.0.2";
}
