/*
 * Stand-in for legend.bmt.legendmenu.StaticActivity, a third-party menu hook that is not served here.
 * Plain: Start only writes a log line.
 */
package legend.bmt.legendmenu;

import android.app.Activity;
import android.util.Log;

public class StaticActivity {
    public static void Start(Activity activity) {
        Log.d("StaticActivity", "Start " + activity);
    }
}
