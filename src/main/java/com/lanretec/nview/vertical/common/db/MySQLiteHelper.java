package com.lanretec.nview.vertical.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database. NotificationDataSource reads the "notification" table by column
 * position, so the columns keep this order: id, notificationId, title, message, expiryDate.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "nview.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_NOTIFICATION = "CREATE TABLE notification ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "notificationId TEXT, "
            + "title TEXT, "
            + "message TEXT, "
            + "expiryDate TEXT)";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_NOTIFICATION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS notification");
        onCreate(database);
    }
}
