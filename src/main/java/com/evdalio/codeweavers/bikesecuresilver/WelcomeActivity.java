/*
 * Runs a seven-page onboarding pager on first launch; on later launches it moves straight on via
 * openMainScreen. Page 2 is the agreement, page 4 switches Bluetooth on and refreshes pairing,
 * page 5 is a waiting page that is skipped when already paired or otherwise opens the system
 * Bluetooth settings, and page 6 ends the flow. waitingPage and pageIndex are shared between the
 * page listener and the lifecycle methods: after returning from settings, onResume rechecks
 * pairing and moves forward or back a page. openMainScreen clears the first-time flag and opens
 * MainActivity or the pattern lock screen.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class WelcomeActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private WelcomePagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    private int[] layouts;
    private Button btnNext;
    private PrefManager prefManager;
    private static String TAG = "WELCOME";
    Button TryItBtn, BuyItBtn,UseItBtn;
    CheckPairedDevice checkPairedDevice;
    /**
     * True only while the user has been sent to Bluetooth settings from the waiting page; onPause
     * and checkPairingStatus read it.
     */
    boolean waitingPage = false;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Holds the last of page 4 or page 6 that was selected, which tells the listener which way to
     * skip past page 5.
     */
    int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize classes
        prefManager = new PrefManager(this);
        checkPairedDevice = new CheckPairedDevice(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // finish does not return, so the rest of onCreate still runs after the main screen is
        // started.
        if (!prefManager.isFirstTime()) {
            Log.i(TAG, "Not first time launch.");
            Log.i(TAG,"MainActivity Started From Welcome Activity");
            openMainScreen();
            finish();
        }
        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnNext = findViewById(R.id.btn_next);

        //initializing layout elements
        setIds();
        // layouts of all screens
        layouts = new int[]{
                R.layout.welcome_1_state_of_art_hardware,
                R.layout.welcome_2_easy_and_elegant,
                R.layout.welcome_3_agreement,
                R.layout.welcome_4_goto_different_screen,
                R.layout.welcome_5_lets_connect_to_car,
                R.layout.welcome_6_waiting_to_connect,
                R.layout.welcome_7_ready};



        // adding bottom dots
        updateDots(0);

        //making status bar transparent
        setTransparentStatusBar();


        myViewPagerAdapter = new WelcomePagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the last page, index 6, current becomes 7, which is not below 7, so the main
                // screen opens.
                int current = getPageIndex(1);

                if (current < layouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    openMainScreen();
                }
            }
        });

    }

    //	viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            Log.i(TAG,"Position is " +position);
            // With seven layouts this is index 2, the agreement page.
            if (position == layouts.length - 5) {
                // first agreement page
                Log.i(TAG, "Agreement page ");
                btnNext.setText(getString(R.string.agreement));
            } else if (position == layouts.length - 1) {
                // last page: show the start text on the button
                btnNext.setText(getString(R.string.start));
                pageIndex = position;

            }
            else if (position == layouts.length - 2) {
                // waiting-to-connect page: skip it when already paired
                if (checkPairedDevice.isPaired()) {
                    Log.i(TAG, "W-1");
                    // Coming back from page 6 skips back to 4; coming forward from 4 skips ahead
                    // to 6. In both cases the page reached sets the button text.
                    if (pageIndex == layouts.length - 1) {
                        viewPager.setCurrentItem(getPageIndex(-1));
                    }
                    else if(pageIndex == layouts.length -3){
                        viewPager.setCurrentItem(getPageIndex(1));
                    }
                    return;

                } else {
                    Log.i(TAG, "W-00");
                    // Set before leaving for settings so that onPause keeps Bluetooth on and
                    // onResume knows to recheck pairing.
                    waitingPage=true;
                    Log.i(TAG, "Launching Bluetooth Settings");
                    openBluetoothSettings();
                }

                btnNext.setText(getString(R.string.next));
            } else if (position == layouts.length - 3) {
                pageIndex = position;
                btnNext.setText(getString(R.string.next));
                    // Bluetooth is switched on before the refresh so that the bonded devices can
                    // be read.
                    bluetoothAdapter.enable();
                    checkPairedDevice.refreshPairedDevices();
                    if (checkPairedDevice.isPaired()) {
                        Toast.makeText(getBaseContext(), "Your device is already paired!", Toast.LENGTH_SHORT).show();

                    }

            }
            else {
                Log.i(TAG,"W-01  ");
                btnNext.setText(getString(R.string.next));
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

    };

    /**
     * Offset from the current page: -1 gives the previous page and 1 gives the next.
     */
    private int getPageIndex(int i) {
        return viewPager.getCurrentItem() + i;
    }


    private void updateDots(int currentPage) {
        // All dot views are removed and rebuilt on every call, and only the current page's dot
        // gets the dark colour.
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.dot_light_screen2));
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(getResources().getColor(R.color.dot_dark_screen2));
    }


    private void openMainScreen() {
        // The first-time flag is copied to AppState and then cleared in preferences, so the next
        // launch skips this screen.
        if (prefManager.isFirstTime()) {
            AppState.firstTimeLaunch = true;
            prefManager.setFirstTime(false);
        } else {
            AppState.firstTimeLaunch = false;
        }
        Intent intent;
        // An empty saved pattern goes straight to MainActivity; any stored pattern goes to the
        // pattern lock screen first.
        if (prefManager.getPattern().equals("")) {
                intent = new Intent(this, MainActivity.class);
            } else {
            Log.i(TAG,"prefManager.getPattern_pref() = "+prefManager.getPattern());
                intent = new Intent(this, PatternLockUse.class);
            }
            startActivity(intent);
            finish();
        }

    private void setTransparentStatusBar() {
        // setStatusBarColor exists only from API 21, so older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Any failure to launch the link is caught and ignored without a message.
     */
    public void BuyIt(View v) {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.northwind.example/"));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void TryIt(View v) {
        Intent intentDemo = new Intent(this, DemoActivity.class);
        startActivity(intentDemo);
    }
    /**
     * Moves one page forward, the same as the next button on a page that is not the last.
     */
    public void UseIt(View v) {
        viewPager.setCurrentItem(getPageIndex(1));
    }

    /**
     * Inflates each page on demand from layouts[position]; an inflation error is logged and null
     * is returned for that page.
     */
    public class WelcomePagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(layouts[position], container, false);
                Log.i(TAG,"Layout inflating in MyViewPagerAdapter" + "Position is = " +position);
                container.addView(view);
                return view;
            } catch (Exception e) {
                Log.i(TAG, "Exception is " + e);
                return null;
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    public void openBluetoothSettings() {
        Intent intentOpenBluetoothSettings = new Intent();
        intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intentOpenBluetoothSettings);
    }

    void setIds() {
        Log.i(TAG,"SetIds in WelcomeActivity");
        TryItBtn = findViewById(R.id.try_it_btn_id);
        BuyItBtn = findViewById(R.id.buy_it_btn_id);
        UseItBtn= findViewById(R.id.use_it_btn_id);
    }
    /**
     * Acts only after a trip to settings from the waiting page. If paired, it moves forward to the
     * final page; if not, it moves back to the connect page. Either way it clears waitingPage.
     */
    public void checkPairingStatus() {

        Log.i(TAG, "W-2");

            checkPairedDevice.refreshPairedDevices();
            Log.i(TAG, "W-3"+"checkPairedDevice.isPaired()= "+checkPairedDevice.isPaired()+"waitingPage= "+ waitingPage);
            if (checkPairedDevice.isPaired() && waitingPage) {
                Toast.makeText(this, "Device Already Paired", Toast.LENGTH_SHORT).show();
                waitingPage = false;
                    viewPager.setCurrentItem(getPageIndex(1));
            } else if (!checkPairedDevice.isPaired() && waitingPage) {
                Log.i(TAG, "W-4");
                waitingPage = false;
                viewPager.setCurrentItem(getPageIndex(-1));
            }

        }

    @Override
    protected void onPause() {
        // Bluetooth is switched off on every pause, except while the user pairs in Bluetooth
        // settings, and requested on again on resume, after the pairing check.
        if (!waitingPage) {
            // Skipped while waitingPage is set, so Bluetooth stays on while the user pairs.
            bluetoothAdapter.disable();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(TAG,"onResume in Welcome Activity");
        // Pairing is checked before Bluetooth is requested on again.
        checkPairingStatus();
        bluetoothAdapter.enable();
        super.onResume();
    }
}
