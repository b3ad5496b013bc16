/*
 * Caches the name, description and two icon views of the current-network row, so WifiListAdapter
 * looks them up only once per inflated row.
 */
package com.obvevan.ui.manager.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class CurrentHolder {
  public TextView name;
  public TextView description;
  public ImageView passwordImg;
  public ImageView signalImg;
}
