// Stand-in for the appcompat activity (obfuscated name android.support.v7.a.l) that every screen
// extends, built on the framework android.app.Activity.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class l extends Activity {
    private FragmentManager fragmentManager;

    // makes the toolbar this screen's action bar
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    // the action bar, or null when the screen has none
    public a g() {
        android.app.ActionBar bar = getActionBar();
        return bar != null ? new a(bar) : null;
    }

    public FragmentManager f() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(getFragmentManager());
        }
        return fragmentManager;
    }
}
