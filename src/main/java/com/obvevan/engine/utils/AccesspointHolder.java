/*
 * Pairs one Accesspoint with a title and summary, both null until their setters are called.
 */
package com.obvevan.engine.utils;

public class AccesspointHolder {
    private Accesspoint accesspoint;
    private String title = null;
    private String summary = null;

    public AccesspointHolder(Accesspoint accesspoint) {
        this.accesspoint = accesspoint;
    }

    public Accesspoint getAccesspoint() {
        return accesspoint;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
