// Stand-in for the support Fragment: a framework android.app.Fragment, so its subclasses get the
// framework lifecycle callbacks.
package android.support.v4.app;

import android.view.animation.AnimationUtils;

public class Fragment extends android.app.Fragment {
    // a view animation from a transaction, played once the view is there (see FragmentTransaction)
    int enterAnimation;

    @Override
    public void onStart() {
        super.onStart();
        if (enterAnimation != 0 && getView() != null) {
            getView().startAnimation(AnimationUtils.loadAnimation(getActivity(), enterAnimation));
        }
        enterAnimation = 0;
    }
}
