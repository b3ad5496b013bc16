/*
 * Exercises the hotspot screen's saved-profile list against a fake hotspot-capable WifiManager:
 * adding, generating a password, editing, deleting, validating, and launching a chosen app when a
 * profile starts the hotspot. rows() forces a layout so the RecyclerView has child rows. editor()
 * opens the profile dialog from either the add row or the first profile. ProfileStore is read
 * directly to confirm what was persisted. Looper draining and screen opening reuse HotspotTest's
 * idle() and open().
 */
package com.obvevan.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvevan.engine.profiles.ProfileStore;
import com.obvevan.wifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import device.HotspotWifiManager;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.obvevan.ui.HotspotTest.idle;
import static com.obvevan.ui.HotspotTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotspotProfilesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced before every test; its on or off state is what the assertions read.
     */
    private HotspotWifiManager device;

    @Before
    public void installDevice() {
        device = new HotspotWifiManager(app);
        // The screen takes its WifiManager from the application, so the fake must be in place
        // before open().
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, device);
    }

    // The profile list's rows, as its next layout makes them; the last one is the add row
    private static RecyclerView rows(HotspotActivity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.profileList);
        // An unspecified 0x0 measure makes the RecyclerView lay out, so row views exist to read.
        list.measure(0, 0);
        return list;
    }

    private static String title(HotspotActivity a) {
        return ((TextView) rows(a).getChildAt(0).findViewById(R.id.title)).getText().toString();
    }

    // Opens the editor from the add row (null) or from the first profile's settings button
    private static android.support.v7.app.AlertDialog editor(HotspotActivity a, boolean add) {
        RecyclerView list = rows(a);
        list.getChildAt(add ? list.getChildCount() - 1 : 0).findViewById(add ? R.id.addButton : R.id.settingsButton).performClick();
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText field(android.support.v7.app.AlertDialog d, int id) {
        return (EditText) d.findViewById(id);
    }

    @Test
    public void addEditAndDelete() {
        HotspotActivity a = open();
        // An empty store leaves only the add row.
        assertEquals(1, rows(a).getChildCount());
        android.support.v7.app.AlertDialog d = editor(a, true);
        // Generate makes a password only once a name is typed
        d.getButton(BUTTON_NEGATIVE).performClick();
        assertNotNull(field(d, R.id.profile_netname).getError());
        assertEquals("", field(d, R.id.profile_password).getText().toString());
        field(d, R.id.profile_netname).setText("Home");
        d.getButton(BUTTON_NEGATIVE).performClick();
        String password = field(d, R.id.profile_password).getText().toString();
        // Generated passwords are eight lowercase letters or digits, and the dialog stays open
        // after generating.
        assertTrue(password, password.matches("[a-z0-9]{8}"));
        assertTrue(d.isShowing());
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals("Home", title(a));

        // An edit replaces the profile, which outlives the screen
        d = editor(a, false);
        // The editor for an existing profile starts with that profile's saved password.
        assertEquals(password, field(d, R.id.profile_password).getText().toString());
        field(d, R.id.profile_netname).setText("Work");
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
        a = open();
        // Two rows after reopening mean the edit replaced the profile rather than adding one, and
        // the store outlived the first screen.
        assertEquals(2, rows(a).getChildCount());
        assertEquals("Work", title(a));

        // In the edit dialog the negative button deletes the profile from the store.
        editor(a, false).getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, rows(a).getChildCount());
        assertTrue(new ProfileStore(app).loadProfiles().isEmpty());
    }

    @Test
    public void pickedAppLaunchesWhenItsProfileStartsTheHotspot() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // A single launcher activity is registered, so the app picker lists exactly one entry.
        ComponentName music = new ComponentName("com.example.music", "com.example.music.Main");
        pm.addActivityIfNotPresent(music);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(music, launcher);

        HotspotActivity a = open();
        android.support.v7.app.AlertDialog d = editor(a, true);
        field(d, R.id.profile_netname).setText("Cafe");
        field(d, R.id.profile_password).setText("12345678");
        d.findViewById(R.id.addAppButton).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, picker.getListView().getAdapter().getCount());
        // Choosing the entry closes the picker and writes its package name into the editor.
        shadowOf(picker).clickOnItem(0);
        idle();
        assertFalse(picker.isShowing());
        assertEquals("com.example.music", ((TextView) d.findViewById(R.id.addAppName)).getText().toString());
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();

        // Tapping a profile row starts the hotspot with that profile's name, then launches the
        // picked app.
        rows(a).getChildAt(0).performClick();
        idle();
        assertTrue(device.isWifiApEnabled());
        assertEquals("Cafe", a.hotspotNameText.getText().toString());
        assertEquals("com.example.music", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
    }

    // Rules: a profile is saved only with a name, and with its password switch on, an 8-63 password
    @Test
    public void editorSaveChecks() {
        HotspotActivity a = open();
        android.support.v7.app.AlertDialog d = editor(a, true);
        // An empty name is refused with an error on the name field.
        d.getButton(BUTTON_POSITIVE).performClick();
        assertNotNull(field(d, R.id.profile_netname).getError());
        field(d, R.id.profile_netname).setText("Open");
        // While the password switch is on, both a 7-character and an empty password are refused,
        // and nothing reaches the store.
        for (String password : new String[] {"1234567", ""}) {
            field(d, R.id.profile_password).setText(password);
            d.getButton(BUTTON_POSITIVE).performClick();
            assertNotNull(field(d, R.id.profile_password).getError());
        }
        idle();
        assertTrue(d.isShowing());
        assertTrue(new ProfileStore(app).loadProfiles().isEmpty());

        // Switched off: saved open, whatever the password field holds
        d.findViewById(R.id.profile_password_switch).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.profile_password_layout).getVisibility());
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        assertNull(new ProfileStore(app).loadProfiles().get(0).keyManagement);
        assertEquals(app.getString(R.string.share_password_open),
                ((TextView) rows(a).getChildAt(0).findViewById(R.id.subtitle)).getText().toString());
    }
}
