package com.bralador.mobile.api.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralador.mobile.api.model.MarkitLookupDO;

/**
 * Keeps the 10 most recently added symbol lookups, newest first.
 */
public class RecentsDatabase extends SQLiteOpenHelper {

    public static final String TAG = RecentsDatabase.class.getSimpleName();

    // Column names
    public static final String COL_DATE = "date";
    public static final String COL_NAME = "name";
    public static final String COL_SYMBOL = "symbol";
    public static final String COL_TYPE = "type";

    // Database version and name
    private static final int DATABASE_VER = 1;
    private static final String DATABASE_NAME = "recents.db";

    // Table name, row limit and ordering
    private static final String SEARCH_TABLE = "recents";
    /**
     * Kept as a String because it is both spliced into the trim SQL and passed as the query limit.
     */
    private static final String MAX_ROWS = "10";
    private static final String ORDER_BY = COL_DATE + " DESC";

    /**
     * Default constructor.
     *
     * @param context A Context.
     */
    public RecentsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE ON CONFLICT REPLACE on symbol makes re-adding a symbol delete its old row and
        // insert a fresh one, which carries the current date.
        db.execSQL("CREATE TABLE recents (" +
                        "_id INTEGER PRIMARY KEY," +
                        "symbol TEXT UNIQUE ON CONFLICT REPLACE,"+
                        "name TEXT," +
                        "type TEXT," +
                        "date LONG);"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored recent and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + SEARCH_TABLE + ";");
        onCreate(db);
    }

    /**
     * Returns a Cursor containing up to 10 recent search results.
     *
     * @return The 10 most recent search results.
     */
    public Cursor getRecents() {
        SQLiteDatabase database = getWritableDatabase();
        // Trims the table to the 10 newest rows by date before reading, so the table is only
        // trimmed when recents are read.
        database.delete(SEARCH_TABLE, "rowid NOT IN (SELECT rowid FROM " + SEARCH_TABLE + " ORDER BY " + ORDER_BY + " LIMIT " + MAX_ROWS + ");", null);
        return database.query(SEARCH_TABLE, null, null, null, null, null, ORDER_BY, MAX_ROWS);
    }

    /**
     * Adds a recent search result to the database. If the result already exists,
     * the date is updated (moved to the top).
     *
     * @param result A MarkitLookupDO.ResultDO containing the symbol data.
     */
    public long addRecent(MarkitLookupDO.ResultDO result) {
        if (result != null) {
            ContentValues values = new ContentValues();
            values.put(COL_SYMBOL, result.s);
            values.put(COL_NAME, result.n);
            values.put(COL_TYPE, result.i);
            values.put(COL_DATE, System.currentTimeMillis());

            // Returns the new row id, or -1 if the insert fails.
            return getWritableDatabase().insert(SEARCH_TABLE, null, values);
        }

        // Null input stores nothing and returns the same value as a failed insert.
        return -1L;
    }

}
