// Stand-in for the design BottomSheetBehavior of the sheet in a BottomSheetDialog:
// STATE_EXPANDED shows the sheet, STATE_HIDDEN hides it and cancels its dialog.
package android.support.design.widget;

import android.app.Dialog;
import android.view.View;

public class BottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_HIDDEN = 5;

    private final View sheet;
    private final Dialog dialog;

    BottomSheetBehavior(View sheet, Dialog dialog) {
        this.sheet = sheet;
        this.dialog = dialog;
        sheet.setTag(this);
    }

    // the behavior of this sheet
    public static BottomSheetBehavior from(View sheet) {
        return (BottomSheetBehavior) sheet.getTag();
    }

    public void setState(int state) {
        if (state == STATE_HIDDEN) {
            sheet.setVisibility(View.GONE);
            dialog.cancel();
        } else {
            sheet.setVisibility(View.VISIBLE);
        }
    }
}
