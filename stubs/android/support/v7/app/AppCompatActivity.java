// Stand-in for the appcompat AppCompatActivity that every screen extends, built on the framework
// android.app.Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    private FragmentManager fragmentManager;

    // makes the toolbar this screen's action bar
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    // the action bar, or null when the screen has none
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar != null ? new ActionBar(bar) : null;
    }

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(getFragmentManager());
        }
        return fragmentManager;
    }
}
