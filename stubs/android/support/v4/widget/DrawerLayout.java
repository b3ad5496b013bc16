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

    // A drawer listener with every callback empty, for subclasses that override only some.
    public abstract static class SimpleDrawerListener implements DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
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

    // The drawer listener (a DrawerListener or a SimpleDrawerListener); it replaces the one before.
    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void openDrawer(View drawerView) {
        if (isDrawerOpen(drawerView)) {
            return;
        }
        drawerView.setVisibility(VISIBLE);
        slide(drawerView, true);
        if (listener != null) {
            listener.onDrawerOpened(drawerView);
        }
    }

    public void closeDrawer(View drawerView) {
        if (!isDrawerOpen(drawerView)) {
            return;
        }
        slide(drawerView, false);
        drawerView.setVisibility(GONE);
        if (listener != null) {
            listener.onDrawerClosed(drawerView);
        }
    }

    public boolean isDrawerOpen(View drawerView) {
        return drawerView.getVisibility() == VISIBLE;
    }

    // the layout has just the one drawer, whatever the gravity
    public void openDrawer(int gravity) {
        openDrawer(drawer);
    }

    public void closeDrawers() {
        closeDrawer(drawer);
    }

    // There is no swipe to open here, so a lock only needs to close the drawer.
    public void setDrawerLockMode(int lockMode) {
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && drawer != null && isDrawerOpen(drawer)) {
            Rect bounds = new Rect();
            drawer.getHitRect(bounds);
            if (!bounds.contains((int) ev.getX(), (int) ev.getY())) {
                closeDrawer(drawer);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Dims the content below the open drawer.
        if (child != drawer && drawer != null && isDrawerOpen(drawer)) {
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
