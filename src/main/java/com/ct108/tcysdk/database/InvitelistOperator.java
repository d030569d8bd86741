/*
 * Stores friend-invite records in a local SQLite table named invitelist inside invitelist.db,
 * keyed by FriendId. Callers add invites through addInviteFriendData, which queues an upsert on
 * the shared SingleThreadExecutor; reads, updates and deletes run on the calling thread. Every
 * method gets its database from one DataBaseOpenHelper built in the constructor. When that helper
 * returns null, the method logs and does nothing. Rows are turned back into objects by one shared
 * cursor mapper.
 */
package com.ct108.tcysdk.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.SingleThreadExecutor;

import java.util.ArrayList;

public class InvitelistOperator {
	/**
	 * Built once per instance on a DatabaseContext wrapper; every method below asks it for a
	 * readable or writable database.
	 */
	private DataBaseOpenHelper dbOpenHelper = null;

	public InvitelistOperator(Context context) {
		DatabaseContext dbContext = new DatabaseContext(context);
		dbOpenHelper = new DataBaseOpenHelper(dbContext, "invitelist.db", 5);
	}

	public void addInviteFriendData(InviteFriendData data) {
		updateInviteFriendData(data);
	}

	/**
	 * Upsert by FriendId: the lookup and the following insert or update run inside one Runnable,
	 * so the check and the write stay in the same task. An unknown FriendId is inserted. A known
	 * one is rewritten only when InviteFriendData.equals reports a difference, so adding identical
	 * data again writes nothing.
	 */
	private void updateInviteFriendData(final InviteFriendData data) {
		SingleThreadExecutor.getInstance().execute(new Runnable() {
			public void run() {
				InviteFriendData fdata = query(data.FriendId);
				if (fdata == null) {
					insert(data);
				} else {
					if (!data.equals(fdata))
						update(data);
				}
			}
		});
	}

	/**
	 * <pre>
	 * 添加邀请信息
	 * </pre>
	 * 
	 * @param data
	 *            InviteFriendData
	 */
	private void insert(InviteFriendData data) {
		ContentValues cv = new ContentValues();
		cv.put("PortraitUrl", data.PortraitUrl);
		cv.put("FriendId", data.FriendId);
		cv.put("FriendName", data.FriendName);
		cv.put("State", data.State);
		cv.put("Source", data.Source);
		cv.put("FromAppId", data.FromAppId);
		cv.put("Sex", data.Sex);
		cv.put("SourceName", data.SourceName);
		cv.put("CreateTime", data.CreateTime);
		cv.put("InviteInfo", data.InviteInfo);
		cv.put("PortraitStatus", data.PortraitStatus);
		cv.put("FromAppName", data.FromAppName);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db == null) {
			LogTcy.LogD("invitefriend insert db == null");
		} else {
			// Duplicate FriendId rows are avoided only by the query that the upsert runs first;
			// this insert does no check of its own.
			db.insert(TABLE_NAME, null, cv);
			LogTcy.LogD("invitefriend inserted");
		}
	}

	/**
	 * Each row is put at index 0, so the list comes out in reverse cursor order: cursor rows A, B,
	 * C give [C, B, A]. Returns null, not an empty list, when the table is empty or no database is
	 * available.
	 */
	public ArrayList<InviteFriendData> getAllInviteFriendData() {
		ArrayList<InviteFriendData> list = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db == null) {
			LogTcy.LogD("invitefriend getAllInviteFriendData db == null");
		} else {
			Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
			if (!c.moveToFirst()) {
				LogTcy.LogD("invitefriend query result = null");
				c.close();
			} else {
				list = new ArrayList<InviteFriendData>();
				do {
					list.add(0, getInviteFriendDataFormCursor(c));
				} while (c.moveToNext());
				c.close();
			}
		}
		return list;
	}

	/**
	 * <pre>
	 * 根据ID获取对应用户的邀请信息
	 * </pre>
	 * 
	 * @param friendid
	 *            String
	 * @return InviteFriendData
	 */
	public InviteFriendData query(String friendid) {
		InviteFriendData data = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db == null) {
			LogTcy.LogD("invitefriend query db == null");
		} else {
			// Only the first matching row is read; further rows with the same FriendId are
			// ignored.
			Cursor c = db.query(TABLE_NAME, null, "FriendId=?",
					new String[] { friendid }, null, null, null);
			if (!c.moveToFirst()) {
				LogTcy.LogD("invitefriend query result = null");
				c.close();
			} else {
				data = getInviteFriendDataFormCursor(c);
				c.close();
			}
		}
		return data;
	}

	/**
	 * <pre>
	 * 更新指定用户的邀请信息
	 * </pre>
	 * 
	 * @param data
	 *            InviteFriendData
	 */
	public void update(InviteFriendData data) {
		ContentValues cv = new ContentValues();
		cv.put("PortraitUrl", data.PortraitUrl);
		cv.put("FriendId", data.FriendId);
		cv.put("FriendName", data.FriendName);
		cv.put("State", data.State);
		cv.put("Source", data.Source);
		cv.put("FromAppId", data.FromAppId);
		cv.put("Sex", data.Sex);
		cv.put("SourceName", data.SourceName);
		cv.put("CreateTime", data.CreateTime);
		cv.put("InviteInfo", data.InviteInfo);
		cv.put("PortraitStatus", data.PortraitStatus);
		cv.put("FromAppName", data.FromAppName);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db == null) {
			LogTcy.LogD("invitefriend update db == null");
		} else {
			// Every column, FriendId included, is overwritten in all rows whose FriendId matches.
			db.update(TABLE_NAME, cv, "FriendId=?",
					new String[] { data.FriendId });
			LogTcy.LogD("invitefriend updated");
		}
	}

	public void delete(String friendid) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db == null) {
			LogTcy.LogD("invitefriend delete db == null");
		} else {
			db.delete(TABLE_NAME, "FriendId=?", new String[] { friendid });
			LogTcy.LogD("invitefriend deleted : friendid = " + friendid);
		}
	}

	/**
	 * Maps the cursor's current row by column name, so each column named here must be present in
	 * the cursor. Sex and PortraitStatus are read as ints and the rest as strings.
	 */
	@SuppressLint("NewApi")
	private InviteFriendData getInviteFriendDataFormCursor(Cursor c) {
		InviteFriendData data = new InviteFriendData();
		data.PortraitUrl = c.getString(c.getColumnIndex("PortraitUrl"));
		data.FriendId = c.getString(c.getColumnIndex("FriendId"));
		data.FriendName = c.getString(c.getColumnIndex("FriendName"));
		data.State = c.getString(c.getColumnIndex("State"));
		data.Source = c.getString(c.getColumnIndex("Source"));
		data.FromAppId = c.getString(c.getColumnIndex("FromAppId"));
		data.Sex = c.getInt(c.getColumnIndex("Sex"));
		data.CreateTime = c.getString(c.getColumnIndex("CreateTime"));
		data.SourceName = c.getString(c.getColumnIndex("SourceName"));
		data.InviteInfo = c.getString(c.getColumnIndex("InviteInfo"));
		data.PortraitStatus = c.getInt(c.getColumnIndex("PortraitStatus"));
		data.FromAppName = c.getString(c.getColumnIndex("FromAppName"));

		return data;
	}

	private final static String TABLE_NAME = "invitelist";
}
