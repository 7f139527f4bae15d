/*
 * Drives the pattern screens under Robolectric with real touch gestures, and checks stored values
 * through a PrefManager on the test application. The draw helper turns a list of dot indices into
 * one DOWN, MOVE…, UP gesture on a PatternLockView. PatternLockSet tests open the set dialog by
 * clicking its card, then check the dialog's texts and the Set button's state after each drawing.
 * PatternLockUse tests check which activity the unlock starts by reading the queue of started
 * intents through shadowOf. The static AppState.openPatternSettings flag is shared with the
 * screens, so tests that set it clear it in a finally block.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** J13 and J14: setting a pattern in PatternLockSet and unlocking with it in PatternLockUse. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    /**
     * Each call gives a new PrefManager on the test application. Tests call it before building a
     * screen to seed values, and afterwards to check what the screen wrote.
     */
    private static PrefManager prefs() {
        return new PrefManager(RuntimeEnvironment.getApplication());
    }

    /** Draws through the given dots (row * 3 + column) with one finger, as a user does. */
    private static void draw(PatternLockView view, int... dots) {
        // A view that has not been laid out has width 0, which would put every touch at (0, 0), so
        // the gesture needs a measured view.
        assertTrue(view.getWidth() > 0);
        // Only the width sets the cell size, for both x and y, so the grid is taken as square.
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one step past the last dot, because the index is capped at the last dot.
        // For dots 0, 1, 2, 5 it sends DOWN on dot 0, then MOVE to dots 1, 2 and 5, and at i = 4
        // it sends UP on dot 5.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 50 ms apart and share one down time. Dot 5 is column 5 % 3 = 2 and row 5
            // / 3 = 1, so it is touched at (2.5, 1.5) cells, which is its centre.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action,
                    (dot % 3 + 0.5f) * cell, (dot / 3 + 0.5f) * cell, 0));
        }
        // Runs the tasks the gesture posted to the main looper before the caller asserts.
        TestSupport.idle(0);
    }

    /**
     * Clicks the set-pattern card and lets the looper run so that the dialog is shown, then
     * returns the newest dialog.
     */
    private static Dialog openSetDialog(Activity screen) {
        screen.findViewById(R.id.set_pattern_lock_cardview_id).performClick();
        TestSupport.idle(0);
        return TestSupport.latestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** J13: draw 4+ dots, Set, draw them again, Set: the pattern is stored and the remove card shows. */
    @Test
    public void setsPatternByDrawingConfirmingAndPressingSet() {
        // setup runs create, start and resume. With nothing stored, the remove card starts
        // invisible.
        PatternLockSet screen = Robolectric.buildActivity(PatternLockSet.class).setup().get();
        View remove = screen.findViewById(R.id.remove_cardview_id);
        assertEquals(View.INVISIBLE, remove.getVisibility());

        Dialog dialog = openSetDialog(screen);
        PatternLockView lock = dialog.findViewById(R.id.pattern_lock_view_set);
        Button set = dialog.findViewById(R.id.setButton_pattern_id);
        // Set stays disabled until a valid first pattern is drawn.
        assertFalse(set.isEnabled());
        draw(lock, 0, 1, 2, 5);
        assertEquals("Correct pattern!", text(dialog, R.id.text_pattern_set_id));
        assertEquals("CLEAR", text(dialog, R.id.cancel_pattern_btn_id));
        // The first Set click moves the dialog on to confirmation and disables Set again until a
        // matching drawing is made.
        set.performClick();
        assertEquals("Confirm Pattern!", text(dialog, R.id.text_pattern_set_id));
        assertFalse(set.isEnabled());
        draw(lock, 0, 1, 2, 5);
        assertEquals("Your new unlock pattern.", text(dialog, R.id.text_pattern_set_id));
        // A different drawing made after the confirmation does not change what is stored: the next
        // Set still stores 0125.
        draw(lock, 0, 3, 6, 7);
        set.performClick();
        TestSupport.idle(0);

        assertFalse(dialog.isShowing());
        // The pattern is stored as the drawn dot indices in order, here 0, 1, 2, 5.
        assertEquals("0125", prefs().getPattern());
        // Storing a pattern makes the remove card visible on the screen behind the dialog.
        assertEquals(View.VISIBLE, remove.getVisibility());
    }

    /** A first pattern needs 4 dots, and a confirmation that differs is refused; nothing is stored. */
    @Test
    public void shortPatternAndWrongConfirmationAreRefused() {
        PatternLockSet screen = Robolectric.buildActivity(PatternLockSet.class).setup().get();
        Dialog dialog = openSetDialog(screen);
        PatternLockView lock = dialog.findViewById(R.id.pattern_lock_view_set);
        Button set = dialog.findViewById(R.id.setButton_pattern_id);

        // Three dots fall short of the four-dot minimum, so the text warns and Set stays off.
        draw(lock, 0, 1, 2);
        assertEquals("Connect at least 4 dots.", text(dialog, R.id.text_pattern_set_id));
        assertFalse(set.isEnabled());
        draw(lock, 0, 1, 2, 5);
        set.performClick();
        // After a valid first pattern and a Set click, a confirmation through other dots is
        // refused and Set stays disabled.
        draw(lock, 0, 3, 6, 7);
        assertEquals("Wrong pattern!", text(dialog, R.id.text_pattern_set_id));
        assertFalse(set.isEnabled());
        // The cancel button closes the dialog without storing anything.
        dialog.findViewById(R.id.cancel_pattern_btn_id).performClick();
        TestSupport.idle(0);

        assertFalse(dialog.isShowing());
        assertEquals("", prefs().getPattern());
    }

    /** The card and the switch both flip visibility; remove asks first, NO keeps and YES removes. */
    @Test
    public void togglesVisibilityAndRemovesPattern() {
        // The pattern is seeded before the build, so the screen starts with a stored pattern: the
        // switch is checked and the remove card is visible.
        prefs().setPattern("0125");
        PatternLockSet screen = Robolectric.buildActivity(PatternLockSet.class).setup().get();
        android.support.v7.widget.SwitchCompat visible = screen.findViewById(R.id.switch_preference_visibility_id);
        assertTrue(visible.isChecked());
        // Clicking the card flips both the switch and the stored visibility flag. Clicking the
        // switch itself flips them back.
        screen.findViewById(R.id.pattern_visible_cardview_id).performClick();
        assertFalse(visible.isChecked());
        assertFalse(prefs().isPatternVisible());
        visible.performClick();
        assertTrue(visible.isChecked());
        assertTrue(prefs().isPatternVisible());

        View remove = screen.findViewById(R.id.remove_cardview_id);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        // Remove asks first, through a support AlertDialog, before changing anything.
        assertEquals("Remove Pattern!", TestSupport.latestDialogTitle());
        ((android.support.v7.app.AlertDialog) TestSupport.latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Pressing NO keeps the stored pattern.
        TestSupport.idle(0);
        assertEquals("0125", prefs().getPattern());
        remove.performClick();
        ((android.support.v7.app.AlertDialog) TestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        // Pressing YES clears the stored pattern and hides the remove card again.
        assertEquals("", prefs().getPattern());
        assertEquals(View.INVISIBLE, remove.getVisibility());
    }

    /** J14: a wrong pattern keeps the lock; the stored one opens MainActivity and closes the lock. */
    @Test
    public void storedPatternUnlocksToMainAndWrongOneIsRefused() {
        prefs().setPattern("0125");
        PatternLockUse lock = Robolectric.buildActivity(PatternLockUse.class).setup().get();
        PatternLockView view = lock.findViewById(R.id.patter_lock_view);
        TextView status = lock.findViewById(R.id.text_pattern_lock_use);

        // A drawing that differs from the stored 0125 only changes the status text: nothing is
        // started and the lock stays open.
        draw(view, 0, 3, 6, 7);
        assertEquals("Wrong Pattern!", status.getText().toString());
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // intents started since the previous one.
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertFalse(lock.isFinishing());
        draw(view, 0, 1, 2, 5);
        // The stored pattern starts MainActivity and finishes the lock, so the lock is not left on
        // the back stack.
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    /** With nothing stored, or when asked for the settings, the lock leads to PatternLockSet. */
    @Test
    public void leadsToPatternSettingsWhenNoneStoredOrWhenAsked() {
        // Nothing has been stored in this test yet, so building the lock already starts
        // PatternLockSet.
        PatternLockUse empty = Robolectric.buildActivity(PatternLockUse.class).setup().get();
        assertEquals(PatternLockSet.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        prefs().setPattern("0125");
        // With the flag set and a pattern stored, the lock waits for the pattern and then goes to
        // PatternLockSet instead of MainActivity.
        AppState.openPatternSettings = true;
        try {
            PatternLockUse lock = Robolectric.buildActivity(PatternLockUse.class).setup().get();
            assertNull(shadowOf(lock).getNextStartedActivity());
            draw((PatternLockView) lock.findViewById(R.id.patter_lock_view), 0, 1, 2, 5);
            assertEquals(PatternLockSet.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
            assertTrue(lock.isFinishing());
        } finally {
            // The flag is cleared even when an assertion fails, so this static value does not
            // reach later tests.
            AppState.openPatternSettings = false;
        }
    }

    /** Back from the unlock that Settings asked for: a later unlock from the launcher opens MainActivity. */
    @Test
    public void backToSettingsLeavesTheNextUnlockLeadingToMain() {
        prefs().setPattern("0125");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Menu item 1 of SettingsActivity raises AppState.openPatternSettings and starts
        // PatternLockUse, as SettingsActivityTest checks. Settings is paused here, as it would be
        // behind the lock.
        shadowOf(settings.get()).clickMenuItem(1);
        settings.pause();
        PatternLockUse asked = Robolectric.buildActivity(PatternLockUse.class).setup().get();
        // Going back from that lock and resuming settings must stop the flag from steering the
        // next unlock, which the fresh lock below checks.
        asked.onBackPressed();
        settings.resume();

        PatternLockUse lock = Robolectric.buildActivity(PatternLockUse.class).setup().get();
        draw((PatternLockView) lock.findViewById(R.id.patter_lock_view), 0, 1, 2, 5);
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    /** With visibility off the drawn path is not shown; with it on it is. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pathIsHiddenWhenVisibilityIsOff() {
        prefs().setPattern("3678");
        // The stored 3678 differs from the 0, 1, 2, 5 the helper draws, so each lock stays on
        // screen with its drawn path. The test's NATIVE graphics mode is what lets the canvas hold
        // real pixels.
        assertTrue(pathPixelAfterWrongPattern() != 0);
        // Turned off between the two renders, and read by the second lock, which is built fresh.
        prefs().setPatternVisible(false);
        assertEquals(0, pathPixelAfterWrongPattern());
    }

    /**
     * Builds a fresh lock on each call, draws a wrong pattern on it, and renders the view into a
     * new bitmap that starts fully transparent (0).
     */
    private static int pathPixelAfterWrongPattern() {
        PatternLockUse lock = Robolectric.buildActivity(PatternLockUse.class).setup().get();
        PatternLockView view = lock.findViewById(R.id.patter_lock_view);
        draw(view, 0, 1, 2, 5);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // With cell = width / 3, the point (width / 3, width / 6) lies on row 0, halfway between
        // the centres of dots 0 and 1. That is on the drawn line but off both dots, so a pixel
        // still 0 there means no path was drawn.
        return bitmap.getPixel(view.getWidth() / 3, view.getWidth() / 6);
    }
}
