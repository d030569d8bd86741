/*
 * Opens one of the per-user database files named in TABLES and creates its single table. The file
 * name selects both the table name and the CREATE statement. On a version change the table is
 * dropped and created again empty, so all cached rows in it are lost.
 */
package com.ct108.tcysdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * 数据库帮助类：每个数据库文件建它自己的表；这些表只是服务器数据的缓存，升级时删除重建
 */
public class DataBaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * Shared by the invitelist and unreadinvitelist tables, so both have exactly the same columns.
	 */
	private static final String INVITE_COLUMNS = "(PortraitUrl TEXT, FriendId TEXT, FriendName TEXT, "
			+ "State TEXT, Source TEXT, FromAppId TEXT, Sex INTEGER, SourceName TEXT, CreateTime TEXT, "
			+ "InviteInfo TEXT, PortraitStatus INTEGER, FromAppName TEXT)";

	//数据库文件名 -> 表名, 建表语句
	private static final HashMap<String, String[]> TABLES = new HashMap<String, String[]>();
	static {
		TABLES.put("invitelist.db", new String[] { "invitelist",
				"CREATE TABLE IF NOT EXISTS invitelist " + INVITE_COLUMNS });
		TABLES.put("unreadinvitelist.db", new String[] { "unreadinvitelist",
				"CREATE TABLE IF NOT EXISTS unreadinvitelist " + INVITE_COLUMNS });
		TABLES.put("recentlygameinfo.db", new String[] { "recentlygameinfo",
				"CREATE TABLE IF NOT EXISTS recentlygameinfo (Gcode TEXT, GName TEXT, Lname TEXT, "
						+ "TreasureLevel TEXT, Deposit INTEGER, GID INTEGER, GType INTEGER, Loss INTEGER, "
						+ "Score INTEGER, Standoff INTEGER, timespan INTEGER, UserID INTEGER, Win INTEGER)" });
		TABLES.put("friendlist.db", new String[] { "friendlist",
				"CREATE TABLE IF NOT EXISTS friendlist (PortraitUrl TEXT, FriendId TEXT, FriendName TEXT, "
						+ "Remark TEXT, Source TEXT, SourceName TEXT, FromAppId TEXT, Sex INTEGER, "
						+ "OnAppName TEXT, AddState INTEGER, State INTEGER, PortraitStatus INTEGER, "
						+ "isDeleted INTEGER, FromAppName TEXT)" });
		TABLES.put("basicinfo.db", new String[] { "basicinfo",
				"CREATE TABLE IF NOT EXISTS basicinfo (FriendListTimespan INTEGER, InviteListTimespan INTEGER)" });
	}

	/**
	 * Holds {table name, CREATE statement} for this file. dbName must be a key of TABLES;
	 * otherwise this is null and creating or upgrading the database throws.
	 */
	private String[] table;

	public DataBaseOpenHelper(Context context, String dbName, int version) {
		super(context, dbName, null, version);
		table = TABLES.get(dbName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(table[1]);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping by name and then running onCreate gives the same schema as a fresh install,
		// whatever oldVersion was.
		db.execSQL("DROP TABLE IF EXISTS " + table[0]);
		onCreate(db);
	}
}
