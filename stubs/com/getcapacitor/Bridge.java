// Stand-in for Capacitor's Android runtime, which can't be built here (see README.md). The web
// layer is not here: its calls arrive through callPluginMethod, and the events sent to it are
// kept in a list.
package com.getcapacitor;

import com.getcapacitor.annotation.CapacitorPlugin;

import h.j;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bridge {

    private final j activity;
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<y_2> events = new ArrayList<>();

    Bridge(j activity, List<Class<? extends Plugin>> pluginClasses) {
        this.activity = activity;
        for (Class<? extends Plugin> c : pluginClasses) {
            try {
                Plugin plugin = c.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                plugin.load();
                plugins.put(c.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plug-in " + c.getName(), e);
            }
        }
    }

    public j getActivity() {
        return activity;
    }

    /** Runs the @PluginMethod methodName of the plug-in registered as pluginName. */
    public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
        Plugin plugin = plugins.get(pluginName);
        if (plugin == null) {
            throw new IllegalArgumentException("No plug-in " + pluginName);
        }
        try {
            Method m = plugin.getClass().getMethod(methodName, PluginCall.class);
            if (!m.isAnnotationPresent(PluginMethod.class)) {
                throw new IllegalArgumentException("No plug-in method " + pluginName + "." + methodName);
            }
            // The method runs at once on the calling thread, whereas Capacitor's Bridge queues
            // plug-in calls on its own background handler thread.
            m.invoke(plugin, call);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException("No plug-in method " + pluginName + "." + methodName, e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Delivers a plug-in's event to its listeners in the web layer, which here keeps it for reading. */
    void notifyListeners(String pluginName, String eventName, y_2 data) {
        synchronized (events) {
            events.add(new y_2().j("plugin", pluginName).j("event", eventName).i("data", data));
        }
    }

    /** The events delivered so far, oldest first. */
    public List<y_2> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
