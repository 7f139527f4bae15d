/*
 * Shows the FAQs layout under a toolbar titled "FAQs" with the up arrow enabled.
 * onSupportNavigateUp routes that arrow through onBackPressed, so the arrow leaves this screen the
 * same way the back key does.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class FAQsActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("FAQs");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
