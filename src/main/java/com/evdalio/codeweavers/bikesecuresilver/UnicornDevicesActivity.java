/*
 * Shows a static info screen with a toolbar and one card that opens a fixed web address in
 * whatever app handles ACTION_VIEW. Up navigation behaves like the back button.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

public class UnicornDevicesActivity extends AppCompatActivity {

    CardView WebLinkCardView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unicorn_devices);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar title is set in code and does not come from the layout.
        toolbar.setTitle("Northwind Labs");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebLinkCardView1 = findViewById(R.id.WebLinkCardView1);

        WebLinkCardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity throws when no installed app can handle the link, and the catch
                // turns that into a short toast instead of a crash.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.northwind.example/"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(UnicornDevicesActivity.this, "A problem occurred while opening this link.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Up navigation from the action bar: go back to the previous screen.
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // The result of the superclass call is still returned after going back.
        return super.onSupportNavigateUp();
    }
}
