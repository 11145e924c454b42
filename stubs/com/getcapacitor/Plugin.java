// Stand-in for Capacitor's Android runtime, which can't be built here (see README.md).
package com.getcapacitor;

import com.getcapacitor.annotation.CapacitorPlugin;

import h.j;

/** Base class of a plug-in; the Bridge gives it the bridge, then calls load(). */
public class Plugin {

    protected Bridge bridge;

    public j getActivity() {
        return bridge == null ? null : bridge.getActivity();
    }

    public void load() {
    }

    /** Sends an event to the listeners that the web layer added on this plug-in. */
    protected void notifyListeners(String eventName, y_2 data) {
        // This always records the event, whereas Capacitor's Plugin drops an event that has no
        // listener unless asked to retain it.
        bridge.notifyListeners(getClass().getAnnotation(CapacitorPlugin.class).name(), eventName, data);
    }
}
