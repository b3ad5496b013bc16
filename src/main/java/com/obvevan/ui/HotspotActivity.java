/*
 * Drives one screen that turns the device's Wi-Fi hotspot on and off through a HotspotManager,
 * with inputs for network name and password, a sliding panel of saved profiles, a clients dialog,
 * a navigation drawer and ads. The manager is the source of truth, and updateHotspotState compares
 * its isHotspotEnabled with the cached hotspotOn, then redraws through showActiveState or
 * stopHotspot. startHotspot validates the inputs, builds a configuration, enables it and shows a
 * starting state. A one-second poll and two broadcast receivers registered in onResume move the
 * screen to the settled state. Profiles come from ProfileStore and are edited in a dialog that
 * writes into the shared editingProfile. When a profile starts the hotspot, it is kept in
 * pendingProfile until the active state is shown.
 */
package com.obvevan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvevan.AppUtils;
import com.obvevan.app.Analytics;
import com.obvevan.engine.profiles.ProfileStore;
import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.ConnectionUtils;
import com.obvevan.engine.utils.NetworkConfig;
import com.obvevan.engine.wifi.HotspotManager;
import com.obvevan.ui.dialogs.DialogHelper;
import com.obvevan.ui.hotspot.ClientsDialog;
import com.obvevan.ui.hotspot.DismissListener;
import com.obvevan.ui.hotspot.ProfileAdapter;
import com.obvevan.ui.hotspot.ProfileListener;
import com.obvevan.ui.utils.ColorUtils;
import com.obvevan.ui.utils.CountryUtils;
import com.obvevan.ui.utils.DensityUtils;
import com.obvevan.wifi.R;
import com.skyfishjy.library.RippleBackground;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.security.SecureRandom;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HotspotActivity extends BaseActivity implements ProfileListener {

    long lastBackPressTime = 0;

    View hotspotLayout;
    FloatingActionButton startStopButton;
    FloatingActionButton clientsButton;
    ImageButton showPasswordButton = null;
    SlidingUpPanelLayout slidingPanel;

    ImageView profileHeaderImage;
    private ProfileAdapter profileAdapter;
    private RecyclerView profileList;

    View statusContent;
    ImageSwitcher statusSwitcher;
    TextView statusText;
    RippleBackground rippleBackground;
    TextView hotspotNameText, hotspotIntroText;
    ImageView subStatusImage;
    TextView subStatusText;
    View hotspotDetails;
    EditText netNameInput, passwordInput;
    LinearLayout hotspotSettings;

    /**
     * The clients dialog while it is open. Its dismiss listener sets this back to null, and
     * onPause dismisses and clears it, so a non-null value always means a dialog is showing.
     */
    ClientsDialog pendingWatcher;

    DrawerLayout drawerLayout;
    NavigationView navigationView;

    MenuItem shareMenuItem = null;
    private MenuItem profilesMenuItem = null;

    /**
     * Stays null when HotspotManager could not be built in onCreate; onResume and onPause check
     * for that case and do nothing with the hotspot.
     */
    HotspotManager tetheringManager = null;
    /**
     * Current hotspot configuration. onCreate and onResume read it from the manager and
     * startHotspot replaces it. The state views, the share dialog and the clients dialog read its
     * SSID and preSharedKey, so it must be set before any of them run.
     */
    WifiConfiguration wifiConfig = null;
    Timer timer;
    TimerTask timerTask;
    Handler handler = new Handler();

    /**
     * Boxed so that null can mean the state has not been read yet. The first updateHotspotState
     * call fills it, and onCreateOptionsMenu treats null as off.
     */
    Boolean hotspotOn = null;
    Toast toast = null;
    /**
     * First half of the two-press exit in onBackPressed; onResume resets it, so returning to the
     * screen starts the count again.
     */
    boolean backPressedOnce = false;

    /**
     * True only for the first launch after install; onResume uses it once to open the drawer, then
     * clears it.
     */
    private boolean firstRun = false;

    /**
     * Start time in milliseconds of a hotspot this screen enabled, or -1 while none is running.
     */
    long hotspotStartTime = -1;

    private boolean isTablet = false;
    /**
     * Pixel offsets for the ripple view, filled by computeOffsets before any state view applies
     * them.
     */
    private float idleTranslationY;
    private float activeTranslationY;

    private FirebaseAnalytics analytics;

    // AdMob
    private AdView adView;
    private InterstitialAd interstitialAd;

    ProfileStore profileStore;
    private List<NetworkConfig> profiles;
    /**
     * Profile that the editor dialog writes into: either the one passed in for editing or a fresh
     * NetworkConfig. Every dismissal of the dialog sets it back to null.
     */
    NetworkConfig editingProfile = null;
    /**
     * Set when a profile click starts the hotspot. showActiveState consumes it to launch the
     * profile's app, and showOffState drops it.
     */
    private NetworkConfig pendingProfile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Standard: check if this is the first run of the app
        SharedPreferences appData = getApplicationContext().getSharedPreferences("JoikuWifiAppData", 0);

        // The flag is written at once with commit, which is synchronous, so the next launch is no
        // longer a first run even if this one ends early.
        if(!appData.getBoolean("ftuperformed", false)) {
            firstRun = true;
            SharedPreferences.Editor editor = appData.edit();
            editor.putBoolean("ftuperformed", true);
            editor.commit();
        }

        profileStore = new ProfileStore(this);

        // The layout must be inflated before setupToolbar, setupDrawer and every findViewById
        // below can find their views.
        setContentView(R.layout.activity_hotspot2);

        setupToolbar();
        // drawerLayout and navigationView are set here, and onResume and onBackPressed open the
        // drawer with them.
        setupDrawer();

        hotspotLayout = findViewById(R.id.hotspotlayout);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        profileHeaderImage = (ImageView) findViewById(R.id.hotspot_profile_header_img);

        statusContent = findViewById(R.id.statusContent);
        rippleBackground = (RippleBackground) findViewById(R.id.rippleBg);
        hotspotDetails = findViewById(R.id.hotspotDetails);
        hotspotNameText = (TextView) findViewById(R.id.hotspotName);
        hotspotIntroText = (TextView) findViewById(R.id.hotspotIntro);
        if(hotspotIntroText != null)
            hotspotIntroText.setVisibility(View.GONE);
        statusText = (TextView) findViewById(R.id.hotspotStatusText);
        subStatusImage = (ImageView) findViewById(R.id.hotspotSubStatusImg);
        subStatusText = (TextView) findViewById(R.id.hotspotSubStatusText);
        hotspotSettings = (LinearLayout) findViewById(R.id.hotspotSettings);

        statusSwitcher = (ImageSwitcher) findViewById(R.id.hotspotStatus);
        // Each image the switcher creates is an 80 dp square, scaled to fit, so the idle, starting
        // and active icons all take the same space.
        statusSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                ImageView myView = new ImageView(HotspotActivity.this);
                myView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                FrameLayout.LayoutParams params = new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.width = (int) DensityUtils.dpToPx(80, getApplicationContext());
                params.height = (int) DensityUtils.dpToPx(80, getApplicationContext());
                myView.setLayoutParams(params);
                return myView;
            }
        });
        statusSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        statusSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        // Starts the hotspot only while hotspotOn is false; when it is on, a click does nothing.
        statusSwitcher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!hotspotOn) {
                    startHotspot();
                }
            }
        });

        netNameInput = (EditText) findViewById(R.id.input_netname);
        // Flags an empty name when the field loses focus; the value is checked again by
        // validateInputs before a start.
        netNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (netNameInput.getText() == null || netNameInput.getText().toString().isEmpty()) {
                        flagFieldWithError(netNameInput, getString(R.string.error_empty_value));
                    }
                }
            }
        });

        passwordInput = (EditText) findViewById(R.id.input_password);
        // Checks the length when focus leaves. Empty is accepted here, as it is in validateInputs.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validatePassword(passwordInput, true);
                }
            }
        });

        showPasswordButton = (ImageButton) findViewById(R.id.showpasswordEditorButton);
        if (showPasswordButton != null) {
            showPasswordButton.setImageResource(R.drawable.ic_visibility_white);
        }

        // Switches between masked and plain text and swaps the eye icon to match. The last line
        // puts the cursor back at the end of the text.
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordButton.setImageResource(R.drawable.ic_visibility_off_white);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordButton.setImageResource(R.drawable.ic_visibility_white);
                }
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        startStopButton = (FloatingActionButton) findViewById(R.id.startstopbutton);
        // A single button toggles: it stops the hotspot (as a user stop) when hotspotOn is true
        // and tries to start it otherwise.
        startStopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hotspotOn) {
                    stopHotspot(true);
                } else {
                    startHotspot();
                }
            }
        });

        clientsButton = (FloatingActionButton) findViewById(R.id.clientsbutton);

        // Clients FAB
        clientsButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        // The ripple colour is halfway between the hotspot colour and white, giving a light tint
        // on the white button.
        clientsButton.setRippleColor(ColorUtils.blend(ContextCompat.getColor(this, R.color.hotspotColor), Color.WHITE, 0.5f));

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_people_white);
        // SRC_ATOP keeps the icon's shape and paints it in the darker hotspot colour.
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.hotspotColorDarker), PorterDuff.Mode.SRC_ATOP);
        clientsButton.setImageDrawable(drawable);

        // Builds a fresh clients dialog on each click. The current SSID is passed under the "ssid"
        // key, so wifiConfig must be set by this point.
        clientsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pendingWatcher = new ClientsDialog();
                Bundle args = new Bundle();
                args.putString("ssid", wifiConfig.SSID);
                pendingWatcher.setArguments(args);
                // The empty list's hint opens the same share dialog as the share menu item
                pendingWatcher.setAddClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showShareDialog();
                    }
                });
                pendingWatcher.setDismissListener(new DismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        pendingWatcher = null;
                    }
                });
                pendingWatcher.show(getFragmentManager(), "clients");
            }
        });

        profileList = (RecyclerView) findViewById(R.id.profileList);
        profileList.setHasFixedSize(true);
        profileList.setLayoutManager(new LinearLayoutManager(this));
        profileAdapter = new ProfileAdapter(this, this);
        profileList.setAdapter(profileAdapter);

        // Below a slide offset of 0.2 the action bar is flat, and above it gets 2 of elevation
        // (Lollipop and later only). The header image fades in at 1.5 times the offset, capped at
        // 1. For example, at 0.4 its alpha is 0.6, and it is fully opaque from about 0.67 on.
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (slideOffset < 0.2) {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setElevation(0.0f);
                        }
                    } else {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setElevation(2.0f);
                        }
                    }
                }
                profileHeaderImage.setAlpha(Math.min(1.0f, slideOffset * 1.5f));
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                if (getSupportActionBar() != null) {

                    if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_actionbar_forward);
                        getSupportActionBar().setElevation(2.0f);
                    } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_app_hotspot);
                        getSupportActionBar().setElevation(0.0f);
                    }

                    if (newState == SlidingUpPanelLayout.PanelState.HIDDEN || newState == SlidingUpPanelLayout.PanelState.DRAGGING || (newState == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                        getSupportActionBar().setElevation(0.0f);
                    }
                }
            }
        });

        // If the manager cannot be built, an error dialog is shown, and dismissing it in any way
        // finishes the activity. The rest of the screen is then not set up.
        try {
            // Every exception from the constructor leads to this branch, so a failure of any kind
            // ends with the screen closing.
            tetheringManager = new HotspotManager(HotspotActivity.this);
        } catch (Exception exc) {

            DialogHelper.showErrorDialog(this, "Not supported", "Unfortunately the devices does not support tethering").setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

            //Send analytics data
            Analytics.getTracker(HotspotActivity.this).send(
                    new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                            .setDescription("NO Hotspot support")
                            .setFatal(true)
                            .build());
            return;
        }

        // The configuration is read before updateHotspotState, because both state views it can
        // call read wifiConfig.
        wifiConfig = tetheringManager.getHotspotConfiguration();

        //Compute the offsets used for the rippling effect (one for active, one for idle state)
        computeOffsets();
        // computeOffsets must run first, since the state views apply idleTranslationY or
        // activeTranslationY. The true argument forces a redraw even when the cached state
        // matches.
        updateHotspotState(true);

        showUsPromo();

        refreshProfiles();

        setupAds();

        analytics = FirebaseAnalytics.getInstance(this);


        Analytics.trackScreen(this, "MobileHotspot");
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores under "restorewifi" whether the manager recorded Wi-Fi as enabled, so that the
        // value survives the activity being recreated.
        super.onSaveInstanceState(savedInstanceState);

        if (tetheringManager != null) {
            savedInstanceState.putBoolean("restorewifi", tetheringManager.getWifiWasEnabled());
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (tetheringManager != null) {
            // Runs after onCreate, so the manager is already built when it exists at all; the
            // saved flag is handed back to it.
            tetheringManager.setWifiWasEnabled(savedInstanceState.getBoolean("restorewifi"));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    // Register for changes in Wifi State (to update status in realtime)
    @Override
    protected void onResume() {
        super.onResume();

        // Without a manager only the error dialog shows
        if (tetheringManager == null) {
            return;
        }

        //Refresh wifi configuration after obvevan hotspot adjustment
        wifiConfig = tetheringManager.getHotspotConfiguration();
        // Forced redraw: the hotspot may have been changed outside the app while this screen was
        // paused.
        updateHotspotState(true);

        backPressedOnce = false;

        //In any case, when activity created for the first time we bring
        //up the navigation drawer for the user to discover it.
        if (firstRun) {
            // Opens the drawer only on the first resume after the first install launch, because
            // firstRun is cleared right after.
            drawerLayout.openDrawer(navigationView);
        }
        firstRun = false;

        // The receivers are registered only when the manager gives an AP state action name, and
        // onPause unregisters them under the same condition, so register and unregister stay
        // paired.
        if (tetheringManager.wifiApStateChangedAction != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(tetheringManager.wifiApStateChangedAction);
            registerReceiver(wifiStateReceiver, filter);

            IntentFilter filter2 = new IntentFilter();
            // Connectivity changes only refresh the online or offline label shown under the active
            // status.
            filter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(connectivityReceiver, filter2);
        }

        // Checked on each resume so that a purchase made on another screen hides the ads when the
        // user comes back.
        hideAdsIfPurchased();
    }

    // Unregister receivers (wifistate and connectivity)
    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while paused; the state is read again and redrawn on the next resume.
        cancelTimer();

        rippleBackground.stopRippleAnimation();

        // Only the receivers that onResume registered
        if (tetheringManager != null && tetheringManager.wifiApStateChangedAction != null) {
            // Mirrors the registration check in onResume, so a receiver is never unregistered
            // without having been registered.
            unregisterReceiver(wifiStateReceiver);
            unregisterReceiver(connectivityReceiver);
        }

        if (pendingWatcher != null) {
            pendingWatcher.dismissDialog();
            pendingWatcher = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Only the settled states redraw: enabled 13, disabled 11 and failed 14
            int state = intent.getIntExtra("wifi_state", 0);
            // The intermediate states are left to the polling timer; only these three settle the
            // screen. A missing extra gives 0, which matches none of them.
            if (state == 13 || state == 11 || state == 14) {
                updateHotspotState(true);
            }
        }
    };

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Fires on every connectivity broadcast while resumed; updateInternetStatus does
            // nothing until its views exist.
            updateInternetStatus();
        }
    };

    @Override
    public void onBackPressed() {
        // The first press only opens the drawer and shows a toast, and the second press exits.
        // When the hotspot is on, the exit dialog is shown first and the app finishes once it is
        // dismissed, however that happens.
        if (backPressedOnce) {
            if (hotspotOn) {
                DialogHelper.showHotspotExitDialog(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishApp();
                    }
                });
            } else {
                finishApp();
            }
        } else {
            backPressedOnce = true;
            drawerLayout.openDrawer(navigationView);

            toast = Toast.makeText(this, R.string.onBackPressed_once_toast_text, Toast.LENGTH_SHORT);
            // Gives the toast the hotspot colour as its background before it is shown.
            toast.getView().setBackgroundResource(R.color.hotspotColor);
            toast.show();
        }
    }

    /**
     * Cancels a pending toast so it does not stay on screen after exit, sends the task to the back
     * and finishes this activity.
     */
    final void finishApp() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        moveTaskToBack(true);
        this.finish();
    }

    /**
     * The hardware menu key toggles the drawer and is always consumed; every other key goes to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent events) {
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                handled = toggleDrawer();
                break;

            default:
                handled = super.onKeyDown(keyCode, events);
                break;
        }

        return handled;
    }

    public boolean onMenuOpened(int featureId, Menu m) {
        return super.onMenuOpened(featureId, m);
    }

    /**
     * Always returns true so that the key event counts as handled.
     */
    private boolean toggleDrawer() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        } else {
            drawerLayout.openDrawer(navigationView);
        }
        return true;
    }

    private void setupToolbar() {
        // 2 dp in pixels. It is applied to the app bar layout only on Lollipop and later, where
        // views support elevation.
        float actionBarElevation = DensityUtils.dpToPx(2, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
            appBarLayout.setElevation(actionBarElevation);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get the ActionBar here to configure the way it behaves.
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // The home button shows a menu icon, and onOptionsItemSelected opens the drawer when
            // it is pressed.
            ab.setHomeAsUpIndicator(R.drawable.ic_menu_white);
            ab.setDisplayShowTitleEnabled(true);
            ab.setElevation(actionBarElevation);
            ab.setTitle(R.string.menu_hotspot);
        }
    }

    private void setupDrawer() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setFocusableInTouchMode(false);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // Setup drawer view
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                onDrawerItemSelected(menuItem);
                drawerLayout.closeDrawer(navigationView);
                return true;
            }
        });

        // Setup drawer open/close
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerClosed(View drawerView) {
            }

            public void onDrawerOpened(View drawerView) {
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * The manager entry may first show the exit dialog through openScreen. Settings and about open
     * with request code 0, feedback opens a web page in a new task, and the pro entry opens the
     * purchase flow and logs an event.
     */
    public void onDrawerItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.drawer_manager:
                openScreen("manager");
                break;
            case R.id.drawer_settings:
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

                //Send analytics tracking info
                Analytics.getTracker(this).send(
                        new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                .setCategory("MobileHotspot")
                                .setAction("get_pro")
                                .setLabel("get_pro_drawer")
                                .setValue(1L)
                                .build());
                break;
        }
    }


    /**
     * Keeps references to the share and profiles items so the state views can toggle them later.
     * Share is visible only when hotspotOn is known and true, and the profiles item shows in every
     * other case.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hotspot, menu);
        shareMenuItem = menu.findItem(R.id.menu_hotspot_share);
        profilesMenuItem = menu.findItem(R.id.menu_hotspot_profiles);
        if (hotspotOn != null && hotspotOn) {
            shareMenuItem.setVisible(true);
            profilesMenuItem.setVisible(false);
        } else {
            shareMenuItem.setVisible(false);
            profilesMenuItem.setVisible(true);
        }

        return true;
    }


    /**
     * Packs the current hotspot into an Accesspoint for the share dialog. The SSID goes into
     * macAddress. A non-empty key gives securityType "2" and is used as identifier. For example,
     * key "abcdefgh" gives "2" and "abcdefgh", and a null or empty key gives "0" and "".
     */
    private void showShareDialog() {
        Accesspoint ap = new Accesspoint();
        ap.macAddress = wifiConfig.SSID;
        ap.securityType = wifiConfig.preSharedKey != null && !wifiConfig.preSharedKey.isEmpty() ? "2" : "0";
        ap.identifier = wifiConfig.preSharedKey != null && !wifiConfig.preSharedKey.isEmpty() ? wifiConfig.preSharedKey : "";
        ap.saved = 0;
        DialogHelper.showShareDialog(this, ap);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                return true;

            case R.id.menu_hotspot_share: {
                showShareDialog();

                //Send analytics tracking info
                Analytics.getTracker(this).send(
                        new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                .setCategory("MobileHotspot")
                                .setAction("menu_selected")
                                .setLabel("menu_hotspot_share")
                                .setValue(1L)
                                .build());

                return true;
            }

            case R.id.menu_hotspot_profiles: {

                // A collapsed panel expands and any other visible state collapses. A hidden panel,
                // which the active and starting states set, is left alone.
                if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }

                return true;
            }

            case R.id.menu_hotspot_add_shortcut: {

                addShortcut();

                //Send analytics tracking info
                Analytics.getTracker(this).send(
                        new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                .setCategory("MobileHotspot")
                                .setAction("menu_selected")
                                .setLabel("menu_hotspot_add_shortcut")
                                .setValue(1L)
                                .build());

                return true;
            }



        }

        return super.onOptionsItemSelected(item);
    }

    //FOR PROFILE LIST
    @Override
    public void onAddClick() {
        // Passing null opens the editor in add mode with a new NetworkConfig.
        showProfileEditor(null);

        //Send analytics tracking info
        Analytics.getTracker(this).send(
                new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("MobileHotspot")
                        .setAction("hotspot_profile")
                        .setLabel("add_new")
                        .setValue(1L)
                        .build());
    }

    @Override
    public void onProfileClick(NetworkConfig profile) {

        if (profile != null) {
            // Only profiles with a non-null password field can start the hotspot. The profile's
            // password goes into the name input and its keyManagement into the password input, so
            // startHotspot validates and uses those values.
            if (profile.password != null) {

                netNameInput.setText(profile.password);
                passwordInput.setText(profile.keyManagement);
                // Remembered before starting so that showActiveState can launch the profile's app
                // once the hotspot is on.
                pendingProfile = profile;
                startHotspot();

                //Send analytics tracking info
                Analytics.getTracker(this).send(
                        new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                .setCategory("MobileHotspot")
                                .setAction("hotspot_profile")
                                .setLabel("start_hotspot")
                                .setValue(1L)
                                .build());
            }

        }

    }

    @Override
    public void onSettingsClick(NetworkConfig profile) {
        showProfileEditor(profile);
    }

    /**
     * A null screen is ignored. When the hotspot is on, the main screen opens only after the exit
     * dialog has been dismissed.
     */
    private void openScreen(final String screen) {
        if (screen != null) {
            if (hotspotOn) {
                DialogHelper.showHotspotExitDialog(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        launchMainWithAction(screen);
                    }
                });
            } else {
                launchMainWithAction(screen);
            }
        }
    }

    /**
     * Opens MainActivity with the screen name as its intent action, for example "manager". This
     * activity then finishes, with the up-enter and up-exit transition.
     */
    private void launchMainWithAction(String action) {
        if (action != null) {
            Intent cancelIntent = new Intent(getApplicationContext(), MainActivity.class);
            cancelIntent.setAction(action);
            startActivity(cancelIntent);
            finish();
            overridePendingTransition(R.anim.up_enter, R.anim.up_exit);
        }
    }


    /**
     * The first call adopts the manager's state and always redraws. Later calls redraw only when
     * the state changed or the caller forces it. For example, with hotspotOn true, the manager
     * reporting off and false passed in, hotspotOn becomes false and stopHotspot(false) shows the
     * off state.
     */
    private void updateHotspotState(boolean setVisualState) {

        boolean currHotspotOn = tetheringManager.isHotspotEnabled();


        if (hotspotOn == null) {
            hotspotOn = new Boolean(currHotspotOn);
            setVisualState = true;
        } else {
            if (hotspotOn != currHotspotOn) {
                hotspotOn = currHotspotOn;
                setVisualState = true;
            }
        }

        //Just update visual state if state changed or if forced because of first time state
        if (setVisualState) {
            if (hotspotOn) {
                showActiveState();
            } else {
                // The off path goes through stopHotspot, which also asks the manager to disable
                // the hotspot, not only redraw.
                stopHotspot(false);
            }
        }
    }

    public void startHotspot() {

        // Returns silently when the manager is in any other state, for example while it is still
        // enabling.
        if (!isTetheringSupported())
            return;

        // Validation failures have already marked the fields, so nothing more is shown here.
        if (!validateInputs()) {
            return;
        }

        // The configuration is built from what the inputs hold now and replaces wifiConfig, which
        // the starting view reads for the name.
        wifiConfig = tetheringManager.createConfiguration(netNameInput.getText().toString(), passwordInput.getText().toString());

        // The starting view is shown before hotspotOn becomes true. The first poll tick comes a
        // second later, so it already sees the new flag. The wifiStateReceiver's enabled broadcast
        // then forces the active view.
        if (tetheringManager.setHotspotEnabled(wifiConfig, true)) {
            showStartingState();

            hotspotOn = true;
            hotspotStartTime = System.currentTimeMillis();
            Analytics.getTracker(this).send(
                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("MobileHotspot")
                            .setAction("hotspot_start")
                            .setLabel("ok")
                            .setValue(1L)
                            .build());

        } else {
            // Resets the screen to off and disables the hotspot before explaining the failure in a
            // dialog.
            stopHotspot(false);
            showHotspotFailedDialog();
            Analytics.getTracker(this).send(
                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("MobileHotspot")
                            .setAction("hotspot_start")
                            .setLabel("failed")
                            .setValue(1L)
                            .build());
        }
    }

    /**
     * Disables the hotspot with the current configuration, shows the off view and clears the flag
     * and start time; it is also the redraw path that updateHotspotState uses for off.
     */
    public void stopHotspot(boolean userStopped) {

        tetheringManager.setHotspotEnabled(wifiConfig, false);

        showOffState();
        hotspotOn = false;

        if (hotspotStartTime > 0) {
        }

        hotspotStartTime = -1;
    }

    /**
     * Transition view while the hotspot comes up. The background fades from the accent colour to
     * the generic colour over 1000 ms. The status icon is dimmed and not clickable, the ripple
     * runs, the profile panel is hidden at height 0, and the clients button and both menu items
     * are hidden.
     */
    private void showStartingState() {

        int bgColor = ContextCompat.getColor(this, R.color.hotspotColorAccentBg);
        int newBgColor = ContextCompat.getColor(this, R.color.themeGenericColor);

        ObjectAnimator.ofObject(hotspotLayout, "backgroundColor", new ArgbEvaluator(), bgColor, newBgColor).setDuration(1000).start();

        statusSwitcher.setClickable(false);
        statusSwitcher.setAlpha(0.5f);
        statusSwitcher.setImageResource(R.drawable.ic_wifi_tethering_starting);
        statusText.setAlpha(0.6f);
        statusText.setText(R.string.mobilehotspot_status_starting);
        statusText.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        subStatusImage.setVisibility(View.GONE);
        subStatusText.setVisibility(View.GONE);
        hotspotNameText.setText(wifiConfig.SSID);
        hotspotIntroText.setVisibility(View.GONE);
        hotspotDetails.setVisibility(View.VISIBLE);

        rippleBackground.startRippleAnimation();


        statusContent.setPadding(0, 0, 0, 0);

        // Moves the ripple up by the active offset, which is negative, to make room for the
        // details.
        rippleBackground.setTranslationY(activeTranslationY);

        //Collapse sliding panel
        slidingPanel.setPanelHeight(0);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingPanel.clearFocus();

        int colorHotspot = ContextCompat.getColor(this, R.color.hotspotColorAccentBg);
        startStopButton.setBackgroundTintList(ColorStateList.valueOf(colorHotspot));
        startStopButton.setRippleColor(ColorUtils.blend(colorHotspot, Color.WHITE, 0.5f));
        startStopButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_actionbar_close));

        clientsButton.setVisibility(View.GONE);

        if (shareMenuItem != null) {
            shareMenuItem.setVisible(false);
        }
        if (profilesMenuItem != null) {
            profilesMenuItem.setVisible(false);
        }

        // Polling catches a start that ends without being enabled, such as the failed state.
        startStatusPolling();
    }

    /**
     * Settled on view. It colours the background, shows the SSID, the online status and the
     * clients button, and keeps polling so that a hotspot turned off elsewhere is noticed. It then
     * launches the pending profile's app, if any.
     */
    final void showActiveState() {
        int bgColor = ContextCompat.getColor(this, R.color.hotspotColorAccentBg);
        int newBgColor = ContextCompat.getColor(this, R.color.hotspotColor);

        ObjectAnimator.ofObject(hotspotLayout, "backgroundColor", new ArgbEvaluator(), bgColor, newBgColor).setDuration(1000).start();

        hotspotNameText.setText(wifiConfig.SSID);
        // Selecting the name view lets it marquee when the name is too long to fit.
        hotspotNameText.setSelected(true);

        statusText.setAlpha(0.7f);
        statusText.setText(R.string.mobilehotspot_status_on);
        statusText.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

        subStatusImage.setVisibility(View.VISIBLE);
        subStatusText.setVisibility(View.VISIBLE);

        statusSwitcher.setClickable(true);
        statusSwitcher.setAlpha(1.0f);

         // The icon is chosen only by whether the key is null.
         if(wifiConfig.preSharedKey == null) {
            statusSwitcher.setImageResource(R.drawable.ic_wifi_tethering_active);
         } else {
            statusSwitcher.setImageResource(R.drawable.ic_wifi_tethering_active_secured);
         }

        updateInternetStatus();


        //Display properly
        hotspotIntroText.setVisibility(View.GONE);
        hotspotDetails.setVisibility(View.VISIBLE);
        // The ripple runs only during the starting state.
        rippleBackground.stopRippleAnimation();

        statusContent.setPadding(0, 0, 0, 0);

        rippleBackground.setTranslationY(activeTranslationY);

        //Collapse sliding panel
        slidingPanel.setPanelHeight(0);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingPanel.clearFocus();

        int colorHotspot = ContextCompat.getColor(this, R.color.hotspotColorAccentBg);
        startStopButton.setBackgroundTintList(ColorStateList.valueOf(colorHotspot));
        startStopButton.setRippleColor(ColorUtils.blend(colorHotspot, Color.WHITE, 0.5f));
        startStopButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_actionbar_close));

        clientsButton.setVisibility(View.VISIBLE);

        //Animate clients button
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(1000);
        clientsButton.startAnimation(alphaAnim);

        if (shareMenuItem != null) {
            shareMenuItem.setVisible(true);
        }

        if (profilesMenuItem != null) {
            profilesMenuItem.setVisible(false);
        }

        // Restarts the timer, which also cancels any timer from the starting state.
        startStatusPolling();

        // The profile's bssid is used as a package name. When the package has no launch intent,
        // nothing is started.
        if (pendingProfile != null && (pendingProfile.bssid != null)) {
            PackageManager pm = this.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(pendingProfile.bssid);

            if (launchIntent != null) {
                // For this one package the launch also clears the task above it, starts in a new
                // task and receives "autostart" true plus a "started" timestamp in milliseconds.
                if (pendingProfile.bssid.equals("com.joikusoft.joikushare")) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    launchIntent.putExtra("autostart", true);
                    launchIntent.putExtra("started", System.currentTimeMillis());
                }
                this.startActivity(launchIntent);
            }
        }
        // Cleared so the app is launched only once per profile start, even when the active view is
        // drawn again.
        pendingProfile = null;
    }

    private void showOffState() {
        startStopButton.requestFocus();

        // No polling is needed while off; the next start begins a new timer.
        cancelTimer();

        int bgColor = ContextCompat.getColor(this, R.color.hotspotColor);
        int newBgColor = ContextCompat.getColor(this, R.color.hotspotColorAccentBg);
        ObjectAnimator.ofObject(hotspotLayout, "backgroundColor", new ArgbEvaluator(), bgColor, newBgColor).setDuration(1000).start();

        hotspotDetails.setVisibility(View.GONE);
        rippleBackground.stopRippleAnimation();

        statusSwitcher.setClickable(false);
        statusSwitcher.setAlpha(0.25f);
        statusSwitcher.setImageResource(R.drawable.ic_wifi_tethering_idle);
        statusText.setAlpha(0.6f);
        statusText.setText(R.string.mobilehotspot_status_off);
        statusText.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        subStatusImage.setVisibility(View.GONE);
        subStatusText.setVisibility(View.GONE);

        hotspotIntroText.setVisibility(View.VISIBLE);

        // Refills the inputs from the current configuration, so a later start reuses the same name
        // and key unless the user edits them.
        netNameInput.setText(wifiConfig.SSID);
        passwordInput.setText(wifiConfig.preSharedKey);


        rippleBackground.setTranslationY(idleTranslationY);

        //Expand sliding panel
        slidingPanel.setPanelHeight((int) DensityUtils.dpToPx(200, this));
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        int colorHotspot = ContextCompat.getColor(this, R.color.hotspotColor);
        startStopButton.setBackgroundTintList(ColorStateList.valueOf(colorHotspot));
        startStopButton.setRippleColor(ColorUtils.blend(colorHotspot, Color.WHITE, 0.5f));
        startStopButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_wifi_tethering_white));

        clientsButton.setVisibility(View.GONE);

        if (shareMenuItem != null) {
            shareMenuItem.setVisible(false);
        }

        if (profilesMenuItem != null) {
            profilesMenuItem.setVisible(true);
        }

        // A profile start that ended in the off state does not launch its app later.
        pendingProfile = null;


    }

    private void startStatusPolling() {

        // Only one timer is kept: any earlier one is cancelled before a new one is made.
        cancelTimer();
        // Every second a check is posted to the handler's thread. There, a mismatch between the
        // manager's state and hotspotOn is handed to updateHotspotState(false), which adopts the
        // real state and redraws. A hotspot still enabling (12) is not yet on, and no mismatch.
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                // The Timer thread only posts; the check itself runs on the thread that created
                // handler, which is the one that constructed the activity, so the views can be
                // touched there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean currHotspotOn = tetheringManager.isHotspotEnabled();
                        if (currHotspotOn != hotspotOn && tetheringManager.getHotspotState() != 12) {
                            updateHotspotState(false);
                        }

                        // The timer stops itself once the screen and the manager both show off, so
                        // an idle screen does not keep polling.
                        if ((hotspotOn == null || hotspotOn == false) && currHotspotOn == false) {
                            cancelTimer();
                        }
                    }
                });
            }
        };
        // The first check runs after 1000 ms and then every 1000 ms until cancelTimer.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Setting the field to null is what lets startStatusPolling tell that no timer is running; a
     * cancelled Timer cannot be scheduled again.
     */
    final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /* Helper functions */
    private void hideKeyboard(View et) {
        // Sets the window to keep the soft keyboard hidden, then closes it for the view's window.
        // Any exception is ignored and the keyboard stays as it was.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e2) {
        }
    }

    public boolean validateInputs() {
        // Short-circuits: when the name is empty, only the name field is marked and the password
        // is not checked. An empty password passes.
        return checkNotEmpty(netNameInput) && validatePassword(passwordInput, true);
    }

    /**
     * Accepts lengths from 8 to 63 characters. For example, 7 and 64 characters are rejected with
     * the invalid-password error, while 8 and 63 are accepted. An empty field passes only when
     * allowEmpty is true.
     */
    private boolean validatePassword(EditText et, boolean allowEmpty) {
        String text = et.getText().toString();

        if (text == null || text.isEmpty()) {
            if (allowEmpty) {
                return true;
            } else {
                shakeFieldWithError(et, getString(R.string.error_empty_value));
                return false;
            }
        }

        if (text.length() <= 7 || text.length() >= 64) {
            shakeFieldWithError(et, getString(R.string.error_password_invalid));
            return false;
        }

        return true;
    }

    private void shakeFieldWithError(EditText field, String message) {
        // Moves the field 10 px to the right and back, five cycles in 300 ms, and then shows the
        // error message on it.
        Animation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(300);
        field.startAnimation(shake);
        field.setError(message);
    }


    private boolean checkNotEmpty(EditText et) {
        String text = et.getText().toString();
        if (text == null || text.isEmpty()) {
            flagFieldWithError(et, getString(R.string.error_empty_value));
            return false;
        }

        return true;
    }

    private void flagFieldWithError(EditText field, String message) {
        Animation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(300);
        field.startAnimation(shake);
        field.setError(message);
    }

    // The hotspot can only be started from state 11 or 14
    private boolean isTetheringSupported() {
        return (tetheringManager.getHotspotState() == 11 || tetheringManager.getHotspotState() == 14);
    }

    /**
     * Custom dialog shown after a failed start, in the error dialog theme. One button opens the
     * hotspot settings and closes the dialog, and the other only closes it; both carry the same
     * tinted forward arrow.
     */
    public void showHotspotFailedDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(this, R.style.ObveVanErrorDialogTheme));
        View dialogView = inflater.inflate(R.layout.dialog_alert_hotspot_failed, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        Drawable linkArrowDrawable = ContextCompat.getDrawable(this, R.drawable.ic_actionbar_forward);
        // The arrow drawable is shared by both buttons, so it is tinted once here.
        linkArrowDrawable.setColorFilter(ContextCompat.getColor(this, R.color.themeGenericColorHighlighted), PorterDuff.Mode.SRC_ATOP);

        Button optionBtn = (Button) dialogView.findViewById(R.id.button_alert_operator);
        optionBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, linkArrowDrawable, null);
        optionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppHotspotUtils.showHotspotSettings(HotspotActivity.this);
                dialog.dismiss();
            }
        });

        Button disableWifiBtn = (Button) dialogView.findViewById(R.id.button_alert_settings);
        disableWifiBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, linkArrowDrawable, null);
        disableWifiBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    //Get the devices build as a string
    public String getDeviceName() {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (!model.startsWith(manufacturer)) {
            return manufacturer + " " + model;
        }

        return model;
    }

    /**
     * Shows an info dialog once, only for the country codes US, GB and JP. A null code skips it.
     * The flag is written right after the dialog is shown, so it is not shown again.
     */
    private void showUsPromo() {
        SharedPreferences appData = getSharedPreferences("JoikuWifiAppData", 0);

        String countryCode = CountryUtils.getCountryCode(this);

        if(!appData.getBoolean("usPreHotspot", false) && (countryCode != null && (countryCode.equals("US") || countryCode.equals("GB") || countryCode.equals("JP")))) {


            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.JoikuCompatAlertDialogStyle);
            builder.setTitle(R.string.mobilehotspot_info_title);
            builder.setMessage(R.string.mobilehotspot_info_text);
            builder.setPositiveButton(R.string.ok, null);

            //Show alert dialog
            builder.show();

            //  Dont show more
            SharedPreferences.Editor editor = appData.edit();
            editor.putBoolean("usPreHotspot", true);
            editor.commit();
        }
    }

    /**
     * Asks the launcher, through the install-shortcut broadcast, for a home screen icon that opens
     * AppHotspotLaunchActivity. The "duplicate" extra set to false asks it not to add a second
     * copy.
     */
    private void addShortcut() {

        Intent applicationIntent = new Intent(getApplicationContext(), AppHotspotLaunchActivity.class);
        applicationIntent.setAction(Intent.ACTION_MAIN);

        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, applicationIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name_hotspot));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher_hotspot));
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        getApplicationContext().sendBroadcast(shortcutIntent);
    }

    /**
     * Reloads every profile from the store and hands the list to the adapter; both the save and
     * delete paths call this so the list matches the store.
     */
    public void refreshProfiles() {

        profiles = profileStore.loadProfiles();
        profileAdapter.setProfiles(profiles);
        profileList.invalidate();
    }

    /**
     * Builds the profile editor in add mode (null argument) or edit mode. The dialog callbacks
     * read and write the shared editingProfile, so only one editor should be open at a time. In
     * edit mode the fields are filled from the profile and the delete button is offered. In add
     * mode a generate button fills in a random password.
     */
    private void showProfileEditor(final NetworkConfig editProfile) {

        boolean add = true;
        if (editProfile != null) {
            add = false;
            editingProfile = editProfile;
        } else {
            editingProfile = new NetworkConfig();
        }

        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(this, R.style.JoikuHotspotProfileDialogStyle));
        final View dialogView = inflater.inflate(R.layout.dialog_hotspot_profile_edit, null);

        final SwitchCompat passwordSwitch = (SwitchCompat) dialogView.findViewById(R.id.profile_password_switch);
        final EditText netNameEdit = (EditText) dialogView.findViewById(R.id.profile_netname);
        final EditText passwordEdit = (EditText) dialogView.findViewById(R.id.profile_password);
        final ImageView addAppIconImg = (ImageView) dialogView.findViewById(R.id.addAppIcon);
        final TextView addAppNameField = (TextView) dialogView.findViewById(R.id.addAppName);

        final Button checkboxAdvancedOptionsPrefs = (Button) dialogView.findViewById(R.id.checkbox_advanced_options);
        final View advancedLayout = dialogView.findViewById(R.id.advanced_options_layout);

        if (add == false) {

            // Same field mapping as onProfileClick: password fills the name field and
            // keyManagement fills the password field.
            netNameEdit.setText(editingProfile.password);
            passwordEdit.setText(editingProfile.keyManagement);

            // A profile without a key opens with the password switch off, its input hidden and the
            // warning shown, which is the same view the switch listener produces.
            if (editingProfile.keyManagement == null) {
                passwordSwitch.setChecked(false);
                dialogView.findViewById(R.id.profile_password_layout).setVisibility(View.GONE);
                dialogView.findViewById(R.id.profile_password_warning).setVisibility(View.VISIBLE);
            }

            // The bssid is looked up as an installed package to show its label and icon. A failed
            // lookup leaves the default texts, but the advanced section is still opened whenever a
            // bssid is set.
            if (editingProfile.bssid != null) {
                try {
                    ApplicationInfo info = getPackageManager().getApplicationInfo(editingProfile.bssid, PackageManager.GET_META_DATA);
                    addAppNameField.setText(info.loadLabel(getPackageManager()));
                    addAppNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    addAppNameField.setAllCaps(false);

                    addAppIconImg.setImageDrawable(info.loadIcon(getPackageManager()));
                    addAppIconImg.setVisibility(View.VISIBLE);

                } catch (Exception e) {

                }

                advancedLayout.setVisibility(View.VISIBLE);
            }
        }

        netNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (netNameEdit.getText() == null || netNameEdit.getText().toString().isEmpty()) {
                        flagFieldWithError(netNameEdit, getString(R.string.error_empty_value));
                    }
                }
            }
        });


        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validatePassword(passwordEdit, true);
                }
            }
        });

        //Handle the switch
        passwordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dialogView.findViewById(R.id.profile_password_layout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(R.id.profile_password_warning).setVisibility(View.GONE);
                } else {
                    dialogView.findViewById(R.id.profile_password_layout).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.profile_password_warning).setVisibility(View.VISIBLE);
                }
            }
        });


        final ImageButton showPasswordButton = (ImageButton) dialogView.findViewById(R.id.profile_showpassword);
        // mutate gives this button its own drawable state, so the grey tint does not spill onto
        // other users of the same drawable.
        showPasswordButton.setImageDrawable(showPasswordButton.getDrawable().mutate());
        showPasswordButton.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Focus stays on the password field and the keyboard closes, so the user sees the
                // text change without the keyboard in the way.
                passwordEdit.requestFocus();
                hideKeyboard(passwordEdit);

                if (passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    showPasswordButton.setImageResource(R.drawable.ic_visibility_off);
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    showPasswordButton.setImageResource(R.drawable.ic_visibility);
                }
            }
        });


        Drawable advancedOptionsArrow = null;
        // The starting arrow matches whether the edit path already opened the advanced section:
        // less when open, more when closed.
        if (advancedLayout.getVisibility() == View.VISIBLE) {
            advancedOptionsArrow = ContextCompat.getDrawable(this, R.drawable.ic_expand_less_white).mutate();
        } else {
            advancedOptionsArrow = ContextCompat.getDrawable(this, R.drawable.ic_expand_more_white).mutate();
        }
        advancedOptionsArrow.setColorFilter(ContextCompat.getColor(this, R.color.themeGenericColorDarker), PorterDuff.Mode.SRC_ATOP);

        checkboxAdvancedOptionsPrefs.setCompoundDrawablesWithIntrinsicBounds(advancedOptionsArrow, null, null, null);
        checkboxAdvancedOptionsPrefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advancedLayout.getVisibility() == View.VISIBLE) {
                    advancedLayout.setVisibility(View.GONE);
                    Drawable advancedOptionsArrow = ContextCompat.getDrawable(HotspotActivity.this, R.drawable.ic_expand_more_white).mutate();
                    advancedOptionsArrow.setColorFilter(ContextCompat.getColor(HotspotActivity.this, R.color.themeGenericColorDarker), PorterDuff.Mode.SRC_ATOP);
                    checkboxAdvancedOptionsPrefs.setCompoundDrawablesWithIntrinsicBounds(advancedOptionsArrow, null, null, null);
                } else {
                    advancedLayout.setVisibility(View.VISIBLE);
                    Drawable advancedOptionsArrow = ContextCompat.getDrawable(HotspotActivity.this, R.drawable.ic_expand_less_white).mutate();
                    advancedOptionsArrow.setColorFilter(ContextCompat.getColor(HotspotActivity.this, R.color.themeGenericColorDarker), PorterDuff.Mode.SRC_ATOP);
                    checkboxAdvancedOptionsPrefs.setCompoundDrawablesWithIntrinsicBounds(advancedOptionsArrow, null, null, null);
                }
            }
        });

        // The picker starts from the current bssid. Picking stores the app's identifier in
        // editingProfile and shows its label and icon when the package can be found.
        dialogView.findViewById(R.id.addAppButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showAppPicker(HotspotActivity.this, editingProfile.bssid, new DialogHelper.AppPickListener() {
                    public void appPicked(Activity activity, String appIdentifier, String appLabel) {

                        editingProfile.bssid = appIdentifier;

                        try {
                            ApplicationInfo info = getPackageManager().getApplicationInfo(appIdentifier, PackageManager.GET_META_DATA);
                            addAppNameField.setText(info.loadLabel(getPackageManager()));
                            addAppNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            addAppNameField.setAllCaps(false);

                            addAppIconImg.setImageDrawable(info.loadIcon(getPackageManager()));
                            addAppIconImg.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            //Do nothing
                        }
                    }
                });
            }
        });


        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.JoikuHotspotProfileDialogStyle);
        builder.setTitle(R.string.mobilehotspot_profile_dialog);
        builder.setView(dialogView);
        // Cancel just closes the dialog, and the dismiss listener then clears editingProfile.
        builder.setNeutralButton(R.string.exit_cancel, null);
        // Once the dialog is shown, the save button's own click listener below replaces this
        // handler.
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                editingProfile.password = ((EditText) ((AlertDialog) dialog).findViewById(R.id.profile_netname)).getText().toString();
                editingProfile.keyManagement = ((EditText) ((AlertDialog) dialog).findViewById(R.id.profile_password)).getText().toString();
                profileStore.addProfile(editingProfile);
                refreshProfiles();
                editingProfile = null;
            }
        });
        // Deleting removes the profile being edited from the store and reloads the list.
        if(add == false) {
            builder.setNegativeButton(R.string.country_delete_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    profileStore.removeProfile(editingProfile);
                    refreshProfiles();
                    editingProfile = null;
                }
            });
        } else {

            builder.setNegativeButton(R.string.mobilehotspot_generate, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //Do nothing since we override the onclick after dialog.show() (since we dont want to close the dialog automatically)
                }
            });
        }

        final android.support.v7.app.AlertDialog dialog = builder.create();
        // The dialog has to be shown before getButton returns the buttons whose listeners are
        // replaced below.
        dialog.show();

        //If add then keep dialog open if clicked generate
        if(add == true) {
            Button generateButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            generateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A name is required before a password is generated; otherwise the name field
                    // is flagged and nothing changes.
                    if (netNameEdit.getText() == null || netNameEdit.getText().toString().isEmpty()) {
                        flagFieldWithError(netNameEdit, getString(R.string.error_empty_value));
                    } else {
                        //Generate a random password for the host
                        String TEMP_SSID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
                        StringBuilder sb = new StringBuilder();
                        SecureRandom rnd = new SecureRandom();
                        int index = -1;
                        // Eight characters drawn with SecureRandom from 26 lowercase letters and
                        // 10 digits. That is the shortest length validatePassword accepts, so a
                        // generated password always passes.
                        for (int i = 0; i < 8; i++) {
                            index = rnd.nextInt(TEMP_SSID_CHARS.length());
                            sb.append(TEMP_SSID_CHARS.charAt(index));
                        }

                        String randompassword = sb.toString();

                        passwordEdit.setText(randompassword);
                    }
                }
            });
        }

        // Validate before saving so that the dialog stays open on invalid input
        Button saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The name must not be empty. With the switch off the password is not checked and
                // the key is stored as null. With it on, an empty or wrongly sized password keeps
                // the dialog open. For example, "abc" is rejected, while "abcdefgh" is saved and
                // the dialog closes.
                if (netNameEdit.getText() == null || netNameEdit.getText().toString().isEmpty()) {
                    flagFieldWithError(netNameEdit, getString(R.string.error_empty_value));
                } else if (!passwordSwitch.isChecked() || validatePassword(passwordEdit, false)) {
                    editingProfile.password = netNameEdit.getText().toString();
                    editingProfile.keyManagement = passwordSwitch.isChecked() ? passwordEdit.getText().toString() : null;
                    // addProfile is used both for new and for edited profiles; the list is
                    // reloaded before the dialog closes.
                    profileStore.addProfile(editingProfile);
                    refreshProfiles();
                    dialog.dismiss();
                }
            }
        });


        // Every way of closing the editor, whether save, delete, cancel or back, clears the shared
        // profile reference.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                editingProfile = null;
            }
        });
    }

    private void computeOffsets() {
        // The assignment inside the condition records whether the device is a tablet. Both device
        // kinds idle at 0. When active, the ripple moves up 10 dp on tablets and 30 dp on phones,
        // as negative Y offsets.
        if (isTablet = DensityUtils.isTablet(this)) {
            //Show up at 0 since we have more space
            idleTranslationY = DensityUtils.dpToPx(0, this);
            activeTranslationY = DensityUtils.dpToPx(-10, this);
        } else {
            //For phones move further up when active (we need more space)
            idleTranslationY = DensityUtils.dpToPx(0, this);
            activeTranslationY = DensityUtils.dpToPx(-30, this);
        }
    }

    //Updates internet status image/text (when connectivity changes or first time view is used)
    final void updateInternetStatus() {
        // Does nothing until the views exist. The online or offline label is shown in upper case
        // with a matching cloud icon.
        if (subStatusImage != null && subStatusText != null) {
            if (ConnectionUtils.isConnected(this)) {
                subStatusImage.setImageResource(R.drawable.ic_cloud_done_white);
                subStatusText.setText(getString(R.string.notif_status_online).toUpperCase());

            } else {
                subStatusImage.setImageResource(R.drawable.ic_cloud_off_white);
                subStatusText.setText(getString(R.string.notif_status_offline).toUpperCase());
            }
        }
    }

    /**
     * Pro users get no banner and no interstitial. Otherwise the banner loads and shows, and an
     * interstitial is created from the unit id resource. The interstitial is reloaded each time
     * one is closed, so the next one is ready.
     */
    private void setupAds() {


        adView = (AdView) findViewById(R.id.adView);

        if (AppUtils.isPro(this)) {
            adView.setVisibility(View.GONE);
            interstitialAd = null;
        } else {
            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);

            // Create the interstitial.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.obvevan_interstitial));

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    loadInterstitial();
                }
            });

            // Load ad request.
            loadInterstitial();
        }

    }

    /**
     * Only hides ads; once purchased, the banner stays hidden and the interstitial reference is
     * dropped.
     */
    private void hideAdsIfPurchased() {
        if (AppUtils.isPro(this)) {
            adView.setVisibility(View.GONE);
            interstitialAd = null;
        }
    }

    /**
     * Requires interstitialAd to be non-null, which holds only on the non-pro path of setupAds and
     * in its close callback.
     */
    final void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Returns true only when an ad was actually shown: the user is not pro, the interstitial
     * exists and it has finished loading.
     */
    final boolean showInterstitialIfReady() {

        if (!AppUtils.isPro(this)) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                return true;
            }
        }

        return false;
    }



}
