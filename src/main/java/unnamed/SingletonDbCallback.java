/*
 * Shares one field-less callback whose onCreate hands a new database to DatabaseHelper.initSchema.
 * The private constructor makes getInstance the only way to obtain it.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class SingletonDbCallback implements DatabaseHelper.Callback {

    private static final SingletonDbCallback instance = new SingletonDbCallback();

    private SingletonDbCallback() {
    }

    public static DatabaseHelper.Callback getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseHelper.initSchema(db);
    }
}
