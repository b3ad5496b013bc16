/*
 * One row of WifiListAdapter's flat list: type 0 is the current network, 1 any other network and 2
 * a category header carrying a title and count.
 */
package com.obvevan.ui.manager.adapter;

import com.obvevan.engine.utils.Accesspoint;

public class ListItem {
  final WifiListAdapter owner;
  public int type;
  public Accesspoint accessPoint;
  public String title;
  public int count;

  /**
   * Access-point row: current selects type 0 instead of 1, while title and count keep their reset
   * values.
   */
  ListItem(WifiListAdapter owner, boolean current, Accesspoint accessPoint) {
    this.owner = owner;
    this.type = -1;
    this.accessPoint = null;
    this.title = null;
    this.count = 0;

    if (current) {
      this.type = 0;
    } else {
      this.type = 1;
    }

    this.accessPoint = accessPoint;
  }

  /**
   * Header row of type 2; accessPoint stays null, so only bindCategory may read this item.
   */
  ListItem(WifiListAdapter owner, String title, int count) {
    this.owner = owner;
    this.type = -1;
    this.accessPoint = null;
    this.title = null;
    this.count = 0;
    this.type = 2;
    this.title = title;
    this.count = count;
  }
}
