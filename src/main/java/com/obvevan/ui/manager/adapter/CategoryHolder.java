/*
 * Caches the header text, count bubble and empty-list view of a category row, so WifiListAdapter
 * finds them once and keeps the holder as the row's tag.
 */
package com.obvevan.ui.manager.adapter;

import android.view.View;
import android.widget.TextView;

public class CategoryHolder {
  public TextView header;
  public TextView countBubble;
  public View noWifisView;
}
