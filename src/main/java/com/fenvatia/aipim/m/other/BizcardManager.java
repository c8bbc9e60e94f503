/*
 * Stores scanned business cards in one SQLite file, using four tables: cards in t_bizcard, their
 * typed values in t_field, groups in t_group, and card-to-group links in t_biz_group. The tables
 * are created and seeded on first open and patched on upgrade. One helper instance, handed out by
 * get(), also serves as the lock that nearly every method synchronizes on. A typical method opens
 * a database, queries it, maps cursor rows by column position into BBizcard, BField, BGroup or
 * BBizGroup objects, and often closes the helper again. Most list queries filter on IS_VALID = 1
 * and on the user name from MSyncConfig. A second path converts cards to and from flat code/value
 * string arrays and contacts-style data rows for synchronization, tracking changes through
 * SYNC_VERSION, NEED_SYNC and SYNC_THUMB_STATUS.
 */
package com.fenvatia.aipim.m.other;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.ixletra.singlepim.Account;
import com.ixletra.singlepim.AccountManager;
import com.ixletra.singlepim.SyncOperater;
import com.ixletra.singlepim.UploadImages;
import com.fenvatia.aipim.b.activity.BMainActivity;
import com.fenvatia.aipim.b.sync.BMapping;
import com.fenvatia.aipim.b.sync.BXmlDate;
import com.fenvatia.aipim.b.vo.BBizGroup;
import com.fenvatia.aipim.b.vo.BBizGroupList;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BBizcardList;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.b.vo.BFieldList;
import com.fenvatia.aipim.b.vo.BGroup;
import com.fenvatia.aipim.b.vo.BGroupList;
import com.fenvatia.aipim.b.vo.BMultiBizInfo;
import com.fenvatia.aipim.b.vo.data.BOrganization;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.config.MSyncConfig;
import com.fenvatia.aipim.m.util.Product;
import com.fenvatia.aipim.m.views.RecoImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import scan.bcr.ch.R;

/**
 * Extends SQLiteOpenHelper, so onCreate or onUpgrade runs inside the first getReadableDatabase or
 * getWritableDatabase call. The constructor is private, so get() decides which single instance
 * exists.
 */
public class BizcardManager extends SQLiteOpenHelper {
	private static final String tag = "BizcardManager";
	/**
	 * strStart and strEnd wrap the overflow values collected in getContactInfos before that text
	 * is Base64-encoded.
	 */
	private static final String strStart = "<root>";
	private static final String strEnd = "</root>";
	public static final String TB_BIZCARD = "t_bizcard";
	public static final String TB_FIELD = "t_field";
	public static final String TB_GROUP = "t_group";
	public static final String TB_BIZ_GROUP = "t_biz_group";
	/**
	 * Cards built by insertContactPoolArray are appended to this shared static list. It lives as
	 * long as the class and is visible to any caller.
	 */
	public static ArrayList<BBizcard> allbizcard = new ArrayList<>();
	/**
	 * These sort codes are turned into ORDER BY text by getBizcardOrderBy. Any other value falls
	 * back to CREATE_DATE DESC.
	 */
	public static final int SORT_TYPE_NAME_ASC = 1;
	public static final int SORT_TYPE_NAME_DESC = 2;
	public static final int SORT_TYPE_DATE_ASC = 3;
	public static final int SORT_TYPE_DATE_DESC = 4;
	public static final int SORT_TYPE_CORP_ASC = 5;
	public static final int SORT_TYPE_CORP_DESC = 6;
	/**
	 * System group ids. 0 to 4 are the built-in rows, and 30001 and 30003 are inserted explicitly
	 * by initData. Because _ID uses AUTOINCREMENT, groups added later get ids above 30003, which
	 * is why several queries treat _id > 30003 as user-created groups.
	 */
	public static final int BCR_GROUP_ID_ALL = 0;
	public static final int BCR_GROUP_ID_NONE = 1;
	public static final int BCR_GROUP_ID_COMMONLY = 2;
	public static final int BCR_GROUP_ID_LATELY = 3;
	public static final int BCR_GROUP_ID_MYCARD = 30001;
	public static final int BCR_GROUP_ID_UNDERLINE = 30002;
	public static final int BCR_GROUP_ID_MANAGENT = 30003;
	public static final int BCR_GROUP_ID_ADD = 4;
	/**
	 * Text form of the LATELY id, for concatenation into SQL strings.
	 */
	private static final String GROUP_ID_LATELY = String.valueOf(BCR_GROUP_ID_LATELY);
	/**
	 * Scratch handles shared by all methods. Each method reassigns them, and
	 * getAllBizcards(Cursor) reads whatever rdb was last assigned.
	 */
	private SQLiteDatabase rdb;
	private SQLiteDatabase wdb;

	/**
	 * Set by the first constructor call and then reused for string resources, the user name lookup
	 * and the content resolver.
	 */
	private static Context mContext;
	public static final String DB_FILENAME = "bcr.db2";
	/**
	 * The schema version depends on Product.REG_MARK. A build whose value yields a higher number
	 * than the stored version makes SQLiteOpenHelper call onUpgrade.
	 */
	private static final int DB_VERSION = 1000000014 + Product.REG_MARK * 10000;
	/**
	 * Single instance and shared lock. Static methods synchronize on it too, so get() must have
	 * run first; synchronized on a null reference throws NullPointerException.
	 */
	private static BizcardManager mDBHandler;
	public static int i = 0;
	/**
	 * When true, readGroupRets fills bizids and bizcount for every group it reads, which costs one
	 * extra query per group.
	 */
	public static boolean needBizCount = false;// 是否需要统计当前组的名片数目

	/**
	 * The context is kept in the static field, so the context of whichever call creates the
	 * instance is the one used afterwards.
	 */
	private BizcardManager(Context context) {
		super(context, DB_FILENAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: getBizcard reads this table by position 0 to 27 in exactly this
		// order. Older databases gain IMAGE_DEGREES and CONTACTS_ACCOUNT_NAME through ALTER TABLE,
		// which appends columns at the end, so positions 26 and 27 still match.
		String sql_create_02 = "CREATE  TABLE  IF NOT EXISTS "
				+ TB_BIZCARD
				+ " ("
				+ "'_ID' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL UNIQUE  DEFAULT 1, "
				+ "'TYPE'\t\t\t\t\tINTEGER DEFAULT 0, "// 0：名片，1：我的名片
				+ "'DISPLAY'\t\t\t\tINTEGER DEFAULT 0, "// 0：未显示，1：已显示
				+ "'CREATE_DATE'\t\t\tVARCHAR, "
				+ "'UPDATE_DATE'\t\t\tVARCHAR, "
				+ "'IMAGE_PATH' \t\t\tVARCHAR, " + "'ICON' \t\t\t\tBLOB, "
				+ "'EXPORTED' \t\t\tINTEGER DEFAULT 0, "// 导出到通讯录的联系人Id，0：还未输出
				+ "'SYNC_VCARD_STATUS'\tINTEGER DEFAULT 0, "// 0：没有VCARD，1：有VCARD
				+ "'SYNC_THUMB_STATUS'\tINTEGER DEFAULT 0, "// 0：没有THUMB图片，1：有THUMB图片
				+ "'SYNC_VERSION' \t\tINTEGER DEFAULT 0, "// 同步版本号
				+ "'VISIBLE_LEVEL'\t\tINTEGER DEFAULT 0, "// 可见级别
				+ "'IS_VALID' \t\t\tINTEGER DEFAULT 1, "// 0：logic-delete，1：valid
				+ "'PIM_USER' \t\t\tVARCHAR,"

				+ "'NOTE'\t\t\t\t\tVARCHAR,"// 備註
				+ "'PINYIN' \t\t\t\tVARCHAR,"// 名片名字拼音
				+ "'SORT_KEY_DATE' \t\tVARCHAR,"// 名片建立时間
				+ "'SORT_KEY_NAME' \t\tVARCHAR,"// 名片名字排序
				+ "'SORT_KEY_NAME_PINYIN' VARCHAR,"// 名片名字拼音排序
				+ "'SORT_KEY_COPY' \t\tVARCHAR,"// 公司排序
				+ "'SORT_KEY_COPY_PINYIN' VARCHAR,"// 公司拼音排序
				+ "'DISPLAY_NAME' \t\tVARCHAR,"// 名称
				+ "'DISPLAY_INFO_1' \t\tVARCHAR,"// 手机
				+ "'DISPLAY_INFO_2' \t\tVARCHAR,"// 公司
				+ "'DISPLAY_INFO_3' \t\tVARCHAR,"// 部门
				+ "'FILTER_STRING' \t\tVARCHAR,"// 过滤字段

				+ "'IMAGE_DEGREES'\t\tINTEGER DEFAULT 0,"
				+ "'CONTACTS_ACCOUNT_NAME'\t\tVARCHAR"
				+ " )";

		// getField reads these eight columns by position in this order, from _ID at 0 to
		// IMAGE_PATH at 7.
		String sql_create_03 = "CREATE  TABLE  IF NOT EXISTS "
				+ TB_FIELD
				+ " ("
				+ "'_ID' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL UNIQUE  DEFAULT 1, "
				+ "'BIZ_ID'\t\t\t\tINTEGER, "// 所属名片Id
				+ "'TYPE' \t\t\t\tINTEGER, "// 字段类型
				+ "'VALUE'\t\t\t\tVARCHAR, "// 字段值
				+ "'PINYIN'\t\t\t\tVARCHAR, "
				+ "'SORT_KEY'\t\t\t\tINTEGER DEFAULT 0, "
				+ "'IS_VALID' \t\t\tINTEGER DEFAULT 1, "// 0：logic-delete，1：valid
				+ "'IMAGE_PATH'\t\t\tVARCHAR " + ")";

		// readGroupRets reads _ID, NAME, SORT_KEY and IS_VALID by position 0 to 3 and the
		// remaining columns by name, so those first four must keep their places.
		String sql_create_04 = "CREATE TABLE IF NOT EXISTS " + TB_GROUP
				+ " (" +

				"_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 1, " +

				"NAME \t\t\tVARCHAR, " +

				"SORT_KEY \t\tINTEGER DEFAULT 4, " +

				"IS_VALID \t\tINTEGER DEFAULT 1, " +

				"PIM_USER\t\tVARCHAR," + // 分组所对应的用户名

				"PID \t\t\t\tINTEGER DEFAULT 1, " + // 父类ID

				"SGID \t\t\t\tINTEGER DEFAULT 0, " +

				"SPID \t\t\t\tINTEGER DEFAULT 0, " +

				"NEED_SYNC\tINTEGER DEFAULT 1," +

				"UPDATE_DATE\t\t\tVARCHAR" + " )";

		// readBizGroupRets reads _ID, BIZCARD_ID, GROUP_ID and IS_VALID by position 0 to 3.
		String sql_create_05 = "CREATE TABLE IF NOT EXISTS " + TB_BIZ_GROUP
				+ " (" +

				"_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 1, " +

				"BIZCARD_ID \tINTEGER NOT NULL  DEFAULT 1, " +

				"GROUP_ID \t\tINTEGER NOT NULL  DEFAULT 1, " +

				"IS_VALID \t\tINTEGER DEFAULT 1" + " )";

		// The four CREATE statements commit together. initData then seeds the default groups in
		// its own transaction.
		db.beginTransaction();
		db.execSQL(sql_create_02);// 新建名片夹数据库
		db.execSQL(sql_create_03);// 新建字段数据库
		db.execSQL(sql_create_04);// 新建分组数据库
		db.execSQL(sql_create_05);// 新建名片和分组的关系数据库
		db.setTransactionSuccessful();
		db.endTransaction();
		initData(db);
	}

	/**
	 * Rewrites the built-in group rows 0, 2, 3, 4 and 1 to fixed values. update only changes rows
	 * that already exist; id 4 is never inserted by initData, so it stays absent unless something
	 * else created it.
	 */
	private void updateinit(SQLiteDatabase db) {
		synchronized (mDBHandler) {
			db.beginTransaction();

			ContentValues values = new ContentValues();
			// Setting _ID to its own value leaves the key unchanged. Each later put adds one more
			// column to the same ContentValues, so the update at the end of this run writes all
			// ten columns.
			values.put("_ID", BCR_GROUP_ID_ALL);
			String where = "_ID = " + BCR_GROUP_ID_ALL;
			db.update(TB_GROUP, values, where, null);

			values.put("NAME", "所有");
			db.update(TB_GROUP, values, where, null);

			values.put("SORT_KEY", "0");
			db.update(TB_GROUP, values, where, null);

			values.put("IS_VALID", "1");
			db.update(TB_GROUP, values, where, null);

			values.put("PIM_USER", "SYSTEM");
			db.update(TB_GROUP, values, where, null);

			values.put("PID", "0");
			db.update(TB_GROUP, values, where, null);

			values.put("SGID", "0");
			db.update(TB_GROUP, values, where, null);

			values.put("SPID", "0");
			db.update(TB_GROUP, values, where, null);

			values.put("NEED_SYNC", "0");
			db.update(TB_GROUP, values, where, null);

			values.put("UPDATE_DATE", "NULL");
			db.update(TB_GROUP, values, where, null);

			// The remaining system rows are filled completely first and then written with a single
			// update each.
			ContentValues values1 = new ContentValues();
			values1.put("_ID", BCR_GROUP_ID_COMMONLY);
			String where1 = "_ID = " + BCR_GROUP_ID_COMMONLY;
			values1.put("NAME", "常用");

			values1.put("SORT_KEY", "1");
			values1.put("IS_VALID", "1");
			values1.put("PIM_USER", "SYSTEM");
			values1.put("PID", "0");
			values1.put("SGID", "0");
			values1.put("SPID", "0");
			values1.put("NEED_SYNC", "0");
			values1.put("UPDATE_DATE", "NULL");

			db.update(TB_GROUP, values1, where1, null);

			ContentValues values2 = new ContentValues();
			values2.put("_ID", GROUP_ID_LATELY);
			String where2 = "_ID = " + GROUP_ID_LATELY;
			values2.put("NAME", "最近");

			values2.put("SORT_KEY", "1");
			values2.put("IS_VALID", "1");
			values2.put("PIM_USER", "SYSTEM");
			values2.put("PID", "0");
			values2.put("SGID", "0");
			values2.put("SPID", "0");
			values2.put("NEED_SYNC", "0");
			values2.put("UPDATE_DATE", "NULL");
			db.update(TB_GROUP, values2, where2, null);

			ContentValues values3 = new ContentValues();
			values3.put("_ID", BCR_GROUP_ID_ADD);
			String where3 = "_ID = " + BCR_GROUP_ID_ADD;
			values3.put("NAME", "NULL");

			// 2147483647 is Integer.MAX_VALUE, so this row sorts last under SORT_KEY ASC. The
			// ungrouped row below uses MAX_VALUE minus 1 and sorts just before it.
			values3.put("SORT_KEY", "2147483647");
			values3.put("IS_VALID", "1");
			values3.put("PIM_USER", "SYSTEM");
			values3.put("PID", "0");
			values3.put("SGID", "0");
			values3.put("SPID", "0");
			values3.put("NEED_SYNC", "0");
			values3.put("UPDATE_DATE", "NULL");
			db.update(TB_GROUP, values3, where3, null);

			ContentValues values4 = new ContentValues();
			values4.put("_ID", BCR_GROUP_ID_NONE);
			String where4 = "_ID = " + BCR_GROUP_ID_NONE;
			values4.put("NAME", "未分组");

			values4.put("SORT_KEY", "2147483646");
			values4.put("IS_VALID", "1");
			values4.put("PIM_USER", "SYSTEM");
			values4.put("PID", "0");
			values4.put("SGID", "0");
			values4.put("SPID", "0");
			values4.put("NEED_SYNC", "0");
			values4.put("UPDATE_DATE", "NULL");
			db.update(TB_GROUP, values4, where4, null);

			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		updateinit(db);
		// INSERT OR IGNORE leaves any existing 30001 or 30003 row untouched. The two updates then
		// move links from the LATELY group (3) to the ungrouped group (1) and mark group 3
		// invalid.
		if (oldVersion < DB_VERSION) {
			// 新增默认组（我的名片，组管理），ID分别为30001，30003

			String create_mycard = "INSERT OR IGNORE INTO 't_group' VALUES(" + BCR_GROUP_ID_MYCARD + ",'"
					+ mContext.getResources().getString(R.string.b_sql_mycard)
					+ "', 0, 1, " + "'SYSTEM', 0, 0, 0, 0, NULL);";
			String create_management = "INSERT OR IGNORE INTO 't_group' VALUES("
					+ BCR_GROUP_ID_MANAGENT
					+ ", '"
					+ mContext.getResources().getString(R.string.b_sql_groupmanagement)
					+ "', " + "2147483647, 1, 'SYSTEM', 0, 0, 0, 0, NULL);";
			String sql_1 = "UPDATE t_biz_group SET GROUP_ID='1' "
					+ "WHERE GROUP_ID = " + GROUP_ID_LATELY;
			String sql_2 = "UPDATE t_group SET IS_VALID=0 " + "WHERE _ID = 3";
			db.execSQL(create_mycard);
			db.execSQL(create_management);
			db.execSQL(sql_1);
			db.execSQL(sql_2);
		}

		String sql_1 = "ALTER TABLE t_group ADD  COLUMN PIM_USER   VARCHAR(50)";
		String sql_2 = "ALTER TABLE t_group ADD  COLUMN PID \t\t\t\tINTEGER DEFAULT 1";
		String sql_3 = "ALTER TABLE t_group ADD  COLUMN SGID \t\t\t\tINTEGER DEFAULT 0";
		String sql_4 = "ALTER TABLE t_group ADD  COLUMN SPID \t\t\t\tINTEGER DEFAULT 0 ";
		String sql_5 = "ALTER TABLE t_group ADD  COLUMN NEED_SYNC\tINTEGER DEFAULT 1";
		String sql_6 = "ALTER TABLE t_group ADD  COLUMN UPDATE_DATE\t\t\tVARCHAR(50) ";

		// ALTER TABLE ... ADD COLUMN throws SQLiteException when the column already exists.
		// Catching it per statement lets the others still run. For example, a table that already
		// has PIM_USER but lacks PID fails on sql_1 and still gets PID from sql_2.
		for (String sql : new String[] { sql_1, sql_2, sql_3, sql_4, sql_5, sql_6 }) {
			try {
				db.execSQL(sql);
			} catch (SQLiteException e) {
			}
		}

		// 对数据库重新排序，使姓名在第一个
		ContentValues values = new ContentValues();
		// Every field first gets Integer.MAX_VALUE, then each known type receives its key from
		// BField.getSortKeyByType. A type not listed here, such as 99, keeps MAX_VALUE and
		// therefore sorts after all listed types under the "SORT_KEY ASC, TYPE ASC" order used by
		// field queries.
		values.put("SORT_KEY", Integer.MAX_VALUE);
		String where = null;
		db.update(TB_FIELD, values, where, null);

		where = "TYPE = 1";
		values.put("SORT_KEY", BField.getSortKeyByType(1));
		db.update(TB_FIELD, values, where, null);

		where = "TYPE = 16";
		values.put("SORT_KEY", BField.getSortKeyByType(16));
		db.update(TB_FIELD, values, where, null);

		where = "TYPE = 7";
		values.put("SORT_KEY", BField.getSortKeyByType(7));
		db.update(TB_FIELD, values, where, null);

		where = "TYPE = 6";
		values.put("SORT_KEY", BField.getSortKeyByType(6));
		db.update(TB_FIELD, values, where, null);

		where = "TYPE = 4";
		values.put("SORT_KEY", BField.getSortKeyByType(4));
		db.update(TB_FIELD, values, where, null);

		where = "TYPE = 14";
		values.put("SORT_KEY", BField.getSortKeyByType(14));
		db.update(TB_FIELD, values, where, null);

		where = "TYPE = 15";
		values.put("SORT_KEY", BField.getSortKeyByType(15));
		db.update(TB_FIELD, values, where, null);

		where = "TYPE = 20";
		values.put("SORT_KEY", BField.getSortKeyByType(20));
		db.update(TB_FIELD, values, where, null);

		where = "TYPE = 18";
		values.put("SORT_KEY", BField.getSortKeyByType(18));
		db.update(TB_FIELD, values, where, null);

		where = "TYPE = 21";
		values.put("SORT_KEY", BField.getSortKeyByType(21));
		db.update(TB_FIELD, values, where, null);

		where = "TYPE = 8";
		values.put("SORT_KEY", BField.getSortKeyByType(8));
		db.update(TB_FIELD, values, where, null);

		where = "TYPE = 9";
		values.put("SORT_KEY", BField.getSortKeyByType(9));
		db.update(TB_FIELD, values, where, null);

		where = "TYPE = 36";
		values.put("SORT_KEY", BField.getSortKeyByType(36));
		db.update(TB_FIELD, values, where, null);

		// Same pattern as the loop above: the add fails quietly when the column is already
		// present.
		try {
			// 增加名片图片旋转度字段
			db.execSQL("ALTER TABLE 't_bizcard' ADD COLUMN 'IMAGE_DEGREES' INTEGER DEFAULT 0");
		} catch (SQLiteException e) {
		}

		try {
			// 增加联系人账户名字段
			db.execSQL("ALTER TABLE 't_bizcard' ADD COLUMN 'CONTACTS_ACCOUNT_NAME' VARCHAR");
		} catch (SQLiteException e) {
		}
	}

	/**
	 * Double-checked creation: the unsynchronized null test skips the lock once the instance
	 * exists, and the second test inside the lock stops two threads from both constructing one.
	 */
	public static BizcardManager get(Context context) {
		if (mDBHandler == null) {
			synchronized (BizcardManager.class) {
				if (mDBHandler == null) {
					BizcardManager temp = new BizcardManager(context);
					mDBHandler = temp;
				}
			}
		}
		return mDBHandler;
	}

	/**
	 * Seeds the built-in groups with fixed ids and SORT_KEYs. Under SORT_KEY ASC the order is
	 * my-card (0), all (1), favorites (3), then user groups, ungrouped (MAX-1) and management
	 * (MAX). getAllGroups and getBizEditGroups rely on that first/last placement.
	 */
	private void initData(SQLiteDatabase db) {
		db.beginTransaction();
		// 设置默认分组
		String sql_1 = "INSERT INTO 't_group' VALUES(0,'"
				+ mContext.getResources().getString(R.string.b_sql_allcard)
				+ "', 1, 1 ,"
				+ " 'SYSTEM', 0, 0, 0, 0, NULL);";

		String sql_2 = "INSERT INTO 't_group' VALUES(2,'"
				+ mContext.getResources().getString(R.string.b_sql_favorite)
				+ "', 3, 1,'SYSTEM', 0, 0, 0, 0, NULL);";

		String create_mycard = "INSERT INTO 't_group' VALUES(" + BCR_GROUP_ID_MYCARD + ",'"
				+ mContext.getResources().getString(R.string.b_sql_mycard)
				+ "', 0, 1, " + "'SYSTEM', 0, 0, 0, 0, NULL);";
		String create_management = "INSERT INTO 't_group' VALUES(" + BCR_GROUP_ID_MANAGENT
				+ ", '" + mContext.getResources().getString(R.string.b_sql_groupmanagement)
				+ "', " + "2147483647, 1, 'SYSTEM', 0, 0, 0, 0, NULL);";
		String sql_4 = "INSERT INTO 't_group' VALUES(1,'"
				+ mContext.getResources().getString(R.string.b_sql_Ungrouped)
				+ "', 2147483646, 1, 'SYSTEM', 0, 0, 0, 0, NULL);";
		// Explicit ids are inserted, so execution order does not change any keys. Inserting 30001
		// and 30003 raises the AUTOINCREMENT counter above 30003.
		db.execSQL(create_mycard);
		db.execSQL(sql_2);
		db.execSQL(sql_1);
		db.execSQL(create_management);
		db.execSQL(sql_4);

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 初始化删除数据,复位所有表
	 * 
	 * @param initDefaultGroup true:保留默认分组
	 * @return boolean true:succeed
	 */
	public boolean empty(boolean initDefaultGroup) {
		// The whole reset runs in one transaction and then closes the helper, so the next call
		// opens a fresh handle.
		synchronized (mDBHandler) {
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();
			wdb.delete(TB_BIZCARD, null, null);
			wdb.delete(TB_FIELD, null, null);
			wdb.delete(TB_BIZ_GROUP, null, null);
			// With initDefaultGroup true, only groups above id 4 other than 30001 and 30003 are
			// removed. For example, 2 and 30003 survive and 30004 is deleted. With false, the null
			// where clause removes every group row.
			String where = "_ID > " + BCR_GROUP_ID_ADD + " AND _ID <> " + BCR_GROUP_ID_MYCARD
					+ " AND _ID <> " + BCR_GROUP_ID_MANAGENT;
			if (!initDefaultGroup) {
				where = null;
			}
			wdb.delete(TB_GROUP, where, null);
			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
			return true;
		}
	}

	@Override
	public void close() {
		// Locked so the helper cannot be closed in the middle of another method's query on a
		// shared handle.
		synchronized (mDBHandler) {
			super.close();
		}
	}

	/**
	 * 返回名片夹列表
	 * 
	 * @return BBizcardList
	 */
	public static BBizcardList getBizcardList(SQLiteDatabase db) {
		// Reads every t_bizcard row, including invalid ones and those of any user, from the
		// caller's database. parseBizcards loads each card's valid fields and closes the cursor
		// itself, so the isClosed check then skips.
		synchronized (mDBHandler) {
			Log.w(tag, "getBizcardList");
			Cursor rets = db.query(TB_BIZCARD, null, null, null, null, null,
					null);
			BBizcardList bizcardList = parseBizcards(rets, db);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			return bizcardList;
		}
	}

	/**
	 * 返回有效的分组列表
	 * 
	 * @param SQLiteDatabase
	 *            db 数据库
	 * @return BGroupList 分组列表
	 */
	public static BGroupList getGroupList(SQLiteDatabase db) {
		// Works on a caller-supplied database without a user filter. parseGroups drops the id 4
		// row and closes the cursor.
		synchronized (mDBHandler) {
			Log.w(tag, "getGroupList");
			String where = "IS_VALID = 1";
			String order = "SORT_KEY asc";
			Cursor rets = db.query(TB_GROUP, null, where, null, null, null,
					order);
			BGroupList groups = parseGroups(rets);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			return groups;
		}
	}

	public static BBizGroupList getBizGroupList(SQLiteDatabase db) {
		// Returns only valid link rows, in table order, across all cards and groups.
		synchronized (mDBHandler) {
			Log.w(tag, "getBizGroupList");
			String where = "IS_VALID = 1";
			Cursor rets = db.query(TB_BIZ_GROUP, null, where, null, null, null,
					null);
			BBizGroupList groups = parseBizGroups(rets);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			return groups;
		}
	}

	/**
	 * 通知相关model更新相关显示
	 */
	private void notifyChange() {
		// Calls update on a content URI, which is handled by whatever provider the app registers
		// for that authority.
		ContentResolver cr = mContext.getContentResolver();
		Uri uri = Uri.parse("content://scan.bcr.ch/bizcard/notifyChange");
		cr.update(uri, null, null, null);
	}

	/**
	 * 向名片夹中追加一个名片夹群组
	 * 
	 * @param BGroup
	 *            group 名片夹群组（名片夹）
	 * @return long 名片夹ID（失败返回:-1）
	 */
	public long addGroup(BGroup group) {
		// Setting needSync to 1 before the insert makes getSyncGroups pick the new group up.
		// SQLiteDatabase.insert returns -1 when the row cannot be written, and that value is
		// returned unchanged.
		synchronized (mDBHandler) {
			Log.w(tag, "addGroup");
			long ret = -1;
			wdb = mDBHandler.getWritableDatabase();
			group.needSync = 1;
			ret = wdb.insert(TB_GROUP, null, group.getContentValues());
			this.close();
			return ret;
		}
	}

	/**
	 * 删除分组信息
	 * 
	 * @param BGroup
	 *            group 待删除的分组
	 */
	public void deleteGroup(BGroup group) {
		// A logical delete: the group row is kept with IS_VALID 0 and NEED_SYNC 1, so the removal
		// can still be sent by sync. All of its card links are then invalidated.
		synchronized (mDBHandler) {
			Log.w(tag, "deleteGroup");
			wdb = mDBHandler.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("is_valid", 0);
			values.put("NEED_SYNC", 1);

			String where = "_id = " + group.id;
			wdb.update(TB_GROUP, values, where, null);

			ContentValues values1 = new ContentValues();
			values1.put("is_valid", 0);
			where = "GROUP_ID = " + group.id;
			wdb.update(TB_BIZ_GROUP, values1, where, null);
			this.close();
		}
	}

	/**
	 * 检查名片夹群组名字的重复性
	 * 
	 * @param String
	 *            name 检查名字
	 * @return boolean flag 是否重复 true:重复 false:未重复
	 */
	public boolean groupExists(String name) {
		// The name is bound as a parameter, but the user name is concatenated into the SQL.
		// String.valueOf turns a null name into the text "null", which is then compared literally.
		synchronized (mDBHandler) {
			Log.w(tag, "groupExists");
			boolean flag = false;
			rdb = mDBHandler.getReadableDatabase();
			String where = "IS_VALID = 1 AND NAME = ? AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";
			Cursor cursor = rdb.query(TB_GROUP,
					new String[] { "_ID" }, where, new String[] { String.valueOf(name) }, null,
					null, null);
			if (cursor.getCount() > 0) {
				flag = true;
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			close();
			return flag;
		}
	}

	/**
	 * 修改名片夹信息
	 * 
	 * @param BGroup
	 *            group 名片夹对象
	 */
	public void updateGroup(BGroup group) {
		// Overwrites the row with the object's full ContentValues and flags it for sync, just as
		// addGroup does.
		synchronized (mDBHandler) {
			Log.w("tag", "updateGroup");
			wdb = mDBHandler.getWritableDatabase();
			String where = "_id = " + group.id;
			group.needSync = 1;
			wdb.update(TB_GROUP, group.getContentValues(), where, null);
			this.close();
		}
	}

	/**
	 * 返回名片夹群组列表
	 * 
	 * @return BGroupList 名片夹列表
	 */
	public BGroupList getAllGroups() {
		// Returns valid groups of the current user plus SYSTEM groups, sorted by SORT_KEY. It then
		// puts localized names on the first and last entries, assuming those are the my-card
		// (SORT_KEY 0) and management (SORT_KEY MAX) groups. An empty list makes get(0) throw; the
		// catch logs that and returns the list as it stands.
		synchronized (mDBHandler) {
			Log.w(tag, "getAllGroups");
			BGroupList groups = null;
			try {

				rdb = mDBHandler.getReadableDatabase();

				String where = "(PIM_USER = '"
						+ MSyncConfig.getUserName(mContext)
						+ "' OR PIM_USER = 'SYSTEM') AND IS_VALID = 1";

				String order = "SORT_KEY asc";
				Cursor rets = rdb
						.query(TB_GROUP, null, where, null, null, null, order);
				groups = parseGroups(rets);
				if (rets != null && !rets.isClosed()) {
					rets.close();
				}
				this.close();
				BGroup bg = groups.get(0);
				bg.name = mContext.getResources().getString(R.string.b_sql_mycard);
				groups.remove(0);
				groups.add(0, bg);
				BGroup bg1 = groups.get(groups.size() - 1);
				bg1.name = mContext.getResources().getString(R.string.b_sql_groupmanagement);
				groups.remove(groups.size() - 1);
				// Removing and re-adding at the same index leaves the order unchanged; only the
				// renamed object is put back.
				groups.add(groups.size(), bg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return groups;
		}
	}

	/**
	 * 返回当前用户建立的分组列表<br>
	 * 说明：组管理界面里面数据表显示用
	 * 
	 * @return BGroupList 名片夹列表
	 */
	public BGroupList getroups() {
		// Returns the current user's valid groups with ids above 30003, meaning groups created
		// after the seeded ones, without localization or id 4 filtering.
		synchronized (mDBHandler) {
			Log.w(tag, "getroups");
			rdb = mDBHandler.getReadableDatabase();
			String where = "is_valid = 1 AND ( _id > 30003)AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";
			String order = "SORT_KEY ASC";
			Cursor rets = rdb.query(TB_GROUP, null, where, null, null, null,
					order);
			BGroupList groups = cursor2Groups(rets);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			this.close();
			return groups;
		}
	}

	/**
	 * 返回当前用户建立的分组ID列表
	 * 
	 * @return ArrayList<String> 分组ID列表
	 */
	public ArrayList<String> getGroupsNumbers() {
		// Same selection as getroups, reduced to the id column as strings. parseGroupsId closes
		// the cursor before the check below runs.
		synchronized (mDBHandler) {
			Log.w(tag, "getGroupsNumbers");
			rdb = mDBHandler.getReadableDatabase();

			String where = "is_valid = 1 AND ( _id > 30003)AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";

			String order = "SORT_KEY ASC";
			Cursor rets = rdb.query(TB_GROUP, null, where, null, null, null,
					order);
			ArrayList<String> group_id_size = parseGroupsId(rets);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			this.close();
			return group_id_size;
		}
	}

	/**
	 * 取到组id
	 */
	private static ArrayList<String> parseGroupsId(Cursor rets) {
		// Reads column 0 of each row, which is _ID because the caller queries all columns in table
		// order. The cursor is closed before returning.
		ArrayList<String> groups = new ArrayList<String>();
		if (rets.getCount() > 0) {
			for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {
				groups.add(readGroupRetsId(rets));
			}
		}
		rets.close();
		return groups;
	}

	/**
	 * 取得分组查询結果中当前行的分组ID
	 * 
	 * @param Cursor
	 *            rets sql結果
	 * @return String 分组ID
	 */
	private static String readGroupRetsId(Cursor rets) {
		// Column 0 is _ID as long as the query keeps the table's column order.
		String id = String.valueOf(rets.getInt(0));
		return id;
	}

	/**
	 * 返回“我的名片”组和用户建立的所有组
	 */
	public BGroupList getMyOrGroups() {
		// Selects the my-card group plus every group above 30003 whatever its PIM_USER, ordered by
		// SORT_KEY, so my-card (SORT_KEY 0) comes first.
		synchronized (mDBHandler) {
			Log.w(tag, "getMyOrGroups");
			rdb = mDBHandler.getReadableDatabase();
			String where = "is_valid = 1 and (_id = 30001 or _id > 30003)";
			String order = "SORT_KEY ASC";
			Cursor rets = rdb.query(TB_GROUP, null, where, null, null, null,
					order);
			BGroupList groups = cursor2Groups(rets);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			this.close();
			return groups;
		}
	}

	/**
	 * get User Groups
	 * 
	 * @return BGroupList
	 */
	public BGroupList getUserGroups() {
		// Reads the user's and the SYSTEM groups, then drops LATELY and moves the my-card group to
		// the front and the management group to the end, each with its localized name.
		synchronized (mDBHandler) {
			Log.w(tag, "getUserGroups");
			rdb = mDBHandler.getReadableDatabase();
			// 返回SYSTEM及当前用户名的分组
			String where = "IS_VALID = 1 AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext)
					+ "' OR PIM_USER = 'SYSTEM'";
			String order = "SORT_KEY asc";
			Cursor rets = rdb.query(TB_GROUP, null, where, null, null, null,
					order);

			BGroupList groups = parseGroups(rets);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}

			try {
				BGroup bgmycard = null;
				BGroup bgmanage = null;

				// Removing through the iterator is the only way to delete during this loop without
				// a ConcurrentModificationException.
				for (Iterator<BGroup> sListIterator = groups.iterator(); sListIterator
						.hasNext();) {
					BGroup e = sListIterator.next();
					if ((int) e.id == BCR_GROUP_ID_LATELY) {
						sListIterator.remove();// 将最近分组从list中移除
					} else if ((int) e.id == BCR_GROUP_ID_MYCARD) {
						bgmycard = e;
						bgmycard.name = mContext.getResources().getString(
								R.string.b_sql_mycard);
						sListIterator.remove();
					} else if ((int) e.id == BCR_GROUP_ID_MANAGENT) {
						bgmanage = e;
						bgmanage.name = mContext.getResources().getString(R.string.b_sql_groupmanagement);
						sListIterator.remove();
					}
				}
				if (bgmycard != null) {
					groups.add(0, bgmycard);
				}
				if (bgmanage != null) {
					groups.add(groups.size(), bgmanage);
				}
			} catch (Exception e) {
				System.out.println("" + e);
			}

			return groups;
		}
	}

	/**
	 * get User Move Groups
	 * 
	 * @return BGroupList
	 */
	public BGroupList getUserMoveGroups() {
		// Keeps only groups a card can be moved into: it removes the my-card, management,
		// ungrouped, all, favorites and lately ids, leaving user groups in SORT_KEY order.
		synchronized (mDBHandler) {
			Log.w(tag, "getUserMoveGroups");
			rdb = mDBHandler.getReadableDatabase();
			// 返回SYSTEM及当前用户名的分组
			String where = "IS_VALID = 1 AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext)
					+ "' OR PIM_USER = 'SYSTEM'";
			String order = "SORT_KEY asc";
			Cursor rets = rdb.query(TB_GROUP, null, where, null, null, null,
					order);

			BGroupList groups = parseGroups(rets);
			// parseGroups already closes the cursor, so this extra close applies only while a sync
			// is running and finds it closed.
			if (BMainActivity.isSycning) {
				if (rets != null && !rets.isClosed()) {
					rets.close();
				}
			}
			try {
				for (Iterator<BGroup> sListIterator = groups.iterator(); sListIterator
						.hasNext();) {
					BGroup e = sListIterator.next();
					if ((int) e.id == BCR_GROUP_ID_MYCARD) {
						sListIterator.remove();// 移除我的名片组
					} else if ((int) e.id == BCR_GROUP_ID_MANAGENT) {
						sListIterator.remove();// 移除组管理组
					} else if ((int) e.id == BCR_GROUP_ID_NONE) {
						sListIterator.remove();// 移除未分组组
					} else if ((int) e.id == BCR_GROUP_ID_ALL) {
						sListIterator.remove();// 移除所有组
					} else if ((int) e.id == BCR_GROUP_ID_COMMONLY) {
						sListIterator.remove();// 移除常用组
					} else if ((int) e.id == BCR_GROUP_ID_LATELY) {
						sListIterator.remove();// 移除最近组
					}
				}

				return groups;
			} catch (Exception e) {
				System.out.println("" + e);
			}

			return groups;
		}
	}

	/**
	 * 名片编辑用的分组列表：用户组前加“所有”，后加“常用”和“未分组”
	 * 
	 * @return BGroupList
	 */
	public BGroupList getBizEditGroups() {
		// Groups with id above 4 include 30001, 30003 and user groups. remove(0) drops the first
		// row, the my-card group with SORT_KEY 0, and needs at least one row or it throws
		// IndexOutOfBoundsException. The all group then goes in front, and favorites and ungrouped
		// are appended.
		synchronized (mDBHandler) {
			Log.w(tag, "getBizEditGroups");
			rdb = mDBHandler.getReadableDatabase();
			String where = "is_valid = 1 and _id > 4";
			String order = "SORT_KEY ASC";
			Cursor rets = rdb.query(TB_GROUP, null, where, null, null, null,
					order);
			BGroupList groups = cursor2Groups(rets);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			groups.remove(0);
			groups.add(0, new BGroup(mContext, BCR_GROUP_ID_ALL, mContext.getString(R.string.b_sql_allcard)));
			groups.add(groups.size(), new BGroup(mContext, BCR_GROUP_ID_COMMONLY, mContext.getString(R.string.group_type_favorites)));
			groups.add(groups.size(), new BGroup(mContext, BCR_GROUP_ID_NONE, mContext.getString(R.string.group_type_none)));
			return groups;
		}
	}

	/**
	 * 取得分组查询結果列表
	 * 
	 * @param Cursor
	 *            rets sql結果
	 * @return BGroupList 分组列表
	 */
	private BGroupList cursor2Groups(Cursor rets) {
		// Unlike parseGroups, this keeps every row, including id 4, and leaves the cursor open for
		// the caller to close.
		BGroupList groups = new BGroupList();
		if (rets.getCount() > 0) {
			for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {
				groups.add(readGroupRets(rets));
			}
		}
		return groups;
	}

	/**
	 * 取得分组查询結果列表（不含ID为4的组）
	 * 
	 * @param Cursor
	 *            rets sql結果
	 * @return BGroupList 名片夹列表
	 */
	private static BGroupList parseGroups(Cursor rets) {
		// Each row is read once to test its id and again to add it. Any exception ends the loop
		// silently and returns the groups collected so far.
		BGroupList groups = new BGroupList();
		try {
			if (rets.getCount() > 0) {
				for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {
					if (readGroupRets(rets).id != BCR_GROUP_ID_ADD) {
						groups.add(readGroupRets(rets));
					}
				}
			}
			rets.close();
		} catch (Exception e) {
		}
		return groups;
	}

	/**
	 * 取得名片夹群组查询結果列表中的一個名片夹内容
	 * 
	 * @param Cursor
	 *            rets sql結果
	 * @return BGroup 名片夹
	 */
	private static BGroup readGroupRets(Cursor rets) {
		// Built-in groups 0 to 3 get localized names from resources, overriding the stored NAME,
		// and group 0 starts focused.
		Log.w(tag, "readGroupRets");
		BGroup group = new BGroup(mContext);
		group.id = rets.getInt(0);
		group.name = rets.getString(1);
		group.sortKey = rets.getInt(2);
		group.isValid = rets.getInt(3);

		group.pid = rets.getInt(rets.getColumnIndex("PID"));
		group.spid = rets.getInt(rets.getColumnIndex("SPID"));
		group.sgid = rets.getInt(rets.getColumnIndex("SGID"));
		group.updateDate = rets.getString(rets
				.getColumnIndex("UPDATE_DATE"));
		group.needSync = rets.getInt(rets
				.getColumnIndex("NEED_SYNC"));
		group.pimUser = rets.getString(rets
				.getColumnIndex("PIM_USER"));
		// getBizcardsByGroupIds with sort type 0 falls to the default CREATE_DATE DESC order. It
		// re-enters the mDBHandler lock, which is reentrant, so this nested call does not block.
		if (needBizCount) {
			group.bizids = get(mContext).getBizcardsByGroupIds(group.id, 0);
			group.bizcount = group.bizids.size();
		}
		if (group.id == BCR_GROUP_ID_ALL) {
			group.isFocused = true;
		}
		switch ((int) group.id) {
		case BCR_GROUP_ID_ALL:
			group.name = mContext.getString(R.string.b_sql_allcard);
			break;
		case BCR_GROUP_ID_NONE:
			group.name = mContext.getString(R.string.group_type_none);
			break;
		case BCR_GROUP_ID_COMMONLY:
			group.name = mContext.getString(R.string.b_sql_favorite);
			break;
		case BCR_GROUP_ID_LATELY:
			group.name = mContext.getString(R.string.group_type_lately);
			break;
		default:
			break;
		}
		return group;
	}

	/**
	 * 将名片加入到常用组中
	 * 
	 * @param long
	 *            id 需要加入常用的名片
	 */
	public void addBizGroupCommonly(long id) {
		// Update first, insert only if no row matched. This keeps one row per card/favorites pair
		// and rewrites a previously invalidated row instead of adding a duplicate.
		synchronized (mDBHandler) {
			Log.w(tag, "addBizGroupCommonly");
			BBizGroup bizGroup = new BBizGroup();
			bizGroup.groupId = BCR_GROUP_ID_COMMONLY;
			bizGroup.bizId = id;

			String where = "GROUP_ID = 2 AND BIZCARD_ID = " + id;
			wdb = mDBHandler.getWritableDatabase();
			if (wdb.update(TB_BIZ_GROUP, bizGroup.getContentValues(), where,
					null) < 1) {
				wdb.insert(TB_BIZ_GROUP, null, bizGroup.getContentValues());
			}
			this.close();
		}
	}

	/**
	 * 将名片从常用组中移除
	 * 
	 * @param long
	 *            id 名片Id
	 */
	public void deleteBizGroupCommonly(long id) {
		// Logical removal: the link row stays with IS_VALID 0, and addBizGroupCommonly can revive
		// it later.
		synchronized (mDBHandler) {
			Log.w(tag, "deleteBizGroupCommonly");
			String where = "GROUP_ID = 2 AND BIZCARD_ID = " + id;

			ContentValues values = new ContentValues();
			values.put("IS_VALID", 0);
			wdb = mDBHandler.getWritableDatabase();
			wdb.update(TB_BIZ_GROUP, values, where, null);
			this.close();
		}
	}

	/**
	 * 判断该名片是否常用
	 * 
	 * @param long
	 *            id 名片Id
	 * @return boolean true:常用 false：不常用
	 */
	public boolean isCommonly(long id) {
		// Unlike most readers here, it leaves the helper open after the query.
		synchronized (mDBHandler) {
			Log.w(tag, "isCommonly");
			boolean result = false;
			String where = "GROUP_ID = 2 AND BIZCARD_ID = " + id + " AND IS_VALID = 1";
			rdb = mDBHandler.getReadableDatabase();
			Cursor rets = rdb.query(TB_BIZ_GROUP,
					new String[] { "_ID" }, where, null, null,
					null, null);
			if (rets.getCount() > 0) {
				result = true;
			}
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			return result;
		}
	}

	/**
	 * 根据名片Id和组Id，将其移出该组
	 * 
	 * @param long
	 *            groupId 组id
	 * @param long
	 *            bizId 名片id
	 */
	public void deleteBizGroupById(long groupId, long bizId) {
		// Invalidates one link and does not close the helper.
		synchronized (mDBHandler) {
			Log.w(tag, "deleteBizGroupById");
			String where = "GROUP_ID = " + groupId + " AND BIZCARD_ID = " + bizId;

			ContentValues values = new ContentValues();
			values.put("IS_VALID", 0);
			wdb = mDBHandler.getWritableDatabase();
			wdb.update(TB_BIZ_GROUP, values, where, null);
		}
	}

	/**
	 * 更新名片图片旋转度
	 * 
	 * @param bizcardId
	 * @param degress
	 * @return true:已更新
	 */
	public boolean setImageDegress(long bizcardId, int degress) {
		// Returns true when at least one row had that id. update reports the number of rows it
		// changed.
		synchronized (mDBHandler) {
			Log.w(tag, "setImageDegress");
			boolean result = false;
			wdb = mDBHandler.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("IMAGE_DEGREES", degress);
			int num = wdb.update(TB_BIZCARD, values, "_ID = " + bizcardId, null);

			if (num > 0) {
				result = true;
			}
			this.close();
			return result;
		}
	}

	/**
	 * 批量存储内容中名字检察
	 * 
	 * @param BMultiBizInfo
	 *            bizIds 查找对象列表
	 * @return int 第一個沒找到名字的index
	 */
	public int checkingAllName(BMultiBizInfo bizIds) {
		// Returns the index of the first card whose valid name fields (TYPE 1) are missing or join
		// to blank text, or -1 when every card has a name. For example, ids [5, 8, 9] where card 8
		// has only the name value "  " yields 1. Cards after the first hit are not checked.
		synchronized (mDBHandler) {
			Log.w(tag, "checkingAllName");
			int ret = -1;
			rdb = mDBHandler.getReadableDatabase();
			rdb.beginTransaction();
			int len = bizIds.size();
			String query_sql = "SELECT VALUE FROM t_field WHERE IS_VALID = 1 AND TYPE = 1 AND BIZ_ID = ";

			for (int i = 0; i < len; i++) {
				Cursor rets = rdb.rawQuery(query_sql + bizIds.getId(i), null);
				if (rets.getCount() != 0) {
					String result = "";
					for (rets.moveToFirst(); !rets.isAfterLast(); rets
							.moveToNext()) {
						// A card may have several name rows. Their values are joined before
						// trimming, so any non-blank part counts as a name.
						result += rets.getString(0);
					}
					result = result.trim();
					if ("".equals(result)) {
						ret = i;
						if (rets != null && !rets.isClosed()) {
							rets.close();
						}
						break;
					}
				} else {
					ret = i;
					if (rets != null && !rets.isClosed()) {
						rets.close();
					}
					break;
				}
				if (rets != null && !rets.isClosed()) {
					rets.close();
				}
			}

			rdb.setTransactionSuccessful();
			rdb.endTransaction();
			this.close();
			return ret;
		}
	}

	/**
	 * 将名片和name等字段存入数据库
	 * 
	 * @param BBizcard
	 *            bizcard 需要存入数据库的名片
	 * @return long id 名片Id
	 */
	public long addBizcard(BBizcard bizcard) {
		// The card row and its fields are written in one transaction. The new row id from insert
		// becomes each field's BIZ_ID.
		synchronized (mDBHandler) {
			Log.w(tag, "addBizcard");
			long id = -1;
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();
			id = wdb.insert(TB_BIZCARD, null, bizcard.getContentValues());
			addFields(wdb, id, bizcard);
			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
			return id;
		}
	}

	/**
	 * 批量存储名片，先存名片，之后调用addFields（）存储其他字段
	 * 
	 * @param BBizcardList
	 *            bizcardList 名片列表
	 * @return boolean true:OK
	 */
	public boolean batchAddBizcard(BBizcardList bizcardList) {
		// All cards and their fields commit together. The method returns true whatever the
		// individual inserts report.
		synchronized (mDBHandler) {
			Log.w(tag, "batchAddBizcard");
			boolean result = true;
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();
			for (BBizcard bizcard : bizcardList) {
				long id = wdb.insert(TB_BIZCARD, null,
						bizcard.getContentValues());
				addFields(wdb, id, bizcard);
			}
			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
			return result;
		}
	}

	/**
	 * 取得字段值存入数据库
	 * 
	 * @param SQLiteDatabase
	 *            wdb 数据库
	 * @param long
	 *            bizId 名片Id
	 * @param BBizcard
	 *            bizcard 添加名片
	 */
	private void addFields(SQLiteDatabase wdb, long bizId, BBizcard bizcard) {
		// Fields with a null value are skipped. An empty string is still stored, unlike in
		// restoreFields.
		Log.w(tag, "addFields");
		for (BField field : bizcard.fields) {
			if (field.value != null) {
				field.bizId = bizId;
				wdb.insert(TB_FIELD, null, field.getContentValues());
			}
		}
	}

	/**
	 * 通过名片Id删除名片
	 * 
	 * @param long
	 *            bizId 名片Id
	 * @return boolean true:OK
	 */
	public boolean deleteBizcardById(long bizId) {
		// Physically deletes only the t_bizcard row. Its t_field and t_biz_group rows are left as
		// they are.
		synchronized (mDBHandler) {
			Log.w(tag, "deleteBizcardById");
			wdb = mDBHandler.getWritableDatabase();
			String where = "_ID = " + bizId;
			wdb.delete(TB_BIZCARD, where, null);
			this.close();
			return true;
		}
	}

	/**
	 * 批量删除名片
	 * 
	 * @param ArrayList
	 *            <String> Ids
	 * @return boolean true:succeed
	 */
	public boolean batchDelBizcard(ArrayList<String> Ids) {
		// Each id string is concatenated into the where clause, and all deletes commit as one
		// transaction.
		synchronized (mDBHandler) {
			Log.w(tag, "batchDelBizcard");
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();

			String where;
			for (String num : Ids) {
				where = "_ID = " + num;
				wdb.delete(TB_BIZCARD, where, null);
			}
			wdb.setTransactionSuccessful();
			wdb.endTransaction();

			this.close();
			return true;
		}
	}

	/**
	 * 批量删除未保存的名片
	 * 
	 * @param BMultiBizInfo
	 *            multiBizInfo
	 * @return boolean true:succeed
	 */
	public boolean batchDelBizcard(BMultiBizInfo multiBizInfo) {
		// Only entries whose isSaved flag is false are deleted. Saved ones are kept.
		synchronized (mDBHandler) {
			Log.w(tag, "batchDelBizcard");
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();

			String where;
			for (int i = 0; i < multiBizInfo.size(); i++) {
				if (!multiBizInfo.isSaved(i)) {
					where = "_ID = " + multiBizInfo.getId(i);
					wdb.delete(TB_BIZCARD, where, null);
				}
			}
			wdb.setTransactionSuccessful();
			wdb.endTransaction();

			this.close();
			return true;
		}
	}

	/**
	 * 通过传过来的名片Id更新名片字段
	 * 
	 * @param BBizcard
	 *            bizcard 名片对象
	 */
	public void updateBizcard(BBizcard bizcard) {
		// Raises syncVersion by one before writing, so a card stored at version 5 is saved as 6.
		// Fields with an id are updated in place; new valid ones are inserted under the BIZ_ID
		// they already carry. delFields goes through the same routine, so removed fields that have
		// ids are rewritten with their current values. The helper is not closed here.
		synchronized (mDBHandler) {
			Log.w(tag, "updateBizcard");
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();

			String where = "_ID = " + bizcard.id;
			bizcard.syncVersion++;
			wdb.update(TB_BIZCARD, bizcard.getContentValues(), where, null);

			insertOrUpdateFields(wdb, bizcard.fields);
			insertOrUpdateFields(wdb, bizcard.delFields);

			wdb.setTransactionSuccessful();
			wdb.endTransaction();
		}
	}

	/**
	 * 批量更新名片
	 * 
	 * @param ArrayList
	 *            <BBizcard> bizcards
	 */
	public void updateBizcardList(ArrayList<BBizcard> bizcards) {
		// Batch form of updateBizcard: every card's syncVersion goes up by one, and all rows
		// commit in a single transaction.
		synchronized (mDBHandler) {
			Log.w(tag, "updateBizcardList");
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();

			for (BBizcard bizcard : bizcards) {
				String where = "_ID = " + bizcard.id;
				bizcard.syncVersion++;
				wdb.update(TB_BIZCARD, bizcard.getContentValues(), where, null);

				insertOrUpdateFields(wdb, bizcard.fields);
				insertOrUpdateFields(wdb, bizcard.delFields);
			}

			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
		}
	}

	/**
	 * 通过bizcardId来更新ContactId字段
	 * 
	 * @param long
	 *            bizcardId 名片Id
	 * @param long
	 *            exportId 联系人Id
	 */
	public void updateBizcardContactId(long bizcardId, long exportId) {
		// EXPORTED holds the id of the contact the card was exported to; 0 means not exported.
		synchronized (mDBHandler) {
			Log.w(tag, "updateBizcardContactId");
			wdb = mDBHandler.getWritableDatabase();
			String where = "_ID = " + bizcardId;
			ContentValues values = new ContentValues();
			values.put("EXPORTED", exportId);
			wdb.update(TB_BIZCARD, values, where, null);
			this.close();
		}
	}

	/**
	 * 更新备注
	 * 
	 * @param long
	 *            bizcardId 名片Id
	 * @param String
	 *            note 备注
	 */
	public void updateBizcardNote(long bizcardId, String note) {
		synchronized (mDBHandler) {
			Log.w(tag, "updateBizcardNote");
			wdb = mDBHandler.getWritableDatabase();
			String where = "_ID = " + bizcardId;
			ContentValues values = new ContentValues();
			values.put("NOTE", note);
			wdb.update(TB_BIZCARD, values, where, null);
			this.close();
		}
	}

	/**
	 * 更新名片更新时间
	 * 
	 * @param long
	 *            bizcardId 名片Id
	 */
	public void updateBizcardUpdateDate(long bizcardId) {
		synchronized (mDBHandler) {
			Log.w(tag, "updateBizcardUpdateDate");
			wdb = mDBHandler.getWritableDatabase();
			String where = "_ID = " + bizcardId;
			// This is the same text format as other date columns, so string ordering in
			// getLatelyBizcards matches time ordering.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			ContentValues values = new ContentValues();
			values.put("UPDATE_DATE",
					formatter.format(new Date()));
			wdb.update(TB_BIZCARD, values, where, null);
			this.close();
		}
	}

	/**
	 * 通过Id将我的名片变为普通名片
	 * 
	 * @param ArrayList
	 *            <String> Ids 名片Id列表
	 */
	public void moveMyBizcardById(ArrayList<String> Ids) {
		// TYPE 1 marks a my-card and TYPE 0 a regular card. The TYPE = 1 condition makes the
		// change apply only to rows that are still my-cards.
		synchronized (mDBHandler) {
			Log.w(tag, "moveMyBizcardById");
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("TYPE", 0);

			String where;
			for (String num : Ids) {
				where = "TYPE = 1 AND _ID = " + num;
				wdb.update(TB_BIZCARD, values, where, null);
			}
			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
		}
	}

	/**
	 * 批量保存
	 * 
	 * @param Ids
	 */
	public void saveBizcardById(ArrayList<String> Ids) {

		// Revives rows with IS_VALID 0. Rows already valid are left untouched by the where clause.
		synchronized (mDBHandler) {
			Log.w(tag, "saveBizcardById");
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("IS_VALID", 1);

			String where;
			for (String num : Ids) {
				where = "IS_VALID = 0 AND _ID = " + num;
				wdb.update(TB_BIZCARD, values, where, null);
			}
			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
		}
	}

	// 拍照保存
	public void saveBizcardById(String Ids) {
		// Single-id form for a freshly captured card. A null id commits an empty transaction, and
		// the helper stays open.
		synchronized (mDBHandler) {
			Log.w(tag, "saveBizcardById");
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("IS_VALID", 1);

			if (Ids != null) {
				String where = "IS_VALID = 0 AND _ID = " + Ids;
				wdb.update(TB_BIZCARD, values, where, null);
			}
			wdb.setTransactionSuccessful();
			wdb.endTransaction();
		}
	}

	/**
	 * 设置主显示名片
	 * 
	 * @param long
	 *            bizId 需要主显示的名片Id
	 */
	public void setMyCardMainDisplay(long bizId) {
		// Clearing every displayed my-card first and then setting one row, in a single
		// transaction, leaves at most one valid TYPE 1 row with DISPLAY 1. The second where clause
		// does not check TYPE.
		synchronized (mDBHandler) {
			Log.w(tag, "setMyCardMainDisplay");
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();

			// 取消其他显示
			String where = "IS_VALID = 1 AND TYPE = 1 AND DISPLAY = 1";

			ContentValues values = new ContentValues();
			values.put("DISPLAY", 0);

			wdb.update(TB_BIZCARD, values, where, null);

			// 设置显示
			where = "IS_VALID = 1 AND _ID = " + bizId;

			values.put("DISPLAY", 1);
			wdb.update(TB_BIZCARD, values, where, null);

			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
		}
	}

	/**
	 * 更新字段内容
	 * 
	 * @param SQLiteDatabase
	 *            wdb 数据库对象
	 * @param BFieldList
	 *            fieldList 字段列表
	 */
	private void insertOrUpdateFields(SQLiteDatabase wdb, BFieldList fieldList) {
		// A positive id means the field row exists and is rewritten. Otherwise, only valid new
		// fields are inserted, and the generated id is stored back so a later save updates instead
		// of inserting again.
		Log.w(tag, "insertOrUpdateFields");
		for (BField field : fieldList) {
			if (field.id > 0) {
				String where = "_ID = " + field.id;
				wdb.update(TB_FIELD, field.getContentValues(), where, null);
			} else {
				if (field.isValid == 1) {
					field.id = wdb.insert(TB_FIELD, null,
							field.getContentValues());
				}
			}
		}
	}

	/**
	 * 获取主显示的名片
	 * 
	 * @return BBizcard 名片
	 */
	public BBizcard getMyCardMainDisplay() {
		// Returns the first matching row without its fields, or null when the user has no
		// displayed my-card.
		synchronized (mDBHandler) {
			Log.w(tag, "getMyCardMainDisplay");
			rdb = mDBHandler.getReadableDatabase();
			String where = "IS_VALID = 1 AND TYPE = 1 AND DISPLAY = 1 AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";

			Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null,
					null);
			BBizcard rc = parseBizcard(rets);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			this.close();
			return rc;
		}
	}

	/**
	 * 获取主显示的名片（包含字段）
	 * 
	 * @return BBizcard 名片
	 */
	public BBizcard getMyCard() {
		// Same selection as getMyCardMainDisplay, but the two-argument parseBizcard also loads
		// fields and fills the toolbar lists. The helper stays open.
		synchronized (mDBHandler) {
			Log.w(tag, "getMyCard");
			rdb = mDBHandler.getReadableDatabase();
			String where = "IS_VALID = 1 AND TYPE = 1 AND DISPLAY = 1 AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";

			Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null,
					null);
			BBizcard rc = parseBizcard(rets, rdb);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			return rc;
		}
	}

	/**
	 * 获取我的名片个数
	 * 
	 * @return int 个数
	 */
	public int getMyCardCount() {
		// Counts only the _ID column of the current user's valid my-cards.
		synchronized (mDBHandler) {
			Log.w(tag, "getMyCardCount");
			rdb = mDBHandler.getReadableDatabase();
			String where = "IS_VALID = 1 AND TYPE = 1 AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";
			Cursor rets = rdb.query(TB_BIZCARD,
					new String[] { "_ID" }, where, null, null,
					null, null);
			int count = rets.getCount();
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			this.close();
			return count;
		}
	}

	/**
	 * 获取我的名片列表:根据SORT_TYPE_DATE_DESC排序,返回名片列表(包含全字段)
	 * 
	 * @return BBizcardList
	 */
	public BBizcardList getMyCardsDisplay() {
		// Not limited to the current user. The newest card comes first through
		// SORT_TYPE_DATE_DESC.
		synchronized (mDBHandler) {
			Log.w(tag, "getMyCardsDisplay");
			rdb = mDBHandler.getReadableDatabase();
			String where = "IS_VALID = 1 AND TYPE = 1";

			Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null,
					getBizcardOrderBy(BizcardManager.SORT_TYPE_DATE_DESC));
			BBizcardList bizcardList = parseBizcards(rets, rdb);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			return bizcardList;
		}
	}

	/**
	 * 获取我的名片列表:根据SORT_TYPE_DATE_DESC排序,返回名片列表(包含全字段)，末尾追加一个“添加”项
	 * 
	 * @return BBizcardList
	 */
	public BBizcardList getMyCards() {
		// Appends a placeholder card with type -1 after the real ones. Callers that iterate the
		// result must skip that entry when they need real cards.
		synchronized (mDBHandler) {
			Log.w(tag, "getMyCards");
			rdb = mDBHandler.getReadableDatabase();
			String where = "IS_VALID = 1 AND TYPE = 1";

			Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null,
					getBizcardOrderBy(BizcardManager.SORT_TYPE_DATE_DESC));
			BBizcardList bizcardList = parseBizcards(rets, rdb);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			this.close();

			BBizcard addCard = new BBizcard(mContext);
			addCard.type = -1;
			bizcardList.add(addCard);

			return bizcardList;
		}
	}

	/**
	 * 通过类型获取排序语句
	 * 
	 * @param int
	 *            sortType 类型
	 * @return String 排序语句
	 */
	private String getBizcardOrderBy(int sortType) {
		// Name and company sorts use the pinyin sort-key columns. Date sorts use CREATE_DATE. For
		// example, sort type 6 gives "SORT_KEY_COPY_PINYIN DESC", and 0 or 7 give "CREATE_DATE
		// DESC".
		Log.w(tag, "getBizcardOrderBy");
		String str_orderby;

		switch (sortType) {
		case SORT_TYPE_NAME_ASC:
			str_orderby = "SORT_KEY_NAME_PINYIN ASC";
			break;
		case SORT_TYPE_NAME_DESC:
			str_orderby = "SORT_KEY_NAME_PINYIN DESC";
			break;
		case SORT_TYPE_DATE_ASC:
			str_orderby = "CREATE_DATE ASC";
			break;
		case SORT_TYPE_DATE_DESC:
			str_orderby = "CREATE_DATE DESC";
			break;
		case SORT_TYPE_CORP_ASC:
			str_orderby = "SORT_KEY_COPY_PINYIN ASC";
			break;
		case SORT_TYPE_CORP_DESC:
			str_orderby = "SORT_KEY_COPY_PINYIN DESC";
			break;
		default:
			str_orderby = "CREATE_DATE DESC";
			break;
		}
		return str_orderby;
	}

	/**
	 * 获取当前用户名片ID的Cursor
	 * 
	 * @return Cursor
	 */
	public Cursor getBizcardsCount() {
		// Returns an open cursor over card ids. The caller owns it and must close it.
		synchronized (mDBHandler) {
			Log.w(tag, "getBizcardsCount");
			rdb = mDBHandler.getReadableDatabase();
			String where = "IS_VALID = 1 AND TYPE = 0 AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";
			Cursor rets = rdb.query(TB_BIZCARD,
					new String[] { "_ID" }, where, null, null,
					null, null);
			return rets;
		}
	}

	/**
	 * 获取名片列表的Cursor
	 * 
	 * @param int sortType 排序类型
	 * @return Cursor
	 */
	public Cursor getBizcards(int sortType) {
		// The returned cursor stays open for the caller, who must close it.
		synchronized (mDBHandler) {
			Log.w(tag, "getBizcards");
			rdb = mDBHandler.getReadableDatabase();
			String where = "IS_VALID = 1 AND TYPE = 0 AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";
			Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null,
					getBizcardOrderBy(sortType));
			// getCount makes SQLiteCursor execute the query and fill its first window now, while
			// the lock is held, rather than on the caller's first access.
			rets.getCount();

			return rets;
		}
	}

	/**
	 * 获取名片列表，返回名片列表(包含全字段)
	 * 
	 * @param int sortType 排序类型
	 * @return BBizcardList
	 */
	public BBizcardList getAllBizcards(int sortType) {
		// Loads every valid regular card of the current user in the requested order, each with its
		// fields.
		synchronized (mDBHandler) {
			Log.w(tag, "getAllBizcards");

			rdb = mDBHandler.getReadableDatabase();

			String where = "IS_VALID = 1 AND TYPE = 0 AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";
			String str_orderby = getBizcardOrderBy(sortType);

			Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null,
					str_orderby);

			BBizcardList bizcardList = parseBizcards(rets, rdb);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			Log.w("bizcardList", "bizcardList--------  " + bizcardList.size());
			return bizcardList;
		}
	}

	/**
	 * 由传入的Cursor返回名片列表(包含全字段)
	 * 
	 * @param Cursor
	 *            rets
	 * @return BBizcardList
	 */
	public BBizcardList getAllBizcards(Cursor rets) {
		// Not synchronized and uses the shared rdb field to load fields. It depends on an earlier
		// call having left rdb open on the database the cursor came from.
		Log.w(tag, "getAllBizcards");

		BBizcardList bizcardList = parseBizcards(rets, rdb);
		if (rets != null && !rets.isClosed()) {
			rets.close();
		}

		Log.e("bizcardList", "bizcardList--------  " + bizcardList.size());
		return bizcardList;
	}

	/**
	 * 获取名片ID列表
	 * 
	 * @param int sortType 排序类型
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getAllBizcardsNumber(int sortType) {
		// parseBizcardsId closes the cursor, so the count logged next is read from a closed
		// cursor.
		synchronized (mDBHandler) {
			Log.w(tag, "getAllBizcardsNumber");

			rdb = mDBHandler.getReadableDatabase();

			String where = "IS_VALID = 1 AND TYPE = 0 AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";
			String str_orderby = getBizcardOrderBy(sortType);

			Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null,
					str_orderby);

			ArrayList<String> BaizcardId = parseBizcardsId(rets, rdb);
			Log.e("cao", "rets  " + rets.getCount());
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			this.close();

			return BaizcardId;
		}
	}

	/**
	 * 取bizcard_id列表
	 */
	private static ArrayList<String> parseBizcardsId(Cursor rets, SQLiteDatabase rdb) {
		// Column 0 is _ID in the callers' queries. The cursor is closed here before returning.
		Log.w(tag, "parseBizcardsId");
		ArrayList<String> bizcards = new ArrayList<String>();
		if (rets.getCount() > 0) {
			for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {

				String rc = getBizcardId(rets);
				bizcards.add(rc);
			}
		}
		rets.close();
		return bizcards;
	}

	/**
	 * 取得名片查询结果中当前行的名片ID
	 * 
	 * @param Cursor
	 *            rets sql結果
	 * @return String
	 */
	private static String getBizcardId(Cursor rets) {
		String id = String.valueOf(rets.getInt(0));
		return id;
	}

	/**
	 * 通过Id集合返回名片详细列表
	 * 
	 * @param ArrayList
	 *            <String> numList 需要读取的名片ID
	 * @return BBizcardList 名片列表
	 */
	public BBizcardList getBizcardByIds(ArrayList<String> numList) {
		// Each id costs two queries. Ids with no row for the current user give a null card and are
		// skipped, so the result can be shorter than numList.
		synchronized (mDBHandler) {
			Log.w(tag, "getBizcardByIds");
			BBizcardList bizcards = new BBizcardList();
			rdb = mDBHandler.getReadableDatabase();
			Cursor bizRets = null;
			Cursor fieldRets = null;

			for (String bizId : numList) {
				Log.e("cao", "bizId  " + bizId);
				String where = "_ID = " + bizId + " AND PIM_USER = '"
						+ MSyncConfig.getUserName(mContext) + "'";
				bizRets = rdb.query(TB_BIZCARD, null, where, null, null, null,
						null);
				where = "IS_VALID = 1 AND BIZ_ID = " + bizId;
				String order = "SORT_KEY ASC, TYPE ASC";
				fieldRets = rdb.query(TB_FIELD, null, where, null, null, null,
						order);
				BBizcard rc = parseBizcard(bizRets);
				bizRets.close();
				if (rc != null) {
					rc.fields = parseFields(fieldRets);
					bizcards.add(rc);
				}
			}

			if (bizRets != null && !bizRets.isClosed()) {
				bizRets.close();
			}
			if (fieldRets != null && !fieldRets.isClosed()) {
				fieldRets.close();
			}
			this.close();
			return bizcards;
		}
	}

	/**
	 * 获取未分组名片列表（包含全字段）
	 * 
	 * @param int sortType 排序类型
	 * @return BBizcardList
	 */
	public BBizcardList getNoneGroupBizcards(int sortType) {
		// The NOT IN subquery ignores links to favorites (group 2). A card whose only valid link
		// is to favorites therefore still counts as ungrouped, while a card linked to group 30004
		// does not.
		synchronized (mDBHandler) {
			Log.w(tag, "getNoneGroupBizcards");
			String query_sql = "SELECT * FROM t_bizcard WHERE IS_VALID = 1 AND TYPE = 0  AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext)
					+ "'AND _ID NOT IN (SELECT DISTINCT BIZCARD_ID FROM t_biz_group WHERE IS_VALID = 1 AND GROUP_ID <> 2) order by "
					+ getBizcardOrderBy(sortType);

			rdb = mDBHandler.getReadableDatabase();
			Cursor rets = rdb.rawQuery(query_sql, null);
			BBizcardList bizcardList = parseBizcards(rets, rdb);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			return bizcardList;
		}
	}

	/**
	 * 获取未分组名片ID列表
	 * 
	 * @param int sortType 排序类型
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getNoneGroupBizcardsIds(int sortType) {
		// Same selection as getNoneGroupBizcards, reduced to ids.
		synchronized (mDBHandler) {
			Log.w(tag, "getNoneGroupBizcardsIds");
			String query_sql = "SELECT * FROM t_bizcard WHERE IS_VALID = 1 AND TYPE = 0  AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext)
					+ "'AND _ID NOT IN (SELECT DISTINCT BIZCARD_ID FROM t_biz_group WHERE IS_VALID = 1 AND GROUP_ID <> 2) order by "
					+ getBizcardOrderBy(sortType);

			rdb = mDBHandler.getReadableDatabase();
			Cursor rets = rdb.rawQuery(query_sql, null);
			ArrayList<String> BaizcardId = parseBizcardsId(rets, rdb);
			Log.e("cao", "rets  " + rets.getCount());
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			this.close();

			return BaizcardId;
		}
	}

	/**
	 * 获取最近名片最新50张（包含全字段）
	 * 
	 * @param int sortType 排序类型
	 * @return BBizcardList 最新50张名片信息
	 */
	public BBizcardList getLatelyBizcards(int sortType) {
		// The date sorts take the limit directly in the ORDER BY text: "UPDATE_DATE DESC limit 0,
		// 50" gives the 50 most recently updated cards, and the ASC form gives the 50 least
		// recent. Any other sort first picks the 50 most recent in a subquery and then orders them
		// by the requested key.
		synchronized (mDBHandler) {
			Log.w(tag, "getLatelyBizcards");
			rdb = mDBHandler.getReadableDatabase();
			String where = "IS_VALID = 1 AND TYPE = 0 AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";

			String order;
			String[] args = null;

			switch (sortType) {
			case SORT_TYPE_DATE_ASC:
				order = "UPDATE_DATE ASC limit 0, 50";
				break;
			case SORT_TYPE_DATE_DESC:
				order = "UPDATE_DATE DESC limit 0, 50";
				break;
			default:
				where += " AND _ID IN (SELECT _ID FROM " + TB_BIZCARD
						+ " WHERE IS_VALID = 1 AND TYPE = 0 AND PIM_USER = ? ORDER BY UPDATE_DATE DESC limit 0, 50)";
				// The bound argument fills the subquery's ? placeholder. The outer user condition
				// is concatenated text.
				args = new String[] { MSyncConfig.getUserName(mContext) };
				order = getBizcardOrderBy(sortType);
				break;
			}

			Cursor rets = rdb.query(TB_BIZCARD, null, where, args, null, null,
					order);
			BBizcardList bizcardList = parseBizcards(rets, rdb);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			return bizcardList;
		}
	}

	/**
	 * 返回名片详细内容
	 * 
	 * @param String
	 *            bizId 需要返回名片的ID
	 * @return BBizcard 名片
	 */
	public BBizcard getBizcardById(String bizId) {
		// Restricted to the current user. Any exception is swallowed and leaves null, or a card
		// without fields if parsing failed after the card row was read.
		synchronized (mDBHandler) {
			Log.w(tag, "getBizcardById");
			BBizcard bizcard = null;
			try {
				rdb = mDBHandler.getReadableDatabase();
				String where = "_ID = " + bizId + " AND PIM_USER = '"
						+ MSyncConfig.getUserName(mContext) + "'";
				Cursor bizRets = rdb.query(TB_BIZCARD, null, where, null, null,
						null, null);
				where = "IS_VALID = 1 AND BIZ_ID = " + bizId;
				String order = "SORT_KEY ASC, TYPE ASC";
				Cursor fieldRets = rdb.query(TB_FIELD, null, where, null, null,
						null, order);

				bizcard = parseBizcard(bizRets);
				if (bizcard != null) {
					bizcard.fields = parseFields(fieldRets);
				}

				if (bizRets != null && !bizRets.isClosed()) {
					bizRets.close();
				}
				if (fieldRets != null && !fieldRets.isClosed()) {
					fieldRets.close();
				}

			} catch (Exception e) {
			}

			this.close();
			return bizcard;
		}

	}

	/**
	 * 返回名片详细内容（字段按类型分到工具栏列表）
	 * 
	 * @param String
	 *            bizId 需要返回名片的ID
	 * @return BBizcard 名片
	 */
	public BBizcard getSimpleBizcardById(String bizId) {
		// Loads the card and sorts its fields into the toolbar lists through the two-argument
		// parseFields.
		synchronized (mDBHandler) {
			Log.w(tag, "getSimpleBizcardById");
			BBizcard bizcard;
			try {
				rdb = mDBHandler.getReadableDatabase();
				String where = "_ID = " + bizId + " AND PIM_USER = '"
						+ MSyncConfig.getUserName(mContext) + "'";
				Cursor bizRets = rdb.query(TB_BIZCARD, null, where, null, null,
						null, null);
				where = "IS_VALID = 1 AND BIZ_ID = " + bizId;
				String order = "SORT_KEY ASC, TYPE ASC";
				Cursor fieldRets = rdb.query(TB_FIELD, null, where, null, null,
						null, order);

				bizcard = parseBizcard(bizRets);
				if (bizcard != null) {
					parseFields(bizcard, fieldRets);
				}

				if (bizRets != null && !bizRets.isClosed()) {
					bizRets.close();
				}
				if (fieldRets != null && !fieldRets.isClosed()) {
					fieldRets.close();
				}
				this.close();
			} catch (IllegalStateException e) {
				// On IllegalStateException the whole lookup is repeated by a recursive call. The
				// lock is reentrant, so the retry does not block itself.
				bizcard = getSimpleBizcardById(bizId);
			}
			return bizcard;
		}
	}

	/**
	 * 根据排序规则，返回该分组中的名片列表
	 * 
	 * @param BGroup
	 *            group 需要读取的分组
	 * @param int sortType 排序类型
	 * @return BBizcardList 名片列表
	 */
	public BBizcardList getBizcardsByGroup(BGroup group, int sortType) {

		// Delegates with the group's id.
		return getBizcardsByGroup(group.id, sortType);
	}

	/**
	 * 根据排序规则，返回该分组中的名片列表
	 * 
	 * @param long
	 *            groupId 需要读取的分组Id
	 * @param int sortType 排序类型
	 * @return BBizcardList 名片列表
	 */
	public BBizcardList getBizcardsByGroup(long groupId, int sortType) {
		synchronized (mDBHandler) {
			Log.w(tag, "getBizcardsByGroup");
			// A card appears once even when it has several valid links to the group, because IN
			// deduplicates. Only valid regular cards of the current user are returned.
			String query_sql = "SELECT * FROM t_bizcard WHERE _ID IN (SELECT BIZCARD_ID FROM t_biz_group WHERE IS_VALID = 1 AND GROUP_ID = "
					+ groupId
					+ ") AND TYPE = 0 AND IS_VALID = 1  AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext)
					+ "'order by " + getBizcardOrderBy(sortType);

			rdb = getReadableDatabase();
			Cursor rets = rdb.rawQuery(query_sql, null);
			BBizcardList bizcardList = parseBizcards(rets, rdb);

			if (rets != null && !rets.isClosed()) {
				rets.close();
			}

			return bizcardList;
		}
	}

	/**
	 * 根据排序规则，返回该分组中的名片ID列表
	 * 
	 * @param long
	 *            groupId 需要读取的分组Id
	 * @param int sortType 排序类型
	 * @return ArrayList<String> 名片ID列表
	 */
	public ArrayList<String> getBizcardsByGroupIds(long groupId, int sortType) {
		synchronized (mDBHandler) {
			Log.w(tag, "getBizcardsByGroupIds");
			// Also used by readGroupRets to count the cards in each group when needBizCount is
			// set.
			String query_sql = "SELECT * FROM t_bizcard WHERE _ID IN (SELECT BIZCARD_ID FROM t_biz_group WHERE IS_VALID = 1 AND GROUP_ID = "
					+ groupId
					+ ") AND TYPE = 0 AND IS_VALID = 1  AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext)
					+ "'order by " + getBizcardOrderBy(sortType);

			rdb = mDBHandler.getReadableDatabase();
			Cursor rets = rdb.rawQuery(query_sql, null);
			ArrayList<String> BaizcardId = parseBizcardsId(rets, rdb);
			Log.e("BizcardManager", "rets  " + rets.getCount());
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}

			this.close();

			return BaizcardId;

		}
	}

	/**
	 * 返回已导出到通讯录的联系人ID列表
	 * 
	 * @return ArrayList<Long> 联系人ID列表
	 */
	public ArrayList<Long> getBizContactIds() {
		// EXPORTED greater than 0 means the card has been written to a contact. Each such contact
		// id is returned once per card.
		synchronized (mDBHandler) {
			Log.w(tag, "getBizContactIds");
			ArrayList<Long> bizContactIds = new ArrayList<Long>();
			rdb = mDBHandler.getReadableDatabase();
			String where = "IS_VALID = 1 AND EXPORTED > 0 AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";

			Cursor rets = rdb.query(TB_BIZCARD,
					new String[] { "EXPORTED" }, where, null,
					null, null, null);
			if (rets.getCount() > 0) {
				for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {
					bizContactIds.add(rets.getLong(0));
				}
			}
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			this.close();
			return bizContactIds;
		}
	}

	/**
	 * 重置联系人Id
	 * 
	 * @param ArrayList
	 *            <Long> bcrContactIds 联系人Id列表
	 */
	public void resetBizContactId(ArrayList<Long> bcrContactIds) {
		// Clears the link for every card whose EXPORTED equals one of the given contact ids. All
		// updates commit together.
		synchronized (mDBHandler) {
			Log.w(tag, "resetBizContactId");
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();

			String where;
			ContentValues values = new ContentValues();
			values.put("EXPORTED", 0);

			for (long bcrContactId : bcrContactIds) {
				where = "EXPORTED = " + bcrContactId;
				wdb.update(TB_BIZCARD, values, where, null);
			}

			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
		}
	}

	/**
	 * 取得名片查询结果列表中的第一個名片内容
	 * 
	 * @param Cursor
	 *            rets sql結果
	 * @return BBizcard 名片
	 */
	private BBizcard parseBizcard(Cursor rets) {
		// Reads only the first row. Any further rows are ignored, and an empty cursor gives null.
		synchronized (mDBHandler) {
			Log.w(tag, "parseBizcard");
			BBizcard rc = null;

			if (rets.getCount() > 0) {
				rets.moveToFirst();
				rc = getBizcard(rets);
			}
			return rc;
		}
	}

	/**
	 * 取得名片查询结果列表中的第一個名片内容（包含字段）
	 * 
	 * @param Cursor
	 *            rets sql結果
	 * @param SQLiteDatabase
	 *            rdb 数据库
	 * @return BBizcard 名片
	 */
	private BBizcard parseBizcard(Cursor rets, SQLiteDatabase rdb) {
		// Also loads the card's valid fields in SORT_KEY, TYPE order when a database is given. The
		// static parseFields closes that field cursor.
		synchronized (mDBHandler) {
			Log.w(tag, "parseBizcard");
			BBizcard rc = null;

			if (rets.getCount() > 0) {
				rets.moveToFirst();
				rc = getBizcard(rets);

				if (rdb != null) {
					Cursor fieldRets = rdb.query(TB_FIELD, null,
							"IS_VALID = 1 AND BIZ_ID = " + rc.id, null, null, null,
							"SORT_KEY ASC, TYPE ASC");
					parseFields(rc, fieldRets);
				}
			}
			return rc;
		}
	}

	/**
	 * 取得名片查询结果列表（包含字段）
	 * 
	 * @param Cursor
	 *            rets sql結果
	 * @param SQLiteDatabase
	 *            rdb 数据库
	 * @return BBizcardList 名片列表
	 */
	private static BBizcardList parseBizcards(Cursor rets, SQLiteDatabase rdb) {
		// Runs one field query per card when rdb is non-null. The main cursor is closed here even
		// though callers check it again.
		synchronized (mDBHandler) {
			Log.w(tag, "parseBizcards");
			BBizcardList bizcards = new BBizcardList();
			if (rets != null) {
				if (rets.getCount() > 0) {
					for (rets.moveToFirst(); !rets.isAfterLast(); rets
							.moveToNext()) {

						BBizcard rc = getBizcard(rets);
						if (rdb != null) {
							Cursor fieldRets = rdb.query(TB_FIELD, null,
									"IS_VALID = 1 AND BIZ_ID = " + rc.id,
									null, null, null,
									"SORT_KEY ASC, TYPE ASC");
							parseFields(rc, fieldRets);
						}
						bizcards.add(rc);
					}
				}
				rets.close();

			}
			return bizcards;
		}
	}

	/**
	 * 取得名片查询结果列表中当前行的名片内容
	 * 
	 * @param Cursor
	 *            rets sql結果
	 * @return BBizcard 名片
	 */
	private static BBizcard getBizcard(Cursor rets) {
		// Positions follow the CREATE TABLE order in onCreate. The column-count check covers
		// result sets without the last column, so contactsAccountName stays unset there.
		Log.w(tag, "getBizcard");
		BBizcard rc = new BBizcard(mContext);

		rc.id = rets.getInt(0);
		rc.type = rets.getInt(1);
		rc.display = rets.getInt(2);
		rc.createDate = rets.getString(3);
		rc.updateDate = rets.getString(4);
		rc.imagePath = rets.getString(5);
		rc.icon = rets.getBlob(6);
		rc.contactId = rets.getInt(7);
		rc.syncVCardStatus = rets.getInt(8) == 1;
		rc.syncThumbStatus = rets.getInt(9) == 1;
		rc.syncVersion = rets.getInt(10);
		rc.visibleLevel = rets.getInt(11);
		rc.isValid = rets.getInt(12);

		rc.pimUser = rets.getString(13);

		rc.note = rets.getString(14);
		rc.pinYin = rets.getString(15);
		rc.sortKeyDate = rets.getString(16);
		rc.sortKeyName = rets.getString(17);
		rc.sortKeyNamePinYin = rets.getString(18);
		rc.sortKeyCorp = rets.getString(19);
		rc.sortKeyCorpPinYin = rets.getString(20);
		rc.displayName = rets.getString(21);
		rc.displayMobile = rets.getString(22);
		rc.displayCompany = rets.getString(23);
		rc.displayDepartment = rets.getString(24);
		rc.filterString = rets.getString(25);

		rc.imageDegrees = rets.getInt(26);
		if (rets.getColumnCount() > 27) {
			rc.contactsAccountName = rets.getString(27);
		}

		return rc;
	}

	/**
	 * 根据字段Id删除字段（逻辑删除）
	 * 
	 * @param long
	 *            delId 需要删除的字段Id
	 */
	public void deleteFieldById(long delId) {
		// Logical delete of one field. Field readers filter on IS_VALID = 1.
		synchronized (mDBHandler) {
			Log.w(tag, "deleteFieldById");
			wdb = mDBHandler.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("IS_VALID", 0);
			String where = "_ID = " + delId;
			wdb.update(TB_FIELD, values, where, null);
			this.close();
		}
	}

	/**
	 * 根据名片的Id删除字段图片
	 * 
	 * @param long
	 *            delId 名片Id
	 */
	public void deleteFieldImageByBizId(long delId) {
		// Clears IMAGE_PATH on every field row of the card. Any failure, including a missing
		// instance, is swallowed.
		try {
			synchronized (mDBHandler) {
				Log.w(tag, "deleteFieldImageByBizId");
				wdb = mDBHandler.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.putNull("IMAGE_PATH");
				String where = "BIZ_ID = " + delId;
				wdb.update(TB_FIELD, values, where, null);
				this.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 更新1个字段
	 * 
	 * @param BField
	 *            field 字段对象
	 */
	public void updateField(BField field) {
		// Writes the field object's full ContentValues over the row with its id.
		synchronized (mDBHandler) {
			Log.w(tag, "updateField");
			wdb = mDBHandler.getWritableDatabase();
			String where = "_ID = " + field.id;
			wdb.update(TB_FIELD, field.getContentValues(), where, null);
			this.close();
		}
	}

	/**
	 * 取得字段查询结果列表
	 * 
	 * @param Cursor
	 *            rets sql結果
	 * @return BFieldList
	 */
	private BFieldList parseFields(Cursor rets) {
		// Plain list in cursor order. The cursor is closed here.
		Log.w(tag, "parseFields");
		BFieldList fields = new BFieldList();

		if (rets.getCount() > 0) {
			for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {

				fields.add(getField(rets));
			}
		}
		rets.close();
		return fields;
	}

	/**
	 * 取得字段查询结果列表并传给名片，同时按类型分到工具栏列表
	 * 
	 * @param BBizcard
	 *            rc 名片
	 * @param Cursor
	 *            rets sql結果
	 */
	private static void parseFields(BBizcard rc, Cursor rets) {
		// Every field is appended to rc.fields and also sorted by type into toolbar lists: 4 and 5
		// to job; 8 to address; 14, 15 and 17 to tel; 16 to both tel and sms; 20 to email; 21 to
		// web. The first type 16 value also becomes displayMobile if none was stored on the card.
		Log.w(tag, "parseFields");
		if (rets.getCount() > 0) {
			for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {

				BField field = getField(rets);

				switch (field.type) {
				case 4:
				case 5: {
					rc.toolBarJob.add(field);
					break;
				}

				case 8: {
					rc.toolBarAddress.add(field);
					break;
				}

				case 14:
				case 15: {
					rc.toolBarTel.add(field);
					break;
				}

				case 16: {
					rc.toolBarTel.add(field);
					rc.toolBarSms.add(field);

					if (rc.displayMobile == null) {
						rc.displayMobile = field.value;
					}
					break;
				}

				case 17: {
					rc.toolBarTel.add(field);
					break;
				}

				case 20: {
					rc.toolBarEmail.add(field);
					break;
				}
				case 21:
					rc.toolBarWeb.add(field);
					break;
				default:
					break;
				}

				rc.fields.add(field);
			}
		}
		rets.close();
	}

	/**
	 * 取得字段查询结果中当前行的字段
	 * 
	 * @return BField field
	 */
	private static BField getField(Cursor rets) {
		BField field = new BField();
		// Positions 0 to 7 follow the t_field column order from onCreate.
		field.id = rets.getLong(0);
		field.bizId = rets.getLong(1);
		field.type = rets.getInt(2);
		field.value = rets.getString(3);
		field.pinYin = rets.getString(4);
		field.sortKey = rets.getInt(5);
		field.isValid = rets.getInt(6);
		field.imagePath = rets.getString(7);

		return field;
	}

	/**
	 * 将名片添加到分组，先使该名片原有的分组关系失效 注意：用了事务
	 * 
	 * @param ArrayList
	 *            <BBizGroup> bizGroups 需要加入的分组关系
	 * @param long
	 *            bizId 名片Id
	 * @return boolean true:OK
	 */
	public boolean addBizGroup(ArrayList<BBizGroup> bizGroups, long bizId) {

		// First invalidates every link of the card. Then, for each requested pair, it revives the
		// matching row or inserts one. A group missing from the list ends up invalid, so the list
		// replaces the card's memberships. Each where clause uses the pair's own bizId, not the
		// parameter.
		synchronized (mDBHandler) {
			Log.w(tag, "addBizGroup");
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("IS_VALID", 0);

			String where = "BIZCARD_ID = " + bizId;
			wdb.update(TB_BIZ_GROUP, values, where, null);

			for (BBizGroup bizGroup : bizGroups) {
				where = "BIZCARD_ID = " + bizGroup.bizId + " AND GROUP_ID = "
						+ bizGroup.groupId;

				if (wdb.update(TB_BIZ_GROUP, bizGroup.getContentValues(),
						where, null) < 1) {
					wdb.insert(TB_BIZ_GROUP, null, bizGroup.getContentValues());
				}

			}
			wdb.setTransactionSuccessful();
			wdb.endTransaction();

			this.close();
			return true;
		}
	}

	/**
	 * 将多张名片添加到分组
	 * 
	 * @param ArrayList
	 *            <BBizGroup> bizGroups 需要加入的分组关系
	 * @param ArrayList
	 *            <String> bizIds 名片Id列表,其原有分组关系先失效
	 * @return boolean true:OK
	 */
	public boolean addBizGroups(ArrayList<BBizGroup> bizGroups,
			ArrayList<String> bizIds) {
		// No transaction here. After relinking, each card is reloaded and passed through
		// updateBizcard, so its SYNC_VERSION rises by one. getBizcardById closes the helper, and
		// updateBizcard reopens it.
		synchronized (mDBHandler) {
			Log.w(tag, "addBizGroups");
			wdb = mDBHandler.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("IS_VALID", 0);

			String where;
			for (String num : bizIds) {
				where = "BIZCARD_ID = " + num;
				wdb.update(TB_BIZ_GROUP, values, where, null);
			}

			for (BBizGroup bizGroup : bizGroups) {
				where = "BIZCARD_ID = " + bizGroup.bizId + " AND GROUP_ID = "
						+ bizGroup.groupId;

				if (wdb != null) {
					if (wdb.update(TB_BIZ_GROUP, bizGroup.getContentValues(),
							where, null) < 1) {
						wdb.insert(TB_BIZ_GROUP, null,
								bizGroup.getContentValues());
					}
				}

			}
			for (String num : bizIds) {
				BBizcard bbiz = getBizcardById(num);
				if (bbiz != null) {
					updateBizcard(bbiz);
				}
			}

			return true;
		}
	}

	/**
	 * 使传过来的名片的所有分组关系失效
	 * 
	 * @param long
	 *            bizId 需要改变的名片
	 * @return boolean true:OK
	 */
	public boolean updateBizGroup(long bizId) {
		// Drops every group membership of the card by setting IS_VALID to 0 on all its links.
		synchronized (mDBHandler) {
			Log.w(tag, "updateBizGroup");
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("IS_VALID", 0);

			String where = "BIZCARD_ID = " + bizId;
			wdb.update(TB_BIZ_GROUP, values, where, null);

			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
			return true;
		}
	}

	/**
	 * 通过bizId返回分组Id列表
	 * 
	 * @param long
	 *            id 名片Id
	 * @return ArrayList<Long> groupIds 分组Id
	 */
	public synchronized ArrayList<Long> getGroupIdsByBizId(long id) {
		// Holds both this instance's monitor and mDBHandler, which are the same object for the
		// singleton. The loop relies on moveToFirst leaving isAfterLast true on an empty cursor.
		synchronized (mDBHandler) {
			Log.w(tag, "getGroupIdsByBizId");
			ArrayList<Long> groupIds = new ArrayList<Long>();
			String where = "IS_VALID = 1 AND BIZCARD_ID = " + id;

			rdb = mDBHandler.getReadableDatabase();
			Cursor rets = rdb.query(TB_BIZ_GROUP,
					new String[] { "GROUP_ID" }, where, null,
					null, null, null);
			if (rets != null) {
				for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {

					long groupId = rets.getLong(0);
					groupIds.add(groupId);
				}
			}
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			return groupIds;
		}
	}

	/**
	 * 返回名片对应的字段列表
	 * 
	 * @param long
	 *            bizId 需要返回字段的名片Id
	 * @return BFieldList 字段列表
	 */
	public BFieldList getFieldsByBizId(long bizId) {
		// Same field order as other readers: SORT_KEY, then TYPE.
		synchronized (mDBHandler) {
			Log.w(tag, "getFieldsByBizId");
			rdb = mDBHandler.getReadableDatabase();
			String where = "IS_VALID = 1 AND BIZ_ID = " + bizId;
			String orderby = "SORT_KEY ASC, TYPE ASC";
			Cursor rets = rdb.query(TB_FIELD, null, where, null, null, null,
					orderby);
			BFieldList fields = parseFields(rets);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			this.close();
			return fields;
		}
	}

	/**
	 * 恢复组
	 * 
	 * @param groupList
	 */
	public void restoreGroup(BGroupList groupList) {
		// getContentValues2 is used for restore inserts, in contrast to getContentValues for
		// normal saves.
		synchronized (mDBHandler) {
			Log.w(tag, "restoreGroup");
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();
			for (BGroup group : groupList) {
				wdb.insert(TB_GROUP, null, group.getContentValues2());
			}
			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
		}
	}

	/**
	 * 恢复名片和组的关系
	 * 
	 * @param bizGroupList
	 */
	public void restoreBizGroup(BBizGroupList bizGroupList) {
		// Re-inserts link rows as given, in one transaction.
		synchronized (mDBHandler) {
			Log.w(tag, "restoreBizGroup");
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();
			for (BBizGroup bizGroup : bizGroupList) {
				wdb.insert(TB_BIZ_GROUP, null, bizGroup.getContentValues());
			}
			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
		}
	}

	/**
	 * 恢复名片
	 * 
	 * @param bizcardList
	 * @return true
	 */
	public boolean restoreBizcard(BBizcardList bizcardList) {
		// Each restored card gets the row id from insert, and restoreFields attaches its fields to
		// that id.
		synchronized (mDBHandler) {
			Log.w(tag, "restoreBizcard");
			boolean result = true;
			wdb = mDBHandler.getWritableDatabase();
			wdb.beginTransaction();
			for (BBizcard bizcard : bizcardList) {
				long bizId = wdb.insert(TB_BIZCARD, null,
						bizcard.getContentValues2());
				restoreFields(wdb, bizId, bizcard);
			}
			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
			return result;
		}
	}

	/**
	 * 恢复字段
	 * 
	 * @param wdb
	 * @param bizId
	 * @param bizcard
	 */
	private void restoreFields(SQLiteDatabase wdb, long bizId, BBizcard bizcard) {
		// Skips both null and empty values, so blank fields are not restored.
		Log.w(tag, "restoreFields");
		for (BField field : bizcard.fields) {
			if (field.value != null && !"".equals(field.value)) {
				field.bizId = bizId;
				wdb.insert(TB_FIELD, null, field.getContentValues2());
			}
		}
	}

	/**
	 * 取得名片组查询结果列表
	 * 
	 * @param Cursor
	 *            rets sql結果
	 * @return BBizGroupList
	 */
	private static BBizGroupList parseBizGroups(Cursor rets) {
		// The cursor is closed here after reading all rows.
		Log.w(tag, "parseBizGroups");
		BBizGroupList list = new BBizGroupList();

		if (rets.getCount() > 0) {
			for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {
				list.add(readBizGroupRets(rets));
			}
		}
		rets.close();
		return list;
	}

	private static BBizGroup readBizGroupRets(Cursor rets) {
		BBizGroup group = new BBizGroup();
		group.id = rets.getInt(0);
		group.bizId = rets.getInt(1);
		group.groupId = rets.getInt(2);
		group.isValid = rets.getInt(3);
		return group;
	}

	/**
	 * 根据传过来的名片Id返回相应的手机号
	 * 
	 * @param ArrayList
	 *            <String> ids 名片Id列表
	 * @return String 手机号
	 */
	public String getSmsToAccount(ArrayList<String> ids) {
		// Type 16 is also the type parseFields places in both the tel and sms toolbar lists.
		return getXxxToAccount(ids, 16);
	}

	/**
	 * 根据传过来的名片Id返回相应的Mail地址
	 * 
	 * @param ArrayList
	 *            <String> ids 名片Id列表
	 * @return String mail 电子邮件地址
	 */
	public String getMailToAccount(ArrayList<String> ids) {
		// Type 20 is the type parseFields places in the email toolbar list.
		return getXxxToAccount(ids, 20);
	}

	/**
	 * 号码处理
	 * 
	 * @param ArrayList
	 *            <String> ids Id列表
	 * @param int type 找到的字段类型
	 * @return String 手机号或电子邮件
	 */
	private String getXxxToAccount(ArrayList<String> ids, int type) {
		// An empty or null id list returns "" before any lock or query.
		if (ids == null || ids.size() == 0) {
			return "";
		}
		synchronized (mDBHandler) {
			// ArrayList.toString gives "[3, 7]". Cutting off the brackets leaves "3, 7" for the IN
			// list. The matching values are joined the same way, so two numbers come back as "a,
			// b".
			String in = ids.toString();
			in = in.substring(1, in.length() - 1);

			rdb = mDBHandler.getReadableDatabase();
			String where = "IS_VALID = 1 AND TYPE = " + type + " AND BIZ_ID IN (" + in + ")";
			Cursor rets = rdb.query(TB_FIELD, new String[] { "VALUE" },
					where, null, null, null, null);
			ArrayList<String> mailList = null;
			if (rets.getCount() > 0) {
				mailList = new ArrayList<String>();

				for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {
					mailList.add(rets.getString(0));
				}
			}
			rets.close();
			this.close();
			if (mailList != null && mailList.size() > 0) {
				return mailList.toString().substring(1,
						mailList.toString().length() - 1);
			} else {
				return "";
			}
		}
	}

	/*
	 * 用同步下来的内容更新名片
	 */
	public void updateContactArray(int bizId, BBizcard bbiz) {
		// Loads the stored card for any user and copies the synced values onto it. All its
		// existing fields are invalidated before the new ones are written. syncVersion is lowered
		// by one because updateBizcard2 raises it again, so a card at 5 goes to 4 in memory and is
		// written back as 5.
		Log.w(tag, "updateContactArray");
		BBizcard mbcard = getBizcardById1(bizId + "");
		// 读取目前OBJ
		mbcard.birthday = bbiz.birthday;
		mbcard.im = bbiz.im;
		mbcard.note = bbiz.note;
		mbcard.fields = bbiz.fields;
		mbcard.imagePath = bbiz.imagePath;
		mbcard.createDate = bbiz.createDate;
		mbcard.updateDate = bbiz.updateDate;
		mbcard.pimUser = bbiz.pimUser;
		mbcard.syncVCardStatus = true;
		if (bbiz.icon != null && bbiz.icon.length > 0) {
			mbcard.icon = bbiz.icon;
		}

		deleteFieldByBizId(mbcard.id);
		mbcard.syncVersion--;
		updateBizcard2(mbcard);
	}

	/*
	 * 用同步下来的内容批量更新名片
	 */
	public void updateContactArray(List<BBizcard> bbiz2) {
		// Batch form: each card is loaded by id and overwritten with the synced values, with its
		// version kept unchanged by the same minus-one, plus-one step. All cards are written in
		// one updateBizcard2 transaction.
		Log.w(tag, "updateContactArray");
		ArrayList<BBizcard> upbizcard = new ArrayList<BBizcard>();
		for (BBizcard a : bbiz2) {
			BBizcard mbcard = getBizcardById1(a.id + "");

			// 读取目前OBJ

			mbcard.birthday = a.birthday;
			mbcard.im = a.im;
			mbcard.note = a.note;
			mbcard.fields = a.fields;
			mbcard.imagePath = a.imagePath;
			mbcard.createDate = a.createDate;
			mbcard.updateDate = a.updateDate;
			mbcard.pimUser = a.pimUser;
			mbcard.syncVCardStatus = true;
			if (a.icon != null && a.icon.length > 0) {
				mbcard.icon = a.icon;
			}

			mbcard.syncVersion--;
			upbizcard.add(mbcard);

		}
		// 更新主表和所有字段
		updateBizcard2(upbizcard);
	}

	/*
	 * 使指定名片下的所有字段失效
	 */
	public void deleteFieldByBizId(long bizId) {
		// Takes no lock of its own. It closes the database handle and then the helper after the
		// update.
		Log.w(tag, "deleteFieldByBizId");
		wdb = mDBHandler.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("IS_VALID", 0);
		String where = "BIZ_ID = " + bizId;
		wdb.update(TB_FIELD, values, where, null);
		wdb.close();
		this.close();

	}

	/**
	 * 返回联系人信息 contactId -> fields
	 */
	public void getContactInfos(int MaxId,
			Map<Integer, String[]> contactsInfos) {
		// Builds the flat code/value array for the single card with BIZ_ID equal to MaxId and
		// stores it under that id in contactsInfos. A null map or a card without valid fields
		// leaves the map unchanged.
		synchronized (mDBHandler) {
			Log.w(tag, "getContactInfos");
			rdb = this.getReadableDatabase();
			int j = 0;
			boolean hasname = false;
			if (contactsInfos == null) {
				return;
			}

			Cursor cursor = null;

			try {
				cursor = rdb
						.query(TB_FIELD,
								new String[] { "BIZ_ID", "TYPE", "VALUE" },
								" IS_VALID = 1 AND BIZ_ID = " + (MaxId + 0), null,
								null, null, "BIZ_ID asc");
				if (cursor == null) {
					return;
				}

				if (cursor.getCount() == 0) {
					cursor.close();
					return;
				}
				StringBuffer dataString = new StringBuffer();

				List<String> list = new ArrayList<String>();
				List<String> emails = new ArrayList<String>();
				List<String> urls = new ArrayList<String>();
				List<String> names = new ArrayList<String>();
				List<String> telhs = new ArrayList<String>();
				List<String> hps = new ArrayList<String>();
				List<String> tels = new ArrayList<String>();
				List<String> faxs = new ArrayList<String>();
				List<String> dids = new ArrayList<String>();
				List<String> companys = new ArrayList<String>();
				List<String> titles = new ArrayList<String>();
				List<String> addresss = new ArrayList<String>();
				List<String> postcodes = new ArrayList<String>();
				List<String> departments = new ArrayList<String>();
				List<String> icqs = new ArrayList<String>();

				int id = 0;
				// Values are looked up by column name, so the selected column order does not
				// matter here.
				int contactIdIndex = cursor.getColumnIndex("BIZ_ID");
				int mimeTypeIndex = cursor.getColumnIndex("TYPE");
				int valueIndex = cursor.getColumnIndex("VALUE");
				while (cursor.moveToNext()) {
					j++;
					int tmpId = cursor.getInt(contactIdIndex);
					// With one BIZ_ID in the filter, every row has the same id, so this in-loop
					// flush never runs. The entry is written after the loop.
					if (id != tmpId) {
						if (id != 0) {
							if (list.size() == 0 || (hasname == false)) {// 没有姓名
								list.add(String.valueOf(75));
								list.add("未命名");
							}
							queryBizcard(id, list);// 添加名片夹分组信息到list集合
							contactsInfos.put(id,
									list.toArray(new String[list.size()]));
							hasname = false;
							list.clear();
						}
						id = tmpId;
					}
					int mime = cursor.getInt(mimeTypeIndex);
					// Values are gathered per field type. Types 4 and 5 both go into titles, and
					// other types are ignored.
					if (mime == 1) {// 姓名
						hasname = true;
						String name_field = cursor.getString(valueIndex);
						names.add(name_field);
					} else if (mime == 20) {
						String email_field = cursor.getString(valueIndex);
						emails.add(email_field);
					} else if (mime == 21) {
						String url_field = cursor.getString(valueIndex);
						urls.add(url_field);
					} else if (mime == 15) {
						String telh_field = cursor.getString(valueIndex);
						telhs.add(telh_field);
					} else if (mime == 16) {
						String hp_field = cursor.getString(valueIndex);
						hps.add(hp_field);
					} else if (mime == 14) {
						String tel_field = cursor.getString(valueIndex);
						tels.add(tel_field);
					} else if (mime == 18) {
						String fax_field = cursor.getString(valueIndex);
						faxs.add(fax_field);
					} else if (mime == 17) {
						String did_field = cursor.getString(valueIndex);
						dids.add(did_field);
					} else if (mime == 7) {
						String company_field = cursor.getString(valueIndex);
						companys.add(company_field);
					} else if (mime == 5) {
						String title_field = cursor.getString(valueIndex);
						titles.add(title_field);
					} else if (mime == 6) {
						String department_field = cursor.getString(valueIndex);
						departments.add(department_field);
					} else if (mime == 8) {
						String address_field = cursor.getString(valueIndex);
						addresss.add(address_field);
					} else if (mime == 9) {
						String postcode_field = cursor.getString(valueIndex);
						postcodes.add(postcode_field);
					} else if (mime == 4) {
						String designation_field = cursor.getString(valueIndex);
						titles.add(designation_field);
					} else if (mime == 28) {
						String icq = cursor.getString(valueIndex);
						icqs.add(icq);
					}

				}
				// 为电话簿的各个字段确值，超出的部分封装进subject
				for (int i = 0; i < names.size(); i++) {
					// Only the first value of each kind gets its own code/value pair. The rest are
					// wrapped in tags inside dataString.
					switch (i) {
					case 0:
						list.add(String.valueOf(75));
						list.add(names.get(i));
						break;
					default:
						String name_field = names.get(i);
						dataString.append("<name>")
								.append(name_field).append("</name>");
					}
				}
				// The first three emails get codes 3, 1 and 2, and the fourth onward go to the
				// tagged overflow. For example, four emails produce three pairs plus one
				// "<email>…</email>" element.
				for (int i = 0; i < emails.size(); i++) {
					switch (i) {
					case 0:
						list.add(String.valueOf(3));
						list.add(emails.get(i));
						break;
					case 1:
						list.add(String.valueOf(1));
						list.add(emails.get(i));
						break;
					case 2:
						list.add(String.valueOf(2));
						list.add(emails.get(i));
						break;
					default:
						String email_field = emails.get(i);
						dataString.append("<email>")
								.append(email_field).append("</email>");
					}
				}
				for (int i = 0; i < urls.size(); i++) {
					switch (i) {
					case 0:
						list.add(String.valueOf(113));
						list.add(urls.get(i));
						break;
					case 1:
						list.add(String.valueOf(110));
						list.add(urls.get(i));
						break;
					case 2:
						list.add(String.valueOf(111));
						list.add(urls.get(i));
						break;
					default:
						String url_field = urls.get(i);
						dataString.append("<url>")
								.append(url_field).append("</url>");
					}
				}
				// The first three values of these phone kinds share one code each and are added as
				// separate pairs. Values from the fourth on move to the overflow text.
				for (int i = 0; i < telhs.size(); i++) {
					switch (i) {
					case 0:
						list.add(String.valueOf(54));
						list.add(telhs.get(i));
						break;
					case 1:
						list.add(String.valueOf(54));
						list.add(telhs.get(i));
						break;
					case 2:
						list.add(String.valueOf(54));
						list.add(telhs.get(i));
						break;
					default:
						String telh_field = telhs.get(i);
						dataString.append("<telh>")
								.append(telh_field).append("</telh>");
					}
				}
				for (int i = 0; i < hps.size(); i++) {
					switch (i) {
					case 0:
						list.add(String.valueOf(55));
						list.add(hps.get(i));
						break;
					case 1:
						list.add(String.valueOf(55));
						list.add(hps.get(i));
						break;
					case 2:
						list.add(String.valueOf(55));
						list.add(hps.get(i));
						break;
					default:
						String hp_field = hps.get(i);
						dataString.append("<hp>")
								.append(hp_field).append("</hp>");
					}
				}
				for (int i = 0; i < tels.size(); i++) {
					switch (i) {
					case 0:
						list.add(String.valueOf(56));
						list.add(tels.get(i));
						break;
					case 1:
						list.add(String.valueOf(56));
						list.add(tels.get(i));
						break;
					case 2:
						list.add(String.valueOf(56));
						list.add(tels.get(i));
						break;
					default:
						String tel_field = tels.get(i);
						dataString.append("<tel>")
								.append(tel_field).append("</tel>");
					}
				}
				for (int i = 0; i < faxs.size(); i++) {
					switch (i) {
					case 0:
						list.add(String.valueOf(57));
						list.add(faxs.get(i));
						break;
					default:
						String fax_field = faxs.get(i);
						dataString.append("<fax>")
								.append(fax_field).append("</fax>");
					}
				}
				for (int i = 0; i < dids.size(); i++) {
					switch (i) {
					case 0:
						list.add(String.valueOf(117));
						list.add(dids.get(i));
						break;
					default:
						String did_field = dids.get(i);
						dataString.append("<did>")
								.append(did_field).append("</did>");
					}
				}

				// The first address uses code 92 and the second 84, with the rest in overflow.
				// Postcodes below follow the same two-slot pattern with 97 and 89.
				for (int i = 0; i < addresss.size(); i++) {
					switch (i) {
					case 0:
						list.add(String.valueOf(92));
						list.add(addresss.get(i));
						break;
					case 1:
						list.add(String.valueOf(84));
						list.add(addresss.get(i));
						break;
					default:
						String address_field = addresss.get(i);
						dataString.append("<address>")
								.append(address_field)
								.append("</address>");
					}
				}
				for (int i = 0; i < postcodes.size(); i++) {
					switch (i) {
					case 0:
						list.add(String.valueOf(97));
						list.add(postcodes.get(i));
						break;
					case 1:
						list.add(String.valueOf(89));
						list.add(postcodes.get(i));
						break;
					default:
						String postcode_field = postcodes.get(i);
						dataString.append("<postcode>")
								.append(postcode_field)
								.append("</postcode>");
					}
				}
				for (int i = 0; i < companys.size(); i++) {
					switch (i) {
					case 0:
						list.add(String.valueOf(38));
						list.add(companys.get(i));
						break;
					default:
						String company_field = companys.get(i);
						dataString.append("<company>")
								.append(company_field)
								.append("</company>");
					}
				}
				for (int i = 0; i < titles.size(); i++) {
					switch (i) {
					case 0:
						list.add(String.valueOf(39));
						list.add(titles.get(i));
						break;
					default:
						String title_field = titles.get(i);
						dataString.append("<title>")
								.append(title_field)
								.append("</title>");
					}
				}
				for (int i = 0; i < departments.size(); i++) {
					switch (i) {
					case 0:
						list.add(String.valueOf(40));
						list.add(departments.get(i));
						break;
					default:
						String department_field = departments.get(i);
						dataString.append("<department>")
								.append(department_field)
								.append("</department>");
					}
				}
				// ICQ values have no slot of their own and always go into the overflow text.
				for (int i = 0; i < icqs.size(); i++) {
					String icq = icqs.get(i);
					dataString.append("<icq>").append(icq)
							.append("</icq>");
				}
				// The overflow elements are wrapped in <root>…</root>. With no overflow this is
				// just "<root></root>".
				String tests = strStart + dataString.toString()
						+ strEnd;
				// 将所有字段封装成字符存进subject
				if (("".equals(dataString.toString()) == false)
						|| (dataString.toString() != null)) {
					// The wrapped text is stored Base64-encoded under code 118. The subject branch
					// of insertContactPoolArray reverses the Base64 step.
					list.add(String.valueOf(118));
					String string_text = android.util.Base64.encodeToString(tests.getBytes(), android.util.Base64.DEFAULT);
					list.add(string_text);
				}
				// A card without a type 1 field gets the placeholder name "未命名" under code 75.
				if (list.size() == 0 || (hasname == false)) {// 没有姓名
					list.add(String.valueOf(75));
					list.add("未命名");
				}
				// Appends the card's group names, image file name and note.
				queryBizcard(id, list);
				contactsInfos.put(id, list.toArray(new String[list.size()]));

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				rdb.close();
				if (cursor != null) {
					cursor.close();

				}
			}
		}

	}

	/*
	 * 将名片的分组名、图片名和备注添加到list
	 */
	private void queryBizcard(int bizId, List<String> list) {
		// Appends extra pairs for one card: code 116 with its group names, 115 with the image file
		// name, and 37 with the note, each only when present.
		synchronized (mDBHandler) {
			Log.w(tag, "queryBizcard");
			rdb = this.getReadableDatabase();
			String selection = "_ID = " + bizId;
			Cursor cursor = rdb
					.query(TB_BIZCARD,
							new String[] { "IMAGE_PATH", "NOTE" }, selection, null, null,
							null, null, null);
			int imageindex = cursor.getColumnIndex("IMAGE_PATH");
			int noteindex = cursor.getColumnIndex("NOTE");

			if (cursor != null && cursor.getCount() >= 0) {

				/* 分组 */
				ArrayList<Long> groupId = getGroupIdsByBizId(bizId);
				// Each valid link's group id is turned into a name. A group that is invalid or
				// missing contributes "".
				ArrayList<String> groupName = new ArrayList<String>();
				for (long a : groupId) {
					groupName.add(getGroupNamesById(a));
				}
				if (groupName.size() == 1) {
					String groupname = groupName.get(0);
					list.add(String.valueOf(116));
					list.add(groupname);

				} else if (groupName.size() > 1) {
					// Several groups are joined with a trailing comma, so groups A and B give
					// "A,B,". String.split in insertContactPoolArray drops the trailing empty
					// piece again.
					String groupnames = "";
					for (String group_name : groupName) {
						group_name = group_name + ",";
						groupnames = groupnames + group_name;
					}
					list.add(String.valueOf(116));
					list.add(groupnames);

				}
				if (cursor.moveToFirst()) {

					String imagePath = cursor.getString(imageindex);
					String note = cursor.getString(noteindex);
					if (imagePath != null && (imagePath.equals("") == false)) {
						// Only the part after the last '/' is sent; for example,
						// ".../img/card1.jpg" becomes "card1.jpg".
						list.add(String.valueOf(115));// 名片图片
						list.add(imagePath.substring(imagePath
								.lastIndexOf("/") + 1));
					}
					if (note != null && (note.equals("") == false)) {

						list.add(String.valueOf(37));// 备注
						list.add(note);
					}
				}

				cursor.close();
				rdb.close();
				this.close();
			}

		}

	}

	/**
	 * 根据分组id获得组名
	 */
	public String getGroupNamesById(long groupid) {
		// Returns the NAME of the last matching row, or "" when the id has no valid group.
		synchronized (mDBHandler) {
			Log.w(tag, "getGroupNamesById");
			String name = "";
			rdb = this.getReadableDatabase();
			String where = "IS_VALID = 1 AND _ID = " + groupid;
			Cursor rets = rdb.query(TB_GROUP,
					new String[] { "NAME" }, where, null, null,
					null, null);
			for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {

				name = rets.getString(0);
			}
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			return name;
		}
	}

	/**
	 * 返回所有名片的(contactId,version)列表
	 */
	public void getContactVersions(String pim_user,
			Map<Integer, String[]> contactsVersions) {
		// Maps every regular card of the current user, valid or not, to code 75 plus its
		// SYNC_VERSION text. The user filter comes from MSyncConfig.
		if (contactsVersions != null) {
			synchronized (mDBHandler) {
				Log.w(tag, "getContactVersions");
				rdb = this.getReadableDatabase();
				Cursor cursor = null;
				try {
					String selection = " TYPE = 0 AND PIM_USER = '"
							+ MSyncConfig.getUserName(mContext) + "'";

					cursor = rdb
							.query(TB_BIZCARD,
									new String[] { "_ID", "SYNC_VERSION" },
									selection, null, null, null, null);
					if (cursor == null) {
						return;
					}
					if (cursor.getCount() == 0) {
						cursor.close();
						return;
					}
					int idIndex = cursor.getColumnIndex("_ID");
					int versionIndex = cursor.getColumnIndex("SYNC_VERSION");
					while (cursor.moveToNext()) {
						contactsVersions
								.put(cursor.getInt(idIndex),
										new String[] {
												String.valueOf(75),
												cursor.getString(versionIndex) });
					}
				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					rdb.close();
					if (cursor != null) {
						cursor.close();

					}
				}

			}
		}

	}

	/**
	 * 将同步下来的联系人数据转换为名片并更新到名片数据库
	 * 
	 * @param contactsArrayList 每个联系人的数据行
	 * @return 0
	 */
	public int insertContactPoolArray(List<ContentValues[]> contactsArrayList) {
		// Turns each ContentValues[] of contacts-style data rows into a BBizcard whose id comes
		// from raw_contact_id. It adds all of them to allbizcard and then writes them over the
		// existing rows with those ids through updateContactArray. Rows without a mimetype key are
		// skipped.
		Log.w(tag, "insertContactPoolArray");
		int j = 0;
		ArrayList<BBizcard> bcrize = new ArrayList<BBizcard>();

		for (int i = 0; i < contactsArrayList.size(); i++) {
			j++;
			ContentValues[] contentValues = contactsArrayList.get(i);
			BBizcard bcr = new BBizcard(mContext);
			String biz_id = null;

			for (ContentValues value : contentValues) {
				if (value == null) {
					continue;
				}

				if (value.containsKey("mimetype") == false) {
					continue;
				}
				// The first row that has a mimetype sets the card id. Later rows are assumed to
				// belong to the same raw contact.
				if (biz_id == null) {
					biz_id = value.getAsString("raw_contact_id");
					bcr.id = Long.valueOf(biz_id);

				}

				// Family name (data3) and given name (data2) are concatenated without a separator,
				// so "Lin" and "Wei" give "LinWei". The text after the last '_' of data14 is
				// passed to App.getImagePath to form the card's image path.
				if (value.getAsString("mimetype").endsWith("/name")) {
					String data2_name = "";
					String data3_name = "";
					String data14_name = "";
					if (value.getAsString("data2") != null) {
						data2_name = value.getAsString("data2");
					}
					if (value.getAsString("data3") != null) {
						data3_name = value.getAsString("data3");
					}
					if (value.getAsString("data14") != null) {
						data14_name = value.getAsString("data14");
						data14_name = App.getImagePath(data14_name
								.substring(data14_name.lastIndexOf("_") + 1));
					}

					bcr.nameField.setDisplayName(data3_name + data2_name);
					bcr.imagePath = data14_name;

					BField field = new BField(1, data3_name
							+ data2_name);
					bcr.fields.add(field);
				} else if (value.getAsString("mimetype").endsWith("/phone_v2")) {
					// Android phone types map to field types: home (1) to 15, mobile (2) to 16,
					// work (3) to 14, work fax (4) to 18, home fax (5) to 17. Other types are
					// dropped, and a missing data2 throws NumberFormatException.
					int data2 = Integer.valueOf(value.getAsString("data2"));// 字段类型
					String data1 = "";// 字段值
					if (value.getAsString("data1") != null) {
						data1 = value.getAsString("data1");
					}
					switch (data2) {
					case 1: {
						BField field = new BField(15, data1);
						bcr.fields.add(field);
						break;
					}
					case 2: {
						BField field = new BField(16, data1);
						bcr.fields.add(field);
						break;
					}
					case 3: {
						BField field = new BField(14, data1);
						bcr.fields.add(field);
						break;
					}
					case 4: {
						BField field = new BField(18, data1);
						bcr.fields.add(field);
						break;
					}
					case 5: {
						BField field = new BField(17, data1);
						bcr.fields.add(field);
						break;
					}
					default:
						break;
					}
				} else if (value.getAsString("mimetype").endsWith("/note")) {
					if (value.getAsString("data1") != null) {
						bcr.note = value.getAsString("data1");
					}

				} else if (value.getAsString("mimetype")
						.endsWith("/organization")) {
					// data1 becomes a company field (7) and data4 a title field (5). The
					// organization object is created on first use and appended to after that.
					if (value.getAsString("data1") != null
							&& value.getAsString("data1").equals("") == false) {
						if (bcr.organization.isEmpty()) {
							bcr.organization = new BOrganization(
									value.getAsString("data1"), "", "");
						} else {
							bcr.organization.appendCompany(value
									.getAsString("data1"));
						}
						BField field = new BField(7,
								value.getAsString("data1"));
						bcr.fields.add(field);
					}
					if (value.getAsString("data4") != null
							&& value.getAsString("data4").equals("") == false) {
						if (bcr.organization.isEmpty()) {
							bcr.organization = new BOrganization("", "",
									value.getAsString("data4"));
						} else {
							bcr.organization.appendTitle(value
									.getAsString("data4"));
						}
						BField field = new BField(5,
								value.getAsString("data4"));
						bcr.fields.add(field);
						// The department (data5) is read only inside the title branch, so a row
						// with a department but no title adds no department field.
						if (value.getAsString("data5") != null
								&& value.getAsString("data5").equals("") == false) {

							if (bcr.organization.isEmpty()) {
								bcr.organization = new BOrganization("",
										value.getAsString("data5"), "");
							} else {
								bcr.organization.appendDepartment(value
										.getAsString("data5"));
							}
							BField field1 = new BField(6,
									value.getAsString("data5"));
							bcr.fields.add(field1);
						}
					}
				} else if (value.getAsString("mimetype").endsWith("/website")) {
					String data1 = "";// 字段值
					int data2 = -1;// 字段类型
					if (value.getAsString("data1") != null
							&& value.getAsString("data1").equals("") == false) {
						data1 = value.getAsString("data1");
					}
					if (value.getAsInteger("data2") != null) {
						data2 = value.getAsInteger("data2");
					}
					// Website types 4, 5 and 7 all become field type 21. Any other or missing type
					// is dropped.
					switch (data2) {
					case 4: {
						BField field = new BField(21, data1);
						bcr.fields.add(field);
						break;
					}
					case 5: {
						BField field = new BField(21, data1);
						bcr.fields.add(field);
						break;
					}
					case 7: {
						BField field = new BField(21, data1);
						bcr.fields.add(field);
						break;
					}
					default:
						break;
					}
				} else if (value.getAsString("mimetype").endsWith("/email_v2")) {
					String data1 = "";// 字段值
					int data2 = -1;// 字段类型
					if (value.getAsString("data1") != null
							&& value.getAsString("data1").equals("") == false) {
						data1 = value.getAsString("data1");
					}
					if (value.getAsInteger("data2") != null) {
						data2 = value.getAsInteger("data2");
					}
					// Email types 1, 2 and 3 become field type 20. Other types, or a missing type
					// giving -1, are dropped.
					switch (data2) {
					case 1: {
						BField field = new BField(20, data1);
						bcr.fields.add(field);
						break;
					}
					case 2: {
						BField field = new BField(20, data1);
						bcr.fields.add(field);
						break;
					}
					case 3: {
						BField field = new BField(20, data1);
						bcr.fields.add(field);
						break;
					}
					default:
						break;
					}
				} else if (value.getAsString("mimetype").endsWith(
						"/postal-address_v2")) {
					String data4_address;
					if (value.getAsString("data4") != null) {
						data4_address = value.getAsString("data4");
					} else {
						data4_address = "";
					}
					// Every address type is handled the same way: data4 becomes an address field
					// (8) and data9, if present, a postcode field (9). data4 becomes "" rather
					// than null when missing, so an address field is always added.
					String data9_address = value.getAsString("data9");
					String data2 = (String) value.get("data2");
					if (data2 != null && data2.equals("1")) {
						if (data4_address != null) {
							BField field = new BField(8, data4_address);
							bcr.fields.add(field);
						}
						if (data9_address != null) {
							BField field = new BField(9, data9_address);
							bcr.fields.add(field);
						}
					} else if (data2 != null && data2.equals("2")) {
						if (data4_address != null) {
							BField field = new BField(8, data4_address);
							bcr.fields.add(field);
						}
						if (data9_address != null) {
							BField field = new BField(9, data9_address);
							bcr.fields.add(field);
						}
					} else {
						if (data4_address != null) {
							BField field = new BField(8, data4_address);
							bcr.fields.add(field);
						}
						if (data9_address != null) {
							BField field = new BField(9, data9_address);
							bcr.fields.add(field);
						}
					}
				} else if (value.getAsString("mimetype").endsWith("subject")) {
					// 解析subject中封装的xml字段
					BXmlDate.getDate(new String(android.util.Base64.decode(value.getAsString("data1"), android.util.Base64.DEFAULT)));
					// BXmlDate.getDate fills its static lists from the decoded text. Each list
					// maps back to the field type getContactInfos took it from, for example
					// emaillist to 20 and icqs to 28.
					for (String content : BXmlDate.namelist) {
						BField field = new BField(1, content);
						bcr.fields.add(field);
					}
					for (String content : BXmlDate.emaillist) {
						BField field = new BField(20, content);
						bcr.fields.add(field);
					}
					for (String content : BXmlDate.urllist) {
						BField field = new BField(21, content);
						bcr.fields.add(field);
					}
					for (String content : BXmlDate.telhlist) {
						BField field = new BField(15, content);
						bcr.fields.add(field);
					}
					for (String content : BXmlDate.hplist) {
						BField field = new BField(16, content);
						bcr.fields.add(field);
					}
					for (String content : BXmlDate.tellist) {
						BField field = new BField(14, content);
						bcr.fields.add(field);
					}
					for (String content : BXmlDate.faxlist) {
						BField field = new BField(18, content);
						bcr.fields.add(field);
					}
					for (String content : BXmlDate.didlist) {
						BField field = new BField(17, content);
						bcr.fields.add(field);
					}
					for (String content : BXmlDate.addresslist) {
						BField field = new BField(8, content);
						bcr.fields.add(field);
					}
					for (String content : BXmlDate.postcodelist) {
						BField field = new BField(9, content);
						bcr.fields.add(field);
					}
					for (String content : BXmlDate.companylist) {
						BField field = new BField(7, content);
						bcr.fields.add(field);
					}
					for (String content : BXmlDate.titlelist) {
						BField field = new BField(5, content);
						bcr.fields.add(field);
					}
					for (String content : BXmlDate.departmentlist) {
						BField field = new BField(6, content);
						bcr.fields.add(field);
					}
					for (String content : BXmlDate.icqs) {
						BField field = new BField(28, content);
						bcr.fields.add(field);
					}
				} else if (value.getAsString("mimetype").endsWith(
						"/group_membership")) {
					String group_membership_name = value.getAsString("data1");
					// Names are resolved across all valid groups regardless of user. Names with no
					// match return "" and are skipped. Links are written immediately, outside any
					// card update.
					String[] group_name = group_membership_name.split(",");
					for (int i_group = 0; i_group < group_name.length; i_group++) {
						group_membership_name = group_name[i_group];
						String id = getGroupIdByname(group_membership_name);
						if ("".equals(id) == false && id != null) {
							addBizGroup(Long.parseLong(biz_id),
									Long.parseLong(id));
						}
					}
				} else if (value.getAsString("mimetype").endsWith(
						"/contact_event")) {
					// Event type 3 is the birthday type in Android contacts data; other events are
					// ignored.
					String data2 = value.getAsString("data2");// 字段类型（生日为3）
					String data1 = value.getAsString("data1");// 字段值
					if (data2 != null && data2.equals("3")) {
						bcr.birthday.setValue(data1);

					}
				} else if (value.getAsString("mimetype").endsWith("/photo")
						&& value.getAsString("data1") != null
						&& value.getAsString("data1").equals("") == false) {
					String photoPath = value.getAsString("data1");

					if (photoPath != null && !photoPath.equals("")
							&& !photoPath.equals("null")) {
						bcr.imagePath = App.getImagePath(photoPath);
						File file = new File(bcr.imagePath);
						// When the image is missing locally, it is downloaded with the default
						// account's credentials and written into the images directory under the
						// name given by data1.
						if (!file.exists()) {
							// 本地没有图片时下载名片图片
							AccountManager manger = new AccountManager(mContext);
							Account cur_account = manger.queryDefaultAccount();
							UploadImages images = new UploadImages(
									cur_account.getUsername(),
									cur_account.getPassword(), mContext);

							byte[] result = images.downloadImage(photoPath);
							String imageName = photoPath;
							Log.d("result", "result===========>" + result.length);
							File imageFile = new File(App.getImagesDir(),
									imageName);
							BufferedOutputStream bos = null;
							try {
								File imagesDir = new File(App.getImagesDir(), ".");
								// Refuses a name whose canonical path falls outside the images
								// directory, for example one containing "../". The resulting
								// IOException is caught below and nothing is written.
								if (!isInsideDir(imagesDir, imageFile)) {
									throw new IOException("invalid image name: " + imageName);
								}
								bos = new BufferedOutputStream(
										new FileOutputStream(imageFile));
								bos.write(result);
								bos.flush();
								bos.close();
							} catch (IOException e) {

								e.printStackTrace();
							} finally {
								if (bos != null) {
									try {
										bos.close();
									} catch (IOException e) {

										e.printStackTrace();
									}
								}
							}
						}
						// The icon is built only when the card has none yet and the file now
						// exists.
						if (file.exists()) {
							if (bcr.icon == null) {
								RecoImageView img_icon = new RecoImageView(mContext);
								bcr.icon = img_icon.getIconByte(bcr.imagePath);
							}
						}
					}
				}

			}

			bcrize.add(bcr);
		}
		allbizcard.addAll(bcrize);
		// Overwrites existing rows, so rows with these ids must already exist, such as those made
		// by createRawContactIds. The return value is always 0.
		updateContactArray(bcrize);
		return 0;
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before the comparison. The appended
	 * separator stops a sibling with a longer name from passing: with base ".../images/", a path
	 * under ".../images2/" does not start with it.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	public boolean deleteRecognizeInfo(long id) {
		synchronized (mDBHandler) {
			// Physical delete of one card row by bound id. Its fields and links remain.
			rdb = this.getReadableDatabase();
			rdb.delete(TB_BIZCARD, "_ID=?", new String[] { String.valueOf(id) });
			rdb.close();
			this.close();
			return true;
		}
	}

	/**
	 * 删除所有名片
	 * 
	 * @return 删除条数为1时返回true
	 */
	public boolean deleteDatabase() {
		// Deletes every card row. It returns true only when exactly one row was deleted, so three
		// deleted rows give false even though all of them are gone.
		boolean result = true;
		synchronized (mDBHandler) {
			rdb = this.getReadableDatabase();
			int num = rdb.delete(TB_BIZCARD, null, null);
			rdb.close();
			this.close();
			if (num != 1) {
				result = false;
			}
			return result;
		}
	}

	public int deleteNullContact(String where) {
		// The caller's where text is used as given. A null where deletes every card row.
		synchronized (mDBHandler) {
			Log.w(tag, "deleteNullContact");
			rdb = this.getReadableDatabase();
			int num = rdb.delete(TB_BIZCARD, where, null);
			rdb.close();
			this.close();
			return num;
		}
	}

	/**
	 * Counts valid regular cards of the MSyncConfig user.
	 */
	public int getContactCount(String pimUser) {
		synchronized (mDBHandler) {
			Log.w(tag, "getContactCount");
			rdb = this.getReadableDatabase();
			int count = 0;
			String selection = " TYPE = 0 AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "' AND IS_VALID = 1";
			Cursor cursor = rdb.query(TB_BIZCARD, new String[] { "_ID" },
					selection, null, null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
			rdb.close();
			this.close();
			return count;
		}
	}

	/**
	 * Ids come back as strings in ascending _ID order. The finally block closes the cursor and
	 * both handles on every return path.
	 */
	public List<String> getAllContactId(String pimUser) {
		synchronized (mDBHandler) {
			Log.w(tag, "getAllContactId");
			List<String> ids = new ArrayList<String>();
			rdb = this.getReadableDatabase();
			Cursor cursor = null;
			try {
				String selection = " TYPE = 0 AND PIM_USER = '"
						+ MSyncConfig.getUserName(mContext)
						+ "' AND IS_VALID = 1";
				cursor = rdb.query(TB_BIZCARD, new String[] { "_ID" },
						selection, null, null, null, "_ID asc");
				int idIndex = cursor.getColumnIndex("_ID");
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						ids.add(cursor.getString(idIndex));
					}
					return ids;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ids;
			} finally {
				cursor.close();
				rdb.close();
				this.close();
			}
			return ids;
		}
	}

	/**
	 * Resets one card's SYNC_VERSION to 0.
	 */
	public void initVersion(int contact_Id) {
		synchronized (mDBHandler) {
			wdb = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("SYNC_VERSION", 0);
			wdb.update(TB_BIZCARD, values, "_ID=?",
					new String[] { String.valueOf(contact_Id) });
			wdb.close();
		}
	}

	/**
	 * Zeroes every negative version, which includes placeholder rows made by createRawContactIds
	 * with -10000.
	 */
	public void initVersion() {
		synchronized (mDBHandler) {
			wdb = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("SYNC_VERSION", 0);
			wdb.update(TB_BIZCARD, values, "SYNC_VERSION < ?",
					new String[] { "0" });
			wdb.close();
			this.close();
		}
	}

	/**
	 * 预先插入空名片，返回新建的名片Id
	 * 
	 * @return List<String[]> {contactId, contactId}
	 */
	public List<String[]> createRawContactIds() {
		// Inserts SyncOperater.IdCount empty cards marked with SYNC_VERSION -10000 and
		// SYNC_VCARD_STATUS 1, then returns each new id twice per pair. An exception returns
		// whatever pairs were built so far.
		synchronized (mDBHandler) {
			List<String[]> ids = new ArrayList<String[]>();
			wdb = this.getWritableDatabase();
			try {
				wdb.beginTransaction();
				ContentValues values = new ContentValues();
				// The user name from the default account is fetched but not stored. If no default
				// account exists, this line throws, and the catch returns an empty list.
				new AccountManager(mContext).queryDefaultAccount().getUsername();
				values.put("SYNC_VERSION", -10000);
				values.put("SYNC_VCARD_STATUS", 1);
				for (int i = 0; i < SyncOperater.IdCount; i++) {
					long contact_Id = wdb.insert(TB_BIZCARD, null, values);
					ids.add(new String[] { String.valueOf(contact_Id),
							String.valueOf(contact_Id) });
				}
				wdb.setTransactionSuccessful();
				wdb.endTransaction();
			} catch (Exception e) {
				return ids;
			} finally {
				wdb.close();
			}
			return ids;
		}
	}

	/**
	 * 返回所有未同步缩略图的名片图片路径
	 * 
	 * @return Map<Integer, String> 名片Id -> 图片路径
	 */
	public Map<Integer, String> getAllImagePath() {
		// Returns id to image path for valid cards whose thumbnail has not yet been marked synced.
		// A null, empty or non-"1" status all count as not synced.
		synchronized (mDBHandler) {
			rdb = this.getReadableDatabase();
			Map<Integer, String> paths = new HashMap<Integer, String>();
			Cursor cursor = rdb.query(TB_BIZCARD,
					new String[] { "_ID", "IMAGE_PATH" },
					"IMAGE_PATH is not null and IS_VALID = 1 and (SYNC_THUMB_STATUS is null or SYNC_THUMB_STATUS = '' or SYNC_THUMB_STATUS !='1')",
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String path = cursor.getString(cursor.getColumnIndex("IMAGE_PATH"));
					Integer id = Integer.valueOf(cursor.getString(cursor.getColumnIndex("_ID")));
					paths.put(id, path);
				} while (cursor.moveToNext());
			}
			cursor.close();
			rdb.close();
			return paths;
		}
	}

	/**
	 * Marks the thumbnail as synced, which removes the card from later getAllImagePath results.
	 */
	public void updateImageSync(Integer id) {
		synchronized (mDBHandler) {
			wdb = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("SYNC_THUMB_STATUS", "1");
			wdb.update(TB_BIZCARD, values, "_ID = ?", new String[] { "" + id });
			wdb.close();
		}
	}

	/**
	 * 返回名片详细内容（不限用户）
	 * 
	 * @param String
	 *            bizId 名片Id
	 * @return BBizcard 名片
	 */
	public BBizcard getBizcardById1(String bizId) {
		// Looks up the card without a user filter. Its fields are sorted into the toolbar lists as
		// well as rc.fields.
		synchronized (mDBHandler) {
			Log.w(tag, "getBizcardById1");
			rdb = this.getReadableDatabase();
			String where = "_ID = " + bizId;
			Cursor bizRets = rdb.query(TB_BIZCARD, null, where, null, null,
					null, null);
			BBizcard bizcard = parseBizcard(bizRets);
			if (bizRets != null && !bizRets.isClosed()) {
				bizRets.close();
			}
			where = "IS_VALID = 1 AND BIZ_ID = " + bizId;
			String order = "SORT_KEY ASC, TYPE ASC";
			Cursor fieldRets = rdb.query(TB_FIELD, null, where, null, null,
					null, order);
			parseFields(bizcard, fieldRets);
			if (fieldRets != null && !fieldRets.isClosed()) {
				fieldRets.close();
			}
			this.close();
			return bizcard;
		}
	}

	public BBizcard getBizcardById1(SQLiteDatabase db, String bizId) {
		// Same as the single-argument form. The passed database is not used; the helper's own
		// handle is.
		synchronized (mDBHandler) {
			Log.w(tag, "getBizcardById1");
			rdb = this.getReadableDatabase();
			String where = "_ID = " + bizId;
			Cursor bizRets = rdb.query(TB_BIZCARD, null, where, null, null,
					null, null);
			BBizcard bizcard = parseBizcard(bizRets);
			if (bizRets != null && !bizRets.isClosed()) {
				bizRets.close();
			}
			where = "IS_VALID = 1 AND BIZ_ID = " + bizId;
			String order = "SORT_KEY ASC, TYPE ASC";
			Cursor fieldRets = rdb.query(TB_FIELD, null, where, null, null,
					null, order);
			parseFields(bizcard, fieldRets);
			if (fieldRets != null && !fieldRets.isClosed()) {
				fieldRets.close();
			}
			this.close();
			return bizcard;
		}
	}

	/**
	 * 更新名片及其字段，字段中没有Id的插入到该名片下
	 * 
	 * @param BBizcard
	 *            bizcard 名片对象
	 */
	public void updateBizcard2(BBizcard bizcard) {
		// Raises syncVersion by one and saves the card and its fields in one transaction. New
		// fields are attached to bizcard.id.
		synchronized (mDBHandler) {
			Log.w(tag, "updateBizcard2");
			wdb = this.getWritableDatabase();
			wdb.beginTransaction();
			String where = "_ID = " + bizcard.id;
			bizcard.syncVersion++;
			wdb.update(TB_BIZCARD, bizcard.getContentValues(), where, null);
			insertOrUpdateFields2(wdb, bizcard.fields, bizcard.id);
			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
		}
	}

	/**
	 * Batch form: all cards and their fields commit together.
	 */
	public void updateBizcard2(ArrayList<BBizcard> bizcards) {
		synchronized (mDBHandler) {
			Log.w(tag, "updateBizcard2");
			wdb = this.getWritableDatabase();
			wdb.beginTransaction();
			for (BBizcard bizcard : bizcards) {
				String where = "_ID = " + bizcard.id;
				bizcard.syncVersion++;
				wdb.update(TB_BIZCARD, bizcard.getContentValues(), where, null);
				insertOrUpdateFields2(wdb, bizcard.fields, bizcard.id);
			}
			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
		}
	}

	public void updateBizcard2(SQLiteDatabase db, ArrayList<BBizcard> bizcards) {
		synchronized (mDBHandler) {
			Log.w(tag, "updateBizcard2");
			// Uses the helper's writable database, not the db argument.
			SQLiteDatabase writableDatabase = this.getWritableDatabase();
			writableDatabase.beginTransaction();
			for (BBizcard bizcard : bizcards) {
				String where = "_ID = " + bizcard.id;
				bizcard.syncVersion++;
				writableDatabase.update(TB_BIZCARD, bizcard.getContentValues(), where, null);
				insertOrUpdateFields2(writableDatabase, bizcard.fields, bizcard.id);
			}
			writableDatabase.setTransactionSuccessful();
			writableDatabase.endTransaction();
			this.close();
		}
	}

	private void insertOrUpdateFields2(SQLiteDatabase wdb,
			ArrayList<BField> fieldList, long bizId) {
		// Differs from insertOrUpdateFields in setting BIZ_ID to the given card id before
		// inserting a new field.
		synchronized (mDBHandler) {
			Log.w(tag, "insertOrUpdateFields2");
			for (BField field : fieldList) {
				if (field.id > 0) {
					String where = "_id = " + field.id;
					wdb.update(TB_FIELD, field.getContentValues(), where, null);
				} else {
					if (field.isValid == 1) {
						field.bizId = bizId;
						field.id = wdb.insert(TB_FIELD, null,
								field.getContentValues());
					}
				}
			}
		}
	}

	/**
	 * 根据分组名称查ID
	 */
	public String getGroupIdByname(String groupname) {
		// Searches all valid groups regardless of user. The last match wins, and "" is returned
		// when nothing matches.
		synchronized (mDBHandler) {
			Log.w(tag, "getGroupIdByname");
			String groupId = "";
			rdb = this.getReadableDatabase();
			String where = "IS_VALID = 1 AND NAME = ?";
			Cursor rets = rdb.query(TB_GROUP,
					new String[] { "_ID" }, where, new String[] { String.valueOf(groupname) }, null,
					null, null);
			for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {

				groupId = rets.getString(0);
			}
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}
			this.close();
			return groupId;
		}

	}

	/*
	 * 增加一个组关联到名片 groupId 组ID bizId 名片ID
	 */
	public void addBizGroup(long bizId, long groupId) {
		// Update-then-insert keeps one row per pair. An existing invalid link is overwritten with
		// the new values instead of duplicated.
		synchronized (mDBHandler) {
			Log.w(tag, "addBizGroup");
			BBizGroup bizGroup = new BBizGroup(bizId, groupId);
			String where = "GROUP_ID = " + groupId + " AND BIZCARD_ID = " + bizId;
			wdb = this.getWritableDatabase();
			if (wdb.update(TB_BIZ_GROUP, bizGroup.getContentValues(), where,
					null) < 1) {
			}

			if (wdb.update(TB_BIZ_GROUP, bizGroup.getContentValues(), where,
					null) < 1) {
				wdb.insert(TB_BIZ_GROUP, null, bizGroup.getContentValues());
			}
			this.close();
		}

	}

	/*
	 * 把所有PIM_USER为''的分组和名片更新为新登录的用户
	 */
	public void updateNotUserData(String userName) {
		// Only rows whose PIM_USER is the empty string change. In SQL, rows with a NULL PIM_USER
		// do not match = ''.
		synchronized (mDBHandler) {
			Log.w(tag, "updateNotUserData");
			wdb = this.getReadableDatabase();
			wdb.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("PIM_USER", userName);

			String where = "PIM_USER = ''";
			wdb.update(TB_GROUP, values, where, null);

			wdb.update(TB_BIZCARD, values, where, null);

			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
		}
	}

	/**
	 * 返回指定用户的名片
	 */
	public BBizcardList getUserBizcards(String username) {
		// The user name is concatenated into the SQL as given, and each card's fields are loaded.
		synchronized (mDBHandler) {
			Log.w(tag, "getUserBizcards");

			rdb = this.getReadableDatabase();

			String where = "IS_VALID = 1 AND TYPE = 0 AND PIM_USER = '" + username + "'";
			Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null,
					null);
			BBizcardList bizcardList = parseBizcards(rets, rdb);
			if (rets != null && !rets.isClosed()) {
				rets.close();
			}

			this.close();
			return bizcardList;
		}

	}

	/**
	 * 存放下属名片列表
	 */
	public void insertUnderBizcards(List<BBizcard> biz) {

		// Each card is inserted as a new row, and its fields are attached to the new id.
		synchronized (mDBHandler) {
			Log.w(tag, "insertUnderBizcards");
			wdb = this.getWritableDatabase();
			wdb.beginTransaction();
			for (BBizcard bizcard : biz) {
				long bizId = wdb.insert(TB_BIZCARD, null,
						bizcard.getContentValues());
				insertUnderFields(wdb, bizcard.fields, bizId);
			}
			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			this.close();
		}
	}

	// 下属名片字段的插入或更新
	private void insertUnderFields(SQLiteDatabase wdb,
			ArrayList<BField> fieldList, long bizId) {
		// Fields that already have an id are rewritten in place and keep their stored BIZ_ID. Only
		// new valid fields are attached to the newly inserted card.
		synchronized (mDBHandler) {
			Log.w(tag, "insertUnderFields");
			for (BField field : fieldList) {
				if (field.id > 0) {
					String where = "_id = " + field.id;
					wdb.update(TB_FIELD, field.getContentValues(), where, null);
				} else {
					if (field.isValid == 1) {
						field.bizId = bizId;
						field.id = wdb.insert(TB_FIELD, null,
								field.getContentValues());
					}
				}
			}
		}

	}

	/**
	 * 获取下属名片
	 */
	public BBizcard getUnderBizcardById(String bizId, String username) {
		// Same lookup as getBizcardById, but for an explicit user name.
		synchronized (mDBHandler) {
			Log.w(tag, "getUnderBizcardById");
			rdb = this.getReadableDatabase();
			String where = "_ID = " + bizId + " AND PIM_USER = '" + username + "'";
			Cursor bizRets = rdb.query(TB_BIZCARD, null, where, null, null,
					null, null);
			where = "IS_VALID = 1 AND BIZ_ID = " + bizId;
			String order = "SORT_KEY ASC, TYPE ASC";
			Cursor fieldRets = rdb.query(TB_FIELD, null, where, null, null,
					null, order);

			BBizcard bizcard = parseBizcard(bizRets);
			if (bizcard != null) {
				bizcard.fields = parseFields(fieldRets);
			}

			if (bizRets != null && !bizRets.isClosed()) {
				bizRets.close();
			}
			if (fieldRets != null && !fieldRets.isClosed()) {
				fieldRets.close();
			}
			this.close();

			return bizcard;

		}
	}

	/**
	 * 返回需要同步的分组
	 * 
	 * @return BGroupList 分组列表
	 */
	public BGroupList getSyncGroups(String where) {
		// Only whether where is null matters; its text is not used. With null, logically deleted
		// groups flagged NEED_SYNC are included too, and with non-null only valid ones are.
		synchronized (mDBHandler) {
			Log.w(tag, "getSyncGroups");
			rdb = this.getReadableDatabase();

			String colmun_where = "NEED_SYNC = " + 1;

			if (where != null) {
				colmun_where = "IS_VALID = 1 AND " + colmun_where;
			}
			colmun_where = colmun_where + " AND PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";
			String order = "SORT_KEY asc";
			Cursor cursor = rdb.query(TB_GROUP, null, colmun_where, null, null,
					null, order);
			System.out.println("Cursor: count:   ---->" + cursor.getCount());

			BGroupList bgl = parseGroups(cursor);

			if (BMainActivity.isSycning) {
				if (cursor != null && cursor.isClosed() == false) {
					cursor.close();
				}
			}
			return bgl;
		}
	}

	/**
	 * 新增、删除或更新分组，返回新增分组的本地ID和服务端ID的匹配
	 * 
	 * @param groups
	 * @return ArrayList<BMapping>
	 */
	public ArrayList<BMapping> addOrUpdateGroup(BGroupList groups) {
		// status "N" inserts the group and records a local-id to server-id (sgid) pair, and "D"
		// deletes the row physically. Any other status, including null, updates the row by id.
		// Everything commits in one transaction.
		synchronized (mDBHandler) {
			Log.w(tag, "addOrUpdateGroup");
			ArrayList<BMapping> ret = new ArrayList<BMapping>();
			long id = -1;

			wdb = this.getWritableDatabase();
			wdb.beginTransaction();

			for (BGroup group : groups) {
				if ("N".equals(group.status)) {// 新增
					id = wdb.insert(TB_GROUP, null, group.getContentValues());
					ret.add(new BMapping(id + "", group.sgid + ""));// 添加SGID
				} else if ("D".equals(group.status)) {
					wdb.delete(TB_GROUP, "_ID = " + group.id,
							null);
				} else {
					wdb.update(TB_GROUP, group.getContentValues(),
							"_ID = " + group.id, null);
				}
			}

			wdb.setTransactionSuccessful();
			wdb.endTransaction();
			if (BMainActivity.isSycning) {
				this.close();
			}
			return ret;
		}
	}

	public void updateGroupSyncStatus(int sync) {
		synchronized (mDBHandler) {
			Log.w(tag, "updateGroupSyncStatus");
			// Sets NEED_SYNC on every group of the current user, for example 0 after a finished
			// upload.
			rdb = this.getReadableDatabase();

			ContentValues values = new ContentValues();
			values.put("NEED_SYNC", sync);

			String where = "PIM_USER = '"
					+ MSyncConfig.getUserName(mContext) + "'";
			rdb.update(TB_GROUP, values, where, null);
			this.close();
		}
	}
}
