package com.velnerel.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's local database. Its "Message" table holds the notices received by push, which the
 * message center lists. Every column is text.
 */
public class DatabaseUtil extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "velnerel.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseUtil(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Message (noticeId TEXT, context TEXT, sendTime TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds one row, e.g. a notice: insertData("Message", values) with the String values
     * noticeId, context, sendTime and type.
     */
    public long insertData(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        long id = db.insert(table, null, values);
        db.close();
        return id;
    }

    /**
     * Rows of the table that match the selection (null for all), in insertion order. Each row maps
     * column name to its value read as a String.
     */
    public List<Map<String, Object>> getData(String table, String selection, String[] selectionArgs) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(table, null, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                map.put(cursor.getColumnName(i), cursor.getString(i));
            }
            list.add(map);
        }
        cursor.close();
        db.close();
        return list;
    }
}
