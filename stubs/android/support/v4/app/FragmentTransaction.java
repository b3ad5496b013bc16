// Stand-in for the support FragmentTransaction. Hands each call on to the framework
// android.app.FragmentTransaction. The support library takes view animations (res/anim) here where
// the framework takes animators, so the enter animation is played on the added or shown fragment's
// view instead.
package android.support.v4.app;

import android.view.animation.AnimationUtils;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;
    private int enterAnimation;
    private Fragment entering;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    // The exit animation plays on removed or hidden fragments, and these transactions remove and
    // hide none.
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        enterAnimation = enter;
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        entering = fragment;
        return this;
    }

    // shows a hidden fragment
    public FragmentTransaction show(Fragment fragment) {
        transaction.show(fragment);
        entering = fragment;
        return this;
    }

    public int commit() {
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
