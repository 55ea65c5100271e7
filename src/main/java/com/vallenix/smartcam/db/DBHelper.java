/*
 * Creates and opens the local SQLite database file that holds two tables: checkInfo for
 * contact-request records and eventMsg for event messages. Both tables are created together the
 * first time the file is made.
 */
package com.vallenix.smartcam.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "acesmart_helper.db";
    private static final int DB_VERSION = 1;
    /**
     * "if not exists" makes each statement do nothing when its table is already there.
     */
    private static final String CHECK_INFO = "create table if not exists checkInfo (" +
            "id integer primary key autoincrement not null," +
            "nowUserName text not null," +
            "appkey text not null," +
            "username text," +
            "status integer," +
            "action integer," +
            "descstr text)";

    private static final String EVENT_MSG = "create table if not exists eventMsg (" +
            "id integer primary key autoincrement not null," +
            "nowUserName text not null," +
            "appkey text not null," +
            "username text," +
            "img text," +
            "time text," +
            "content text)";
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only once, when the database file does not exist yet.
        db.execSQL(CHECK_INFO);
        db.execSQL(EVENT_MSG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }



}
