/*
 * Robolectric tests of MainActivity against a BikeModule bonded under a BSS_ name. The module
 * records every command it receives and can send messages, lose power or stop answering. connect()
 * pairs it, builds the screen, runs two seconds of main-looper time and then polls until AppState
 * reports the link and the auto protection switch is enabled. Most tests start from there. Replies
 * arrive asynchronously, so results are awaited with waitFor rather than asserted at once. setUp
 * clears the static link state and the broadcast singleton, and tearDown stops the module, so each
 * test starts unlinked at 50 % battery.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import static com.evdalio.codeweavers.bikesecuresilver.TestSupport.idle;
import static com.evdalio.codeweavers.bikesecuresilver.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

import standin.BikeModule;

/** J4-J9: the main screen with the module stand-in paired. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    BikeModule module;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        // AppState is static, so a link from an earlier test would otherwise still count as
        // connected.
        AppState.connected = false;
        AppState.deviceAddress = "";
        // LocalBroadcastManager keeps one static instance. Clearing it keeps receivers registered
        // by an earlier test's activity from getting this test's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Every test starts above the 15 % arming limit and not charging.
        battery(50, false);
    }

    @After
    public void tearDown() {
        if (module != null) {
            module.stop();
        }
    }

    /**
     * Status 2 and 3 are BatteryManager's charging and discharging codes.
     * armingNeedsBatteryOrChargerAndAReply shows that charging allows arming below 15 %.
     */
    static void battery(int level, boolean charging) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100)
                .putExtra("status", charging ? 2 : 3));
    }

    MainActivity connect() throws InterruptedException {
        module = BikeModule.pair("BSS_Bike", "00:11:22:33:AA:BB");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets the screen's scheduled main-thread work run before polling for the link.
        idle(2000);
        // The switch stays disabled while there is no link, so waiting for both conditions avoids
        // asserting against a half-finished connect.
        waitFor(() -> AppState.connected && activity.autoProtectionSwitch.isEnabled());
        return activity;
    }

    static int resId(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * The looper runs first so a snackbar that was just shown is already in the layout. Returns
     * null when none is showing.
     */
    String snackbarText() {
        idle(0);
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void connectsToThePairedModuleAndShowsTheLink() throws Exception {
        connect();
        Button button = activity.findViewById(R.id.connect_btn_id);
        assertEquals("Connected", button.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.white), button.getCurrentTextColor());
        assertTrue(activity.secureButton.isEnabled());
        // Once linked, the app sends "x" to the module. The wait shows that it arrived.
        waitFor(() -> module.commands().contains("x"));
    }

    @Test
    public void connectButtonLinksWhenTheFirstTryFailed() throws Exception {
        module = BikeModule.pair("BSS_Bike", "00:11:22:33:AA:BB");
        // An unpowered module makes the first link attempt fail. The button turns red with its
        // retry text, and both controls stay disabled.
        module.setPowered(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        Button button = activity.findViewById(R.id.connect_btn_id);
        waitFor(() -> "Connect to device".equals(button.getText().toString()));
        assertFalse(activity.secureButton.isEnabled());
        assertFalse(activity.autoProtectionSwitch.isEnabled());
        assertEquals(activity.getResources().getColor(R.color.colorRed), button.getCurrentTextColor());

        // With power back, a click on the same button makes a second attempt that links.
        module.setPowered(true);
        Thread.sleep(50);
        button.performClick();
        waitFor(() -> AppState.connected && "Connected".equals(button.getText().toString()));
        assertTrue(activity.secureButton.isEnabled());
        waitFor(() -> module.commands().contains("x"));
    }

    @Test
    public void severalModulesAskToCleanUpAndNoneOpensBluetoothSettings() throws Exception {
        module = BikeModule.pair("BSS_One", "00:11:22:33:AA:01");
        // A second BSS_ module is bonded but stopped. With two bonded modules the screen asks the
        // user to remove one.
        BikeModule.pair("BSS_Two", "00:11:22:33:AA:02").stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertEquals("Multiple Devices Alert!", TestSupport.latestDialogTitle());
        idle(2000);
        // NEUTRAL opens Bluetooth settings and finishes the screen.
        TestSupport.latestAlert()
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
        // The first screen is torn down before the next one is built with no bonded devices.
        controller.pause().stop().destroy();

        // With nothing bonded, the screen again goes to Bluetooth settings and finishes.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new java.util.HashSet<>());
        MainActivity alone = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(alone).getNextStartedActivity().getAction());
        assertTrue(alone.isFinishing());
    }

    /** Bluetooth that turns on a while after enable(), as a phone's does. */
    @Implements(BluetoothAdapter.class)
    public static class SlowBluetooth extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            // enable() only reports TURNING_ON, so the adapter stays off until the test sets
            // STATE_ON. This keeps the screen from linking at once.
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }
    }

    /**
     * The timeout ends the test if waitFor never sees the link.
     */
    @Test(timeout = 20000)
    @Config(shadows = SlowBluetooth.class)
    public void linksOnceBluetoothHasTurnedOnWithoutHoldingTheScreen() throws Exception {
        module = BikeModule.pair("BSS_Bike", "00:11:22:33:AA:BB");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        // Two seconds after start Bluetooth is still off, so there is no link.
        assertFalse(AppState.connected);
        // Only the state change tells the screen Bluetooth is on. The link must follow without a
        // touch, a click or a restart.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        idle(2000);
        waitFor(() -> AppState.connected);
    }

    @Test
    public void holdingTheSecureButtonArmsAndDisarms() throws Exception {
        connect();
        // A one-second hold arms, and the button image, the module's armed flag and PrefManager's
        // secure state must all agree.
        TestSupport.hold(activity.secureButton, 1100);
        waitFor(() -> resId(activity.secureButton.getBackground()) == R.drawable.enabled);
        assertTrue(module.armed);
        assertTrue(activity.prefManager.isSecure());
        assertEquals(R.drawable.active_text_english, resId(activity.statusImageView.getDrawable()));

        TestSupport.hold(activity.secureButton, 1100);
        waitFor(() -> resId(activity.secureButton.getBackground()) == R.drawable.disabled);
        assertFalse(module.armed);
        assertFalse(activity.prefManager.isSecure());
        assertEquals(R.drawable.disabled_text_english, resId(activity.statusImageView.getDrawable()));
        // Once the module has confirmed, no waiting dialog is left open.
        assertFalse(activity.waitDialog.isShowing());
    }

    @Test
    public void armingNeedsBatteryOrChargerAndAReply() throws Exception {
        connect();
        // A half-second hold sends no arm command.
        TestSupport.hold(activity.secureButton, 500);
        assertFalse(module.commands().contains("^A1B1#"));

        // At 10 % on battery power the alert refuses and nothing is sent.
        battery(10, false);
        TestSupport.hold(activity.secureButton, 1100);
        assertEquals("Low Battery Alert!", TestSupport.latestDialogTitle());
        assertTrue(TestSupport.latestDialogMessage().contains("below 15%"));
        assertFalse(module.commands().contains("^A1B1#"));

        // Charging lifts the limit, so the arm command goes out. The module is told not to answer,
        // so nothing confirms the command.
        battery(10, true);
        module.answering = false;
        TestSupport.hold(activity.secureButton, 1100);
        waitFor(() -> module.commands().contains("^A1B1#"));
        // Five seconds without a reply bring the failure dialog. The button and PrefManager both
        // stay disarmed.
        idle(5000);
        assertEquals("Operation Unsuccessful", TestSupport.latestDialogTitle());
        assertEquals(R.drawable.disabled, resId(activity.secureButton.getBackground()));
        assertFalse(activity.prefManager.isSecure());
    }

    @Test
    public void autoProtectionSwitchFollowsTheModuleOrGoesBack() throws Exception {
        connect();
        // The click shows a snackbar at once and sends ^P1*. The wait dialog closes when the
        // module confirms.
        activity.autoProtectionSwitch.performClick();
        assertEquals("Auto Protection Activated.", snackbarText());
        waitFor(() -> module.autoProtection && !activity.waitDialog.isShowing());
        assertTrue(module.commands().contains("^P1*"));
        assertTrue(activity.autoProtectionSwitch.isChecked());

        // With no reply, turning the switch off shows it unchecked at once. After five seconds it
        // goes back to checked, because the module never confirmed.
        module.answering = false;
        activity.autoProtectionSwitch.performClick();
        waitFor(() -> module.commands().contains("^P0*"));
        assertFalse(activity.autoProtectionSwitch.isChecked());
        idle(5000);
        assertTrue(activity.autoProtectionSwitch.isChecked());

        // A message that the module sends on its own also sets the switch, here to off.
        module.send("$[USER]%P0#");
        waitFor(() -> !activity.autoProtectionSwitch.isChecked());
    }

    @Test
    public void moduleMessagesStorePairCodeAndDelayAndConfirmSettings() throws Exception {
        connect();
        // The module sends its pair code in a $CONNECT#%…* frame, and the screen stores it.
        module.send("$CONNECT#%123456*");
        waitFor(() -> activity.prefManager.getPairCode().equals("123456"));
        // A second code frame and the start of a delay frame arrive together. The delay frame is
        // finished by the next send, so the screen must keep partial input between reads. The
        // digits 3 then 0 make a delay of 30.
        module.send("$CONNECT#%654321*$OKDEL(3");
        waitFor(() -> activity.prefManager.getPairCode().equals("654321"));
        module.send("0)#");
        waitFor(() -> activity.prefManager.getDelayTime() == 30);
        // $RECEIVED# confirms the settings with a snackbar.
        module.send("$RECEIVED#");
        waitFor(() -> "Settings Successfully Applied".equals(snackbarText()));
    }

    @Test
    public void changedSettingsGoToTheModuleOnceTheLinkIsUp() throws Exception {
        // The preferences are written before the screen exists, as the settings screen would leave
        // them.
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.setDelayTime(42);
        prefs.setSettingsChanged(true);
        connect();
        idle(3000);
        // The frame carries the delay padded to three digits, so 42 becomes 042. NNNNNN stands in
        // the code's place when no code was stored, followed by Reset0. Sending clears the changed
        // flag.
        waitFor(() -> module.commands().contains("[Sett1][042][AT+PSWD=NNNNNN][Reset0]"));
        assertFalse(prefs.isSettingsChanged());
        waitFor(() -> "Settings Successfully Applied".equals(snackbarText()));
        assertEquals(42, module.delay);
    }

    @Test
    public void aNewPairCodeOrResetAsksToRestart() throws Exception {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.setPairCode("654321");
        prefs.setReset(true);
        prefs.setDelayTime(125);
        prefs.setSettingsChanged(true);
        connect();
        idle(3000);
        // A stored code of 654321 and a reset both go into the frame, with 125 as the delay, and
        // they lead to the restart dialog.
        waitFor(() -> module.commands().contains("[Sett1][125][AT+PSWD=654321][Reset1]"));
        assertEquals("Application restart required!!", TestSupport.latestDialogTitle());
        assertTrue(module.reset);

        // A System.exit from the restart button throws instead of ending the test JVM.
        // checkPermission allows everything, so the manager can be removed again in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            TestSupport.latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle(0);
            // Getting here means no exit was attempted.
            fail("the app did not restart");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // The restart schedules an alarm whose PendingIntent starts LoadingActivity. The shadows
        // expose that saved intent.
        Intent restart = shadowOf(shadowOf(activity.getSystemService(android.app.AlarmManager.class))
                .getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void aConfirmedResetIsSentOnce() throws Exception {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.setReset(true);
        prefs.setSettingsChanged(true);
        connect();
        idle(3000);
        // The first send carries the stored reset, and the module records it.
        waitFor(() -> module.reset);
        assertEquals("Application restart required!!", TestSupport.latestDialogTitle());

        // Pausing and resuming with a new delay makes the screen send settings again on resume.
        controller.pause();
        prefs.setDelayTime(30);
        prefs.setSettingsChanged(true);
        controller.resume();
        // Idles on each poll so the looper can run between checks.
        waitFor(() -> {
            idle(100);
            return module.commands().contains("[Sett1][030][AT+PSWD=NNNNNN][Reset0]");
        });
        // The second frame carries Reset0, so the confirmed reset is not sent again and the
        // module's reset flag is false.
        assertFalse(module.reset);
    }

    @Test
    public void drawerOpensScreensAndSwitchesLanguage() throws Exception {
        connect();
        Menu menu = activity.navigationView.getMenu();
        // Each drawer item with the class it must start. Here Settings leads to SettingsActivity,
        // while the demo drawer leads to the demo settings.
        Object[][] items = {{R.id.faqs, FAQsActivity.class}, {R.id.contact, ContactActivity.class},
                {R.id.other_smart_devices, OtherDevicesActivity.class}, {R.id.settings, SettingsActivity.class},
                {R.id.about, UnicornDevicesActivity.class}};
        for (Object[] item : items) {
            menu.performIdentifierAction((Integer) item[0], 0);
            assertEquals(((Class<?>) item[1]).getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The social icon starts a VIEW intent; its target is not checked.
        menu.performIdentifierAction(R.id.facebook_icon, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // Picking Urdu stores the choice in PrefManager, swaps the check icons and switches the
        // status image and button text.
        menu.performIdentifierAction(R.id.urdu, 0);
        assertTrue(activity.prefManager.isUrdu());
        assertEquals(R.drawable.ic_check_box_24dp, resId(menu.findItem(R.id.urdu).getIcon()));
        assertEquals(R.drawable.ic_check_box_outline_blank_24dp, resId(menu.findItem(R.id.english).getIcon()));
        assertEquals(R.drawable.disabled_text_urdu, resId(activity.statusImageView.getDrawable()));
        assertFalse(((Button) activity.findViewById(R.id.connect_btn_id)).getText().toString().startsWith("Connect"));

        menu.performIdentifierAction(R.id.english, 0);
        assertFalse(activity.prefManager.isUrdu());
        assertEquals(R.drawable.ic_check_box_24dp, resId(menu.findItem(R.id.english).getIcon()));
        assertEquals("Connected", ((Button) activity.findViewById(R.id.connect_btn_id)).getText().toString());
    }

    @Test
    public void backClosesTheDrawerAndWaitsForUnsentSettings() throws Exception {
        connect();
        // The screen is marked as not the task root before back is pressed.
        shadowOf(activity).setIsTaskRoot(false);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        java.util.List<Integer> states = new java.util.ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                states.add(state);
            }
        });
        // With the drawer open, back starts closing it, reaching STATE_SETTLING, and keeps the
        // screen.
        activity.onBackPressed();
        assertTrue(states.contains(DrawerLayout.STATE_SETTLING));
        assertFalse(activity.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);

        // While settings are still unsent, back keeps the screen open. Once the flag is clear,
        // back finishes it.
        activity.prefManager.setSettingsChanged(true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.prefManager.setSettingsChanged(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
