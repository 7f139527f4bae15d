package com.evdalio.codeweavers.bikesecuresilver;

import android.os.Bundle;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;

public class FAQsActivity extends e {

    @Override
    public boolean h() {
        // Delegates to onBackPressed so leaving matches the back key, then still returns the
        // superclass result.
        onBackPressed();
        return super.h();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("FAQs");
        a(toolbar);
        g().b(true);
    }

}
