/*
 * Runs the main screen of a phone app that pairs with one Bluetooth security module, sends it text
 * commands through an ActivityHelper, and shows the module's replies on a hold-to-toggle secure
 * button, a status image, a connect button and an auto-protection switch. Replies arrive as text
 * chunks on messageHandler, which buffers them and calls one handler per recognised token; those
 * handlers persist flags in PrefManager and close the progress dialogs that the commands opened.
 * AppState.connected is the shared link flag: the system ACL broadcasts, the sync timeout and the
 * local "ChangeFltBtnColor" broadcast change or read it, and every UI refresh method reads it. The
 * order is fixed: onCreate registers the Bluetooth receiver, creates the handler and wires views;
 * onResume registers the local receiver and, after a delay, turns Bluetooth on and connects;
 * onPause closes the link and unregisters the local receiver.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private static String logTag = "Main";
    /**
     * Used twice: as the first delay before the startup check in onResume and as the interval
     * between re-checks while the adapter is still turning on.
     */
    private static int startupDelayMs = 2000;
    /**
     * Static so that text chunks can be posted to the current screen's handler; it is assigned in
     * onCreate, so it stays null until the first onCreate and is replaced by each later one.
     */
    public static Handler messageHandler;
    public ImageButton secureButton;
    boolean smartSecurityOn = false;
    PrefManager prefManager;
    ActivityHelper bluetoothConnection;
    ProgressBar progressBar;
    AlertDialog alertDialog;
    BluetoothDevice pairedDevice = null;
    IntentFilter bluetoothFilter;
    CheckPairedDevice deviceStateChecker;
    Handler startupHandler;
    /**
     * Shared by the "Processing" dialog timer and the settings-applying timer, so it only refers
     * to whichever of the two was started last.
     */
    CountDownTimer waitTimer;
    ProgressDialog waitDialog;
    ProgressDialog connectingDialog;
    ProgressDialog settingsApplyingDialog;
    NavigationView navigationView;
    ProgressDialog syncDataDialog;
    CountDownTimer syncTimer;
    private BluetoothAdapter bluetoothAdapter = null;
    boolean settingsSent = false;
    private AlphaAnimation blinkAnimation = new AlphaAnimation(1, 0.3f);
    /**
     * Length of the progress animation that fills the bar from 0 to 1000 while the secure button
     * is held down.
     */
    int holdDurationMs = 1000;
    /**
     * Refers either to the hold-to-toggle command timer or to the 3-second settings send timer,
     * whichever was started last; lifting a finger off the secure button cancels the timer it
     * refers to at that moment.
     */
    CountDownTimer holdTimer;
    CountDownTimer autoProtectionTimer;
    /**
     * At 1010 ms the command timer ends just after the 1000 ms bar animation, so lifting the
     * finger before the bar fills cancels the command. The battery receiver registered on the same
     * touch also gets this time to set batteryLevel.
     */
    int batteryCheckMs = 1010;
    int tickIntervalMs = 505;
    /**
     * Progress value the bar returns to when the hold ends early.
     */
    final int initialState = 0;
    BroadcastReceiver localReceiver;
    Button connectButton;
    ImageView statusImageView;
    ObjectAnimator holdAnimator;
    /**
     * Set by the switch's touch listener and consumed by its checked-change listener. This lets
     * user toggles, which send a command, be told apart from setChecked calls made by the code,
     * which must not send one.
     */
    static Boolean touchedAutoProtection = false;
    SwitchCompat autoProtectionSwitch;
    /**
     * Holds received text across messages until a '#' arrives; the handler in onCreate trims it
     * after each pass.
     */
    private StringBuilder receivedBuffer = new StringBuilder();
    boolean connecting = false;
    /**
     * Battery percentage reported last by registerBatteryReceiver; stays 0 until the first report
     * arrives.
     */
    int batteryLevel = 0;
    /**
     * Built by sendSavedSettingsToCar and read later by its timer's onFinish, so the value sent is
     * the one built just before the timer started.
     */
    String settingsPayload = "aaa";
    /**
     * Four bracketed fields for the settings message: command, delay, pair code and reset flag,
     * joined in index order.
     */
    String[] commandParts = {"", "", "", "[Reset0]"};
    /**
     * Last auto-protection state reported by the module; the 5-second revert timers put the switch
     * back to this value when no reply cancels them.
     */
    Boolean autoProtectionState = false;
    /**
     * Registered in onCreate for the ACL actions added to bluetoothFilter. It tracks the
     * system-level link, flips AppState.connected and refreshes the controls to match.
     */
    final private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.d(logTag, "onReceive: ACTION_FOUND");
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

                // Set before the UI calls below because enableControls and updateConnectButtonText
                // read it.
                AppState.connected = true;

                enableControls();
                Log.d(logTag, "onReceive: ACTION_ACL_CONNECTED");
                updateConnectButtonText();

                // This dialog stays open until the module's auto-protection reply cancels it or
                // the AppState.timeoutMillis timer runs out.
                showSynchronizingDataDialog();

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.d(logTag, "onReceive: ACTION_DISCOVERY_FINISHED");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                Log.d(logTag, "onReceive: ACTION_ACL_DISCONNECT_REQUESTED");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                cancelConnectingDialog();
                Log.d(logTag, "onReceive: ACTION_ACL_DISCONNECTED");
                try {
                    // Failures are only logged, so the flag and the controls below are still
                    // updated when the broadcast cannot be sent.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("DisconnectConfirm"));
                } catch (Exception e) {
                    Log.d(logTag, "onReceive: Exception is " + e.getMessage());
                }

                // Cleared before disableControls and updateConnectButtonText so the button shows
                // the disconnected text and colours.
                AppState.connected = false;

                disableControls();
                updateConnectButtonText();
            }
        }
    };

    /**
     * Runs on "$OFF#": it stores the unarmed flag, closes the "Processing" dialog opened by the
     * hold command and shows the unarmed images.
     */
    private void onSecurityOff() {
        prefManager.setSecure(false);
        cancelWaitProgressDialog();
        setDisabledImage();
    }

    /**
     * Runs on "$RECEIVED#"; closing the dialog here also stops its 9-second failure timer at the
     * next tick.
     */
    private void onSettingsApplied() {
        showSnackbar("Settings Successfully Applied", Snackbar.LENGTH_LONG);
        cancelSettingsApplyingDialog();
    }

    /**
     * Reads the whole buffer, not only the text up to the last '#', and takes the text between the
     * first '%' and the first '*'. For "$CONNECT#%4321*#" that gives "4321". With no '*',
     * substring throws and the stored pair code is left unchanged; with no '%', the text starts at
     * index 0.
     */
    private void onPasswordReceived() {
        String pinString = "";
        try {
            pinString = receivedBuffer.substring(receivedBuffer.indexOf("%") + 1,
                    receivedBuffer.indexOf("*"));
            prefManager.setPairCode(pinString);
        } catch (Exception e) {

        }

        Log.i(logTag, "password set");
    }

    /**
     * Dismiss is wrapped because the window may already be gone when the activity is finishing.
     */
    private void cancelConnectingDialog() {
        if (connectingDialog != null && connectingDialog.isShowing()) {
            try {
                connectingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(logTag, "cancelConnectingProgressDialog: ");
        }
    }

    private void cancelSettingsApplyingDialog() {
        if (settingsApplyingDialog != null && settingsApplyingDialog.isShowing()) {
            settingsApplyingDialog.cancel();
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so the screen reacts to
     * "ChangeFltBtnColor" only while it is resumed. Each call creates a new receiver and stores it
     * in localReceiver, which is what unregister removes.
     */
    private void registerLocalBroadcastReceiver() {
        localReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // Redraws every control from AppState and the preferences, then sends any
                        // pending settings. That send only happens if settings changed and
                        // AppState.connected is true.
                        updateConnectButtonText();
                        updateConnectButtonColor();
                        updateControlsState();
                        updateSecureImage();
                        syncSwitchState();
                        sendSavedSettingsToCar();

                        cancelConnectingDialog();


                    }
                };

        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, new IntentFilter("ChangeFltBtnColor"));
        Log.d(logTag, "registerLocalBroadcastReceiver: ");

    }

    /**
     * Must follow a registerLocalBroadcastReceiver call, because it removes the receiver stored in
     * localReceiver.
     */
    private void unregisterLocalBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        Log.d(logTag, "unregisterLocalBroadcastReceiver: ");
    }


///deletes the paired device info from system
    private void removeBondDevice(BluetoothDevice selectedDevice) {
        // removeBond is looked up by reflection on the device object; any failure, including a
        // missing method, is only logged.
        try {
            Method m = selectedDevice.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(selectedDevice, (Object[]) null);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
    }

//functions updates variable on received auto protection state and on flag receive changes button state
    private void onAutoProtectionStateReceived(String message) {
        // Runs on "$[USER]%" and is given the whole handled text. It stops the switch's revert
        // timer first, so the switch keeps the state reported here instead of snapping back when
        // five seconds pass.
        Log.d(logTag, "AutoProtectionStateReceived: ");
        try {
            if (autoProtectionTimer != null) {
                autoProtectionTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A state reply also counts as the end of the data sync that follows a connection, so the
        // sync dialog closes here.
        cancelDataSyncDialog();

        cancelWaitProgressDialog();

        // "P1" is checked first, so text holding both "P1" and "P0" turns the switch on. Text with
        // neither leaves both the switch and autoProtectionState unchanged.
        if (message.contains("P1")) {
            autoProtectionSwitch.setChecked(true);
            autoProtectionState = true;
        }


        else if (message.contains("P0")) {
            autoProtectionSwitch.setChecked(false);
            autoProtectionState = false;
        }

    }


///error display in form of toast on terminating

    private void showErrorAndExit(String error, String reason) {
        // The toast is shown before finish(), so the message is still visible after the screen
        // closes.
        Toast.makeText(this, error + " - " + reason, Toast.LENGTH_SHORT).show();
        Log.i(logTag, "Exiting Due to error");
        finish();
    }

    /**
     * Parses the digits between the first '(' and the first ')'; for example "$OKDEL(045)#" stores
     * 45. A missing bracket or non-numeric text throws from substring or parseInt, and nothing
     * here catches it.
     */
    private void onDelayTimeReceived(String receivedData) {
        int delayTime = Integer.parseInt(receivedData.substring(
                receivedData.indexOf("(") + 1, receivedData.indexOf(")")));
        prefManager.setDelayTime(delayTime);
    }


    /**
     * Shown from onCreate before its early return. Pressing OK opens the system Bluetooth settings
     * and finishes this activity.
     */
    private void showMultipleDevicesAlert() {
        Log.d(logTag, "showPairedListDialog: ");
        alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle("Multiple Devices Alert!");
        alertDialog.setMessage("Make sure that you only have One Bike Secure Silver in your bluetooth paired list.");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
                gotoBluetoothSettings();
            }
        });
        // Closes any "Processing" dialog so it does not cover this alert.
        cancelWaitProgressDialog();
        alertDialog.show();
        // The button is read only after show(), because AlertDialog creates its buttons when it is
        // shown. Its layout is then stretched to the full dialog width.
        Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        neutralButton.setLayoutParams(layoutParams);

    }
//functions response to connect button


    private void onConnectPressed() {
        // Acts only while disconnected and only when a device address is known; the grey and red
        // look marks that a connection attempt is in progress.
        Log.i(logTag, "onConnectPressed: StaticVariables.ConnectedBool=" + AppState.connected);

        if (!AppState.connected) {
            if (AppState.deviceAddress != null) {
                Log.i(logTag, "p_1 in MainActivity");
                connectButton.setBackgroundColor(getResources().getColor(R.color.grey_floating_button));
                connectButton.setTextColor(getResources().getColor(R.color.colorRed));
                bluetoothConnection.connectWithCar();
            }

        }

    }


    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state as soon
     * as it is registered. It updates batteryLevel before the 1010 ms hold timer reads it.
     */
    private void registerBatteryReceiver() {
        //register for battery state
        registerReceiver(
                new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Unregisters itself on its first delivery, so each press of the secure
                        // button adds one receiver that fires once.
                        context.unregisterReceiver(this);
                        int rawlevel = intent.getIntExtra("level", -1);
                        int scale = intent.getIntExtra("scale", -1);
                        int level = -1;
                        // Integer percentage: raw 45 on scale 50 gives 90. When either extra is
                        // missing, batteryLevel keeps its previous value.
                        if (rawlevel >= 0 && scale > 0) {
                            level = (rawlevel * 100) / scale;
                            batteryLevel = level;
                        }
                        Log.i(logTag, "Battery Level Remaining: " + level + "%");
                    }
                },
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }


    /**
     * Runs on "$ONN#": it stores the armed flag, closes the "Processing" dialog and shows the
     * armed images.
     */
    private void onSecurityOn() {
        prefManager.setSecure(true);
        cancelWaitProgressDialog();
        setEnabledImage();
    }


    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK unpairs the device stored in
     * AppState.deviceAddress and restarts the process.
     */
    void showRestartDialog() {

        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
        dialogbuilder.setTitle("Application restart required!!");
        dialogbuilder.setMessage("Click OK to restart application.");
        dialogbuilder.setCancelable(false);
        dialogbuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Builds a device object from the stored address; removeBondDevice then removes
                // that pairing.
                pairedDevice = bluetoothAdapter.getRemoteDevice(AppState.deviceAddress);
                removeBondDevice(pairedDevice);

                restartApplication();
            }
        });


        dialogbuilder.show();

    }

    /**
     * Schedules LoadingActivity one second ahead with AlarmManager and then ends the process, so
     * the app starts again cold. FLAG_CANCEL_CURRENT replaces any earlier pending intent that uses
     * the same request code.
     */
    void restartApplication() {
        PendingIntent intent = PendingIntent.getActivity(this, 123456, new Intent(this, LoadingActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, intent);
        System.exit(0);
    }

    /**
     * Does nothing but log unless settings have changed and the link is up. Otherwise it builds
     * the four-field message and sends it after 3 seconds, with an "Applying Settings" dialog
     * shown meanwhile.
     */
    public void sendSavedSettingsToCar() {
        Log.i(logTag, "SendSavedSettingsToCar() called");
        if (prefManager.isSettingsChanged() && AppState.connected) {
            commandParts[0] = "[Sett1]";
            Log.d(logTag, "SendSavedSettingsToCar: prefManager.getdelayTime():" + prefManager.getDelayTime());
            // Pads the delay to three digits: 7 gives "[007]", 45 gives "[045]" and 120 gives
            // "[120]". Values of 1000 or more go out with all their digits.
            if (prefManager.getDelayTime() < 10) {
                commandParts[1] = "[00" + prefManager.getDelayTime() + "]";
            } else if (prefManager.getDelayTime() >= 10 && prefManager.getDelayTime() < 100) {
                commandParts[1] = "[0" + prefManager.getDelayTime() + "]";
            } else {
                commandParts[1] = "[" + prefManager.getDelayTime() + "]";
            }
            commandParts[2] = "[AT+PSWD=" + prefManager.getPairCode() + "]";
            if (prefManager.isReset()) {
                commandParts[3] = "[Reset1]";

            } else {
                commandParts[3] = "[Reset0]";
            }


            // For example, delay 45, pair code "NNNNNN" and no reset give
            // "[Sett1][045][AT+PSWD=NNNNNN][Reset0]".
            settingsPayload = commandParts[0] + commandParts[1] + commandParts[2] + commandParts[3];


            //write data
            holdTimer = new CountDownTimer(3000, tickIntervalMs) {
                public void onTick(long millisUntilFinished) {
                    //count down
                }

                public void onFinish() {

                    bluetoothConnection.sendSettingsData(settingsPayload);
                    Log.i(logTag, "Saved Data sent");
                    Log.i(logTag, "timer completed to send data");
                    // The changed flag is cleared as soon as the data is written, not when
                    // "$RECEIVED#" comes back, so a lost reply does not cause a resend on the next
                    // call.
                    prefManager.setSettingsChanged(false);
                    settingsSent = true;
                    // A restart follows a reset request or any pair code other than "NNNNNN"; the
                    // settings dialog is closed first so it does not stay under the restart
                    // dialog.
                    if (prefManager.isReset() || !prefManager.getPairCode().equals("NNNNNN")) {

                        cancelSettingsApplyingDialog();

                        try {
                            // No dialog is shown on a finishing activity; if showing it throws,
                            // the app restarts straight away.
                            if (!isFinishing()) {

                                showRestartDialog();
                            }
                        } catch (Exception e) {
                            restartApplication();
                            e.printStackTrace();

                        }

                    }
                    // A confirmed reset goes out once; the next send carries "[Reset0]".
                    prefManager.setReset(false);

                }
            }.start();


            // Shown at once, while the send timer is still counting; "$RECEIVED#" or the dialog's
            // own 9-second timer closes it.
            showSettingsApplyingProgressDialog();

        } else {
            if (!prefManager.isSettingsChanged()) {
                Log.d(logTag, "SendSavedSettingsToCar: prefManager.isSettingsChanged()=" + prefManager.isSettingsChanged());
                Log.d(logTag, "SendSavedSettingsToCar: StaticVariables.ConnectedBool=" + AppState.connected);
            }
        }
    }

    void syncSwitchState() {
        boolean autoProtection = autoProtectionSwitch.isChecked();
    }


    /**
     * Called only at the end of onCreate, after the multiple-device check, so none of these
     * listeners exist when that check returns early.
     */
    void setupListeners() {
        // Get instance of Vibrator from current Context
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        blinkAnimation.setDuration(600);
        blinkAnimation.setRepeatCount(2);


        secureButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Pressing down starts three things together: the bar animation, the battery
                // reading and the timer that sends the command when it ends.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // ObjectAnimator sets "progress" through the bar's setProgress, from 0 to 1000
                    // over holdDurationMs.
                    holdAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 1000);
                    holdAnimator.setDuration(holdDurationMs);
                    holdAnimator.start();
                    Log.i(logTag, "Yes111111111111111" + progressBar.getProgress());
                    registerBatteryReceiver();


                    // onFinish runs only if the finger stays down for the full 1010 ms; the
                    // ACTION_UP branch cancels it otherwise.
                    holdTimer = new CountDownTimer(batteryCheckMs, tickIntervalMs) {
                        public void onTick(long millisUntilFinished) {
                            //count down
                        }

                        public void onFinish() {
                            Log.i(logTag, "low battery limit= " + String.valueOf(prefManager.getBatteryLimit()));
                            // When already secure, the off command is sent regardless of battery.
                            // Otherwise arming needs the phone charging or the battery at or above
                            // the configured limit. The secure flag itself changes only on the
                            // module's "$ONN#" or "$OFF#".
                            if (prefManager.isSecure()) {
                                // After either command the "Processing" dialog waits up to 5
                                // seconds for "$ONN#" or "$OFF#".
                                bluetoothConnection.sendData("^A0B0#");
                                smartSecurityOn = false;
                                showWaitProgressDialog();
                            } else if (prefManager.isSecure() || isBatteryCharging() || batteryLevel >= prefManager.getBatteryLimit()) {

                                bluetoothConnection.sendData("^A1B1#");
                                showWaitProgressDialog();
                                smartSecurityOn = true;


                            }

                            else if (batteryLevel < prefManager.getBatteryLimit()) {
                                // The low-battery branch returns before the vibration, so a
                                // refused arm gives an alert but no buzz.
                                AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(MainActivity.this);

                                // The English text sets a title and a message; the other language
                                // sets only a message.
                                if (!prefManager.isUrdu()) {
                                    dialogbuilder.setTitle("Low Battery Alert!");
                                    dialogbuilder.setMessage("According to your settings, you cannot turn Smart Security On when mobile phone's battery level is below " + prefManager.getBatteryLimit() + "%!");
                                } else {


                                    dialogbuilder.setMessage("\u0622\u067e \u0645\u0648\u0628\u0627\u0626\u0644 \u06a9\u0627 \u0628\u06cc\u0679\u0631\u06cc \u0644\u06cc\u0648\u0644 " + prefManager.getBatteryLimit() + "% \u0633\u06d2 \u06a9\u0645 \u06be\u0648\u0646\u06d2 \u067e\u0631 \u0633\u0645\u0627\u0631\u0679 \u0633\u06a9\u06cc\u0648\u0631\u0679\u06cc \u0622\u0646 \u0646\u06be\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2!");
                                }
                                dialogbuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });


                                dialogbuilder.show();
                                return;
                            }

                            // Vibrate for 800 milliseconds
                            vibrator.vibrate(800);
                        }
                    }.start();
                    // Returning true on ACTION_DOWN keeps the later move, up and cancel events
                    // coming to this listener.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Log.i(logTag, "progress is" + progressBar.getProgress());
                    // Resets the bar straight away and stops both the animation and the pending
                    // command timer.
                    progressBar.setProgress(initialState);
                    holdAnimator.cancel();
                    holdTimer.cancel();
                }
                return true;
            }
        });
        // Starts a 5-second revert timer and then sends "^P1*" or "^P0*" to match the switch's new
        // checked state, showing a snackbar in the chosen language.
        autoProtectionSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If no state reply cancels this timer, the switch is put back to
                // autoProtectionState; a reply cancels only the timer that autoProtectionTimer
                // refers to at that moment.
                autoProtectionTimer = new CountDownTimer(5000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        //count down
                    }

                    public void onFinish() {
                        autoProtectionSwitch.setChecked(autoProtectionState);
                        Log.d(logTag, "onFinish: autoProtectionReceiveWaitTimer finished");
                    }
                }.start();
                if (autoProtectionSwitch.isChecked()) {
                    //turn on auto protection
                    bluetoothConnection.sendData("^P1*");
                    showWaitProgressDialog();
                    //show active indicator text

                    if (prefManager.isUrdu()) {
                        showSnackbarRtl("\u0622\u0679\u0648 \u067e\u0631\u0648\u0679\u06a9\u0634\u0646 \u0622\u0646 \u06be\u06d2\u06d4", Snackbar.LENGTH_SHORT);
                    } else {
                        showSnackbar("Auto Protection Activated.", Snackbar.LENGTH_SHORT);
                    }
                } else {
                    bluetoothConnection.sendData("^P0*");
                    showWaitProgressDialog();

                    if (prefManager.isUrdu()) {
                        showSnackbarRtl("\u0622\u0679\u0648 \u067e\u0631\u0648\u0679\u06a9\u0634\u0646 \u0622\u0641 \u06be\u06d2\u06d4", Snackbar.LENGTH_SHORT);
                    } else {
                        showSnackbar("Auto Protection Deactivated.", Snackbar.LENGTH_SHORT);
                    }
                }

            }
        });
        // Returns false so the switch still handles the touch and toggles as usual.
        autoProtectionSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {

                touchedAutoProtection = true;

                return false;
            }
        });
        // Works the same way as the click listener, but only when the change follows a touch. The
        // flag is cleared first, so the revert timer's own setChecked call does not send a command
        // again.
        autoProtectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only react to changes made by the user's touch
                if (touchedAutoProtection) {
                    touchedAutoProtection = false;

                    autoProtectionTimer = new CountDownTimer(5000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            //count down
                        }

                        public void onFinish() {
                            autoProtectionSwitch.setChecked(autoProtectionState);
                            Log.d(logTag, "onFinish: autoProtectionReceiveWaitTimer finished");
                        }
                    }.start();
                    if (autoProtectionSwitch.isChecked()) {
                        //turn on auto protection
                        bluetoothConnection.sendData("^P1*");
                        showWaitProgressDialog();
                        //show active indicator text

                        if (prefManager.isUrdu()) {
                            showSnackbarRtl("\u0633\u06a9\u06cc\u0648\u0631 \u0688\u0631\u0627\u0626\u06cc\u0648 \u0622\u0646 \u06be\u06d2\u06d4", Snackbar.LENGTH_SHORT);
                        } else {
                            showSnackbar("Auto Protection Activated.", Snackbar.LENGTH_SHORT);
                        }
                    } else {
                        bluetoothConnection.sendData("^P0*");
                        showWaitProgressDialog();

                        if (prefManager.isUrdu()) {
                            showSnackbarRtl("\u0633\u06a9\u06cc\u0648\u0631 \u0688\u0631\u0627\u0626\u06cc\u0648 \u0622\u0641 \u06be\u06d2\u06d4", Snackbar.LENGTH_SHORT);
                        } else {
                            showSnackbar("Auto Protection Deactivated.", Snackbar.LENGTH_SHORT);
                        }
                    }
                }

            }

        });
    }

    /**
     * Passing a null receiver returns the sticky battery intent without registering anything. Only
     * BATTERY_STATUS_CHARGING counts, so a full battery on the charger reports false.
     */
    public boolean isBatteryCharging() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        return status == BatteryManager.BATTERY_STATUS_CHARGING;


    }


    /**
     * Only one "Processing" dialog exists at a time; the old one is cancelled before a new one is
     * made. If the dialog is still open after 5 seconds, it is replaced by an "Operation
     * Unsuccessful" alert.
     */
    public void showWaitProgressDialog() {
        cancelWaitProgressDialog();
        waitDialog = new ProgressDialog(MainActivity.this);
        waitDialog.setMessage("Processing");
        waitDialog.setCancelable(false);
        waitDialog.show();
        waitTimer = new CountDownTimer(5000, 100) {
            @Override
            public void onFinish() {
                if (waitDialog.isShowing() && waitDialog != null) {
                    cancelWaitProgressDialog();
                    alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle("Operation Unsuccessful");
                    alertDialog.setMessage("Please try again.");
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.cancel();
                        }
                    });

                    alertDialog.show();
                    Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    neutralButton.setLayoutParams(layoutParams);


                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // When a reply has already closed the dialog, the next 100 ms tick stops the
                // timer, so the failure alert is never shown.
                if (!waitDialog.isShowing()) {
                    cancel();
                }
            }
        }.start();

    }


    /**
     * Safe to call with no dialog; it is called both by reply handlers and before a new dialog is
     * shown.
     */
    public void cancelWaitProgressDialog() {
        Log.d(logTag, "cancelWaitProgressDialog: ");
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.cancel();
        }
    }

    /**
     * Ignored while one is already showing. The dialog cannot be cancelled by the user and is
     * closed by cancelConnectingDialog, which the disconnect broadcast, the local broadcast, the
     * sync dialog, onPause and the unpaired path call.
     */
    void showConnectingProgressDialog() {
        if (connectingDialog != null && connectingDialog.isShowing()) {
            return;
        }
        try {
            connectingDialog = ProgressDialog.show(this, null, null);
            connectingDialog.setContentView(R.layout.connecting_progressgialog);
            connectingDialog.setCancelable(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(logTag, "showConnectingProgressDialog: called");
    }

    /**
     * Refuses a second dialog while one is open, so a repeated call does not start another failure
     * timer.
     */
    public void showSettingsApplyingProgressDialog() {
        Log.d(logTag, "showSettingsApplyingProgressDialog: called");

        if (settingsApplyingDialog != null && settingsApplyingDialog.isShowing()) {
            Log.d(logTag, "showSettingsApplyingProgressDialog: Request to show multiple settingsApplyingDialog denied");
            return;
        }

        settingsApplyingDialog = new ProgressDialog(MainActivity.this);
        settingsApplyingDialog.setMessage("Applying Settings");
        settingsApplyingDialog.setCancelable(false);
        try {
            if (!isFinishing()) {
                settingsApplyingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Stores this timer in waitTimer, replacing the reference to any "Processing" timer.
        waitTimer = new CountDownTimer(9000, 100) {
            @Override
            public void onFinish() {
                if (settingsApplyingDialog.isShowing() && settingsApplyingDialog != null) {


                    alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle("Setting Not Applied!");
                    alertDialog.setMessage("Please try again.");
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.cancel();

                        }
                    });
                    cancelSettingsApplyingDialog();
                    alertDialog.show();
                    Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    neutralButton.setLayoutParams(layoutParams);


                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (!settingsApplyingDialog.isShowing()) {
                    cancel();
                }
            }
        }.start();

    }

    /**
     * Closes the connecting dialog first so the two do not stack, then opens the sync dialog
     * unless one is already showing.
     */
    public void showSynchronizingDataDialog() {
        Log.d(logTag, "showSynchronizingDataDialog: called");
        cancelConnectingDialog();
        if (syncDataDialog != null && syncDataDialog.isShowing()) {
            return;
        }
        // The sync timer lasts AppState.timeoutMillis and checks every 50 ms whether the dialog is
        // still open.
        try {
            syncDataDialog = ProgressDialog.show(this, null, null);
            syncDataDialog.setContentView(R.layout.data_sync_progressgialog);
            syncDataDialog.setCancelable(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ///to make sure that dialog does not show permanently

        syncTimer = new CountDownTimer(AppState.timeoutMillis, 50) {
            @Override
            public void onFinish() {

                // On timeout the link is marked down and the controls are disabled; nothing here
                // closes the connection itself.
                cancelDataSyncDialog();

                try {
                    AppState.connected = false;

                    updateControlsState();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Stops the timer once a reply has closed the dialog, so the timeout does not mark
                // the link as down.
                if (!syncDataDialog.isShowing()) {
                    syncTimer.cancel();
                }
            }
        }.start();


    }

    /**
     * Dismiss is wrapped for the same reason as in cancelConnectingDialog.
     */
    public void cancelDataSyncDialog() {
        if (syncDataDialog != null && syncDataDialog.isShowing()) {
            try {
                syncDataDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(logTag, "cancelDataSyncDialog: ");
        }
    }


    /**
     * Anchored to the screen's coordinator layout.
     */
    void showSnackbar(String message, int duration) {
        Snackbar.make(findViewById(R.id.mainActivity_coordinator_layout), message, duration)
                .show();
    }


    /**
     * Every item, including the language choices, closes the drawer and returns true to mark the
     * item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        if (id == R.id.faqs) {
            Intent faqIntent = new Intent(this, FAQsActivity.class);
            startActivity(faqIntent);


        } else if (id == R.id.contact) {
            Intent contact = new Intent(this, ContactActivity.class);
            startActivity(contact);


        } else if (id == R.id.other_smart_devices) {

            Intent other_smart_devices = new Intent(this, OtherDevicesActivity.class);
            startActivity(other_smart_devices);

        } else if (id == R.id.settings) {

            Intent savedSettings = new Intent(this, SettingsActivity.class);
            startActivity(savedSettings);

        } else if (id == R.id.facebook_icon) {
            // Tries an app-specific link first. If no app handles it, startActivity throws and the
            // plain web address is opened in its place.
            try {
                Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodel/f?href=http://www.facebook.com/examplepage/"));
                startActivity(facebook);

            } catch (Exception e) {
                Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/"));
                startActivity(facebook);
            }
        } else if (id == R.id.urdu) {
            // Only the connect button text and the two checkbox icons change right away; other
            // texts take the new language the next time they are set.
            prefManager.setUrdu(true);
            updateConnectButtonText();
            item.setIcon(R.drawable.ic_check_box_24dp);
            MenuItem enMenuItem = navigationView.getMenu().findItem(R.id.english);
            enMenuItem.setIcon(R.drawable.ic_check_box_outline_blank_24dp);

        } else if (id == R.id.english) {
            prefManager.setUrdu(false);
            updateConnectButtonText();
            item.setIcon(R.drawable.ic_check_box_24dp);
            MenuItem urduMenuItem = navigationView.getMenu().findItem(R.id.urdu);
            urduMenuItem.setIcon(R.drawable.ic_check_box_outline_blank_24dp);

        } else if (id == R.id.about) {
            Intent intent = new Intent(this, UnicornDevicesActivity.class);
            startActivity(intent);
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Right-aligns the text for the right-to-left language: by view end on API 17 and later, by
     * right gravity before that.
     */
    void showSnackbarRtl(String message, int duration) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.mainActivity_coordinator_layout), message, duration);
        View view = snackbar.getView();
        TextView textview = view.findViewById(R.id.snackbar_text);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textview.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        } else {
            textview.setGravity(Gravity.RIGHT);
        }
        snackbar.show();
    }

    /**
     * Finishes this screen after opening the system Bluetooth settings, so this activity starts
     * over through onCreate.
     */
    public void gotoBluetoothSettings() {
        Log.i(logTag, "GotoBluetoothSettings");
        Intent i = new Intent();
        i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(i);
        finish();
    }


    /**
     * An open drawer is closed first. Otherwise the screen closes in every case except settings
     * changed while connected, where back does nothing.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }


        // The three cases cover all flag pairs but one; for example changed=true with
        // connected=true falls to the else branch and stays.
        if ((prefManager.isSettingsChanged() && !AppState.connected) || (!prefManager.isSettingsChanged() && !AppState.connected) || (!prefManager.isSettingsChanged() && AppState.connected)) {
            super.onBackPressed();
            return;
        } else {
            return;

        }
    }


    /**
     * Creates prefManager before anything reads it and registers the Bluetooth receiver at the
     * start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothReceiver, bluetoothFilter);
        // The helper gets the base context.
        bluetoothConnection = new ActivityHelper(getBaseContext());
        // The screen that the helper's fatal errors finish.
        bluetoothConnection.activity = this;
        Log.i(logTag, "Number 1");
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Receives text chunks as String objects in messages with what == 0 and appends them to
        // receivedBuffer. Nothing is handled until the buffer holds a '#' after its first
        // character. Then every token found up to the last '#' is acted on, in the order below.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    String data = (String) msg.obj;
                    receivedBuffer.append(data);

                    int endOfLineIndex = receivedBuffer.indexOf("#");
                    Log.d(logTag, "handleMessage: endOfLineIndex=" + endOfLineIndex);
                    if (endOfLineIndex > 0) {
                        // Several messages in one chunk are all handled: "$ONN#$RECEIVED#" calls
                        // onSecurityOn and then onSettingsApplied.
                        String receivedData = receivedBuffer.substring(0, receivedBuffer.lastIndexOf("#") + 1);
                        Log.d(logTag, "handleMessage: data ==" + receivedData);

                        if (receivedData.contains("$ONN#")) {
                            Log.d(logTag, "handleMessage: receivedData.contains(on):" + receivedData.contains("$ONN#"));
                            onSecurityOn();
                        }

                        if (receivedData.contains("$OFF#")) {
                            Log.d(logTag, "handleMessage: receivedData.contains(off):" + receivedData.contains("$OFF#"));
                            onSecurityOff();
                        }
                        if (receivedData.contains("$RECEIVED#")) {
                            Log.d(logTag, "handleMessage: receivedData.contains(received):" + receivedData.contains("$RECEIVED#"));
                            onSettingsApplied();
                        }

                        if (receivedData.contains("$CONNECT#")) {
                            Log.d(logTag, "handleMessage: receivedData.contains(connect):" + receivedData.contains("$CONNECT#"));
                            onPasswordReceived();
                        }

                        // Passes the whole handled text, so onAutoProtectionStateReceived looks
                        // for "P1" or "P0" anywhere in it.
                        if (receivedData.contains("$[USER]%")) {
                            Log.d(logTag, "handleMessage: receivedData.contains(connect):" + receivedData.contains("$CONNECT#"));
                            onAutoProtectionStateReceived(receivedData);
                        }

                        // Matched without its closing '#', so the delay is parsed whenever
                        // "$OKDEL" appears anywhere in the handled text.
                        if (receivedData.contains("$OKDEL")) {

                            onDelayTimeReceived(receivedData);
                        }
                        // The buffer is cleared up to the start of a message after the last '#', so
                        // "$ONN#$OF" keeps "$OF" for the next chunk.
                        int nextMessage = receivedBuffer.indexOf("$", receivedBuffer.lastIndexOf("#"));
                        // When no '$' follows the last '#', as in "$OFF#xy", the whole buffer is
                        // dropped.
                        receivedBuffer.delete(0, nextMessage < 0 ? receivedBuffer.length() : nextMessage);
                    }
                }
            }
        };

        bindViews();
        deviceStateChecker = new CheckPairedDevice(this);

        // The paired list must be refreshed before getPairedCount and isPaired are read.
        deviceStateChecker.refreshPairedDevices();
        // Bound before the early return, as the "ChangeFltBtnColor" receiver updates it after the
        // link step.
        connectButton = findViewById(R.id.connect_btn_id);
        // With more than one paired device, the user is sent to clean up pairing. The early return
        // leaves the drawer and all listeners unset.
        if (deviceStateChecker.getPairedCount() > 1) {
            // Closes the "Processing" dialog before the alert is shown.
            showMultipleDevicesAlert();
            return;
        }

        syncSwitchState();
        if (prefManager.isSecure()) {
            secureButton.setBackgroundResource(R.drawable.disabled);
        }


        // onConnectPressed runs first. If the link is still down and a device is paired, the
        // settings send is tried; it does nothing until connected. Then the connecting dialog is
        // shown.
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConnectPressed();
                Log.d(logTag, "onClick: StaticVariables.ConnectedBool:" + AppState.connected);

                if (!AppState.connected) {
                    if (deviceStateChecker.isPaired()) {
                        sendSavedSettingsToCar();
                        showConnectingProgressDialog();
                    }
                }

            }
        });

        // Puts the colours and enabled state in line with AppState.connected, which stays false
        // until an ACL connect broadcast arrives.
        updateConnectButtonColor();
        updateControlsState();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The toggle must be set as the drawer listener before syncState for the hamburger icon to
        // follow the drawer.
        drawer.setDrawerListener(toggle);

        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Log.i(logTag, "Number 2");
        setupListeners();
        // Needs navigationView, which bindViews and the line above both set.
        updateNavigationMenu();


    }

    /**
     * Turns the phone's Bluetooth adapter off when a device is paired; bluetoothAdapter is set in
     * onResume.
     */
    @Override
    protected void onDestroy() {
        if (deviceStateChecker.isPaired()) {
            bluetoothAdapter.disable();
        }
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }

    /**
     * The link is closed only when a device is paired, since no connection is opened otherwise.
     */
    @Override
    protected void onPause() {
        if (deviceStateChecker.isPaired()) {
            bluetoothConnection.closeConnection();
        }
        cancelConnectingDialog();

        if (startupHandler != null) {
            // Posted runnables carry what 0, so this drops a pending startup check before it can
            // run on a paused screen.
            startupHandler.removeMessages(0);
        }

        unregisterLocalBroadcastReceiver();
        super.onPause();
    }

    /**
     * Registers the local receiver that onPause removes and shows the connecting dialog while the
     * delayed startup check runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "onResume: isBatteryCharging()=" + isBatteryCharging());
        registerLocalBroadcastReceiver();
        try {
            showConnectingProgressDialog();
        } catch (Exception ignored) {

        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A new handler is made on each resume, so onPause removes only the check that this resume
        // posted.
        startupHandler = new Handler();
        // After startupDelayMs (2000 ms), Bluetooth is switched on if needed. Once it is on, the
        // user is either sent to pair a device, which finishes this activity, or, with a known
        // device address, control passes to bluetoothConnection.
        startupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                checkBluetoothState();
                if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                    // Still turning on: checks again later rather than holding the main thread.
                    startupHandler.postDelayed(this, startupDelayMs);
                    // Returning here skips the pairing check until a later run finds the adapter
                    // on.
                    return;
                }
                // Refreshed again because the user may have paired or unpaired a device while the
                // screen was away.
                deviceStateChecker.refreshPairedDevices();
                if (!deviceStateChecker.isPaired()) {
                    Log.i(logTag, "GoToBluetoothSettings() called in onResume");
                    cancelConnectingDialog();
                    gotoBluetoothSettings();

                } else if (AppState.deviceAddress != null) {
                    bluetoothConnection.connectWithCar();
                }
            }
        }, startupDelayMs);


    }

    /**
     * With no adapter it shows an error and finishes the screen. With the adapter off it only asks
     * for it to be enabled and returns at once.
     */
    public void checkBluetoothState() {
        Log.i(logTag, "Checking bluetooth state");
        Boolean bluetooth_enabled_request = false;

        if (bluetoothAdapter == null) {
            showErrorAndExit("Fatal Error", "Bluetooth Not supported. Aborting.");
        } else {
            // Only requests enabling; the caller checks again until the adapter reports enabled.
            if (!bluetoothAdapter.isEnabled()) {
                if (!bluetooth_enabled_request) {
                    bluetoothAdapter.enable();

                    Log.d(logTag, "...Enabling Bluetooth...");

                    bluetooth_enabled_request = true;
                }
                Log.d(logTag, "checkBTState: waiting to enable bluetooth");
            }
        }
    }


    /**
     * Ticks the checkbox of the stored language and clears the other, so the drawer matches the
     * preference when the screen opens.
     */
    void updateNavigationMenu() {

        if (prefManager.isUrdu()) {
            MenuItem urduMenuItem = navigationView.getMenu().findItem(R.id.urdu);
            urduMenuItem.setIcon(R.drawable.ic_check_box_24dp);
            MenuItem enMenuItem = navigationView.getMenu().findItem(R.id.english);
            enMenuItem.setIcon(R.drawable.ic_check_box_outline_blank_24dp);
        } else {
            MenuItem enMenuItem = navigationView.getMenu().findItem(R.id.english);
            enMenuItem.setIcon(R.drawable.ic_check_box_24dp);
            MenuItem urduMenuItem = navigationView.getMenu().findItem(R.id.urdu);
            urduMenuItem.setIcon(R.drawable.ic_check_box_outline_blank_24dp);
        }
    }


    /**
     * connectButton is not found here; onCreate finds it separately before its early return.
     */
    void bindViews() {
        secureButton = findViewById(R.id.secureBtn);
        progressBar = findViewById(R.id.circular_progress_bar);
        navigationView = findViewById(R.id.nav_view);
        statusImageView = findViewById(R.id.immobilzer_text_imageview);
        autoProtectionSwitch = findViewById(R.id.switch_button);
    }

    /**
     * Same colours as enableControls and disableControls, chosen from AppState.connected alone.
     */
    public void updateConnectButtonColor() {
        if (!AppState.connected) {
            connectButton.setBackgroundColor(getResources().getColor(R.color.grey_floating_button));
            connectButton.setTextColor(getResources().getColor(R.color.colorRed));
        } else {
            connectButton.setBackgroundColor(getResources().getColor(R.color.colorConnectBtn));
            connectButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Also sets the status image from the secure flag, in the chosen language, before the button
     * text.
     */
    void updateConnectButtonText() {
        if (!prefManager.isUrdu()) {
            if (prefManager.isSecure()) {
                statusImageView.setImageResource(R.drawable.active_text_english);
            } else {
                statusImageView.setImageResource(R.drawable.disabled_text_english);
            }
            if (!AppState.connected) {
                connectButton.setText("Connect to device");
            } else {
                connectButton.setText("Connected");
            }
        } else if (prefManager.isUrdu()) {
            if (prefManager.isSecure()) {
                statusImageView.setImageResource(R.drawable.active_text_urdu);
            } else {
                statusImageView.setImageResource(R.drawable.disabled_text_urdu);
            }
            if (!AppState.connected) {
                connectButton.setText("\u0631\u0627\u0628\u0637\u06c1 \u0645\u0646\u0633\u0644\u06a9 \u06a9\u0631\u06cc\u06ba");
            } else {
                connectButton.setText("\u0631\u0627\u0628\u0637\u06c1 \u0645\u0646\u0633\u0644\u06a9 \u06be\u06d2");
            }
        }
    }

    /**
     * Enables the controls when AppState.connected is true and disables them otherwise.
     */
    void updateControlsState() {

        if (AppState.connected) {
            enableControls();

        } else if (!AppState.connected) {
            disableControls();
        }

    }

    /**
     * Besides enabling the secure button and the switch, it gives the connect button its connected
     * colours.
     */
    void enableControls() {
        Log.d(logTag, "EnableBtn_Status: called");
        secureButton.setEnabled(true);
        secureButton.setAlpha(1f);
        connectButton.setBackgroundColor(getResources().getColor(R.color.colorConnectBtn));
        connectButton.setTextColor(getResources().getColor(R.color.white));
        autoProtectionSwitch.setEnabled(true);
        autoProtectionSwitch.setAlpha(1f);
    }

    /**
     * Dims both controls to 40% opacity and gives the connect button its disconnected colours.
     */
    void disableControls() {

        secureButton.setEnabled(false);
        secureButton.setAlpha(0.4f);
        connectButton.setBackgroundColor(getResources().getColor(R.color.grey_floating_button));
        connectButton.setTextColor(getResources().getColor(R.color.colorRed));
        autoProtectionSwitch.setEnabled(false);
        autoProtectionSwitch.setAlpha(.4f);
    }

    /**
     * Shows the unarmed button image and the status text image for the current language.
     */
    void setDisabledImage() {
        secureButton.setBackgroundResource(R.drawable.disabled);

        if (!prefManager.isUrdu()) {
            statusImageView.setImageResource(R.drawable.disabled_text_english);
        } else {
            statusImageView.setImageResource(R.drawable.disabled_text_urdu);
        }
    }

    /**
     * Shows the armed button image and the status text image for the current language.
     */
    void setEnabledImage() {
        secureButton.setBackgroundResource(R.drawable.enabled);

        if (!prefManager.isUrdu()) {
            statusImageView.setImageResource(R.drawable.active_text_english);
        } else {
            statusImageView.setImageResource(R.drawable.active_text_urdu);
        }
    }

    /**
     * Changes the images only while connected; when disconnected it leaves whatever was shown
     * last.
     */
    void updateSecureImage() {
        if (prefManager.isSecure() && AppState.connected) {
            setEnabledImage();
        } else if (!prefManager.isSecure() && AppState.connected) {
            setDisabledImage();
        }
    }
}
