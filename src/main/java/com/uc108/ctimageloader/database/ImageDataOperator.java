/*
 * Stores which image address belongs to each user and type in one SQLite table. addImageData
 * replaces any earlier row for the pair inside a transaction, and query returns the rows for a
 * pair newest first. Every method is synchronized on the instance, so calls through one instance
 * never interleave.
 */
package com.uc108.ctimageloader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.uc108.ctimageloader.data.ImageData;

import java.util.ArrayList;

/**
 * The records of loaded images, one table keyed by user and type. A newer record of the same user
 * and type replaces the older one.
 */
public class ImageDataOperator extends SQLiteOpenHelper {
	private static final String DB_NAME = "ctimageloader.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "imagedata";

	public ImageDataOperator(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, url TEXT NOT NULL, type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DB_VERSION drops every stored record and rebuilds the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public synchronized ArrayList<ImageData> query(String userid, String type) {
		ArrayList<ImageData> list = new ArrayList<ImageData>();
		// _id grows with each insert, so descending order puts the newest record first.
		// String.valueOf turns a null argument into the text "null", so the bind values are never
		// null.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT userid, url, type FROM " + TABLE + " WHERE userid = ? AND type = ? ORDER BY _id DESC",
				new String[] { String.valueOf(userid), String.valueOf(type) });
		try {
			while (cursor.moveToNext()) {
				list.add(new ImageData(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized void addImageData(ImageData data) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and insert commit together, so a pair never ends up with both rows or with
		// neither.
		db.beginTransaction();
		try {
			db.delete(TABLE, "userid = ? AND type = ?", new String[] { String.valueOf(data.userid), String.valueOf(data.type) });
			ContentValues values = new ContentValues();
			values.put("userid", data.userid);
			values.put("url", data.url);
			values.put("type", data.type);
			db.insert(TABLE, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes every type recorded for the user; no other user's rows are touched.
	 */
	public synchronized void delete(String userid) {
		getWritableDatabase().delete(TABLE, "userid = ?", new String[] { String.valueOf(userid) });
	}
}
