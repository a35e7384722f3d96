package app.feature;

/**
 * Version of the bundled analytics library; VersionInfo turns versionCode / 1000 into "10.2.98".
 */
public final class VersionConstants {
    public static final int versionCode = 10298000;
}
