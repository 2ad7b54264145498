/*
 * Launches SplashActivity under Robolectric and follows it for at most two steps; each step waits
 * up to 15 seconds for a dialog or a started activity. A dialog is printed and, only when
 * erp.accept is true, confirmed before the next step. A started activity is launched, given 1.5
 * seconds to settle and printed, which ends the run.
 */
package com.cydalio.erp.hdsh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.cydalio.erp.hdsh.erp.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a surefire test (its name does not end in Test): AppLauncher runs it. Launches SplashActivity and prints
 * each screen it reaches; with -Derp.accept=true it accepts the privacy note and goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        System.out.println("AppRun: ERP server " + System.getProperty("erp.api.host"));
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int step = 0; step < 2; step++) {
            Intent[] next = new Intent[1];
            // next is a one-element array so the lambda can record the intent. nextStarted
            // consumes it, so it must be captured the moment it appears.
            AppDriver.waitFor(() -> AppDriver.shownDialog() != null || (next[0] = AppDriver.nextStarted()) != null, 15000);
            Dialog dialog = AppDriver.shownDialog();
            if (next[0] == null && dialog != null) {
                System.out.println("Screen: " + activity.getClass().getSimpleName() + " with dialog: "
                        + AppDriver.texts(dialog.getWindow().getDecorView()));
                if (!Boolean.getBoolean("erp.accept")) {
                    return;
                }
                dialog.findViewById(R.id.tv_ui_confirm).performClick();
                // The property is removed, so a second dialog in the next step is printed and not
                // clicked.
                System.getProperties().remove("erp.accept");
                continue;
            }
            // Neither a dialog nor a start came within the wait, so the splash screen itself is
            // printed.
            if (next[0] == null) {
                System.out.println("Screen: " + activity.getClass().getSimpleName() + ": "
                        + AppDriver.texts(activity.getWindow().getDecorView()));
                return;
            }
            Activity reached = AppDriver.start(next[0]);
            // A condition that never holds turns waitFor into a fixed 1.5 second pause that keeps
            // the looper running.
            AppDriver.waitFor(() -> false, 1500);
            System.out.println("Screen: " + reached.getClass().getSimpleName() + ": "
                    + AppDriver.texts(reached.getWindow().getDecorView()));
            return;
        }
    }
}
