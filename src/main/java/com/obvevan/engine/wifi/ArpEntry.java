/*
 * Holds one ARP table row's IP and MAC address, which are never null because null arguments become
 * empty strings. It also holds a reachability mark that is 0 until checked, then 1 or -1 as set by
 * HotspotManager.pingAll.
 */
package com.obvevan.engine.wifi;

public class ArpEntry {
    private String ipAddress;
    private String macAddress;
    private int reachability = 0;

    public ArpEntry(String ipAddress, String macAddress) {
        this.ipAddress = ipAddress;
        if (this.ipAddress == null) {
            this.ipAddress = "";
        }
        this.macAddress = macAddress;
        if (this.macAddress == null) {
            this.macAddress = "";
        }
        reachability = 0;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getReachability() {
        return reachability;
    }

    public void setReachability(int reachability) {
        this.reachability = reachability;
    }

}
