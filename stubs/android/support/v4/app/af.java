// Stand-in for the support fragment transaction (obfuscated name android.support.v4.app.af).
// Hands each call on to the framework android.app.FragmentTransaction. The support library takes
// view animations (res/anim) here where the framework takes animators, so the enter animation is
// played on the added or shown fragment's view instead.
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.view.animation.AnimationUtils;

public class af {
    private final FragmentTransaction transaction;
    private int enterAnimation;
    private r entering;

    af(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    // The exit animation plays on removed or hidden fragments, and these transactions remove and
    // hide none.
    public af a(int enter, int exit) {
        enterAnimation = enter;
        return this;
    }

    // adds the transaction to the back stack
    public af a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    // adds the fragment to the container
    public af a(int containerViewId, r fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        entering = fragment;
        return this;
    }

    // shows a hidden fragment
    public af c(r fragment) {
        transaction.show(fragment);
        entering = fragment;
        return this;
    }

    // commit
    public int b() {
        if (enterAnimation != 0 && entering != null) {
            if (entering.getView() != null) {
                entering.getView().startAnimation(AnimationUtils.loadAnimation(entering.getActivity(), enterAnimation));
            } else {
                entering.enterAnimation = enterAnimation;
            }
        }
        return transaction.commit();
    }
}
