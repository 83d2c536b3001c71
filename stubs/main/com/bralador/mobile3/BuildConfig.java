package com.bralador.mobile3;

/**
 * Stand-in for the build constants that the Android Gradle plugin generates for the app module
 * (this Maven build has no such step). Only the fields the code reads.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";

    private BuildConfig() {
    }
}
