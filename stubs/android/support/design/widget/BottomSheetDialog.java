// Stand-in for the design BottomSheetDialog: a framework android.app.Dialog at the bottom of the
// screen, its content in a sheet with a BottomSheetBehavior.
package android.support.design.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BottomSheetDialog extends Dialog {

    public BottomSheetDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout sheet = new FrameLayout(getContext());
        TypedArray colors = getContext().obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        sheet.setBackgroundColor(colors.getColor(0, Color.WHITE));
        colors.recycle();
        sheet.addView(view);
        new BottomSheetBehavior(sheet, this);
        super.setContentView(sheet);
        // after the content, which sets a floating window's size from its theme
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
