/*
 * Helpers for Robolectric runs. waitFor alternates idling the main looper with short real sleeps,
 * so work on background threads can finish and post back. shownDialog, nextStarted and texts read
 * what the app has put on screen, and start turns a recorded start intent into a running activity.
 */
package com.cydalio.erp.hdsh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric as a person would: runs the main looper while IO work completes. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Idles the main looper (and runs due delayed posts) until the condition holds or the time runs out. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs everything already queued on the main looper before checking, so results posted
            // by background threads are seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked once more after the last idle, so a timeout of 0 still
            // gives one check.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Advances the looper's fake clock by 100ms so delayed posts become due, while the
            // 20ms real sleep gives other threads time. Fake time therefore runs ahead of real
            // time, by up to about 100ms per 20ms slept.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the wait reports false as if it had timed
                // out.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The dialog on screen now, or null. */
    public static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog stays recorded after it is dismissed, hence the isShowing check.
        return d != null && d.isShowing() ? d : null;
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        // Each call removes the returned intent from Robolectric's queue, so every start is
        // reported once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // Only intents with an explicit component work here. The class is loaded by name and
        // driven through setup, which creates, starts and resumes it.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts a person sees under a view. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden or gone view is skipped along with all its children, matching what a user would
        // see; empty texts are left out.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
