/*
 * Receives taps from ProfileAdapter rows: the add row, a profile row, or a profile's settings
 * button.
 */
package com.obvevan.ui.hotspot;

import com.obvevan.engine.utils.NetworkConfig;

public interface ProfileListener {
    public void onAddClick();
    public void onProfileClick(NetworkConfig profile);
    public void onSettingsClick(NetworkConfig profile);
}
