/*
 * Wraps the notification table in the database that MySQLiteHelper provides, with insert, delete,
 * count and read-all operations. Callers must call open before any query, because every query goes
 * through the database field that open sets. close shuts the helper, so the next query needs
 * another open. Rows map to NotificationPOJO objects through the notificationId, title, message
 * and expiryDate columns.
 */
package com.lanretec.nview.vertical.common.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanretec.nview.vertical.common.db.MySQLiteHelper;

import java.util.ArrayList;

public class NotificationDataSource {
	public SQLiteDatabase database;
	MySQLiteHelper dbHelper;
	private Context context;

	public NotificationDataSource(Context context) {
		this.context = context;
		dbHelper = new MySQLiteHelper(context);
	}
	public void open() throws SQLException {
		// A writable handle is taken even for reads, so one open serves every method.
		database = dbHelper.getWritableDatabase();
	}
	public void close() {
		dbHelper.close();
	}
	public boolean isDBopend(){
		return database.isOpen();
	}

	public void addNotification(String notificationId, String title, String message, String expiryDate){
		ContentValues values = new ContentValues();
		values.put("notificationId", notificationId);
		values.put("title", title);
		values.put("message", message);
		values.put("expiryDate", expiryDate);
		database.insert("notification", null, values);
	}
	public void updateNotification(String notificationId, String title, String message) {
	}
	public void deleteNotification(String notificationId){
		String whereClause = "notificationId = ?";
		// The id is bound as an argument, not joined into the SQL text; an id that matches no row
		// deletes nothing.
		database.delete("notification", whereClause, new String[]{notificationId});
	}
	public int getCount(){
		// Every row is loaded only so the rows can be counted.
		Cursor cursor = database.rawQuery("SELECT * FROM notification", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	public void deteleAll(){
		// A null where clause removes every row in the table.
		database.delete("notification", null, null);
	}
	public ArrayList<NotificationPOJO> getNotifications(){
		Cursor cursor = database.rawQuery("SELECT * FROM notification", null);
		ArrayList<NotificationPOJO> relationArrayList = new ArrayList<NotificationPOJO>();
		// An empty table gives an empty list, never null.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// Columns are read by position 1 to 4, so this depends on the table's column
				// order; index 0 is not read.
				String notificationId = cursor.getString(1);
				String title = cursor.getString(2);
				String message = cursor.getString(3);
				String expiryDate = cursor.getString(4);
				NotificationPOJO notificationPOJO = new NotificationPOJO();
				notificationPOJO.setNotificationId(notificationId);
				notificationPOJO.setTitle(title);
				notificationPOJO.setMessage(message);
				notificationPOJO.setExpiryDate(expiryDate);
				relationArrayList.add(notificationPOJO);
			}
		}
		cursor.close();
		return relationArrayList;
	}
}
