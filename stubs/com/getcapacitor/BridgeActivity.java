// Stand-in for Capacitor's Android runtime, which can't be built here (see README.md).
package com.getcapacitor;

import android.os.Bundle;

import h.j;

import java.util.ArrayList;
import java.util.List;

/** The activity that hosts the bridge; plug-ins registered before onCreate are loaded there. */
public class BridgeActivity extends j {

    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private Bridge bridge;

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        pluginClasses.add(pluginClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No web view is built here, unlike in Capacitor's BridgeActivity; only the plug-ins are
        // loaded.
        bridge = new Bridge(this, pluginClasses);
    }

    public Bridge getBridge() {
        return bridge;
    }
}
