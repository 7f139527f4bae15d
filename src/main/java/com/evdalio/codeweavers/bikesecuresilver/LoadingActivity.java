package com.evdalio.codeweavers.bikesecuresilver;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class LoadingActivity extends AppCompatActivity {

    private static String TAG = "Loading";
    CountDownTimer splashTimer;
    private BluetoothAdapter bluetoothAdapter = null;


    void checkEnabledState(){
        // Reads the enabled flag; no action is taken on it
        boolean enabled = AppState.isEnabled;
    }

    void checkAlarmState(){
        // Reads the alarm flag; no action is taken on it
        boolean alarmOn = AppState.isAlarmOn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without Bluetooth have no default adapter
        if (bluetoothAdapter != null) {
            // enable() only requests the radio to turn on and returns at once, so Bluetooth may
            // still be off when the timer finishes.
            bluetoothAdapter.enable();
        }

        // Splash delay of 2010 ms; the ticks every 1005 ms are ignored and only onFinish moves on
        // to WelcomeActivity.
        splashTimer = new CountDownTimer(2010,1005) {
            @Override
            public void onTick(long l) {
            }
            @Override
            public void onFinish() {
                Log.i(TAG, "LoadingActivity Completed");
                checkAlarmState();
                checkEnabledState();
                Intent intent = new Intent(getBaseContext(), WelcomeActivity.class);
                startActivity(intent);
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        // Leaving during the splash stops the timer, so it opens no screen afterwards.
        splashTimer.cancel();
        super.onDestroy();
    }
}
