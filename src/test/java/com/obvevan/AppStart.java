/*
 * start installs HotspotWifiManager as the wifi system service and picks the launcher from the
 * start property. It then launches that launcher twice, building each launch through setup and
 * settling it. settle alternates follow, which turns queued service and activity starts into real
 * instances, with 500 ms steps of the main looper. It then reports the topmost open screen as
 * printed texts and a 480×800 PNG. screens keeps every activity built across both launches, and
 * settle searches all of them.
 */
package com.obvevan;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvevan.ui.AppHotspotLaunchActivity;
import com.obvevan.ui.AppLaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.HotspotWifiManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app in Robolectric the way a device would. Not a test, and kept out of
 * the test run: `mvn -q test -Dtest=AppStart [-Dstart=hotspot] [-Dlink=URI]`.
 *
 * It installs the device stand-in as the wifi service, starts the launcher, follows every activity
 * and service that the started screens start, and prints the screen on top once they settle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // Installed before any activity is built, so every lookup of the wifi service through the
        // application gets this HotspotWifiManager.
        shadowApp.setSystemService(Context.WIFI_SERVICE, new HotspotWifiManager(app));

        // Only the exact value "hotspot" selects AppHotspotLaunchActivity; an absent or other
        // value selects AppLaunchActivity.
        boolean hotspot = "hotspot".equals(System.getProperty("start"));
        Class<? extends Activity> launcher = hotspot ? AppHotspotLaunchActivity.class : AppLaunchActivity.class;
        // The first launch shows the first-run screens; the next one is the app as it is used after.
        for (String launchName : new String[] {"First launch", "Next launch"}) {
            Intent launch = new Intent(Intent.ACTION_MAIN);
            String link = System.getProperty("link");
            // A non-empty link turns both launches into ACTION_VIEW intents for that URI; setClass
            // still points them at the chosen launcher.
            if (link != null && !link.isEmpty()) {
                launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            }
            launch.setClass(app, launcher);
            System.out.println("== " + launchName + ": " + launch);
            screens.add(Robolectric.buildActivity(launcher, launch).setup());
            // Spaces become dashes for the file name; for example, "Next launch" gives
            // target/start-Next-launch-<top class>.png.
            settle(shadowApp, launchName.replace(' ', '-'));
        }
    }

    private void settle(ShadowApplication shadowApp, String name) throws Exception {
        // Follow what the screens start, and let the splash's second pass.
        for (int round = 0; round < 10; round++) {
            follow(shadowApp);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        follow(shadowApp);

        Activity top = null;
        for (ActivityController<? extends Activity> screen : screens) {
            // Later entries overwrite earlier ones, so the last-built screen that is not finishing
            // wins, even one from the first launch.
            if (!screen.get().isFinishing()) {
                top = screen.get();
            }
        }
        if (top == null) {
            System.out.println("No screen is open.");
            return;
        }
        System.out.println("Screen on top: " + top.getClass().getName());
        System.out.println("Title: " + top.getTitle());
        View root = top.getWindow().getDecorView();
        printTexts(root);
        writePng(root, new File("target/start-" + name + "-" + top.getClass().getSimpleName() + ".png"));
    }

    private void follow(ShadowApplication shadowApp) throws Exception {
        Intent started;
        while ((started = shadowApp.getNextStartedService()) != null) {
            Class<?> serviceClass = Class.forName(started.getComponent().getClassName());
            // Each queued service is created and given one start command with flags 0 and startId
            // 1; services are drained before activities.
            Robolectric.buildService(serviceClass.asSubclass(Service.class), started).create().startCommand(0, 1);
        }
        while ((started = shadowApp.getNextStartedActivity()) != null) {
            // Intents with no component, or aimed at another package such as a store page or the
            // Settings app, are only printed and never built.
            if (started.getComponent() == null
                    || !started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("Handed to the system: " + started);
                continue;
            }
            Class<?> activityClass = Class.forName(started.getComponent().getClassName());
            System.out.println("Started: " + activityClass.getSimpleName() + " " + started.getExtras());
            screens.add(Robolectric.buildActivity(activityClass.asSubclass(Activity.class), started).setup());
        }
    }

    private void printTexts(View view) {
        // A hidden or gone view skips its whole subtree; texts print depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private void writePng(View root, File file) {
        try {
            // Measures and lays out at a fixed 480×800 before drawing, so the picture has that
            // size whatever the display configuration.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // try-with-resources closes the stream; a missing target folder or a drawing failure
            // lands in the Throwable catch and prints "No picture" instead of ending the run.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No picture: " + e);
        }
    }
}
