/*
 * Keeps the latest deduplicated scan results in one shared, lazily created instance, split into a
 * primary and a secondary list, with the time of the last update so callers can tell how old the
 * data is.
 */
package com.obvevan.engine.utils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AccesspointCache {
    private long lastUpdateMillis;
    private ArrayList<Accesspoint> accesspoints = new ArrayList<Accesspoint>();
    private ArrayList<Accesspoint> secondaryAccesspoints = new ArrayList<Accesspoint>();

    private static AccesspointCache instance;

    AccesspointCache() {
    }

    public static synchronized AccesspointCache getInstance() {
        if (instance == null) {
            instance = new AccesspointCache();
        }
        return instance;
    }

    /**
     * Copies the arguments' contents into the cache's own lists, so later changes to the arguments
     * don't reach the cache; the getters, though, hand out these internal lists themselves.
     */
    public synchronized void update(ArrayList<Accesspoint> accesspoints, ArrayList<Accesspoint> secondaryAccesspoints) {
        this.accesspoints.clear();
        this.accesspoints.addAll(accesspoints);

        this.secondaryAccesspoints.clear();
        this.secondaryAccesspoints.addAll(secondaryAccesspoints);

        lastUpdateMillis = System.currentTimeMillis();
    }

    public boolean isFresh() {
        // Before the first update lastUpdateMillis is 0, so the age counts from the epoch and
        // reads as stale. Age is truncated to whole seconds, so 9999 ms gives 9 and is still
        // fresh.
        int age = getAgeSeconds();
        return (age < 10);
    }

    public int getAgeSeconds() {
        long age = System.currentTimeMillis() - lastUpdateMillis;
        return (int) TimeUnit.MILLISECONDS.toSeconds(age);
    }

    public ArrayList<Accesspoint> getAccesspoints() {
        return accesspoints;
    }

    public ArrayList<Accesspoint> getSecondaryAccesspoints() {
        return secondaryAccesspoints;
    }

}
