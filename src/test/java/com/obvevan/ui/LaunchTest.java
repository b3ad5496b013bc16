/*
 * Robolectric tests that check what the app's launcher and splash screens start, which services
 * and alarms they set up, and how they look. The launch helper builds a launcher with a VIEW
 * intent, requires it to finish at once, and returns the first intent started. Each test then
 * takes the next started intent from the same queue in the shadow application. Each test launches
 * twice, and the second launch runs after the first, so anything the first stored is still there
 * and the second is checked as a later launch.
 */
package com.obvevan.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.obvevan.engine.wifi.WifiAlarmReceiver;
import com.obvevan.engine.wifi.WifiMonitorService;
import com.obvevan.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The shadow keeps started activities and services in order, and each getNext call removes the
     * entry it returns, so the tests read the intents in the order they were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    // The launcher finishes at once; the started screens come back newest first: the splash, then the next.
    private Intent launch(Class<? extends Activity> launcher, Uri data) {
        Intent i = new Intent(Intent.ACTION_VIEW, data);
        // setup runs the launcher through create, start and resume, so the finishing check covers
        // a launcher that closes itself in any of those steps.
        assertTrue(Robolectric.buildActivity(launcher, i).setup().get().isFinishing());
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void launchingTheApp() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent splash = launch(AppLaunchActivity.class, null);
        Intent main = shadowApp.getNextStartedActivity();
        // The first launch must store eula_ok as true in the app's preferences.
        assertTrue(app.getSharedPreferences("JoikuWifiAppData", 0).getBoolean("eula_ok", false));
        assertEquals(WifiMonitorService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // getNextScheduledAlarm also removes the alarm from the shadow's list, so the null check
        // after the second launch means that launch scheduled none of its own.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 300000 ms is five minutes between repeats of the alarm.
        assertEquals(300000, alarm.getIntervalMs());
        // The alarm's PendingIntent must wrap an intent aimed at WifiAlarmReceiver, which the
        // shadow's saved intent exposes.
        assertEquals(WifiAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("startftu", false));
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("startftu", false));
        assertTrue(splash.getBooleanExtra("startwifi", false));

        // A later launch, with a link: no alarm, no first run, the link only to the main screen
        Uri link = Uri.parse("https://www.wlanshare.example/wifi/a/b");
        splash = launch(AppLaunchActivity.class, link);
        main = shadowApp.getNextStartedActivity();
        assertNull(alarms.getNextScheduledAlarm());
        // The monitor service is started on this later launch too, not only on the first one.
        assertNotNull(shadowApp.getNextStartedService());
        assertFalse(main.hasExtra("startftu") || splash.hasExtra("startftu"));
        assertEquals(link, main.getData());
        assertNull(splash.getData());
    }

    @Test
    public void launchingTheHotspotApp() throws Exception {
        // Its own launcher entry, as its home-screen shortcut
        ActivityInfo entry = app.getPackageManager().getActivityInfo(new ComponentName(app, AppHotspotLaunchActivity.class), 0);
        // The hotspot launcher's manifest entry must carry its own label and icon, separate from
        // the main launcher's.
        assertEquals(app.getString(R.string.app_name_hotspot), entry.loadLabel(app.getPackageManager()).toString());
        assertEquals(R.drawable.ic_launcher_hotspot, entry.getIconResource());
        Intent splash = launch(AppHotspotLaunchActivity.class, null);
        Intent hotspot = shadowApp.getNextStartedActivity();
        assertEquals(HotspotActivity.class.getName(), hotspot.getComponent().getClassName());
        assertTrue(hotspot.getBooleanExtra("startftu", false));
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("starthotspot", false));
        assertTrue(splash.getBooleanExtra("startftu", false));
        // On the second hotspot launch the first-run flag is gone, but the splash must still be
        // marked for the hotspot.
        splash = launch(AppHotspotLaunchActivity.class, null);
        hotspot = shadowApp.getNextStartedActivity();
        assertFalse(hotspot.hasExtra("startftu") || splash.hasExtra("startftu"));
        assertTrue(splash.getBooleanExtra("starthotspot", false));
    }

    /**
     * Builds the splash with one boolean extra set to true, or with no extra when the argument is
     * null.
     */
    private Activity splash(String extra) {
        Intent i = new Intent(app, SplashActivity.class);
        if (extra != null) {
            i.putExtra(extra, true);
        }
        return Robolectric.buildActivity(SplashActivity.class, i).setup().get();
    }

    /**
     * Checks three things: the background color resolved from the color resource, the drawable
     * resource that the name image was created from, and the visibility of the tutorial text.
     */
    private void assertLook(Activity a, int color, int name, int ftuText) {
        // The background must be a ColorDrawable, or the cast fails and the test errors out.
        assertEquals(app.getColor(color), ((ColorDrawable) a.findViewById(R.id.splasMainLayout).getBackground()).getColor());
        assertEquals(name, shadowOf(((ImageView) a.findViewById(R.id.appName)).getDrawable()).getCreatedFromResId());
        assertEquals(ftuText, a.findViewById(R.id.ftutext).getVisibility());
    }

    @Test
    public void splashLooksAndClosesAfterASecond() throws Exception {
        assertLook(splash("startftu"), R.color.themeGenericColor, R.drawable.app_name, View.VISIBLE);
        assertLook(splash("starthotspot"), R.color.hotspotColor, R.drawable.app_name_hotspot, View.GONE);
        // The clock starts before the splash is built, so the measured time includes its setup.
        long start = System.currentTimeMillis();
        Activity plain = splash("startwifi");
        assertLook(plain, R.color.themeMainColor, R.drawable.app_name, View.GONE);
        assertFalse(plain.isFinishing());
        // Polls every 50 ms and idles the main looper so posted work can run. The 10000 ms cap
        // stops the test from hanging if the splash never closes.
        while (!plain.isFinishing() && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(plain.isFinishing());
        // The splash must not close before 1000 ms have passed.
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }
}
