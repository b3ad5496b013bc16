/*
 * Plain holder for a saved Wi-Fi network's settings; networkId stays at -1 until one is assigned.
 */
package com.obvevan.engine.utils;

public class NetworkConfig {
    public int networkId = -1;
    public String ssid;
    public String bssid;
    public String keyManagement;
    public int priority;
    public boolean hidden;
    public boolean enabled;
    public String password;
}
