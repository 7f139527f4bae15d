/*
 * Holds static, process-wide fields shared between screens and the Bluetooth helper: device
 * address, connection flag, and language, alarm and pairing settings.
 */
package com.evdalio.codeweavers.bikesecuresilver;

public class AppState {
    public static int lastStatus;
    /**
     * Read by connectWithCar to find the device.
     */
    public static String deviceAddress="";
    public static boolean connected;
    public static boolean isUrdu;
    public static boolean isAlarmOn;
    public static boolean isEnabled=true;
    public static boolean isPaired;
    public static String defaultPairCode="NNNNNN";
    public static int protocolVersion = 1;
    public static int timeoutMillis = 7000;
    public static boolean firstTimeLaunch;
    public static boolean openPatternSettings;

}
