/*
 * Stores internet IPs, LAN IPs, and user rows (name, password, remember flag) in the SQLite
 * database logip.db at version 3. The constructor opens a writable handle at once, and every
 * method uses that handle until cleanup() closes it and sets it to null. Each insert method first
 * reads the whole table to look for a duplicate. insertUserName updates the row instead of
 * inserting when the name already exists. Column names come from logIpUtil.
 */
package com.selrelio.l;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selrelio.tool.UserPws;
import com.selrelio.tool.logIpUtil;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	public static final String DB_NAME = "logip.db";
	public static final String IP_INTENT_TABLE_NAME = "ip_intent_table";
	public static final String IP_LAN_TABLE_NAME = "ip_lan_table";
	public static final String USER_TABLE_NAME = "user_name";
	public static final int DB_VERSION = 3;
	private SQLiteDatabase db;
	private DBOpenHelper dbOpenHelper;
	public static final String ipName = logIpUtil.intentIP;

	/**
	 * 加载数据库
	 */
	public DBHelper(Context context) {
		// getWritableDatabase runs onCreate on first use, and onUpgrade when the stored version is
		// below DB_VERSION.
		dbOpenHelper = new DBOpenHelper(context, DB_NAME, null, DB_VERSION);
		this.establishDB();
	}

	/**
	 * SQLiteOpenHelper类
	 * 
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + IP_INTENT_TABLE_NAME
					+ " (_id integer primary key," + logIpUtil.intentIP
					+ " text)");
			db.execSQL("create table " + IP_LAN_TABLE_NAME
					+ " (_id integer primary key," + logIpUtil.lanIP + " text)");
			db.execSQL("create table " + USER_TABLE_NAME
					+ " (_id integer primary key," + logIpUtil.userName
					+ " text," + logIpUtil.userPws + " text,"
					+ logIpUtil.userissaved + " INTEGER)");

			//ip做初始化数据
			db.execSQL("insert into " + IP_INTENT_TABLE_NAME
					+ " values(1,'gateway.example') ");
			
			// Each seeded row takes _id 1, so rows added later without an _id get 2 and up.
			db.execSQL("insert into " + IP_LAN_TABLE_NAME
					+ " values(1,'192.168.1.66') ");
			
			//初始化用户信息
			db.execSQL("insert into " + USER_TABLE_NAME + " values(1,'superman','DEFAULT_PASSWORD',1) ");
		}

		/**
		 * Only the intent-IP table is dropped and made again empty. The LAN and user tables keep
		 * their rows across a version change.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// oldVersion and newVersion are not read, so every upgrade does the same drop and
			// recreate.
			db.execSQL("DROP TABLE IF EXISTS " + IP_INTENT_TABLE_NAME);
			db.execSQL("create table " + IP_INTENT_TABLE_NAME
					+ " (_id integer primary key," + logIpUtil.intentIP
					+ " text)");
		}

	}

	private void establishDB() {
		// The constructor calls this once. db is null here only before that call.
		if (db == null) {
			db = dbOpenHelper.getWritableDatabase();
		}
	}

	/**
	 * 新添 数据入口
	 * 
	 * @param initIntent
	 * @return
	 */
	public boolean insertIntentIP(String initIntent) {
		boolean flag = false, isThereIP = false;
		List<String> temList = queryAllIntentIP();
		int listLength = temList.size();
		if (listLength > 0) {
			for (int i = 0; i < listLength; i++) {
				if (temList.get(i).trim().equals(initIntent)) {
					isThereIP = true;
					break;
				}
			}
		}

		if (!isThereIP) {
			ContentValues cv = new ContentValues();
			cv.put(logIpUtil.intentIP, initIntent);
			// SQLiteDatabase.insert returns -1 on failure and the new rowid otherwise.
			long row = db.insert(IP_INTENT_TABLE_NAME, null, cv);
			if (row > 0) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;

	}

	/**
	 * 新添局域网 数据入口
	 * 
	 * @param initLan
	 * @return
	 */
	public boolean insertLanIP(String initLan) {
		// Same duplicate check and result rule as insertIntentIP, against the LAN table.
		boolean flag = false, isThereIP = false;
		List<String> temList = queryAllLanIP();
		int listLength = temList.size();
		if (listLength > 0) {
			for (int i = 0; i < listLength; i++) {
				if (temList.get(i).trim().equals(initLan)) {
					isThereIP = true;
					break;
				}
			}
		}
		if (!isThereIP) {
			ContentValues cv = new ContentValues();
			cv.put(logIpUtil.lanIP, initLan);
			long row = db.insert(IP_LAN_TABLE_NAME, null, cv);
			if (row > 0) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;

	}

	/**
	 * 插入用户名到表
	 * 
	 * @param userName
	 */
	public long insertUserName(String userName, String userPws, int issaved) {
		// Returns the count of rows updated when the name exists, the new row id after an insert,
		// or -1 when db is null. The name compare is exact and case-sensitive, with no trim,
		// unlike the IP inserts.
		long row = -1;
		boolean userNameIsSaved = false;
		List<String> nameList = queryAllUserName();
		Log.e("db", "usernames=" + nameList.toString());
		for (int i = 0; i < nameList.size(); i++) {
			if (userName.equals(nameList.get(i))) {
				userNameIsSaved = true;
				break;
			}
		}

		Log.e("db", "11111 usernames=" + nameList.toString());

		if (userNameIsSaved) {
			Log.e("db", "nnnnnnnnnnnn");
			row = update(userName, userPws, issaved);
			if (row > 0) {
				Log.e("db", "okokokok111111111");
			} else {
				Log.e("db", "nononono11111111111");
			}
		} else {
			if (db != null) {
				ContentValues cv = new ContentValues();
				cv.put(logIpUtil.userName, userName);
				cv.put(logIpUtil.userPws, userPws);
				cv.put(logIpUtil.userissaved, issaved);
				row = db.insert(USER_TABLE_NAME, null, cv);
				if (row > 0) {
					Log.e("db", "updateOK");
				} else {
					Log.e("db", "updateNO");
				}
			}
		}

		return row;

	}

	/**
	 * 删除 之前保存的ip 数据
	 * 
	 * @param _id
	 * @return
	 */
	public long deleteIntentIP(String _id) {
		long row = 0;
		try {
			// The argument is matched against the intentIP column, not _id, so every row holding
			// that address is removed. Returns the number of rows deleted, or 0 if an exception is
			// caught.
			row = db.delete(IP_INTENT_TABLE_NAME, logIpUtil.intentIP + " = ?",
					new String[] { String.valueOf(_id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * 删除 之前保存的局域网 ip 数据
	 * 
	 * @param _id
	 * @return
	 */
	public long deleteLanIP(String _id) {
		long row = 0;
		try {
			row = db.delete(IP_LAN_TABLE_NAME, logIpUtil.lanIP + " = ?",
					new String[] { String.valueOf(_id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * 删掉之前保存的用户名
	 * 
	 * @param name
	 * @return
	 */
	public long deleteUserName(String name) {
		long row = 0;
		try {
			// Removes every row with that exact user name and returns how many went.
			row = db.delete(USER_TABLE_NAME, logIpUtil.userName + "= ?",
					new String[] { String.valueOf(name) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * 修改用户密码和是否记住
	 * 
	 * @param username
	 * @param userpwd
	 * @param remember
	 * @return
	 */
	public long update(String username, String userpwd, int remember) {
		// 调用这个可以修改user_name表中username这一项的password为pwd信息
		ContentValues values = null;
		values = new ContentValues();
		values.put(logIpUtil.userName, username);
		values.put(logIpUtil.userPws, userpwd);
		values.put(logIpUtil.userissaved, remember);
		long row = 0;
		// Rewrites all three columns of each row whose name equals username. Returns 0 when no row
		// matches, which insertUserName only reaches if the name was listed.
		row = db.update(USER_TABLE_NAME, values, logIpUtil.userName + " = ?",
				new String[] { String.valueOf(username) });
		return row;
	}

	/**
	 * 从表中 查询所有 之前保存的ip数据
	 * 
	 * @return
	 */
	public List<String> queryAllIntentIP() {
		// The empty catch below hides any query error, so a failure gives an empty or partial
		// list.
		List<String> lstRtn = new ArrayList<String>();
		Cursor cr = null;
		try {
			if (db != null) {
				cr = db.query(IP_INTENT_TABLE_NAME, null, null, null, null,
						null, null);
				int count = cr.getCount();
				if (count > 0) {
					cr.moveToFirst(); // 移动到首位
					for (int i = 0; i < count; i++) {
						// The columns are looked up by name because the query passes a null
						// projection, which returns every column.
						lstRtn.add(cr.getString(cr
								.getColumnIndex(logIpUtil.intentIP)));
						cr.moveToNext();
					}
				}
				cr.close();
			}
		} catch (Exception e) {

		}
		return lstRtn;
	}

	/**
	 * 从表中 查询所有 之前保存的 局域网 ip数据
	 * 
	 * @return
	 */
	public List<String> queryAllLanIP() {
		List<String> lstRtn = new ArrayList<String>();
		Cursor cr = null;
		try {
			if (db != null) {
				cr = db.query(IP_LAN_TABLE_NAME, null, null, null, null, null,
						null);
				int count = cr.getCount();
				if (count > 0) {
					cr.moveToFirst(); // 移动到首位
					for (int i = 0; i < count; i++) {
						lstRtn.add(cr.getString(cr
								.getColumnIndex(logIpUtil.lanIP)));
						cr.moveToNext();
					}
				}
				cr.close();
			}
		} catch (Exception e) {

		}
		return lstRtn;
	}

	/**
	 * 查询表中所有的用户名
	 * 
	 * @return
	 */
	public List<String> queryAllUserName() {
		List<String> lstRtn = new ArrayList<String>();
		Cursor cr = null;
		// Unlike the two IP queries, this has no try, so a query error reaches the caller.
		if (db != null) {
			cr = db.query(USER_TABLE_NAME, null, null, null, null, null, null);
			int count = cr.getCount();
			if (count > 0) {
				cr.moveToFirst(); // 移动到首位
				for (int i = 0; i < count; i++) {
					lstRtn.add(cr.getString(cr
							.getColumnIndex(logIpUtil.userName)));
					cr.moveToNext();
				}
			}
			cr.close();
		}

		return lstRtn;
	}

	public UserPws queryUserPwsis(String name) {
		// With no matching row, the returned UserPws keeps its default fields. With several rows,
		// only the first is read.
		UserPws userPws = new UserPws();
		String str = "select * from " + USER_TABLE_NAME + " where "
				+ logIpUtil.userName + "=?";
		if (db != null) {
			Cursor cursor = db.rawQuery(str, new String[] { String.valueOf(name) });
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				userPws.setPws(cursor.getString(cursor
						.getColumnIndex(logIpUtil.userPws)));
				userPws.setIssaved(cursor.getInt(cursor
						.getColumnIndex(logIpUtil.userissaved)));
			}
			cursor.close();
		}

		return userPws;

	}

	/**
	 * Once db is null, the query methods return empty results and insertUserName returns -1.
	 */
	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
