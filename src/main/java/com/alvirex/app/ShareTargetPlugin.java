/*
 * Captures text shared to the app through ACTION_SEND intents with a text/ MIME type and hands it
 * to JavaScript in two ways. The text is pushed as a "shareReceived" event when a loaded instance
 * exists, and it can be pulled with getPendingShare. load stores that instance in a static field
 * for captureIntent to use. Emitting does not clear the pending text, so a share delivered as an
 * event is also returned by the next getPendingShare, which then clears it.
 */
package com.alvirex.app;

import android.content.Intent;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.y_2;

/**
 * Handles Android incoming share (ACTION_SEND) by storing pending text
 * and dispatching a JS event.
 */
@CapacitorPlugin(name = "ShareTarget")
public class ShareTargetPlugin extends Plugin {

    private static ShareTargetPlugin instance;
    private static String pendingText;
    private static String pendingTitle;

    public static void captureIntent(Intent intent) {
        if (intent == null) return;
        // Null intents, other actions, non-text types and empty or whitespace-only text are
        // ignored. The text itself is stored untrimmed, and the subject may be null.
        if (!Intent.ACTION_SEND.equals(intent.getAction())) return;
        String type = intent.getType();
        if (type == null || !type.startsWith("text/")) return;
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (text == null || text.trim().isEmpty()) return;
        pendingText = text;
        pendingTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        // Dispatch to JS if the plugin is already loaded
        if (instance != null) {
            instance.emitShare();
        }
    }

    private void emitShare() {
        if (pendingText == null) return;
        // Without a bridge no event is sent. The text stays pending for getPendingShare.
        if (bridge == null) return;
        y_2 ret = new y_2();
        ret.j("text", pendingText);
        ret.j("title", pendingTitle != null ? pendingTitle : "");
        notifyListeners("shareReceived", ret);
    }

    @PluginMethod
    public void getPendingShare(PluginCall call) {
        y_2 ret = new y_2();
        if (pendingText != null) {
            ret.k("hasShare", true);
            ret.j("text", pendingText);
            ret.j("title", pendingTitle != null ? pendingTitle : "");
            pendingText = null;
            pendingTitle = null;
        } else {
            ret.k("hasShare", false);
        }
        call.resolve(ret);
    }

    @Override
    public void load() {
        super.load();
        // Shares captured before this instance loads reach JavaScript only through
        // getPendingShare.
        instance = this;
    }
}
