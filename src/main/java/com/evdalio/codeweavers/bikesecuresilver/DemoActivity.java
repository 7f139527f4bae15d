/*
 * Main demo screen: a navigation drawer opens the other screens and switches the shared
 * AppState.isUrdu language flag, while a press-and-hold on the secure button toggles a local armed
 * flag. Pressing down starts a progress animation, a one-shot battery read and a 1010 ms timer;
 * releasing or cancelling the touch first resets the progress and cancels the timer, so only a
 * full hold toggles. When the timer ends it disarms, or arms if the last battery reading is at
 * least 15%, and otherwise shows a low-battery dialog. The view helpers pick English or Urdu
 * resources from isUrdu and armed.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class DemoActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Logger Tag
     */
    private static String TAG = "Main";

    /**
     * View objects
     */
    public ImageButton secureButton;
    ProgressBar progressBar;
    Button connectButton;
    NavigationView navigationView;
    ImageView statusImage;

    /**
     * Hold timer and progress animation
     */
    CountDownTimer countDownTimer;
    ObjectAnimator progressAnimator;
    /**
     * Local state flags
     */
    boolean armed = false;
    boolean pending = false;
    /**
     * Last battery percentage read by registerBatteryReceiver; it starts at 0, below the 15%
     * arming threshold, and keeps its old value when a reading is invalid.
     */
    int batteryLevel = 0;


    private AlphaAnimation blinkAnimation = new AlphaAnimation(1, 0.3f );

    /**
     * Hold time in ms: the progress animation runs from 0 to this value over this many
     * milliseconds, so the animated value tracks elapsed hold time one to one.
     */
    int holdDuration = 1000;
    /**
     * 1000 + 10 = 1010 ms, so the toggle in onFinish fires just after the progress animation
     * reaches its end value.
     */
    int timerMillis = holdDuration + 10;
    /**
     * onTick is empty, so the tick interval does not change behaviour.
     */
    int tickMillis = 505;


    /**
     * Reads the battery level once: ACTION_BATTERY_CHANGED is sticky, so the current status is
     * delivered after registration, and the receiver unregisters itself on that first delivery.
     * Each touch-down registers a fresh one-shot receiver.
     */
    private void registerBatteryReceiver() {
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                context.unregisterReceiver(this);
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int level = -1;
                // Both extras default to -1 when missing, and the scale check also avoids dividing
                // by zero. Example: level 45 with scale 100 gives 45, and level 3 with scale 5
                // gives 60.
                if (rawlevel >= 0 && scale > 0) {
                    level = (rawlevel * 100) / scale;
                    batteryLevel = level;
                }

                Log.i(TAG, "Battery Level Remaining: " + level + "%");
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.faqs) {
            // Open FAQs Activity
            Intent faqsActivity = new Intent(this, FAQsActivity.class);
            startActivity(faqsActivity);
        }else if (id == R.id.contact){
            // Open Contact Activity
            Intent contactActivity = new Intent(this, ContactActivity.class);
            startActivity(contactActivity);
        }else if (id == R.id.other_smart_devices) {
            //Open Smart Devices Activity
            Intent intent = new Intent(this, OtherDevicesActivity.class);
            startActivity(intent);
        } else if (id == R.id.settings) {
            // Open settings Activity
            Intent settingsActivity = new Intent(this, SettingsActivity_forDemo.class);
            startActivity(settingsActivity);
        }
        else if (id == R.id.facebook_icon) {
            // Open the Facebook page in the app, falling back to the browser
            try {
                // The first intent uses an app URI scheme; if no installed app handles it,
                // startActivity throws and the catch opens the same page over https instead.
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("fb://facewebmodel/f?href=" + "http://www.facebook.com//examplebrandpage/")));
            } catch (Exception e) {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://www.facebook.com/examplebrandpage/")));
            }

        }else if (id == R.id.urdu) {
            // Switch to urdu
            AppState.isUrdu = true;
            // isUrdu selects the Urdu texts and images throughout this class. Checking one
            // language item unchecks the other.
            item.setIcon(R.drawable.ic_check_box_24dp);
            // navigationView is set in onCreate before this listener is registered, so it is
            // available here to uncheck the other language item.
            MenuItem englishItem = navigationView.getMenu().findItem(R.id.english);
            englishItem.setIcon(R.drawable.ic_check_box_outline_blank_24dp);
            updateConnectionText();
        } else if (id == R.id.english) {
            // Switch to english
            AppState.isUrdu = false;
            item.setIcon(R.drawable.ic_check_box_24dp);
            MenuItem urduItem = navigationView.getMenu().findItem(R.id.urdu);
            urduItem.setIcon(R.drawable.ic_check_box_outline_blank_24dp);
            updateConnectionText();
        } else if (id == R.id.about) {
            // Open about Activity
            Intent intent = new Intent(this, UnicornDevicesActivity.class);
            startActivity(intent);
        }

        // Every selection, including ones that start another activity, closes the drawer;
        // returning true shows the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }


    void bindViews() {
        secureButton = findViewById(R.id.secureBtn);
        progressBar = findViewById(R.id.circular_progress_bar);
        statusImage = findViewById(R.id.immobilzer_text_imageview);
    }

    /**
     * connectButton is bound in onCreate rather than in bindViews, so this must run after onCreate
     * has set it. In both languages the status image follows armed.
     */
    void updateConnectionText(){
        if(!AppState.isUrdu) {
            connectButton.setText("Connected");

            if (armed)
                statusImage.setImageResource(R.drawable.active_text_english);
            else
                statusImage.setImageResource(R.drawable.disabled_text_english);
        }
        else if (AppState.isUrdu) {
            // Urdu-mode label, given as escaped Unicode, in place of "Connected".
            connectButton.setText("\u0631\u0627\u0628\u0637\u06c1 \u0645\u0646\u0633\u0644\u06a9 \u06be\u06d2");

            if (armed)
                statusImage.setImageResource(R.drawable.active_text_urdu);
            else
                statusImage.setImageResource(R.drawable.disabled_text_urdu);
        }

    }

    /**
     * Off state: disabled background plus the disabled caption image in the current language.
     * showEnabled mirrors it with the active resources.
     */
    void showDisabled(){
        secureButton.setBackgroundResource(R.drawable.disabled);

        if(!AppState.isUrdu)
            statusImage.setImageResource(R.drawable.disabled_text_english);
        else
            statusImage.setImageResource(R.drawable.disabled_text_urdu);
    }

    void showEnabled(){
        secureButton.setBackgroundResource(R.drawable.enabled);
        if (!AppState.isUrdu)
            statusImage.setImageResource(R.drawable.active_text_english);
        else
            statusImage.setImageResource(R.drawable.active_text_urdu);
    }

    void setupSecureButton(){
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        MediaPlayer mediaPlayerState;
        mediaPlayerState = MediaPlayer.create(this, R.raw.carlock);
        MediaPlayer mediaPlayerStateB;
        mediaPlayerStateB = MediaPlayer.create(this, R.raw.carlock_short);

        blinkAnimation.setDuration(600);
        blinkAnimation.setRepeatCount(2);

        secureButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new animator and timer are created on each press and kept in fields, so
                    // the UP or CANCEL event of the same gesture can cancel them.
                    progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, holdDuration);
                    progressAnimator.setDuration(holdDuration);
                    progressAnimator.start();
                    Log.i(TAG, "Yes111111111111111" + progressBar.getProgress());

                    // Read the current battery level
                    registerBatteryReceiver();
                    // Start the timer; toggling happens once the button is held long enough
                    countDownTimer = new CountDownTimer(timerMillis, tickMillis) {
                        @Override
                        public void onTick(long l) {}

                        @Override
                        public void onFinish() {
                            // Disarming needs no battery check. Arming needs batteryLevel of at
                            // least 15, so 15 arms and 14 falls through to the dialog. Because
                            // batteryLevel starts at 0, arming depends on a battery reading having
                            // arrived before the timer ends.
                            if(armed) {
                                secureButton
                                        .setBackgroundResource(R.drawable.disabled);
                                showDisabled();
                                vibrator.vibrate(800);
                                armed = false;
                            } else if (!armed && batteryLevel >= 15){
                                showEnabled();
                                secureButton
                                        .setBackgroundResource(R.drawable.enabled);
                                vibrator.vibrate(800);
                                armed = true;
                            } else {
                                // Arming refused due to low battery
                                if(batteryLevel < 15 ) {
                                    // Non-cancelable dialog: only the OK button closes it. The
                                    // English text gets a title, and the Urdu text is shown
                                    // without one.
                                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(DemoActivity.this);
                                    String message = "According to your settings, you cannot turn Smart Security On when mobile phone's battery level is below 15%.";

                                    // Urdu selected
                                    if(AppState.isUrdu) {
                                        message = "\u0622\u067e \u0645\u0648\u0628\u0627\u0626\u0644 \u06a9\u0627 \u0628\u06cc\u0679\u0631\u06cc \u0644\u06cc\u0648\u0644 15\u066a \u0633\u06d2 \u06a9\u0645 \u06be\u0648\u0646\u06d2 \u067e\u0631 \u0633\u0645\u0627\u0631\u0679 \u0633\u06a9\u06cc\u0648\u0631\u0679\u06cc \u0622\u0646 \u0646\u06be\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2!";
                                    } else {
                                        builder.setTitle("Low Battery Alert!");
                                    }

                                    // The message stays the English text unless isUrdu selected
                                    // Urdu above.
                                    builder.setMessage(message);

                                    builder.setCancelable(false);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        }
                    }.start();



                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    Log.i(TAG, "progress is" + progressBar.getProgress());

                    // Resetting progress to 0 on release means a short press leaves no partial
                    // ring; cancelling the timer before it finishes is what prevents a toggle.
                    progressBar.setProgress(0);
                    progressAnimator.cancel();
                    countDownTimer.cancel();

                }
                // Returning true consumes the DOWN event, which keeps the later UP and CANCEL
                // events of the gesture coming to this listener.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bindViews();

        connectButton = findViewById(R.id.connect_btn_id);
        connectButton.setBackgroundColor(getResources().getColor(R.color.colorConnectBtn));
        connectButton.setText("Connected");


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_black_horse_1);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's drawer icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // navigationView must be bound before any drawer item is picked, because the language
        // handlers look up the other language item through it.
        navigationView.setNavigationItemSelectedListener(this);

        // Runs last, after bindViews has set secureButton and progressBar, which the touch
        // listener uses.
        setupSecureButton();
    }
}
