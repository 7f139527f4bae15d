/*
 * Scans the phone's bonded Bluetooth devices and keeps those whose name starts with "BSS_",
 * storing their names and addresses in two parallel lists. refreshPairedDevices must run before
 * isPaired or getPairedCount return anything useful, and when at least one match is found it also
 * writes the first match's address into AppState.deviceAddress for other classes. The context
 * lives in a static field, so every instance uses the one passed to the most recent constructor.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;

public class CheckPairedDevice {
    /**
     * Static, so each new CheckPairedDevice overwrites the context used by all instances.
     */
    private static Context context;
    private static String logTag = "CPD";
    PrefManager prefManager;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Only changed when the bonded set is non-empty; with no bonded devices at all the value from
     * the previous refresh is kept.
     */
    private Boolean paired = false;
    /**
     * Index i in pairedNames and pairedAddresses refers to the same device, because both are
     * filled in one step.
     */
    ArrayList<String> pairedNames = new ArrayList<String>();
    ArrayList<String> pairedAddresses = new ArrayList<String>();
    MainActivity mainActivity;
    public CheckPairedDevice(Context cntx) {
        context = cntx;
        mainActivity = new MainActivity();
    }

    public void refreshPairedDevices(){
        prefManager = new PrefManager(context);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Log.i(logTag, "getDeviceName() called in CheckPairedDevice");
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // Cleared on every refresh so repeated calls do not pile up duplicates.
        pairedNames.clear();
        pairedAddresses.clear();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices, keeping only the ones named "BSS_..."
            for (BluetoothDevice device : pairedDevices) {
                String name = device.getName();
                Log.i(logTag, "Device name :"+name);
                // Math.min keeps substring in range for names shorter than four characters: "BS"
                // stays "BS" instead of throwing StringIndexOutOfBoundsException.
                String trimmedName = name.substring(0, Math.min(name.length(), 4));
                Log.d(logTag, "getDeviceName: TrimedName:"+trimmedName);
                if (trimmedName.equals("BSS_")) {
                    Log.e("Paired with", ":  " +name );

                    pairedNames.add(name);
                    pairedAddresses.add(device.getAddress());
                    Log.i(logTag, "stored address is ="+AppState.deviceAddress);
                }
            }
            // With one match its address is stored; with several, the first in the set's iteration
            // order is taken. For example, two matches give a count of 2, a log line, and address
            // index 0.
            if(getPairedCount() == 0){
                paired=false;
            }
            else if (getPairedCount() == 1) {
                paired=true;
                AppState.deviceAddress = pairedAddresses.get(0);
            }
            else{
                Log.d(logTag, "getDeviceName: paired devices found:"+getPairedCount());
                AppState.deviceAddress = pairedAddresses.get(0);
                paired=true;
            }

        } else {
            Log.i(logTag, "No Paired device found");
        }
    }

    public int getPairedCount(){
        Log.d(logTag, "getPairedListLength: pairedList.size()="+ pairedNames.size());
        Log.d(logTag, "getPairedListLength: pairedAddressList.size()="+ pairedAddresses.size());
        // The count is read from the names list, which always grows in step with the addresses
        // list.
        return pairedNames.size();
    }
    public Boolean isPaired(){
        Log.d(logTag, "isPaired: ="+paired);
        return paired;
    }
}
