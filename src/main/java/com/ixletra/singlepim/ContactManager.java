/*
 * ContactManager moves contact data between the Android contacts provider and the app's sync code.
 * Reads query the provider through a ContentResolver and turn the rows into one of two shapes: a
 * flat array of field codes and values (getContactArrayById) or one tagged text block per contact
 * (getContactData). recoverContact writes contacts back in two steps: it batch-creates raw
 * contacts, then bulk-inserts their data rows. Many static methods ignore their ContentResolver
 * argument and delegate to BizcardManager through SyncOperater.mContext, often for the default
 * account from AccountManager, so SyncOperater.mContext must be set before they are called.
 * insertContactPoolArray shares a task counter, an id list and a flag with SyncOperater across its
 * thread pool.
 */
package com.ixletra.singlepim;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.other.BizcardManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactManager {

	private final static String tag="ContactManager";

	/**
	 * Running total of milliseconds spent inside the background tasks that insertContactPoolArray
	 * submits; it is static, so every instance shares it, and nothing here resets it.
	 */
	public static long time = 0;
	/**
	 * Used by the instance query methods; it stays null after the no-arg constructor until
	 * setContentResolver supplies one.
	 */
	private ContentResolver contentResolver;

	public ContactManager() {
	}

	public ContactManager(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public ContentResolver getContentResolver() {
		return contentResolver;
	}

	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	/*
	 * 根据ID获得联系人，返回字段编号与内容交替排列的数组
	 */
	public String[] getContactArrayById(int contact_Id) {
		// Holds codes and values in alternating order: each even index is a field code written
		// with String.valueOf, and the next index is that field's value.
		List<String> list = new ArrayList<String>();

		LogUtils.printWithSystemOut("ContactManager.java getContactArrayById Begin");

		Cursor cur = null;

		try {

			// RawContactsEntity joins each raw contact with its data rows, so every row here is
			// one data item of some raw contact aggregated under this contact id; the id is
			// concatenated straight into the selection.
			cur = contentResolver.query(
					ContactsContract.RawContactsEntity.CONTENT_URI, null,
					"contact_id = " + contact_Id, null, null);
			String given_name;
			String family_name;
			String middle_name;
			String street;
			String pobox;
			String neighborhood;
			String city;
			String region;
			String postcode;
			String country;
			// Stays true unless a name row supplies a non-empty family or given name; it is
			// checked after the loop to decide whether the placeholder name is added.
			boolean isNameBlank = true;

			// With zero rows the loop is skipped, but the placeholder name is still added below.
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String mime = cur.getString(cur
							.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));

					// Rows without a MIME type cannot be mapped to any field code, so they are
					// skipped.
					if (mime == null || mime.length() <= 0)
						continue;

					// 将name加入列表
					if (mime.endsWith("/name")) {
						// Only the given, family and middle parts are read; prefix and suffix
						// columns of the structured name are not exported.
						given_name = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
						family_name = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
						middle_name = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));

						// The family name goes out under code 76 after passing through
						// StringUtil.half2Fullchange, as the given name and every address part do
						// too.
						if (family_name != null && !family_name.equals("")) {
							list.add(String.valueOf(76));
							list.add(StringUtil.half2Fullchange(family_name));
							isNameBlank = false;
						}
						// The middle name is joined in front of the given name without a
						// separator: given "Ming" and middle "Xiao" give "XiaoMing" under code 75;
						// with an empty given name the middle name alone is used.
						if (middle_name != null && !middle_name.equals("")) {
							if (given_name == null || "".equals(given_name))
								given_name = middle_name;
							else
								given_name = middle_name + given_name;
						}
						if (given_name != null && !given_name.equals("")) {
							list.add(String.valueOf(75));
							list.add(StringUtil.half2Fullchange(given_name));
							isNameBlank = false;
						}

					}

					else if (mime.endsWith("/email_v2")) {// 将email加入列表

						// Home, work and other emails become codes 1, 2 and 3; any other type,
						// such as mobile or custom, matches no case and is dropped.
						int type = cur
								.getInt(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE));
						String email = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
						if (email == null || email.equals(""))
							continue;
						switch (type) {
						case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
							list.add(String.valueOf(1));
							list.add(email);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
							list.add(String.valueOf(2));
							list.add(email);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
							list.add(String.valueOf(3));
							list.add(email);
							break;
						}
					}

					else if (mime.endsWith("/im")
							|| mime.endsWith("/nickname")) {
						// 即时通讯和昵称不导出
					}

					else if (mime.endsWith("/note")) {// 将note加入列表
						// Empty notes are skipped; a non-empty note goes out under code 37.
						String note = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Note.NOTE));
						if (note != null && !note.equals("")) {
							list.add(String.valueOf(37));
							list.add(note);
						}

					}

					else if (mime.endsWith("/organization")) {// 将organization加入列表
						cur.getInt(cur
								.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TYPE));
						// Company (code 38) and title (code 39) are checked on their own, so
						// either one can appear without the other.
						String company = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.COMPANY));
						String title = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE));
						if (company != null && !company.equals("")) {
							list.add(String.valueOf(38));
							list.add(company);
						}
						if (title != null && !title.equals("")) {
							list.add(String.valueOf(39));
							list.add(title);
						}
					}

					else if (mime.endsWith("/phone_v2")) {

						// Mapping: home 54, mobile 55, work 56, work fax 57, home fax 58, other
						// 60, other fax 66; types such as main or pager match no case and are
						// dropped.
						int type = cur
								.getInt(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
						String number = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
						if (number == null || number.equals(""))
							continue;
						switch (type) {
						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							list.add(String.valueOf(54));
							list.add(number);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
							list.add(String.valueOf(58));
							list.add(number);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							list.add(String.valueOf(55));
							list.add(number);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
							list.add(String.valueOf(56));
							list.add(number);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
							list.add(String.valueOf(57));
							list.add(number);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
							list.add(String.valueOf(60));
							list.add(number);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
							list.add(String.valueOf(66));
							list.add(number);
							break;
						}
					}

					else if (mime.endsWith("/postal-address_v2")) {// 将postal address加入列表
						// All seven address parts are read first; the address type then picks a
						// code block: home 84–90, work 92–98, other 100–106. Custom types produce
						// nothing.
						int type = cur
								.getInt(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
						street = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
						pobox = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
						neighborhood = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
						city = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
						region = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
						postcode = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
						country = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));

						switch (type) {
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
							if (street != null && !street.equals("")) {
								list.add(String.valueOf(84));
								list.add(StringUtil.half2Fullchange(street));
							}
							if (pobox != null && !pobox.equals("")) {
								list.add(String.valueOf(85));
								list.add(StringUtil.half2Fullchange(pobox));
							}
							if (neighborhood != null && !neighborhood.equals("")) {
								list.add(String.valueOf(86));
								list.add(StringUtil.half2Fullchange(neighborhood));
							}
							if (city != null && !city.equals("")) {
								list.add(String.valueOf(87));
								list.add(StringUtil.half2Fullchange(city));
							}
							// In the home block the postcode (89) is added before the region (88);
							// the work and other blocks add the region before the postcode.
							if (postcode != null && !postcode.equals("")) {
								list.add(String.valueOf(89));
								list.add(StringUtil.half2Fullchange(postcode));
							}
							if (region != null && !region.equals("")) {
								list.add(String.valueOf(88));
								list.add(StringUtil.half2Fullchange(region));
							}
							if (country != null && !country.equals("")) {
								list.add(String.valueOf(90));
								list.add(StringUtil.half2Fullchange(country));
							}
							break;
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
							if (street != null && !street.equals("")) {
								list.add(String.valueOf(92));
								list.add(StringUtil.half2Fullchange(street));
							}
							if (pobox != null && !pobox.equals("")) {
								list.add(String.valueOf(93));
								list.add(StringUtil.half2Fullchange(pobox));
							}
							if (neighborhood != null && !neighborhood.equals("")) {
								list.add(String.valueOf(94));
								list.add(StringUtil.half2Fullchange(neighborhood));
							}
							if (city != null && !city.equals("")) {
								list.add(String.valueOf(95));
								list.add(StringUtil.half2Fullchange(city));
							}
							if (region != null && !region.equals("")) {
								list.add(String.valueOf(96));
								list.add(StringUtil.half2Fullchange(region));
							}
							if (postcode != null && !postcode.equals("")) {
								list.add(String.valueOf(97));
								list.add(StringUtil.half2Fullchange(postcode));
							}
							if (country != null && !country.equals("")) {
								list.add(String.valueOf(98));
								list.add(StringUtil.half2Fullchange(country));
							}
							break;
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
							if (street != null && !street.equals("")) {
								list.add(String.valueOf(100));
								list.add(StringUtil.half2Fullchange(street));
							}
							if (pobox != null && !pobox.equals("")) {
								list.add(String.valueOf(101));
								list.add(StringUtil.half2Fullchange(pobox));
							}
							if (neighborhood != null
									&& !neighborhood.equals("")) {
								list.add(String.valueOf(102));
								list.add(StringUtil.half2Fullchange(neighborhood));
							}
							if (city != null && !city.equals("")) {
								list.add(String.valueOf(103));
								list.add(StringUtil.half2Fullchange(city));
							}
							if (region != null && !region.equals("")) {
								list.add(String.valueOf(104));
								list.add(StringUtil.half2Fullchange(region));
							}
							if (postcode != null && !postcode.equals("")) {
								list.add(String.valueOf(105));
								list.add(StringUtil.half2Fullchange(postcode));
							}
							if (country != null && !country.equals("")) {
								list.add(String.valueOf(106));
								list.add(StringUtil.half2Fullchange(country));
							}
							break;
						}
					}

					else if (mime.endsWith("/website")) {
						// Homepage, home and other sites get codes 107, 110 and 113; work, blog,
						// profile and other site types are dropped.
						int type = cur
								.getInt(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Website.TYPE));
						String url = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Website.URL));
						if (url == null || url.equals(""))
							continue;
						switch (type) {
						case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
							list.add(String.valueOf(107));
							list.add(url);
							break;
						case ContactsContract.CommonDataKinds.Website.TYPE_HOME:
							list.add(String.valueOf(110));
							list.add(url);
							break;
						case ContactsContract.CommonDataKinds.Website.TYPE_OTHER:
							list.add(String.valueOf(113));
							list.add(url);
							break;
						}
					}

					else if (mime.endsWith("/contact_event")) {// 将birthday加入列表
						// Only birthday events are exported, under code 114; anniversaries and
						// other events fall to the default case.
						int type = cur
								.getInt(cur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.TYPE));
						switch (type) {
						case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
							String birthday = cur
									.getString(cur
											.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.START_DATE));

							// Parsing and reformatting with yyyy-MM-dd normalizes the date, e.g.
							// "1990-1-5" becomes "1990-01-05"; SimpleDateFormat is lenient by
							// default, so "1990-13-01" rolls over to "1991-01-01".
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							try {
								birthday = sdf.format(sdf.parse(birthday));
							} catch (Exception e) {
								break;
							}
							list.add(String.valueOf(114));
							list.add(birthday);

							break;
						default:
							// 其他事件不导出
							break;

						}
					}

				}

			}

			// Reached only when the query and the loop finish without an exception; it guarantees
			// that a contact with no usable name still carries code 75 with "未命名".
			if(isNameBlank)
			{
				list.add(String.valueOf(75));
				list.add("未命名");
			}
			
		} catch (Exception e) {

			// Any exception, including one caused by a null cursor, ends the read here, and
			// whatever pairs were collected so far are still returned.
			LogUtils.printWithSystemOut("ContactManager getContactArrayById Exception");

			
			e.printStackTrace();
		}

		finally {
			if(cur!=null){
				cur.close();
			}

		}

		// strs has the same length as list, and an entry that is null or "" stays null in its
		// slot, so codes and values keep their pairing by position.
		String[] strs = new String[list.size()];

		LogUtils.printWithSystemOut("ContactManager.java getContactArrayById list Count:"+list.size());
		
		for( int i=0;i<list.size();i++){
			if(list.get(i)!=null&&!list.get(i).equals("")){
				LogUtils.printWithSystemOut("ContactManager.java getContactArrayById list Count:"+i+",Content:"+list.get(i));
				strs[i] = list.get(i);
			}
		}
		
		LogUtils.printWithSystemOut("ContactManager.java getContactArrayById list Ok");

		System.gc();
		return strs;

	}
	
	
	/**
	 * Ignores the contentResolver argument: when the map is non-null, BizcardManager fills it for
	 * contactId; a null map does nothing.
	 */
	public static void getContactInfos(ContentResolver contentResolver,int contactId, Map<Integer, String[]> contactsInfos){
		Log.e("00", "contactsInfos   "+contactsInfos);
		if(null != contactsInfos){
			Log.e("00", "bgein--------");
			BizcardManager.get(SyncOperater.mContext).getContactInfos(contactId, contactsInfos);
			
		}
	}
	
	/*
	 * 根据ID获得联系人的版本号，出错时返回null
	 */
	public String[] getContactVersionArrayById(int contact_Id) {
		// Produces one pair per raw contact under the contact id: code 75 and that raw contact's
		// VERSION. Raw contacts at versions 3 and 5 give ["75","3","75","5"].
		List<String> list = new ArrayList<String>();

		Cursor cur = null;
		String[] strs = null;

		try {

			cur = contentResolver.query(
					ContactsContract.RawContacts.CONTENT_URI,
					new String[] { RawContacts.VERSION },
					"contact_id = " + contact_Id, null, null);

			while (cur.moveToNext()) {
				list.add(String.valueOf(75));
				list.add(cur.getString(cur
						.getColumnIndexOrThrow(ContactsContract.RawContacts.VERSION)));

			}

			// strs is created only after the loop finishes, so an exception during the query or
			// the loop makes the method return null, as its header says.
			strs = new String[list.size()];
			for( int i=0;i<list.size();i++){
				if(list.get(i)!=null&&!list.get(i).equals("")){
					LogUtils.printWithSystemOut("ContactManager.java getContactArrayById list Count:"+i+",Content:"+list.get(i));
					strs[i] = list.get(i);
				}
			}

		} catch (Exception e) {
			LogUtils.printWithSystemOut("ContactManager getContactArrayById Exception");

			e.printStackTrace();
		}

		finally {
			if(cur!=null){
				cur.close();
			}

		}

		return strs;

	}
	
	/**
	 * Both contentResolver and contactId are ignored; the versions are filled in for the default
	 * account's username.
	 */
	public static void getContactVersions(ContentResolver contentResolver,int contactId,Map<Integer, String[]> contactsVersions){
		if(null != contactsVersions){
			AccountManager mAccountManager = new AccountManager(SyncOperater.mContext);
			Account mAccount = mAccountManager.queryDefaultAccount();
			BizcardManager.get(SyncOperater.mContext).getContactVersions(mAccount.getUsername(), contactsVersions);
		}
	}
	
	/**
	 * Submits the insert of the given ContentValues batches to SyncOperater's thread pool and
	 * returns 0 at once, unless too many tasks are outstanding. The counter goes up under the
	 * SyncOperater class lock before submission and goes down under the same lock when the task
	 * ends, so it counts both queued and running tasks.
	 */
	public static int insertContactPoolArray(final ContentResolver contentResolver,final List<ContentValues[]> lists){
		synchronized (SyncOperater.class) {
			SyncOperater.asynchronous_operater_contacts_Count ++;
		}
		SyncOperater.threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				long now1 = System.currentTimeMillis();
				// When SyncOperater.needCreateId is set, SyncOperater.IdList is rebuilt from
				// createRawContactIds before the insert. The same check after the insert picks up
				// the flag if it was set while the insert ran.
				if(SyncOperater.needCreateId){
					SyncOperater.IdList = createRawContactIds(contentResolver);
					SyncOperater.needCreateId = false;
				}
				// Insert failures are caught so that the counter decrement at the end of the task
				// still runs.
				try{
					BizcardManager.get(SyncOperater.mContext).insertContactPoolArray(lists);
				} catch (Exception e){
					e.printStackTrace();
				}
				if(SyncOperater.needCreateId){
					SyncOperater.IdList = createRawContactIds(contentResolver);
					SyncOperater.needCreateId = false;
				}
				
				time += System.currentTimeMillis() - now1;
				synchronized (SyncOperater.class) {
					SyncOperater.asynchronous_operater_contacts_Count --;
				}
			}
		});
		// Throttle: the caller sleeps in 500 ms steps while more than two tasks are outstanding.
		// With two tasks running, this call raises the count to 3 and waits until one finishes and
		// brings it back to 2; an interrupt ends the wait early through the catch.
		try {
			// 后台任务过多时等待
			while(SyncOperater.asynchronous_operater_contacts_Count > 2){
				Thread.sleep(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0 ;
	}

	/**
	 * 删除联系人
	 */
	public int delContactById(int contact_Id) {
		// Delegates to BizcardManager.deleteRecognizeInfo and returns 0 whatever that call does.
		BizcardManager.get(SyncOperater.mContext).deleteRecognizeInfo(contact_Id);
		
		return 0;
	}
	
	/**
	 * 删除所有联系人
	 * @param contentResolver
	 */
	
	public static int delAllContact(ContentResolver contentResolver){
		// Ignores the resolver; returns 0 when deleteDatabase reports true and 1 otherwise.
		boolean result = BizcardManager.get(SyncOperater.mContext).deleteDatabase();
		return result?0:1;
	}
	
	/**
	 * 按Id分批（每批500个）删除联系人
	 * @param contentResolver
	 */
	public static int delNUllContact(ContentResolver contentResolver,List<Integer> ids){
		// A null or empty id list deletes nothing and counts as success (0).
		if(ids==null||ids.size()==0){
			return 0;
		}
		int retint = 0;
		int total = ids.size();
		int nums = 0;
        // The number of batches is total/500 rounded up: 1200 ids give 3 batches (500, 500, 200),
        // and 1000 ids give exactly 2.
        if(total%500==0) {
        	nums =  total/500;
        } else {
        	nums = total/500+1;
        }
        for(int i=0;i<nums;i++){
        	int temptotal = 500;
        	// Only the last batch can be short; it takes whatever remains after the full batches
        	// of 500.
        	if((i+1)==nums){
        		temptotal = total -  i*500;
        	}
        	StringBuilder sb = new StringBuilder();
        	sb.append("_ID").append(" in (");
        	for(int j = 0; j < temptotal; j++) {
        		sb.append(ids.get(i*500+j)).append(",");
    		}
    		// Every batch holds at least one id, so a trailing comma always exists and becomes the
    		// closing parenthesis: "_ID in (4,7," becomes "_ID in (4,7)". Duplicate ids are simply
    		// repeated in the list.
    		sb.setCharAt(sb.length() - 1, ')');
        	retint =retint+ BizcardManager.get(SyncOperater.mContext).deleteNullContact(sb.toString());
        }
        
		// Only the sign of the summed deleteNullContact results matters: a negative sum returns 1
		// and anything else returns 0.
		return  retint<0?1:0;
	}
	


	/**
	 * The count comes from BizcardManager for the default account's username; the contentResolver
	 * field is not used.
	 */
	public int getContactCount() {
		AccountManager mAccountManager = new AccountManager(SyncOperater.mContext);
		Account mAccount = mAccountManager.queryDefaultAccount();
		return BizcardManager.get(SyncOperater.mContext).getContactCount(mAccount.getUsername());
	}
	
	/**
	 * The resolver argument is ignored; the ids come from BizcardManager for the default account's
	 * username.
	 */
	public static List<String> getAllContactId(ContentResolver contentResolver) {
		AccountManager mAccountManager = new AccountManager(SyncOperater.mContext);
		Account mAccount = mAccountManager.queryDefaultAccount();
		return BizcardManager.get(SyncOperater.mContext).getAllContactId(mAccount.getUsername());
		
	}
	
	/**
	 * Selects raw contacts with a negative VERSION that are not marked deleted. recoverContact
	 * writes VERSION -10000 on its inserts, the kind of value this selection matches, until
	 * setContactVersion overwrites it.
	 */
	public static List<Integer> getRawContactIds(ContentResolver contentResolver) {
		List<Integer> list = new ArrayList<Integer>();
		Cursor cur = null;
		try {
			cur = contentResolver.query(
					ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts._ID },
					RawContacts.VERSION + " < 0 and " + ContactsContract.RawContacts.DELETED + " = 0", null, null);
			// A null cursor returns null; an exception while reading returns the ids collected so
			// far, so callers can get null, a partial list or a full list.
			if (null == cur) {
				return null;
			}
			int idFieldColumnIndex = cur
					.getColumnIndex(ContactsContract.RawContacts._ID);
			while (cur.moveToNext()) {
				list.add(cur.getInt(idFieldColumnIndex));
			}
			
		} catch (Exception e) {
			LogUtils.printWithSystemOut("ContactManager.java ---> getAllContactId Exception");
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return list;
	}

	/**
	 * The argument is compared with RAW_CONTACT_ID, so a raw contact id is expected. True means at
	 * least one phone data row exists; a null cursor, no rows or an exception all give false. The
	 * cursor is closed in finally even on the early returns.
	 */
	public boolean hasPhoneNumber(Integer contactID) {
		Cursor cursor = null;
		try {
			cursor = contentResolver
					.query(ContactsContract.Data.CONTENT_URI,
							new String[] { ContactsContract.Data.RAW_CONTACT_ID,
									ContactsContract.CommonDataKinds.Phone.NUMBER },
							ContactsContract.Data.MIMETYPE
									+ "='"
									+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
									+ "' and "
									+ ContactsContract.Data.RAW_CONTACT_ID
									+ " ="
									+ contactID, null, null);

			if (null == cursor) {
				return false;
			}

			int count = cursor.getCount();

			if (count > 0) {

				return true;

			} else {

				return false;

			}

		} catch (Exception e) {
			LogUtils.printWithSystemOut("ContactManager.java ---> hasPhoneNumber Exception");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * Collects every contact id in ascending order and returns the last one, which is the largest.
	 * It returns 0 when there are no contacts or the query fails before any row is read.
	 */
	public int getMaxContactId() {
		List<Integer> list = new ArrayList<Integer>();
		Cursor cur = null;
		try {
			cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
					null, null, null, ContactsContract.Contacts._ID + " asc");
			while (cur.moveToNext()) {
				int idFieldColumnIndex = cur
						.getColumnIndex(ContactsContract.Contacts._ID);
				int contactId = cur.getInt(idFieldColumnIndex);
				list.add(contactId);
			}
			
		} catch (Exception e) {
			LogUtils.printWithSystemOut("ContactManager.java ---> getMaxContactId Exception");
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		int max_id = 0;
		if(list.size() != 0) {
			max_id = list.get(list.size() - 1);
		}
		return max_id;
	}
	
	
	 /**
	  * Any exception from BizcardManager.initVersion is caught and discarded, so callers cannot
	  * tell whether the reset happened.
	  */
	 public void initVersion(int contact_Id)
	 {
		 try
		 {
			 BizcardManager.get(SyncOperater.mContext).initVersion(contact_Id);
		 }catch(Exception e)
		 {
			 
		 }
	 }
	 
	 /**
	  * Both arguments are ignored; the no-argument BizcardManager.initVersion is called.
	  */
	 public static void initVersion(ContentResolver contentResolver,String selection)
	 {
		 BizcardManager.get(SyncOperater.mContext).initVersion();
	 }
	 
	 /**
	  * Returns the _ID of the first raw contact row for this contact, with no sort order given, or
	  * 0 when the cursor is null or empty. isNullOrClose has already closed an empty cursor, so
	  * only a non-empty one is closed here.
	  */
	 public static int getRawContactIdByContactId(ContentResolver contentResolver, int contactId) {
			int rawContactId = 0;
			Cursor cursor = contentResolver.query(
				RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID },
				RawContacts.CONTACT_ID + " = " + contactId,
				null, null);
			if (!isNullOrClose(cursor)) {
				cursor.moveToNext();
				rawContactId = cursor.getInt(cursor.getColumnIndex(RawContacts._ID));
				cursor.close();
			}
			return rawContactId;
		}
	 
	 /**
	  * select is passed through as the raw selection. One CONTACT_ID is returned per matching raw
	  * contact row, so a contact with several raw contacts appears several times. A null resolver,
	  * a null cursor or zero rows all give null, not an empty list.
	  */
	 public static List<String> getContactIds(ContentResolver contentResolver,String select) {
			if(null != contentResolver) {
				Cursor cursor = contentResolver.query(
					RawContacts.CONTENT_URI,
					new String[] { RawContacts.CONTACT_ID },
					select,
					null,null);
				if(!isNullOrClose(cursor)) {
					List<String> rawContactIds = new ArrayList<String>();
					int contactIdIdx = cursor.getColumnIndex(RawContacts.CONTACT_ID);
					while(cursor.moveToNext()) {
						rawContactIds.add(cursor.getString(contactIdIdx));
					}
					cursor.close();
					return rawContactIds;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	 
	 /**
	  * 游标为空或没有数据时返回true，没有数据的游标会被关闭
	  */
	 public static boolean isNullOrClose(Cursor cursor) {
			if (cursor == null) {
				return true;
			}
			if (cursor.getCount() == 0) {
				cursor.close();
				return true;
			}
			// On false the cursor is still open and has rows, and the caller must close it.
			return false;
		}
	 
	 /**
	  * The resolver is ignored; insertContactPoolArray stores the result in SyncOperater.IdList.
	  */
	 public static  List<String[]> createRawContactIds(ContentResolver cr){
		 return BizcardManager.get(SyncOperater.mContext).createRawContactIds();
	 }
	 /**
	  * Maps each group's _ID to its TITLE. No groups, or a failed query that includes a null
	  * cursor, leaves the map empty.
	  */
	 public static Map<String, String> quertAllGroupName(ContentResolver contentResolver) {
		 	Cursor cur = null;
		 	Map<String, String> groupMap = new HashMap<String, String>();
			try {
				cur = contentResolver.query(
						ContactsContract.Groups.CONTENT_URI,
						new String[] { Groups._ID, Groups.TITLE }, null,
						null, null);
        		int idIndex = cur.getColumnIndex(Groups._ID);
        		int nameIndex = cur.getColumnIndex(Groups.TITLE);
        		String key = "";
        		String value = "";
        		while (cur.moveToNext()) {
        			key = cur.getString(idIndex);
        			value = cur.getString(nameIndex);
        			groupMap.put(key, value);
        		}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cur) {
					cur.close();
				}
			}
			return groupMap;
		}
	 
	 /**
	  * The reverse of quertAllGroupName: TITLE to _ID. Groups with the same title collapse into
	  * one key and the later row wins: titles "Friends" with ids 3 then 9 give "Friends"→"9". The
	  * early return still passes through finally, which closes the cursor.
	  */
	 public static Map<String, String> quertAllGroupId(ContentResolver contentResolver) {
		 
		 Cursor cur = null;
		 	Map<String, String> groupMap = new HashMap<String, String>();
			try {
				cur = contentResolver.query(
						ContactsContract.Groups.CONTENT_URI,
						new String[] { Groups._ID, Groups.TITLE }, null,
						null, null);
				if (cur.getCount() == 0)
					return groupMap;
        		int idIndex = cur.getColumnIndex(Groups._ID);
        		int nameIndex = cur.getColumnIndex(Groups.TITLE);
        		String key = "";
        		String value = "";
        		while (cur.moveToNext()) {
        			key = cur.getString(nameIndex);
        			value = cur.getString(idIndex);
        			groupMap.put(key, value);
        		}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cur) {
					cur.close();
				}
			}
			return groupMap;
		}
	 /**
	  * Inserts a group with the given title and empty notes, then returns the new row id parsed
	  * from the returned URI's last segment, e.g. ".../groups/12" gives 12. A null URI gives 0; a
	  * non-numeric segment would make Long.valueOf throw.
	  */
	 public static long addGroup(ContentResolver contentResolver, String groupName) {
			ContentValues values = new ContentValues();
			values.put(Groups.TITLE, groupName);
			values.put(Groups.NOTES, "");
			Uri insnert = contentResolver.insert(Groups.CONTENT_URI,
					values);
			long groupId = 0;
			if(null!=insnert) {
				groupId = Long.valueOf(insnert.getLastPathSegment());
			}
			return groupId;
		}
	 /**
	  * 按条件查询联系人数据，每个联系人拼成一段带标签的文本
	  * @param where 查询条件
	  * @return 查不到数据时返回null
	  */
	 public static List<String> getContactData(ContentResolver contentResolver,StringBuilder where){
		 // sb builds the text of the contact currently open and data collects the finished ones.
		 // Every block starts with <contact><t1>id</t1> and ends with </contact>.
		 StringBuffer sb = new StringBuffer();
		 List<String> data = new ArrayList<String>();
		 Cursor cur = null;
			try {
				
				//姓名
				boolean hasname = false;
				//数据小项
				String mime = null;
				//备注
				String note = null;
				//所属分组
				StringBuffer groupName = null;
				
				//邮箱
				StringBuffer sbEmail = null;
				
				//手机号码
				StringBuffer sbMobile  = null;
				//号码
				String number = null;
				
				//型号
				int type = -1;
				
				//家庭电话
				StringBuffer sbHomeTel = null;
				
				//单位电话
				StringBuffer sbBusTel = null;
				
				//主页
				StringBuffer sbWebPages = null;
				
				String url = null;
				
				//所属单位
				String company = null;
				String title = null;
				
				//生日
				String birthday=null;
				
				//地区
				int addresstype = -1;
				String street = null;
				String pobox = null;
				String neighborhood = null;
				String city = null;
				String region = null;
				String postcode = null;
				String country = null;
				
				// 0 marks that no contact has been opened yet, so the first row opens one without
				// closing anything.
				int id =0;
				//获取联系人
				Log.w("ContactManager where",where.toString());
				// Results are sorted by contact_id, so all rows of one contact are adjacent; the
				// grouping loop below depends on that order. where is appended verbatim as the
				// selection.
				cur = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"contact_id","mimetype", "data1", "data2", "data3", "data4","data5","data6","data7","data8","data9","data10"}, where.toString(), null,"contact_id asc");
				// null is returned only when there are no rows at all; once rows exist, the result
				// is a list, possibly empty if an exception strikes before the first contact is
				// finished.
				if(cur==null)
				{
					Log.w("ContactManager getContactData", "cursor = null");
					return null;
				}
				
				if(cur.getCount()==0)
				{
					Log.w("ContactManager getContactData", "cursor size=0");
					cur.close();
					return null;
				}

				
				// Generic dataN columns are read, so their meaning depends on each row's MIME
				// type. For a structured name, data2 is given, data3 family and data5 middle; for
				// postal rows, data4–data10 run from street to country.
				int contactIdIndex = cur.getColumnIndex("contact_id");
				int mimeTypeIndex = cur.getColumnIndex("mimetype");
				int data1Index = cur.getColumnIndex("data1");
				int data2Index = cur.getColumnIndex("data2");
				int data3Index = cur.getColumnIndex("data3");
				int data4Index = cur.getColumnIndex("data4");
				int data5Index = cur.getColumnIndex("data5");
				int data6Index = cur.getColumnIndex("data6");
				int data7Index = cur.getColumnIndex("data7");
				int data8Index = cur.getColumnIndex("data8");
				int data9Index = cur.getColumnIndex("data9");
				int data10Index = cur.getColumnIndex("data10");
				
				// A change in contact_id closes the previous contact. The buffered multi-value
				// sections are written in a fixed order: groups <g>, emails <h>, mobiles <k>, home
				// phones <i>, work phones <l>, websites <o>. Then comes the placeholder name if no
				// name row appeared, then </contact>. Single-value tags were appended inline as
				// their rows arrived.
				while (cur.moveToNext()) {
					int tmpId = cur.getInt(contactIdIndex);
					// 判断是否为新联系人
					if (id != tmpId) {
						// 不是第一个联系人时，先结束上一个联系人
						if (id != 0) {
							// Each buffer is reset to null after writing, so the next contact
							// starts with no sections.
							if (groupName != null) {
								sb.append("<g>").append(groupName).append("</g>");

								groupName = null;
							}
							if (sbEmail != null) {
								sb.append("<h>").append(sbEmail).append("</h>");
								sbEmail = null;
							}
							if (sbMobile != null) {
								sb.append("<k>").append(sbMobile).append("</k>");
								sbMobile = null;
							}
							if (sbHomeTel != null) {
								sb.append("<i>").append(sbHomeTel).append("</i>");
								sbHomeTel = null;
							}
							if (sbBusTel != null) {
								sb.append("<l>").append(sbBusTel).append("</l>");
								sbBusTel = null;
							}

							if (sbWebPages != null) {
								sb.append("<o>").append(sbWebPages).append("</o>");
								sbWebPages = null;
							}
							
							// hasname is set by any name row, even a blank one, because a blank
							// name row writes its own placeholder; either way "未命名" appears only
							// once.
							if(hasname==false)
							{
								sb.append("<t5>").append("未命名").append("</t5>");
							}
							sb.append("</contact>");
							data.add(sb.toString());
							
							sb = new StringBuffer();
							hasname = false;
						}

						// Opens the new contact. Example: contact 5 with family name "Li", a
						// mobile "139" and an email "x@y" ends up as
						// "<contact><t1>5</t1><t7>Li</t7><h><v>x@y</v></h><k><v>139</v></k></contact>".
						id = tmpId;
						sb.append("<contact>");

						sb.append("<t1>").append(id).append("</t1>");

					}
					// A row without a MIME type is skipped after the contact has already been
					// opened, so the contact still gets its block.
					mime = cur.getString(mimeTypeIndex);
					if (mime == null || mime.length() <= 0)
						continue;

					// 添加姓名
					if (mime.endsWith("/name")) {
						// Marks that a name row was seen, whatever its contents, so the close step
						// adds no second placeholder.
						hasname = true;
						String given_name = cur.getString(data2Index);
						String family_name = cur.getString(data3Index);
						String middle_name = cur.getString(data5Index);
						
						boolean isNameBlank = true;

						if (family_name != null && !family_name.equals("")) {
							sb.append("<t7>");
							sb.append(family_name).append("</t7>");

							isNameBlank = false;
						}
						// As in getContactArrayById, the middle name is prefixed to the given name
						// with no separator before going into <t5>.
						if (middle_name != null && !middle_name.equals("")) {
							if (given_name == null || "".equals(given_name))
								given_name = middle_name;
							else
								given_name = middle_name + given_name;
						}
						if (given_name != null && !given_name.equals("")) {
							sb.append("<t5>");
							sb.append(given_name).append("</t5>");

							isNameBlank = false;
						}
						
						if (isNameBlank) {
							sb.append("<t5>");
							sb.append("未命名").append("</t5>");
						}
					}

					else if (mime.endsWith("/email_v2")) {// 添加email

						// Each email is wrapped in <v> and collected into the <h> section that is
						// written when the contact closes.
						if(sbEmail == null) {
							sbEmail = new StringBuffer();
						}

						number = cur.getString(data1Index);
						sbEmail.append("<v>").append(number).append("</v>");
					}

					else if (mime.endsWith("/im")
							|| mime.endsWith("/nickname")) {
						// 即时通讯和昵称不导出
					}

					else if (mime.endsWith("/note")) {// 添加note
						// The note is appended inline as <a> only when it is non-empty.
						note = cur.getString(data1Index);
						if (note != null && !note.equals("")) {
							sb.append("<a>").append(note).append("</a>");
						}
					}

					else if (mime.endsWith("/organization")) {// 添加organization
						type = cur.getInt(data2Index);
						// For organization rows data1 is the company, written as <b>, and data4 is
						// the title, written as <d>; each is added only when non-empty.
						company = cur.getString(data1Index);
						title = cur.getString(data4Index);
						if (company != null && !company.equals("")) {
							sb.append("<b>").append(company).append("</b>");
						}
						if (title != null && !title.equals("")) {
							sb.append("<d>").append(title).append("</d>");
						}
					}

					else if (mime.endsWith("/phone_v2")) {

						// Home, mobile and work numbers are gathered into the <i>, <k> and <l>
						// lists; home fax <j>, work fax <m> and other <n> are written inline, one
						// tag per number. Other phone types, other fax included, produce nothing
						// here.
						type = cur.getInt(data2Index);

						number = cur.getString(data1Index);
						if (number == null || number.equals(""))
							continue;
						switch (type) {
						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:

							if(sbHomeTel == null) {
								sbHomeTel = new StringBuffer();
							}

							sbHomeTel.append("<v>").append(number).append("</v>");
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
							sb.append("<j>").append(number).append("</j>");
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:

							if(sbMobile == null) {
								sbMobile = new StringBuffer();
							}

							sbMobile.append("<v>").append(number).append("</v>");
							break;

						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:

							if(sbBusTel == null) {
								sbBusTel = new StringBuffer();
							}

							sbBusTel.append("<v>").append(number).append("</v>");
							break;

						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
							sb.append("<m>").append(number).append("</m>");
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
							sb.append("<n>").append(number).append("</n>");
							break;
						}
					}

					else if (mime.endsWith("/postal-address_v2")) {// 添加postal address
						// Only street, city, postcode, region and country are written. A home,
						// work or other address is wrapped in <p>, <q> or <r> even when every part
						// is empty, e.g. "<p></p>"; custom types produce nothing.
						addresstype = cur.getInt(data2Index);
						street = cur.getString(data4Index);
						pobox = cur.getString(data5Index);
						neighborhood = cur.getString(data6Index);
						city = cur.getString(data7Index);
						region = cur.getString(data8Index);
						postcode = cur.getString(data9Index);
						country = cur.getString(data10Index);
						switch (addresstype) {
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
							// In the home wrapper the postcode <z> comes before the region <x>;
							// work and other put the region first.
							sb.append("<p>");

							if (street != null && !street.equals("")) {
								sb.append("<u>");
								sb.append(street).append("</u>");
							}
							if (city != null && !city.equals("")) {
								sb.append("<w>");
								sb.append(city).append("</w>");
							}
							if (postcode != null && !postcode.equals("")) {
								sb.append("<z>");
								sb.append(postcode).append("</z>");
							}
							if (region != null && !region.equals("")) {
								sb.append("<x>");
								sb.append(region).append("</x>");
							}
							if (country != null && !country.equals("")) {
								sb.append("<y>");
								sb.append(country).append("</y>");
							}
							sb.append("</p>");
							break;
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
							sb.append("<q>");
							if (street != null && !street.equals("")) {
								sb.append("<u>");
								sb.append(street).append("</u>");
							}
							if (city != null && !city.equals("")) {
								sb.append("<w>");
								sb.append(city).append("</w>");
							}
							if (region != null && !region.equals("")) {
								sb.append("<x>");
								sb.append(region).append("</x>");
							}
							if (postcode != null && !postcode.equals("")) {
								sb.append("<z>");
								sb.append(postcode).append("</z>");
							}
							if (country != null && !country.equals("")) {
								sb.append("<y>");
								sb.append(country).append("</y>");
							}
							sb.append("</q>");
							break;
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
							sb.append("<r>");

							if (street != null && !street.equals("")) {
								sb.append("<u>");
								sb.append(street).append("</u>");
							}
							if (city != null && !city.equals("")) {
								sb.append("<w>");
								sb.append(city).append("</w>");
							}
							if (region != null && !region.equals("")) {
								sb.append("<x>");
								sb.append(region).append("</x>");
							}
							if (postcode != null && !postcode.equals("")) {
								sb.append("<z>");
								sb.append(postcode).append("</z>");
							}
							if (country != null && !country.equals("")) {
								sb.append("<y>");
								sb.append(country).append("</y>");
							}
							sb.append("</r>");
							break;
						}
					}

					else if (mime.endsWith("/website")) {
						// Websites of every type are gathered into <o>, unlike
						// getContactArrayById, which filters them by type.
						url = cur.getString(data1Index);
						
						if(sbWebPages == null) {
							sbWebPages = new StringBuffer();
						}
						sbWebPages.append("<v>").append(url).append("</v>");

					}

					else if (mime.endsWith("/contact_event")) {// 添加birthday
						type = cur.getInt(data2Index);
						switch (type) {
						case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
							birthday = cur.getString(data1Index);
							// The birthday is normalized to yyyy-MM-dd, leniently as in
							// getContactArrayById; an unparseable date only prints a stack trace
							// and adds no <t9>.
							if(birthday!=null&&!birthday.equals(""))
							{
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								try {
									birthday=sdf.format(sdf.parse(birthday));
									sb.append("<t9>").append(birthday).append("</t9>");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							

							break;
						default:
							// 其他事件不导出
							break;
						}
					}
					
					else if(mime.endsWith("/group_membership")) {
						// Group membership rows hold the group row id in data1. The ids are joined
						// with a trailing comma: groups 3 and 7 give "<g>3,7,</g>".
						if(groupName == null) {
							groupName = new StringBuffer();
						}
						String gId = cur.getString(cur.getColumnIndex(Data.DATA1));
						groupName.append(gId).append(",");
					}
					
				}// while

				// The last contact has no later id change to close it, so the same sections and
				// the closing tag are written here; since the cursor had rows, a contact is always
				// open at this point.
				if (groupName != null) {
					sb.append("<g>").append(groupName).append("</g>");
					groupName = null;
				}
				
				if (sbEmail != null) {
					sb.append("<h>").append(sbEmail).append("</h>");
					sbEmail = null;
				}

				if (sbMobile != null) {
					sb.append("<k>").append(sbMobile).append("</k>");
					sbMobile = null;
				}
				
				if (sbHomeTel != null) {
					sb.append("<i>").append(sbHomeTel).append("</i>");
					sbHomeTel = null;
				}

				if (sbBusTel != null) {
					sb.append("<l>").append(sbBusTel).append("</l>");
					sbBusTel = null;
				}

				if (sbWebPages != null) {
					sb.append("<o>").append(sbWebPages).append("</o>");
					sbWebPages = null;
				}
				
				
				if(hasname==false)
				{
					sb.append("<t5>").append("未命名").append("</t5>");
				}
				sb.append("</contact>");
				data.add(sb.toString());

			} catch (Exception e) {
				// After an exception the contacts finished so far are returned, and the one being
				// built is dropped.
				e.printStackTrace();
				Log.w("ContactManager getContactData", e.getMessage());
			}

			finally {
				if(cur!=null){
					cur.close();
				}

			}

			return data;
	 }
	 
	 /**
	  * Recreates each ContactInfo as a new raw contact. An applyBatch first creates one raw
	  * contact per item with aggregation disabled and VERSION -10000. The new rows are then read
	  * back for their raw and contact ids, and a single bulkInsert writes all data rows. The
	  * result maps contact id to guid for the items that have a guid; null means the batch failed,
	  * too few rows came back, or another exception occurred.
	  */
	 public static Map<String, String> recoverContact(List<ContactInfo> list,
				ContentResolver contentResolver) {
			ContentProviderOperation contentProviderOperation;
			List<ContentValues> contactData = new ArrayList<>();
			Map<String,String> idMap = new LinkedHashMap<String, String>();
			try {
				long group_time = System.currentTimeMillis();
				long groupElapsed = System.currentTimeMillis() - group_time;
				long ops_time = System.currentTimeMillis();
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				
				// One insert is queued per list item, so the batch yields one result per item, in
				// list order.
				for (int i = 0; i < list.size(); i++) {
					// 为每个联系人新建一条不参与聚合的原始联系人
					contentProviderOperation = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
										.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
										.withValue(RawContacts.VERSION, -10000).build();
					ops.add(contentProviderOperation);

				}
				ContentProviderResult[] results ;
				try {
					// If the batch fails, no data rows are built and null is returned.
					results = contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				// Builds the selection from the new raw ids taken from the result URIs, e.g.
				// ".../raw_contacts/41" and ".../42" give "_id in (41,42)".
				StringBuilder s = new StringBuilder();
				s.append("_id").append(" in (");
				for(ContentProviderResult c:results)
				{
					String tmp = c.uri.getLastPathSegment();
					s.append(tmp).append(",");
				}
				s.setCharAt(s.length() - 1, ')');
				// Each entry is a pair {raw contact id, contact id} for a newly created raw
				// contact.
				List<String[]> Ids =new ArrayList<String[]>();
				Cursor cur = null;
				try {
					// A failure here is only logged; Ids then stays empty or partly filled, and
					// the checks in the next loop return null.
					cur = contentResolver.query(
							ContactsContract.RawContacts.CONTENT_URI,
							new String[] {RawContacts._ID,RawContacts.CONTACT_ID}, s.toString(), null,
							null);
					int contactIdIndex =  cur.getColumnIndex(RawContacts.CONTACT_ID);
					int rawIdIndex =  cur.getColumnIndex(RawContacts._ID);
					while (cur.moveToNext()) {
						
						Ids.add(new String[]{cur.getString(rawIdIndex),cur.getString(contactIdIndex)});
					}
					
				} catch (Exception e) {
					LogUtils.printWithSystemOut("ContactUtils getContactIdByRawContactsId Exception");
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
				long ops_time_elapsed = System.currentTimeMillis() - ops_time;

				long cv_time = System.currentTimeMillis();
				for (int i = 0; i < list.size(); i++) {
					// If there are fewer rows than items, this returns null before the bulk
					// insert, so no data rows are written for any item, while the raw contacts
					// created by the batch remain.
					if(Ids.size()<=0)
					{
						return null;
					}
					// Items are paired with raw contacts by position: each item takes the first
					// remaining row returned by the query.
					String rawid_id[] = Ids.remove(0);
					String rawId =rawid_id[0];
					String id = rawid_id[1];
					
					// Keys are aggregate contact ids, not raw ids; the LinkedHashMap keeps list
					// order. Items without a guid get no entry.
					if(!StringUtil.isEmpty(list.get(i).getGuid())){
						idMap.put(id, list.get(i).getGuid());
					}
					
					
					// 添加姓名
					if (!StringUtil.isEmpty(list.get(i).getFirst_name()) 
							|| !StringUtil.isEmpty(list.get(i).getMiddle_name()) 
							|| !StringUtil.isEmpty(list.get(i).getLast_name())) {
						// A single StructuredName row is written when any of first, middle or last
						// is non-empty: last becomes FAMILY_NAME and first becomes GIVEN_NAME.
						ContentValues cv = new ContentValues();
						cv.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
						cv.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, list.get(i).getLast_name());
						cv.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, list.get(i).getMiddle_name());
						cv.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, list.get(i).getFirst_name());
						cv.put(Data.RAW_CONTACT_ID, rawId);
						contactData.add(cv);
					}

					// 添加昵称
					if (!StringUtil.isEmpty(list.get(i).getDisplay_name())) {
						// The display name is stored as a nickname row, a type that
						// getContactArrayById and getContactData both leave out.
						ContentValues cv = new ContentValues();
						cv.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
						cv.put(ContactsContract.CommonDataKinds.Nickname.NAME, list.get(i).getDisplay_name());
						cv.put(Data.RAW_CONTACT_ID, rawId);
						contactData.add(cv);
					}

					// 添加备注
					if (!StringUtil.isEmpty(list.get(i).getBody())) {
						ContentValues cv = new ContentValues();
						cv.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
						cv.put(Data.RAW_CONTACT_ID, rawId);
						cv.put(ContactsContract.CommonDataKinds.Note.NOTE, list.get(i).getBody());
						contactData.add(cv);
					}

					// 添加公司信息
					if (!StringUtil.isEmpty(list.get(i).getCompany()) || !StringUtil.isEmpty(list.get(i).getJob_title())) {
						// Department is written along with company and title, though neither
						// reader exports it.
						ContentValues cv = new ContentValues();
						cv.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
						cv.put(Data.RAW_CONTACT_ID, rawId);
						cv.put(ContactsContract.CommonDataKinds.Organization.COMPANY, list.get(i).getCompany());
						cv.put(ContactsContract.CommonDataKinds.Organization.TITLE, list.get(i).getJob_title());
						cv.put(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, list.get(i).getDepartment());
						contactData.add(cv);
					}

					// 性别和纪念日不写入通讯录
					StringUtil.isEmpty(list.get(i).getGender());
					StringUtil.isEmpty(list.get(i).getAnniversary());
					
					//群组
					if (!StringUtil.isEmpty(list.get(i).getGroup())) {
						// Each comma-separated piece is written as a GROUP_ROW_ID, so the string
						// must hold group row ids, as the <g> section of getContactData does.
						// "3,7," splits into "3" and "7", because split drops trailing empty
						// strings.
						String[] groupName = list.get(i).getGroup().split(",");
						for(int j = 0; j < groupName.length ; j++) {
							ContentValues cv = new ContentValues();
							cv.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
							cv.put(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, rawId);
							cv.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupName[j]);
							contactData.add(cv);	
						}
						
					}

					// 添加邮箱
					if (list.get(i).getEmail() != null && list.get(i).getEmail().size() != 0 ) {
						// Every email is written as TYPE_OTHER, so getContactArrayById later
						// exports each one under code 3.
						for (String email : list.get(i).getEmail()) {
							ContentValues cv = new ContentValues();
							cv.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
							cv.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
							cv.put(Data.RAW_CONTACT_ID, rawId);
							cv.put(ContactsContract.CommonDataKinds.Email.DATA, email);
							contactData.add(cv);
						}
					}

					if (list.get(i).getHomeTel() != null && list.get(i).getHomeTel().size()!=0) {
						// Each home number becomes its own TYPE_HOME phone row; mobiles and work
						// numbers below follow the same pattern.
						for (String phone : list.get(i).getHomeTel()) {
							ContentValues cv = new ContentValues();
							cv.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
							cv.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
							cv.put(Data.RAW_CONTACT_ID, rawId);
							cv.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
							contactData.add(cv);
						}
					}

					if (!StringUtil.isEmpty(list.get(i).getHomeFax())) {
						
						// Home fax, work fax and other phone are single strings, each giving at
						// most one phone row.
						ContentValues value = new ContentValues();
						value.put(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						value.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);
						value.put(Data.RAW_CONTACT_ID, rawId);
						value.put(ContactsContract.CommonDataKinds.Phone.NUMBER, list.get(i).getHomeFax());
						contactData.add(value);

					}
					
					if (list.get(i).getMobile() !=null && list.get(i).getMobile().size()!=0) {
						for (String phone : list.get(i).getMobile()){
							ContentValues cv = new ContentValues();
							cv.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
							cv.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
							cv.put(Data.RAW_CONTACT_ID, rawId);
							cv.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
							contactData.add(cv);
						}
					}

					if (list.get(i).getBusTel() != null && list.get(i).getBusTel().size()!=0) {
						for (String phone : list.get(i).getBusTel()){
							ContentValues cv = new ContentValues();
							cv.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
							cv.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
							cv.put(Data.RAW_CONTACT_ID, rawId);
							cv.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
							contactData.add(cv);
						}
					}

					if (!StringUtil.isEmpty(list.get(i).getBusFax())) {
						ContentValues value = new ContentValues();
						value.put(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						value.put(ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
						value.put(Data.RAW_CONTACT_ID, rawId);
						value.put(ContactsContract.CommonDataKinds.Phone.NUMBER,list.get(i).getBusFax());
						contactData.add(value);
					}

					if (!StringUtil.isEmpty(list.get(i).getOtherPhone())) {
						ContentValues value = new ContentValues();
						value.put(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						value.put(ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
						value.put(Data.RAW_CONTACT_ID, rawId);
						value.put(ContactsContract.CommonDataKinds.Phone.NUMBER, list.get(i).getOtherPhone());
						contactData.add(value);
					}
					
					if (list.get(i).getWebPages() != null && list.get(i).getWebPages().size() != 0 ) {
						// Every website is written as TYPE_OTHER, which getContactArrayById
						// exports as code 113.
						for (String web : list.get(i).getWebPages()){
							ContentValues cv = new ContentValues();
							cv.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
							cv.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_OTHER);
							cv.put(Data.RAW_CONTACT_ID, rawId);
							cv.put(ContactsContract.CommonDataKinds.Website.URL, web);
							contactData.add(cv);
						}
					}

					// 添加地址信息
						if (list.get(i).getHomeAddress() !=null) {

							// An address row is written whenever the address object is non-null,
							// even if all its fields are empty; street, city, region, postcode and
							// country are set, but PO box and neighborhood are not.
							ContentValues cv = new ContentValues();
							cv.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
							cv.put(Data.RAW_CONTACT_ID, rawId);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, list.get(i).getHomeAddress().city);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, list.get(i).getHomeAddress().country);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, list.get(i).getHomeAddress().postalCode);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, list.get(i).getHomeAddress().state);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, list.get(i).getHomeAddress().street);
							contactData.add(cv);
						}

						if (list.get(i).getWorkAddress() !=null) {

							ContentValues cv = new ContentValues();
							cv.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
							cv.put(Data.RAW_CONTACT_ID, rawId);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, list.get(i).getWorkAddress().city);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, list.get(i).getWorkAddress().country);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, list.get(i).getWorkAddress().postalCode);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, list.get(i).getWorkAddress().state);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, list.get(i).getWorkAddress().street);
							contactData.add(cv);
						}

						if (list.get(i).getOtherAddress() !=null) {
							ContentValues cv = new ContentValues();
							cv.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
							cv.put(Data.RAW_CONTACT_ID, rawId);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, list.get(i).getOtherAddress().city);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, list.get(i).getOtherAddress().country);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, list.get(i).getOtherAddress().postalCode);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, list.get(i).getOtherAddress().state);
							cv.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, list.get(i).getOtherAddress().street);
							contactData.add(cv);
						}



					  // 添加生日，日期无法解析时跳过该联系人剩余的数据
						if (!StringUtil.isEmpty(list.get(i).getBirthday())) {

							// The birthday is normalized through yyyy-MM-dd, leniently, before it
							// is stored.
							ContentValues cv = new ContentValues();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							

							cv.put(Data.MIMETYPE,ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
							try {
								// On a parse failure, continue moves to the next item; since the
								// birthday is the last row built for an item, only that row is
								// lost.
								cv.put(ContactsContract.CommonDataKinds.Event.START_DATE, sdf.format(sdf.parse(list.get(i).getBirthday())));
							} catch (Exception e) {
								continue;
							}
							cv.put( ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY );
							cv.put(Data.RAW_CONTACT_ID, rawId);
							contactData.add(cv);
						}
					}

				long cvElapsed = System.currentTimeMillis() - cv_time;
				long ins_time = System.currentTimeMillis();
				// All data rows of all items go out in one bulkInsert.
				ContentValues[] values = contactData.toArray(new ContentValues[contactData
						.size()]);
				contentResolver.bulkInsert(ContactsContract.Data.CONTENT_URI, values);
				long insertElapsed = System.currentTimeMillis() - ins_time;
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return idMap;
		}
	 
	 /**
	  * Finds the raw contacts in the group whose row id is gi.getLuid() by matching membership
	  * data rows, and returns raw_contact_id mapped to the version column. Any exception returns
	  * the pairs collected before it.
	  */
	 public static Map<String, String> getContactIdByGroupId(GroupInfo gi,Context context)
	 {
		 Map<String, String> idVersion = new HashMap<String, String>();
		 try{
			 ContentResolver cr = context.getContentResolver();
			 Cursor cursor=cr.query(ContactsContract.Data.CONTENT_URI, new String[]{"raw_contact_id","version"}, "mimetype = 'vnd.android.cursor.item/group_membership' AND data1 = ?", new String[]{String.valueOf(gi.getLuid())}, null);
			 int rawIdIndex = cursor.getColumnIndex("raw_contact_id");
			 int versionIndex = cursor.getColumnIndex("version");
			 
			 
			 if(cursor != null)
			 {
				while(cursor.moveToNext())
				{
					String version =cursor.getString(versionIndex);
					String rawId =cursor.getString(rawIdIndex);
					idVersion. put(rawId, version);
				}	
				cursor.close();
			 }
			 
		 }catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 
		 
		 return idVersion;
		 
	 }
	 
	 /**
	  * version is written to the raw contact whose _ID equals the string passed in, so a raw
	  * contact id is expected here despite the parameter name; the context's resolver is used, not
	  * the instance field.
	  */
	 public static void setContactVersion(Context context,int version,String contactId){
		 ContentValues value = new ContentValues();
		 value.put(RawContacts.VERSION, version);
		 context.getContentResolver().update(RawContacts.CONTENT_URI, value, RawContacts._ID + "=?", new String[]{contactId});
	 }
	 
	 /**
	  * Uploads the thumbnail of each stored image for the default account and marks an image
	  * synced only when its upload returns true, so a failed image stays unmarked. Each path must
	  * contain a '.': the suffix runs from the last dot to the end, e.g. "card.jpg" gives ".jpg",
	  * and without a dot lastIndexOf returns -1 and substring throws.
	  */
	 public static void uploadImages() 
	 {
		 Map<Integer,String> paths=new HashMap<Integer, String>();
		 paths=getAllImagePath();
		 AccountManager mAccountManager = new AccountManager(SyncOperater.mContext);
		 Account account = mAccountManager.queryDefaultAccount();
		 UploadImages ui = new UploadImages(account.getUsername(),account.getPassword(),SyncOperater.mContext);
		 for(Integer i:paths.keySet())
		 {
			 if(paths.get(i)!=null&&!paths.get(i).equals(""))
			 {
				 String suffix=paths.get(i).substring(paths.get(i).lastIndexOf("."), paths.get(i).length());
				 boolean rets=ui.uploadImage(String.valueOf(i), suffix, App.getThumbPathByPath(paths.get(i)));
				 if(rets)
				 updateImageSync(i);
			 }
		 }
	 }
	 
	 
	 /**
	  * Returns BizcardManager's map from image id to file path; uploadImages skips entries whose
	  * path is null or empty.
	  */
	 public static  Map<Integer,String> getAllImagePath()
	 {
		 return BizcardManager.get(SyncOperater.mContext).getAllImagePath();
	 }
	 
	 /**
	  * Called by uploadImages only after a successful upload of that image id.
	  */
	 public static void updateImageSync(Integer id)
	 {
		 BizcardManager.get(SyncOperater.mContext).updateImageSync(id);
	 }
}
