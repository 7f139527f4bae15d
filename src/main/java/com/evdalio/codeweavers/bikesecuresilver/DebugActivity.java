/*
 * Shows the debug layout with an options menu whose start item flips debugRunning on every tap.
 * The item is retitled between "Stop" and "Start Test", and startTest is called only when
 * switching on.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class DebugActivity extends AppCompatActivity {

    ActivityHelper helper;
    private Menu menu;
    /**
     * False means the next tap of the menu item starts the test; onOptionsItemSelected inverts it
     * on every tap.
     */
    boolean debugRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        helper = new ActivityHelper(DebugActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.start_debug_menu, menu);
        // Kept so onOptionsItemSelected can retitle the item through getItem(0), which expects the
        // start item to be the first entry of start_debug_menu.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.start_debug_btn:

                if (debugRunning) {
                    menu.getItem(0).setTitle("Start Test");
                    debugRunning = false;
                } else {
                    menu.getItem(0).setTitle("Stop");
                    debugRunning = true;
                    startTest();
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the debug test; currently does nothing.
     */
    void startTest(){
    }
}
