// Stand-in: the app-compat activity base class that the plug-ins name h.j. The full app's
// AndroidX activity can't be built here, so this is a plain Activity.
package h;

import android.app.Activity;

public class j extends Activity {
}
