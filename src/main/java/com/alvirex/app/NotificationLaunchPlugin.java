/*
 * Holds the ID, action and payload from an intent launched by tapping a local notification, kept
 * in static fields until JavaScript fetches them. captureIntent is static, so launch code can call
 * it without a plugin instance. consumePending returns the data and clears it, so a second call
 * reports nothing pending. A later capture overwrites an earlier one that was never consumed.
 */
package com.alvirex.app;

import android.content.Intent;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.y_2;

/**
 * Holds the tapped local-notification extras captured from a launch intent
 * until JS consumes them.
 */
@CapacitorPlugin(name = "NotificationLaunch")
public class NotificationLaunchPlugin extends Plugin {

    private static Integer pendingId;
    private static String pendingAction;
    private static String pendingNotification;

    public static void captureIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Integer.MIN_VALUE marks a missing ID extra, so an intent without it leaves any earlier
        // pending data untouched.
        int id = intent.getIntExtra("LocalNotificationId", Integer.MIN_VALUE);
        if (id == Integer.MIN_VALUE) {
            return;
        }
        pendingId = id;
        pendingAction = intent.getStringExtra("LocalNotificationUserAction");
        pendingNotification = intent.getStringExtra("LocalNotficationObject");
    }

    @PluginMethod
    public void consumePending(PluginCall call) {
        y_2 ret = new y_2();
        if (pendingId != null) {
            ret.k("pending", true);
            ret.i("id", pendingId);
            // A missing user action is reported as "open".
            ret.j("actionId", pendingAction != null ? pendingAction : "open");
            if (pendingNotification != null) {
                ret.j("notification", pendingNotification);
            }
            pendingId = null;
            pendingAction = null;
            pendingNotification = null;
        } else {
            ret.k("pending", false);
        }
        call.resolve(ret);
    }
}
