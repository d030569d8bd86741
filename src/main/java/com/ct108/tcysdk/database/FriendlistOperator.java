/*
 * Caches the current user's friend list in friendlist.db, one row per FriendId. Adds and deletes
 * are queued on SingleThreadExecutor and run in the order they were called. getAllFriendData reads
 * on the caller's thread, so a read made right after an add or delete may run before that change
 * is written.
 */
package com.ct108.tcysdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.SingleThreadExecutor;

import java.util.ArrayList;

/**
 * 好友列表存在当前用户的friendlist.db里，每个FriendId一行；写和删都在SingleThreadExecutor上按顺序执行，
 * 读在调用者的线程上
 */
public class FriendlistOperator {
	private DataBaseOpenHelper dbOpenHelper = null;

	public FriendlistOperator(Context context) {
		DatabaseContext dbContext = new DatabaseContext(context);
		dbOpenHelper = new DataBaseOpenHelper(dbContext, "friendlist.db", 5);
	}

	/**
	 * 添加或更新好友（按FriendId），保存的是调用时的数据
	 */
	public void addFriendData(FriendData data) {
		final ContentValues cv = new ContentValues();
		cv.put("PortraitUrl", data.PortraitUrl);
		cv.put("FriendId", data.FriendId);
		cv.put("FriendName", data.FriendName);
		cv.put("Remark", data.Remark);
		cv.put("Source", data.Source);
		cv.put("SourceName", data.SourceName);
		cv.put("FromAppId", data.FromAppId);
		cv.put("Sex", data.Sex);
		cv.put("OnAppName", data.OnAppName);
		cv.put("AddState", data.AddState);
		cv.put("State", data.State);
		cv.put("PortraitStatus", data.PortraitStatus);
		cv.put("isDeleted", data.isDeleted);
		cv.put("FromAppName", data.FromAppName);
		final String friendid = data.FriendId;
		SingleThreadExecutor.getInstance().execute(new Runnable() {
			public void run() {
				SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
				if (db == null) {
					LogTcy.LogD("friend add db == null");
				} else if (db.update(TABLE_NAME, cv, "FriendId=?", new String[] { friendid }) == 0) {
					db.insert(TABLE_NAME, null, cv);
					LogTcy.LogD("friend inserted");
				} else {
					LogTcy.LogD("friend updated");
				}
			}
		});
	}

	/**
	 * 读取所有好友，没有时返回空列表
	 */
	public ArrayList<FriendData> getAllFriendData() {
		ArrayList<FriendData> list = new ArrayList<FriendData>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db == null) {
			LogTcy.LogD("friend getAllFriendData db == null");
		} else {
			// Null columns select every column; with no ORDER BY, rows come back in whatever order
			// SQLite gives them.
			Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
			while (c.moveToNext()) {
				list.add(getFriendDataFormCursor(c));
			}
			c.close();
		}
		return list;
	}

	/**
	 * Queued behind any earlier adds. It removes every row with this FriendId, and nothing happens
	 * when none matches.
	 */
	public void delete(final String friendid) {
		SingleThreadExecutor.getInstance().execute(new Runnable() {
			public void run() {
				SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
				if (db == null) {
					LogTcy.LogD("friend delete db == null");
				} else {
					db.delete(TABLE_NAME, "FriendId=?", new String[] { friendid });
					LogTcy.LogD("friend deleted : friendid = " + friendid);
				}
			}
		});
	}

	/**
	 * Looks columns up by name, so the column order of the table does not matter.
	 * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
	 */
	private FriendData getFriendDataFormCursor(Cursor c) {
		FriendData data = new FriendData();
		data.PortraitUrl = c.getString(c.getColumnIndexOrThrow("PortraitUrl"));
		data.FriendId = c.getString(c.getColumnIndexOrThrow("FriendId"));
		data.FriendName = c.getString(c.getColumnIndexOrThrow("FriendName"));
		data.Remark = c.getString(c.getColumnIndexOrThrow("Remark"));
		data.Source = c.getString(c.getColumnIndexOrThrow("Source"));
		data.SourceName = c.getString(c.getColumnIndexOrThrow("SourceName"));
		data.FromAppId = c.getString(c.getColumnIndexOrThrow("FromAppId"));
		data.Sex = c.getInt(c.getColumnIndexOrThrow("Sex"));
		data.OnAppName = c.getString(c.getColumnIndexOrThrow("OnAppName"));
		// Booleans are stored as integers; any non-zero value reads back as true, and so does
		// isDeleted below.
		data.AddState = c.getInt(c.getColumnIndexOrThrow("AddState")) != 0;
		data.State = c.getInt(c.getColumnIndexOrThrow("State"));
		data.PortraitStatus = c.getInt(c.getColumnIndexOrThrow("PortraitStatus"));
		data.isDeleted = c.getInt(c.getColumnIndexOrThrow("isDeleted")) != 0;
		data.FromAppName = c.getString(c.getColumnIndexOrThrow("FromAppName"));
		return data;
	}

	private final static String TABLE_NAME = "friendlist";
}
