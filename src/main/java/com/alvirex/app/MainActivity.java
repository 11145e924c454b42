/*
 * Plug-in classes are queued with registerPlugin before super.onCreate, which builds the bridge
 * from them. The launch intent and every later intent go to static capture methods on the
 * notification and share plug-ins.
 */
package com.alvirex.app;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Registers the plug-ins with the bridge and hands them the launch intent and every new intent.
 */
public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(NativeClipboardPlugin.class);
        registerPlugin(NotificationLaunchPlugin.class);
        registerPlugin(ShareTargetPlugin.class);
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the bridge and its plug-ins already exist when the
        // launch intent is captured.
        captureIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        captureIntent(intent);
    }

    private static void captureIntent(Intent intent) {
        NotificationLaunchPlugin.captureIntent(intent);
        ShareTargetPlugin.captureIntent(intent);
    }
}
