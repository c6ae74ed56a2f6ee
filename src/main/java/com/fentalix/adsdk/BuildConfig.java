package com.fentalix.adsdk;

/**
 * What Gradle would generate for a release build of the SDK.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
