// Stand-in for Capacitor's Android runtime, which can't be built here (see README.md).
package com.getcapacitor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** One call from the web layer: its data, and the answer the plug-in resolves. */
public class PluginCall {

    private final JSONObject data;
    private final CountDownLatch resolved = new CountDownLatch(1);
    private volatile y_2 result;

    public PluginCall(JSONObject data) {
        this.data = data;
    }

    /** The string under name, or null when there is none. */
    public String getString(String name) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : null;
    }

    public void resolve(y_2 ret) {
        // The answer is kept for getResult instead of being sent to the web layer as Capacitor's
        // PluginCall does.
        result = ret;
        resolved.countDown();
    }

    /** Waits up to timeoutMillis for the answer; null when none came. */
    public y_2 getResult(long timeoutMillis) throws InterruptedException {
        resolved.await(timeoutMillis, TimeUnit.MILLISECONDS);
        return result;
    }
}
