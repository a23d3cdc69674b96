/*
 * Keeps the account in a SQLite table of four text columns, opened lazily through one static
 * helper. Reads map the first row into an AccountBean with its UserBean. Writes delete every row
 * before inserting one.
 */
package com.obvitec.juyantickets.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.MyApplication;

/**
 * 当前登录账号（SQLite，仅保存一条）
 */
public class AccountDBTask {

	/**
	 * Created on the first getDB call; synchronized keeps two threads from building two helpers.
	 */
	private static SQLiteOpenHelper helper;

	private static synchronized SQLiteDatabase getDB() {
		if (helper == null) {
			helper = new SQLiteOpenHelper(MyApplication.getInstance(),
					AppConstants.SQLITE_DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE " + AppConstants.DB_TABLE_USER
							+ " (token TEXT, expirytime TEXT, username TEXT, isactivation TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// The first open of the database file runs onCreate, which creates the table.
		return helper.getWritableDatabase();
	}

	/** 没有登录时返回null */
	public static AccountBean getAccountBean() {
		// The column indexes 0 to 3 below follow this SELECT's column order.
		Cursor cursor = getDB().rawQuery("SELECT token, expirytime, username, isactivation FROM "
				+ AppConstants.DB_TABLE_USER, null);
		AccountBean account = null;
		if (cursor.moveToFirst()) {
			account = new AccountBean();
			account.setAccessToken(cursor.getString(0));
			account.setExpiryDate(cursor.getString(1));
			UserBean user = new UserBean();
			user.setUserName(cursor.getString(2));
			user.setIsActivation(cursor.getString(3));
			account.setUser(user);
		}
		cursor.close();
		return account;
	}

	public static void addOrUpdateAccount(AccountBean account) {
		SQLiteDatabase db = getDB();
		// Deleting every row before the insert is what keeps a single account; a second sign-in
		// replaces the first.
		db.delete(AppConstants.DB_TABLE_USER, null, null);
		UserBean user = account.getUser();
		// With no column list, the bound values must follow the CREATE TABLE order: token, expiry,
		// name, activation.
		db.execSQL("INSERT INTO " + AppConstants.DB_TABLE_USER + " VALUES (?, ?, ?, ?)",
				new Object[] { account.getAccessToken(), account.getExpiryDate(),
						user.getUserName(), user.getIsActivation() });
	}

	public static void deleteAccount(AccountBean account) {
		getDB().delete(AppConstants.DB_TABLE_USER, null, null);
	}
}
