// Stand-in for the support IntentCompat (obfuscated name android.support.v4.b.f). support-compat
// 28 no longer has makeRestartActivityTask, so this hands on to the framework Intent.
package android.support.v4.b;

import android.content.ComponentName;
import android.content.Intent;

public class f {

    // ACTION_MAIN, CATEGORY_LAUNCHER and the component, with NEW_TASK and CLEAR_TASK
    public static Intent b(ComponentName mainActivity) {
        return Intent.makeRestartActivityTask(mainActivity);
    }
}
