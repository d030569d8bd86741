/*
 * Wraps a Context so that databases opened through it live in a subdirectory named after the user
 * ID. The user ID is read from GlobalData when the wrapper is built. Both open methods route
 * through getDatabasePath, so SQLiteOpenHelper finds the per-user file.
 */
package com.ct108.tcysdk.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.ct108.tcysdk.data.GlobalData;

import java.io.File;

/**
 * 数据库放在当前用户自己的目录里（databases/<用户ID>/），每个用户的缓存互不相见
 */
public class DatabaseContext extends ContextWrapper {

	private final String userid;

	public DatabaseContext(Context base) {
		super(base);
		// Read once here; a later change of GlobalData's userid does not affect this wrapper.
		userid = String.valueOf(GlobalData.getInstance().userid);
	}

	@Override
	public File getDatabasePath(String name) {
		// For example, user 123 and friendlist.db give <databases dir>/123/friendlist.db; the
		// folder is created on first use.
		File dir = new File(super.getDatabasePath(name).getParentFile(), userid);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory) {
		// The mode argument is not used.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory,
				errorHandler);
	}
}
