/*
 * Shows a full-screen pattern lock and compares each completed drawing with the pattern held by
 * PrefManager. A match opens MainActivity, or PatternLockSet when AppState.openPatternSettings is
 * set, and then finishes this screen. A mismatch shows an error and keeps the lock up. When no
 * pattern is saved, onCreate starts PatternLockSet. The two RxPatternLockView subscriptions only
 * log pattern events.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.andrognito.rxpatternlockview.RxPatternLockView;
import com.andrognito.rxpatternlockview.events.PatternLockCompleteEvent;
import com.andrognito.rxpatternlockview.events.PatternLockCompoundEvent;

import java.util.List;

import io.reactivex.functions.Consumer;

public class PatternLockUse extends AppCompatActivity{

    private PatternLockView patternLockView;
    TextView statusText;
    PrefManager preferences;
    String patternCodeKey = "pattern_code";
    int retryCount = 0;
    /**
     * Read once in onCreate for the empty check, while onComplete reads the preference again
     * instead of this copy.
     */
    String savedPattern;
    String enteredPattern;


    private PatternLockViewListener patternListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {

            Log.d(getClass().getName(), "Pattern drawing started");

        }

        @Override
        public void onProgress(List<PatternLockView.Dot> pattern) {

        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {

            Log.d(getClass().getName(),"Pattern complete");
            enteredPattern = PatternLockUtils.patternToString(patternLockView, pattern);

            // The stored pattern is fetched again on every attempt, so a pattern saved from the
            // settings screen is the one compared.
            if (enteredPattern.equals(preferences.getPattern()))
            {
                statusText.setText("Correct pattern.");
                patternLockView.setViewMode(0);
                // The flag picks the destination: settings when it is set, the main screen
                // otherwise. PatternLockSet clears it again in its onDestroy.
                if (!AppState.openPatternSettings)
                {
                    startActivity(new Intent(PatternLockUse.this, MainActivity.class));
                }
                else
                {
                    startActivity(new Intent(PatternLockUse.this, PatternLockSet.class));
                }
                // Finishing removes the lock from the back stack, so pressing Back on the opened
                // screen does not return here.
                finish();

            }
            else
            {
                statusText.setText("Wrong Pattern!");
                patternLockView.setViewMode(2);
            }

        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which is why both window
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pattern_lock_use);

        patternLockView = findViewById(R.id.patter_lock_view);


        preferences = new PrefManager(this);

        statusText = findViewById(R.id.text_pattern_lock_use);

        savedPattern = preferences.getPattern();



        // This starts the settings screen but does not return, so the rest of setup still runs and
        // this lock stays beneath the settings.
        if (savedPattern.equals(""))
        {

            startActivity(new Intent(getBaseContext(), PatternLockSet.class));
        }

        // Stealth mode is on exactly when visibility is off, so the drawn path is hidden.
        if (preferences.isPatternVisible())
            patternLockView.setInStealthMode(false);
        else
            patternLockView.setInStealthMode(true);

        patternLockView.setDotCount(3);
        patternLockView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_size));
        patternLockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_selected_size));
        patternLockView.setPathWidth((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_path_width));
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(2);
        patternLockView.setViewMode(0);
        patternLockView.setDotAnimationDuration(150);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.white));
        patternLockView.setWrongStateColor(ResourceUtils.getColor(this, R.color.pomegranate));
        patternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.colorFloatBtn));
        patternLockView.setTactileFeedbackEnabled(true);
        patternLockView.setInputEnabled(true);
        patternLockView.addPatternLockListener(patternListener);

        // These observe the same view as patternListener and only log. Unlocking is decided in
        // patternListener alone.
        RxPatternLockView.patternComplete(patternLockView).subscribe(new Consumer<PatternLockCompleteEvent>() {
            @Override
            public void accept(PatternLockCompleteEvent patternLockCompleteEvent) {

                Log.d(getClass().getName(), "Complete");
            }

        });
        RxPatternLockView.patternChanges(patternLockView).subscribe(new Consumer<PatternLockCompoundEvent>() {
            @Override
            public void accept(PatternLockCompoundEvent patternLockViewCallbackEvent) {
                // Event type codes 0 to 3 are logged as started, progress, complete and cleared,
                // in that order, and any other type is ignored.
                if(patternLockViewCallbackEvent.getEventType() == 0)
                    Log.d(getClass().getName(), "Pattern drawing started");
                else if(patternLockViewCallbackEvent.getEventType() == 1){
                    Log.d(getClass().getName(), "Pattern progress");
                }else if(patternLockViewCallbackEvent.getEventType() == 2){
                    Log.d(getClass().getName(), "Pattern complete");
                }else if(patternLockViewCallbackEvent.getEventType() == 3){
                    Log.d(getClass().getName(), "Pattern has been cleared");
                }

            }

        });


    }

}
