// Stand-in for the appcompat AppCompatActivity that every screen extends, built on the support
// FragmentActivity (support-fragment) and the framework action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    // makes the toolbar this screen's action bar
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    // the action bar, or null when the screen has none
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar != null ? new ActionBar(bar) : null;
    }
}
