// Stand-in for the appcompat alert dialog (obfuscated name android.support.v7.a.j), a framework
// android.app.AlertDialog. Built by android.support.v7.a.k.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

public class j extends AlertDialog {

    j(Context context, int theme) {
        super(context, theme);
    }

    // the button for DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL
    public Button a(int whichButton) {
        return getButton(whichButton);
    }
}
