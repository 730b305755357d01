// Stand-in for an outside protection hook (not served); see the class comment.
package kotlin;

/**
 * Stand-in for an outside protection hook (called first thing in MainActivity.onCreate), which is
 * not served. The hook only inspects the activity it is given; this stand-in lets it start as is.
 * The activity is taken as an Object: Robolectric loads kotlin.* outside its sandbox, where
 * android.app.Activity is another class.
 */
public final class lkhgaakajshshjkkhgk {

    private lkhgaakajshshjkkhgk() {
    }

    public static void a(Object activity) {
    }
}
