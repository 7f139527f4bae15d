/*
 * Robolectric tests for the demo screen and the demo settings screen. The demo screen covers
 * holding the secure button, refusing to arm on a low battery broadcast, and switching language
 * and opening screens from the drawer. Each test builds a fresh DemoActivity with English forced
 * first. Small helpers send battery broadcasts, hold the button for a set time, pick drawer items
 * and press buttons on the newest dialog. The armed state is read from the resource id each
 * drawable was created from, not from text. The last test also checks that the demo flow writes
 * nothing to preferences.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10, J11: the demo screen and its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
    /**
     * The connect button's expected Urdu text, compared exactly as it stands.
     */
    private static final String URDU_CONNECTED = "\u0631\u0627\u0628\u0637\u06c1 \u0645\u0646\u0633\u0644\u06a9 \u06be\u06d2";
    private DemoActivity demo;
    private ImageView status;
    private Menu menu;

    @Before
    public void openDemo() {
        // AppState fields are static, so the language is forced to English before the screen is
        // built. The assertions depend on the English drawables and texts.
        AppState.isUrdu = false;
        demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        status = demo.findViewById(R.id.immobilzer_text_imageview);
        menu = ((NavigationView) demo.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * The broadcast is sticky, so anything that reads the battery state afterwards finds this
     * value. With scale 100 the level is already a percent, so 14 means 14%.
     */
    private static void battery(int level) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100));
    }

    /**
     * Robolectric records the resource a drawable was made from. Comparing these ids tells which
     * image is on screen.
     */
    private static int res(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private void hold(long millis) {
        TestSupport.hold(demo.findViewById(R.id.secureBtn), millis);
    }

    /**
     * Checks the button background and the status image together, because every state change swaps
     * both.
     */
    private void assertShown(int button, int text) {
        assertEquals(button, res(demo.findViewById(R.id.secureBtn).getBackground()));
        assertEquals(text, res(status.getDrawable()));
    }

    private void select(int id) {
        demo.onNavigationItemSelected(menu.findItem(id));
    }

    /**
     * Clicks the given button on the newest dialog, then idles the main looper. Whatever the click
     * leads to, such as a dismissal or a follow-up dialog, is then in place before the next
     * assertion.
     */
    private static void press(int which) {
        ((AlertDialog) TestSupport.latestDialog()).getButton(which).performClick();
        TestSupport.idle(0);
    }

    /** Holding 1 s arms and then disarms; a short hold changes nothing. */
    @Test
    public void holdArmsAndDisarms() {
        battery(50);
        // 500 ms is under the one-second hold, so the screen stays disarmed.
        hold(500);
        assertShown(R.drawable.disabled, R.drawable.disabled_text_english);
        // 1100 ms clears the threshold with some margin for scheduling.
        hold(1100);
        assertShown(R.drawable.enabled, R.drawable.active_text_english);
        // Arming vibrates once for 800 ms, and the shadow Vibrator keeps that duration.
        assertEquals(800, shadowOf((Vibrator) demo.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        hold(1100);
        assertShown(R.drawable.disabled, R.drawable.disabled_text_english);
        // At 50 % no dialog of any kind has appeared during the three holds.
        assertNull(TestSupport.latestDialog());
    }

    /** Below 15 % arming is refused with an English or Urdu dialog; 15 % arms; disarming ignores the battery. */
    @Test
    public void lowBatteryRefusesArming() {
        // 14 is one below the 15 % limit, so arming must be refused.
        battery(14);
        hold(1100);
        assertEquals("Low Battery Alert!", TestSupport.latestDialogTitle());
        assertTrue(TestSupport.latestDialogMessage().contains("below 15%"));
        // OK only closes the alert, and the screen stays disarmed.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(TestSupport.latestDialog().isShowing());
        assertShown(R.drawable.disabled, R.drawable.disabled_text_english);

        // After switching to Urdu, the same refusal appears with a message that has no English in
        // it. The message is checked by its first two characters.
        select(R.id.urdu);
        hold(1100);
        assertTrue(TestSupport.latestDialog().isShowing());
        assertTrue(TestSupport.latestDialogMessage().startsWith("\u0622\u067e"));
        assertFalse(TestSupport.latestDialogMessage().contains("below"));
        press(DialogInterface.BUTTON_POSITIVE);

        // Exactly 15 % is accepted, so the limit is inclusive. The earlier alert must not show
        // again.
        battery(15);
        hold(1100);
        assertFalse(TestSupport.latestDialog().isShowing());
        assertShown(R.drawable.enabled, R.drawable.active_text_urdu);
        // Disarming at 5 % still works, which shows the battery check applies only to arming.
        battery(5);
        hold(1100);
        assertShown(R.drawable.disabled, R.drawable.disabled_text_urdu);
    }

    /** The language items swap check icons, texts and images; Settings opens the demo settings. */
    @Test
    public void languageItemsAndDrawer() {
        Button connect = demo.findViewById(R.id.connect_btn_id);
        assertEquals("Connected", connect.getText().toString());
        // Picking Urdu swaps the check icons between the two language items and switches the
        // button text and status image to their Urdu forms.
        select(R.id.urdu);
        assertEquals(R.drawable.ic_check_box_24dp, res(menu.findItem(R.id.urdu).getIcon()));
        assertEquals(R.drawable.ic_check_box_outline_blank_24dp, res(menu.findItem(R.id.english).getIcon()));
        assertEquals(URDU_CONNECTED, connect.getText().toString());
        assertShown(R.drawable.disabled, R.drawable.disabled_text_urdu);
        select(R.id.english);
        assertEquals(R.drawable.ic_check_box_outline_blank_24dp, res(menu.findItem(R.id.urdu).getIcon()));
        assertEquals(R.drawable.ic_check_box_24dp, res(menu.findItem(R.id.english).getIcon()));
        assertEquals("Connected", connect.getText().toString());
        assertShown(R.drawable.disabled, R.drawable.disabled_text_english);

        DrawerLayout drawer = demo.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation so it is fully open before back is pressed. Back
        // must then close it rather than finish the screen.
        drawer.openDrawer(Gravity.START, false);
        demo.onBackPressed();
        assertFalse(demo.isFinishing());
        // From the demo drawer, Settings starts the demo settings class, not SettingsActivity.
        select(R.id.settings);
        Intent settings = shadowOf(demo).getNextStartedActivity();
        assertEquals(SettingsActivity_forDemo.class.getName(), settings.getComponent().getClassName());
    }

    /**
     * Sends down, move and up events at mid-height so the SeekBar sees a finger drag. A drag calls
     * the bar's start and stop tracking callbacks, which setProgress does not. "Apply Changes?" is
     * asserted right after a drag.
     */
    private static void drag(SeekBar bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        TestSupport.idle(0);
    }

    /**
     * The code field is the first child of the AppCompat dialog's custom frame, found by that
     * frame's id.
     */
    private static void enterCode(String code, int button) {
        Dialog dialog = TestSupport.latestDialog();
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        input.setText(code);
        press(button);
    }

    /** Battery limit, delay display, pair code and reset dialogs; the demo stores nothing. */
    @Test
    public void demoSettingsDialogs() {
        select(R.id.settings);
        SettingsActivity_forDemo settings = Robolectric.buildActivity(SettingsActivity_forDemo.class,
                shadowOf(demo).getNextStartedActivity()).setup().get();
        // Lets pending main-thread work run before the bar's width is used for the drag.
        TestSupport.idle(100);
        SeekBar battery = settings.findViewById(R.id.low_battery_limit_seekBar);
        TextView limit = settings.findViewById(R.id.low_battery_limit_value);
        // Dragging from x 20 to the middle of the bar gives a progress above zero.
        drag(battery, 20, battery.getWidth() / 2f);
        int progress = battery.getProgress();
        assertTrue(progress > 0);
        // The label is 15 plus progress, so a progress of 40 shows 55%.
        assertEquals((15 + progress) + "%", limit.getText().toString());
        assertEquals("Apply Changes?", TestSupport.latestDialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Successfully Applied!", TestSupport.latestDialogTitle());
        // Confirming keeps the dragged value on the bar.
        assertEquals(progress, battery.getProgress());

        SeekBar delay = settings.findViewById(R.id.delay_time_seekBar);
        TextView delayText = settings.findViewById(R.id.delay_time_value);
        // Below 60 the label is in seconds. From 60 on it is minutes:seconds with two-digit
        // seconds, so 125 gives 2:05min and 60 gives 1:00min.
        delay.setProgress(45);
        assertEquals("45sec", delayText.getText().toString());
        delay.setProgress(125);
        assertEquals("2:05min", delayText.getText().toString());
        delay.setProgress(60);
        assertEquals("1:00min", delayText.getText().toString());

        settings.findViewById(R.id.change_PIN_btn_Id).performClick();
        TestSupport.idle(0);
        assertEquals("New Pair Code!", TestSupport.latestDialogTitle());
        // Five digits are rejected. NEUTRAL on that error leads back to the new-code dialog.
        enterCode("12345", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid Pair Code!", TestSupport.latestDialogTitle());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("New Pair Code!", TestSupport.latestDialogTitle());
        // Six digits are accepted, and the code must then be typed again. A mismatch ends with
        // "Wrong Pair Code!", so the button is clicked again to start over.
        enterCode("123456", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Confirm Pair Code!", TestSupport.latestDialogTitle());
        enterCode("123457", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wrong Pair Code!", TestSupport.latestDialogTitle());
        press(DialogInterface.BUTTON_NEUTRAL);
        settings.findViewById(R.id.change_PIN_btn_Id).performClick();
        TestSupport.idle(0);
        enterCode("123456", DialogInterface.BUTTON_POSITIVE);
        // The same six digits entered twice complete the change.
        enterCode("123456", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Pair Code SuccessFully Changed!", TestSupport.latestDialogTitle());
        press(DialogInterface.BUTTON_NEUTRAL);

        settings.findViewById(R.id.resetPairingDevices_id).performClick();
        TestSupport.idle(0);
        assertEquals("Reset Pair Devices!", TestSupport.latestDialogTitle());
        // NO closes the reset question without a further dialog.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(TestSupport.latestDialog().isShowing());
        settings.findViewById(R.id.resetPairingDevices_id).performClick();
        TestSupport.idle(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Successful!", TestSupport.latestDialogTitle());

        // The named preferences file is still empty after all these dialogs, so the demo settings
        // wrote nothing.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("androidhive-welcome", 0).getAll().isEmpty());
    }
}
