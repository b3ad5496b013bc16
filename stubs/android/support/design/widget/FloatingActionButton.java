// Stand-in for the design FloatingActionButton: an android.widget.ImageButton on a round ripple
// background in the theme's accent colour (tinted by setBackgroundTintList).
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    private final RippleDrawable background;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // obtainStyledAttributes wants the attributes in ascending order
        TypedArray colors = context.obtainStyledAttributes(new int[] {android.R.attr.colorControlHighlight, android.R.attr.colorAccent});
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(colors.getColor(1, Color.GRAY));
        background = new RippleDrawable(ColorStateList.valueOf(colors.getColor(0, Color.LTGRAY)), circle, null);
        colors.recycle();
        setBackground(background);
    }

    public void setRippleColor(int color) {
        background.setColor(ColorStateList.valueOf(color));
    }
}
