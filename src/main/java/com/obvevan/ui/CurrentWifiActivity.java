/*
 * Shows the device's current WiFi connection. On resume it looks up the connected access point and
 * shows its status, type and image, using flags kept in a private preferences file. It also starts
 * a one-second timer that refreshes the elapsed connection time and the non-mobile traffic. Local
 * connect and disconnect broadcasts either refresh the screen or end it; they are only received
 * between onResume and onPause. The intent extra "close" switches to a root mode with a navigation
 * drawer and a two-step back exit. On tall screens for non-pro users, a Play services location
 * client connects in onStart, and its callbacks load a banner ad.
 */
package com.obvevan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvevan.AppUtils;
import com.obvevan.app.Analytics;
import com.obvevan.engine.storage.ConfigStore;
import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.ConnectionUtils;
import com.obvevan.engine.wifi.WifiHelper;
import com.obvevan.engine.wifi.WifiMonitorService;
import com.obvevan.ui.dialogs.DialogHelper;
import com.obvevan.ui.utils.DensityUtils;
import com.obvevan.wifi.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Shows the active WiFi connection information.
 */
public class CurrentWifiActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Replaced on every resume and by each connected broadcast whose lookup is non-null. Later
     * methods dereference it unchecked, relying on onResume having finished the activity when it
     * was null.
     */
    Accesspoint accesspoint = null;

    // Drawer
    DrawerLayout drawerLayout;

    NavigationView navigationView;

    /**
     * Read once from the intent extra "close" in onCreate. True selects the drawer, the menu icon,
     * the two-step back exit and skipping the slide animations.
     */
    private boolean closeMode = false;
    /**
     * Set by disconnect so that the disconnected broadcast that follows closes the screen without
     * the error dialog.
     */
    boolean disconnecting = false;

    /**
     * Non-null only while a refresh is scheduled. startRefreshTimer builds a new one only when
     * this is null, and stopRefreshTimer resets it.
     */
    Timer refreshTimer;
    TimerTask refreshTask;

    /**
     * Created on the main thread with the activity, so runnables posted from the timer thread run
     * updateDataStats where the views can be touched.
     */
    Handler handler = new Handler();

    /**
     * True after the first back press in close mode. A second press while it holds exits the app,
     * and closing the drawer clears it.
     */
    boolean exitPending = false;
    Toast exitToast = null;

    /**
     * Keeps the captive-portal page from opening more than once per activity instance, because
     * refreshStatus runs on every resume and on every connected broadcast.
     */
    private boolean webOpened = false;

    private AdView adView;
    View adBox;

    private FirebaseAnalytics analytics;

    private SharedPreferences prefs = null;
    private WifiManager wifiManager = null;
    private WifiHelper wifiController = null;

    /**
     * Built only when shouldShowAds passes. It is set to null on connection failure, after which
     * onStart no longer connects it and getLastLocation uses the passive provider.
     */
    private GoogleApiClient apiClient;

    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obvevan.intent.connected")) {
                // A null lookup keeps the previous access point instead of clearing it, so
                // refreshStatus below still has data to show.
                Accesspoint ap = WifiHelper.getConnectedAccesspoint(CurrentWifiActivity.this, false);
                if (ap != null) {
                    accesspoint = ap;
                }
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshStatus();
                    }
                });
            } else if (intent.getAction().equals("com.obvevan.intent.disconnected")) {
                // Stopped before either closing path so the counters stop updating for a
                // connection that is gone.
                stopRefreshTimer();
                if (disconnecting) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception ie) {
                    }
                    finish();
                } else {
                    // An unexpected disconnect is reported, and the screen closes only when the
                    // user dismisses the dialog.
                    DialogHelper.showErrorDialog(CurrentWifiActivity.this, getString(R.string.error_wifi_title),
                            getString(R.string.error_connection_closed)).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called on every create. Starting a service that is already running delivers another
        // start command rather than a second instance.
        startService(new Intent(getApplicationContext(), WifiMonitorService.class));

        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        wifiController = new WifiHelper(this);
        // The session values read later, "istatus", "cportal", "stime", "drx" and "dtx", all come
        // from this private preferences file.
        prefs = getApplicationContext().getSharedPreferences("JoikuWifiSession", Context.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            closeMode = extras.getBoolean("close", false);
        }

        // The slide-in applies only in normal mode, matching onPause, which plays the exit slide
        // only when closeMode is false.
        if (!closeMode) {
            overridePendingTransition(R.anim.left_enter, R.anim.left_exit);
        }

        setContentView(R.layout.activity_currentwifi);

        setupToolbar();
        setupDrawer();
        setupButtons();

        // The box starts hidden and is shown only by the ad listener after a successful load. The
        // close button hides it again, and loadAd does nothing while it is visible.
        adBox = findViewById(R.id.adBox);
        adBox.setVisibility(View.GONE);
        findViewById(R.id.adCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adBox.setVisibility(View.GONE);
            }
        });
        setupAds();

        analytics = FirebaseAnalytics.getInstance(this);
        Analytics.trackScreen(this, "CurrentWifi");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ads are checked again here. A successful connection reaches onConnected, which loads the
        // ad.
        if (apiClient != null && shouldShowAds()) {
            apiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        accesspoint = WifiHelper.getConnectedAccesspoint(this, false);
        // Points whose saved value is 3 go through resolve before use. Its result may be null,
        // which then finishes the activity below.
        if (accesspoint != null && accesspoint.saved == 3) {
            accesspoint = accesspoint.resolve(this);
        }

        if (accesspoint == null) {
            this.finish();
        } else {
            updateTitle();
            refreshStatus();

            IntentFilter connectionFilter = new IntentFilter();
            connectionFilter.addAction("com.obvevan.intent.connected");
            connectionFilter.addAction("com.obvevan.intent.disconnected");
            LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, connectionFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so broadcasts are ignored while paused. The
        // timer also stops here and restarts through refreshStatus on the next resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
        stopRefreshTimer();

        // The exit slide plays only when leaving for good from normal mode.
        if (isFinishing() && !closeMode) {
            overridePendingTransition(R.anim.right_enter, R.anim.right_exit);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnected on every stop; onStart reconnects while ads still apply.
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        loadAd();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The ad still loads; with the client disconnected, getLastLocation uses the passive
        // provider.
        apiClient.disconnect();
        loadAd();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Setting the client to null means onStart won't connect it again, and later ads use only
        // the passive provider's location.
        apiClient = null;
        loadAd();
    }

    protected void setupToolbar() {
        // A zero elevation flattens the bar. The app bar elevation is only set from Lollipop on,
        // the first API level where View.setElevation exists.
        float elevation = DensityUtils.dpToPx(0.f, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appBarLayout);
            appbar.setElevation(elevation);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            if (closeMode) {
                // In close mode the up arrow becomes a menu icon, because home opens the drawer
                // there (see onOptionsItemSelected).
                ab.setHomeAsUpIndicator(R.drawable.ic_menu_white);
            }
            ab.setDisplayShowTitleEnabled(true);
            ab.setElevation(elevation);
            // The title stays empty until updateTitle sets it to the access point's macAddress
            // during onResume.
            ab.setTitle("");
        }
    }

    private void updateTitle() {
        if (accesspoint.macAddress != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(accesspoint.macAddress);
        }
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setFocusableInTouchMode(false);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // In normal mode the drawer is locked closed so it cannot be swiped open, and no listeners
        // are attached.
        if (!closeMode) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(final MenuItem item_select) {
                    Handler handler = new Handler();
                    // The item runs 250 ms later, after closeDrawers below has started closing the
                    // drawer, so a launched screen follows the drawer animation.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            handleDrawerItem(item_select);
                        }
                    }, 250);
                    drawerLayout.closeDrawers();
                    return true;
                }
            });

            drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    // Closing the drawer cancels a pending exit, so the second back press only
                    // exits while the drawer is still open.
                    exitPending = false;
                    if (exitToast != null) {
                        exitToast.cancel();
                        exitToast = null;
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    try {
                        // The flag is true for non-pro users, who alone see the get-pro group.
                        // Errors are swallowed so the drawer still opens.
                        boolean pro = !AppUtils.isPro(CurrentWifiActivity.this);
                        navigationView.getMenu().setGroupVisible(R.id.drawer_getpro_sub, pro);
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    public void handleDrawerItem(MenuItem item_select) {
        // Manager and hotspot replace this screen by finishing it. Settings and about open on top
        // with request code 0. Feedback opens an external viewer in a new task.
        switch (item_select.getItemId()) {
            case R.id.drawer_manager: {
                Intent manager = new Intent(getApplicationContext(), MainActivity.class);
                manager.setAction("manager");
                startActivity(manager);
                finish();
                break;
            }
            case R.id.drawer_hotspot: {
                startActivity(new Intent(getApplicationContext(), HotspotActivity.class));
                finish();
                break;
            }
            case R.id.drawer_settings: {
                Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivityForResult(settings, 0);
                break;
            }
            case R.id.drawer_about: {
                Intent about = new Intent(getApplicationContext(), AboutActivity.class);
                startActivityForResult(about, 0);
                break;
            }
            case R.id.drawer_feedback: {
                // Open contact/feedback URL
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://feedback.example/form"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            // As the last case, its missing break falls through to nothing.
            case R.id.drawer_getpro: {
                AppUtils.openProPurchase(this);
                Analytics.getTracker(CurrentWifiActivity.this).send(new HitBuilders.EventBuilder()
                        .setCategory("CurrentWifi")
                        .setAction("get_pro")
                        .setLabel("get_pro_drawer")
                        .setValue(1L)
                        .build());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In close mode, back then back exits. Back, then closing the drawer, then back opens the
        // drawer and shows the toast again, because closing reset exitPending.
        if (closeMode) {
            if (exitPending) {
                exitApp();
            } else {
                drawerLayout.openDrawer(navigationView);
                exitPending = true;
                exitToast = Toast.makeText(this, R.string.onBackPressed_once_toast_text, Toast.LENGTH_SHORT);
                exitToast.getView().setBackgroundResource(R.color.currentApColor);
                exitToast.show();
            }
        } else {
            finish();
        }
    }

    private void exitApp() {
        if (exitToast != null) {
            exitToast.cancel();
            exitToast = null;
        }
        // The whole task goes to the background before this activity finishes, so the app leaves
        // the screen instead of revealing an earlier activity.
        moveTaskToBack(true);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                // The menu key is always consumed, but it only toggles the drawer in close mode.
                return toggleDrawer();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_current, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home opens the drawer in close mode and otherwise acts like back by finishing.
            case android.R.id.home: {
                if (closeMode) {
                    drawerLayout.openDrawer(Gravity.START);
                } else {
                    finish();
                }
                break;
            }
            case R.id.menu_current_share: {
                // Sharing and its analytics event happen only when an access point is known.
                if (accesspoint != null) {
                    DialogHelper.showShareDialog(this, accesspoint);
                    Analytics.getTracker(CurrentWifiActivity.this).send(new HitBuilders.EventBuilder()
                            .setCategory("CurrentWifi")
                            .setAction("share")
                            .setLabel("share_current_pressed")
                            .setValue(1L)
                            .build());
                }
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    private boolean toggleDrawer() {
        if (closeMode) {
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else {
                drawerLayout.openDrawer(navigationView);
            }
        }
        return true;
    }

    /**
     * Refresh access point status, detect connectivity and update screen views
     */
    void refreshStatus() {
        // The order is status views, then the panel choice, then a restarted timer, then the
        // portal page opened at most once.
        updateStatusViews();
        if (isReachable()) {
            showShareNotify();
        } else {
            showCurrentAp();
        }
        startRefreshTimer();

        if (accesspoint.connected && isCaptivePortal() && !webOpened) {
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.setData(Uri.parse("http://www.portal.example/start"));
            startActivity(intent);
            webOpened = true;
        }
    }

    /**
     * Update router information and connection status images
     */
    private void updateStatusViews() {
        String status = null;
        String type = null;
        // Online needs both a live connection from ConnectionUtils and the stored istatus flag.
        boolean stateOnline = isInternetOnline();
        boolean capportal = isCaptivePortal();

        // Online wins over the captive-portal login text, which wins over plain connected. For
        // example, with both istatus and cportal true, the screen shows online plus the quality
        // string.
        if (stateOnline) {
            status = getString(R.string.notif_status_online) + " | " + getString(accesspoint.getQualityStringResId());
        } else if (accesspoint.connected && capportal) {
            status = getString(R.string.notif_status_login);
        } else {
            status = getString(R.string.notif_status_connected);
        }

        int typeImage;
        // Open is checked first, then saved value 1, and everything else counts as private. Open
        // and community share the public icon.
        if (accesspoint.isOpen()) {
            typeImage = R.drawable.ic_public_wifi_large;
            type = getString(R.string.current_type_open);
        } else if (accesspoint.saved == 1) {
            // Community network, displayed like open WiFi
            typeImage = R.drawable.ic_public_wifi_large;
            type = getString(R.string.current_type_community);
        } else {
            typeImage = R.drawable.router_white_big;
            type = getString(R.string.current_type_private);
        }

        int statusImage;
        // The portal image overrides the type image only while connected with the cportal flag
        // set.
        if (accesspoint.connected && capportal) {
            statusImage = R.drawable.ic_captive_portal_large;
        } else {
            statusImage = typeImage;
        }

        ((TextView)findViewById(R.id.wifiRouterStatus)).setText(status);
        ((TextView) findViewById(R.id.wifiRouterType)).setText(type);
        ((ImageView) findViewById(R.id.wifiRouterImage)).setImageResource(statusImage);
    }

    /**
     * Is the current AP available for sharing in the network
     * @return True if sharing is available
     */
    private boolean isReachable() {
        return false;
    }

    private boolean isInternetOnline() {
        if (ConnectionUtils.isConnected(this)) {
            // The stored flag counts only while connected; otherwise this reports offline whatever
            // the preference holds.
            return prefs.getBoolean("istatus", false);
        } else {
            return false;
        }
    }

    /**
     * Does the current connection requires captive portal authentication
     * @return True if captive portal authentication is required
     */
    private boolean isCaptivePortal() {
        return prefs.getBoolean("cportal", false);
    }

    private void showShareNotify() {
        // The share box and the current-AP layout are mutually exclusive; showCurrentAp does the
        // reverse.
        findViewById(R.id.currentApLayout).setVisibility(View.GONE);
        findViewById(R.id.shareNotifyBox).setVisibility(View.VISIBLE);

        View anchorPoint = findViewById(R.id.shareAnchorPoint);
        // The anchor is raised above its siblings, and on Lollipop and later it also gets a z of
        // 10, since z ordering there also depends on elevation.
        anchorPoint.bringToFront();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            anchorPoint.setZ(10.0f);
        }
        findViewById(R.id.shareNotifyBox).invalidate();

        findViewById(R.id.shareNotifyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareConfirmed();
            }
        });
        findViewById(R.id.privateNotifyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the network private is followed by a redraw through refreshStatus and
                // then a four-second hint.
                ConfigStore.markPrivate(CurrentWifiActivity.this, accesspoint.macAddress);
                refreshStatus();
                showShareLaterInfo();
            }
        });
    }

    final void showShareLaterInfo() {
        findViewById(R.id.shareLaterInfo).setVisibility(View.VISIBLE);
        // Each call posts its own hide after 4000 ms, so repeated calls can hide the hint early.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.shareLaterInfo).setVisibility(View.GONE);
            }
        }, 4000);
    }

    private void showCurrentAp() {
        findViewById(R.id.currentApLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.shareNotifyBox).setVisibility(View.GONE);
    }

    final void onShareConfirmed() {

    }

    // Web browser and disconnect buttons
    private void setupButtons() {
        Button launch = (Button) findViewById(R.id.acbuttonLaunchWeb);
        if (launch != null) {
            launch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start web browser
                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("useOwnBrowser", true)) {
                        Intent browserLaunch = new Intent(getApplicationContext(), WebViewActivity.class);
                        browserLaunch.setData(Uri.parse("http://www.portal.example/start"));
                        startActivity(browserLaunch);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.portal.example/start"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
        }

        Button disconnect = (Button) findViewById(R.id.acbuttonDisconnect);
        if (disconnect != null) {
            disconnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disconnect is only attempted when an access point is known, since disconnect
                    // dereferences it.
                    if (accesspoint != null) {
                        disconnect();
                    }
                }
            });
        }
    }

    final void updateDataStats() {
        // A stored "stime" of 0 means no start time, shown as a dash. Otherwise the time since it
        // is shown; for example, 3,725,000 ms becomes 01:02:05.
        if (prefs.getLong("stime", 0) == 0) {
            ((TextView)findViewById(R.id.textConnected)).setText("-");
        } else {
            long diff = System.currentTimeMillis() - prefs.getLong("stime", 0);
            ((TextView) findViewById(R.id.textConnected)).setText(formatDuration(diff));
        }

        long usage = 0;
        // Non-mobile traffic is the total minus the mobile counters. Usage is counted only when
        // received non-mobile bytes exceed the stored drx baseline, and is then received plus sent
        // minus the drx plus dtx baselines.
        if (TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes() - prefs.getLong("drx", 0) > 0) {
            long usageStart = prefs.getLong("drx", 0) + prefs.getLong("dtx", 0);
            usage = (TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes() + TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()) - usageStart;
        }

        String usageFormatted;
        // Units step by 1000. For example, 2,500,000 bytes shows "2.5 MB", while 999,999 bytes
        // shows "1000.0 KB" because 999.999 rounds up under %.1f.
        if (usage <= 0) {
            usageFormatted = "-";
        } else if (usage<1000000) {
            usageFormatted = String.format(Locale.US, "%.1f", (double) usage/1000);
            usageFormatted = usageFormatted + " KB";
        } else if (usage<1000000000) {
            usageFormatted = String.format(Locale.US, "%.1f", (double)usage/1000000);
            usageFormatted = usageFormatted + " MB";
        } else {
            usageFormatted = String.format(Locale.US, "%.1f", (double)usage/1000000000);
            usageFormatted = usageFormatted + " GB";
        }
        ((TextView)findViewById(R.id.textDataUsage)).setText(usageFormatted);
    }

    public static String formatDuration(long elapsed) {
        // Hours are not wrapped: 90,000,000 ms gives 25:00:00. For 3,725,000 ms the minutes are 62
        // minus 60 = 2 and the seconds 3725 minus 3720 = 5. The default locale is used for the
        // digits.
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(elapsed),
            TimeUnit.MILLISECONDS.toMinutes(elapsed) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsed)),
            TimeUnit.MILLISECONDS.toSeconds(elapsed) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsed)));
    }

    /**
     * Any running timer is stopped first, so repeated refreshStatus calls never stack timers. The
     * task first runs after 1000 ms, then every 1000 ms. The timer is made on the calling thread,
     * so a stopRefreshTimer that follows always finds it.
     */
    private void startRefreshTimer() {
        stopRefreshTimer();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (refreshTimer == null) {
                    refreshTimer = new Timer();
                    refreshTask = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own background thread, so the view
                            // update is posted to the main-thread handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateDataStats();
                                }
                            });
                        }
                    };
                    refreshTimer.schedule(refreshTask, 1000, 1000);
                }
            }
        });
        thread.run();
    }

    final void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // A cancelled Timer cannot schedule again, so it is set to null and the next start
            // builds a new one.
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    final void disconnect() {
        // Set before forgetNetwork so the disconnected broadcast that follows finishes the screen
        // without the error dialog.
        disconnecting = true;
        accesspoint.bandwidth = 0;
        accesspoint.networkMode = 1;

        wifiController.forgetNetwork(accesspoint.macAddress);
    }

    private void setupAds() {
        // Decided once, in onCreate. Without ads, adView stays null and loadAd does nothing.
        if (shouldShowAds()) {
            adView = (AdView) findViewById(R.id.adView);

            if (apiClient == null) {
                apiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        }
    }

    private void loadAd() {
        // Skipped while the box is visible, so a reconnect doesn't reload over a shown ad.
        if (adView != null && adBox != null && adBox.getVisibility() != View.VISIBLE) {
            // Failures in the location lookup or the ad request are swallowed, leaving the box
            // hidden.
            try {
                Location location = getLastLocation();

                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                if (location != null) adRequestBuilder.setLocation(location);
                AdRequest adRequest = adRequestBuilder.build();

                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The box is revealed only if it is still GONE. A box the user closed is
                        // GONE too, so a later load shows it again.
                        if (adBox != null && adBox.getVisibility() == View.GONE) {
                            adBox.setVisibility(View.VISIBLE);
                            adBox.startAnimation(AnimationUtils.loadAnimation(CurrentWifiActivity.this, R.anim.up_enter));
                        }
                    }
                });
            } catch (Exception ignored) {}
        }
    }

    private Location getLastLocation() {
        if (apiClient != null && apiClient.isConnected()) {
            // Fused last location when connected, else the passive provider's last known fix.
            // Either may be null, and the request then carries no location.
            return LocationServices.FusedLocationApi.getLastLocation(apiClient);
        } else {
            // Client not connected, use passive location (may not be available)
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            return locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
    }

    private boolean shouldShowAds() {
        boolean show = false;
        if (!AppUtils.isPro(this)) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;
            // Height is in pixels for the current orientation. For example, a display 1280 px tall
            // shows ads, one exactly 720 px tall does not.
            if (height > 720) {
                show = true;
            }
        }
        return show;
    }
}
