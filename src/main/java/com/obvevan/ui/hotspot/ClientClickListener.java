/*
 * Callback that a ClientAdapter row calls with its ArpEntry when the row is tapped.
 */
package com.obvevan.ui.hotspot;

import com.obvevan.engine.wifi.ArpEntry;

public interface ClientClickListener {
    public void onClientClick(ArpEntry client);
}
