/*
 * Robolectric tests of the app shell around the main screen: the drawer's get-pro, settings, about
 * and tutorial entries, the settings switches, and Up navigation. fromDrawer builds a fresh main
 * screen, expects its drawer to be open, taps the single row with the given title and returns the
 * intent it started. start then builds whichever activity that intent names. The settings test
 * drives the browser and hotspot-battery switches and checks their effects on the browser button
 * and on a battery-low broadcast.
 */
package com.obvevan.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevan.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import device.HotspotWifiManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Advances the main looper's clock by ms and runs every task that comes due; 0 runs only the
     * tasks already due.
     */
    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Activity start(Intent i) throws Exception {
        // Loads the activity class named by the intent's component. An intent without an explicit
        // component throws here, and a class that is not an Activity fails in asSubclass.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    // A first run of the main screen (its drawer open), with the drawer's row of this title tapped
    private Intent fromDrawer(int title) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_view).getVisibility());
        // Exactly one matching view is required, so the tap below cannot hit the wrong row.
        assertEquals(1, rows(main, title).size());
        rows(main, title).get(0).performClick();
        idle(300);
        return shadowApp.getNextStartedActivity();
    }

    private ArrayList<View> rows(Activity a, int title) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string without regard to case,
        // searching the whole window.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(title), View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void drawerGetProUntilTheUnlockIsInstalled() {
        // With no pro package installed, the get-pro row opens the store page of the pro package.
        Intent store = fromDrawer(R.string.menu_getpro);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.obvevan.wifi.pro"), store.getData());

        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.obvevan.wifi.pro";
        // Once a package with the pro name is installed in the shadow package manager, a new main
        // screen must drop the get-pro row.
        shadowOf(app.getPackageManager()).installPackage(pro);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu key opens the drawer, and the one-second idle lets it show before the rows are
        // checked.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        idle(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_view).getVisibility());
        assertTrue(rows(main, R.string.menu_getpro).isEmpty());
        assertFalse(rows(main, R.string.menu_about).isEmpty());
    }

    // The browser button of the current Wi-Fi screen
    private Intent browse() {
        // Only onCreate runs before the button is clicked.
        Activity current = Robolectric.buildActivity(CurrentWifiActivity.class).create().get();
        current.findViewById(R.id.acbuttonLaunchWeb).performClick();
        return shadowApp.getNextStartedActivity();
    }

    private void tap(ListView list, int position) {
        // Clicks a list row using the view the adapter builds for that position, with row id 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void settingsSwitchesGovernBrowserAndHotspotBattery() throws Exception {
        Activity settings = start(fromDrawer(R.string.menu_settings));
        idle(0);
        PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        SwitchPreference own = (SwitchPreference) f.findPreference("useOwnBrowser");
        SwitchPreference battery = (SwitchPreference) f.findPreference("hotspotbattery");
        assertTrue(own.isChecked());
        assertFalse(battery.isChecked());
        assertEquals(WebViewActivity.class.getName(), browse().getComponent().getClassName());
        // This HotspotWifiManager instance becomes the application's Wi-Fi service, with the
        // hotspot switched on, so the test can read the state the app leaves it in.
        HotspotWifiManager wifi = new HotspotWifiManager(app);
        shadowApp.setSystemService(Context.WIFI_SERVICE, wifi);
        wifi.setWifiApEnabled(null, true);
        Intent low = new Intent(Intent.ACTION_BATTERY_LOW);
        app.sendBroadcast(low);
        idle(0);
        // With the battery switch off, a low-battery broadcast leaves the hotspot on.
        assertTrue(wifi.isWifiApEnabled());

        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        // Rows 0 and 1 are taken to be the browser switch and the battery switch. Each tap flips
        // one of them, and the checks below confirm it.
        tap(list, 0);
        tap(list, 1);
        assertFalse(own.isChecked());
        assertTrue(battery.isChecked());
        Intent outside = browse();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        // A null component means an implicit VIEW intent, handed to an outside browser rather than
        // WebViewActivity.
        assertNull(outside.getComponent());
        app.sendBroadcast(low);
        idle(0);
        assertFalse(wifi.isWifiApEnabled());
        assertEquals(app.getString(R.string.notify_battery_low_message), ShadowToast.getTextOfLatestToast());
        // Already off: nothing more to do or say
        app.sendBroadcast(low);
        idle(0);
        // Three broadcasts give one toast in all: none while the switch was off, one when the
        // hotspot was turned off, none once it was already off.
        assertEquals(1, ShadowToast.shownToastCount());
        upCloses(settings, R.string.menu_settings);
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        Activity about = start(fromDrawer(R.string.menu_about));
        assertEquals("Wi-Fi Manager", ((TextView) about.findViewById(R.id.aboutAppName)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
    }

    @Test
    public void firstLaunchShowsTheTutorialUntilDone() throws Exception {
        Intent ftu = new Intent(app, MainActivity.class).putExtra("startftu", true);
        Robolectric.buildActivity(MainActivity.class, ftu).setup();
        Activity tutorial = start(shadowApp.getNextStartedActivity());
        idle(0);
        // After the tutorial is built and idled, exactly one view must show the ftu_title_3 text.
        assertEquals(1, rows(tutorial, R.string.ftu_title_3).size());
        assertFalse(tutorial.isFinishing());
        ArrayList<View> done = new ArrayList<>();
        // The DONE button is matched by text without regard to case, and the first match is
        // clicked.
        tutorial.getWindow().getDecorView().findViewsWithText(done, "DONE", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        assertTrue(tutorial.isFinishing());
    }

    // Sees the screen's title on its action bar, then taps the bar's Up
    private void upCloses(Activity a, int title) {
        idle(0);
        // Looks up the platform's action_bar id and casts the view to the framework Toolbar. If
        // the id is not found, getIdentifier gives 0 and the lookup returns null.
        android.widget.Toolbar bar = (android.widget.Toolbar) a.findViewById(a.getResources().getIdentifier("action_bar", "id", "android"));
        assertEquals(a.getString(title), bar.getTitle().toString());
        assertFalse(a.isFinishing());
        // Clicks every ImageButton child of the bar, the Up button among them; the screen must be
        // finishing afterwards.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void myWifisOpensAndUpCloses() {
        // The My Wi-Fis screen's bar must show the app name as its title.
        upCloses(Robolectric.buildActivity(MyWifisActivity.class).setup().get(), R.string.app_name);
    }
}
