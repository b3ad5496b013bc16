/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and a fragment container that holds
 * a single ManagerFragment, plus a WifiScanner service that runs from onCreate to onDestroy. Wi-Fi
 * credentials arrive by two routes, a deep link read in onCreate and a QR scan started by
 * startQrScanner whose result comes back through onActivityResult. Both routes parse an
 * AccesspointHolder, save its SSID through WifiPrefs and hand it to WifiHelper.connect. The
 * backPressedOnce and toast fields are shared by onBackPressed, onResume and the drawer listener
 * to make exiting take two presses.
 */
package com.obvevan.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obvevan.app.Analytics;
import com.obvevan.AppUtils;
import com.obvevan.engine.prefs.WifiPrefs;
import com.obvevan.engine.utils.AccesspointHolder;
import com.obvevan.engine.wifi.WifiScanner;
import com.obvevan.engine.wifi.WifiHelper;
import com.obvevan.ui.manager.Listener;
import com.obvevan.ui.manager.ManagerFragment;
import com.obvevan.ui.utils.DensityUtils;
import com.obvevan.ui.utils.WifiQrUtils;
import com.obvevan.ui.utils.WifiUri;
import com.obvevan.wifi.R;

import java.util.List;

public class MainActivity extends AppCompatActivity implements Listener {

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Toast toast = null;
    /**
     * Set by the first back press and cleared by onResume and by the drawer closing, so a second
     * press exits only while the drawer opened by the first press stays open.
     */
    boolean backPressedOnce = false;
    /**
     * True only on the launch that first writes the first-run flag; onResume reads it once and
     * then clears it.
     */
    private boolean firstRun = false;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stopped again in onDestroy, so the scanner service lives as long as this activity.
        startService(new Intent(MainActivity.this, WifiScanner.class));

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("JoikuWifiAppData", MODE_PRIVATE);
        // A missing flag means first launch; commit writes synchronously, so the flag is stored
        // before the rest of setup runs.
        if (!prefs.getBoolean("ftuperformed", false)) {
            firstRun = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ftuperformed", true);
            editor.commit();
        }

        setContentView(R.layout.activity_main);
        setupToolbar();
        setupDrawer();

        // Must follow setupDrawer, which assigns navigationView; without animation, because this
        // is the first screen shown.
        showManagerFragment(false, navigationView.getMenu().findItem(R.id.drawer_manager));

        // The tutorial is started on top of this activity, which stays underneath and is shown
        // again when the tutorial finishes.
        if (getIntent().getBooleanExtra("startftu", false)) {
            startActivity(new Intent(this, TutorialActivity.class));
        }

        // Connect to a network passed in through a deep link
        Uri intentData = getIntent().getData();
        // Only links to this one host are inspected; any other data URI is ignored and no
        // connection is attempted.
        if (intentData != null && intentData.getHost()!=null && intentData.getHost().equals("www.wlanshare.example")) {
            AccesspointHolder wifiNetwork = null;
            if (intentData.getPathSegments()!=null) {
                List<String> wifiUriPathSegments = intentData.getPathSegments();
                // A two-segment path carries the network as one Base64 segment, for example
                // wificonf/<payload>, which is decoded into the text that WifiQrUtils also parses
                // for scanned codes.
                if (wifiUriPathSegments.size() == 2 && wifiUriPathSegments.get(0).equals("wificonf") && wifiUriPathSegments.get(1) != null) {
                    try {
                        // Base64.decode throws IllegalArgumentException on malformed input; the
                        // string is built with the platform default charset.
                        wifiNetwork = WifiQrUtils.parseWifi(this, new String(Base64.decode(wifiUriPathSegments.get(1).getBytes(), Base64.NO_WRAP)));
                    } catch (IllegalArgumentException e) {
                        // Not Base64: the link holds no network to join
                    }
                } else if (wifiUriPathSegments.size() >= 3 && wifiUriPathSegments.get(0).equals("wifi")) {
                    // Paths of three or more segments starting with wifi are handed whole to
                    // WifiUri for parsing.
                    wifiNetwork = WifiUri.parseUri(this, intentData);
                }
            }
            // A network without an SSID cannot be joined, so nothing is saved or connected in that
            // case.
            if (wifiNetwork!=null && wifiNetwork.getAccesspoint()!=null && wifiNetwork.getAccesspoint().ssid!=null) {
                WifiPrefs.saveLastSsid(this, wifiNetwork.getAccesspoint().ssid);
                WifiHelper wifiHandler = new WifiHelper(this);
                String wifiPassword = wifiNetwork.getAccesspoint().password;
                // The password is moved out of the access point object and passed to connect as
                // its own argument, so the object keeps an empty password.
                wifiNetwork.getAccesspoint().password = "";
                wifiHandler.connect(wifiNetwork.getAccesspoint(), wifiPassword, true);
            }
        }

        analytics = FirebaseAnalytics.getInstance(this);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        backPressedOnce = false;
        // The drawer is opened on the first resume after a first launch only, because firstRun is
        // cleared right after.
        if (firstRun) {
            drawerLayout.openDrawer(navigationView);
        }
        firstRun = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        stopService(new Intent(MainActivity.this, WifiScanner.class));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setupToolbar() {
        float toolbarElevation = DensityUtils.dpToPx(2.0F, this);
        // View elevation exists from Lollipop (API 21) on, so older devices keep the app bar
        // without it.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.appBarLayout);
            if (appBarLayout!=null) {
                appBarLayout.setElevation(toolbarElevation);
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab!=null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_menu_white);
            ab.setDisplayShowTitleEnabled(true);
            ab.setElevation(toolbarElevation);
        }
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {
                // The chosen action runs 250 ms later, while closeDrawers below starts closing the
                // drawer at once.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDrawerItemSelected(menuItem);
                    }
                }, 250L);
                drawerLayout.closeDrawers();
                return true;
            }
        });
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer cancels the pending exit, so the next back press starts the
                // two-press sequence again.
                backPressedOnce = false;
                if (toast!=null) {
                    toast.cancel();
                    toast = null;
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    // The purchase group is shown only to users who are not pro; any exception
                    // from the check is swallowed so the drawer still opens.
                    navigationView.getMenu().setGroupVisible(R.id.drawer_getpro_sub, !AppUtils.isPro(MainActivity.this));
                } catch (Exception e) {}
            }

        });
    }

    /**
     * Reached from the drawer's delayed runnable; ids outside these cases do nothing.
     */
    public void onDrawerItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case R.id.drawer_manager:
                showManagerFragment(true, menuItem);
                break;
            case R.id.drawer_hotspot:
                startActivity(new Intent(getApplicationContext(), HotspotActivity.class));
                // Main is finished, so the hotspot screen replaces it instead of stacking on it.
                finish();
                overridePendingTransition(R.anim.down_enter, R.anim.down_exit);
                break;
            case R.id.drawer_settings:
                // Request code 0 brings the result back to onActivityResult, where the scan parser
                // is expected to yield no result for it and it is ignored.
                startActivityForResult(new Intent(getApplicationContext(), SettingsActivity.class), 0);
                break;
            case R.id.drawer_about:
                startActivityForResult(new Intent(getApplicationContext(), AboutActivity.class), 0);
                break;
            case R.id.drawer_feedback:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://feedback.example/form"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.drawer_getpro:
                AppUtils.openProPurchase(this);
                Analytics.getTracker(this).send(new HitBuilders.EventBuilder()
                        .setCategory("Main")
                        .setAction("get_pro")
                        .setLabel("get_pro_drawer")
                        .setValue(1L)
                        .build());
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.qrcodereader:
                startQrScanner();
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    // First press opens the drawer and shows a hint, the second one exits
    @Override
    public void onBackPressed() {
        // On the second press any hint toast still showing is cancelled before the activity
        // finishes.
        if (backPressedOnce) {
            if (toast!=null)  {
                toast.cancel();
                toast = null;
            }
            finish();
        } else {
            backPressedOnce = true;
            drawerLayout.openDrawer(navigationView);
            toast = Toast.makeText(this, R.string.onBackPressed_once_toast_text, Toast.LENGTH_SHORT);
            toast.getView().setBackgroundResource(R.color.themeMainColor);
            toast.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The hardware menu key toggles the drawer and is always consumed, since
                // toggleDrawer returns true.
                result = toggleDrawer();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    private boolean toggleDrawer() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        } else {
            drawerLayout.openDrawer(navigationView);
        }
        return true;
    }

    /**
     * Updates the title and checked drawer item on each call, but changes the container only when
     * it does not already hold a ManagerFragment. An existing fragment tagged manager is shown
     * again; otherwise a new one is added under that tag. The transaction goes on the back stack.
     */
    private void showManagerFragment(boolean animation, MenuItem firstMenuItem) {
        ActionBar ab = getSupportActionBar();
        if (ab!=null) ab.show();
        setTitle(firstMenuItem.getTitle());
        firstMenuItem.setChecked(true);
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (frag == null||!(frag instanceof ManagerFragment)) {
            ManagerFragment managerFragment = (ManagerFragment) getSupportFragmentManager().findFragmentByTag("manager");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animation) {
                transaction.setCustomAnimations(R.anim.up_enter, R.anim.up_exit);
            }
            transaction.addToBackStack(null);
            if (managerFragment==null) {
                transaction.add(R.id.fragment_container, new ManagerFragment(), "manager");
            } else {
                transaction.show(managerFragment);
            }
            transaction.commit();
        }
    }

    /**
     * Callback from the manager screen; it opens the same QR scanner as the toolbar item.
     */
    @Override
    public void onChanged() {
        startQrScanner();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for results that did not come from the scanner, and null contents when the
        // scan was cancelled, so both cases do nothing.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null && scanResult.getContents() != null) {
            AccesspointHolder wifiNetwork = WifiQrUtils.parseWifi(this, scanResult.getContents());
            if (wifiNetwork!=null && wifiNetwork.getAccesspoint()!=null && wifiNetwork.getAccesspoint().ssid!=null) {
                WifiPrefs.saveLastSsid(this, wifiNetwork.getAccesspoint().ssid);
                String wifiPassword = wifiNetwork.getAccesspoint().password;
                wifiNetwork.getAccesspoint().password = "";
                WifiHelper wifiHandler = new WifiHelper(this);
                wifiHandler.connect(wifiNetwork.getAccesspoint(), wifiPassword, true);
            } else {
                // A scanned code that yields no SSID gets an error toast instead of a connection
                // attempt.
                Toast.makeText(this, getString(R.string.error_qr_code_not_valid), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens QrCodeCaptureActivity on camera 0 for QR codes only, with beep, saved barcode image
     * and free rotation; the scanned text comes back to onActivityResult.
     */
    public void startQrScanner () {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt(getString(R.string.menu_manager_qr_scanner));
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(true);
        integrator.setCaptureActivity(QrCodeCaptureActivity.class);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

}
