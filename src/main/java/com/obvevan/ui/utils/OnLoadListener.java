/*
 * Empty marker interface; RefreshLayout stores an instance through setOnLoadListener.
 */
package com.obvevan.ui.utils;

public abstract interface OnLoadListener {
}
