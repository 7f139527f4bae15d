/*
 * Manages a Bluetooth serial link to the device whose address is in AppState.deviceAddress and
 * passes what it receives to MainActivity.messageHandler. connectWithCar finds the device, closes
 * any earlier socket, creates a new one and starts connectThread, which calls connect. connect
 * blocks until the link opens or fails, sets AppState.connected and broadcasts "ChangeFltBtnColor"
 * in both cases. On success it keeps the output stream and starts a ConnectedThread reader. The
 * socket, outStream and connectedThread fields are written on that background thread and read by
 * sendData, sendSettingsData and closeConnection.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Owns one RFCOMM link to the device at AppState.deviceAddress. connectWithCar opens it on a
 * background thread, connect connects and starts the reader, and closeConnection closes it.
 */
public class ActivityHelper extends MainActivity {
    private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public Thread connectThread;
    final int pendingState = 0;
    PrefManager prefManager;
    MainActivity activity;
    private ConnectedThread connectedThread;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothSocket socket = null;
    private OutputStream outStream = null;
    private StringBuilder messageBuffer = new StringBuilder();
    BluetoothDevice device = null;
    private static String logTag2 = "connect";
    /**
     * Static, so it is shared by every instance.
     */
    private static Context context;

    public ActivityHelper(Context context) {
        super();
        // Assigning the static field means the newest ActivityHelper's context is used by all
        // instances for toasts, preferences and broadcasts.
        this.context = context;
    }

    private void checkBuildVersion() {
        // Apart from this log line the check has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i(logTag2, "checked build version");
        }
    }

    private void showErrorAndExit(String errorTitle, String messageBody) {
        Toast.makeText(context, errorTitle + " - " + messageBody, Toast.LENGTH_SHORT).show();
        Log.i(logTag2, "Exiting Due to error");
        // Relies on the activity field, which the code shown here never assigns.
        activity.finish();
        return;
    }

    /**
     * Sends msg as default-charset bytes straight to the socket stream. It does nothing until
     * connect has opened a stream, and send failures are only logged.
     */
    public void sendData(String msg) {
        if (outStream != null) {
            byte[] msgBuffer = msg.getBytes();
            Log.d(logTag2, "msgBuffer length is" + msgBuffer.length);

            try {
                Log.d(logTag2, "...Sending data: at 253" + msg + "...");

                outStream.write(msgBuffer);
                outStream.flush();
            } catch (IOException e) {
                Log.i(logTag2, "Exception while sending data is  " + e);
            }
        }
    }

    /**
     * Writes through the reader thread's stream, so connect must have created
     * connectedThread first.
     */
    public void sendSettingsData(String message) {
        // prefManager is created in connectWithCar, so that method must run before this one.
        Log.d(logTag2, "sendSettingsData: prefMenager.isSettingsChanged =" + prefManager.isSettingsChanged());
        connectedThread.write(message);
        Log.d(logTag2, "sendSettingsData: " + message);
    }

    /**
     * Does all setup on the caller's thread except socket.connect. That call blocks, so it is
     * handed to connectThread.
     */
    public void connectWithCar() {
        prefManager = new PrefManager(context);
        Log.i(logTag2, "P-1");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        checkBuildVersion();
        Log.i(logTag2, "Address  in connectWithCar is:" + AppState.deviceAddress);

        Log.i(logTag2, "P-2 ");
        // getRemoteDevice throws IllegalArgumentException for a malformed address, so
        // AppState.deviceAddress must already hold a valid one.
        device = bluetoothAdapter.getRemoteDevice(AppState.deviceAddress);
        // An active discovery slows an RFCOMM connect, so it is cancelled before connecting.
        bluetoothAdapter.cancelDiscovery();
        Log.i(logTag2, "P-3");

        // Close any previously opened socket before connecting again
        Log.i(logTag2, "P-4");
        if (socket != null) {
            try {
                socket.close();
                // Waits 500 ms after closing the old socket before a new one is created.
                Thread.sleep(500);
                Log.d(logTag2, "connectWithCar: Previous btSocket CLOSED");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(logTag2, "socket close exeception" + e);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        }

        try {
            // Only creates the socket; no connection exists until connect runs.
            socket = device.createRfcommSocketToServiceRecord(sppUuid); //create a RFCOMM (SPP) connection
            Log.i(logTag2, "P-5");
        } catch (IOException e) {
            showErrorAndExit("Fatal Error", "In onResume() and socket create failed: " + e.getMessage() + ".");
            return;
        }


        Runnable connectRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    Log.i(logTag2, "P-6");

                    connect();
                } catch (Exception e) {
                    // Any exception from connect, including runtime ones, is only logged, and the
                    // thread then ends.
                    Log.i(logTag2, "Exeption caught in thread connect" + e);
                }

            }
        };

        connectThread = new Thread(connectRunnable);
        connectThread.start();
    }

    public void connect() {

        try {
            Log.i(logTag2, "P-7  btSocket is " + socket);
            // Blocks until the link opens or throws IOException.
            socket.connect();
            if (socket.isConnected()) {
                Log.i(logTag2, "P-8");
                AppState.connected = true;
                // Receivers read AppState.connected to learn the result, because success and
                // failure send the same action.
                android.support.v4.content.LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("ChangeFltBtnColor"));
            }
            Log.d(logTag2, "...Connection established and data link opened...");
        } catch (IOException e) {
            Log.i(logTag2, "Exeption is: " + e.toString());
            Log.i(logTag2, "P-9");
            AppState.connected = false;
            android.support.v4.content.LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("ChangeFltBtnColor"));
            try {
                socket.close();
                Log.i(logTag2, "P-10");
            } catch (IOException e2) {
                showErrorAndExit("Fatal Error", "In onResume() and unable to close socket during connection failure" + e2.getMessage() + ".");
            }
            // No link: no streams and no reader for the closed socket.
            return;

        }


        try {
            Log.i(logTag2, "P-11 getting OutputStream");
            // This stream is the one sendData writes to and closeConnection closes.
            outStream = socket.getOutputStream();
        } catch (IOException e) {
            showErrorAndExit("Fatal Error", "In onResume() and output stream creation failed:" + e.getMessage() + ".");
        }

        // The reader takes its own stream references from the same socket.
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        connectedThread.write("x");
        Log.i(logTag2, "P-12");
    }

    /**
     * Closes the stream and then the socket, but only when connect got a stream. Closing the
     * socket makes the reader's blocked read throw, which ends its loop.
     */
    public void closeConnection() {
        Log.d(logTag2, "...In onPause()...");


        if (outStream != null) {
            Log.d(logTag2, "outStream != null");
            try {

                Log.i(logTag2, "outStream Closed");
                outStream.close();
            } catch (IOException e) {
                showErrorAndExit("Fatal Error", "In onPause() and failed to flush output stream: " + e.getMessage() + ".");
            }

            try {
                Log.d(logTag2, "  btSocket.close();");
                socket.close();
            } catch (IOException e2) {
                showErrorAndExit("Fatal Error", "In onPause() and failed to close socket." + e2.getMessage() + ".");
            }
        }


    }

    /**
     * Reads from the connected socket on its own thread and offers a write that skips the
     * outStream field.
     */
    public class ConnectedThread extends Thread {
        private final InputStream inStream;
        private final OutputStream outStream;


        public ConnectedThread(BluetoothSocket socket) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            // If either stream cannot be obtained the error is ignored and that field stays null.
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }
            inStream = tmpIn;
            outStream = tmpOut;
        }

        public void write(String input) {
            byte[] bytes = input.getBytes();           //converts entered String into bytes
            // Write failures are swallowed, and nothing is flushed here.
            try {
                outStream.write(bytes);
            } catch (IOException e) {
            }
        }

        public void run() {
            // Each read returns at most 256 bytes, so one device message may arrive split over
            // several reads.
            byte[] buffer = new byte[256];
            int bytes;

            while (true) {
                try {
                    bytes = inStream.read(buffer);
                    String readMessage = new String(buffer, 0, bytes);
                    Log.d(logTag2, "run: readMessage = " + readMessage);
                    // Sends one handler message per read with what 0, arg1 the byte count and obj
                    // the text. A 3-byte read "OK\n" gives arg1 3.
                    MainActivity.messageHandler.obtainMessage(0, bytes, -1, readMessage).sendToTarget();
                } catch (IOException e) {
                    break;
                }
            }
        }
    }
}
