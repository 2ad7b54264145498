/*
 * Runs AppRun through JUnitCore from a plain main, prints each failure's header and trace to
 * stderr, and exits with 0 on success or 1 otherwise.
 */
package com.cydalio.erp.hdsh;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app from a plain main(), outside surefire: the real CUCCApplication and SplashActivity under
 * Robolectric against the ERP server named by -Derp.api.host (README), printing the screen reached.
 */
public final class AppLauncher {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppRun.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        // Robolectric leaves non-daemon threads running, so the JVM is ended here.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
