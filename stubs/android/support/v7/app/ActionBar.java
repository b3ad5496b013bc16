// Stand-in for the appcompat ActionBar: the members the app calls through this type.
// android.support.v7.a.a implements them over the framework action bar.
package android.support.v7.app;

public abstract class ActionBar {

    // shows the home item as up
    public abstract void a(boolean showHomeAsUp);

    // shows the home item
    public abstract void b(boolean showHome);

    public abstract void a(float elevation);

    public abstract void a(CharSequence title);

    public abstract void b(CharSequence subtitle);

    // shows the bar
    public abstract void b();
}
