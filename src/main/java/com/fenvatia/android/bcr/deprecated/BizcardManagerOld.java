/*
 * Reads business cards from the bizcard table of an existing bcr.db database and turns them into a
 * BizcardList. loadBizcards queries every row in ID order and hands each row to cursor2bizcard,
 * which reads columns by position and splits each text column on a five-space separator into Field
 * entries. It then attaches a JPEG icon built from the card's image file. onCreate creates
 * nothing, so the table must already exist, and loading closes both the cursor and the helper when
 * it ends.
 */
package com.fenvatia.android.bcr.deprecated;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardList;
import com.fenvatia.android.bcr.vo.Field;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class BizcardManagerOld extends SQLiteOpenHelper {

	public static final String DB_NAME = "bcr.db";

	/**
	 * Shared instance returned by get; it is set only at its first creation and is not cleared
	 * anywhere in this class.
	 */
	private static BizcardManagerOld mDBHandler;

	private static final int DB_VERSION = 1000020004;

	public static final String TB_BIZCARD = "bizcard";

	private SQLiteDatabase rdb;

	/**
	 * Separator between values stored in one text column; String.split reads it as a regular
	 * expression, here just five literal spaces.
	 */
	private static String splitChar = "     ";

	public BizcardManagerOld(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// TODO : 版本控制
	}

	/**
	 * Creates the helper on the first call only; later calls return that same instance and ignore
	 * their context argument.
	 */
	public static BizcardManagerOld get(Context context) {
		if (mDBHandler == null) {
			mDBHandler = new BizcardManagerOld(context);
		}
		return mDBHandler;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Maps the row at the cursor's current position to a Bizcard by column index, so it depends on
	 * the table's column order: columns 1 to 19 hold separator-joined values, each mapped to one
	 * fixed Field code, column 20 holds the image path, and columns 23 to 26 hold the sync flags,
	 * visibility and version.
	 */
	private Bizcard cursor2bizcard(Cursor cursor) {
		Bizcard bc = new Bizcard();
		String self = cursor.getString(21);
		if ("0".equals(self)) {

		}
		bc.contactId=-1;
		bc.imagePath = cursor.getString(20);
		// Any non-zero stored value counts as true.
		bc.syncVCardStatus = cursor.getInt(23) == 0 ? false : true;
		bc.syncThumbStatus = cursor.getInt(24) == 0 ? false : true;
		bc.visibleLevel = cursor.getInt(25);
		bc.syncVersion = cursor.getInt(26);
		bc.isValid = 1;
		// Set as soon as any of columns 1 to 19 is non-null, even if every piece in it is empty,
		// so such a row still yields a card with no fields.
		boolean hasContent = false;

		// Each split piece becomes a Field with this column's code; null padding from splitString
		// and empty pieces are skipped, so "a     b" adds two fields.
		if (cursor.getString(1 ) != null) {
			String[] array = splitString(cursor.getString(1 ));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(1, str));
				}
			}
			hasContent = true;
		}

		if (cursor.getString(2 ) != null) {
			String[] array = splitString(cursor.getString(2));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(7, str));
				}
			}
			hasContent = true;
		}
		
		
		if (cursor.getString(3 ) != null) {
			String[] array = splitString(cursor.getString(3 ));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(6, str));
				}
			}
			hasContent = true;
		}
		
		if (cursor.getString(4 ) != null) {
			String[] array = splitString(cursor.getString(4 ));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(5, str));
				}
			}
			hasContent = true;
		}

		if (cursor.getString(5 ) != null) {
			String[] array = splitString(cursor.getString(5 ));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(4, str));
				}
			}
			hasContent = true;
		}

		if (cursor.getString(6 ) != null) {
			String[] array = splitString(cursor.getString(6 ));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(14, str));
				}
			}
			hasContent = true;
		}
		
		if (cursor.getString(7 ) != null) {
			String[] array = splitString(cursor.getString(7 ));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(16, str));
				}
			}
			hasContent = true;
		}
		
		if (cursor.getString(8 ) != null) {
			String[] array = splitString(cursor.getString(8 ));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(15, str));
				}
			}
			hasContent = true;
		}

		if (cursor.getString(9 ) != null) {
			String[] array = splitString(cursor.getString(9 ));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(17, str));
				}
			}
			hasContent = true;
		}
		
		if (cursor.getString(10) != null) {
			String[] array = splitString(cursor.getString(10));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(18, str));
				}
			}
			hasContent = true;
		}

		if (cursor.getString(11 ) != null) {
			String[] array = splitString(cursor.getString(11));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(26, str));
				}
			}
			hasContent = true;
		}

		if (cursor.getString(12 ) != null) {
			String[] array = splitString(cursor.getString(12));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(19, str));
				}
			}
			hasContent = true;
		}
		
		if (cursor.getString(13 ) != null) {
			String[] array = splitString(cursor.getString(13));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(21, str));
				}
			}
			hasContent = true;
		}

		if (cursor.getString(14 ) != null) {
			String[] array = splitString(cursor.getString(14));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(20, str));
				}
			}
			hasContent = true;
		}
		
		if (cursor.getString(15 ) != null) {
			String[] array = splitString(cursor.getString(15 ));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(12, str));
				}
			}
			hasContent = true;
		}
		
		if (cursor.getString(16 ) != null) {
			String[] array = splitString(cursor.getString(16 ));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(11, str));
				}
			}
			hasContent = true;
		}
		
		if (cursor.getString(17 ) != null) {
			String[] array = splitString(cursor.getString(17));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(10, str));
				}
			}
			hasContent = true;
		}
		
		if (cursor.getString(18 ) != null) {
			String[] array = splitString(cursor.getString(18));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(8, str));
				}
			}
			hasContent = true;
		}
		
		if (cursor.getString(19 ) != null) {
			String[] array = splitString(cursor.getString(19));
			for (String str : array) {
				if (str != null && !str.equals("")) {
					bc.fields.add(new Field(9, str));
				}
			}
			hasContent = true;
		}
		
		// A row whose columns 1 to 19 are all null comes back as null, and loadBizcards drops it.
		if(!hasContent){
			bc =  null;
		}
		
		return bc;
	}

	/**
	 * Skips rows rejected by cursor2bizcard and fills each remaining card's icon from its image;
	 * it closes the helper when done, so each call reopens the database.
	 */
	public BizcardList loadBizcards() {
		rdb = this.getReadableDatabase();

		// 读取所有Bizcard数据列表
		BizcardList list = new BizcardList();

		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String orderBy = "ID ASC";
		Cursor cursor = rdb.query(TB_BIZCARD, columns, selection, selectionArgs,
				groupBy, null, orderBy);
		try {
		// On an empty table isAfterLast is already true after moveToFirst, so the loop never runs
		// and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Bizcard bc = this.cursor2bizcard(cursor);
			if(bc==null){
				//无效数据，丢弃。。
			}else{
				// An icon is built only when the card has an image path and the icon file that
				// App.getIconPathByPath derives from it exists.
				if (bc.imagePath != null && !"".equals(bc.imagePath)) {
					String file = App.getIconPathByPath(bc.imagePath);
					File f = new File(file);
					if (f.exists()) {
						// 图标
						Bitmap b = BitmapFactory.decodeFile(file);
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						// decodeFile returns null for a file it cannot decode; icon then stays
						// unset and the card is still added.
						if (b != null) {
							// Re-encodes at JPEG quality 50, and those bytes become the card's
							// icon.
							b.compress(Bitmap.CompressFormat.JPEG, 50, os);
							bc.icon = os.toByteArray();
						}
						try {
							os.flush();
							os.close();
						} catch (IOException e) {
							
						}
						
					}
				}

				list.add(bc);
			}
			cursor.moveToNext();
		}
		} finally {
		// Runs even if a conversion throws, so the cursor and the database are released on every
		// path.
		cursor.close();
		this.close();
		}
		return list;
	}

	/**
	 * Pads with nulls to at least five entries; longer results come back unchanged and null input
	 * gives null. Example: "a     b" splits into two entries, cha is 3, and the result is {"a",
	 * "b", null, null, null}. String.split drops trailing empty strings, so "a     " gives one
	 * entry before padding.
	 */
	public static String[] splitString(String str) {
		String[] result = null;
		if (str == null) {
		} else {
			String[] sptemp = str.split(splitChar);
			int cha = 5 - sptemp.length;
			if (cha > 0) {
				result = new String[sptemp.length + cha];
				System.arraycopy(sptemp, 0, result, 0, sptemp.length);
				String[] temp2 = new String[cha];
				// temp2 holds only nulls, so this copy fills the padding slots with null.
				System.arraycopy(temp2, 0, result, sptemp.length, temp2.length);
			} else {
				result = sptemp;
			}
		}
		return result;
	}

}
