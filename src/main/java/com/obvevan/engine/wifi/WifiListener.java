/*
 * Listener interface: onUpdate receives an ArpEntry, and onFinish takes no arguments.
 */
package com.obvevan.engine.wifi;

public abstract interface WifiListener {

    void onUpdate(ArpEntry arpEntry);

    void onFinish();

}
