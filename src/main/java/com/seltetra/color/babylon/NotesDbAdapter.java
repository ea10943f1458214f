/*
 * A caller constructs the adapter, calls open() before any other method, because only open() sets
 * mDb, and calls close() when done. Every insert and update builds its row through values(), so
 * all five columns are written each time. Update, delete and fetch each address one row by its
 * _id, passed as a bound argument.
 */
package com.seltetra.color.babylon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the notes in SQLite: one row a note, with its title, body, date, pin flag and colour code.
 */
public class NotesDbAdapter {

    private static final String DATABASE_NAME = "data";
    private static final String DATABASE_TABLE = "notes";
    private static final int DATABASE_VERSION = 1;

    private final Context mCtx;
    private SQLiteDatabase mDb;

    public NotesDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public NotesDbAdapter open() {
        // The helper runs onCreate only when the database file named data has no table yet.
        // Because the version is fixed at 1 and onUpgrade is empty, this code never alters the
        // schema of an existing file.
        mDb = new SQLiteOpenHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
                        + "title text not null, body text not null, date text, pin text, color text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return this;
    }

    private ContentValues values(String title, String body, String date, String pin, String color) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("body", body);
        values.put("date", date);
        values.put("pin", pin);
        values.put("color", color);
        return values;
    }

    public void close() {
        mDb.close();
    }

    /** Returns the new row's id, or -1 when the insert failed. */
    public long createNote(String title, String body, String date, String pin, String color) {
        return mDb.insert(DATABASE_TABLE, null, values(title, body, date, pin, color));
    }

    /**
     * Gives true only when a row with that id still exists. A deleted or unknown id changes 0
     * rows, which gives false.
     */
    public boolean updateNote(long rowId, String title, String body, String date, String pin, String color) {
        return mDb.update(DATABASE_TABLE, values(title, body, date, pin, color), "_id=?",
                new String[]{String.valueOf(rowId)}) > 0;
    }

    public boolean deleteNote(long rowId) {
        return mDb.delete(DATABASE_TABLE, "_id=?", new String[]{String.valueOf(rowId)}) > 0;
    }

    /** Returns a cursor on the note's row, with the columns _id, title, body, date, pin and color. */
    public Cursor fetchNote(long rowId) {
        Cursor cursor = mDb.query(DATABASE_TABLE, new String[]{"_id", "title", "body", "date", "pin", "color"},
                "_id=?", new String[]{String.valueOf(rowId)}, null, null, null);
        // The cursor is left on its first row. For an unknown id the cursor is empty, the move
        // returns false and the cursor stays before any row. The cursor is returned open, and this
        // class never closes it.
        cursor.moveToFirst();
        return cursor;
    }
}
