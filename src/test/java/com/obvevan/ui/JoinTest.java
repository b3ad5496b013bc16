/*
 * Follows the ways a network gets configured, all against Robolectric's shadow WifiManager:
 * opening a shared link, scanning a QR code, typing a password in the passkey dialog, sharing a
 * known network and forgetting networks. network() finds a configuration by its quoted SSID.
 * open() passes a link through the launch screen into the main screen. view() reads from whichever
 * dialog was shown last. ConfigStore is read and written directly to check which passwords were
 * kept.
 */
package com.obvevan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obvevan.engine.storage.ConfigStore;
import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.wifi.WifiHelper;
import com.obvevan.ui.dialogs.DialogHelper;
import com.obvevan.ui.utils.WifiUri;
import com.obvevan.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ShadowWifiManager shadowWifi = shadowOf(wifi);

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WifiConfiguration network(String ssid) {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            // Configured SSIDs are stored in double quotes, so the bare name is quoted before
            // comparing; null means there is no such network.
            if (c.SSID.equals("\"" + ssid + "\"")) {
                return c;
            }
        }
        return null;
    }

    // Launches the app with the link and opens the main screen it hands the link to
    private void open(String link) {
        // The launch screen only hands the link on. The loop drains its started activities and
        // builds a MainActivity for each one aimed at it, which is where the network gets added.
        Robolectric.buildActivity(AppLaunchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent().getClassName().equals(MainActivity.class.getName())) {
                Robolectric.buildActivity(MainActivity.class, started).setup();
                idle();
            }
        }
    }

    @Test
    public void openingASharedLink() {
        // A type 2 link is configured with its key as a quoted preSharedKey and enabled by network
        // id.
        open(WifiUri.buildUri(app, "2", "Home Net", "secret123", null, null).toString());
        WifiConfiguration home = network("Home Net");
        assertEquals("\"secret123\"", home.preSharedKey);
        assertEquals(home.networkId, shadowWifi.getLastEnabledNetwork().first.intValue());

        String conf = "WIFI:S:Cafe;T:WPA;P:coffee99;;";
        // A wificonf link carries a WIFI: QR string in Base64 with no line breaks.
        open("https://www.wlanshare.example/wificonf/" + Base64.encodeToString(conf.getBytes(), Base64.NO_WRAP));
        assertEquals("\"coffee99\"", network("Cafe").preSharedKey);

        // A wifi link without a name, an unknown path and an undecodable wificonf payload each add
        // nothing, so the count stays at 2.
        open("https://www.wlanshare.example/wifi/2");
        open("https://www.wlanshare.example/other/2/Home/x");
        open("https://www.wlanshare.example/wificonf/x");
        assertEquals(2, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void scanningAQrCode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The QR menu item starts the capture screen. Feeding back a result with a WEP string
        // stores the key, quoted, in wepKeys[0].
        shadowOf(main).clickMenuItem(R.id.qrcodereader);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(QrCodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "WIFI:S:Lab;T:WEP;P:abcde;;"));
        assertEquals("\"abcde\"", network("Lab").wepKeys[0]);

        // Text that is not a WIFI: string brings the not-valid toast and adds no network.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hello"));
        assertEquals(main.getString(R.string.error_qr_code_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals(1, wifi.getConfiguredNetworks().size());
    }

    private Accesspoint ap(String name, String type) {
        Accesspoint ap = new Accesspoint();
        ap.macAddress = name;
        ap.securityType = type;
        return ap;
    }

    private <T extends View> T view(int id) {
        // The cast is unchecked; a wrong view type fails only where the caller uses it.
        return (T) ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void type(String text) {
        ((EditText) view(R.id.wifiPassword)).setText(text);
    }

    @Test
    public void typingAPassword() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WifiHelper helper = new WifiHelper(activity);
        Accesspoint home = ap("Home", "2");
        // Connecting with no password returns -1 and opens the passkey dialog, titled with the
        // point's name.
        assertEquals(-1, helper.connect(home, null, true));
        assertEquals("Home", ((TextView) view(R.id.titleApName)).getText().toString());
        // For type 2, Done stays disabled below 8 characters.
        type("1234567");
        assertFalse(view(R.id.done_button).isEnabled());
        type("12345678");
        assertTrue(view(R.id.done_button).isEnabled());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Done saves the key in ConfigStore, configures the network and closes the dialog.
        view(R.id.done_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("12345678", ConfigStore.getInstance(app).getPassword(app, "Home"));
        assertEquals("\"12345678\"", network("Home").preSharedKey);

        // For type 1, Done is enabled from 5 characters.
        helper.connect(ap("Old", "1"), "abc", true);
        type("abcd");
        assertFalse(view(R.id.done_button).isEnabled());
        type("abcde");
        assertTrue(view(R.id.done_button).isEnabled());

        // Reopening the dialog for a known point fills in the stored key, so Done starts enabled.
        DialogHelper.showPasskeyDialog(activity, helper, home);
        assertEquals("12345678", ((EditText) view(R.id.wifiPassword)).getText().toString());
        assertTrue(view(R.id.done_button).isEnabled());
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private Intent started(Activity activity, String action) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, i.getAction());
        return i;
    }

    @Test
    public void sharingANetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigStore.getInstance(app).savePassword(app, "Home", "secret123");
        Accesspoint home = ap("Home", "2");
        DialogHelper.showShareDialog(activity, home);
        assertEquals("Home", ((TextView) view(R.id.apName)).getText().toString());
        assertEquals("WPA/WPA2 PSK", ((TextView) view(R.id.apSecurity)).getText().toString());
        assertEquals("secret123", ((EditText) view(R.id.apPswr)).getText().toString());
        // The stored key is shown in clear text, as the input class is plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) view(R.id.apPswr)).getInputType() & InputType.TYPE_MASK_CLASS);
        ((EditText) view(R.id.apPswr)).setText("1234");
        click(R.id.closeButton);
        assertEquals("secret123", ConfigStore.getInstance(app).getPassword(app, "Home"));
        DialogHelper.showShareDialog(activity, home);
        ((EditText) view(R.id.apPswr)).setText("newpw");
        click(R.id.closeButton);
        assertEquals("newpw", ConfigStore.getInstance(app).getPassword(app, "Home"));

        DialogHelper.showShareDialog(activity, home);
        click(R.id.shareLocalAsLink);
        // The shared link is the same URI that WifiUri builds from the point's type, name and
        // current key.
        assertEquals(WifiUri.buildUri(app, "2", "Home", "newpw", null, null).toString(),
                started(activity, Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT));

        DialogHelper.showShareDialog(activity, home);
        // For a secured network the QR layout stays hidden until the safe-share button is pressed,
        // which shows it under the safe title.
        click(R.id.shareLocalQrCode);
        assertEquals(View.GONE, view(R.id.wifiQrLayout).getVisibility());
        click(R.id.safeShareButton);
        assertEquals(View.VISIBLE, view(R.id.wifiQrLayout).getVisibility());
        assertEquals(app.getString(R.string.mobilehotspot_qrcode_safe_title), ((TextView) view(R.id.qrCodeTitle)).getText().toString());
        assertNotNull(((ImageView) view(R.id.qrCodeImg)).getDrawable());

        // An open network has no password field and shows its QR code at once.
        DialogHelper.showShareDialog(activity, ap("Free", "0"));
        assertEquals(View.GONE, view(R.id.apPswr).getVisibility());
        click(R.id.shareLocalQrCode);
        assertEquals(View.VISIBLE, view(R.id.wifiQrLayout).getVisibility());
        assertNotNull(((ImageView) view(R.id.qrCodeImg)).getDrawable());

        // In the QR menu, print is enabled, save opens an image view, and send attaches the image
        // as a stream.
        click(R.id.menuButton);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.menu_qrgen_print).isEnabled());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_qrgen_save));
        assertEquals("image/*", started(activity, Intent.ACTION_VIEW).getType());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_qrgen_send));
        assertNotNull(started(activity, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void forgettingANetwork() {
        WifiHelper helper = new WifiHelper(Robolectric.buildActivity(Activity.class).setup().get());
        helper.connect(ap("Home", "2"), "password1", true);
        helper.connect(ap("Old", "1"), "abcde", true);
        assertEquals(2, wifi.getConfiguredNetworks().size());
        // Forgetting by name removes each configuration.
        helper.forgetNetwork("Home");
        helper.forgetNetwork("Old");
        assertEquals(0, wifi.getConfiguredNetworks().size());
    }
}
