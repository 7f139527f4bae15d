package com.evdalio.codeweavers.bikesecuresilver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Unlock screen. The drawn pattern must equal the stored one. AppState.openPatternSettings then
 * chooses between MainActivity and the pattern settings.
 */
public class PatternLockUse extends AppCompatActivity{

    private PatternLockView patternLockView;
    TextView statusText;
    PrefManager preferences;
    String patternCodeKey = "pattern_code";
    int retryCount = 0;
    String savedPattern;
    String enteredPattern;


    private com.andrognito.patternlockview.a.a_2 patternListener = new com.andrognito.patternlockview.a.a_2 () {
        @Override
        public void a() {

            Log.d(getClass().getName(), "Pattern drawing started");

        }

        @Override
        public void a(List<PatternLockView.a_2> pattern) {

        }

        @Override
        public void b(List<PatternLockView.a_2> pattern) {

            Log.d(getClass().getName(),"Pattern complete");
            enteredPattern = com.andrognito.patternlockview.b.a_2.a(patternLockView, pattern);

            // Reads the stored pattern on every attempt, so it uses the latest saved value rather
            // than savedPattern.
            if (enteredPattern.equals(preferences.getPattern()))
            {
                statusText.setText("Correct pattern.");
                patternLockView.setViewMode(0);
                // Set when the user came here to reach pattern settings.
                if (!AppState.openPatternSettings)
                {
                    startActivity(new Intent(PatternLockUse.this, MainActivity.class));
                }
                else
                {
                    startActivity(new Intent(PatternLockUse.this, PatternLockSet.class));
                }
                // Finishing removes the lock screen, so Back does not return to it.
                finish();

            }
            else
            {
                statusText.setText("Wrong Pattern!");
                // This screen stays open for another attempt.
                patternLockView.setViewMode(2);
            }

        }

        @Override
        public void b() {
            Log.d(getClass().getName(), "Pattern has been cleared");

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pattern_lock_use);

        patternLockView = (PatternLockView) findViewById(R.id.patter_lock_view);


        preferences = new PrefManager(this);

        statusText = (TextView) findViewById(R.id.text_pattern_lock_use);

        savedPattern = preferences.getPattern();



        // With nothing stored, the user is sent to create a pattern. This screen is not finished,
        // so it remains underneath.
        if (savedPattern.equals(""))
        {

            startActivity(new Intent(getBaseContext(), PatternLockSet.class));
        }

        // Stealth mode hides the drawn path when visibility is turned off.
        if (preferences.isPatternVisible())
            patternLockView.setInStealthMode(false);
        else
            patternLockView.setInStealthMode(true);

        // Must match the dot count in PatternLockSet, or saved patterns won't compare equal.
        patternLockView.setDotCount(3);
        patternLockView.setDotNormalSize((int) com.andrognito.patternlockview.b.b.b(this, R.dimen.pattern_lock_dot_size));
        patternLockView.setDotSelectedSize((int) com.andrognito.patternlockview.b.b.b(this, R.dimen.pattern_lock_dot_selected_size));
        patternLockView.setPathWidth((int) com.andrognito.patternlockview.b.b.b(this, R.dimen.pattern_lock_path_width));
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(2);
        patternLockView.setViewMode(0);
        patternLockView.setDotAnimationDuration(150);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setCorrectStateColor(com.andrognito.patternlockview.b.b.a(this, R.color.white));
        patternLockView.setWrongStateColor(com.andrognito.patternlockview.b.b.a(this, R.color.pomegranate));
        // This second call is the one that takes effect, so the correct state shows colorFloatBtn.
        patternLockView.setCorrectStateColor(com.andrognito.patternlockview.b.b.a(this, R.color.colorFloatBtn));
        patternLockView.setTactileFeedbackEnabled(true);
        patternLockView.setInputEnabled(true);
        patternLockView.a(patternListener);

        // These subscriptions only log. The unlock decision happens in patternListener.
        com.andrognito.a.a_2.b(patternLockView).subscribe(new io.reactivex.functions.Consumer<com.andrognito.a.a.b>() {
            @Override
            public void accept(com.andrognito.a.a.b patternLockCompleteEvent) {

                Log.d(getClass().getName(), "Complete");
            }

        });
        com.andrognito.a.a_2.a(patternLockView).subscribe(new io.reactivex.functions.Consumer<com.andrognito.a.a.c>() {
            @Override
            public void accept(com.andrognito.a.a.c patternLockViewCallbackEvent) {
                if(patternLockViewCallbackEvent.b() == 0)
                    Log.d(getClass().getName(), "Pattern drawing started");
                else if(patternLockViewCallbackEvent.b() == 1){
                    Log.d(getClass().getName(), "Pattern progress");
                }else if(patternLockViewCallbackEvent.b() == 2){
                    Log.d(getClass().getName(), "Pattern complete");
                }else if(patternLockViewCallbackEvent.b() == 3){
                    Log.d(getClass().getName(), "Pattern has been cleared");
                }

            }

        });


    }

}
