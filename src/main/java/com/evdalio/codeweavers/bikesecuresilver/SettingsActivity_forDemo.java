/*
 * Shows a settings screen whose values stay inside this activity. Two seek bars display a
 * low-battery threshold and a delay time, one button runs a two-step pair-code dialog, and another
 * shows a reset confirmation. Confirming any of these only shows a success dialog. onCreate binds
 * the views before attaching listeners, so bindLayoutElements must run first. The builder field is
 * shared by setNewPairCode and confirmNewPairCode, and each of them sets the title, message, view
 * and buttons again before showing it.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsActivity_forDemo extends AppCompatActivity {
    /**
     * Seek bar progress, read as a number of seconds.
     */
    int delayTime = 1;
    TextView delayTimeValueTxtV, lowBatteryLimitValueTxtV;
    SeekBar lowBatteryLimitSeekBar, delayTimeSeekBar;
    private static String TAG = "setting";
    Button changePinBtn, resetPairedDevices;
    /**
     * Created once in onCreate and reused by both pair-code dialogs, so each call must set every
     * part it needs.
     */
    android.support.v7.app.AlertDialog.Builder builder;
    /**
     * Base offset for the battery slider: the shown limit is 15 plus the slider progress, so a
     * progress of 10 reads "25%".
     */
    private int lowBatteryLimit = 15;
    int newLowBatteryLimit = 0;
    String pairCode=null;
    String confirmPairCode=null;
    /**
     * Used both as the input length cap and as the exact length a valid code must have.
     */
    int pairCodeLength=6;

    // Up navigation from the action bar: go back to the previous screen.
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    void bindLayoutElements() {
        lowBatteryLimitValueTxtV = findViewById(R.id.low_battery_limit_value);
        lowBatteryLimitSeekBar = findViewById(R.id.low_battery_limit_seekBar);
        changePinBtn = findViewById(R.id.change_PIN_btn_Id);
        resetPairedDevices = findViewById(R.id.resetPairingDevices_id);

        delayTimeValueTxtV = findViewById(R.id.delay_time_value);
        delayTimeSeekBar = findViewById(R.id.delay_time_seekBar);
    }

    void confirmApply() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Apply Changes?");
        builder.setCancelable(false);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.dismiss();
                // With the base at 15 and the slider released at 10, newLowBatteryLimit is 25 and
                // the progress is set to 25 - 15 = 10, the same position it was released at.
                lowBatteryLimitSeekBar.setProgress(newLowBatteryLimit - lowBatteryLimit);  //Setting the new battery limit value as the current seekBar slider value
                applySuccessfulMessage();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                // Declining only closes the dialog, and the slider and its text keep the new
                // position.
                dialog.cancel();
            }
        });
        builder.show();
    }

    void applySuccessfulMessage() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Successfully Applied!");
        builder.setMessage("Changes applied successfully.");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Starts the pair-code change. The key listener admits only digits and the LengthFilter stops
     * input at six characters, so only equal-or-shorter lengths can reach the check below.
     */
    void setNewPairCode() {
        builder.setTitle("New Pair Code!");
        builder.setMessage("Enter 6 digit new pair code.");
        builder.setCancelable(false);
        // A fresh EditText is made on each call and handed to the shared builder, replacing the
        // view from any earlier dialog.
        final EditText input = new EditText(this);
        input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pairCodeLength)});
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                pairCode = input.getText().toString();
                // Exactly six digits moves on to confirmation. Anything shorter, including an
                // empty field, clears pairCode and shows the invalid dialog, which reopens this
                // one.
                if(pairCode.length() == pairCodeLength)
                    confirmNewPairCode();
                else if (pairCode.length() < pairCodeLength) {
                    pairCode = null;
                    displayInvalidPairCodeDialog();
                }

            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                pairCode = null;
                dialog.cancel();

            }
        });

        builder.show();
    }

    /**
     * Second step: asks for the code again and compares it with the pairCode stored by
     * setNewPairCode.
     */
    void confirmNewPairCode() {
        builder.setTitle("Confirm Pair Code!");
        builder.setMessage("Enter pair code again.");
        builder.setCancelable(false);
        final EditText input = new EditText(this);
        input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pairCodeLength)});
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setView(input);
        builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                confirmPairCode = input.getText().toString();
                // Both the length and the content must match: "123456" against "123456" succeeds,
                // while "123456" against "123465" shows the wrong-code dialog.
                if(confirmPairCode.length() == pairCodeLength && pairCode.equals(confirmPairCode)) {
                    displaySuccessfulPairCodeDialog();
                }else{
                    displayWrongPairCodeDialog();
                }
                // Both codes are cleared after either outcome, so the next attempt starts from
                // nothing.
                pairCode = null;
                confirmPairCode = null;

            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                pairCode = null;
                confirmPairCode = null;
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must exist before addAllListeners, because the change-PIN button uses it through
        // setNewPairCode.
        builder = new android.support.v7.app.AlertDialog.Builder(this);
        bindLayoutElements();
        // Adding all required listeners to layout
        addAllListeners();
    }

    /**
     * Pressing OK reopens setNewPairCode, so the user loops until entering six digits or
     * cancelling.
     */
    void displayInvalidPairCodeDialog(){
        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(SettingsActivity_forDemo.this).create();
        alertDialog.setTitle("Invalid Pair Code!");
        alertDialog.setMessage("Invalid pair code!\nPair code should have 6 digits.");
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setNewPairCode();
                    }
                });
        alertDialog.show();
    }
    /**
     * Final step of a matched code, and it only informs the user.
     */
    void displaySuccessfulPairCodeDialog(){
        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(SettingsActivity_forDemo.this).create();
        alertDialog.setTitle("Pair Code SuccessFully Changed!");
        alertDialog.setMessage("Pair code has been successfully changed!\nKeep remember your new pair code.");
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
    void displayWrongPairCodeDialog(){
        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(SettingsActivity_forDemo.this).create();
        alertDialog.setTitle("Wrong Pair Code!");
        alertDialog.setMessage("You entered a wrong pair code.");
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Pressing YES leads only to the success dialog; this method does nothing else.
     */
    void confirmResettingPairedDevices() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Reset Pair Devices!");
        builder.setMessage("It will unpair all pairing devices which are currently paired with your Bike, including your device.\nDo you want to continue?");
        builder.setCancelable(false);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                bikeFriendsResettingSuccessful();
            }
        });


        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    void bikeFriendsResettingSuccessful() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Successful!");
        builder.setMessage("Successfully reset all paired devices!");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    void addAllListeners() {
        // The text updates on every move, but confirmation is asked only once the finger lifts.
        lowBatteryLimitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { //Battery limit displaying Listener
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives the 15% floor, and each step adds one percent.
                newLowBatteryLimit = lowBatteryLimit + progress;
                lowBatteryLimitValueTxtV.setText(newLowBatteryLimit + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Each release of the slider opens a new confirmation dialog.
                confirmApply();
            }
        });


        delayTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { //Delay time displaying Listener
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Below 60 the raw seconds are shown, so 45 gives "45sec". At 60 or more the
                // minutes form is used, so 90 gives "1:30min". The 60–99 branch and the 100-and-up
                // branch produce the same text.
                delayTime = delayTimeSeekBar.getProgress();
                if (delayTime < 60) {
                    delayTimeValueTxtV.setText(delayTime + "sec");
                } else if (delayTime >= 60 && delayTime < 100) {
                    delayTimeValueTxtV.setText("" + getDelayTimeInMinutes() + "min");
                } else if (delayTime >= 100) {
                    delayTimeValueTxtV.setText("" + getDelayTimeInMinutes() + "min");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each tap starts the pair-code flow from the first dialog.
        changePinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewPairCode();
            }
        });

        resetPairedDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmResettingPairedDevices();
            }
        });
    }
    /**
     * Splits delayTime into minutes and zero-padded seconds: 65 gives "1:05" and 130 gives
     * "2:10". Seconds always take two digits, so a form like "1:5" never appears.
     */
    String getDelayTimeInMinutes(){
        int timeInMinutes = delayTime/60;
        Log.d(TAG, "getDelayTimeInMinutes: timeInMinutes:"+timeInMinutes);
        int timeInSeconds = delayTime % 60;
        if(timeInSeconds < 10){
            return ""+ timeInMinutes +":0"+ timeInSeconds;
        }
        else{
            return ""+ timeInMinutes +":"+timeInSeconds;
        }
    }
}
