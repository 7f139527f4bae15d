/*
 * Lets the user set, confirm and remove a pattern unlock code saved through PrefManager, and
 * toggle whether the pattern is drawn visibly. Tapping the set card opens a non-cancelable dialog,
 * where the pattern view, Set button and Cancel button drive a string state machine. The user
 * draws a first pattern of at least four dots, presses Set to keep it, draws a matching second
 * pattern and presses Set again to save it. State and pattern fields live on the activity and
 * carry over between dialogs, which is why resetPattern runs before a dialog closes. The remove
 * card shows only while a non-empty pattern is saved, and onDestroy clears
 * AppState.openPatternSettings.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;

import java.util.List;

public class PatternLockSet extends AppCompatActivity {
    public PatternLockView patternLockView;
    Button setButton, cancelButton;
    TextView infoText;
    CardView visibleCard, removeCard, setPatternCard;
    SwitchCompat visibilitySwitch;
    PrefManager preferences;
    String patternCodeKey = "pattern_code";
    int retryCount = 0;
    /**
     * currentPattern holds the latest drawing, while confirmPattern holds the first drawing
     * accepted with Set and is the value finally saved.
     */
    String savedPattern = null, currentPattern = null, confirmPattern = null;
    // States are compared by reference, so always assign these constants
    private static String STATE_NONE = "null", STATE_FIRST_UNCONFIRMED = "first_unconfirmed", STATE_FIRST_CONFIRMED = "first_confirmed",
        STATE_SECOND_UNCONFIRMED = "second_unconfirmed", STATE_SECOND_CONFIRMED = "second_confirmed";
    boolean patternEntered = false, patternSaved = false;
    /**
     * Moves NONE → FIRST_UNCONFIRMED → FIRST_CONFIRMED → SECOND_UNCONFIRMED → SECOND_CONFIRMED,
     * and resetPattern returns it to NONE.
     */
    String state = STATE_NONE;



    /**
     * Returns the dialog to a fresh start. It touches the dialog's views, so it only works after
     * the set dialog has bound them.
     */
    void resetPattern()
    {
        state = STATE_NONE;
        currentPattern = null;
        confirmPattern = null;
        cancelButton.setEnabled(true);
        setButton.setEnabled(false);
        cancelButton.setText("CANCEL");
        patternLockView.setEnabled(true);
        patternLockView.clearPattern();

    }

    /**
     * Captured so the click listener can build the Dialog from the activity rather than from the
     * listener object.
     */
    final Context context = this;
    private PatternLockViewListener patternListener = new PatternLockViewListener() {

        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> list) {
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            Log.d(getClass().getName(),"Pattern complete.");
            currentPattern = PatternLockUtils.patternToString(patternLockView, pattern);

            // Length is checked only in NONE. Once a first pattern is kept, a short drawing still
            // reaches the comparison and fails it, because confirmPattern has at least four
            // characters.
            if (state != STATE_NONE || currentPattern.length() >= 4)
            {
                if (state == STATE_NONE && currentPattern.length() >= 4)
                {

                    state = STATE_FIRST_UNCONFIRMED;
                    // Input stays off so the accepted drawing cannot be replaced before the user
                    // chooses Set or Clear.
                    patternLockView.setEnabled(false);
                    cancelButton.setText("CLEAR");
                    setButton.setEnabled(true);
                    infoText.setText("Correct pattern!");

                    patternLockView.setViewMode(0);
                }
                else if (state == STATE_FIRST_CONFIRMED && !confirmPattern.equals(currentPattern))
                {
                    infoText.setText("Wrong pattern!");
                    // View mode 2 goes with the wrong-pattern message here, and mode 0 with the
                    // accepted ones.
                    patternLockView.setViewMode(2);
                }
                else if (state == STATE_FIRST_CONFIRMED){

                    if (confirmPattern.equals(currentPattern))
                    {
                        state = STATE_SECOND_UNCONFIRMED;
                        setButton.setEnabled(true);

                        infoText.setText("Your new unlock pattern.");
                        patternLockView.setViewMode(0);
                    }

                }



            } else if (state == STATE_NONE && currentPattern.length() < 4) {

                infoText.setText("Connect at least 4 dots.");
                // Clearing currentPattern and staying in NONE lets the user simply draw again.
                currentPattern = null;
                patternLockView.setViewMode(2);
            }
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared.");
        }
    };


    void syncVisibilitySwitch()
    {
        if (preferences.isPatternVisible())
            visibilitySwitch.setChecked(true);
        else
            visibilitySwitch.setChecked(false);
    }

    /**
     * Pressing YES writes an empty pattern, which updateRemoveCard reads as no pattern, so the
     * card is hidden.
     */
    void showRemoveDialog()
    {
        android.support.v7.app.AlertDialog.Builder removeDialog = new android.support.v7.app.AlertDialog.Builder(this);
        removeDialog.setTitle("Remove Pattern!");
        removeDialog.setMessage("Do you want to remove pattern lock?");
        removeDialog.setCancelable(false);
        removeDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                preferences.setPattern("");
                updateRemoveCard();
            }
        });
        removeDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        removeDialog.show();
    }
    /**
     * INVISIBLE hides the card but keeps its space in the layout, and disabling it stops clicks on
     * it.
     */
    void updateRemoveCard()
    {
        if (preferences.getPattern().equals("")) {
            removeCard.setEnabled(false);
            removeCard.setVisibility(View.INVISIBLE);
        } else {
            removeCard.setEnabled(true);
            removeCard.setVisibility(View.VISIBLE);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_lock_settings);

        visibleCard = findViewById(R.id.pattern_visible_cardview_id);
        removeCard = findViewById(R.id.remove_cardview_id);
        visibilitySwitch = findViewById(R.id.switch_preference_visibility_id);


        preferences = new PrefManager(this);
        savedPattern = preferences.getPattern();

        syncVisibilitySwitch();
        updateRemoveCard();



        setPatternCard = findViewById(R.id.set_pattern_lock_cardview_id);

        setPatternCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Each tap builds a new dialog and rebinds the view fields to it, so the listeners
                // below act on whichever dialog is open.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.pattern_lock_set);
                dialog.setCancelable(false);

                patternLockView = dialog.findViewById(R.id.pattern_lock_view_set);
                setButton = dialog.findViewById(R.id.setButton_pattern_id);
                cancelButton = dialog.findViewById(R.id.cancel_pattern_btn_id);
                infoText = dialog.findViewById(R.id.text_pattern_set_id);

                setButton.setEnabled(false);

                setButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The first press keeps the drawing as confirmPattern and reopens input
                        // for the confirming drawing. The second press is reachable only after a
                        // match, and it saves the pattern.
                        if (state == STATE_FIRST_UNCONFIRMED)
                        {
                            state = STATE_FIRST_CONFIRMED;
                            infoText.setText("Confirm Pattern!");
                            confirmPattern = currentPattern;
                            patternLockView.setEnabled(true);
                            patternLockView.clearPattern();
                            setButton.setEnabled(false);
                            cancelButton.setText("CANCEL");
                        }
                        else if (state == STATE_SECOND_UNCONFIRMED)
                        {
                            state = STATE_SECOND_CONFIRMED;
                            // confirmPattern and currentPattern are equal here, because
                            // SECOND_UNCONFIRMED is entered only on a match.
                            preferences.setPattern(confirmPattern);
                            Log.i(getClass().getName()+"","Pattern saved");
                            // Resetting before dismiss leaves the state at NONE for the next
                            // dialog, since these fields outlive it.
                            resetPattern();
                            dialog.dismiss();
                            updateRemoveCard();

                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // In FIRST_UNCONFIRMED the button reads CLEAR and only discards the first
                        // drawing, keeping the dialog open. In the other listed states it cancels
                        // and closes the dialog.
                        if (state == STATE_FIRST_UNCONFIRMED) {

                            resetPattern();
                        }
                        else if (state == STATE_NONE || state == STATE_FIRST_CONFIRMED || state == STATE_FIRST_UNCONFIRMED || state == STATE_SECOND_UNCONFIRMED){

                            resetPattern();
                            dialog.dismiss();
                        }
                    }
                });

                dialog.show();


                patternLockView.setDotCount(3);
                patternLockView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(PatternLockSet.this, R.dimen.pattern_lock_dot_size));
                patternLockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(PatternLockSet.this, R.dimen.pattern_lock_dot_selected_size));
                patternLockView.setPathWidth((int) ResourceUtils.getDimensionInPx(PatternLockSet.this, R.dimen.pattern_lock_path_width));
                patternLockView.setAspectRatioEnabled(true);
                patternLockView.setAspectRatio(2);
                patternLockView.setViewMode(0);
                patternLockView.setDotAnimationDuration(150);
                patternLockView.setPathEndAnimationDuration(100);
                patternLockView.setCorrectStateColor(ResourceUtils.getColor(PatternLockSet.this, R.color.colorFloatBtn));
                patternLockView.setNormalStateColor(ResourceUtils.getColor(PatternLockSet.this, R.color.white));
                patternLockView.setWrongStateColor(ResourceUtils.getColor(PatternLockSet.this, R.color.pomegranate));
                patternLockView.setInStealthMode(false);
                patternLockView.setTactileFeedbackEnabled(true);
                patternLockView.setInputEnabled(true);
                // The listener is added to this dialog's freshly found view, so each opened dialog
                // gets its own registration.
                patternLockView.addPatternLockListener(patternListener);


            }
        });

        visibleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean prefValue;

                // Flips the stored preference and makes the switch show the new value, so the card
                // and the switch stay in step.
                if (preferences.isPatternVisible())
                    prefValue = false;
                else
                    prefValue = true;

                preferences.setPatternVisible(prefValue);
                visibilitySwitch.setChecked(prefValue);
            }
        });

        visibilitySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean prefValue;

                if (preferences.isPatternVisible())
                    prefValue = false;
                else
                    prefValue = true;

                // Same toggle as the card. Calling setChecked afterwards forces the switch to show
                // the stored value rather than its own click state.
                preferences.setPatternVisible(prefValue);
                visibilitySwitch.setChecked(prefValue);
            }
        });
        removeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveDialog();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Clears the flag that PatternLockUse reads to decide whether a correct pattern opens
        // these settings or MainActivity.
        AppState.openPatternSettings = false;

        super.onDestroy();
    }
}
