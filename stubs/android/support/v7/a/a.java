// Stand-in for the appcompat action bar (obfuscated name android.support.v7.a.a).
// Hands each call on to the framework android.app.ActionBar.
package android.support.v7.a;

import android.support.v7.app.ActionBar;

public class a extends ActionBar {
    private final android.app.ActionBar bar;

    a(android.app.ActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    public void b(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void c(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    @Override
    public void a(float elevation) {
        bar.setElevation(elevation);
    }

    @Override
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    public void a(int titleId) {
        bar.setTitle(titleId);
    }

    @Override
    public void b(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }

    // the home-as-up icon
    public void b(int drawableId) {
        bar.setHomeAsUpIndicator(drawableId);
    }

    @Override
    public void b() {
        bar.show();
    }
}
