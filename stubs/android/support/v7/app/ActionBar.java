// Stand-in for the appcompat ActionBar: hands each call on to the framework android.app.ActionBar.
package android.support.v7.app;

/**
 * Unlike appcompat, where ActionBar is abstract, this stub is a concrete wrapper around the
 * framework bar.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setElevation(float elevation) {
        bar.setElevation(elevation);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setTitle(int titleId) {
        bar.setTitle(titleId);
    }

    public void setSubtitle(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }

    public void setHomeAsUpIndicator(int drawableId) {
        bar.setHomeAsUpIndicator(drawableId);
    }

    public void show() {
        bar.show();
    }
}
