/*
 * Extends SwipeRefreshLayout to keep a reference to a ListView child and an OnLoadListener, plus a
 * loading flag and the scaled touch slop read during construction.
 */
package com.obvevan.ui.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class RefreshLayout extends SwipeRefreshLayout {
  private ListView childView;

  private OnLoadListener loadListener;

  private boolean loading = false;

  /**
   * Distance in pixels that a touch must move before it counts as a drag, scaled for screen
   * density.
   */
  private final int touchSlop;

  public RefreshLayout(Context context) {
    // Delegates to the two-argument constructor, so both construction paths read the touch slop.
    this(context, null);
  }

  public RefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setChildView(ListView v) {
    childView = v;

  }

  public void setLoading(boolean loading) {

  }

  public void setOnLoadListener(OnLoadListener listener) {
    loadListener = listener;
  }
}
