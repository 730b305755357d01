/*
 * Supplies one stateless SqliteHelper callback whose onCreate delegates table creation to
 * SqliteHelper.createTables.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * @see SqliteHelper
 */
final class DatabaseHook implements SqliteHelper.Callback {

    private DatabaseHook() {
    }

    private static final SqliteHelper.Callback INSTANCE = new DatabaseHook();

    public static SqliteHelper.Callback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SqliteHelper.createTables( db );
    }
}
