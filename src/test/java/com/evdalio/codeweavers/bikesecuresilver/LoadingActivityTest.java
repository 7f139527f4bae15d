/*
 * Checks the splash screen as the launcher starts it. The test resolves the launcher intent
 * through the manifest, opens LoadingActivity with it, and confirms that Bluetooth gets turned on.
 * It then advances the main looper to show that WelcomeActivity starts close to two seconds later
 * and not before. A second test reads the no-history flag straight from the manifest.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the splash, started as the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void launcherTurnsBluetoothOnAndOpensWelcomeAfterTwoSeconds() throws Exception {
        // Bluetooth starts off so the test can see the splash turn it on while it is being
        // created.
        BluetoothAdapter.getDefaultAdapter().disable();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(LoadingActivity.class.getName(), info.activityInfo.name);

        // The splash is built with the same launcher intent the system would use.
        Activity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // Nothing has started at 1.9 s, and another 0.2 s brings WelcomeActivity. The delay
        // therefore falls between 1.9 and 2.1 s.
        TestSupport.idle(1900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        TestSupport.idle(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Back from the screen the splash opened leaves the app: Android keeps no history of the splash. */
    @Test
    public void splashKeepsNoHistory() throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), LoadingActivity.class), 0);
        // This flag comes from the activity's noHistory attribute in the manifest.
        assertTrue((info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
    }
}
