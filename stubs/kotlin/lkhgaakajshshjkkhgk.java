// Stand-in for an outside protection hook (not served); see the class comment.
package kotlin;

import android.app.Activity;

/**
 * Stand-in for an outside protection hook (called first thing in MainActivity.onCreate), which is
 * not served. The hook only inspects the activity it is given; this stand-in lets it start as is.
 */
public final class lkhgaakajshshjkkhgk {

    private lkhgaakajshshjkkhgk() {
    }

    public static void a(Activity activity) {
    }
}
