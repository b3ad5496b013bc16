/*
 * Callback interface with one method, onChanged, which takes no arguments and returns nothing.
 */
package com.obvevan.ui.manager;

public interface Listener {
  public void onChanged();
}
