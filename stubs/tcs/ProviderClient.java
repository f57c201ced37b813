// Stand-in for the host app's SDK: a database provider of the host, over one SQLite database.
package tcs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import meri.pluginsdk.DatabaseTable;

public class ProviderClient implements DatabaseTable.SqlDatabase {

    private final SQLiteDatabase db;

    public ProviderClient(SQLiteDatabase db) {
        this.db = db;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public Cursor query(String table, String[] columns, String where, String[] whereArgs, String orderBy) {
        return db.query(table, columns, where, whereArgs, null, null, orderBy);
    }

    public Cursor rawQuery(String sql) {
        return db.rawQuery(sql, null);
    }

    /** The new row id, or -1. */
    public long insert(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        return db.update(table, values, where, whereArgs);
    }

    public int delete(String table, String where, String[] whereArgs) {
        return db.delete(table, where, whereArgs);
    }

    @Override
    public void execSQL(String sql) {
        db.execSQL(sql);
    }
}
