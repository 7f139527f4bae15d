/*
 * Shows a web page of other devices inside a WebView, with pull-to-refresh and back navigation
 * through the page history. onCreate binds the views, wires the refresh listener, then configures
 * the WebView and loads the static url. The nested WebClient ends each load by hiding the progress
 * bar and stopping the refresh spinner. onStart and onStop add and remove a scroll listener that
 * keeps pull-to-refresh enabled only while the page sits at its top.
 */
package com.evdalio.codeweavers.bikesecuresilver;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class OtherDevicesActivity extends AppCompatActivity {
    /**
     * Being static, whatever value this holds when onCreate runs is the page that gets loaded.
     */
    public static String url = "https://www.smartdevices.example/";
    ProgressBar progressBar ;
    WebView webView ;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept so that onStop removes the same listener instance that onStart registered, because a
     * new anonymous instance would not match it.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * All settings are applied before loadUrl, so the first load already uses them. Installing the
     * WebClient keeps link navigation inside this view.
     */
    void setupWebView(String url)
    {
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // 10 * 1024 * 1024 gives 10,485,760 bytes of app cache, kept under the app's cache
        // directory set on the next line.
        webView.getSettings().setAppCacheMaxSize( 10 * 1024 * 1024 ); // 10MB
        webView.getSettings().setAppCachePath( getApplicationContext().getCacheDir().getAbsolutePath() );
        webView.getSettings().setAllowFileAccess( true );
        webView.getSettings().setAppCacheEnabled( true );
        webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );

        webView.setWebViewClient(new WebClient());
        webView.loadUrl(url);

    }

    /**
     * Must run before initSwipeRefresh and setupWebView, because both dereference these fields.
     */
    void bindViews()
    {

        webView = findViewById(R.id.webview_id);

        progressBar = findViewById(R.id.progressBar_othersActivity);
        swipeRefreshLayout = findViewById(R.id.swipelayout_otherActivity) ;
    }

    void initSwipeRefresh()
    {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts a new load, and its onPageFinished turns the spinner off
                // again.
                webView.reload();
                swipeRefreshLayout.setRefreshing(true);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView's history first. The activity closes only when there is
        // no earlier page.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_devices);

        Toolbar toolbar = findViewById(R.id.toolbarMoreDevice);
        toolbar.setTitle("Other Smart Devices");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        bindViews();

        initSwipeRefresh();

        Log.d("OtherDevicesAct", "onCreate: url:"+url);
        setupWebView(url);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Pull-to-refresh is only allowed while the page is scrolled to the top
        swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (webView.getScrollY() == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Removing the stored reference undoes the registration made in onStart, so repeated start
        // and stop cycles do not pile up listeners.
        swipeRefreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onStop();
    }

    public class WebClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {

            Log.d("OtherDevicesAct", "onPageFinished: ");
            super.onPageFinished(view, url);

            progressBar.setVisibility(View.GONE);
            // Stops the pull-to-refresh spinner, so the next pull reloads again.
            swipeRefreshLayout.setRefreshing(false);
        }

        public void onPageStarted(WebView view, String url, Bitmap facIcon) {

            Log.d("OtherDevicesAct", "onPageStarted: ");
            super.onPageStarted(view, url, facIcon);

        }
        public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view,request,error);
            Log.d("OtherDevicesAct", "onReceivedError: "+error);

        }

        /**
         * Returning the default result lets the WebView load the requested page itself instead of
         * handing it to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view,
                                                WebResourceRequest request) {

            return super.shouldOverrideUrlLoading(view, request);

        }
    }

}
