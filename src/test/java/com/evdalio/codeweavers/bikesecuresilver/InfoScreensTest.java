/*
 * Robolectric tests that open each info screen the way a drawer click does. They check its toolbar
 * title, its content and how back or up leave it, and also test the debug screen's menu toggle.
 * openFromDrawer builds the activity named by the intent the demo drawer started, so these tests
 * also cover which class each drawer item leads to. pull drives SwipeRefreshLayout with raw touch
 * events and calls its listener by hand. The web view tests then finish pages through the shadow's
 * WebViewClient and count reloads.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

/** J15, J17, J18, J19: the info screens, opened from the demo drawer, and the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * The cast is unchecked because erasure moves the real check to the caller's assignment. A
     * wrong drawer mapping therefore shows up as a ClassCastException in the test that called
     * this.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openFromDrawer(int itemId) {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        demo.onNavigationItemSelected(((NavigationView) demo.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
        Intent intent = shadowOf(demo).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turned into an assertion failure so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static String title(Activity activity, int toolbarId) {
        return ((Toolbar) activity.findViewById(toolbarId)).getTitle().toString();
    }

    /** FAQs: the toolbar title, the text, and up goes back. */
    @Test
    public void faqs() {
        FAQsActivity faqs = openFromDrawer(R.id.faqs);
        assertEquals("FAQs", title(faqs, R.id.toolbar));
        // The text is found by position: it is the first child of the view that follows the
        // toolbar in the toolbar's parent. Changing that layout order breaks this lookup.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) faqs.findViewById(R.id.toolbar).getParent()).getChildAt(1);
        TextView text = (TextView) scroll.getChildAt(0);
        assertEquals(faqs.getString(R.string.faqs_text), text.getText().toString());
        // Requires the text to be laid out and visible with a real height, not merely set.
        assertTrue(text.isShown() && text.getHeight() > 0);
        assertFalse(faqs.isFinishing());
        // Robolectric delivers the up arrow as a click on android.R.id.home, and the screen then
        // finishes.
        shadowOf(faqs).clickMenuItem(android.R.id.home);
        assertTrue(faqs.isFinishing());
    }

    /** Other Smart Devices: loads the url, pull to refresh reloads, back walks the history, the bar hides on load. */
    @Test
    public void otherSmartDevices() throws Exception {
        OtherDevicesActivity other = openFromDrawer(R.id.other_smart_devices);
        assertEquals("Other Smart Devices", title(other, R.id.toolbarMoreDevice));
        WebView web = other.findViewById(R.id.webview_id);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(OtherDevicesActivity.url, shadow.getLastLoadedUrl());
        View bar = other.findViewById(R.id.progressBar_othersActivity);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The shadow loads nothing, so the page-finished callback is called by hand. That callback
        // is what hides the progress bar.
        shadow.getWebViewClient().onPageFinished(web, OtherDevicesActivity.url);
        assertEquals(View.GONE, bar.getVisibility());

        SwipeRefreshLayout swipe = other.findViewById(R.id.swipelayout_otherActivity);
        pull(swipe);
        assertEquals(1, shadow.getReloadInvocations());

        // History entries are pushed by hand. With a page behind the current one, back goes back
        // in the WebView and keeps the screen. At the first page, back finishes it.
        shadow.pushEntryToHistory(OtherDevicesActivity.url);
        shadow.pushEntryToHistory("https://www.smartdevices.example/lock");
        other.onBackPressed();
        assertEquals(OtherDevicesActivity.url, web.getOriginalUrl());
        assertFalse(other.isFinishing());
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    /**
     * Pulls the page down as a finger does. A pull that starts a refresh calls the listener, which
     * the layout does at the end of an animation that Robolectric does not run.
     */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Remembered so the listener is called only for a pull that starts a refresh. A pull made
        // while a refresh is already running does not call it.
        boolean wasRefreshing = swipe.isRefreshing();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 10 and moves in 10-pixel steps to 400, far enough for the
        // layout to start refreshing. Each event's time grows with y.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 400; y += 10) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        if (!wasRefreshing && swipe.isRefreshing()) {
            // The listener is read from the support library's private mListener field. If that
            // field is renamed, this throws NoSuchFieldException.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        }
    }

    /** Once the reloaded page has finished, the spinner stops and the next pull reloads again. */
    @Test
    public void everyPullReloadsOnceThePageHasLoaded() throws Exception {
        OtherDevicesActivity other = openFromDrawer(R.id.other_smart_devices);
        WebView web = other.findViewById(R.id.webview_id);
        SwipeRefreshLayout swipe = other.findViewById(R.id.swipelayout_otherActivity);
        pull(swipe);
        // Finishing the page must stop the spinner. Otherwise the second pull would find a refresh
        // running and start none.
        shadowOf(web).getWebViewClient().onPageFinished(web, OtherDevicesActivity.url);
        assertFalse(swipe.isRefreshing());
        pull(swipe);
        // Two reloads in total, one for each pull.
        assertEquals(2, shadowOf(web).getReloadInvocations());
    }

    /** About: the card opens the web link, or shows a toast when nothing can open it. */
    @Test
    public void about() {
        UnicornDevicesActivity about = openFromDrawer(R.id.about);
        assertEquals("Northwind Labs", title(about, R.id.toolbar));
        View card = about.findViewById(R.id.WebLinkCardView1);
        // By default Robolectric does not check that any activity can handle an intent, so the
        // VIEW intent is recorded as started.
        card.performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.northwind.example/"), web.getData());

        // From here on, intents that nothing resolves make startActivity fail, and the screen
        // answers with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        card.performClick();
        assertEquals("A problem occurred while opening this link.", ShadowToast.getTextOfLatestToast());
    }

    /** Debug: the menu item flips between "Start Test" and "Stop". */
    @Test
    public void debugMenuItemFlips() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        MenuItem item = shadowOf(debug).getOptionsMenu().findItem(R.id.start_debug_btn);
        assertEquals("Start Test", item.getTitle().toString());
        // Two selections bring the title back to where it started, so the item toggles between
        // exactly two states.
        debug.onOptionsItemSelected(item);
        assertEquals("Stop", item.getTitle().toString());
        debug.onOptionsItemSelected(item);
        assertEquals("Start Test", item.getTitle().toString());
    }
}
