/*
 * Shows the contact layout under a toolbar titled "Contact" with an up arrow. The action bar
 * exists only after setSupportActionBar, so the up arrow is enabled after that call.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Contact screen: a toolbar titled "Contact" over the contact text; up goes back.
 */
public class ContactActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Up is treated as back, so the arrow closes this screen the same way the system back key
        // does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Contact");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
