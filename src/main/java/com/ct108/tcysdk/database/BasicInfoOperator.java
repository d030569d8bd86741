/*
 * Keeps the current user's last sync times for the friend list and the invite list in the
 * basicinfo table of that user's basicinfo.db. Reads run on the caller's thread and return 0 when
 * there is no row or the database can't be opened. Writes copy both times from GlobalData at call
 * time and run later on SingleThreadExecutor.
 */
package com.ct108.tcysdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.http.ProtocalKey;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.SingleThreadExecutor;

/**
 * 当前用户的基础信息（好友列表和邀请列表的同步时间），存在basicinfo.db的一行里；没有时为0
 */
public class BasicInfoOperator {
	private DataBaseOpenHelper dbOpenHelper = null;

	public BasicInfoOperator(Context context) {
		DatabaseContext dbContext = new DatabaseContext(context);
		dbOpenHelper = new DataBaseOpenHelper(dbContext, "basicinfo.db", 5);
	}

	public long queryFriendListTimespan() {
		return query(ProtocalKey.FriendListTimespan);
	}

	public long queryInviteListTimespan() {
		return query(ProtocalKey.InviteListTimespan);
	}

	/**
	 * 保存GlobalData中当前的两个同步时间
	 */
	public void setBasicInfo() {
		// The values are read now, on the caller's thread, so a change to GlobalData before the
		// task runs is not saved by this call.
		final ContentValues cv = new ContentValues();
		cv.put(ProtocalKey.FriendListTimespan, GlobalData.getInstance().friendslist_timespan);
		cv.put(ProtocalKey.InviteListTimespan, GlobalData.getInstance().invitelist_timespan);
		SingleThreadExecutor.getInstance().execute(new Runnable() {
			public void run() {
				SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
				if (db == null) {
					LogTcy.LogD("basicinfo update db == null");
				} else if (db.update(TABLE_NAME, cv, null, null) == 0) {
					db.insert(TABLE_NAME, null, cv);
				}
			}
		});
	}

	private long query(String column) {
		long value = 0;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db == null) {
			LogTcy.LogD("basicinfo query db == null");
		} else {
			Cursor c = db.query(TABLE_NAME, new String[] { column }, null, null, null, null, null);
			// Only the first row is read; an empty table leaves the value at 0.
			if (c.moveToFirst()) {
				value = c.getLong(0);
			}
			c.close();
		}
		return value;
	}

	private final static String TABLE_NAME = "basicinfo";
}
