/*
 * Stores business cards, their typed fields and user groups in a local SQLite database, and turns
 * rows back into Bizcard, Field and Group objects. Cards live in TB_BIZCARD, each card's fields in
 * TB_FIELD keyed by BIZ_ID, groups in TB_GROUP, and card-to-group links in TB_BIZ_GROUP. Most
 * removals set IS_VALID to 0 instead of deleting rows, and most reads filter on IS_VALID = 1.
 * Nearly every public method opens the database through the helper, keeps the handle in wdb or
 * rdb, does its work, and closes the helper before returning. Rows are read by column position in
 * shared parse helpers, so the column order fixed in onCreate and onUpgrade must match the indices
 * those helpers use.
 */
package com.fenvatia.android.bcr.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvatia.android.Product;
import com.fenvatia.android.bcr.vo.BizGroup;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardList;
import com.fenvatia.android.bcr.vo.Field;
import com.fenvatia.android.bcr.vo.FieldList;
import com.fenvatia.android.bcr.vo.Group;
import com.fenvatia.android.bcr.vo.GroupList;
import com.fenvatia.android.bcr.vo.MultiBizInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import scan.bcr.ch.R;

/**
 * Reached through the static get method, which hands back one shared instance, though the
 * constructor is public as well; SQLiteOpenHelper calls onCreate for a new file and onUpgrade when
 * the stored version is lower than DB_VERSION.
 */
public class BizcardManager extends SQLiteOpenHelper {
    public static final String   DB_FILENAME      = "bcr.db2";
    /**
     * Made of a fixed base, Product.REG_MARK scaled by 10000, and a trailing 3; a REG_MARK of 5
     * would give 1000000000 + 50000 + 3 = 1000050003. Raising any part above the stored version
     * triggers onUpgrade on the next open, and a REG_MARK above 114748 would overflow int.
     */
    private static final int     DB_VERSION       = 1000000000 + Product.REG_MARK * 10000 + 3;

    // Tables
    public static final String   TB_BIZCARD       = "t_bizcard";
    public static final String   TB_FIELD         = "t_field";
    public static final String   TB_GROUP         = "t_group";
    public static final String   TB_BIZ_GROUP     = "t_biz_group";

    // Sort types
    public static final int      SORT_TYPE_NAME_ASC  = 1;
    /**
     * Accepted by getBizcardOrderBy and getLatelyBizcards; any value outside this set falls back
     * to CREATE_DATE DESC.
     */
    public static final int      SORT_TYPE_NAME_DESC = 2;
    public static final int      SORT_TYPE_DATE_ASC  = 3;
    public static final int      SORT_TYPE_DATE_DESC = 4;
    public static final int      SORT_TYPE_CORP_ASC  = 5;
    public static final int      SORT_TYPE_CORP_DESC = 6;
    
    /**
     * 默认分组段: all。
     */
    public static final int      GROUP_ID_ALL     = 0;
    /**
     * 默认分组段: none（未分组）。
     */
    public static final int      GROUP_ID_NONE    = 1;
    /**
     * 默认分组段: commonly（常用）。
     */
    public static final int      GROUP_ID_COMMONLY = 2;
    /**
     * 默认分组段: lately（最近添加）。
     */
    public static final int      GROUP_ID_LATELY   = 3;
    /**
     * 默认分组段: 新建分组。
     */
    public static final int      GROUP_ID_ADD     = 4;
    
    /**
     * Reassigned at the start of each method that touches the database instead of being reused
     * from an earlier call, because most methods close the helper before returning.
     */
    private SQLiteDatabase       wdb;
    private SQLiteDatabase       rdb;
    /**
     * Used to resolve built-in group names from string resources in readGroupRets and
     * getBizEditGroups.
     */
    private Context              mContext;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the cursor indices that getBizcard reads, 0 through 27;
        // IMAGE_DEGREES and CONTACTS_ACCOUNT_NAME sit last at 26 and 27, the same places the ALTER
        // TABLE statements in onUpgrade append them.
        String t_bizcard = "CREATE  TABLE  IF NOT EXISTS " + TB_BIZCARD + " ('_ID' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL UNIQUE  DEFAULT 1, "
                + "'TYPE'					INTEGER DEFAULT 0, 'DISPLAY'				INTEGER DEFAULT 0, 'CREATE_DATE'			VARCHAR, "
                + "'UPDATE_DATE'			VARCHAR, 'IMAGE_PATH' 			VARCHAR, 'ICON' 				BLOB, "
                + "'EXPORTED' 			INTEGER DEFAULT 0, 'SYNC_VCARD_STATUS'	INTEGER DEFAULT 0, 'SYNC_THUMB_STATUS'	INTEGER DEFAULT 0, "
                + "'SYNC_VERSION' 		INTEGER DEFAULT 0, 'VISIBLE_LEVEL'		INTEGER DEFAULT 0, 'IS_VALID' 			INTEGER DEFAULT 1, "
                + "'PIM_USER' 			VARCHAR,'NOTE'					VARCHAR,'PINYIN' 				VARCHAR,"
                + "'SORT_KEY_DATE' 		VARCHAR,'SORT_KEY_NAME' 		VARCHAR,'SORT_KEY_NAME_PINYIN' VARCHAR,"
                + "'SORT_KEY_COPY' 		VARCHAR,'SORT_KEY_COPY_PINYIN' VARCHAR,'DISPLAY_NAME' 		VARCHAR,"
                + "'DISPLAY_INFO_1' 		VARCHAR,'DISPLAY_INFO_2' 		VARCHAR,'DISPLAY_INFO_3' 		VARCHAR,"
                + "'FILTER_STRING' 		VARCHAR,'IMAGE_DEGREES'			INTEGER DEFAULT 0,'CONTACTS_ACCOUNT_NAME'		VARCHAR )";

        // Column order _ID, BIZ_ID, TYPE, VALUE, PINYIN, SORT_KEY, IS_VALID, IMAGE_PATH matches
        // indices 0 to 7 in getField.
        String t_field = "CREATE  TABLE  IF NOT EXISTS " + TB_FIELD + " ('_ID' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL UNIQUE  DEFAULT 1, "
                + "'BIZ_ID'				INTEGER, 'TYPE' 					INTEGER, 'VALUE'					VARCHAR, "
                + "'PINYIN'				VARCHAR, 'SORT_KEY'				INTEGER DEFAULT 0, 'IS_VALID' 			INTEGER DEFAULT 1, "
                + "'IMAGE_PATH'			VARCHAR )";
        
        // Column order _ID, NAME, SORT_KEY, IS_VALID matches indices 0 to 3 in readGroupRets;
        // AUTOINCREMENT keeps new ids above the largest id ever used.
        String t_group = "CREATE TABLE IF NOT EXISTS " + TB_GROUP + " (_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 1, "
                + "NAME 			VARCHAR, SORT_KEY 		INTEGER DEFAULT 1, IS_VALID 		INTEGER DEFAULT 1 )";
        
        // One row per card-group pair; links are switched off by setting IS_VALID to 0 and are
        // revived by update in the upsert methods.
        String t_biz_group = "CREATE TABLE IF NOT EXISTS " + TB_BIZ_GROUP + " (_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 1, "
                + "BIZCARD_ID 	INTEGER NOT NULL  DEFAULT 1, GROUP_ID 	INTEGER NOT NULL  DEFAULT 1, IS_VALID 	INTEGER DEFAULT 1 )";

        // The four CREATE statements run in one transaction; initData seeds the groups in its own
        // transaction only after this one has ended.
        db.beginTransaction();
        
        db.execSQL(t_bizcard);
        db.execSQL(t_field);
        db.execSQL(t_group);
        db.execSQL(t_biz_group);
        
        db.setTransactionSuccessful();
        db.endTransaction();
        
        initData(db);
    }
    
    /**
     * 增加数据。
     * 
     * @param db the database
     */
    private void initData(SQLiteDatabase db) {
    	
    	// Seeds the five built-in groups with explicit ids 0 to 4. Because TB_GROUP uses
    	// AUTOINCREMENT, groups added later get ids above 4, which getGroups and getBizEditGroups
    	// rely on when they select _id > GROUP_ID_ADD.
    	db.beginTransaction();
		
    	String insert1 = (new StringBuilder("INSERT INTO '")).append(TB_GROUP).append("' VALUES(")
                .append(GROUP_ID_ALL).append(",'所有'").append(", 0, 1);").toString();
    	
    	// The third value is SORT_KEY: ALL, COMMONLY and LATELY use 0, NONE uses 2147483646
    	// (Integer.MAX_VALUE - 1) and ADD uses Integer.MAX_VALUE, so under SORT_KEY ASC the NONE
    	// row and then the ADD row come after groups with ordinary keys.
    	String insert2 = (new StringBuilder("INSERT INTO '")).append(TB_GROUP).append("' VALUES(")
                .append(GROUP_ID_NONE).append(",'未分组'").append(", 2147483646, 1);").toString();
    	
    	String insert3 = (new StringBuilder("INSERT INTO '")).append(TB_GROUP).append("' VALUES(")
                .append(GROUP_ID_COMMONLY).append(",'常用'").append(", 0, 1);").toString();
    	
    	String insert4 = (new StringBuilder("INSERT INTO '")).append(TB_GROUP).append("' VALUES(")
                .append(GROUP_ID_LATELY).append(",'最近'").append(", 0, 1);").toString();
    	
    	// The ADD row stores a NULL name, and readGroupRets leaves that name as it is.
    	String insert5 = (new StringBuilder("INSERT INTO '")).append(TB_GROUP).append("' VALUES(")
                .append(GROUP_ID_ADD).append(", NULL").append(", 2147483647, 1);").toString();
    	
    	db.execSQL(insert1);
    	db.execSQL(insert2);
    	db.execSQL(insert3);
    	db.execSQL(insert4);
    	db.execSQL(insert5);
    	
    	db.setTransactionSuccessful();
		db.endTransaction();
	}

    /**
     * Runs the same steps for any version jump; oldVersion and newVersion are not consulted, so
     * all SORT_KEY values are rewritten each time this runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    		// One ContentValues is reused; each put replaces the SORT_KEY entry, so every update
    		// below writes only SORT_KEY.
    		ContentValues values = new ContentValues();
    		String whereClause;
    		values.put("SORT_KEY", Integer.MAX_VALUE);
    		whereClause = null;
    		// A null where clause reaches every field row first, so field types not listed below
    		// keep Integer.MAX_VALUE and sort after all listed types under SORT_KEY ASC.
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);

    		// Each block then overwrites SORT_KEY for one TYPE with the value from
    		// Field.getSortKeyByType; the TYPE values differ, so each row is changed by at most
    		// one block.
    		whereClause = "TYPE = 1";
    		values.put("SORT_KEY", Field.getSortKeyByType(1));
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);

    		whereClause = "TYPE = 16";
    		values.put("SORT_KEY", Field.getSortKeyByType(16));
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);

    		whereClause = "TYPE = 7";
    		values.put("SORT_KEY", Field.getSortKeyByType(7));
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);

    		whereClause = "TYPE = 6";
    		values.put("SORT_KEY", Field.getSortKeyByType(6));
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);

    		whereClause = "TYPE = 4";
    		values.put("SORT_KEY", Field.getSortKeyByType(4));
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);

    		whereClause = "TYPE = 14";
    		values.put("SORT_KEY", Field.getSortKeyByType(14));
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);

    		whereClause = "TYPE = 15";
    		values.put("SORT_KEY", Field.getSortKeyByType(15));
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);

    		whereClause = "TYPE = 20";
    		values.put("SORT_KEY", Field.getSortKeyByType(20));
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);

    		whereClause = "TYPE = 18";
    		values.put("SORT_KEY", Field.getSortKeyByType(18));
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);

    		whereClause = "TYPE = 21";
    		values.put("SORT_KEY", Field.getSortKeyByType(21));
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);

    		whereClause = "TYPE = 8";
    		values.put("SORT_KEY", Field.getSortKeyByType(8));
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);

    		whereClause = "TYPE = 9";
    		values.put("SORT_KEY", Field.getSortKeyByType(9));
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);

    		whereClause = "TYPE = 36";
    		values.put("SORT_KEY", Field.getSortKeyByType(36));
    		db.update(BizcardManager.TB_FIELD, values, whereClause, null);
        
    		//change tb_bizcard
            try {
                // ALTER TABLE appends at the end, so this must run before the
                // CONTACTS_ACCOUNT_NAME statement to keep the indices 26 and 27 that getBizcard
                // reads. A database made by onCreate already has both columns, and the
                // SQLiteException raised then is swallowed.
                db.execSQL("ALTER TABLE '" + TB_BIZCARD + "' ADD COLUMN 'IMAGE_DEGREES' INTEGER DEFAULT 0");
            } catch (SQLiteException e) {
                // 列已存在时忽略
            }
            
            try {
                db.execSQL("ALTER TABLE '" + TB_BIZCARD + "' ADD COLUMN 'CONTACTS_ACCOUNT_NAME' VARCHAR");
            } catch (SQLiteException e) {
                // 列已存在时忽略
            }
    }

    /**
     * A null CursorFactory selects the default cursors; the context is kept for the string
     * resource lookups.
     */
    public BizcardManager(Context context) {
        super(context, DB_FILENAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * Shared instance created on the first call to get.
     */
    private static BizcardManager mDBHandler = null;

    /**
     * Creates or returns the single instance of the DB handler.
     * 
     * @param context the application context
     * @return the BizcardManager handler that handles DB requests
     */
    public static BizcardManager get(Context context) {
        // The context passed on the first call is the one kept; later calls return the same
        // instance whatever context they pass.
        if (mDBHandler == null) {
            mDBHandler = new BizcardManager(context);
        }
        return mDBHandler;
    }

    /**
     * 将分组添加到数据库。
     * 
     * @param group 要添加的分组。
     * @return 返回添加的分组ID。
     */
    public long addGroup(Group group) {
    	wdb = this.getWritableDatabase();
    	// insert returns the new row id, or -1 when the insert fails, and that value is returned
    	// unchanged.
    	long id = wdb.insert(TB_GROUP, null, group.getContentValues());
    	this.close();
    	
    	return id;
    }
    
    /**
     * 删除分组。
     * 
     * @param group 要删除的分组。
     */
    public void deleteGroup(Group group) {
    	// Soft delete: the group row and every link to it in TB_BIZ_GROUP get IS_VALID 0, so cards
    	// stop appearing under the group while the rows remain. The lower-case key still reaches
    	// IS_VALID because SQLite column names are case-insensitive.
    	wdb = this.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
		values.put("is_valid", 0);
		
		String whereClause = "_id = " + group.id;
		wdb.update(TB_GROUP, values, whereClause, null);
		
		whereClause = "GROUP_ID = " + group.id;
		wdb.update(TB_BIZ_GROUP, values, whereClause, null);
		
    	this.close();
    }
    
    /**
     * 判断是否已存在同名分组。
     * 
     * @param groupName 分组名称。
     * @return 返回true表示存在。
     */
    public boolean groupExists(String groupName) {
    	boolean has = false;
    	rdb = this.getReadableDatabase();
    	
		String selection = new StringBuilder("IS_VALID").append(" = 1").append(" AND ")
    		.append("NAME").append(" = ?")
    		.toString();
    	
    	// The name is bound as an argument. String.valueOf turns a null name into the text "null",
    	// so a null search matches only a group stored under that text. Only groups with IS_VALID
    	// 1 count, so the name of a soft-deleted group can be used again.
    	Cursor cur = rdb.query(TB_GROUP, new String[]{"_ID"}, selection, new String[]{String.valueOf(groupName)}, null, null, null);
    	if (cur.getCount() > 0) {
    		has = true;
        }
    	if (cur != null && !cur.isClosed()) {
    		cur.close();
    	}
    	this.close();
    	
    	return has;
    }
    
    /**
     * 修改分组。
     * 
     * @param tag 要修改的分组。
     */
    public void updateGroup(Group tag) {
    	wdb = this.getWritableDatabase();
    	
		String whereClause = "_id = " + tag.id;
		// Writes every value Group.getContentValues supplies over the row with this id; no row
		// matches when the id does not exist.
		wdb.update(TB_GROUP, tag.getContentValues(), whereClause, null);
    	
    	this.close();
    }
    
    /**
     * 获得所有有效分组列表。
     * 
     * @return 分组列表。
     */
    public GroupList getAllGroups() {
    	// Returns every valid group, the built-in ones included, ordered by SORT_KEY, with
    	// built-in names replaced by string resources in readGroupRets.
    	rdb = this.getReadableDatabase();
    	
		String selection = new StringBuilder("IS_VALID").append(" = 1").toString();
    	String orderBy = new StringBuilder("SORT_KEY").append(" asc").toString();
    	
    	Cursor cur = rdb.query(TB_GROUP, null, selection, null, null, null, orderBy);
    	// parseGroups closes the cursor itself, so the isClosed check below finds it already
    	// closed.
    	GroupList groups = parseGroups(cur);
    	
    	if (cur != null && !cur.isClosed()) {
    		cur.close();
    	}
    	this.close();
    	
    	return groups;
    }
    
    /**
     * 名片分组列表。
     * 
     * @return 返回按sort_key排序的分组列表。
     */
    public GroupList getGroups() {
    	rdb = this.getReadableDatabase();
    	
		// Keeps COMMONLY and the user-created groups with ids above GROUP_ID_ADD, and drops ALL,
		// NONE, LATELY and the ADD row. Example: valid ids 0, 1, 2, 3, 4 and 7 give 2 and 7.
		String selection = new StringBuilder("is_valid").append(" = 1").append(" and ")
			.append("(").append("_id").append(" = ").append(BizcardManager.GROUP_ID_COMMONLY)
			.append(" or ").append("_id").append(" > ").append(BizcardManager.GROUP_ID_ADD)
			.append(")").toString();
    	String orderBy = new StringBuilder("SORT_KEY").append(" ASC").toString();
    	
    	Cursor cur = rdb.query(TB_GROUP, null, selection, null, null, null, orderBy);
    	GroupList groups = cursor2Groups(cur);
    	
    	if (cur != null && !cur.isClosed()) {
    		cur.close();
    	}
    	this.close();
    	
    	return groups;
    }
    
    /**
     * 获取名片分组标签中自定义的标签，并在前面加上“未分组”和“常用”。
     * 
     * @return 分组列表。
     */
    public GroupList getBizEditGroups() {
    	rdb = this.getReadableDatabase();
    	
		// Only user-created groups come from the table here; the built-in entries are added in
		// memory below.
		String selection = new StringBuilder("is_valid").append(" = 1").append(" and ")
			.append("_id").append(" > ").append(BizcardManager.GROUP_ID_ADD).toString();
    	String orderBy = new StringBuilder("SORT_KEY").append(" ASC").toString();
    	
    	Cursor cur = rdb.query(TB_GROUP, null, selection, null, null, null, orderBy);
    	GroupList groups = cursor2Groups(cur);
    	
    	if (cur != null && !cur.isClosed()) {
    		cur.close();
    	}
    	this.close();
    	//Add the group of the commonly and none.
    	groups.add(0, new Group(GROUP_ID_COMMONLY, mContext.getString(R.string.group_type_commonly)));
		groups.add(0, new Group(GROUP_ID_NONE, mContext.getString(R.string.group_type_none)));
    	
    	return groups;
    }
    
    /**
     * Cursor转换成GroupList。
     * 
     * @param cur 分组游标，读取后关闭。
     * @return 分组列表。
     */
    private GroupList cursor2Groups(Cursor cur) {
    	// Walks every row into a Group through readGroupRets, then closes the cursor itself; an
    	// empty cursor gives an empty list.
    	GroupList groups = new GroupList();
    	
    	if (cur.getCount() > 0) {
    		cur.moveToFirst();
    		
    		while (!cur.isAfterLast()) {
    			groups.add(readGroupRets(cur));
    			cur.moveToNext();
    		}
    	}
    	cur.close();
    	
    	return groups;
    }
    
    /**
     * Same loop as cursor2Groups: converts each row with readGroupRets and closes the cursor
     * whether or not it had rows.
     */
    private GroupList parseGroups(Cursor cur) {
    	GroupList groups = new GroupList();
    	
    	if (cur.getCount() > 0) {
    		cur.moveToFirst();
    		
    		while (!cur.isAfterLast()) {
    			groups.add(readGroupRets(cur));
    			cur.moveToNext();
    		}
    	}
    	cur.close();
    	
    	return groups;
    }
    
    /**
     * Reads columns by position in TB_GROUP order, so the cursor must select all columns, as every
     * query here that reaches it does with a null projection.
     */
    private Group readGroupRets(Cursor cur) {
		Group group = new Group();
		
		group.id = cur.getInt(0);
		group.name = cur.getString(1);
		group.sortKey = cur.getInt(2);
		group.isValid = cur.getInt(3);
		
		//默认选中“所有”分组
		if (group.id == GROUP_ID_ALL) {
			group.isFocused = true;
		}
		
		// For ids 0 to 3 the stored NAME is replaced by a string resource, so the names written by
		// initData are never shown; GROUP_ID_ADD and user groups keep the stored NAME, which is
		// NULL for the ADD row.
		switch ((int) group.id) {
			case GROUP_ID_ALL:
				group.name = mContext.getString(R.string.group_type_all);
				break;
			case GROUP_ID_NONE:
				group.name = mContext.getString(R.string.group_type_none);	
				break;
			case GROUP_ID_COMMONLY:
				group.name = mContext.getString(R.string.group_type_commonly);
				break;
			case GROUP_ID_LATELY:
				group.name = mContext.getString(R.string.group_type_lately);
				break;
		}
		
		return group;
	}
    
    /**
     * 添加常用名片
     * 
     * @param bizId 名片ID
     */
    public void addBizGroupCommonly(long bizId) {
    	BizGroup bizGroup = new BizGroup();
    	bizGroup.groupId = BizcardManager.GROUP_ID_COMMONLY;
    	bizGroup.bizId = bizId;
    	
    	String whereClause = "GROUP_ID = " + BizcardManager.GROUP_ID_COMMONLY
    			+ " AND BIZCARD_ID = " + bizId;
    	wdb = this.getWritableDatabase();
    	// Upsert: update returns the number of rows matched, so when no card-COMMONLY link exists,
    	// valid or not, a new one is inserted. Repeated calls therefore keep a single link row per
    	// card.
    	if (wdb.update(TB_BIZ_GROUP, bizGroup.getContentValues(), whereClause, null) < 1) {
    		wdb.insert(TB_BIZ_GROUP, null, bizGroup.getContentValues());
    	}
    	
    	this.close();
    }
    
    /**
     * 删除名片中的“常用”标签
     * 
     * @param bizId 名片ID
     */
    public void deleteBizGroupCommonly(long bizId) {
    	String whereClause = "GROUP_ID = " + BizcardManager.GROUP_ID_COMMONLY
    			+ " AND BIZCARD_ID = " + bizId;
    	
    	ContentValues values = new ContentValues();
    	values.put("IS_VALID", 0);
    	
    	wdb = this.getWritableDatabase();
		// Soft removal: the link row stays with IS_VALID 0, and addBizGroupCommonly later revives
		// it by update instead of inserting a duplicate.
		wdb.update(TB_BIZ_GROUP, values, whereClause, null);

    	this.close();
    }
    
    /**
     * check a bizcard is belong to commonly group.
     * 
     * @param bizId bizcard id.
     * @return true if the bizcard is in the commonly group.
     */
    public boolean isCommonly(long bizId) {
    	boolean has = false;
    	
    	// Only valid links count, so a card whose COMMONLY link was switched off by
    	// deleteBizGroupCommonly returns false.
    	String whereClause = "GROUP_ID = " + BizcardManager.GROUP_ID_COMMONLY
    			+ " AND BIZCARD_ID = " + bizId
    			+ " AND IS_VALID = 1";
    	rdb = this.getReadableDatabase();
    	Cursor cur = rdb.query(TB_BIZ_GROUP, new String[] {"_ID"}, whereClause, null, null, null, null);
    	if (cur.getCount() > 0) {
    		has = true;
        }
    	
    	if (cur != null && !cur.isClosed()) {
    		cur.close();
    	}
    	this.close();
    	
    	return has;
    }
    
	/**
	 * 修改名片表中IMAGE_DEGREES字段
	 * 
	 * @param bizId 名片id 
	 * @param degress 角度
	 * @return true:修改成功, false:修改失败
	 */
	public boolean setImageDegress(long bizId, int degress) {
		boolean isUpdate = false;
		
		wdb = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("IMAGE_DEGREES", degress);
		String whereClause = "_ID = " + bizId;
		// Returns true when at least one row matched the id; the card's IS_VALID and TYPE are not
		// checked.
		if (wdb.update(TB_BIZCARD, values, whereClause, null) > 0) {
			isUpdate = true;
		}	
		
		this.close();	
		return isUpdate;
	}
    
    /**
     * 检查各名片的姓名是否都能识别。
     * 
     * @param bizIds
     *            名片ID列表
     * @return -1：全部能识别；否则返回第一个不能识别姓名的名片所在下标
     */
    public int checkingAllName(MultiBizInfo bizIds) {
        rdb = this.getReadableDatabase();
        // All lookups run inside one transaction on the readable handle, which is ended before the
        // helper is closed.
        rdb.beginTransaction();

        int len = bizIds.size();
        
        int result = -1;
        
        // The prefix ends with "BIZ_ID = " so each loop pass appends one id; only valid fields of
        // TYPE 1 are looked at.
        String sql = new StringBuilder().append("SELECT VALUE FROM ").append(TB_FIELD)
                .append(" WHERE ").append("IS_VALID").append(" = 1")
                .append(" AND ").append("TYPE").append(" = ").append(1)
                .append(" AND ").append("BIZ_ID").append(" = ").toString();
        
        // Stops at the first card that has no TYPE 1 field, or whose TYPE 1 values, joined and
        // trimmed, are empty. Example: ids [7, 9], where card 7 has text and card 9 has one TYPE 1
        // value of two spaces, gives 1; if both had text the result stays -1, as it does for an
        // empty list.
        for (int i = 0; i < len; i++) {
            String selectSql_idx = sql + bizIds.getId(i);
            Cursor nameCur = rdb.rawQuery(selectSql_idx, null);
            if (nameCur.getCount() == 0) {
                result = i;
                
                if (nameCur != null && !nameCur.isClosed()) {
                    nameCur.close();
                }
                break;
            }
            else {
                String nameResult = "";
                nameCur.moveToFirst();
                while (!nameCur.isAfterLast()) {
                    // Values of several TYPE 1 rows are concatenated, so one non-blank row is
                    // enough for the card to pass.
                    nameResult += nameCur.getString(0);
                    nameCur.moveToNext();
                }
                nameResult = nameResult.trim();
                if ("".equals(nameResult)) {
                    result = i;
                    
                    if (nameCur != null && !nameCur.isClosed()) {
                        nameCur.close();
                    }
                    break;
                }
            }
            
            if (nameCur != null && !nameCur.isClosed()) {
                nameCur.close();
            }
        }

        rdb.setTransactionSuccessful();
        rdb.endTransaction();
        this.close();
        
        return result;
    }

    /**
     * 将名片内容添加到数据库。
     * 
     * @param bizcard
     *            要添加的名片。
     * @return 返回添加的名片ID。
     */
    public long addBizcard(Bizcard bizcard) {
        wdb = this.getWritableDatabase();
        // The card row and its fields are written in one transaction. insert returns -1 on
        // failure, and that id is then also handed to addFields as the BIZ_ID and returned.
        wdb.beginTransaction();

        long newId = wdb.insert(TB_BIZCARD, null, bizcard.getContentValues());
        addFields(wdb, newId, bizcard);
        
        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        
        this.close();
        return newId;
    }

    /**
     * 将一批名片添加到数据库。
     * 
     * @param bizcardList
     *            要添加的名片内容列表。
     * @return 添加成功返回true，失败false。
     */
    public boolean batchAddBizcard(BizcardList bizcardList) {
        wdb = this.getWritableDatabase();

        // Every card and its fields go in under a single transaction; the method returns true
        // unconditionally and does not report the new ids.
        wdb.beginTransaction();

        for (Bizcard bizcard : bizcardList) {
            long newId = wdb.insert(TB_BIZCARD, null, bizcard.getContentValues());
            addFields(wdb, newId, bizcard);
        }

        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        
        this.close();
        return true;
    }

    /**
     * 向数据库添加名片的字段。
     * 
     * @param db
     *            wdb。
     * @param bizId
     *            名片ID。
     * @param bizcard
     *            名片。
     */
    private void addFields(SQLiteDatabase db, long bizId, Bizcard bizcard) {
        // Skips fields whose value is null or empty, and sets bizId on each Field object it
        // writes, so the caller's fields carry the new card id afterwards.
        for (Field field : bizcard.fields) {
        	//跳过空值字段
        	if (field.value != null && !"".equals(field.value)) {
        		field.bizId = bizId;
        		db.insert(TB_FIELD, null, field.getContentValues());
        	}
        }
    }

    /**
     * 根据ID删除名片。
     * 
     * @param bizId
     *            名片ID。
     * @return 删除成功返回true。
     */
    public boolean deleteBizcardById(long bizId) {
        wdb = this.getWritableDatabase();

        String selection = "_ID = " + bizId;
        
        // Hard delete of the card row only; TB_FIELD rows with this BIZ_ID and TB_BIZ_GROUP links
        // stay as they are. Returns true whether or not a row matched.
        wdb.delete(TB_BIZCARD, selection, null);

        this.close();
        return true;
    }
    
    /**
     * 批量删除名片。
     * 
     * @param idList
     *            名片ID。
     * @return 删除成功返回true。
     */
    public boolean batchDelBizcard(ArrayList<String> idList) {
        wdb = this.getWritableDatabase();
        
        wdb.beginTransaction();
        
        // Each id string is placed into the where clause as text; all deletes share one
        // transaction and the result is always true.
        for (String bizId : idList) {
            String selection = "_ID = " + bizId;
            
            wdb.delete(TB_BIZCARD, selection, null);
        }

        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        
        this.close();
        return true;
    }
    
    /**
     * 取消保存一组名片。
     * 
     * @param multiBizInfo
     *            名片ID。
     */
    public boolean batchDelBizcard(MultiBizInfo multiBizInfo) {
        wdb = this.getWritableDatabase();
        
        wdb.beginTransaction();
        
        //删除没保存的名片
        for (int i = 0; i < multiBizInfo.size(); i++) {
            // Only entries whose isSaved flag is false are deleted; saved cards in the same batch
            // are left alone.
            if (!multiBizInfo.isSaved(i)) {
                String selection = "_ID = " + multiBizInfo.getId(i);
                
                wdb.delete(TB_BIZCARD, selection, null);
            }
        }

        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        
        this.close();
        return true;
    }

    /**
     * 修改名片。
     * 
     * @param bizcard
     *            要修改的名片。
     */
    public void updateBizcard(Bizcard bizcard) {
        wdb = this.getWritableDatabase();
        wdb.beginTransaction();

        String selection = "_ID = " + bizcard.id;
        // The card row is overwritten by id with Bizcard.getContentValues, inside the same
        // transaction as the field writes below.
        wdb.update(TB_BIZCARD, bizcard.getContentValues(), selection, null);
        
        // Fields with an id above 0 are updated in place and new ones inserted. delFields takes
        // the same path, so existing deleted fields are written with whatever IS_VALID their
        // content values carry, and never-saved ones are skipped by the isValid check in
        // insertOrUpdateFields.
        insertOrUpdateFields(wdb, bizcard.fields);
        insertOrUpdateFields(wdb, bizcard.delFields);
        
        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        
        this.close();
    }

    /**
     * 更新名片对应联系人的ID。
     * 
     * @param bizId
     *            名片ID。
     * @param exported
     *            联系人ID。
     */
    public void updateBizcardContactId(long bizId, long exported) {
        wdb = this.getWritableDatabase();

        String selection = "_ID = " + bizId;
        ContentValues values = new ContentValues();
        // EXPORTED holds the contact id; getBizContactIds reads it back and resetBizContactId sets
        // it to 0.
        values.put("EXPORTED", exported);
        wdb.update(TB_BIZCARD, values, selection, null);

        this.close();
    }

    /**
     * 更新名片备注。
     * 
     * @param bizId
     *            名片ID。
     * @param note
     *            备注。
     */
    public void updateBizcardNote(long bizId, String note) {
        wdb = this.getWritableDatabase();

        String selection = "_ID = " + bizId;
        ContentValues values = new ContentValues();
        values.put("NOTE", note);
        wdb.update(TB_BIZCARD, values, selection, null);

        this.close();
    }

    /**
     * 更新名片更新时间。
     * 
     * @param bizId
     *            名片ID。
     */
    public void updateBizcardUpdateDate(long bizId) {
        wdb = this.getWritableDatabase();

        String selection = "_ID = " + bizId;
        // The fixed-width yyyy-MM-dd HH:mm:ss text, in the device's default time zone, sorts in
        // time order as a string, which the UPDATE_DATE ordering in getLatelyBizcards relies on.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        ContentValues values = new ContentValues();
        values.put("UPDATE_DATE", dateFormat.format(new Date()));
        wdb.update(TB_BIZCARD, values, selection, null);

        this.close();
    }

    /**
     * 保存名片。
     * 
     * @param multiBizInfo
     *            名片ID。
     */
    public void saveBizcardById(MultiBizInfo multiBizInfo) {
        wdb = this.getWritableDatabase();
        wdb.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("IS_VALID", 1);

        ArrayList<String> idList = multiBizInfo.getBizIdList();
        for (String bizId : idList) {
            // Only rows still at IS_VALID 0 match, so ids that are already valid, or missing,
            // leave the table unchanged; all updates commit together.
            String selection = "IS_VALID = 0 AND _ID = " + bizId;
            wdb.update(TB_BIZCARD, values, selection, null);
        }

        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        this.close();
    }

    /**
     * 设置我的名片主显示。
     * 
     * @param bizId
     *            名片ID。
     */
    public void setMyCardMainDisplay(long bizId) {
        wdb = this.getWritableDatabase();
        wdb.beginTransaction();

        // First every valid TYPE 1 card loses DISPLAY, then the chosen id gets it, and both
        // updates commit in one transaction. The second filter checks IS_VALID and the id but not
        // TYPE.
        String selection = "IS_VALID = 1 AND TYPE = 1 AND DISPLAY = 1";
        ContentValues values = new ContentValues();
        values.put("DISPLAY", 0);
        wdb.update(TB_BIZCARD, values, selection, null);

        selection = "IS_VALID = 1 AND _ID = " + bizId;
        // The same ContentValues is reused; put replaces DISPLAY 0 with 1.
        values.put("DISPLAY", 1);
        wdb.update(TB_BIZCARD, values, selection, null);

        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        this.close();
    }

    /**
     * 批量插入或修改字段。
     * 
     * @param db
     *            wdb。
     * @param fields
     *            字段列表。
     */
    private void insertOrUpdateFields(SQLiteDatabase db, FieldList fields) {
        for (Field field : fields) {
            // An id above 0 means the row already exists. Otherwise the field is inserted only
            // when isValid is 1, and the new row id is written back into field.id, so a later call
            // updates it instead of inserting again.
            if (field.id > 0) {
                String selection = "_ID = " + field.id;
                db.update(TB_FIELD, field.getContentValues(), selection, null);
            } else {
                if (field.isValid == 1) {
                    field.id = db.insert(TB_FIELD, null, field.getContentValues());
                }
            }
        }
    }

    /**
     * 获取我的名片主显示。
     * 
     * @return 名片。
     */
    public Bizcard getMyCardMainDisplay() {
        rdb = this.getReadableDatabase();

        String selection = "IS_VALID = 1 AND TYPE = 1 AND DISPLAY = 1";
        // Only the first matching row is used and its fields are not loaded; null comes back when
        // no valid TYPE 1 card has DISPLAY 1.
        Cursor cur = rdb.query(TB_BIZCARD, null, selection, null, null, null, null);
        Bizcard bizcard = parseBizcard(cur);

        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        this.close();
        return bizcard;
    }

    /**
     * 获取我的名片主显示，包括子字段。
     * 
     * @return 名片。
     */
    public Bizcard getMyCard() {
        rdb = this.getReadableDatabase();

        String selection = "IS_VALID = 1 AND TYPE = 1 AND DISPLAY = 1";
        Cursor cur = rdb.query(TB_BIZCARD, null, selection, null, null, null, null);
        // Same query as getMyCardMainDisplay, but the two-argument parseBizcard also loads the
        // card's fields and toolbar lists.
        Bizcard bizcard = parseBizcard(cur, rdb);

        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        this.close();
        return bizcard;
    }

    /**
     * 获取用户有多少张名片。
     * 
     * @return 名片张数。
     */
    public int getMyCardCount() {
        rdb = this.getReadableDatabase();

        String selection = "IS_VALID = 1 AND TYPE = 1";
        // Only _ID is selected because just the row count is needed.
        Cursor cur = rdb.query(TB_BIZCARD, new String[] { "_ID" }, selection, null, null, null, null);
        int count = cur.getCount();

        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        this.close();
        return count;
    }

    /**
     * 获取我的所有名片列表。
     * 
     * @return 名片列表。
     */
    public BizcardList getMyCards() {
        rdb = this.getReadableDatabase();

        String selection = "IS_VALID = 1 AND TYPE = 1";
        Cursor cur = rdb.query(TB_BIZCARD, null, selection, null, null, null, getBizcardOrderBy(BizcardManager.SORT_TYPE_DATE_DESC));
        BizcardList list = parseBizcards(cur, rdb);

        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        this.close();

        // A Bizcard with type -1 is appended after the query, so the list is never empty and its
        // last entry is not a stored card; callers that count real cards must skip it.
        Bizcard addBizcard = new Bizcard();
        addBizcard.type = -1;
        list.add(addBizcard);

        return list;
    }

    /**
     * 获取名片ORDER BY排序表达字符串。
     * 
     * @param SortType 排序类型
     * 
     * @return 名片ORDER BY排序表达字符串。
     */
    private String getBizcardOrderBy(int SortType) {
    	// Example: SORT_TYPE_NAME_DESC gives SORT_KEY_NAME_PINYIN DESC, while SORT_TYPE_DATE_DESC
    	// and any unknown value such as 0 or 7 give CREATE_DATE DESC. CREATE_DATE is a VARCHAR, so
    	// date order depends on the stored text sorting in time order.
    	String orderBy = "";
    	
    	switch(SortType) {
    	case SORT_TYPE_NAME_ASC:
			orderBy = "SORT_KEY_NAME_PINYIN ASC";
			break;
		case SORT_TYPE_NAME_DESC:
			orderBy = "SORT_KEY_NAME_PINYIN DESC";
            break;
		case SORT_TYPE_DATE_ASC:
			orderBy = "CREATE_DATE ASC";
            break;
		case SORT_TYPE_CORP_ASC:
			orderBy = "SORT_KEY_COPY_PINYIN ASC";
            break;
		case SORT_TYPE_CORP_DESC:
			orderBy = "SORT_KEY_COPY_PINYIN DESC";
            break;
		case SORT_TYPE_DATE_DESC:
		default:
		    orderBy = "CREATE_DATE DESC";
		    break;	
    	}
    	
    	return orderBy;
    }
    
    /**
     * 获取名片张数。
     * 
     * @return 名片游标。
     */
    public Cursor getBizcardsCount() {
        rdb = this.getReadableDatabase();

        String selection = "IS_VALID = 1 AND TYPE = 0";
        // Returns a cursor rather than a number: the caller reads the count from it and must close
        // it. Only valid TYPE 0 cards are counted.
        Cursor cur = rdb.query(TB_BIZCARD, new String[] { "_ID" }, selection, null, null, null, null);
        // 关闭数据库前先填充游标
        cur.getCount();
        
        this.close();
        return cur;
    }

    /**
     * 获取所有名片列表。
     * 
     * @param sortType 名片排序类型
     * 
     * @return 名片游标。
     */
    public Cursor getBizcards(int sortType) {
        rdb = this.getReadableDatabase();

        String selection = "IS_VALID = 1 AND TYPE = 0";
        // The caller owns the returned cursor and must close it; rows come in the order chosen by
        // getBizcardOrderBy.
        Cursor cur = rdb.query(TB_BIZCARD, null, selection, null, null, null, getBizcardOrderBy(sortType));
        
        // 关闭数据库前先填充游标
        cur.getCount();
        
        this.close();
        return cur;
    }
    
    /**
     * 获取所有名片列表。
     * 
     * @param sortType 名片排序类型
     * 
     * @return 名片列表。
     */
    public BizcardList getAllBizcards(int sortType) {
        rdb = this.getReadableDatabase();

        String selection = "IS_VALID = 1 AND TYPE = 0";
        Cursor cur = rdb.query(TB_BIZCARD, null, selection, null, null, null, getBizcardOrderBy(sortType));
        
        // Unlike getBizcards, each card gets its fields through one extra TB_FIELD query per card,
        // so cost grows with the number of cards.
        BizcardList list = parseBizcards(cur, rdb);
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        this.close();
        return list;
    }
    
    /**
     * 获取所有未分组的名片。
     */
    public BizcardList getNoneGroupBizcards(int sortType) {
    	// A card counts as ungrouped when it has no valid link to any group other than
    	// GROUP_ID_COMMONLY (2), so a card linked only to COMMONLY is still listed. Example: card
    	// 5 linked to groups 2 and 8 is left out, card 6 linked only to 2 is included.
    	String sql = "SELECT * FROM " + TB_BIZCARD + " WHERE IS_VALID = 1 AND TYPE = 0 AND _ID NOT IN (SELECT DISTINCT BIZCARD_ID FROM " + TB_BIZ_GROUP
    			+ " WHERE IS_VALID = 1 AND GROUP_ID <> 2) order by " + getBizcardOrderBy(sortType);
    	
    	rdb = this.getReadableDatabase();
    	Cursor cur = rdb.rawQuery(sql, null);
    	
    	BizcardList list = parseBizcards(cur, rdb);
    	if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        this.close();
        return list;
    }
    
    /**
     * 获取最近添加的名片列表。
     * 
     * @param sortType 名片排序类型
     * 
     * @return 名片列表。
     */
    public BizcardList getLatelyBizcards(int sortType) {
        rdb = this.getReadableDatabase();

        String selection = "IS_VALID = 1 AND TYPE = 0";
        String orderBy = "";
        // For the two date sorts the LIMIT is appended to the ORDER BY text, which query places at
        // the end of the statement, so the ascending case returns the 50 rows with the earliest
        // UPDATE_DATE and the descending case the 50 latest.
        switch(sortType) {
    	case SORT_TYPE_DATE_ASC:
			orderBy = "UPDATE_DATE ASC limit 0, 50";
            break;
		case SORT_TYPE_DATE_DESC:
			orderBy = "UPDATE_DATE DESC limit 0, 50";
			break;
		default:
			// Other sorts first pick the 50 most recently updated valid TYPE 0 cards in a
			// subquery, then order that set with getBizcardOrderBy; with fewer than 50 cards all
			// of them are returned.
			selection = new StringBuilder(selection).append(" AND _ID IN (SELECT _ID FROM ").append(TB_BIZCARD)
					.append(" WHERE ").append(selection).append(" ORDER BY UPDATE_DATE DESC limit 0, 50)").toString();
			orderBy = getBizcardOrderBy(sortType);
			break;
        }
        
        Cursor cur = rdb.query(TB_BIZCARD, null, selection, null, null, null, orderBy);
        
        BizcardList list = parseBizcards(cur, rdb);
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        this.close();
        return list;
    }

    /**
     * 根据名片ID查询名片内容。
     * 
     * @param bizId
     *            名片ID。
     * @return 名片内容。
     */
    public Bizcard getBizcardById(String bizId) {
        // Returns null when no card has that id.
        rdb = this.getReadableDatabase();

        // Matches the card by id whatever its IS_VALID or TYPE, while fields are limited to valid
        // ones ordered by SORT_KEY, then TYPE.
        String selection = "_ID = " + bizId;
        Cursor bizCur = rdb.query(TB_BIZCARD, null, selection, null, null, null, null);

        selection = "IS_VALID = 1 AND BIZ_ID = " + bizId;
        String sortOrder = "SORT_KEY ASC, TYPE ASC";
        Cursor fieldCur = rdb.query(TB_FIELD, null, selection, null, null, null, sortOrder);

        Bizcard bizcard = parseBizcard(bizCur);
        if (bizcard != null) {
            // parseFields(Cursor) builds a plain list that replaces bizcard.fields; the toolbar
            // lists and displayMobile are not filled here, unlike getSimpleBizcardById. When the
            // card is missing, fieldCur is never read but is still closed below.
            bizcard.fields = parseFields(fieldCur);
        }
        if (bizCur != null && !bizCur.isClosed()) {
            bizCur.close();
        }
        if (fieldCur != null && !fieldCur.isClosed()) {
            fieldCur.close();
        }
        this.close();
        return bizcard;
    }

    /**
     * 根据名片ID查询名片主字段内容。
     * 
     * @param bizId
     *            名片ID。
     * @return 名片内容。
     */
    public Bizcard getSimpleBizcardById(String bizId) {
        Bizcard bizcard = null;

        try {
            rdb = this.getReadableDatabase();

            String selection = "_ID = " + bizId;
            Cursor bizCur = rdb.query(TB_BIZCARD, null, selection, null, null, null, null);

            selection = "IS_VALID = 1 AND BIZ_ID = " + bizId;
            String sortOrder = "SORT_KEY ASC, TYPE ASC";
            Cursor fieldCur = rdb.query(TB_FIELD, null, selection, null, null, null, sortOrder);

            bizcard = parseBizcard(bizCur);
            if (bizcard != null) {
                // Appends the fields to bizcard.fields and sorts them into the toolbar lists,
                // filling displayMobile when it was null.
                parseFields(bizcard, fieldCur);
            }
            if (bizCur != null && !bizCur.isClosed()) {
                bizCur.close();
            }
            if (fieldCur != null && !fieldCur.isClosed()) {
                fieldCur.close();
            }
            this.close();
        } catch (IllegalStateException e) {
            // On IllegalStateException the whole lookup runs again by calling this method with the
            // same id, and that result is returned.
            bizcard = getSimpleBizcardById(bizId);
        }
        return bizcard;
    }
    
    /**
     * 根据分组查询名片列表。
     * 
     * @param group
     *            分组。
     * @return 名片列表。
     */
    public BizcardList getBizcardsByGroup(Group group, int sortType) {
    	return getBizcardsByGroup(group.id, sortType);
    }
    
    /**
     * 根据分组ID查询名片列表。
     * 
     * @param tagId
     *            分组ID。
     * @return 名片列表。
     */
    public BizcardList getBizcardsByGroup(long tagId, int sortType) {
    	// Only valid links to tagId and valid TYPE 0 cards are returned; tagId is placed into the
    	// SQL as a number.
    	String sql = "SELECT * FROM " + TB_BIZCARD + " WHERE _ID IN (SELECT BIZCARD_ID FROM " + TB_BIZ_GROUP
    			+ " WHERE IS_VALID = 1 AND GROUP_ID = " + tagId + ")"
    			+ " AND TYPE = 0"
    			+ " AND IS_VALID = 1 order by " + getBizcardOrderBy(sortType);
    	
    	rdb = this.getReadableDatabase();
    	Cursor cur = rdb.rawQuery(sql, null);
    	
    	BizcardList list = parseBizcards(cur, rdb);
    	if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        this.close();
        return list;
    }

    /**
     * 获取所有同步到通讯录联系人的名片ID列表。
     * 
     * @return 名片ID列表。
     */
    @SuppressWarnings("boxing")
    public ArrayList<Long> getBizContactIds() {
        ArrayList<Long> bizContactIds = new ArrayList<Long>();

        rdb = this.getReadableDatabase();
        String selection = "IS_VALID = 1 AND EXPORTED > 0";
        // Collects EXPORTED values above 0 from valid cards; a contact id shared by two cards
        // appears twice in the list.
        Cursor cur = rdb.query(TB_BIZCARD, new String[] { "EXPORTED" }, selection, null, null, null, null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                bizContactIds.add(cur.getLong(0));
                cur.moveToNext();
            }
        }

        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        this.close();
        return bizContactIds;
    }

    /**
     * 将指定的名片联系人ID更新为0。
     * 
     * @param bcrContactIds
     *            名片联系人ID列表。
     */
    public void resetBizContactId(ArrayList<Long> bcrContactIds) {
        wdb = this.getWritableDatabase();
        wdb.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("EXPORTED", 0);

        for (long bcrContactId : bcrContactIds) {
            // Every card whose EXPORTED equals one of the ids is reset to 0, valid or not, and all
            // updates share one transaction.
            String selection = "EXPORTED = " + bcrContactId;
            wdb.update(TB_BIZCARD, values, selection, null);
        }

        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        this.close();
    }

    /**
     * Cursor转化为bizcard。
     * 
     * @param cursor
     *            游标。
     * @return 名片内容。
     */
    private Bizcard parseBizcard(Cursor cursor) {
    	Bizcard bizcard;
        // Reads only the first row and returns null for an empty cursor; the cursor is left open,
        // so callers close it.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            bizcard = getBizcard(cursor);
        } else {
            bizcard = null;
        }
        return bizcard;
    }

    /**
     * Cursor转化为bizcard。
     * 
     * @param cursor
     *            游标。
     * @return 名片内容。
     */
    private Bizcard parseBizcard(Cursor cursor, SQLiteDatabase db) {
    	Bizcard bizcard;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            bizcard = getBizcard(cursor);
            
            // Same as the one-argument form plus a TB_FIELD query for the card's valid fields,
            // which parseFields(Bizcard, Cursor) reads and closes; a null db skips the fields.
            if (db != null) {
                Cursor fieldCur = db.query(TB_FIELD, null,
                        "IS_VALID = 1 AND BIZ_ID = " + bizcard.id, null, null, null, "SORT_KEY ASC, TYPE ASC");
                parseFields(bizcard, fieldCur);
            }
        } else {
            bizcard = null;
        }
        return bizcard;
    }

    /**
     * Cursor转化为bizcardList。
     * 
     * @param cursor
     *            游标。
     * @return 名片列表。
     */
    private BizcardList parseBizcards(Cursor cursor, SQLiteDatabase db) {
        // Builds one Bizcard per row and, when db is given, runs a separate field query for each.
        // The input cursor is closed here, so the callers' own close checks find it closed.
        BizcardList bizcards = new BizcardList();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Bizcard bizcard = getBizcard(cursor);
                if (db != null) {
                    Cursor fieldCur = db.query(TB_FIELD, null,
                            "IS_VALID = 1 AND BIZ_ID = " + bizcard.id, null, null, null, "SORT_KEY ASC, TYPE ASC");
                    parseFields(bizcard, fieldCur);
                }
                bizcards.add(bizcard);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return bizcards;
    }

    /**
     * Cursor转化为bizcard。
     * 
     * @param cursor
     *            游标。
     * @return 名片内容。
     */
    private Bizcard getBizcard(Cursor cursor) {
        // Reads columns by position in TB_BIZCARD order, so the cursor must come from a query of
        // all columns on that table. EXPORTED at index 7 becomes contactId, the two sync status
        // columns are true only for the value 1, and DISPLAY_INFO_1 to 3 fill displayMobile,
        // displayCompany and displayDepartment.
        Bizcard bizcard = new Bizcard();
        bizcard.id = cursor.getInt(0);
        bizcard.type = cursor.getInt(1);
        bizcard.display = cursor.getInt(2);
        bizcard.createDate = cursor.getString(3);
        bizcard.updateDate = cursor.getString(4);
        bizcard.imagePath = cursor.getString(5);
        bizcard.icon = cursor.getBlob(6);
        bizcard.contactId = cursor.getInt(7);
        bizcard.syncVCardStatus = cursor.getInt(8) == 1;
        bizcard.syncThumbStatus = cursor.getInt(9) == 1;
        bizcard.syncVersion = cursor.getInt(10);
        bizcard.visibleLevel = cursor.getInt(11);
        bizcard.isValid = cursor.getInt(12);
        bizcard.pimUser = cursor.getString(13);
        bizcard.note = cursor.getString(14);
        bizcard.pinYin = cursor.getString(15);
        bizcard.sortKeyDate = cursor.getString(16);
        bizcard.sortKeyName = cursor.getString(17);
        bizcard.sortKeyNamePinYin = cursor.getString(18);
        bizcard.sortKeyCorp = cursor.getString(19);
        bizcard.sortKeyCorpPinYin = cursor.getString(20);
        bizcard.displayName = cursor.getString(21);
        bizcard.displayMobile = cursor.getString(22);
        bizcard.displayCompany = cursor.getString(23);
        bizcard.displayDepartment = cursor.getString(24);
        bizcard.filterString = cursor.getString(25);
        bizcard.imageDegrees = cursor.getInt(26);
        bizcard.contactsAccountName = cursor.getString(27);

        return bizcard;
    }

    /**
     * 根据ID删除字段。
     * 
     * @param fieldId
     *            字段ID。
     */
    public void deleteFieldById(long fieldId) {
        wdb = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Soft delete: reads that filter IS_VALID = 1 stop returning the field, but the row keeps
        // its BIZ_ID and value.
        values.put("IS_VALID", 0);

        String selection = "_ID = " + fieldId;
        wdb.update(TB_FIELD, values, selection, null);

        this.close();
    }
    
    /**
     * 删除名片所有字段的图片。
     * 
     * @param bizId
     *            名片ID。
     */
    public void deleteFieldImageByBizId(long bizId) {
        wdb = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Clears IMAGE_PATH on every field row of the card, including rows with IS_VALID 0.
        values.putNull("IMAGE_PATH");

        String selection = "BIZ_ID = " + bizId;
        wdb.update(TB_FIELD, values, selection, null);

        this.close();
    }

    /**
     * 更新字段。
     * 
     * @param field
     *            字段。
     */
    public void updateField(Field field) {
        wdb = this.getWritableDatabase();

        String selection = "_ID = " + field.id;
        // Writes every value Field.getContentValues supplies over the row with field.id; an id of
        // 0 or below matches no row.
        wdb.update(TB_FIELD, field.getContentValues(), selection, null);

        this.close();
    }

    /**
     * 将字段Cursor列表转化为FieldList。
     * 
     * @param cursor
     *            字段列表游标。
     * @return 字段列表。
     */
    private FieldList parseFields(Cursor cursor) {
        // Returns an empty list for an empty cursor and closes the cursor in every case.
        FieldList fields = new FieldList();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                fields.add(getField(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return fields;
    }

    /**
     * 将字段Cursor列表加入名片的字段及工具栏列表。
     * 
     * @param bizcard
     *            名片。
     * @param cursor
     *            字段列表游标。
     */
    private void parseFields(Bizcard bizcard, Cursor cursor) {
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Field field = getField(cursor);
                // Each field goes into bizcard.fields; some types also go into toolbar lists: 4 to
                // toolBarJob, 14, 15 and 17 to toolBarTel, 16 to toolBarTel and toolBarSms, 20 to
                // toolBarEmail, 21 to toolBarWeb and 8 to toolBarAddress. Other types go only into
                // fields.
                switch (field.type) {
                case 4:
                    bizcard.toolBarJob.add(field);
                    break;
                case 14:
                    bizcard.toolBarTel.add(field);
                    break;
                case 15:
                    bizcard.toolBarTel.add(field);
                    break;
                case 16:
                    bizcard.toolBarTel.add(field);
                    bizcard.toolBarSms.add(field);
                    
                    // displayMobile was read from DISPLAY_INFO_1; it is taken from a TYPE 16 field
                    // only when that column was null, and because fields arrive in SORT_KEY order,
                    // that is the first such field.
                    if (bizcard.displayMobile == null) {
                        bizcard.displayMobile = field.value;
                    }
                    break;
                case 17:
                    bizcard.toolBarTel.add(field);
                    break;
                case 20:
                    bizcard.toolBarEmail.add(field);
                    break;
                case 21:
                    bizcard.toolBarWeb.add(field);
                    break;
                case 8:
                    bizcard.toolBarAddress.add(field);
                    break;
                }

                bizcard.fields.add(field);

                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Cursor转化为字段。
     * 
     * @param cursor
     *            字段游标。
     * @return 字段。
     */
    private Field getField(Cursor cursor) {
        // Reads columns by position in TB_FIELD order, so the cursor must select all columns of
        // that table.
        Field field = new Field();
        field.id = cursor.getLong(0);
        field.bizId = cursor.getLong(1);
        field.type = cursor.getInt(2);
        field.value = cursor.getString(3);
        field.pinYin = cursor.getString(4);
        field.sortKey = cursor.getInt(5);
        field.isValid = cursor.getInt(6);
        field.imagePath = cursor.getString(7);

        return field;
    }

    /**
     * 添加名片与分组的对应关系。
     * 
     * @param bizGroups
     *            名片与分组对应关系列表。
     * @param bizId   
     *            名片ID
     * @return 是否成功。
     */
    public boolean addBizGroup(ArrayList<BizGroup> bizGroups, long bizId) {
        wdb = this.getWritableDatabase();

        wdb.beginTransaction();
        
        ContentValues values = new ContentValues();
        values.put("IS_VALID", 0);
        String whereClause = "BIZCARD_ID = " + bizId;
        // Every link of bizId is first marked invalid; each requested pair is then revived by
        // update or inserted, so only the given groups stay valid for the card. The per-pair where
        // clause uses bizGroup.bizId, not the bizId argument.
        wdb.update(TB_BIZ_GROUP, values, whereClause, null);

        for (BizGroup bizGroup : bizGroups) {
        	whereClause = "BIZCARD_ID = " + bizGroup.bizId
    			+ " AND GROUP_ID = " + bizGroup.groupId;
        	if (wdb.update(TB_BIZ_GROUP, bizGroup.getContentValues(), whereClause, null) < 1) {
        		wdb.insert(TB_BIZ_GROUP, null, bizGroup.getContentValues());
        	}
        }

        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        return true;
    }
    
    /**
     * 添加一组名片与分组的对应关系。
     * 
     * @param bizGroups
     *            名片与分组对应关系列表。
     * @param bizIds   
     *            名片ID数组
     * @return 是否成功。
     */
    public boolean addBizGroups(ArrayList<BizGroup> bizGroups, ArrayList<String> bizIds) {
        wdb = this.getWritableDatabase();

        wdb.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("IS_VALID", 0);
        // Same two steps as addBizGroup for many cards: switch off all links of each listed id,
        // then upsert every requested pair. A card in bizIds with no matching pair ends with no
        // valid groups.
        for (String bizId : bizIds) {
        	String whereClause = "BIZCARD_ID = " + bizId;
            wdb.update(TB_BIZ_GROUP, values, whereClause, null);
        }
        
        for (BizGroup bizGroup : bizGroups) {
        	String whereClause = "BIZCARD_ID = " + bizGroup.bizId
        			+ " AND GROUP_ID = " + bizGroup.groupId;
        	if (wdb.update(TB_BIZ_GROUP, bizGroup.getContentValues(), whereClause, null) < 1) {
        		wdb.insert(TB_BIZ_GROUP, null, bizGroup.getContentValues());
        	}
        }

        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        return true;
    }
    
    /**
     * 通过名片ID获取其所拥有的所有Group的ID列表。
     * 
     * @param bizId   
     *            名片ID
     * @return 名片所拥有的所有Group的ID列表。
     */
    public ArrayList<Long> getGroupIdsByBizId(long bizId) {
        ArrayList<Long> groupIds = new ArrayList<Long>();
        rdb = this.getReadableDatabase();

        String whereClause = "IS_VALID = 1"
        		+ " AND BIZCARD_ID = " + bizId;
        Cursor cur = rdb.query(TB_BIZ_GROUP, new String[] { "GROUP_ID" }, whereClause, null, null, null, null);
        
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop does
        // not run and an empty list is returned.
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
        	groupIds.add(cur.getLong(0));
            cur.moveToNext();
        }

        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        this.close();

        return groupIds;
    }
    
    /**
     * 根据名片ID查询名片的所有字段内容。
     * 
     * @param bizId
     *            名片ID。
     * @return 名片的字段列表。
     */
    public FieldList getFieldsByBizId(long bizId) {
        rdb = this.getReadableDatabase();

        String selection = "IS_VALID = 1 AND BIZ_ID = " + bizId;
        String sortOrder = "SORT_KEY ASC, TYPE ASC";
        // Same filter and order as the field lookups in getBizcardById, but only the plain field
        // list is built, without toolbar lists.
        Cursor fieldCur = rdb.query(TB_FIELD, null, selection, null, null, null, sortOrder);

        FieldList fields = parseFields(fieldCur);
        if (fieldCur != null && !fieldCur.isClosed()) {
            fieldCur.close();
        }
        this.close();
        return fields;
    }
    
    /**
     * 根据名片ID查找所有手机号码
     * @param bizIdList 名片ID列表
     * @return 以", "分隔的手机号码，没有时返回空串
     */
    public String getSmsToAccount(ArrayList<String> bizIdList) {
    	// Collects the values of valid TYPE 16 fields for the listed cards.
    	return getXxxToAccount(bizIdList, 16);
    }
    
    /**
     * 根据名片ID查找所有邮箱地址
     * @param bizIdList 名片ID列表
     * @return 以", "分隔的邮箱地址，没有时返回空串
     */
    public String getMailToAccount(ArrayList<String> bizIdList) {
    	// Collects the values of valid TYPE 20 fields for the listed cards.
    	return getXxxToAccount(bizIdList, 20);
    }
    
    /**
     * 根据名片ID查找某个字段的value
     * 
     * @param bizIdList 名片ID列表
     * @param type 字段类型
     * @return 以", "分隔的字段值，没有时返回空串
     */
    private String getXxxToAccount(ArrayList<String> bizIdList, int type) {
    	String result = "";
    	
		if (bizIdList != null && bizIdList.size() != 0) {
			String account = null;
			
			// ArrayList.toString gives "[3, 5]", and stripping the brackets leaves "3, 5", which
			// goes straight into the IN list, so every entry must be a numeric id.
			String bizId = bizIdList.toString();
		    bizId = bizId.substring(1, bizId.length() - 1);
		    rdb = this.getReadableDatabase();

	        String selection = "IS_VALID = 1"
	        		+ " AND TYPE = " + type
	        		+ " AND BIZ_ID IN (" + bizId + ")";
	        Cursor fieldCur = rdb.query(TB_FIELD, new String[]{"VALUE"}, selection, null, null, null, null);

	        ArrayList<String> array = null;
	        if (fieldCur.getCount() > 0) {
	        	array = new ArrayList<String>();
	            fieldCur.moveToFirst();
	            while (!fieldCur.isAfterLast()) {
	            	array.add(fieldCur.getString(0));
	            	fieldCur.moveToNext();
	            }
	    	}
	        fieldCur.close();
	        this.close();
	        
	        if (array != null && array.size() > 0) {
	        	// The output is built the same way: values [a, b] become "a, b". Null or empty
	        	// input returns the empty string without opening the database, and no matching
	        	// field also gives the empty string.
	        	account = array.toString();
	        	result = account.substring(1, account.length() - 1);
	        }
		}
		
    	return result;
    }
}
