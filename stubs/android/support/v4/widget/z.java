// Stand-in for the support DrawerLayout.SimpleDrawerListener (obfuscated name
// android.support.v4.widget.z): a(View) is told the drawer opened, b(View) that it closed.
package android.support.v4.widget;

import android.view.View;

public abstract class z implements DrawerLayout.DrawerListener {

    // opened
    public void a(View drawerView) {
    }

    // closed
    public void b(View drawerView) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        a(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        b(drawerView);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
