/*
 * Extends the demo settings screen and writes each value to PrefManager when it takes effect. The
 * battery limit is written when "Apply Changes?" is confirmed. The pair code and reset are written
 * when their dialogs succeed. The delay is written only when the screen pauses. Only the battery
 * limit leaves the settings-changed flag alone. The other three set it, and MainActivity uses that
 * flag to send them on. onCreate must run after the superclass has built the bars, so that it can
 * place them at the stored values.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The real settings screen: the demo screen and its dialogs, with each applied value stored in
 * PrefManager, where MainActivity reads it. Delay, pair code and reset go to the module, so they
 * also mark the settings changed. Its menu leads to the pattern lock settings.
 */
public class SettingsActivity extends SettingsActivity_forDemo {
    /**
     * This id lets onOptionsItemSelected tell the added item apart from the items the superclass
     * handles.
     */
    private static final int PATTERN_LOCK_ITEM = 1;
    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        // The bar starts at the lowest limit of 15, so progress is the stored percent minus 15. A
        // stored 20 gives progress 5, and the label shows 15 + 5 = 20%.
        lowBatteryLimitSeekBar.setProgress(prefManager.getBatteryLimit() - 15);
        // setProgress reports no change when the bar is already there, so the field is set too.
        newLowBatteryLimit = prefManager.getBatteryLimit();
        // The delay bar's progress is the stored seconds. For example, 125 is shown by the demo
        // label as 2:05min.
        delayTimeSeekBar.setProgress(prefManager.getDelayTime());
    }

    @Override
    void applySuccessfulMessage() {
        // Reached only through YES of "Apply Changes?".
        prefManager.setBatteryLimit(newLowBatteryLimit);
        super.applySuccessfulMessage();
    }

    @Override
    void displaySuccessfulPairCodeDialog() {
        // pairCode still holds the confirmed code here; the caller clears it afterwards.
        prefManager.setPairCode(pairCode);
        prefManager.setSettingsChanged(true);
        super.displaySuccessfulPairCodeDialog();
    }

    @Override
    void bikeFriendsResettingSuccessful() {
        prefManager.setReset(true);
        prefManager.setSettingsChanged(true);
        super.bikeFriendsResettingSuccessful();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in Settings, a later unlock from the launcher leads to MainActivity again.
        AppState.openPatternSettings = false;
    }

    @Override
    protected void onPause() {
        // The delay is saved only when the bar has moved. Merely opening and leaving Settings
        // therefore never marks the settings changed or causes a send to the module.
        if (delayTimeSeekBar.getProgress() != prefManager.getDelayTime()) {
            prefManager.setDelayTime(delayTimeSeekBar.getProgress());
            prefManager.setSettingsChanged(true);
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, PATTERN_LOCK_ITEM, Menu.NONE, "Pattern Lock");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == PATTERN_LOCK_ITEM) {
            // PatternLockUse asks for the stored pattern first, or goes straight on to
            // PatternLockSet when none is stored.
            AppState.openPatternSettings = true;
            startActivity(new Intent(this, PatternLockUse.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
