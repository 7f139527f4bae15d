/*
 * Exercises SettingsActivity and ContactActivity, reaching them as the app does through
 * MainActivity's drawer, and checks stored values through a PrefManager. The helpers drag seek
 * bars with one press and release at the point matching a progress, answer the newest support
 * AlertDialog by button, and type codes into that dialog's first EditText. Each step therefore
 * goes through the same listeners a user triggers. An ActivityController drives pause and resume
 * where a value is only checked after the screen pauses.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import static com.evdalio.codeweavers.bikesecuresilver.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J12 and J16: the settings and contact screens, opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Created afresh in setUp for each test.
     */
    PrefManager prefs;

    @Before
    public void setUp() {
        prefs = new PrefManager(RuntimeEnvironment.getApplication());
        // A sticky broadcast is kept by the system, so any later registration for battery changes
        // gets this intent back at once instead of null. It is sent before any screen is built.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Opens a drawer item of MainActivity and returns the intent it starts. */
    static Intent fromDrawer(int item) {
        // Builds the whole main screen, then fires the drawer item without opening the drawer. The
        // returned intent is removed from the activity's started list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Drags the seek bar's thumb to the given progress, as a finger does. */
    static void drag(SeekBar bar, int progress) {
        // Only the track between the two paddings maps to progress.
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // For example, 20 px of padding on each side of a 440 px bar gives a 400 px track, and
        // progress 20 of a max of 40 lands at x = 20 + 400 × 20 / 40 = 220.
        float x = bar.getPaddingLeft() + width * progress / bar.getMax();
        long t = SystemClock.uptimeMillis();
        // The down and up land at the same x with no MOVE between, so the bar takes its progress
        // from that x and both tracking callbacks run.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle(0);
    }

    /**
     * Presses a button of the newest support AlertDialog, then runs what the click posted, such as
     * a follow-up dialog.
     */
    static void answer(int button) {
        TestSupport.latestAlert().getButton(button).performClick();
        idle(0);
    }

    /**
     * Types the code into the first EditText found in the newest AlertDialog's window, then
     * answers that dialog with the given button.
     */
    static void enterCode(String code, int button) {
        EditText input = find(TestSupport.latestAlert().getWindow().getDecorView());
        input.setText(code);
        answer(button);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none. Views that are not groups have no children to scan.
     */
    static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void contactScreenShowsItsTextAndGoesBack() {
        Intent intent = fromDrawer(R.id.contact);
        // Built with the intent from the drawer, as the app would start it.
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        assertEquals("Contact", ((Toolbar) contact.findViewById(R.id.toolbar)).getTitle().toString());
        java.util.ArrayList<View> shown = new java.util.ArrayList<>();
        // findViewsWithText matches text that contains the phrase, ignoring case, so exactly one
        // view carries it.
        contact.getWindow().getDecorView().findViewsWithText(shown, "Contact us", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        // The toolbar's up action finishes the screen.
        contact.onSupportNavigateUp();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void settingsAreStoredWhereTheMainScreenReadsThem() {
        // Seeded before the screen is built, so the screen shows them on start: 25 as 25%, and 125
        // seconds as 2:05min.
        prefs.setBatteryLimit(25);
        prefs.setDelayTime(125);
        Intent intent = fromDrawer(R.id.settings);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity settings = controller.get();
        assertEquals("25%", ((TextView) settings.findViewById(R.id.low_battery_limit_value)).getText().toString());
        assertEquals("2:05min", ((TextView) settings.findViewById(R.id.delay_time_value)).getText().toString());

        // Per the assertions, the stored limit is the progress plus 15: 20 gives 35 here, and 0
        // gives 15 in the next test.
        drag(settings.lowBatteryLimitSeekBar, 20);
        assertEquals("Apply Changes?", TestSupport.latestDialogTitle());
        // Confirming applies the limit and opens a second dialog. Applying the limit leaves the
        // settings-changed flag off.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Successfully Applied!", TestSupport.latestDialogTitle());
        assertEquals(35, prefs.getBatteryLimit());
        assertFalse(prefs.isSettingsChanged());

        settings.findViewById(R.id.change_PIN_btn_Id).performClick();
        // The code is asked for twice, each time in its own dialog. The matching pair is stored
        // and marks the settings as changed.
        enterCode("123456", DialogInterface.BUTTON_POSITIVE);
        enterCode("123456", DialogInterface.BUTTON_POSITIVE);
        assertEquals("123456", prefs.getPairCode());
        assertTrue(prefs.isSettingsChanged());

        // The flag is cleared before each step, so each assertion shows that only this step set
        // it.
        prefs.setSettingsChanged(false);
        settings.findViewById(R.id.resetPairingDevices_id).performClick();
        // Answering NO to the reset question leaves the reset flag off.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.isReset());
        settings.findViewById(R.id.resetPairingDevices_id).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Successful!", TestSupport.latestDialogTitle());
        assertTrue(prefs.isReset());
        assertTrue(prefs.isSettingsChanged());

        prefs.setSettingsChanged(false);
        // Pausing with nothing changed leaves the flag off.
        controller.pause();
        assertFalse(prefs.isSettingsChanged());
        controller.resume();
        // 45 is under a minute, so it is shown in seconds.
        drag(settings.delayTimeSeekBar, 45);
        assertEquals("45sec", ((TextView) settings.findViewById(R.id.delay_time_value)).getText().toString());
        // The delay and the changed flag are checked only after pause.
        controller.pause();
        assertEquals(45, (int) prefs.getDelayTime());
        assertTrue(prefs.isSettingsChanged());
    }

    @Test
    public void touchingTheBatteryBarWithoutMovingStoresTheShownLimit() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A tap at the left end with no move still stores and shows the limit for progress 0,
        // which is 15%.
        drag(settings.lowBatteryLimitSeekBar, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("15%", ((TextView) settings.findViewById(R.id.low_battery_limit_value)).getText().toString());
        assertEquals(15, prefs.getBatteryLimit());
    }

    @Test
    public void patternLockMenuItemLeadsToThePatternSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        try {
            // Item 1 raises the static flag and starts the lock first, so the pattern has to be
            // entered before the pattern settings open. The finally block clears the flag for
            // later tests.
            shadowOf(settings).clickMenuItem(1);
            assertTrue(AppState.openPatternSettings);
            assertEquals(PatternLockUse.class.getName(),
                    shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppState.openPatternSettings = false;
        }
    }
}
