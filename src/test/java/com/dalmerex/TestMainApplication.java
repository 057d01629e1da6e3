/*
 * Robolectric picks this subclass over MainApplication because of its Test prefix in the same
 * package. The two paths must be set before super.onCreate, because that is where SoLoader.init
 * reads them.
 */
package com.dalmerex;

import android.content.pm.ApplicationInfo;

/**
 * MainApplication as Robolectric starts it, given the paths that Android sets on a phone and
 * SoLoader.init reads: a native library directory and the app's package.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        ApplicationInfo info = getApplicationInfo();
        info.nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
        // This path is relative to the test run's working directory.
        info.sourceDir = "target/resources.ap_";
        super.onCreate();
    }
}
