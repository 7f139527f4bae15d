/*
 * Helpers that all act on Robolectric's main looper and its fake clock. idle advances the clock
 * and runs due tasks, waitFor mixes real sleeps with looper runs so that work done off the main
 * thread can finish, and hold sends a timed press. The dialog helpers read what ShadowDialog
 * records. Each touch helper ends with an idle, so posted reactions have run before a test
 * asserts.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: time, waiting on other threads, touches and dialogs. */
final class TestSupport {
    /**
     * No instances: every member is static.
     */
    private TestSupport() {
    }

    /** Runs the main looper on through this much (fake) time. */
    static void idle(long millis) {
        // idle(0) runs only tasks already due, without moving the clock. idle(1000) moves the
        // clock one second and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, letting other threads work; fails after 5 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of a 10 ms real sleep make the 5 s limit. idle() runs due tasks without
        // moving the fake clock, so delayed tasks still wait.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so results that background threads posted to the main
            // looper are seen.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 5 s");
    }

    /** Presses the view, holds it for this long (fake time), and lets go. */
    static void hold(View view, long millis) {
        long t = SystemClock.uptimeMillis();
        // The press lands at (1, 1), which is inside any view larger than one pixel.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moving the fake clock while the finger is down runs callbacks the view posted for the
        // press, such as a long-press check, before the release.
        idle(millis);
        // The up event's time is t + millis, matching the held span.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
    }

    static Dialog latestDialog() {
        // Returns any kind of dialog, unlike latestAlert below.
        return ShadowDialog.getLatestDialog();
    }

    /** The latest support-library AlertDialog shown, or null. */
    static AlertDialog latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog, skipping any that is not a support AlertDialog.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The title of the latest support-library AlertDialog, or null. */
    static String latestDialogTitle() {
        Dialog dialog = latestAlert();
        if (dialog == null) {
            return null;
        }
        // The support AlertDialog puts its title in appcompat's alertTitle view. The result is
        // null if that view is absent.
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    /** The message of the latest support-library AlertDialog, or null. */
    static String latestDialogMessage() {
        Dialog dialog = latestAlert();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
