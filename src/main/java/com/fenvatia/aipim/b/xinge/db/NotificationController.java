package com.fenvatia.aipim.b.xinge.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息的存储
 */
public class NotificationController extends SQLiteOpenHelper {
	private static final String DB_NAME = "xg_notification.db";
	private static final String TB_NOTIFICATION = "t_notification";
	private static NotificationController instance;

	private NotificationController(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public static synchronized NotificationController getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationController(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TB_NOTIFICATION + " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UUID VARCHAR UNIQUE, TITLE VARCHAR, CONTENT VARCHAR, ACTIVITY VARCHAR, "
				+ "ACTION_TYPE INTEGER, UPDATE_TIME VARCHAR, GENERATE_TIME INTEGER, IS_READ INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第1版，无需升级
	}

	public synchronized void save(XGNotification notification) {
		getWritableDatabase().insert(TB_NOTIFICATION, null, getContentValues(notification));
	}

	public synchronized void update(XGNotification notification) {
		getWritableDatabase().update(TB_NOTIFICATION, getContentValues(notification), "UUID = ?",
				new String[] { notification.getUuid() });
	}

	public synchronized XGNotification findByUUId(String uuid) {
		List<XGNotification> list = query("UUID = ?", new String[] { uuid });
		return list.size() > 0 ? list.get(0) : null;
	}

	public synchronized List<XGNotification> findAll() {
		return query(null, null);
	}

	public synchronized int getUnReadCount() {
		return query("IS_READ = 0", null).size();
	}

	private List<XGNotification> query(String where, String[] args) {
		List<XGNotification> list = new ArrayList<XGNotification>();
		Cursor c = getReadableDatabase().query(TB_NOTIFICATION, new String[] { "UUID", "TITLE", "CONTENT",
				"ACTIVITY", "ACTION_TYPE", "UPDATE_TIME", "GENERATE_TIME", "IS_READ" }, where, args, null, null, null);
		while (c.moveToNext()) {
			XGNotification n = new XGNotification();
			n.setUuid(c.getString(0));
			n.setTitle(c.getString(1));
			n.setContent(c.getString(2));
			n.setActivity(c.getString(3));
			n.setNotificationActionType(c.getInt(4));
			n.setUpdate_time(c.getString(5));
			n.setGenerate_time(c.getLong(6));
			n.setRead(c.getInt(7) == 1);
			list.add(n);
		}
		c.close();
		return list;
	}

	private ContentValues getContentValues(XGNotification n) {
		ContentValues values = new ContentValues();
		values.put("UUID", n.getUuid());
		values.put("TITLE", n.getTitle());
		values.put("CONTENT", n.getContent());
		values.put("ACTIVITY", n.getActivity());
		values.put("ACTION_TYPE", n.getNotificationActionType());
		values.put("UPDATE_TIME", n.getUpdate_time());
		values.put("GENERATE_TIME", n.getGenerate_time());
		values.put("IS_READ", n.isRead() ? 1 : 0);
		return values;
	}
}
