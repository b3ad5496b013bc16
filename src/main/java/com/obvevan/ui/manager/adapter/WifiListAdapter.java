/*
 * Backs a ListView of Wi-Fi networks grouped under category headers. Callers fill a flat list of
 * ListItem rows in display order through clearItems, addCategory and addAccessPoints. Each of
 * these takes a notify flag, so several calls can pass false and only the last one redraw the
 * list. getView inflates one of three row layouts according to the item type and caches its child
 * views in a holder stored as the row's tag. It then passes the holder to bindCurrent, bindWifi or
 * bindCategory, which recolour the row and show or hide its parts from the Accesspoint fields.
 */
package com.obvevan.ui.manager.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.ui.utils.ColorUtils;
import com.obvevan.wifi.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {
  /**
   * Row type codes; they must equal the type values that ListItem's constructors assign, because
   * getItemViewType returns ListItem.type unchanged.
   */
  private static final int CURRENT = 0;
  private static final int WIFI_ITEM = 1;
  private static final int CATEGORY = 2;
  private LayoutInflater inflater;
  /**
   * Rows in display order, with headers and networks interleaved; an adapter position indexes
   * straight into this list.
   */
  private ArrayList<ListItem> items;
  private String moreWifisLabel;
  /**
   * Square size in pixels for the password icon; 0 leaves the inflated layout size untouched.
   */
  private int iconSize;
  /**
   * Darkened theme colour used to tint the signal icon of connected networks.
   */
  private int signalColor;
  /**
   * Tint for the text, lock icon and stars of connected networks.
   */
  private int textColor;

  public WifiListAdapter(Context c) {
    items = new ArrayList<ListItem>();
    moreWifisLabel = null;
    iconSize = 0;
    signalColor = 0;
    textColor = 0;
    inflater = (LayoutInflater) c
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    moreWifisLabel = c.getString(R.string.manager_more_wifis);

    // Half the height of the ic_wifi_3 bitmap: for example, a 48-pixel bitmap gives 24. The cast
    // requires that drawable to be a BitmapDrawable.
    iconSize = (int) (((BitmapDrawable) ContextCompat.getDrawable(c, R.drawable.ic_wifi_3))
        .getBitmap().getHeight() * 0.5);

    signalColor = ContextCompat.getColor(c, R.color.themeMainColorDarker);
    // textColor must be computed before the next line overwrites signalColor, because both are
    // derived from the raw theme colour.
    textColor = ColorUtils.blend(signalColor, 0xff000000, 0.65f);
    signalColor = ColorUtils.blend(signalColor, 0xff000000, 0.9f);
  }

  public void clearItems(boolean notify) {
    items.clear();
    if (notify) {
      notifyDataSetChanged();
    }
  }

  public void addAccessPoints(List<Accesspoint> aps, boolean notify) {
    for (Accesspoint accesspoint : aps) {
      // networkMode 0 marks the current network and produces a CURRENT row; every other value
      // produces a plain WIFI_ITEM row.
      items.add(new ListItem(this, accesspoint.networkMode == 0, accesspoint));
    }
    if (notify) {
      notifyDataSetChanged();
    }
  }

  /**
   * Appends a header row whose count appears in the bubble; bindCategory shows the no-networks
   * view when the count is 0 or less.
   */
  public void addCategory(String category, int count, boolean notify) {
    items.add(new ListItem(this, category, count));
    if (notify) {
      notifyDataSetChanged();
    }
  }

  @Override
  public Object getItem(int position) {
    // Returns the ListItem itself, so callers can cast the result to ListItem.
    return getEntry(position);
  }

  @Override
  public int getItemViewType(int position) {
    // ListView passes getView only recycled rows of the same type, which is why the tag casts in
    // getView hold.
    return items.get(position).type;
  }

  @Override
  public int getViewTypeCount() {
    return 4;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  public ListItem getEntry(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Positions double as ids, so an item's id changes whenever rows are inserted before it or the
    // list is cleared.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int viewType = getItemViewType(position);

    // Create holder
    if (convertView == null) {
      // A fresh row: inflate the layout for its type, look up the child views once, keep them in a
      // holder set as the tag, then bind the data.
      switch (viewType) {
        case CURRENT:
          convertView = inflater.inflate(R.layout.list_item_manager_current,
              null);
          CurrentHolder currentHolder = new CurrentHolder();
          currentHolder.name = (TextView) convertView
              .findViewById(R.id.wifiName);
          currentHolder.description = (TextView) convertView
              .findViewById(R.id.wifiDesc);
          currentHolder.passwordImg = (ImageView) convertView
              .findViewById(R.id.wifiPasswordImg);
          currentHolder.signalImg = (ImageView) convertView
              .findViewById(R.id.wifiSignalImg);

          // Shrinks the password icon to the square size computed in the constructor.
          if (iconSize > 0) {
            ViewGroup.LayoutParams params = currentHolder.passwordImg.getLayoutParams();
            params.height = iconSize;
            params.width = iconSize;
            currentHolder.passwordImg.setLayoutParams(params);
          }

          convertView.setTag(currentHolder);
          bindCurrent(currentHolder, items.get(position));
          break;
        case WIFI_ITEM:
          convertView = inflater.inflate(R.layout.list_item_manager_wifi, null);
          WifiHolder wifiHolder = new WifiHolder();
          wifiHolder.name = (TextView) convertView.findViewById(R.id.wifiName);
          wifiHolder.description = (TextView) convertView
              .findViewById(R.id.wifiDesc);
          wifiHolder.passwordImg = (ImageView) convertView
              .findViewById(R.id.wifiPasswordImg);
          wifiHolder.signalImg = (ImageView) convertView
              .findViewById(R.id.wifiSignalImg);
          wifiHolder.ratingBar = (RatingBar) convertView
              .findViewById(R.id.ratingBar);

          if (iconSize > 0) {
            ViewGroup.LayoutParams params = wifiHolder.passwordImg.getLayoutParams();
            params.height = iconSize;
            params.width = iconSize;
            wifiHolder.passwordImg.setLayoutParams(params);
          }

          convertView.setTag(wifiHolder);
          bindWifi((WifiHolder) convertView.getTag(), items.get(position));
          break;
        case CATEGORY:
          convertView = inflater.inflate(R.layout.list_item_manager_category,
              null);
          CategoryHolder categoryHolder = new CategoryHolder();
          categoryHolder.header = (TextView) convertView
              .findViewById(R.id.textHeader);
          categoryHolder.countBubble = (TextView) convertView
              .findViewById(R.id.countBubble);
          categoryHolder.noWifisView = convertView.findViewById(R.id.noWifis);
          convertView.setTag(categoryHolder);
          bindCategory((CategoryHolder) convertView.getTag(),
              items.get(position));
          break;
      }
    } else {
      // Recycled row: reuse the holder from its tag and only rebind the data.
      switch (viewType) {
        case CURRENT:
          bindCurrent((CurrentHolder) convertView.getTag(), items.get(position));
          break;
        case WIFI_ITEM:
          bindWifi((WifiHolder) convertView.getTag(), items.get(position));
          break;
        case CATEGORY:
          bindCategory((CategoryHolder) convertView.getTag(),
              items.get(position));
          break;
      }
    }

    return convertView;
  }

  /**
   * Fills the current-network row with white icons; the description view keeps whatever the layout
   * inflated.
   */
  private void bindCurrent(CurrentHolder holder, ListItem item) {
    holder.name.setText(item.accessPoint.macAddress);

    // Open networks hide the lock icon; secured ones show the unlocked icon tinted white.
    if (item.accessPoint.isOpen()) {
      holder.passwordImg.setVisibility(View.GONE);
    } else {
      holder.passwordImg.setImageResource(R.drawable.ic_lock_open_white);
      holder.passwordImg.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
      holder.passwordImg.setVisibility(View.VISIBLE);
    }

    // calculateSignalLevel with 3 levels maps rssi to 0, 1 or 2. Level 2 shows three bars, and
    // level 0 or any other value falls back to one bar.
    switch (WifiManager.calculateSignalLevel(item.accessPoint.rssi, 3)) {
      case 2:
        holder.signalImg.setImageResource(R.drawable.ic_wifi_3);
        break;
      case 1:
        holder.signalImg.setImageResource(R.drawable.ic_wifi_2);
        break;
      case 0:
      default:
        holder.signalImg.setImageResource(R.drawable.ic_wifi_1);
        break;
    }

    holder.signalImg.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
  }

  private void bindWifi(WifiHolder holder, ListItem item) {
    // A bandwidth of 1 or more counts as connected and switches the row from black to the theme
    // tints.
    boolean connected = item.accessPoint.bandwidth >= 1;

    holder.name.setText(item.accessPoint.macAddress);

    // The description is hidden on every network row.
    holder.description.setVisibility(View.GONE);

    // Rows are recycled, so every branch below sets colour, image, alpha and visibility
    // explicitly; this keeps one network's state from leaking into another row.
    if (connected) {
      holder.name.setTextColor(textColor);
      holder.description.setTextColor(textColor);
    } else {
      holder.name.setTextColor(0xff000000);
      holder.description.setTextColor(0xff000000);
    }

    // Password image
    if (item.accessPoint.isOpen()) {

      // An open network with no positive quality shows a faded unavailable icon; an open network
      // with a quality shows no icon.
      if (item.accessPoint.quality <= 0) {
        holder.passwordImg.setImageResource(R.drawable.ic_wifi_statusunavailable);
        if (connected) {
          holder.passwordImg.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        } else {
          holder.passwordImg.clearColorFilter();
        }
        holder.passwordImg.setAlpha(0.3f);
        holder.passwordImg.setVisibility(View.VISIBLE);
      } else {
        holder.passwordImg.setVisibility(View.GONE);
      }
    } else {
      // For secured networks, saved == 1 shows the unlocked icon and any other value shows the
      // closed lock, both drawn at 40% opacity.
      if (item.accessPoint.saved == 1) {
        holder.passwordImg.setImageResource(R.drawable.ic_lock_open_white);
      } else {
        holder.passwordImg.setImageResource(R.drawable.ic_lock);
      }

      if (connected) {
        holder.passwordImg.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
      } else {
        holder.passwordImg
            .setColorFilter(0xff000000, PorterDuff.Mode.SRC_ATOP);
      }

      holder.passwordImg.setVisibility(View.VISIBLE);
      holder.passwordImg.setAlpha(0.4f);
    }

    // Rating bar
    if (item.accessPoint.quality > 0 && item.accessPoint.quality <= 4) {
      // Reached only for quality 1 to 4; other values hide the bar. Layers 0, 1 and 2 of the
      // rating drawable are the empty, secondary and filled stars, and each is tinted by
      // connection state.
      LayerDrawable stars = (LayerDrawable) holder.ratingBar
          .getProgressDrawable();

      if (connected) {
        stars.getDrawable(0).setColorFilter(0xffcccccc,
            PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
      } else {
        stars.getDrawable(0).setColorFilter(0xffcccccc,
            PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(0xff000000,
            PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(0xff444444,
            PorterDuff.Mode.SRC_ATOP);
      }

      holder.ratingBar.setProgressDrawable(stars);

      // Any quality above 1 gains a star: 1 stays 1, 2 becomes 3, 3 becomes 4 and 4 becomes 5.
      int rating = item.accessPoint.quality;
      if (rating > 1) {
        rating++;
      }

      holder.ratingBar.setRating(rating);
      holder.ratingBar.setVisibility(View.VISIBLE);
    } else {
      holder.ratingBar.setVisibility(View.GONE);
    }

    switch (WifiManager.calculateSignalLevel(item.accessPoint.rssi, 3)) {
      case 2:
        holder.signalImg.setImageResource(R.drawable.ic_wifi_3);
        break;
      case 1:
        holder.signalImg.setImageResource(R.drawable.ic_wifi_2);
        break;
      case 0:
      default:
        holder.signalImg.setImageResource(R.drawable.ic_wifi_1);
        break;
    }

    // Only connected networks tint the signal bars; other rows clear any filter left from a
    // previous binding.
    if (connected) {
      holder.signalImg.setColorFilter(signalColor, PorterDuff.Mode.SRC_ATOP);
    } else {
      holder.signalImg.clearColorFilter();
    }

  }

  /**
   * Header row: the title, the count in the bubble, and the no-networks view, which is visible
   * only when the count is 0 or less.
   */
  private void bindCategory(CategoryHolder holder, ListItem item) {
    holder.header.setText(item.title);
    holder.countBubble.setText(String.valueOf(item.count));
    if (item.count > 0) {
      holder.noWifisView.setVisibility(View.GONE);
    } else {
      holder.noWifisView.setVisibility(View.VISIBLE);
    }
  }
}
