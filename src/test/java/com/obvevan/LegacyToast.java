package com.obvevan;

import android.view.View;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * On a device, a text toast of an app that targets SDK 23 has a view, which the screens colour;
 * Robolectric's toasts have none. Registered for every test in robolectric.properties.
 */
@Implements(Toast.class)
public class LegacyToast extends ShadowToast {

    @Implementation
    protected View getView() {
        View view = super.getView();
        return view != null ? view : new View(RuntimeEnvironment.getApplication());
    }
}
