/*
 * Walks the first-run ViewPager through its Next button and checks the page index, the button text
 * and the seven dots after each step. Whether a BikeModule has been paired through BikeModule.pair
 * decides which path the walkthrough takes, and stopModule ends the module after each test.
 * Started intents are read through nextStartedAction or shadowOf, and each read removes the intent
 * it returns. Lifecycle steps go through the ActivityController, so leaving for Bluetooth settings
 * and coming back can be replayed. Pages are counted from 0 in all assertions.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.BikeModule;

/** J2, J3: the first-run walkthrough, its pairing step and the page 4 choices. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Set only by tests that pair a module, and stopped after each test.
     */
    private BikeModule module;
    private ActivityController<WelcomeActivity> controller;
    private WelcomeActivity activity;
    private ViewPager pager;
    private Button next;

    @After
    public void stopModule() {
        if (module != null) {
            module.stop();
        }
    }

    private void start() {
        // setup runs create, start and resume. A returning user is already sent on during this
        // call.
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.view_pager);
        next = activity.findViewById(R.id.btn_next);
    }

    private void clickNext(int expectedPage, String expectedText) {
        next.performClick();
        // A second of fake time lets the pager settle on the new page before it is read.
        TestSupport.idle(1000);
        assertEquals(expectedPage, pager.getCurrentItem());
        assertEquals(expectedText, next.getText().toString());
        LinearLayout dots = activity.findViewById(R.id.layoutDots);
        assertEquals(7, dots.getChildCount());
        // Exactly one dot, the one for the current page, has the active colour.
        int active = activity.getResources().getColor(R.color.dot_dark_screen2);
        for (int i = 0; i < 7; i++) {
            assertEquals(i == expectedPage, ((TextView) dots.getChildAt(i)).getCurrentTextColor() == active);
        }
    }

    private String nextStartedAction() {
        // Pops the next started intent, so two calls see different intents. Returns null when
        // nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction();
    }

    /** Unpaired: page 6 opens Bluetooth settings, steps back while still unpaired, on once paired, then Main. */
    @Test
    public void walkthroughWithoutPairingWaitsInBluetoothSettings() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        start();
        assertEquals("NEXT", next.getText().toString());
        clickNext(1, "NEXT");
        clickNext(2, "I AGREE");
        clickNext(3, "NEXT");
        // Pages 0 to 3 start nothing.
        assertNull(nextStartedAction());
        // Bluetooth is turned off before page 4, and the walkthrough turns it back on there.
        adapter.disable();
        clickNext(4, "NEXT");
        assertTrue(adapter.isEnabled());
        clickNext(5, "NEXT");
        // Reaching index 5 with nothing paired sends the user to Bluetooth settings.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextStartedAction());

        // Leaving the screen and returning with nothing paired puts the pager back on 4 and starts
        // nothing.
        controller.pause().stop();
        assertTrue(adapter.isEnabled());
        controller.start().resume();
        TestSupport.idle(1000);
        assertEquals(4, pager.getCurrentItem());
        assertNull(nextStartedAction());

        clickNext(5, "NEXT");
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextStartedAction());
        controller.pause().stop();
        // Pairing while the screen is stopped makes the resume jump to index 6, with START on the
        // button and a toast.
        module = BikeModule.pair("BSS_Bike", "00:11:22:33:AA:BB");
        controller.start().resume();
        TestSupport.idle(1000);
        assertEquals(6, pager.getCurrentItem());
        assertEquals("START", next.getText().toString());
        assertEquals("Device Already Paired", ShadowToast.getTextOfLatestToast());

        // On the first run, START starts MainActivity and finishes, clears the first-time
        // preference and sets AppState.firstTimeLaunch.
        next.performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(new PrefManager(activity).isFirstTime());
        assertTrue(AppState.firstTimeLaunch);
    }

    /** Paired: page 6 is skipped both ways, and a stored pattern leads to PatternLockUse. */
    @Test
    public void pairedWalkthroughSkipsWaitingPage() {
        // Paired before the screen is built.
        module = BikeModule.pair("BSS_Bike", "00:11:22:33:AA:BB");
        start();
        // Stored after the build, yet read when START is pressed, which sends the user to the
        // lock.
        new PrefManager(activity).setPattern("0123");
        for (int page = 1; page <= 4; page++) {
            // Four clicks with a single idle after them reach index 4, where the paired module's
            // toast shows.
            next.performClick();
        }
        TestSupport.idle(1000);
        assertEquals(4, pager.getCurrentItem());
        assertEquals("Your device is already paired!", ShadowToast.getTextOfLatestToast());
        clickNext(6, "START");
        // Moving onto 5 from 6 sends the pager back to 4, so index 5 is skipped going backward
        // too.
        pager.setCurrentItem(5);
        TestSupport.idle(1000);
        assertEquals(4, pager.getCurrentItem());
        assertEquals("NEXT", next.getText().toString());
        clickNext(6, "START");
        // Skipping index 5 means Bluetooth settings are never opened.
        assertNull(nextStartedAction());

        next.performClick();
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatternLockUse.class.getName(), lock.getComponent().getClassName());
    }

    /** Page 4: Try it opens the demo, Buy it the web link, Use it the next page. */
    @Test
    public void pageFourChoices() {
        start();
        // Three clicks reach index 3, the page with the three choices.
        for (int page = 1; page < 4; page++) {
            next.performClick();
        }
        TestSupport.idle(1000);
        activity.findViewById(R.id.try_it_btn_id).performClick();
        Intent demo = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), demo.getComponent().getClassName());

        activity.findViewById(R.id.buy_it_btn_id).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // Buy opens a web address with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.northwind.example/"), web.getData());

        // Use moves on one page.
        activity.findViewById(R.id.use_it_btn_id).performClick();
        TestSupport.idle(1000);
        assertEquals(4, pager.getCurrentItem());
    }

    /** A returning user goes straight on to MainActivity. */
    @Test
    public void returningUserSkipsWalkthrough() {
        // Marked as not the first time before the build, so setup starts MainActivity at once and
        // finishes, leaving AppState.firstTimeLaunch false.
        new PrefManager(org.robolectric.RuntimeEnvironment.getApplication()).setFirstTime(false);
        start();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(AppState.firstTimeLaunch);
    }
}
