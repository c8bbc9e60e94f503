package com.fenvatia.aipim.m.other;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

/**
 * 手机联系人
 */
public class ContactsManager {
	/**
	 * 名片关联的联系人（RawContacts的_ID）是否仍在手机中
	 * @return 仍在时返回该ID，否则返回-1
	 */
	public static long getContactId(Context context, long contactId) {
		if (contactId <= 0) {
			return -1;
		}
		Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts._ID + "=? AND " + RawContacts.DELETED + "=0", new String[] { String.valueOf(contactId) }, null);
		if (cursor == null) {
			return -1;
		}
		long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
		cursor.close();
		return id;
	}
}
