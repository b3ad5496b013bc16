// Stand-in for the support fragment manager that AppCompatActivity.getSupportFragmentManager() returns (the app never
// names its type). Hands each call on to the framework android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;

public class FragmentManagerCompat {
    private final FragmentManager manager;

    public FragmentManagerCompat(FragmentManager manager) {
        this.manager = manager;
    }

    // the fragment in the container with this id
    public r a(int id) {
        return (r) manager.findFragmentById(id);
    }

    // the fragment with this tag
    public r a(String tag) {
        return (r) manager.findFragmentByTag(tag);
    }

    // a new transaction
    public af a() {
        return new af(manager.beginTransaction());
    }
}
