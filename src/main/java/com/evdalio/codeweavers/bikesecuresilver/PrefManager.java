/*
 * Wraps one private SharedPreferences file for the app's settings. Each setter writes one key
 * through a shared editor and commits it synchronously before returning. Each getter reads the key
 * with a fixed default, so unset values still give usable results: battery limit 15, delay 0,
 * first launch true, pattern visible true. The pair code default is read from AppState at call
 * time.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static String tag = "prefMenager";
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int prefMode = Context.MODE_PRIVATE;

    /**
     * Leaves prefs and editor unset, so only the Context constructor makes the accessors usable.
     */
    public PrefManager() {
    }

    public PrefManager(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("androidhive-welcome", prefMode);
        // One editor serves every setter, and each commit writes only the key just put.
        editor = prefs.edit();

    }

    public void setBatteryLimit(int batteryLimit) {
        editor.putInt("battery_limit", batteryLimit);
        editor.commit();
    }

    public void setPairCode(String pairCode) {
        editor.putString("pair_code", pairCode);
        editor.commit();
    }

    public void setFirstTime(boolean isFirstTimeLaunch) {
        editor.putBoolean("IsFirstTimeLaunch", isFirstTimeLaunch);
        editor.commit();
    }

    public boolean isFirstTime() {
        // Stays true until setFirstTime(false) has been committed.
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }


    public void setDelayTime(int delayTime) {
        editor.putInt("delay_time", delayTime);
        editor.commit();
    }


    public void setPattern(String pattern) {
        editor.putString("pattern_lock", pattern);
        editor.commit();
    }

    public void setSecure(boolean isSecure) {
        editor.putBoolean("IsSecure", isSecure);
        editor.commit();
    }

    public boolean isSecure() {
        return prefs.getBoolean("IsSecure", false);
    }

    public int getBatteryLimit() {
        return prefs.getInt("battery_limit", 15);
    }

    public void setReset(boolean isReset) {
        editor.putBoolean("is_reset", isReset);
        editor.commit();
    }

    /**
     * Autoboxed from an int with default 0, so it is never null.
     */
    public Integer getDelayTime() {
        return prefs.getInt("delay_time", 0);
    }

    public void setSettingsChanged(boolean isSettingsChanged) {
        editor.putBoolean("is_settings_changed", isSettingsChanged);
        editor.commit();
    }

    public String getPairCode() {
        // The default is read when this is called, so changing AppState.defaultPairCode changes
        // what an unset key returns.
        return prefs.getString("pair_code", AppState.defaultPairCode);
    }

    public void setPatternVisible(boolean isVisible) {
        editor.putBoolean("is_visible", isVisible);
        editor.commit();
    }

    public void setUrdu(boolean isUrdu) {
        editor.putBoolean("is_urdu", isUrdu);
        editor.commit();
    }

    public boolean isReset() {
        return prefs.getBoolean("is_reset", false);
    }

    public boolean isSettingsChanged() {
        return prefs.getBoolean("is_settings_changed", false);
    }

    public String getPattern() {
        return prefs.getString("pattern_lock", "");
    }

    public boolean isPatternVisible() {
        return prefs.getBoolean("is_visible", true);
    }

    public boolean isUrdu() {
        return prefs.getBoolean("is_urdu", false);


    }


}
