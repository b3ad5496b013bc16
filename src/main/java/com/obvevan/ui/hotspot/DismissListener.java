/*
 * Callback that receives ClientsDialog's own dismissal, together with the dialog.
 */
package com.obvevan.ui.hotspot;

import android.content.DialogInterface;

public interface DismissListener {
    public void onDismiss(DialogInterface dialog);
}
