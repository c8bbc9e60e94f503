/*
 * Bridges a sync engine's string-based calls to the device contact store: it counts, lists, reads,
 * updates and deletes contacts and hands out raw contact ids. Results come back as decimal
 * strings, and detail goes into arrays the caller supplies. Reads go through ContactManager and
 * are cached per contact in SyncOperater's shared info and version maps. Updates parse alternating
 * type-code/value pairs into a BBizcard on SyncOperater's thread pool and save it through
 * BizcardManager. A pending-task counter on SyncOperater, changed under the SyncOperater class
 * lock, throttles callers, and createRawContactId hands id creation to a worker through the
 * needCreateId flag and the shared IdList.
 */
package com.ixletra.singlepim;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.util.Log;

import com.fenvatia.aipim.b.sync.BXmlDate;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BData;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.b.vo.data.BAddress;
import com.fenvatia.aipim.b.vo.data.BOrganization;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.other.Base64;
import com.fenvatia.aipim.m.other.BizcardManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/**
 * The resolver and manager are static, so every instance and every queued worker task uses
 * whichever pair the most recently constructed adapter installed.
 */
public class ContactAdapter {

	/**
	 * Replaced by each constructor; worker tasks read it when they run, not when they were queued.
	 */
	private static ContentResolver contentResolver = null;
	/**
	 * Rebuilt over the new resolver on every construction, so all instances share one manager.
	 */
	private static ContactManager mContactManager = null;

	/**
	 * Takes the resolver from SyncOperater.mContext, which must already be set or this throws
	 * NullPointerException.
	 */
	public ContactAdapter() {
		contentResolver = SyncOperater.mContext.getContentResolver();
		mContactManager = new ContactManager(contentResolver);
	}

	/**
	 * For callers that already hold a resolver, for example one not tied to SyncOperater.mContext.
	 */
	public ContactAdapter(ContentResolver mContentResolver) {
		contentResolver = mContentResolver;
		mContactManager = new ContactManager(contentResolver);
	}

	/**
	 * Returns the manager's contact count as a decimal string, such as "12".
	 */
	public String getCount() {
		return String.valueOf(mContactManager.getContactCount());
	}

	/**
	 * Copies every contact id into ids and returns how many were copied. ids must have at least
	 * that many slots or ArrayIndexOutOfBoundsException is thrown part way through. With three
	 * contacts, ids[0..2] are filled and "3" is returned. With none, ids is untouched and "0" is
	 * returned.
	 */
	public String getAllIds(String[] ids) {
		List<String> temp = ContactManager.getAllContactId(contentResolver);
		if (temp.size() > 0) {
			for (int i = 0; i < temp.size(); i++) {
				ids[i] = temp.get(i);
			}
			return new StringBuilder(String.valueOf(temp.size())).toString();
		} else {
			return "0";
		}
	}

	/**
	 * Fills strs with the cached array for one contact and returns its length. A queryType of 0
	 * reads the info map; any other value reads the version map. id must parse as an integer, or
	 * NumberFormatException is thrown.
	 */
	public String queryContact(String id, String[] strs, int queryType) {
		int contactId = Integer.valueOf(id);
		Log.e("3", "contactId   " + contactId);
		Map<Integer, String[]> maps = null;
		// The flag picks the shared cache and, on a miss, which ContactManager loader fills it.
		boolean isGetVersion = queryType != 0;
		if (isGetVersion)
			maps = SyncOperater.contactsVersions;
		else
			maps = SyncOperater.contactsInfos;

		// A cache hit skips all loading and serves the stored array directly.
		if (!maps.containsKey(contactId)) {
			// An empty store returns "0" with strs untouched, so the caller sees zero elements.
			if (mContactManager.getContactCount() == 0)
				return "0";// 联系人为空
			else if (!isGetVersion) {
				boolean find = false;
				for (Integer tmpId : maps.keySet()) {
					if (tmpId == contactId) {
						find = true;
						break;
					}
				}

				// Clearing before the load drops entries cached for earlier contacts, so the info
				// map never grows past what getContactInfos adds for this request.
				if (!find) {
					maps.clear();
					ContactManager.getContactInfos(contentResolver, contactId,
							maps);
				}

				// Fallback when the loader supplied nothing: code "75", the code updateContact
				// reads as the last name, paired with the default name "未命名". The reply is then
				// strs[0]="75", strs[1]="未命名" and the return value is "2".
				if (!maps.containsKey(contactId)) {
					maps.put(contactId, new String[] { String.valueOf(75), "未命名" });
				}
			} else
				ContactManager.getContactVersions(contentResolver, contactId,
						maps);
		}

		// strs must be at least as long as the cached array, or the copy throws
		// ArrayIndexOutOfBoundsException.
		String[] infos = maps.get(contactId);
		for (int i = 0; i < infos.length; i++) {
			strs[i] = infos[i];
		}
		return String.valueOf(infos.length);
	}

	/**
	 * Only queues the rows on the shared SyncOperater.contentValues list; nothing is written to
	 * the store here. Anything other than a ContentValues[] throws ClassCastException.
	 */
	public void insertContactOtherInformation(Object values) {
		ContentValues[] contentValues = (ContentValues[]) values;
		SyncOperater.contentValues.add(contentValues);

		return;
	}

	public void insertCachePool() {

	}

	 /**
	  * Queues a contact save on the shared pool and returns "1" once the task is queued, not when
	  * it finishes. strs alternates a numeric type code at even indexes with its value at odd
	  * ones. Unlike updateContact, this variant builds no BField list and ignores codes 116 to
	  * 118.
	  */
	 public String updateContact1(final String id,final String[] strs) {
		 // Counting before queuing means the throttle loop below already includes this task, even
		 // if it has not started yet.
		 synchronized (SyncOperater.class) {
			 SyncOperater.asynchronous_operater_contacts_Count++;
		 }
		 SyncOperater.threadPoolExecutor.execute(new Runnable() {
	
			@Override
			public void run() {
				LogUtils.printWithLogCat("ContactAdapter",
						"updateContact begin");
				// A waiting createRawContactId sets this flag; refilling IdList and clearing the
				// flag here releases that caller.
				if (SyncOperater.needCreateId) {
					SyncOperater.IdList = ContactManager
							.createRawContactIds(contentResolver);
					SyncOperater.needCreateId = false;
				}
				int contact_Id = Integer.valueOf(id);
				String fName = "";
				String mName = "";
				String lName = "";
				BBizcard bizcard = new BBizcard();
				BOrganization workOrganization = new BOrganization();
				BData workAdd = new BData();
				BData homeAdd = new BData();
				BData otherAdd = new BData();
				// The card carries the caller's id, and updateContactArray below uses it to pick
				// the contact to overwrite.
				bizcard.id = contact_Id;

				try {
					// Pairs whose value is null or blank are skipped, so they never overwrite
					// anything. An odd-length array makes strs[i + 1] throw on the last step,
					// which the catch below turns into a skipped save.
					for (int i = 0; i < strs.length; i += 2) {
						if (strs[i + 1] == null || "".equals(strs[i + 1].trim())) {
							continue;
						}

						// Codes with no case, or with an empty case, are ignored. A non-numeric
						// code throws NumberFormatException, and the catch abandons the whole
						// card.
						switch (Integer.valueOf(strs[i])) {
						case 1:
							BData email_home = new BData();
							email_home.mimeTypeId = 4;// 邮件
							email_home.fieldId = 21;// 邮件地址
							email_home.setValue(strs[i + 1]);
							bizcard.emailList.add(email_home);
							break;
						case 2:
							BData email_work = new BData();
							email_work.mimeTypeId = 4;// 邮件
							email_work.fieldId = 20;// 邮件地址
							email_work.setValue(strs[i + 1]);
							bizcard.emailList.add(email_work);
							break;
						case 3:
						case 4:
							BData email_other = new BData();
							email_other.mimeTypeId = 4;// 邮件
							email_other.fieldId = 23;// 邮件地址
							email_other.setValue(strs[i + 1]);
							bizcard.emailList.add(email_other);
							break;
						case 32:
					
							break;
						case 33:

							break;
						case 34:

							break;
						case 35:

							break;
						case 36:

							break;
						case 37:

							bizcard.note = strs[i + 1];
							break;
						case 38:

							// The first of codes 38, 39 and 40 creates the organization with one
							// slot filled, and later ones append to it. So company "A" then title
							// "B" gives one organization holding both.
							if (workOrganization.isEmpty()) {
								workOrganization = new BOrganization(strs[i + 1],
										"", "");
							} else {
								workOrganization.appendCompany(strs[i + 1]);
							}

							break;
						case 39:

							if (workOrganization.isEmpty()) {
								workOrganization = new BOrganization("", "",
										strs[i + 1]);
							} else {
								workOrganization.appendTitle(strs[i + 1]);
							}
							break;
						case 40:

							if (workOrganization.isEmpty()) {
								workOrganization = new BOrganization("",
										strs[i + 1], "");
							} else {
								workOrganization.appendDepartment(strs[i + 1]);
							}
							break;
						case 41:

							break;
						case 42:

							break;
						case 43:

							break;
						case 44:

							break;
						case 45:

							break;
						case 46:

							break;
						case 47:

							break;
						case 48:

							break;
						case 49:

							break;
						case 50:

							break;
						case 51:

							break;
						case 52:

							break;
						case 53:

							break;
						case 54:
							BData telh = new BData();
							telh.fieldId = 15;
							telh.setValue(strs[i + 1]);
							telh.mimeTypeId = 3;
							bizcard.phoneList.add(telh);
							break;
						case 55:
							BData hp = new BData();
							hp.fieldId = 16;// 手机号
							hp.mimeTypeId = 3;
							hp.setValue(strs[i + 1]);
							bizcard.phoneList.add(hp);
							break;
						case 56:
							BData tel = new BData();
							tel.fieldId = 14;
							tel.mimeTypeId = 3;
							tel.setValue(strs[i + 1]);
							bizcard.phoneList.add(tel);
							break;
						case 57:
						case 58:
							BData fax = new BData();
							fax.fieldId = 18;// 传真号
							fax.mimeTypeId = 3;
							fax.setValue(strs[i + 1]);
							bizcard.phoneList.add(fax);
							break;
						case 59:

							break;
						case 60:

							break;
						case 61:

							break;
						case 62:

							break;
						case 63:

							break;
						case 64:

							break;
						case 65:

							break;
						case 66:

							break;
						case 67:

							break;
						case 68:

							break;
						case 69:

							break;
						case 70:
							BData wm = new BData();
							wm.fieldId = 16;
							wm.mimeTypeId = 3;
							wm.setValue(strs[i + 1]);
							bizcard.phoneList.add(wm);
							break;
						case 71:

							break;
						case 72:

							break;
						case 73:

							break;
						case 74:

							break;
						case 75:
							// Names are staged here: 75 is the last name, 76 the first and 78 the
							// middle. They are joined after the loop.
							lName = strs[i + 1];
							break;
						case 76:

							fName = strs[i + 1];
							break;
						case 77:

							break;
						case 78:

							mName = strs[i + 1];

							break;
						case 79:

							break;
						case 80:

							break;
						case 81:

							break;
						case 82:

							break;
						case 83:

							break;
						case 84:

							// Address parts are staged in BData slots data1 to data4 and data9.
							// Codes 84 to 90 go to home, 92 to 98 to work and 100 to 106 to other,
							// and they are merged after the loop.
							homeAdd.data4 = strs[i + 1];
							break;
						case 85:

							break;
						case 86:

							break;
						case 87:

							homeAdd.data2 = strs[i + 1];
							break;
						case 88:

							homeAdd.data3 = strs[i + 1];

							break;
						case 89:

							homeAdd.data9 = strs[i + 1];
							break;
						case 90:

							homeAdd.data1 = strs[i + 1];

							break;
						case 91:

							break;
						case 92:

							workAdd.data4 = strs[i + 1];
							break;
						case 93:

							break;
						case 94:

							break;
						case 95:
							workAdd.data2 = strs[i + 1];

							break;
						case 96:
							workAdd.data3 = strs[i + 1];

							break;
						case 97:
							workAdd.data9 = strs[i + 1];

							break;
						case 98:
							workAdd.data1 = strs[i + 1];

							break;
						case 99:

							break;
						case 100:
							otherAdd.data4 = strs[i + 1];
							break;
						case 101:

							break;
						case 102:

							break;
						case 103:
							otherAdd.data2 = strs[i + 1];
							break;
						case 104:
							otherAdd.data3 = strs[i + 1];

							break;
						case 105:
							otherAdd.data9 = strs[i + 1];
							break;
						case 106:
							otherAdd.data1 = strs[i + 1];

							break;
						case 107:
							BData webHomepage = new BData();
							webHomepage.mimeTypeId = 5;// 网址
							webHomepage.fieldId = 21;// 网址
							webHomepage.setValue(strs[i + 1]);
							bizcard.websiteList.add(webHomepage);
							break;
						case 108:

							break;
						case 109:

							break;
						case 110:
							BData webHome = new BData();
							webHome.mimeTypeId = 5;// 网址
							webHome.fieldId = 21;// 网址
							webHome.setValue(strs[i + 1]);
							bizcard.websiteList.add(webHome);
							break;
						case 111:
							BData webWork = new BData();
							webWork.mimeTypeId = 5;// 网址
							webWork.fieldId = 21;// 网址
							webWork.setValue(strs[i + 1]);
							bizcard.websiteList.add(webWork);
							break;

						case 112:

							break;
						case 113:
							BData webOther = new BData();
							webOther.mimeTypeId = 5;// 网址
							webOther.fieldId = 23;// 网址
							webOther.setValue(strs[i + 1]);
							bizcard.websiteList.add(webOther);
							break;
						case 114:
							// The value is parsed and reformatted, so a parseable value comes out
							// as yyyy-MM-dd with zero-padded month and day. An unparseable value
							// throws ParseException, which is caught here, so the birthday stays
							// unset and the rest of the card still saves.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							String birthday;
							try {
								birthday = sdf
										.format(sdf.parse(strs[i + 1]));
								bizcard.birthday.setValue(birthday);
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
							break;
						case 115:
							if (strs[i + 1] != null) {
								// The stored path is whatever App.getImagePath derives from the
								// value.
								bizcard.imagePath = App.getImagePath(strs[i + 1]);
							}
							break;

						}

					}

					// The parts are joined with no separator, so first "Ann" and last "Lee" become
					// "AnnLee". If all three are blank, the default name is used instead.
					String name = new StringBuilder(fName).append(mName)
							.append(lName).toString();
					if (!name.equals("")) {
						bizcard.nameField.setDisplayName(new StringBuilder(fName)
								.append(mName).append(lName).toString());
					} else {
						bizcard.nameField.setDisplayName("未命名");
					}
					// Each address's data1 is data1+data2+data3+data4 with blank parts left out
					// and no separator, so data1 "X" and data4 "Y" give "XY". data9 is kept on its
					// own. The address is added only if either result is non-empty.
					BAddress workaddress = new BAddress();
					workaddress.mimeTypeId = 6;// 地址
					workaddress.fieldId = 8;// 工作类型地址
					workaddress.data1 = new StringBuilder(
							StringUtil.isEmpty(workAdd.data1) ? "" : workAdd.data1)
							.append(StringUtil.isEmpty(workAdd.data2) ? ""
									: workAdd.data2)
							.append(StringUtil.isEmpty(workAdd.data3) ? ""
									: workAdd.data3)
							.append(StringUtil.isEmpty(workAdd.data4) ? ""
									: workAdd.data4).toString();
					workaddress.data9 = StringUtil.isEmpty(workAdd.data9) ? ""
							: workAdd.data9;
					if (!workaddress.data1.equals("") || !workaddress.data9.equals("")) {
						bizcard.addressList.add(workaddress);
					}

					BAddress homeaddress = new BAddress();
					homeaddress.mimeTypeId = 6;// 地址
					homeaddress.fieldId = 9;// 家庭类型地址
					homeaddress.data1 = new StringBuilder(
							StringUtil.isEmpty(homeAdd.data1) ? "" : homeAdd.data1)
							.append(StringUtil.isEmpty(homeAdd.data2) ? ""
									: homeAdd.data2)
							.append(StringUtil.isEmpty(homeAdd.data3) ? ""
									: homeAdd.data3)
							.append(StringUtil.isEmpty(homeAdd.data4) ? ""
									: homeAdd.data4).toString();
					homeaddress.data9 = StringUtil.isEmpty(homeAdd.data9) ? ""
							: homeAdd.data9;
					if (!homeaddress.data1.equals("") || !homeaddress.data9.equals("")) {
						bizcard.addressList.add(homeaddress);
					}
					BAddress otheraddress = new BAddress();
					otheraddress.mimeTypeId = 6;// 地址
					otheraddress.fieldId = 10;// 其他类型地址
					otheraddress.data1 = new StringBuilder(
							StringUtil.isEmpty(otherAdd.data1) ? "" : otherAdd.data1)
							.append(StringUtil.isEmpty(otherAdd.data2) ? ""
									: otherAdd.data2)
							.append(StringUtil.isEmpty(otherAdd.data3) ? ""
									: otherAdd.data3)
							.append(StringUtil.isEmpty(otherAdd.data4) ? ""
									: otherAdd.data4).toString();
					otheraddress.data9 = StringUtil.isEmpty(otherAdd.data9) ? ""
							: otherAdd.data9;
					if (!otheraddress.data1.equals("") || !otheraddress.data9.equals("")) {
						bizcard.addressList.add(otheraddress);
					}
					// An organization is attached only if at least one of codes 38 to 40 supplied
					// a value.
					if (!workOrganization.isEmpty()) {
						bizcard.organization = workOrganization;
					}

						// This call is the only write of the card. Any exception before it means
						// nothing from this request is saved.
						BizcardManager.get(SyncOperater.mContext).updateContactArray(
								(int) bizcard.id, bizcard);

				} catch (Exception e) {
					LogUtils.printWithLogCat("ContactAdapter",
							"ContactAdapter.java update Exception");
					e.printStackTrace();
				}
				// Runs whether or not the save succeeded, so the contact's version is reset even
				// after a failed update.
				mContactManager.initVersion(contact_Id);
				// A second check catches an id request raised while this task was building its
				// card, so that waiter is not stuck until another task starts.
				if (SyncOperater.needCreateId) {
					SyncOperater.IdList = ContactManager
							.createRawContactIds(contentResolver);
					SyncOperater.needCreateId = false;
				}
				// The decrement uses the same class lock as the increment, so concurrent tasks
				// cannot lose updates to the counter.
				synchronized (SyncOperater.class) {
					SyncOperater.asynchronous_operater_contacts_Count--;
				}
			}
	
		});
		// Backpressure: the calling thread polls every 500 ms while more than ten updates are
		// pending. With eleven queued, the twelfth call returns only after the count drops to ten.
		// An interrupt ends the wait early and still returns "1".
		try {
			while (SyncOperater.asynchronous_operater_contacts_Count > 10) {
				Thread.sleep(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "1";
	}

	 /**
	  * Does the same as updateContact1, and also records each value as a BField with its own code,
	  * syncs group membership (code 116), expands Base64 XML (code 118) and pauses before saving.
	  * The return value is again "1" once the task is queued.
	  */
	 public String updateContact(final String id,final String[] strs) {
	 synchronized (SyncOperater.class) {
		 SyncOperater.asynchronous_operater_contacts_Count++;
	 }
	 SyncOperater.threadPoolExecutor.execute(new Runnable() {
	
	 @Override
		public void run() {
		LogUtils.printWithLogCat("ContactAdapter",
							"updateContact begin");
					if (SyncOperater.needCreateId) {
						SyncOperater.IdList = ContactManager
								.createRawContactIds(contentResolver);
						SyncOperater.needCreateId = false;
					}
					int contact_Id = Integer.valueOf(id);
					
					String fName = "";
					String mName = "";
					String lName = "";
					// This card is built with the sync context, unlike the no-argument card in
					// updateContact1.
					BBizcard bizcard = new BBizcard(SyncOperater.mContext);
					BOrganization workOrganization = new BOrganization();
					BData workAdd = new BData();
					BData homeAdd = new BData();
					BData otherAdd = new BData();
					bizcard.id = contact_Id;
	
					try {
						for (int i = 0; i < strs.length; i += 2) {
							if (strs[i + 1] == null || "".equals(strs[i + 1].trim())) {
								continue;
							}
	
							switch (Integer.valueOf(strs[i])) {
							case 1:
								BData email_home = new BData();
								email_home.mimeTypeId = 4;// 邮件
								email_home.fieldId = 21;// 邮件地址
								email_home.setValue(strs[i + 1]);
								bizcard.emailList.add(email_home);
								// Every email code records BField code 20. Only the BData fieldId
								// distinguishes 21, 20 and 23.
								BField field = new BField(20,strs[i + 1]);
								bizcard.fields.add(field);
								break;
							case 2:
								BData email_work = new BData();
								email_work.mimeTypeId = 4;// 邮件
								email_work.fieldId = 20;// 邮件地址
								email_work.setValue(strs[i + 1]);
								bizcard.emailList.add(email_work);
								BField field1 = new BField(20,strs[i + 1]);
								bizcard.fields.add(field1);
								
								break;
							case 3:
							case 4:
								BData email_other = new BData();
								email_other.mimeTypeId = 4;// 邮件
								email_other.fieldId = 23;// 邮件地址
								email_other.setValue(strs[i + 1]);
								bizcard.emailList.add(email_other);
								BField field2 = new BField(20,strs[i + 1]);
								bizcard.fields.add(field2);
								break;
							case 32:
						
								break;
							case 33:
	
								break;
							case 34:
	
								break;
							case 35:
	
								break;
							case 36:
	
								break;
							case 37:
	
								bizcard.note = strs[i + 1];
								break;
							case 38:
	
								if (workOrganization.isEmpty()) {
									workOrganization = new BOrganization(strs[i + 1],
											"", "");
								} else {
									workOrganization.appendCompany(strs[i + 1]);
								}
								// BField codes for the organization parts: 7 for company, 5 for
								// title, 6 for department.
								BField field4 = new BField(7,strs[i + 1]);
								bizcard.fields.add(field4);
								break;
							case 39:
	
								if (workOrganization.isEmpty()) {
									workOrganization = new BOrganization("", "",
											strs[i + 1]);
								} else {
									workOrganization.appendTitle(strs[i + 1]);
								}
								BField field5 = new BField(5,strs[i + 1]);
								bizcard.fields.add(field5);
								break;
							case 40:
	
								if (workOrganization.isEmpty()) {
									workOrganization = new BOrganization("",
											strs[i + 1], "");
								} else {
									workOrganization.appendDepartment(strs[i + 1]);
								}
								BField field6 = new BField(6,strs[i + 1]);
								bizcard.fields.add(field6);
								break;
							case 41:
	
								break;
							case 42:
	
								break;
							case 43:
	
								break;
							case 44:
	
								break;
							case 45:
	
								break;
							case 46:
	
								break;
							case 47:
	
								break;
							case 48:
	
								break;
							case 49:
	
								break;
							case 50:
	
								break;
							case 51:
	
								break;
							case 52:
	
								break;
							case 53:
	
								break;
							case 54:
								BData telh = new BData();
								telh.fieldId = 15;
								telh.setValue(strs[i + 1]);
								telh.mimeTypeId = 3;
								bizcard.phoneList.add(telh);
								BField field7 = new BField(15,strs[i + 1]);
								bizcard.fields.add(field7);
								break;
							case 55:
								BData hp = new BData();
								hp.fieldId = 16;// 手机号
								hp.mimeTypeId = 3;
								hp.setValue(strs[i + 1]);
								bizcard.phoneList.add(hp);
								BField field8 = new BField(16,strs[i + 1]);
								bizcard.fields.add(field8);
								break;
							case 56:
								BData tel = new BData();
								tel.fieldId = 14;
								tel.mimeTypeId = 3;
								tel.setValue(strs[i + 1]);
								bizcard.phoneList.add(tel);
								BField field9 = new BField(14,strs[i + 1]);
								bizcard.fields.add(field9);
								break;
							case 57:
							case 58:
								BData fax = new BData();
								fax.fieldId = 18;// 传真号
								fax.mimeTypeId = 3;
								fax.setValue(strs[i + 1]);
								bizcard.phoneList.add(fax);
								BField field10 = new BField(18,strs[i + 1]);
								bizcard.fields.add(field10);
								break;
							case 59:
	
								break;
							case 60:
	
								break;
							case 61:
	
								break;
							case 62:
	
								break;
							case 63:
	
								break;
							case 64:
	
								break;
							case 65:
	
								break;
							case 66:
	
								break;
							case 67:
	
								break;
							case 68:
	
								break;
							case 69:
	
								break;
							case 70:
								BData wm = new BData();
								wm.fieldId = 16;
								wm.mimeTypeId = 3;
								wm.setValue(strs[i + 1]);
								bizcard.phoneList.add(wm);
								// Code 70 adds a phone entry but no BField.
								break;
							case 71:
	
								break;
							case 72:
	
								break;
							case 73:
	
								break;
							case 74:
	
								break;
							case 75:
								lName = strs[i + 1];
								break;
							case 76:
	
								fName = strs[i + 1];
								break;
							case 77:
	
								break;
							case 78:
	
								mName = strs[i + 1];
	
								break;
							case 79:
	
								break;
							case 80:
	
								break;
							case 81:
	
								break;
							case 82:
	
								break;
							case 83:
	
								break;
							case 84:
	
								homeAdd.data4 = strs[i + 1];
								// Only the part staged in data4 and the data9 part get BFields,
								// with codes 8 and 9. These codes are shared by home, work and
								// other addresses.
								BField homeAdd5 = new BField(8,strs[i + 1]);
								bizcard.fields.add(homeAdd5);
	
								break;
							case 85:
	
								break;
							case 86:
	
								break;
							case 87:
	
								homeAdd.data2 = strs[i + 1];
								break;
							case 88:
	
								homeAdd.data3 = strs[i + 1];
	
								break;
							case 89:
	
								homeAdd.data9 = strs[i + 1];
								BField homeAdd7 = new BField(9,strs[i + 1]);
								bizcard.fields.add(homeAdd7);
	
								break;
							case 90:
	
								homeAdd.data1 = strs[i + 1];
	
								break;
							case 91:
	
								break;
							case 92:
	
								workAdd.data4 = strs[i + 1];
								BField workAdd8 = new BField(8,strs[i + 1]);
								bizcard.fields.add(workAdd8);
								break;
							case 93:
	
								break;
							case 94:
	
								break;
							case 95:
								workAdd.data2 = strs[i + 1];
	
								break;
							case 96:
								workAdd.data3 = strs[i + 1];
	
								break;
							case 97:
								workAdd.data9 = strs[i + 1];
								BField workAdd9 = new BField(9,strs[i + 1]);
								bizcard.fields.add(workAdd9);
	
								break;
							case 98:
								workAdd.data1 = strs[i + 1];
	
								break;
							case 99:
	
								break;
							case 100:
								otherAdd.data4 = strs[i + 1];
								BField otherAdd5 = new BField(8,strs[i + 1]);
								bizcard.fields.add(otherAdd5);
								break;
							case 101:
	
								break;
							case 102:
	
								break;
							case 103:
								otherAdd.data2 = strs[i + 1];
								break;
							case 104:
								otherAdd.data3 = strs[i + 1];
	
								break;
							case 105:
								otherAdd.data9 = strs[i + 1];
								BField otherAdd7 = new BField(9,strs[i + 1]);
								bizcard.fields.add(otherAdd7);
								break;
							case 106:
								otherAdd.data1 = strs[i + 1];
	
								break;
							case 107:
								BData webHomepage = new BData();
								webHomepage.mimeTypeId = 5;// 网址
								webHomepage.fieldId = 21;// 网址
								webHomepage.setValue(strs[i + 1]);
								bizcard.websiteList.add(webHomepage);
								BField field01 = new BField(21,strs[i + 1]);
								bizcard.fields.add(field01);
								break;
							case 108:
	
								break;
							case 109:
	
								break;
							case 110:
								BData webHome = new BData();
								webHome.mimeTypeId = 5;// 网址
								webHome.fieldId = 21;// 网址
								webHome.setValue(strs[i + 1]);
								bizcard.websiteList.add(webHome);
								BField field02 = new BField(21,strs[i + 1]);
								bizcard.fields.add(field02);
								break;
							case 111:
								BData webWork = new BData();
								webWork.mimeTypeId = 5;// 网址
								webWork.fieldId = 21;// 网址
								webWork.setValue(strs[i + 1]);
								bizcard.websiteList.add(webWork);
								BField field31 = new BField(21,strs[i + 1]);
								bizcard.fields.add(field31);
								break;
	
							case 112:
	
								break;
							case 113:
								BData webOther = new BData();
								webOther.mimeTypeId = 5;// 网址
								webOther.fieldId = 23;// 网址
								webOther.setValue(strs[i + 1]);
								bizcard.websiteList.add(webOther);
								BField field41 = new BField(21,strs[i + 1]);
								bizcard.fields.add(field41);
								break;
							case 114:
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								String birthday;
								try {
									birthday = sdf
											.format(sdf.parse(strs[i + 1]));
									bizcard.birthday.setValue(birthday);
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
								break;
							case 115:
								if (strs[i + 1] != null) {
									// Debug log that compares the raw value with the path derived
									// from the text after its last underscore. Only the full value
									// below is used.
									Log.d("pppppppp",strs[i + 1]+"<======>" +App.getImagePath(strs[i + 1].substring(strs[i + 1].lastIndexOf("_")+1)));
									bizcard.imagePath = App.getImagePath(strs[i + 1]);
								}
								break;
								
							case 116:
								
								// Code 116 gives the full comma-separated list of group names for
								// this contact, for example "A,B".
								String[] names = strs[i + 1].split(",");
								
								//现在客户端的联系人的组
								ArrayList<Long> ids = BizcardManager.get(SyncOperater.mContext).getGroupIdsByBizId(Long.valueOf(contact_Id));

								ArrayList<String> namesbefore = new ArrayList<String>();
								ArrayList<String> namesafter = new ArrayList<String>();
								
								// Turns the contact's current group ids into names, so they can be
								// compared with the requested list.
								for(long groupid:ids){
								 String name = BizcardManager.get(SyncOperater.mContext).getGroupNamesById(groupid);
								namesbefore.add(name);
								}
								for(int i1=0;i1<names.length;i1++){
									 String name = names[i1];
									 namesafter.add(name);
										
									}
								
								// For each current group whose name is missing from the requested
								// list, updateBizGroup is called with the contact id. A
								// case-sensitive match keeps the group.
								for(String groupname:namesbefore){
									if (!(checkgroup(groupname,namesafter))){
										 
										 BizcardManager.get(SyncOperater.mContext).updateBizGroup(Long.valueOf(contact_Id)); 
										   
										 }
									
								}	
								// Each requested name is resolved to a group id and linked to the
								// contact. These writes happen at once, before the card is saved,
								// so they stay even if a later pair fails. A non-numeric id makes
								// Long.valueOf throw and abandons the rest of the card.
								for(int i1=0;i1<names.length;i1++){
									 String name = names[i1];
									 String id1 =BizcardManager.get(SyncOperater.mContext). getGroupIdByname(name);
									 BizcardManager.get(SyncOperater.mContext).addBizGroup(Long.valueOf(contact_Id).longValue(),Long.valueOf(id1).longValue());
									 namesafter.add(name);
										
									}
								
								break;
								
								
							case 117:
	                            // Code 117 is stored only as BField code 17, with no matching
	                            // BData.
	                            BField field3 = new BField(17,strs[i + 1]);
	                            bizcard.fields.add(field3);
	                            break;
	                            
	                            
							case 118:
								
								// The value is Base64-decoded, made into a String with the
								// platform default charset and parsed by BXmlDate.getDate. That
								// call fills BXmlDate's static lists, which the loops below read.
								BXmlDate.getDate(new String(Base64.decode(strs[i + 1], 0)));
								//解析xml格式字段
								for(String date:BXmlDate.namelist){
								 
									BField field01_ = new BField(1,date);
		                            bizcard.fields.add(field01_);
									
								}
								for(String date:BXmlDate.emaillist){
									
									BField field01_ = new BField(20,date);
		                            bizcard.fields.add(field01_);
								}
								for(String date:BXmlDate.urllist){
									
									BField field01_ = new BField(21,date);
		                            bizcard.fields.add(field01_);
								}
								for(String date:BXmlDate.telhlist){
									
									BField field01_ = new BField(15,date);
									bizcard.fields.add(field01_);
								}
								for(String date:BXmlDate.hplist){
									
									BField field01_ = new BField(16,date);
									bizcard.fields.add(field01_);
								}
								for(String date:BXmlDate.tellist){
									
									BField field01_ = new BField(14,date);
									bizcard.fields.add(field01_);
								}
								for(String date:BXmlDate.faxlist){
									
									BField field01_ = new BField(18,date);
									bizcard.fields.add(field01_);
								}
								for(String date:BXmlDate.didlist){
									
									BField field01_ = new BField(17,date);
									bizcard.fields.add(field01_);
								}
								for(String date:BXmlDate.addresslist){
									
									BField field01_ = new BField(8,date);
									bizcard.fields.add(field01_);
								}
								for(String date:BXmlDate.postcodelist){
									
									BField field01_ = new BField(9,date);
									bizcard.fields.add(field01_);
								}
								for(String date:BXmlDate.companylist){
									
									BField field01_ = new BField(7,date);
									bizcard.fields.add(field01_);
								}
								for(String date:BXmlDate.titlelist){
									
									BField field01_ = new BField(5,date);
									bizcard.fields.add(field01_);
								}
								for(String date:BXmlDate.departmentlist){
									
									BField field01_ = new BField(6,date);
									bizcard.fields.add(field01_);
								}
								for(String date:BXmlDate.icqs){
									
									BField field01_ = new BField(28,date);
									bizcard.fields.add(field01_);
								}
								break;
							}
	
						}
	
						// The joined name, or the default name, is also recorded as BField code 1,
						// so the field list always gets a name entry.
						String name = new StringBuilder(fName).append(mName)
								.append(lName).toString();
						if (!name.equals("")) {
							bizcard.nameField.setDisplayName(new StringBuilder(fName)
									.append(mName).append(lName).toString());
							BField field1 = new BField(1,name);
							bizcard.fields.add(field1);
						} else {
							bizcard.nameField.setDisplayName("未命名");
							BField field1 = new BField(1,"未命名");
							bizcard.fields.add(field1);
						}
						BAddress workaddress = new BAddress();
						workaddress.mimeTypeId = 6;// 地址
						workaddress.fieldId = 8;// 工作类型地址
						workaddress.data1 = new StringBuilder(
								StringUtil.isEmpty(workAdd.data1) ? "" : workAdd.data1)
								.append(StringUtil.isEmpty(workAdd.data2) ? ""
										: workAdd.data2)
								.append(StringUtil.isEmpty(workAdd.data3) ? ""
										: workAdd.data3)
								.append(StringUtil.isEmpty(workAdd.data4) ? ""
										: workAdd.data4).toString();
						workaddress.data9 = StringUtil.isEmpty(workAdd.data9) ? ""
								: workAdd.data9;
						if (!workaddress.data1.equals("") || !workaddress.data9.equals("")) {
							bizcard.addressList.add(workaddress);
						}
	
						BAddress homeaddress = new BAddress();
						homeaddress.mimeTypeId = 6;// 地址
						homeaddress.fieldId = 9;// 家庭类型地址
						homeaddress.data1 = new StringBuilder(
								StringUtil.isEmpty(homeAdd.data1) ? "" : homeAdd.data1)
								.append(StringUtil.isEmpty(homeAdd.data2) ? ""
										: homeAdd.data2)
								.append(StringUtil.isEmpty(homeAdd.data3) ? ""
										: homeAdd.data3)
								.append(StringUtil.isEmpty(homeAdd.data4) ? ""
										: homeAdd.data4).toString();
						homeaddress.data9 = StringUtil.isEmpty(homeAdd.data9) ? ""
								: homeAdd.data9;
						if (!homeaddress.data1.equals("") || !homeaddress.data9.equals("")) {
							bizcard.addressList.add(homeaddress);
						}
						BAddress otheraddress = new BAddress();
						otheraddress.mimeTypeId = 6;// 地址
						otheraddress.fieldId = 10;// 其他类型地址
						otheraddress.data1 = new StringBuilder(
								StringUtil.isEmpty(otherAdd.data1) ? "" : otherAdd.data1)
								.append(StringUtil.isEmpty(otherAdd.data2) ? ""
										: otherAdd.data2)
								.append(StringUtil.isEmpty(otherAdd.data3) ? ""
										: otherAdd.data3)
								.append(StringUtil.isEmpty(otherAdd.data4) ? ""
										: otherAdd.data4).toString();
						otheraddress.data9 = StringUtil.isEmpty(otherAdd.data9) ? ""
								: otherAdd.data9;
						if (!otheraddress.data1.equals("") || !otheraddress.data9.equals("")) {
							bizcard.addressList.add(otheraddress);
						}
						if (!workOrganization.isEmpty()) {
							bizcard.organization = workOrganization;
						}
	            
						// Waits three seconds before saving. This keeps each task, and its slot in
						// the pending count, alive at least that long.
						Thread.sleep(3000);
						BizcardManager.get(SyncOperater.mContext).updateContactArray(
								(int) bizcard.id, bizcard);
					} catch (Exception e) {
						LogUtils.printWithLogCat("ContactAdapter",
								"ContactAdapter.java update Exception");
						e.printStackTrace();
					}
					// Reached on success and failure alike, so the counter always drops and the
					// throttle cannot hang on a failed card.
					mContactManager.initVersion(contact_Id);
					if (SyncOperater.needCreateId) {
						SyncOperater.IdList = ContactManager
								.createRawContactIds(contentResolver);
						SyncOperater.needCreateId = false;
					}
					synchronized (SyncOperater.class) {
						SyncOperater.asynchronous_operater_contacts_Count--;
					}
				}
	
			});
			try {
				while (SyncOperater.asynchronous_operater_contacts_Count > 10) {
					Thread.sleep(500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return "1";
	}

	/**
	 * Deletes by numeric id and returns the manager's result as a string. A non-numeric id throws
	 * NumberFormatException.
	 */
	public String deleteContact(String contact_Id) {
		return String
				.valueOf(mContactManager.delContactById(Integer.valueOf(contact_Id)));
	}

	/**
	 * Removes every contact through ContactManager and returns its result as a string.
	 */
	public String deleteAllContact() {
		return String.valueOf(ContactManager.delAllContact(contentResolver));
	}

	/**
	 * Hands out the next pre-created raw-contact id array from the shared IdList and refills the
	 * list when it is empty. With more than one update pending, creation is handed to a worker:
	 * the flag is set and this thread polls every 500 ms until a worker refills the list and
	 * clears the flag. Otherwise the list is created here.
	 */
	public String[] createRawContactId() {
		if (SyncOperater.IdList.size() == 0) {
			if (SyncOperater.asynchronous_operater_contacts_Count > 1) {
				SyncOperater.needCreateId = true;
				try {
					while (SyncOperater.needCreateId) {
						Thread.sleep(500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				SyncOperater.IdList = ContactManager
						.createRawContactIds(contentResolver);
			}
		}
		// If creation produced an empty list, remove(0) throws IndexOutOfBoundsException.
		return SyncOperater.IdList.remove(0);
	}

	/**
	 * Always returns null, so callers must handle a null result.
	 */
	public String[] getAddContactIds() {
		return null;
	}

	/**
	 * Case-sensitive exact match of name against each entry, stopping at the first hit. An empty
	 * list gives false, and a null entry makes equals throw NullPointerException.
	 */
	public boolean checkgroup(String name  ,  ArrayList<String> namesafter) {
		for (String groupname : namesafter) {
		
         if(groupname.equals(name)){
        	 return true;
         }
		}
		return false;
	}
	

}
