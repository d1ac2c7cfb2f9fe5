/*
 * Persists GameItem download records in one SQLite table that the helper built in init creates on
 * first open, so init must run before any other call, since every method uses helper. Each row
 * keeps the key and operate time as their own columns for lookup and ordering, plus the whole item
 * as Gson JSON. Reads rebuild items from that data column only. Writes and reads are synchronized
 * on the instance.
 */
package com.bridador.helper.core.manager.databases.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridador.helper.core.manager.databases.DatabaseProvider;
import com.bridador.helper.modules.domain.GameItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录的 SQLite 存储：每条记录以 getKey() 为主键，整条记录存为 JSON
 */
public class DatabaseProviderImpl implements DatabaseProvider<GameItem> {

	private static final String TABLE = "downloads";

	private SQLiteOpenHelper helper;
	private Gson gson = new Gson();

	@Override
	public void init(Context context, String tagName) {
		helper = new SQLiteOpenHelper(context, tagName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (item_key TEXT PRIMARY KEY, operate_time INTEGER, data TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	private ContentValues toValues(GameItem data) {
		ContentValues values = new ContentValues();
		// The key is stored as text, so an appid of 42 becomes "42", and both query(42) and
		// query("42") match that row.
		values.put("item_key", String.valueOf(data.getKey()));
		values.put("operate_time", data.getOperateTime());
		values.put("data", gson.toJson(data));
		return values;
	}

	@Override
	public synchronized void save(GameItem data) {
		// CONFLICT_REPLACE overwrites a row with the same item_key, so saving twice keeps one row;
		// update below changes nothing when no row exists yet.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(data), SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public synchronized void delete(GameItem data) {
		helper.getWritableDatabase().delete(TABLE, "item_key = ?", new String[] { String.valueOf(data.getKey()) });
	}

	@Override
	public synchronized void update(GameItem data) {
		helper.getWritableDatabase().update(TABLE, toValues(data), "item_key = ?", new String[] { String.valueOf(data.getKey()) });
	}

	@Override
	public synchronized GameItem query(Object keys) {
		List<GameItem> items = read("item_key = ?", new String[] { String.valueOf(keys) });
		// The primary key allows at most one match, and no match returns null.
		return items.isEmpty() ? null : items.get(0);
	}

	@Override
	public synchronized void close() {
		helper.close();
	}

	@Override
	public synchronized List<GameItem> queryAll() {
		return read(null, null);
	}

	private List<GameItem> read(String selection, String[] args) {
		List<GameItem> items = new ArrayList<GameItem>();
		// Rows come back in ascending operate_time order; a null selection reads every row.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { "data" }, selection, args, null, null, "operate_time");
		try {
			while (cursor.moveToNext()) {
				items.add(gson.fromJson(cursor.getString(0), GameItem.class));
			}
		} finally {
			cursor.close();
		}
		return items;
	}
}
