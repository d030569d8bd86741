/*
 * Keeps unread friend invites in the unreadinvitelist table of its own file, unreadinvitelist.db,
 * apart from the invitelist store. addUnreadInviteFriendData queues an upsert keyed by FriendId on
 * the shared SingleThreadExecutor. Queries, updates and deletes run on the caller's thread. All
 * methods share one DataBaseOpenHelper, which is opened through a DatabaseContext, and skip their
 * work with a log line when it yields no database.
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

public class UnreadInvitelistOperator {
	/**
	 * Created in the constructor and reused by every read and write below.
	 */
	private DataBaseOpenHelper dbOpenHelper = null;

	public UnreadInvitelistOperator(Context context) {
		DatabaseContext dbContext = new DatabaseContext(context);
		dbOpenHelper = new DataBaseOpenHelper(dbContext, "unreadinvitelist.db",
				5);
	}

	public void addUnreadInviteFriendData(InviteFriendData data) {
		updateUnreadInviteFriendData(data);
	}

	/**
	 * Runs the lookup by FriendId and the resulting write together in one queued Runnable. A
	 * missing FriendId causes an insert. An existing row is rewritten only when
	 * InviteFriendData.equals says the stored copy differs.
	 */
	private void updateUnreadInviteFriendData(final InviteFriendData data) {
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
			LogTcy.LogD("unreadinvitefriend insert db == null");
		} else {
			// Nothing here prevents a second row with the same FriendId; only the lookup in the
			// upsert keeps FriendId unique.
			db.insert(TABLE_NAME, null, cv);
			LogTcy.LogD("unreadinvitefriend inserted");
		}
	}

	/**
	 * Builds the list by inserting at index 0, which reverses cursor order: rows A, B, C become
	 * [C, B, A]. Yields null, not an empty list, when the table is empty or the helper returns no
	 * database, so callers must check for null.
	 */
	public ArrayList<InviteFriendData> getAllUnreadInviteFriendData() {
		ArrayList<InviteFriendData> list = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db == null) {
			LogTcy.LogD("unreadinvitefriend getAllInviteFriendData db == null");
		} else {
			Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
			if (!c.moveToFirst()) {
				LogTcy.LogD("unreadinvitefriend query result = null");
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
			LogTcy.LogD("unreadinvitefriend query db == null");
		} else {
			// The FriendId is bound as a selection argument, and only the first row returned is
			// mapped.
			Cursor c = db.query(TABLE_NAME, null, "FriendId=?",
					new String[] { friendid }, null, null, null);
			if (!c.moveToFirst()) {
				LogTcy.LogD("unreadinvitefriend query result = null");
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
			LogTcy.LogD("unreadinvitefriend update db == null");
		} else {
			// Replaces every column of all rows whose FriendId matches, FriendId included.
			db.update(TABLE_NAME, cv, "FriendId=?",
					new String[] { data.FriendId });
			LogTcy.LogD("unreadinvitefriend updated");
		}
	}

	public void delete(String friendid) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db == null) {
			LogTcy.LogD("unreadinvitefriend delete db == null");
		} else {
			// Removes every row with this FriendId; an unknown id deletes nothing but still logs.
			db.delete(TABLE_NAME, "FriendId=?", new String[] { friendid });
			LogTcy.LogD("unreadinvitefriend deleted : friendid = " + friendid);
		}
	}

	/**
	 * Looks up each column by name on the current row, so each name must exist in the cursor. Sex
	 * and PortraitStatus are read as ints and the other fields as strings.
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

	private final static String TABLE_NAME = "unreadinvitelist";
}
