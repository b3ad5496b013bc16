/*
 * Jumps the panel to its place with no animation and draws no shadow, fade or parallax, unlike the
 * library's layout, which slides the panel smoothly.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for the sliding-up panel layout (com.sothree.slidinguppanel). Built on ViewGroup: the
 * first child is the main view, the second the panel. The panel shows panelHeight pixels at the
 * bottom when collapsed, all of itself when expanded, and nothing when hidden; it can be dragged
 * between collapsed and expanded. The listener is told of each slide and state change.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;

    private int panelHeight;
    private PanelState state = PanelState.COLLAPSED;
    // 0 collapsed, 1 expanded
    private float slideOffset = 0f;
    private PanelSlideListener listener;

    private final int touchSlop;
    private float downY;
    private float downOffset;
    private boolean dragging = false;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes in attrs, such as the panel height the library reads from layout XML, are
        // ignored here; the height starts at 68dp and only setPanelHeight changes it.
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        if (newState == null || newState == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        }
        if (newState == state) {
            return;
        }
        // ANCHORED goes to the fully expanded place, as in the library only while its anchor point
        // is left at its default.
        if (newState == PanelState.EXPANDED || newState == PanelState.ANCHORED) {
            slideOffset = 1f;
        } else {
            slideOffset = 0f;
        }
        requestLayout();
        // The listener hears one slide call, at the final offset, where the library reports each
        // step of its animation.
        dispatchSlide();
        changeState(newState);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void dispatchSlide() {
        if (listener != null && getPanel() != null) {
            listener.onPanelSlide(getPanel(), slideOffset);
        }
    }

    private void changeState(PanelState newState) {
        PanelState previous = state;
        state = newState;
        View panel = getPanel();
        if (panel != null) {
            panel.setVisibility(newState == PanelState.HIDDEN ? INVISIBLE : VISIBLE);
        }
        if (listener != null && panel != null) {
            listener.onPanelStateChanged(panel, previous, newState);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();

        for (int index = 0; index < getChildCount() && index < 2; index++) {
            View child = getChildAt(index);
            LayoutParams lp = child.getLayoutParams();
            int childHeight = innerHeight;
            if (index == 0 && state != PanelState.HIDDEN) {
                childHeight -= panelHeight;
            }
            int heightSpec;
            if (index == 1 && lp.height == LayoutParams.WRAP_CONTENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
            } else if (index == 1 && lp.height >= 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
            }
            int widthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View main = getChildAt(0);
        if (main != null) {
            main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            int panelTop = panelTop();
            panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
        }
    }

    // Top of the panel for the current state and offset
    private int panelTop() {
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (state == PanelState.HIDDEN) {
            return bottom;
        }
        return (int) (bottom - panelHeight - slideOffset * slideRange());
    }

    private int slideRange() {
        View panel = getPanel();
        return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - panelHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (panel == null || state == PanelState.HIDDEN || slideRange() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downY = ev.getY();
                downOffset = slideOffset;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Only a vertical move that starts on the panel drags it.
                if (!dragging && downY >= panel.getTop() && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // A touch the children did not take: it may still start a drag on the panel.
            onInterceptTouchEvent(ev);
            return getPanel() != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                    && state != PanelState.HIDDEN && ev.getY() >= getPanel().getTop();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (state != PanelState.DRAGGING) {
                    changeState(PanelState.DRAGGING);
                }
                slideOffset = Math.max(0f, Math.min(1f, downOffset + (downY - ev.getY()) / slideRange()));
                requestLayout();
                dispatchSlide();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The panel settles where it is nearer.
                slideOffset = slideOffset >= 0.5f ? 1f : 0f;
                requestLayout();
                dispatchSlide();
                changeState(slideOffset == 1f ? PanelState.EXPANDED : PanelState.COLLAPSED);
                return true;
            default:
                return true;
        }
    }
}
