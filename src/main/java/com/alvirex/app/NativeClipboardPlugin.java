/*
 * Bridges the Android system clipboard to JavaScript with three plugin methods: read plain text,
 * write plain text, and read the first clip item as either an image or text. Each plugin method
 * posts its work to the activity's UI thread before it touches the ClipboardManager. Image clips
 * are then read on a new background thread, so the stream read and Base64 encoding stay off the UI
 * thread. Every shown path resolves the call rather than rejecting it: failures and empty clips
 * resolve a "none" kind, a null value, or success false. The static run* entry points call the
 * same bodies directly on the caller's thread.
 */
package com.alvirex.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.y_2;

import h.j;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONObject;

@CapacitorPlugin(name = "NativeClipboard")
public class NativeClipboardPlugin extends Plugin {

    /**
     * Upper bound on image size: 7 * 1024 * 1024 = 7,340,032 bytes. Larger images are dropped in
     * favour of the clip's text, or "none" if there is no text.
     */
    private static final int MAX_IMAGE_BYTES = 7 * 1024 * 1024;

    /**
     * Unlike the plugin methods, these static entry points run the body directly on the calling
     * thread, without the runOnUiThread hop.
     */
    public static void runReadText(j activity, PluginCall call) {
        readTextOnActivity(activity, call);
    }

    public static void runWriteText(j activity, String text, PluginCall call) {
        writeTextOnActivity(activity, text, call);
    }

    /**
     * Known image types map to fixed extensions; "image/jpg" also gives "jpg". Any other type
     * falls through to its subtype, so "image/heic" gives "heic". mime must be non-null; the only
     * caller passes a lowercased type that starts with "image/".
     */
    private static String extensionFromMime(String mime) {
        if ("image/jpeg".equals(mime) || "image/jpg".equals(mime)) {
            return "jpg";
        }
        if ("image/png".equals(mime)) {
            return "png";
        }
        if ("image/webp".equals(mime)) {
            return "webp";
        }
        if ("image/gif".equals(mime)) {
            return "gif";
        }
        // The subtype is used only when it is non-empty. "image/" or a string with no slash falls
        // back to "png".
        int slash = mime.indexOf('/');
        if (slash >= 0 && slash + 1 < mime.length()) {
            return mime.substring(slash + 1);
        }
        return "png";
    }

    /**
     * Only the first item is read. Coercion is used only when the item has neither text nor a URI,
     * so a URI item without text gives null instead of its URI string. Any exception also gives
     * null.
     */
    private static String extractPlainText(Context ctx) {
        try {
            ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null && cm.hasPrimaryClip()) {
                ClipData cd = cm.getPrimaryClip();
                if (cd != null && cd.getItemCount() != 0) {
                    ClipData.Item it = cd.getItemAt(0);
                    CharSequence t = it.getText();
                    if (t == null && it.getUri() == null) {
                        t = it.coerceToText(ctx);
                    }
                    if (t != null) {
                        return t.toString();
                    }
                }
            }
        } catch (Exception ignored) {
            /* treated as empty */
        }
        return null;
    }

    public static void runReadForClip(NativeClipboardPlugin instance, j activity, PluginCall call) {
        instance.readForClipOnActivity(activity, call);
    }

    /**
     * Classifies the first clip item. A URI whose MIME type starts with "image/" is read as an
     * image. Otherwise the item is treated as text, and anything left over resolves "none".
     */
    private void readForClipOnActivity(Activity activity, PluginCall call) {
        try {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null || !cm.hasPrimaryClip()) {
                resolveNone(call);
                return;
            }
            ClipData cd = cm.getPrimaryClip();
            if (cd == null || cd.getItemCount() == 0) {
                resolveNone(call);
                return;
            }
            ClipData.Item it = cd.getItemAt(0);
            ClipDescription desc = cd.getDescription();
            Uri uri = it.getUri();
            String mime = null;
            if (uri != null) {
                // The type comes from the content resolver. The clip description's first MIME type
                // is used only when the resolver returns null or an empty string.
                ContentResolver cr = activity.getContentResolver();
                mime = cr.getType(uri);
                if (mime == null || mime.isEmpty()) {
                    if (desc != null && desc.getMimeTypeCount() > 0) {
                        mime = desc.getMimeType(0);
                    }
                }
            }
            if (mime != null && mime.toLowerCase(Locale.ROOT).startsWith("image/")) {
                // The item's text is captured now, on the UI thread. It becomes the fallback if
                // the background image read fails. This branch returns right away, and the call is
                // resolved later from that thread.
                String mimeLower = mime.toLowerCase(Locale.ROOT);
                CharSequence textForImage = it.getText();
                new Thread(
                    () -> readImageUriAndResolve(activity, uri, mimeLower, textForImage, call)
                ).start();
                return;
            }
            CharSequence t = it.getText();
            if (t == null && uri == null) {
                t = it.coerceToText(activity);
            } else if (t == null && uri != null) {
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    t = uri.toString();
                }
            }
            if (t != null) {
                // Text is trimmed before it is returned, so whitespace-only content resolves
                // "none".
                String s = t.toString().trim();
                if (!s.isEmpty()) {
                    y_2 ret = new y_2();
                    ret.j("kind", "text");
                    ret.j("text", s);
                    call.resolve(ret);
                    return;
                }
            }
            resolveNone(call);
        } catch (Exception e) {
            resolveNone(call);
        }
    }

    /**
     * The value is returned untrimmed, but whitespace-only or missing text becomes JSON null.
     */
    private static void readTextOnActivity(Activity activity, PluginCall call) {
        y_2 ret = new y_2();
        String t = extractPlainText(activity);
        if (t != null && !t.trim().isEmpty()) {
            ret.j("value", t);
        } else {
            ret.i("value", JSONObject.NULL);
        }
        call.resolve(ret);
    }

    private static void writeTextOnActivity(Activity activity, String text, PluginCall call) {
        boolean ok = false;
        try {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                // success is true only when a ClipboardManager was obtained and setPrimaryClip did
                // not throw.
                cm.setPrimaryClip(ClipData.newPlainText("Alvirex", text));
                ok = true;
            }
        } catch (Exception ignored) {
            /* report failure */
        }
        y_2 ret = new y_2();
        ret.k("success", ok);
        call.resolve(ret);
    }

    /**
     * Returns the trimmed DISPLAY_NAME from the first row. A null cursor, a missing column, a
     * blank name or a failing query all give null. try-with-resources closes the cursor and skips
     * a null one.
     */
    private static String queryDisplayName(ContentResolver cr, Uri uri) {
        try {
            try (Cursor c = cr.query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (idx >= 0) {
                        String n = c.getString(idx);
                        if (n != null && !n.trim().isEmpty()) {
                            return n.trim();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            /* no name */
        }
        return null;
    }

    /**
     * Reads in 16 KiB chunks and returns null as soon as the running total exceeds maxBytes, so a
     * stream of exactly maxBytes is accepted. For example, 7,340,033 bytes gives null after the
     * chunk that crosses the limit. The bytes read so far are discarded, and the caller's
     * try-with-resources closes the stream.
     */
    private static byte[] readBytesBounded(InputStream in, int maxBytes) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        int total = 0;
        while ((n = in.read(buf)) != -1) {
            total += n;
            if (total > maxBytes) {
                return null;
            }
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** Runs off the UI thread. */
    private void readImageUriAndResolve(
        Context ctx,
        Uri uri,
        String mime,
        CharSequence textFallback,
        PluginCall call
    ) {
        // A null stream, an empty or oversized read, or any exception all resolve the text
        // captured on the UI thread, or "none" without it. NO_WRAP keeps the Base64 string free of
        // line breaks.
        try {
            ContentResolver cr = ctx.getContentResolver();
            try (InputStream in = cr.openInputStream(uri)) {
                if (in == null) {
                    resolveFallbackTextOrNone(textFallback, call);
                    return;
                }
                byte[] bytes = readBytesBounded(in, MAX_IMAGE_BYTES);
                if (bytes == null || bytes.length == 0) {
                    resolveFallbackTextOrNone(textFallback, call);
                    return;
                }
                String ext = extensionFromMime(mime);
                String displayName = queryDisplayName(cr, uri);
                y_2 ret = new y_2();
                ret.j("kind", "image");
                ret.j("dataBase64", Base64.encodeToString(bytes, Base64.NO_WRAP));
                ret.j("mime", mime);
                ret.j("ext", ext);
                ret.i("fileName", displayName == null ? JSONObject.NULL : displayName);
                // byteSize is the raw byte count, not the encoded length, which is about 4/3
                // larger: 3 bytes encode to 4 characters.
                ret.f(bytes.length, "byteSize");
                call.resolve(ret);
            }
        } catch (Exception e) {
            resolveFallbackTextOrNone(textFallback, call);
        }
    }

    private static void resolveFallbackTextOrNone(CharSequence textFallback, PluginCall call) {
        if (textFallback != null) {
            String s = textFallback.toString().trim();
            if (!s.isEmpty()) {
                y_2 ret = new y_2();
                ret.j("kind", "text");
                ret.j("text", s);
                call.resolve(ret);
                return;
            }
        }
        resolveNone(call);
    }

    private static void resolveNone(PluginCall call) {
        y_2 ret = new y_2();
        ret.j("kind", "none");
        call.resolve(ret);
    }

    /**
     * The work is posted to the UI thread, so this method returns before the call resolves. With
     * no activity it resolves "none" at once.
     */
    @PluginMethod
    public void readForClip(PluginCall call) {
        final Activity a = getActivity();
        if (a == null) {
            resolveNone(call);
            return;
        }
        a.runOnUiThread(() -> readForClipOnActivity(a, call));
    }

    /**
     * Runs on the hosting Activity's UI thread.
     */
    @PluginMethod
    public void readText(PluginCall call) {
        final Activity a = getActivity();
        if (a == null) {
            y_2 none = new y_2();
            none.i("value", JSONObject.NULL);
            call.resolve(none);
            return;
        }
        a.runOnUiThread(() -> readTextOnActivity(a, call));
    }

    /** Same thread contract as {@link #readText(PluginCall)}. */
    @PluginMethod
    public void writeText(PluginCall call) {
        final String text = call.getString("text");
        final Activity a = getActivity();
        // A missing "text" argument resolves success false without touching the clipboard.
        if (a == null || text == null) {
            y_2 ret = new y_2();
            ret.k("success", false);
            call.resolve(ret);
            return;
        }
        a.runOnUiThread(() -> writeTextOnActivity(a, text, call));
    }
}
