// Stand-in for the DCC protection runtime (not served); see the class comment.
package np.dcc.protect;

/**
 * Stand-in for the DCC protection runtime's EntryPoint, which is not served. The real runtime
 * registers native method bodies for a class; here the classes carry their own Java bodies, so
 * registering has nothing left to do.
 */
public final class EntryPoint {

    private EntryPoint() {
    }

    public static void stub(int classIndex) {
    }
}
