/*
 * Keeps a small SQLite table of recently chosen lookup results, one row per symbol, each stamped
 * with the time it was added. addRecent writes a row, and because the symbol column replaces on
 * conflict, adding a symbol again overwrites its old row with a fresh time. getRecents first
 * deletes everything except the ten newest rows by date, then queries those rows newest first, so
 * the table is cut back to ten rows on every read. A schema version change drops and rebuilds the
 * table, discarding stored recents.
 */
package com.bralador.mobile3.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.bralador.mobile.api.model.MarkitLookupDO;

public class RecentsDatabase extends SQLiteOpenHelper {

    public static final String TAG = RecentsDatabase.class.getSimpleName();

    public static final String COL_DATE = "date";
    public static final String COL_NAME = "name";
    public static final String COL_SYMBOL = "symbol";
    public static final String COL_TYPE = "type";

    private static final String DATABASE_NAME = "recents.db";
    private static final int DATABASE_VER = 1;
    private static final String SEARCH_TABLE = "recents";

    private static final String ORDER_BY = COL_DATE + " DESC";
    /**
     * Kept as a string because it is spliced into the delete statement's SQL text and also passed
     * as the query's limit argument.
     */
    private static final String MAX_ROWS = "10";

    public RecentsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        StringBuilder query = new StringBuilder("CREATE TABLE " + SEARCH_TABLE + " ");
        query.append("(" + BaseColumns._ID + " INTEGER PRIMARY KEY,");
        // Inserting a symbol that already exists deletes the old row and inserts the new one, so a
        // repeated pick gets a new date and moves to the top.
        query.append(COL_SYMBOL + " TEXT UNIQUE ON CONFLICT REPLACE,");
        query.append(COL_NAME + " TEXT,");
        query.append(COL_TYPE + " TEXT,");
        // Holds System.currentTimeMillis() values, which is what the date ordering sorts on.
        query.append(COL_DATE + " LONG");
        query.append(");");

        sqLiteDatabase.execSQL(query.toString());

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // No migration: any version change drops the table and its rows before recreating it.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SEARCH_TABLE + ";");
        onCreate(sqLiteDatabase);
    }

    /**
     * Retrieve the most recent searches
     * 
     * @return A cursor positioned at the beginning of the list
     */
    public Cursor getRecents() {
        SQLiteDatabase database = getWritableDatabase();

        // Keeps only the rows among the newest MAX_ROWS by date; with 12 stored rows, the 2 oldest
        // are deleted here.
        database.delete(SEARCH_TABLE, "rowid"
                + " NOT IN (SELECT rowid FROM " + SEARCH_TABLE + " ORDER BY " + COL_DATE + " DESC"
                + " LIMIT " + MAX_ROWS + ");", null);

        // The cursor holds at most MAX_ROWS rows, newest first; the caller must close it.
        Cursor cursor = database.query(SEARCH_TABLE, null, null, null, null, null, ORDER_BY,
                MAX_ROWS);

        return cursor;

    }

    /**
     * Add a quote search result as a recent
     * 
     * @param quote the search result to store
     * @return The id of the row or -1
     */
    public long addRecent(MarkitLookupDO.ResultDO quote) {
        // A null quote returns -1 without touching the database, the same value insert returns on
        // failure.
        if (null != quote) {
            ContentValues values = new ContentValues();
            values.put(COL_SYMBOL, quote.s);
            values.put(COL_NAME, quote.n);
            values.put(COL_TYPE, quote.i);
            values.put(COL_DATE, System.currentTimeMillis());
            return getWritableDatabase().insert(SEARCH_TABLE, null, values);
        }
        return -1;
    }
}
