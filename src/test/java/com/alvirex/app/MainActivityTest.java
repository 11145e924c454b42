/*
 * Each test starts MainActivity through Robolectric, sets the clipboard or sends intents, then
 * calls plug-in methods by name on the activity's bridge and checks the JSON they resolve. The
 * image clipboard cases rely on ImageProvider, registered under a test authority, to serve files
 * written into the per-test folder as content URIs. The notification and share tests check that a
 * pending launch or share is reported to the first read and then cleared. The share tests also
 * check how the package manager routes a text share and the event that a later share raises.
 */
package com.alvirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.getcapacitor.PluginCall;
import com.getcapacitor.y_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches MainActivity as Android does and calls the plug-ins through its bridge as the web
 * layer does. The plug-ins keep static state, so each test consumes what it captures.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards; ImageProvider reads from
     * it through its static dir field.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Serves the files of the test's folder as images, named by the URI's last segment. */
    public static class ImageProvider extends ContentProvider {
        /**
         * This field is static because Robolectric constructs the provider itself. Each image test
         * must point it at the current folder before the plug-in opens a URI.
         */
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/png, whatever file it names.
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode argument is ignored and the file is always opened read-only; a name with no
            // file behind it throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query gets one row holding only DISPLAY_NAME, set to the URI's last segment,
            // which the image test expects back as fileName. Projection, selection and order are
            // ignored, so no size column is offered.
            MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
            c.addRow(new Object[] { uri.getLastPathSegment() });
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, update and delete change nothing and report no rows.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    private static ActivityController<MainActivity> launch(Intent intent) {
        // setup() drives create, start, postCreate, resume and visible. So MainActivity.onCreate
        // has registered the plug-ins and captured the intent before the test goes on.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static y_2 call(MainActivity activity, String plugin, String method, JSONObject data) throws Exception {
        // getResult waits up to 10000 ms for resolve and gives null if it never came. The
        // assertion turns that null into a failure naming the plug-in and the method.
        PluginCall call = new PluginCall(data);
        activity.getBridge().callPluginMethod(plugin, method, call);
        y_2 ret = call.getResult(10000);
        assertNotNull(plugin + "." + method + " resolved nothing", ret);
        return ret;
    }

    private static y_2 call(MainActivity activity, String plugin, String method) throws Exception {
        // This passes an empty data object, so every getString on the call gives null.
        return call(activity, plugin, method, new JSONObject());
    }

    private static ClipboardManager clipboard(MainActivity activity) {
        // The clip set on this manager is what the plug-in methods under test are expected to
        // read.
        return activity.getSystemService(ClipboardManager.class);
    }

    private static Intent share(String type, String text) {
        // This builds an ACTION_SEND with the given MIME type, EXTRA_TEXT and a fixed
        // EXTRA_SUBJECT, which getPendingShare reports as title.
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_TEXT, text)
            .putExtra(Intent.EXTRA_SUBJECT, "Subject");
    }

    @Test
    public void readTextGivesTextUntrimmedAndNullWhenBlank() throws Exception {
        MainActivity a = launch(null).get();
        clipboard(a).setPrimaryClip(ClipData.newPlainText("t", "  hello "));
        // The expected value keeps its surrounding spaces, so readText must not trim.
        assertEquals("  hello ", call(a, "NativeClipboard", "readText").getString("value"));

        clipboard(a).setPrimaryClip(ClipData.newPlainText("t", " \n "));
        // Whitespace-only text gives a JSON null value rather than the blank text.
        assertTrue(call(a, "NativeClipboard", "readText").isNull("value"));
    }

    @Test
    public void writeTextFillsTheClipboardAndFailsWithoutText() throws Exception {
        MainActivity a = launch(null).get();
        assertTrue(call(a, "NativeClipboard", "writeText", new JSONObject().put("text", "copied")).getBoolean("success"));
        assertEquals("copied", clipboard(a).getPrimaryClip().getItemAt(0).getText().toString());

        // With no text key the call's getString gives null; writeText reports failure and leaves
        // the earlier clip in place.
        assertFalse(call(a, "NativeClipboard", "writeText").getBoolean("success"));
        assertEquals("copied", clipboard(a).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void readForClipGivesAnImageBehindAContentUri() throws Exception {
        MainActivity a = launch(null).get();
        ImageProvider.dir = folder.getRoot();
        Robolectric.setupContentProvider(ImageProvider.class, "com.alvirex.test.images");
        // These sixteen bytes become the image file, and the result must carry them back exactly,
        // as Base64 and with byteSize 16.
        byte[] png = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R' };
        Files.write(new File(folder.getRoot(), "photo.png").toPath(), png);
        Uri uri = Uri.parse("content://com.alvirex.test.images/photo.png");
        // The clip's description says image/png, and its only item is the content URI, with no
        // text.
        clipboard(a).setPrimaryClip(new ClipData("img", new String[] { "image/png" }, new ClipData.Item(uri)));

        y_2 r = call(a, "NativeClipboard", "readForClip");
        assertEquals("image", r.getString("kind"));
        assertEquals(Base64.getEncoder().encodeToString(png), r.getString("dataBase64"));
        assertEquals("image/png", r.getString("mime"));
        assertEquals("png", r.getString("ext"));
        assertEquals("photo.png", r.getString("fileName"));
        assertEquals(png.length, r.getInt("byteSize"));
    }

    @Test
    public void readForClipFallsBackToTextOrNone() throws Exception {
        MainActivity a = launch(null).get();
        // With nothing copied yet, readForClip resolves kind none rather than failing.
        assertEquals("none", call(a, "NativeClipboard", "readForClip").getString("kind"));

        Uri link = Uri.parse("https://example.com/page");
        // A text/uri-list clip holding an https URI is not read as an image; the URI string comes
        // back as text.
        clipboard(a).setPrimaryClip(new ClipData("link", new String[] { ClipDescription.MIMETYPE_TEXT_URILIST },
            new ClipData.Item(link)));
        y_2 r = call(a, "NativeClipboard", "readForClip");
        assertEquals("text", r.getString("kind"));
        assertEquals(link.toString(), r.getString("text"));

        ImageProvider.dir = folder.getRoot();
        Robolectric.setupContentProvider(ImageProvider.class, "com.alvirex.test.images");
        // The file is 7 * 1024 * 1024 + 1 = 7,340,033 bytes. An image this large is expected to be
        // refused, so readForClip falls back to the item's text.
        Files.write(new File(folder.getRoot(), "huge.png").toPath(), new byte[7 * 1024 * 1024 + 1]);
        Uri huge = Uri.parse("content://com.alvirex.test.images/huge.png");
        clipboard(a).setPrimaryClip(new ClipData("img", new String[] { "image/png" },
            new ClipData.Item(" caption ", null, huge)));
        r = call(a, "NativeClipboard", "readForClip");
        assertEquals("text", r.getString("kind"));
        assertEquals("caption", r.getString("text"));
    }

    @Test
    public void notificationLaunchIsReportedOnce() throws Exception {
        // The id, action and notification JSON arrive as extras of the launch intent.
        Intent tap = new Intent().putExtra("LocalNotificationId", 7)
            .putExtra("LocalNotificationUserAction", "reply")
            .putExtra("LocalNotficationObject", "{\"id\":7}");
        ActivityController<MainActivity> controller = launch(tap);
        MainActivity a = controller.get();
        y_2 r = call(a, "NotificationLaunch", "consumePending");
        assertTrue(r.getBoolean("pending"));
        assertEquals(7, r.getInt("id"));
        assertEquals("reply", r.getString("actionId"));
        assertEquals("{\"id\":7}", r.getString("notification"));
        // A second consume finds nothing, because reading clears the pending launch.
        assertFalse(call(a, "NotificationLaunch", "consumePending").getBoolean("pending"));

        controller.newIntent(new Intent().putExtra("LocalNotificationId", 8));
        r = call(a, "NotificationLaunch", "consumePending");
        assertEquals(8, r.getInt("id"));
        // An intent with only an id reports the action as "open".
        assertEquals("open", r.getString("actionId"));

        controller.newIntent(new Intent().putExtra("LocalNotificationUserAction", "reply"));
        // An action without an id is not taken as a notification launch.
        assertFalse(call(a, "NotificationLaunch", "consumePending").getBoolean("pending"));
    }

    @Test
    public void sharedTextReachesTheWebLayerOnce() throws Exception {
        ActivityController<MainActivity> controller = launch(null);
        MainActivity a = controller.get();
        List<ResolveInfo> targets = a.getPackageManager().queryIntentActivities(share("text/plain", "x"), 0);
        // A text/plain ACTION_SEND resolves to exactly one activity, MainActivity in this package.
        assertEquals(1, targets.size());
        assertEquals("com.alvirex.app", targets.get(0).activityInfo.packageName);
        assertEquals(MainActivity.class.getName(), targets.get(0).activityInfo.name);

        // This launches a fresh activity with a share intent; its text is held until the web layer
        // asks for it.
        a = launch(share("text/plain", "shared at launch")).get();
        y_2 r = call(a, "ShareTarget", "getPendingShare");
        assertTrue(r.getBoolean("hasShare"));
        assertEquals("shared at launch", r.getString("text"));
        assertEquals("Subject", r.getString("title"));
        // Reading clears the share, so the same share is not reported twice.
        assertFalse(call(a, "ShareTarget", "getPendingShare").getBoolean("hasShare"));

        controller = launch(null);
        a = controller.get();
        // A share arriving while the activity runs comes through onNewIntent. It raises one
        // shareReceived event and is also kept for getPendingShare. This activity's bridge is new,
        // so exactly one event is expected.
        controller.newIntent(share("text/plain", "shared later"));
        List<y_2> events = a.getBridge().getEvents();
        assertEquals(1, events.size());
        assertEquals("ShareTarget", events.get(0).getString("plugin"));
        assertEquals("shareReceived", events.get(0).getString("event"));
        assertEquals("shared later", events.get(0).getJSONObject("data").getString("text"));
        assertEquals("shared later", call(a, "ShareTarget", "getPendingShare").getString("text"));

        // An image type is ignored: no new event is raised, and nothing is pending, because the
        // earlier share was already consumed above.
        controller.newIntent(share("image/png", "not text"));
        assertEquals(1, a.getBridge().getEvents().size());
        assertFalse(call(a, "ShareTarget", "getPendingShare").getBoolean("hasShare"));
    }
}
