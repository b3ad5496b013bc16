/*
 * Caches the child views of a network row, including its rating bar, so WifiListAdapter looks them
 * up only once per inflated row.
 */
package com.obvevan.ui.manager.adapter;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class WifiHolder {
  public TextView name;
  public TextView description;
  public ImageView passwordImg;
  public ImageView signalImg;
  public RatingBar ratingBar;
}
