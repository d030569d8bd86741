/*
 * Keeps a per-user list of recent game records in the recentlygameinfo table of
 * recentlygameinfo.db. setRecentlyInfo queues a replace on the shared SingleThreadExecutor: it
 * deletes a user's rows, then inserts the new list. getRecentlyGameData reads one user's rows back
 * on the calling thread. Both sides share the column names written by newContentValues and read by
 * the cursor mapper.
 */
package com.ct108.tcysdk.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ct108.tcysdk.data.struct.RecentlyGameData;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.SingleThreadExecutor;

import java.util.ArrayList;

public class RecentlyInfoOperator {
	/**
	 * Unlike the invite operators, this helper is given the plain Context rather than a
	 * DatabaseContext wrapper.
	 */
	private DataBaseOpenHelper dbOpenHelper = null;

	public RecentlyInfoOperator(Context context) {
		dbOpenHelper = new DataBaseOpenHelper(context, "recentlygameinfo.db",
				5);
	}

	public void setRecentlyInfo(final ArrayList<RecentlyGameData> list) {
		updataRecentlyInfo(list);
	}

	/**
	 * Replace-all, run as one Runnable: it deletes the rows for the first element's userid, then
	 * inserts every element in list order. Only that one userid is cleared, so an element carrying
	 * another userid is added beside that user's existing rows. A null or empty list returns early
	 * and leaves the table as it was.
	 */
	private void updataRecentlyInfo(final ArrayList<RecentlyGameData> list) {
		SingleThreadExecutor.getInstance().execute(new Runnable() {
			public void run() {
				if (list == null || list.size() == 0)
					return;
				delete(list.get(0).userid);
				for (int i = 0; i < list.size(); i++) {
					insert(list.get(i));
				}
			}
		});
	}

	private void insert(RecentlyGameData data) {
		ContentValues cv = newContentValues(data);

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db == null) {
			LogTcy.LogD("recently insert db == null");
		} else {
			db.insert(TABLE_NAME, null, cv);
			LogTcy.LogD("recently inserted");
		}
	}

	/**
	 * Returns the matching rows in cursor order, or null when none match or no database is
	 * available. The int is passed as text, so userid 42 becomes the selection argument "42".
	 */
	public ArrayList<RecentlyGameData> getRecentlyGameData(int userid) {
		ArrayList<RecentlyGameData> list = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db == null) {
			LogTcy.LogD("recently db == null");
		} else {
			Cursor c = db.query(TABLE_NAME, null, "UserID=?",
					new String[] { "" + userid }, null, null, null);
			if (!c.moveToFirst()) {
				LogTcy.LogD("recently query result = null");
				c.close();
			} else {
				list = new ArrayList<RecentlyGameData>();
				do {
					list.add(getRecentlyGameDataFormCursor(c));
				} while (c.moveToNext());
				c.close();
			}
		}
		return list;
	}

	private void delete(int userid) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db == null) {
			LogTcy.LogD("recently delete db == null");
		} else {
			db.delete(TABLE_NAME, "UserID=?", new String[] { "" + userid });
			LogTcy.LogD("recently deleted : userid = " + userid);
		}
	}

	/**
	 * Used by insert. Its keys must match the names read back in getRecentlyGameDataFormCursor,
	 * and userid is stored under the column UserID.
	 */
	private ContentValues newContentValues(RecentlyGameData data) {
		ContentValues cv = new ContentValues();
		cv.put("Gcode", data.Gcode);
		cv.put("GName", data.GName);
		cv.put("Lname", data.Lname);
		cv.put("TreasureLevel", data.TreasureLevel);
		cv.put("Deposit", data.Deposit);
		cv.put("GID", data.GID);
		cv.put("GType", data.GType);
		cv.put("Loss", data.Loss);
		cv.put("Score", data.Score);
		cv.put("Standoff", data.Standoff);
		cv.put("timespan", data.timespan);
		cv.put("UserID", data.userid);
		cv.put("Win", data.Win);
		return cv;
	}

	@SuppressLint("NewApi")
	private RecentlyGameData getRecentlyGameDataFormCursor(Cursor c) {
		RecentlyGameData data = new RecentlyGameData();
		data.Gcode = c.getString(c.getColumnIndex("Gcode"));
		data.GName = c.getString(c.getColumnIndex("GName"));
		data.Lname = c.getString(c.getColumnIndex("Lname"));
		data.TreasureLevel = c.getString(c.getColumnIndex("TreasureLevel"));
		data.Deposit = c.getInt(c.getColumnIndex("Deposit"));
		data.GID = c.getInt(c.getColumnIndex("GID"));
		data.GType = c.getInt(c.getColumnIndex("GType"));
		data.Loss = c.getInt(c.getColumnIndex("Loss"));
		data.Score = c.getInt(c.getColumnIndex("Score"));
		data.Standoff = c.getInt(c.getColumnIndex("Standoff"));
		data.userid = c.getInt(c.getColumnIndex("UserID"));
		data.Win = c.getInt(c.getColumnIndex("Win"));
		data.timespan = c.getLong(c.getColumnIndex("timespan"));
		return data;
	}

	private final static String TABLE_NAME = "recentlygameinfo";
}
