package com.obvevan.engine.utils;

/**
 * Holds the access point of the current connection. The monitor service's receiver sets it on
 * each connection update and clears it on disconnect.
 */
public class AccesspointRegistry {
    private static final AccesspointRegistry instance = new AccesspointRegistry();

    private Accesspoint current = null;

    public static AccesspointRegistry getInstance() {
        return instance;
    }

    public void setCurrent(Accesspoint accesspoint) {
        current = accesspoint;
    }

    public Accesspoint getCurrentAccesspoint() {
        return current;
    }
}
