/*
 * Opens the ft-statistics.db SQLite file at schema version 1 and creates its statistics table when
 * the file is first created.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class StatisticsDbHelper(context: Context) : SQLiteOpenHelper(context, "ft-statistics.db", null, 1) {

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The default downgrade handling throws, so a file with a higher stored version cannot be
        // opened.
        super.onDowngrade(db, oldVersion, newVersion)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "create table if not exists statistics (id integer primary key," +
                "name text,packageName text,protocol integer," +
                "versionName text,versionCode integer,data text);"
        )
    }

    companion object
}
