/*
 * A single shared mapper that takes a Cursor passed as an Object, advances it one row, and returns
 * the boxed result of moveToNext.
 */
package unnamed;

import android.database.Cursor;

final class CursorHasNextFunction implements Function.Mapper {

    private static final CursorHasNextFunction INSTANCE = new CursorHasNextFunction();

    private CursorHasNextFunction() {
    }

    public static Function.Mapper getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object cursor) {
        // Any argument that is not a Cursor throws ClassCastException.
        return ((Cursor) cursor).moveToNext();
    }
}
