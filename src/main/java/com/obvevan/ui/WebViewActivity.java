/*
 * Shows one web page, given as the launching intent's data URI, in an in-app browser tied to the
 * connected Wi-Fi access point. onCreate reads the access point and builds the toolbar, then loads
 * the page with caching off. Page callbacks drive the progress bar, the pull-to-refresh spinner
 * and a URL subtitle. A local broadcast receiver, registered only while the screen is resumed,
 * reloads the page on a connected event and closes the screen on a disconnected one. Back walks
 * through page history before closing, and a menu item hands the current URL to an external
 * browser.
 */
package com.obvevan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvevan.app.Analytics;
import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.wifi.WifiHelper;
import com.obvevan.ui.utils.ColorUtils;
import com.obvevan.ui.utils.DensityUtils;
import com.obvevan.wifi.R;

public class WebViewActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Access point looked up at creation; when it has a MAC address, that address becomes the
     * toolbar title.
     */
    private Accesspoint accesspoint = null;
    WebView webView;
    SwipeRefreshLayout swipeRefresh = null;
    ProgressBar progressBar = null;

    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.left_enter, R.anim.left_exit);

        // Must run before setupToolbar, which reads this field to pick the title.
        accesspoint = WifiHelper.getConnectedAccesspoint(this, false);
        setContentView(R.layout.activity_webview);

        setupToolbar();
        // Runs before webView is assigned, so the subtitle normally stays unchanged here and is
        // first set when a page finishes loading.
        applyUrlTitle();

        Uri data = getIntent().getData();

        // Without a URI there is nothing to load, so the screen closes at once.
        if (data == null) {
            finish();
            return;
        }

        // Called before the first loadUrl, so the binding is already in place when the page is
        // requested.
        WifiHelper.bindProcessToWifi(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A maximum of 100 matches the 0 to 100 progress value that onProgressChanged reports.
        progressBar.setMax(100);

		webView = (WebView) findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Caching is turned off and the existing cache is cleared below, so every load and reload
        // is fetched again instead of served from a stored copy.
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.clearCache(true);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this WebView, so it joins the same history that back
                // navigation walks.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap fav) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the spinner started by a pull-to-refresh and shows the newly loaded URL as
                // the subtitle.
                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                applyUrlTitle();
            }

        });

        webView.loadUrl(data.toString());

        analytics = FirebaseAnalytics.getInstance(this);
        Analytics.trackScreen(this, "WebView");
	}


    /**
     * Receives the app's local connected and disconnected broadcasts; the reload is posted through
     * runOnUiThread so the WebView is touched on the UI thread.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            if (intent.getAction().equals("com.obvevan.intent.connected")) {
                WebViewActivity.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {

                        webView.reload();

                    }
                });
            }

            else if (intent.getAction().equals("com.obvevan.intent.disconnected")) {

                finish();

            }

        }
    };

	
	@Override
	protected void onStart() {
		
		super.onStart();
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Paired with the unregistration in onPause, so the receiver gets broadcasts only while
		// the screen is in the foreground.
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvevan.intent.connected");
        filter.addAction("com.obvevan.intent.disconnected");
        LocalBroadcastManager.getInstance(WebViewActivity.this).registerReceiver(wifiReceiver, filter);
		
	}

	@Override
	protected void onPause() {
		
		super.onPause();

        // Puts the app name back as the window title each time the screen leaves the foreground.
        setTitle(getString(R.string.app_name));

        LocalBroadcastManager.getInstance(WebViewActivity.this).unregisterReceiver(wifiReceiver);

        // The reverse slide animation is used only when the screen is actually closing, as the
        // counterpart of the enter animation set in onCreate.
        if (isFinishing()) {
            overridePendingTransition(R.anim.right_enter, R.anim.right_exit);
        }
		
	}
	
	@Override
	protected void onStop() {

		super.onStop();
		
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) {

	    super.onConfigurationChanged(newConfig);
	    
	}

    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack();
            webView.setInitialScale(1);
        }
        else {
            finish();
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    // A back key press is handled on key down and routed to onBackPressed, so the hardware key
	    // follows the same history-first rule; other keys go to the default handler.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:

                    onBackPressed();

	                return true;
	        }
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_webview, menu);

        Drawable launchIcon = menu.findItem(R.id.menu_launch_browser).getIcon();
        // Tints the launch icon with the theme colour; SRC_ATOP keeps the icon's shape and
        // replaces its colour.
        launchIcon.setColorFilter(ContextCompat.getColor(this, R.color.themeGenericColor), PorterDuff.Mode.SRC_ATOP);

	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    int itemId = item.getItemId();
	    boolean handled = true;

        switch (itemId) {

	        case R.id.menu_launch_browser:

                // When no URL is loaded the item does nothing, yet the selection is still reported
                // as handled.
                if (this.webView != null && this.webView.getUrl() != null) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.setData(Uri.parse(this.webView.getUrl()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    this.startActivity(intent);

                    Analytics.getTracker(this).send(new HitBuilders.EventBuilder()
                        .setCategory("WebView")
                        .setAction("menu_selected")
                        .setLabel("menu_launch_browser")
                        .setValue(1L)
                        .build());

                    // After the URL is handed off and a menu_selected event with value 1 is
                    // logged, this screen closes.
                    finish();

                }

	            break;

	        default:
	        	handled = super.onOptionsItemSelected(item);
	        	break;
	    }

	    return handled;
	}

    @Override
    public void onRefresh() {

        // The swipe gesture's spinner stays visible until onPageFinished clears it.
        webView.reload();

    }

    protected void setupToolbar() {

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        ActionBar ab = getSupportActionBar();

        if(ab != null) {
            ab.show();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);

            // Zero elevation removes the action bar's shadow under the toolbar.
            ab.setElevation(0f);

            if (accesspoint != null && accesspoint.macAddress != null) {

                ab.setTitle(accesspoint.macAddress);
            }
            else {
                ab.setTitle(getString(R.string.app_name));
            }
        }
    }

    /**
     * Shows the current URL as a subtitle, 12 units through DensityUtils.dpToPx, with the
     * inverted theme colour at 0.7 alpha. Any exception, such as a null URL, leaves the subtitle
     * unchanged.
     */
    protected void applyUrlTitle() {

        try {
            int color = ColorUtils.adjustAlpha(ContextCompat.getColor(WebViewActivity.this, R.color.themeMainColorInverted), 0.7f);

            SpannableString s = new SpannableString(webView.getUrl());
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            s.setSpan(new AbsoluteSizeSpan((int)DensityUtils.dpToPx(12f, WebViewActivity.this)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            ActionBar ab = getSupportActionBar();

            ab.setSubtitle(s);
        }
        catch (Exception ex) {

        }


    }

}
