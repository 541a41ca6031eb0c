/*
 * Creates the single chat table on first open and rebuilds it from nothing on any version change.
 */
package com.quareto.sociax.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the table tb_chat_detal holds the chat messages.
 */
public class QuaretoTableSqlHelper extends SQLiteOpenHelper {

    public QuaretoTableSqlHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids from being reused after deletes, and my_uid lets several
        // accounts share the table.
        db.execSQL("CREATE TABLE tb_chat_detal (id INTEGER PRIMARY KEY AUTOINCREMENT, list_id INTEGER,"
                + " room_id INTEGER, from_client_id TEXT, from_uid INTEGER, from_uname TEXT, min_max TEXT,"
                + " msgtype TEXT, to_client_id TEXT, to_uid INTEGER, to_uname TEXT, type TEXT, content TEXT,"
                + " time INTEGER, forNew INTEGER, fromFace TEXT, degree INTEGER, latitude REAL, longitude REAL,"
                + " site_id INTEGER, my_uid INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops the table, so all stored messages are lost whatever the old version
        // was.
        db.execSQL("DROP TABLE IF EXISTS tb_chat_detal");
        onCreate(db);
    }
}
