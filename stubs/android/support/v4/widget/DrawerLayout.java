// Stand-in for the support DrawerLayout, built on android.widget.FrameLayout: the content plus one
// drawer view (the child with a side layout_gravity) that slides in over it. A tap outside the open
// drawer closes it.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private static final int SCRIM_COLOR = 0x99000000;

    private View drawer;
    private DrawerListener listener;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if (gravity != LayoutParams.UNSPECIFIED_GRAVITY && (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != 0) {
                drawer = child;
                // Taps on the drawer stay in it rather than reaching the content below.
                drawer.setClickable(true);
                drawer.setVisibility(GONE);
            }
        }
    }

    // The drawer and content listener (DrawerListener or the simple z).
    public void a(DrawerListener listener) {
        this.listener = listener;
    }

    // opens the drawer
    public void h(View drawerView) {
        if (j(drawerView)) {
            return;
        }
        drawerView.setVisibility(VISIBLE);
        slide(drawerView, true);
        if (listener != null) {
            listener.onDrawerOpened(drawerView);
        }
    }

    // closes the drawer
    public void i(View drawerView) {
        if (!j(drawerView)) {
            return;
        }
        slide(drawerView, false);
        drawerView.setVisibility(GONE);
        if (listener != null) {
            listener.onDrawerClosed(drawerView);
        }
    }

    // whether the drawer is open
    public boolean j(View drawerView) {
        return drawerView.getVisibility() == VISIBLE;
    }

    // opens the drawer at this gravity; the layout has just the one drawer
    public void e(int gravity) {
        h(drawer);
    }

    // closes all drawers
    public void b() {
        i(drawer);
    }

    // There is no swipe to open here, so a lock only needs to close the drawer.
    public void setDrawerLockMode(int lockMode) {
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            b();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && drawer != null && j(drawer)) {
            Rect bounds = new Rect();
            drawer.getHitRect(bounds);
            if (!bounds.contains((int) ev.getX(), (int) ev.getY())) {
                i(drawer);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Dims the content below the open drawer.
        if (child != drawer && drawer != null && j(drawer)) {
            canvas.drawColor(SCRIM_COLOR);
        }
        return result;
    }

    private void slide(View drawerView, boolean in) {
        int side = Gravity.getAbsoluteGravity(((LayoutParams) drawerView.getLayoutParams()).gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        float away = side == Gravity.RIGHT ? 1f : -1f;
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, in ? away : 0f, Animation.RELATIVE_TO_SELF, in ? 0f : away,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(200);
        drawerView.startAnimation(animation);
    }
}
