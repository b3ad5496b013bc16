// Stand-in for the design navigation item listener (obfuscated name android.support.design.widget.ak):
// a(MenuItem) handles the selected item.
package android.support.design.widget;

import android.view.MenuItem;

public abstract class ak implements NavigationView.OnNavigationItemSelectedListener {

    public abstract boolean a(MenuItem item);

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return a(item);
    }
}
