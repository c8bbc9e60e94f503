/*
 * Holds one scanned business card as a flat list of typed BField entries plus display, sort and
 * sync metadata, and moves it between the app's table, the Android contacts provider, CSV and
 * vCard. getContentValues flattens the card into a column map for the app's own table.
 * insertContacts, the exportCSV pair, the exportVCard pair and getVCardContent first sort the
 * fields into buckets by numeric type code through fieldTypeGroup, read those buckets, and then
 * drop them with fieldTypeFree. The buckets are instance fields shared by all of those methods,
 * and every path that fills them runs under the instance lock. importCSV works the other way: it
 * chooses a column layout from the file's first line and builds new cards whose fields carry the
 * matching type codes.
 */
package com.fenvatia.aipim.b.vo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.fenvatia.aipim.b.vo.data.BAddress;
import com.fenvatia.aipim.b.vo.data.BAddressList;
import com.fenvatia.aipim.b.vo.data.BEmailList;
import com.fenvatia.aipim.b.vo.data.BName;
import com.fenvatia.aipim.b.vo.data.BOrganization;
import com.fenvatia.aipim.b.vo.data.BPhoneList;
import com.fenvatia.aipim.b.vo.data.BWebsiteList;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.config.MSyncConfig;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.ContactsManager;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.aipim.m.other.PinyinUtil;
import com.fenvatia.aipim.m.other.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import scan.bcr.ch.R;

/**
 *名片实体，包含导出到联系人以及CSV、vCard的导入导出
 */
public class BBizcard{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set only by the Context constructor and shared by every instance, so it holds the context of
	 * the most recently built card that took one; the Google-account path of insertContacts builds
	 * its BGroup from it.
	 */
	public static Context mcontext;
	
	/**
	 * Row key of the card in the app's own table; getContentValues2 adds it as _ID, and
	 * insertContacts passes it to BizcardManager when the linked contact id changes.
	 */
	public long id;
	public String createDate;//格式yyyy-MM-dd HH:mm:ss
	public String updateDate;//格式yyyy-MM-dd HH:mm:ss
	/**
	 * Stored as IMAGE_PATH and also written into the generic DATA14 column of the name row when
	 * the card is exported to contacts.
	 */
	public String imagePath;
	
	public String searchInfo1;
	public String searchInfo2;
	/**
	 * Thumbnail bytes, stored as ICON and, when non-empty, added as the contact photo row.
	 */
	public byte[] icon;
	
	public String sortKeyDate;//格式yyyy-MM-dd
	/**
	 * getContentValues takes the name and company sort keys from fields, not from these members.
	 */
	public String sortKeyName;
	public String sortKeyNamePinYin;
	public String sortKeyCorp;
	public String sortKeyCorpPinYin;
	
	public String contactsAccountName;
	/**
	 * getContentValues writes the display columns from the matching members of fields, while
	 * getSendToMessage reads these members and calls trim on each, so they must be non-null there.
	 */
	public String displayName;
	public String displayMobile;
	public String displayCompany;
	public String displayDepartment;
	
	public String filterString;
	public String pinYin;
	
	/**
	 * getContentValues stores these sync flags and the version as they stand; nothing in this
	 * class changes them after construction.
	 */
	public boolean syncVCardStatus = false;
	public boolean syncThumbStatus = false;
	public int syncVersion = 0;
	
	public int visibleLevel= 0;
	
	/**
	 * importCSV sets this to 1 on every card it builds; stored as IS_VALID.
	 */
	public int isValid = 0;
	
	//导出联系人后对应的联系人ID
	public long contactId = -1;
	
	/**
	 * Filled from MSyncConfig.getUserName only by the Context constructor; the no-argument
	 * constructor leaves it null.
	 */
	public String pimUser;

	/**
	 * These structured parts are read only by getFilterString and generatePinyin; the contacts,
	 * CSV and vCard paths read the flat fields list instead.
	 */
	public BName nameField = new BName();
	public BOrganization organization = new BOrganization();
	public BPhoneList phoneList = new BPhoneList();
	public BEmailList emailList = new BEmailList();
	public BWebsiteList websiteList = new BWebsiteList();
	public BAddressList addressList = new BAddressList();
	public BData im = new BData(7, 28);
	public BData birthday = new BData(10, 35);
	/**
	 * Every value on the card, each tagged with a numeric type code (1 name, 5 title, 6
	 * department, 7 company, 8 address, 16 mobile, 20 email, 21 web and so on, per the switch in
	 * fieldTypeGroup); it is the source for all exports and for getContentValues.
	 */
	public BFieldList fields = new BFieldList();
		
	public String note;
	public boolean isChecked = false;
	public int display = 0;
	public int type = 0;

	//为了撤销时要
	public BFieldList delFields = new BFieldList();
	public ArrayList<Integer> delPhoneUndoList = new ArrayList<Integer>();
	public ArrayList<Integer> delEmailUndoList = new ArrayList<Integer>();
	public ArrayList<Integer> delWebsiteUndoList = new ArrayList<Integer>();
	public ArrayList<Integer> delAddressUndoList = new ArrayList<Integer>();
	
	//用于尾部工具栏
	public BFieldList toolBarTel = new BFieldList();
	public BFieldList toolBarSms = new BFieldList();
	public BFieldList toolBarEmail = new BFieldList();
	public BFieldList toolBarWeb = new BFieldList();
	
	public BFieldList toolBarAddress = new BFieldList();
	public BFieldList toolBarJob = new BFieldList();
	//用于字段种类的细分
	public BFieldList name = null;
	/**
	 * These buckets are null except between fieldTypeGroup and fieldTypeFree, so reading one
	 * outside that window throws a NullPointerException.
	 */
	public BFieldList nameFirst = null;//firstname
	public BFieldList nameLast = null;//lastname
	public BFieldList title = null;//jobtitle
	public BFieldList designation = null;//designation , position
	public BFieldList company = null;//company corp
	public BFieldList department = null;
	public BFieldList address = null;
	public BFieldList postcode = null;
	public BFieldList city = null;
	public BFieldList state = null;
	public BFieldList country = null;
	public BFieldList pobox = null;
	public BFieldList tel = null;
	public BFieldList telHome = null;
	public BFieldList telMobile = null;
	public BFieldList did = null;
	public BFieldList fax = null;
	public BFieldList pager = null;
	public BFieldList email = null;
	public BFieldList web = null;
	public BFieldList taxcode = null;
	public BFieldList account = null;
	public BFieldList bank = null;
	public BFieldList cheque = null;
	public BFieldList telegraph = null;
	public BFieldList telex = null;
	public BFieldList icq = null;
	public BFieldList extra = null;
	public BFieldList memo = null;
	public BFieldList skype = null;
	public BFieldList wechat = null;
	public BFieldList weibo = null;
	
	public int imageDegrees = 0;
	
	/**
	 * Stamps createDate and updateDate with the same current local time and takes sortKeyDate from
	 * its first ten characters, the yyyy-MM-dd part; pimUser and mcontext stay unset.
	 */
	public BBizcard(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		updateDate = createDate = format.format(new Date());
		sortKeyDate = createDate.substring(0, 10);		
	}
	
	/**
	 * Same timestamps as the no-argument constructor, plus the signed-in sync user as pimUser; it
	 * also replaces the static mcontext for every card.
	 */
	public BBizcard(Context context){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		updateDate = createDate = format.format(new Date());
		sortKeyDate = createDate.substring(0, 10);
		pimUser = MSyncConfig.getUserName(context);
		mcontext = context;		
	}
	
	/**
	 * Flattens the card into the app table's columns without _ID, which suits inserts where the
	 * table assigns the key. fields.getDisplayStr is called before the display, sort and pinyin
	 * members of fields are read. A null note is stored as an empty string.
	 */
	public ContentValues getContentValues(){
		fields.getDisplayStr();
		
		ContentValues values = new ContentValues();
		values.put("TYPE", type);
		values.put("DISPLAY", display);
		values.put("CREATE_DATE", createDate);
		values.put("UPDATE_DATE", updateDate);
		values.put("IMAGE_PATH", imagePath);
		values.put("ICON", icon);
		// The linked contact id goes into the EXPORTED column, and -1, the initial value, marks a
		// card that is not yet linked.
		values.put("EXPORTED", contactId);
		
		values.put("CONTACTS_ACCOUNT_NAME", contactsAccountName);
		values.put("SYNC_VCARD_STATUS", syncVCardStatus);
		values.put("SYNC_THUMB_STATUS", syncThumbStatus);		
		values.put("SYNC_VERSION", syncVersion);
		values.put("VISIBLE_LEVEL", visibleLevel);
		values.put("IS_VALID", isValid);
		values.put("PIM_USER", pimUser);
		
		values.put("NOTE", note==null?"":note);
		values.put("PINYIN", pinYin);
		values.put("SORT_KEY_DATE",  sortKeyDate);
		values.put("SORT_KEY_NAME", fields.getSortKeyName());
		values.put("SORT_KEY_NAME_PINYIN", fields.namePinyin );
		values.put("SORT_KEY_COPY",  fields.getSortKeyCompany() );
		values.put("SORT_KEY_COPY_PINYIN",  fields.copyPinyin );
		values.put("DISPLAY_NAME",  fields.displayName );
		values.put("DISPLAY_INFO_1",  fields.displayMobile );
		values.put("DISPLAY_INFO_2",  fields.displayCompany );
		values.put("DISPLAY_INFO_3",  fields.displayDepartment );
		values.put("FILTER_STRING",  fields.filterString );
		values.put("IMAGE_DEGREES", imageDegrees);
		
		return values;
	}
	
	/**
	 * Same map plus the row key, for writes that must keep the existing _ID.
	 */
	public ContentValues getContentValues2(){
		ContentValues values = getContentValues();
		values.put("_ID", id);
		return values;
	}
	
	/**
	 * Rebuilds every bucket as a new list, then walks fields once and adds each entry to the
	 * bucket chosen by its type code, keeping the order of fields within a bucket. Codes with no
	 * case are dropped. nameFirst, nameLast, pobox, taxcode, account, bank, cheque, telex, icq,
	 * extra and memo get no entries here. Callers must pair this call with fieldTypeFree once they
	 * are done reading.
	 */
	private void fieldTypeGroup(){
		
		name = new BFieldList();
		nameFirst = new BFieldList();//firstname
		nameLast = new BFieldList();//lastname
		designation = new BFieldList();//designation , position
		title = new BFieldList();//jobtitle
		department = new BFieldList();
		company = new BFieldList();//company corp
		address = new BFieldList();
		postcode = new BFieldList();
		
		city = new BFieldList();
		state = new BFieldList();
		country = new BFieldList();
		pobox = new BFieldList();
		tel = new BFieldList();
		telHome = new BFieldList();
		telMobile = new BFieldList();
		
		did = new BFieldList();
		fax = new BFieldList();
		pager = new BFieldList();
		email = new BFieldList();
		web = new BFieldList();
		taxcode = new BFieldList();
		account = new BFieldList();
		bank = new BFieldList();
		cheque = new BFieldList();
		telegraph = new BFieldList();
		telex = new BFieldList();
		icq = new BFieldList();
		extra = new BFieldList();
		memo = new BFieldList();
		skype = new BFieldList();
		wechat = new BFieldList();
		weibo = new BFieldList();
		
		for(BField f : fields){
			switch(f.type){
			case 1://name
				name.add(f);
				break;
			case 4://designation
				designation.add(f);
				break;
			case 5://title
				title.add(f);
				break;
				
			case 6://department
				department.add(f);
				break;
				
			case 7://company
				company.add(f);
				break;
			case 8://address
				address.add(f);
				break;
			case 9://postcode
				postcode.add(f);
			case 37://skype
				skype.add(f);
			case 38://wechat
				wechat.add(f);
				weibo.add(f);
				break;
				
			case 10://city
				city.add(f);
				break;

			case 11://state
				state.add(f);
				break;

			case 12://country
				country.add(f);
				break;

			case 14://tel
				tel.add(f);
				break;
			case 15://home tel
				telHome.add(f);
				break;
			case 16://mobile
				telMobile.add(f);
				break;
			case 17://did
				did.add(f);
				break;
			case 18://fax
				fax.add(f);
				break;

			case 19://pager
				pager.add(f);
				break;
			case 20://email
				email.add(f);
				break;
			case 21://web
				web.add(f);
				break;
			case 26://telegraph
				telegraph.add(f);
				break;
			case 39://weibo
				weibo.add(f);
			}
		}
	}
	
	/**
	 * Empties every bucket and sets it back to null, so any read of a bucket that is not preceded
	 * by fieldTypeGroup gets a NullPointerException rather than leftovers from an earlier
	 * grouping.
	 */
	private void fieldTypeFree(){
		name.clear();
		nameFirst.clear();
		nameLast.clear();
		designation.clear();
		title.clear();
		department.clear();
		company.clear();
		address.clear();
		postcode.clear();
		city.clear();
		state.clear();
		country.clear();
		pobox.clear();
		tel.clear();
		telHome.clear();
		telMobile.clear();
		did.clear();
		fax.clear();
		pager.clear();
		email.clear();
		web.clear();
		taxcode.clear();
		account.clear();
		bank.clear();
		cheque.clear();
		telegraph.clear();
		telex.clear();
		icq.clear();
		extra.clear();
		memo.clear();
		skype.clear();
		wechat.clear();
		weibo.clear();
		
		name = null;
		nameFirst = null;
		nameLast = null;
		designation = null;
		title = null;
		department = null;
		company = null;
		address = null;
		postcode = null;
		city = null;
		state = null;
		country = null;
		pobox = null;
		tel = null;
		telHome = null;
		telMobile = null;
		did = null;
		fax = null;
		pager = null;
		email = null;
		web = null;
		taxcode = null;
		account = null;
		bank = null;
		cheque = null;
		telegraph = null;
		telex = null;
		icq = null;
		extra = null;
		memo = null;
		skype = null;
		wechat = null;
		weibo = null;
	}
	
	/***
	 * 导出到联系人，有Google账号时使用第一个Google账号
	 */
	public synchronized long insertContacts(BaseActivity context){
		// Looks up accounts of type com.google and, when any exist, targets the first one by
		// copying its name and type into a BGroup; with none, the raw contact is created with no
		// account.
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType("com.google");
		if  (accounts.length > 0)
	    {  
			BGroup group = new BGroup(mcontext);
			group.name = accounts[0].name;
			group.other = accounts[0].type;
			return insertContacts(context, group);
	    }else{
	    	return insertContacts(context,null);
	    }
	}
	
	/**
	 * Exports the card to the contacts provider and returns the raw contact id, or -1 on failure.
	 * ContactsManager.getContactId maps the stored id to the one passed on: -1 makes
	 * insertOrUpdateContacts create a new raw contact, and any other value has its data rows
	 * replaced. group.other is used as the account type and group.name as the account name.
	 */
	public synchronized long insertContacts(BaseActivity context, BGroup account )
	{
		long contactId = ContactsManager.getContactId(context, this.contactId);
		if(account != null){			
			contactId = insertOrUpdateContacts(context, account.other, account.name, contactId);
		}else{
			contactId = insertOrUpdateContacts(context, null, null, contactId);
		}

		// Only a positive id that differs from the stored one is persisted, so a failed export
		// returning -1 never overwrites the existing link, and a plain update skips the database
		// write.
		if(contactId > 0 && contactId != this.contactId){
			//更新名片的联系人ID
			BizcardManager.get(context).updateBizcardContactId(id, contactId);
			this.contactId = contactId;
		}
		
		return contactId;
	}
	
	/***
	 * 如果名片未与联系人关联，则insert联系人，否则update联系人
	 */
	private long insertOrUpdateContacts(BaseActivity context, String account_type, String account_name, long contactId)
	{
		// With contactId -1, the raw contact is inserted in a batch of its own first, because
		// every data row below needs its id. That id is read from the last path segment of the
		// returned URI, and any failure there returns -1 before the buckets are built. Otherwise
		// the first operation of the single batch deletes all data rows of that raw contact, so an
		// update replaces the whole contact rather than merging into it.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		if (contactId==-1) {
			//插入RawContacts
			context.addAction(1092, null);
			if(account_type==null||account_name==null){
				//没有账号则需要特殊为null，否则是contact app不让该操作
				account_type = null;
				account_name = null; 					
			}
			// With aggregation disabled, the provider keeps this raw contact separate instead of
			// joining it with similar existing contacts.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, account_type)
					.withValue(RawContacts.ACCOUNT_NAME,account_name )
					.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
					.build());
			try {
				ContentProviderResult[] result = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				contactId = Long.valueOf(result[0].uri.getLastPathSegment());
			} catch (Exception e) {
				return -1;
			} 
			// A fresh list, so the final batch does not repeat the raw contact insert.
			ops = new ArrayList<ContentProviderOperation>();
		} else {
			//先删除那单人的所有相关Data
			ops.add(ContentProviderOperation
					.newDelete(Data.CONTENT_URI)
					.withSelection(Data.RAW_CONTACT_ID + "=?", new String[] { contactId + "" })
					.build());
		}
		
		//插入StructuredName
		fieldTypeGroup();
		
		// 为联系人添加姓名
		String nameStr = "";
		// Name entries are joined with single spaces and trimmed, so the entries 'John' and
		// 'Smith' give 'John Smith'.
		for (BField bData : name) {
			nameStr += " " + bData.value;
		}
		nameStr = nameStr.trim();
		// When StringUtil.isEngString returns false, the string is split by getLastName and
		// getFirstName into the first character as family name and the rest as given name (DATA2),
		// so a three-character name gives one character and two. Otherwise the whole string goes
		// into DATA1, the display name. Both rows put imagePath in DATA14 and the raw contact id
		// in DATA15.
		if(!StringUtil.isEngString(nameStr)){
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(
							StructuredName.RAW_CONTACT_ID,
							contactId)
					.withValue(
							Data.MIMETYPE,
							StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.FAMILY_NAME, getLastName(nameStr))
					.withValue(Data.DATA2, getFirstName(nameStr))
					.withValue(Data.DATA14, imagePath)
					.withValue(Data.DATA15, contactId).build());
		}else{
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(
							StructuredName.RAW_CONTACT_ID,
							contactId)
					.withValue(
							Data.MIMETYPE,
							StructuredName.CONTENT_ITEM_TYPE)
					.withValue(Data.DATA1, nameStr)
					.withValue(Data.DATA14, imagePath)
					.withValue(Data.DATA15, contactId).build());
		}
		
		
		// One organization row is written for each index up to the longest of the company, title
		// and department buckets. A shorter bucket keeps its last value for later rows: with two
		// companies and one title, both rows carry that title.
		int num = company.size();
		if(num <title.size())
			num = title.size();
		if(num <department.size())
			num = department.size();

		// 为联系人添加公司和职务
		String corp = null;
		String title = null;
		String department = null;
		for (int i = 0; i <num; i++) {
			if(i < company.size()){
				corp = company.get(i).value;
			}
			if(i < this.title.size()){
				title = this.title.get(i).value;
			}
			if(i < this.department.size()){
				department = this.department.get(i).value;
			}
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(
							ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
							contactId)
					.withValue(
							Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Organization.DATA, corp)
					.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, title)
					.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, department)
					.withValue(ContactsContract.CommonDataKinds.Organization.TYPE,ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build());
		}

		//address
		num = address.size();
		// Postal rows follow the same rule over street, city, country and postcode, all typed as
		// work addresses; with one street and two postcodes, the second row repeats the street.
		if(num < city.size())
			num = city.size();
		if(num < country.size())
			num = country.size();
		if(num < postcode.size())
			num = postcode.size();

		String address = null;
		String city = null;
		String country = null;
		String postcode = null;
		for (int i = 0; i <num; i++) {
			if(i < this.address.size()){
				address = this.address.get(i).value;
			}
			if(i < this.city.size()){
				city = this.city.get(i).value;
			}
			if(i < this.country .size()){
				country = this.country.get(i).value;
			}
			if(i < this.postcode.size()){
				postcode = this.postcode.get(i).value;
			}
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
							contactId)
					.withValue(
							Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postcode)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
					.build());
		}

		// 为联系人添加手机
		for (BField bData : telMobile) {
			// Each phone bucket maps to one provider type: mobile to TYPE_MOBILE, home to
			// TYPE_HOME, office tel to TYPE_MAIN, direct line to TYPE_OTHER and fax to
			// TYPE_FAX_WORK. Every entry becomes its own row, empty values included.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(Phone.RAW_CONTACT_ID, contactId)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.withValue(Phone.NUMBER, bData.value).build());
		}

		// 为联系人添加住宅电话
		for (BField bData : telHome) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(Phone.RAW_CONTACT_ID, contactId)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.TYPE, Phone.TYPE_HOME)
					.withValue(Phone.NUMBER, bData.value).build());
		}

		// 为联系人添加公司电话
		for (BField bData : tel) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(Phone.RAW_CONTACT_ID, contactId)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.TYPE, Phone.TYPE_MAIN)
					.withValue(Phone.NUMBER, bData.value).build());
		}

		// 直线电话算成TYPE_OTHER
		for (BField bData : did) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(Phone.RAW_CONTACT_ID, contactId)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.TYPE, Phone.TYPE_OTHER)
					.withValue(Phone.NUMBER, bData.value).build());
		}
		
		// 公司传真
		for (BField bData : fax) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(Phone.RAW_CONTACT_ID, contactId)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK)
					.withValue(Phone.NUMBER, bData.value).build());
		}

		// 为联系人添加Email信息
		for (BField bData : email) {
			// Every email entry becomes a work email row with no empty-value filter, unlike the
			// address and company lines of the vCard export.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(Email.RAW_CONTACT_ID, contactId)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.TYPE, Email.TYPE_WORK)
					.withValue(Email.DATA, bData.value).build());
		}

		// 添加网站到元组
		for (BField bData : web) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, contactId)
					.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Website.TYPE,ContactsContract.CommonDataKinds.Website.TYPE_WORK)
					.withValue(ContactsContract.CommonDataKinds.Website.DATA,bData.value).build());
		}

		// 添加头像
		if (icon!=null&&icon.length>0) {
			// The photo row is added only when icon holds bytes, so updating a card that has no
			// icon leaves the contact without a photo once the delete above has run.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(
							Photo.RAW_CONTACT_ID,
							contactId)
					.withValue(
							Data.MIMETYPE,
							Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO, icon).build());
		}

		// All data rows are sent in one batch. On any exception the buckets are still freed and -1
		// is returned.
		try {
			//批量添加信息
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Debug.e("", e);
			fieldTypeFree();
			return -1;
		}
		
		// Freed before returning, so the buckets are null again once the export completes.
		fieldTypeFree();
		
		return contactId;
	}
	
	/**
	 * Family-name half of the simple split: the first character, or an empty string for null or
	 * empty input.
	 */
	public String getLastName(String fullName){
		if(fullName != null && fullName.length() > 0){
			return fullName.substring(0, 1);
		}
		return "";
	}
	
	/**
	 * Everything after the first character; input shorter than two characters yields an empty
	 * string, so a one-character name has only a family name.
	 */
	public String getFirstName(String fullName){
		if(fullName != null && fullName.length() > 1){
			return fullName.substring(1, fullName.length());
		}
		return "";
	}
	
	/**
	 * Collects the non-empty mobile (type 16) values in card order and strips the brackets from
	 * the list's toString, so two numbers give '111, 222', joined by a comma and a space; with no
	 * mobiles the result is an empty string.
	 */
	public String getPhoneNo(){
		ArrayList<String> phonelist = new ArrayList<String>();
		for(BField f : this.fields){
			if(f.type==16 && f.value!=null && !"".equals(f.value)){
				phonelist.add(f.value);
			}
		}
		if(phonelist!= null && phonelist.size() > 0){
			return phonelist.toString().substring(1,phonelist.toString().length()-1);
		}
		return "";
	}
	
	/**
	 * Splits getEmailAccount on commas only, so every address after the first keeps the space from
	 * the join: 'a@x, b@y' gives 'a@x' and ' b@y'. With no emails the result is a one-element
	 * array holding an empty string.
	 */
	public String[] getEmailAccountArray(){
		return getEmailAccount().split(",");	
	}
	
	/**
	 * Same join as getPhoneNo, over the non-empty email (type 20) values.
	 */
	public String getEmailAccount(){
		ArrayList<String> emailAccountList = new ArrayList<String>();
		for(BField f : this.fields){
			if(f.type==20 && f.value!=null && !"".equals(f.value)){
				emailAccountList.add(f.value);
			}
		}
		if(emailAccountList!= null && emailAccountList.size() > 0){
			return emailAccountList.toString().substring(1,emailAccountList.toString().length()-1);
		}
		return  "";
	} 
	
	/**
	 * Fills the share-message resource with the trimmed display name, mobile and company; all
	 * three members must be non-null here.
	 */
	public String getSendToMessage(Context context){
		String message = context.getString(R.string.bizcard_edit_save_share_message
				,displayName.trim(),displayMobile.trim(),displayCompany.trim());
		return message;
	}
	
	
	/**
	 * Writes a one-card CSV under App.SDCARD_ROOT_PATH, named from a yyMMddHHmmss timestamp and
	 * encoded in GBK, with the 16-column Chinese header whose first two cells importCSV
	 * recognises. Returns the bare file name, or null if writing fails.
	 */
	public String exportCSV(){
		
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyMMddHHmmss");	
		String fileName = "contacts" + timeStampFormat.format(new Date()) + ".csv";
		OutputStreamWriter osw = null;
		try {		
			String[] title = new String[]{"姓名","单位","职位","手机","办公电话","办公电话1","电子邮件","传真","网址","地址","即时通讯","其他","备注","生日","直拨电话","分组"};
				
			osw = new OutputStreamWriter(new FileOutputStream(
					App.SDCARD_ROOT_PATH + "/" + fileName), Charset.forName("GBK"));
					
			
			CSVWriter writer = new CSVWriter(osw);
			
			List<String[]> allElements = new ArrayList<String[]>();
			allElements.add(title);
			
			this.exportCSV(allElements);
			
			writer.writeAll(allElements, false);
			
			// Closing the writer flushes the rows; the finally block then closes the underlying
			// stream whatever happened.
			writer.close();
			
		} catch (IOException e) {
			Debug.e("", e);
			fileName = null;
		} finally {
			if(osw != null){
				try {
					osw.close();
				} catch (IOException e) {
				}
			}
		}
		
		return fileName;
	}
	
	/**
	 * Export 1 card
	 * @param allElements
	 * @throws IOException
	 */
	public synchronized void exportCSV(List<String[]> allElements) throws IOException{				
		
		// Appends exactly one 16-cell row aligned with the header in exportCSV(): name, company,
		// title, mobile, office tel, an empty second office tel, email, fax, web, address, two
		// empty cells, the note, an empty birthday, direct line and an empty group. Each loop runs
		// once, so only the entry at index 0 of a bucket is written.
		fieldTypeGroup();
		
		ArrayList<String> contactList = new ArrayList<String>();
		
		String name ="";
		if(this.name != null){
			for(BField f : this.name){
				name = name + " " + f.value;
			}
		}
		
		// Name entries are joined with spaces, as in the contacts export, and then passed through
		// formatValue.
		contactList.add(formatValue(name.trim()));
		
		for(int i=0;i<1;i++){
			if(i<company.size()){
				contactList.add(formatValue(company.get(i).value));
			}else{
				contactList.add("");
			}
		}
		
		for(int i=0;i<1;i++){
			if(i<title.size()){
				contactList.add(formatValue(title.get(i).value));
			}else{
				contactList.add("");
			}
		}
		
		for(int i=0;i<1;i++){
			if(i<telMobile.size()){
				contactList.add(formatValue(telMobile.get(i).value));
			}else{
				contactList.add("");
			}
		}
		
		for(int i=0;i<1;i++){
			if(i<tel.size()){
				contactList.add(formatValue(tel.get(i).value));
			}else{
				contactList.add("");
			}
		}
		// Header column 5, the second office phone, is always left empty.
		contactList.add("");
		
		for(int i=0;i<1;i++){
			if(i<email.size()){
				contactList.add(formatValue(email.get(i).value));
			}else{
				contactList.add("");
			}
		}
		
		for(int i=0;i<1;i++){
			if(i<fax.size()){
				contactList.add(formatValue(fax.get(i).value));
			}else{
				contactList.add("");
			}
		}
		
		for(int i=0;i<1;i++){
			if(i<web.size()){
				contactList.add(formatValue(web.get(i).value));
			}else{
				contactList.add("");
			}
		}
		
		for(int i=0;i<1;i++){
			if(i<address.size()){
				contactList.add(formatValue(address.get(i).value));
			}else{
				contactList.add("");
			}
		}
		// Columns 10 and 11 (instant messaging and other) stay empty, column 12 holds the note and
		// column 13, the birthday, stays empty.
		contactList.add("");
		contactList.add("");	
		contactList.add(formatValue(note));	
		contactList.add("");
		for(int i=0;i<1;i++){
			if(i<did.size()){
				contactList.add(formatValue(did.get(i).value));
			}else{
				contactList.add("");
			}
		}
		// Column 15, the group, stays empty.
		contactList.add("");
		allElements.add(contactList.toArray(new String[0]) );
		
		fieldTypeFree();
	}
	
	/**
	 * Turns null into an empty string and each run of carriage returns and line feeds into a
	 * single space, so a value with a line break between 'a' and 'b' becomes 'a b'.
	 */
	private static String formatValue(String value){
		if(value==null){
			return "";
		}else{
			return value.replaceAll("[\\\n\\\r]+", " ");
		}
	}
	
	/**
	 * Builds new cards from a CSV file, choosing the layout from its first line. An exact match of
	 * the long English header selects the 58-column layout. A first line starting with the Chinese
	 * name and company headers selects the layout exportCSV writes. Anything else returns null,
	 * and so does a failure to read the file at all.
	 */
	public static BBizcardList importCSV(Context context, String filePath){
		
		//先按第一行的表头判断文件格式
		String fileStr = null;
		try {
			File file = new File(filePath);
			fileStr = FileUtil.getStrFromFile(file);
		} catch (IOException e) {
			Debug.e("", e);
			return null;
		}
		// lines is used only to test the header; both branches parse the content again with a CSV
		// reader.
		String[] lines = fileStr.split("\n");
		// The comparison is character for character, so the first line must hold exactly this
		// header text and nothing more.
		if(lines[0].equals("Full name,Mobile 1,Mobile 2,Tel 1,Tel 2,Home Tel 1,Home Tel 2,Fax 1,Fax 2,Company 1,Company 2,Department 1,Department 2,Job Title 1,Job Title 2,Address 1,Address 2,Email 1,Email 2,Web 1,Web 2,Postcode 1,Postcode 2,Notes,*,Mobile 3,Mobile 4,Mobile 5,Tel 3,Tel 4,Tel 5,Home Tel 3,Home Tel 4,Home Tel 5,Fax 3,Fax 4,Fax 5,Company 3,Company 4,Company 5,Department 3,Department 4,Department 5,Job Title 3,Job Title 4,Job Title 5,Address 3,Address 4,Address 5,Email 3,Email 4,Email 5,Web 3,Web 4,Web 5,Postcode 3,Postcode 4,Postcode 5")){
			// Rows are read as CSV, so a quoted cell may hold commas.
			List<String[]> rows;
			try {
				rows = new CSVReader(new StringReader(fileStr)).readAll();
			} catch (IOException e) {
				Debug.e("", e);
				return null;
			}
			BBizcardList list = new BBizcardList();					
			// Row 0 is the header, so parsing starts at 1. Each row must have at least 58 cells
			// because indices 0 to 57 are read with no length check, and every cell, empty or not,
			// becomes a field.
			for(int count = 1; count < rows.size(); count++ ){					
				String[] lrs = rows.get(count);
				BBizcard vd = new BBizcard(context);
				// The name cell loses its first character before it is stored as the type-1 name.
				vd.fields.add(new BField(1, lrs[0].substring(1,lrs[0].length()))); 		
				
				vd.fields.add(new BField(16, lrs[1]));
				vd.fields.add(new BField(16, lrs[2]));
				vd.fields.add(new BField(14, lrs[3]));
				vd.fields.add(new BField(14, lrs[4]));
				vd.fields.add(new BField(15, lrs[5]));
				vd.fields.add(new BField(15, lrs[6]));		
				vd.fields.add(new BField(18, lrs[7]));
				vd.fields.add(new BField(18, lrs[8]));
				vd.fields.add(new BField(7, lrs[9]));	
				vd.fields.add(new BField(7, lrs[10]));
				
				vd.fields.add(new BField(6, lrs[11]));		
				vd.fields.add(new BField(6, lrs[12]));		
				vd.fields.add(new BField(5, lrs[13]));				
				
				vd.fields.add(new BField(5, lrs[14]));
				vd.fields.add(new BField(8, lrs[15]));		
				vd.fields.add(new BField(8, lrs[16]));
				vd.fields.add(new BField(20, lrs[17]));
				vd.fields.add(new BField(20, lrs[18]));
	
				vd.fields.add(new BField(21, lrs[19]));
				vd.fields.add(new BField(21, lrs[20]));		
				vd.fields.add(new BField(9, lrs[21]));
				vd.fields.add(new BField(9, lrs[22]));				
				// The Notes column is stored as type 26, the code that the vCard export writes
				// into NOTE; cell 24 under the '*' header is not read.
				vd.fields.add(new BField(26, lrs[23]));	
				//第24个*号
				
				vd.fields.add(new BField(16, lrs[25]));
				vd.fields.add(new BField(16, lrs[26]));
				vd.fields.add(new BField(16, lrs[27]));	
					
				vd.fields.add(new BField(14, lrs[28]));
				vd.fields.add(new BField(14, lrs[29]));			
				vd.fields.add(new BField(14, lrs[30]));
				
				vd.fields.add(new BField(15, lrs[31]));
				vd.fields.add(new BField(15, lrs[32]));	
				vd.fields.add(new BField(15, lrs[33]));
				
				vd.fields.add(new BField(18, lrs[34]));
				vd.fields.add(new BField(18, lrs[35]));				
				vd.fields.add(new BField(18, lrs[36]));		
					
				vd.fields.add(new BField(7, lrs[37]));
				vd.fields.add(new BField(7, lrs[38]));
				vd.fields.add(new BField(7, lrs[39]));
				
				vd.fields.add(new BField(6, lrs[40]));		
				vd.fields.add(new BField(6, lrs[41]));	
				vd.fields.add(new BField(6, lrs[42]));	
				
				vd.fields.add(new BField(5, lrs[43]));				
				vd.fields.add(new BField(5, lrs[44]));
				vd.fields.add(new BField(5, lrs[45]));
				
				vd.fields.add(new BField(8, lrs[46]));		
				vd.fields.add(new BField(8, lrs[47]));		
				vd.fields.add(new BField(8, lrs[48]));		
				
				vd.fields.add(new BField(20, lrs[49]));		
				vd.fields.add(new BField(20, lrs[50]));		
				vd.fields.add(new BField(20, lrs[51]));		
				vd.fields.add(new BField(21, lrs[52]));
				vd.fields.add(new BField(21, lrs[53]));
				vd.fields.add(new BField(21, lrs[54]));		
	
				vd.fields.add(new BField(9, lrs[55]));
				vd.fields.add(new BField(9, lrs[56]));				
				vd.fields.add(new BField(9, lrs[57]));			

				vd.isValid = 1;
				
				list.add(vd);		
			}
			
			return list;
			
		}else if(lines[0].startsWith("姓名,单位,")){
			// This layout is read again from disk as GBK, matching the encoding exportCSV writes.
			// A missing file or a read error is swallowed and leaves csvList empty, so the method
			// then returns an empty list rather than null.
			List<String[]> csvList = new ArrayList<String[]>();
			CSVReader reader = null;
			try {
				InputStreamReader isr =  new InputStreamReader(new FileInputStream(filePath), Charset.forName("GBK"));
				reader = new CSVReader(isr);	
				csvList = reader.readAll();
				
				//去除第一条标题记录
				if(csvList.size()>0){
					// Drops the header row that readAll returns along with the data.
					csvList.remove(0);
				}
			
			} catch (FileNotFoundException e) {			
				
			} catch (IOException e) {			
							
			} finally {
				if(reader != null){
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		
			BBizcardList list = new BBizcardList();
			
			for (String[] strVals: csvList){
				BBizcard vd = new BBizcard(context);
				
				// count is the column index. Only non-empty cells are stored: columns 4 and 5 both
				// as office tel (14), column 12 as the note and column 14 as direct line (17),
				// while columns 10, 11, 13 and 15 are ignored. An empty first cell gives the
				// placeholder name 未知, so a row with a blank name still gets a name field.
				int count=0;
				for(String strVal : strVals){
					if(!strVal.equals("")){
						switch(count){
						case 0:
							vd.fields.add(new BField(1, strVal));
							break;
						case 1:
							vd.fields.add(new BField(7, strVal));
							break;
						case 2:
							vd.fields.add(new BField(5, strVal));
							break;
						case 3:
							vd.fields.add(new BField(16, strVal));							
							break;
						case 4:
							vd.fields.add(new BField(14, strVal));
							break;
						case 5:
							vd.fields.add(new BField(14, strVal));
							break;
						case 6:
							vd.fields.add(new BField(20, strVal));
							break;
						case 7:
							vd.fields.add(new BField(18, strVal));
							break;
						case 8:
							vd.fields.add(new BField(21, strVal));
							break;
						case 9:
							vd.fields.add(new BField(8, strVal));
							break;
						case 12:
							vd.note = strVal;
							break;
						case 14:
							vd.fields.add(new BField(17, strVal));
							break;
						default:
							break;
						};
					}else if(count == 0){
						vd.fields.add(new BField(1, "未知"));
					}
					count++;
				}				
				vd.isValid = 1;
				list.add(vd);
			}
			return list;
		}else{
			return null;
		}
	}
	
	/**
	 * Writes a one-card vCard file into App.getVCardDir, named from a yyMMddHHmmss timestamp, and
	 * returns the bare file name, or null if opening or writing fails.
	 */
	public String exportVCard(){
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyMMddHHmmss");	
		String fileName = "ScanCard" + timeStampFormat.format(new Date()) + ".vcf";
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(App.getVCardDir() + "/" + fileName);
			this.exportVCard(outputStream);
			outputStream.flush();
			outputStream.close();
			
		} catch (UnsupportedEncodingException e) {
			Debug.e("exportVCard", e);
			fileName = null;
		} catch (IOException e) {
			Debug.e("exportVCard", e);
			fileName = null;
		} finally {
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
		
		return fileName;
	}
	/**
	 * Export 1 card
	 * @param outputStream
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public synchronized void exportVCard(FileOutputStream outputStream) throws UnsupportedEncodingException, IOException{		
		// Builds vCard 3.0 text from the buckets and writes it to the given stream as UTF-8.
		// getVCardContent builds the same text and returns it instead, so any change to one layout
		// needs the same change in the other. FN takes only the first name entry, and N is written
		// with empty components.
		fieldTypeGroup();		
		
		String vcf_begin = "BEGIN:VCARD\r\n"+"VERSION:3.0\r\n";
		String vcf_fullname = "FN;CHARSET=UTF-8:"+ getFieldValue(name,0)+ "\r\n"
				+ "N;CHARSET=UTF-8:;;;;\r\n";
		String vcf_email_head = "EMAIL;TYPE=INTERNET;TYPE=WORK:";
		String vcf_tel_cell_head = "TEL;CHARSET=UTF-8;TYPE=CELL:";
		String vcf_tel_work_head = "TEL;CHARSET=UTF-8;TYPE=WORK:";
		String vcf_tel_home_head = "TEL;CHARSET=UTF-8;TYPE=HOME:";
		String vcf_fax_head = "TEL;CHARSET=UTF-8;TYPE=WORK;TYPE=FAX:";
		String vcf_address_head = "ADR;CHARSET=UTF-8;TYPE=WORK:;";
		String vcf_company_head = "ORG;CHARSET=UTF-8:";
		String vcf_title_head = "TITLE;CHARSET=UTF-8:";
		String vcf_web_head = "URL;CHARSET=UTF-8;TYPE=WORK:";
		String vcf_note_head = "NOTE;CHARSET=UTF-8:";
		String vcf_end = "END:VCARD\r\n";
		

		// Email, tel, mobile, home tel, fax, title and web lines come from completeVCFstr, one
		// line per bucket entry.
		String vcf_email_str = completeVCFstr(vcf_email_head,email);
		String vcf_tel_cell_str = completeVCFstr(vcf_tel_cell_head,telMobile);
		String vcf_tel_work_str = completeVCFstr(vcf_tel_work_head,tel);
		String vcf_tel_home_str = completeVCFstr(vcf_tel_home_head,telHome);
		String vcf_fax_str = completeVCFstr(vcf_fax_head,fax);
		// Every non-empty postcode is appended with a leading comma to the street part of each
		// address line: street '1 Main St' with postcodes '100' and '200' gives
		// 'ADR;CHARSET=UTF-8;TYPE=WORK:;1 Main St,100,200;;;;;'.
		String address_postcode = "";
		for(BField bData: postcode){
			if(!"".equals(bData.value) ){
				address_postcode += "," + bData.value;
			}
		}
		String vcf_other_address = "";
		for(BField bData: address){
			if(!"".equals(bData.value) ){
				vcf_other_address =  vcf_other_address + vcf_address_head
				+ bData.value + address_postcode
				+";;;;;"+"\r\n";
			}
		}
		// Each non-empty department is wrapped in parentheses and the results are joined, then
		// appended to every non-empty company: 'Acme' with 'Sales' and 'IT' gives
		// 'ORG;CHARSET=UTF-8:Acme(Sales)(IT)'.
		String vcf_department = "";
		for(BField bData: department){
			if(!"".equals(bData.value) ){
				vcf_department += "(";
				vcf_department += bData.value;
				vcf_department += ")";
			}
		}
		String vcf_company = "";
		for(BField bData: company){
			if(!"".equals(bData.value) ){
				vcf_company =  vcf_company+vcf_company_head + bData.value
				+ vcf_department + "\r\n";
			}
		}
		String vcf_title = completeVCFstr(vcf_title_head,title);
		String vcf_web = completeVCFstr(vcf_web_head, web);
		// NOTE joins the non-empty type-26 values, each followed by a space, and the line is
		// written even when there are none.
		String vcf_note = "";
		for(BField bData: telegraph){
			if(!"".equals(bData.value) ){
				vcf_note += bData.value + " ";
			}
		};
		vcf_note = vcf_note_head + vcf_note +"\r\n";
		
		String vcf_com = vcf_begin + vcf_fullname + vcf_email_str
				+ vcf_tel_cell_str + vcf_tel_work_str + vcf_tel_home_str
				+ vcf_fax_str + vcf_other_address
				+ vcf_company + vcf_title
				+ vcf_web + vcf_note + vcf_end;
		
		// Line breaks are normalised in three steps. CRLF pairs are parked as tabs, lone line
		// feeds such as those inside a value are dropped, and the tabs become CRLF again. A value
		// with a line feed between 'a' and 'b' therefore ends up as 'ab', and a tab already inside
		// a value turns into CRLF.
		vcf_com = vcf_com.replace("\r\n", "\t");
		vcf_com = vcf_com.replace("\n", "");
		vcf_com = vcf_com.replace("\t", "\r\n");
		
		outputStream.write(vcf_com.getBytes("UTF-8"));	
		
		fieldTypeFree();
	}
	
	/**
	 * Returns the same text exportVCard writes, with no file involved; the buckets are freed
	 * before returning.
	 */
	public synchronized String getVCardContent(){
		fieldTypeGroup();		
		
		String vcf_begin = "BEGIN:VCARD\r\n"+"VERSION:3.0\r\n";
		String vcf_fullname = "FN;CHARSET=UTF-8:"+ getFieldValue(name,0)+ "\r\n"
				+ "N;CHARSET=UTF-8:;;;;\r\n";
		String vcf_email_head = "EMAIL;TYPE=INTERNET;TYPE=WORK:";
		String vcf_tel_cell_head = "TEL;CHARSET=UTF-8;TYPE=CELL:";
		String vcf_tel_work_head = "TEL;CHARSET=UTF-8;TYPE=WORK:";
		String vcf_tel_home_head = "TEL;CHARSET=UTF-8;TYPE=HOME:";
		String vcf_fax_head = "TEL;CHARSET=UTF-8;TYPE=WORK;TYPE=FAX:";
		String vcf_address_head = "ADR;CHARSET=UTF-8;TYPE=WORK:;";
		String vcf_company_head = "ORG;CHARSET=UTF-8:";
		String vcf_title_head = "TITLE;CHARSET=UTF-8:";
		String vcf_web_head = "URL;CHARSET=UTF-8;TYPE=WORK:";
		String vcf_note_head = "NOTE;CHARSET=UTF-8:";
		String vcf_end = "END:VCARD\r\n";
		

		String vcf_email_str = completeVCFstr(vcf_email_head,email);
		String vcf_tel_cell_str = completeVCFstr(vcf_tel_cell_head,telMobile);
		String vcf_tel_work_str = completeVCFstr(vcf_tel_work_head,tel);
		String vcf_tel_home_str = completeVCFstr(vcf_tel_home_head,telHome);
		String vcf_fax_str = completeVCFstr(vcf_fax_head,fax);
		String address_postcode = "";
		for(BField bData: postcode){
			if(!"".equals(bData.value) ){
				address_postcode += "," + bData.value;
			}
		}
		String vcf_other_address = "";
		for(BField bData: address){
			if(!"".equals(bData.value) ){
				vcf_other_address =  vcf_other_address + vcf_address_head
				+ bData.value + address_postcode
				+";;;;;"+"\r\n";
			}
		}
		String vcf_department = "";
		for(BField bData: department){
			if(!"".equals(bData.value) ){
				vcf_department += "(";
				vcf_department += bData.value;
				vcf_department += ")";
			}
		}
		String vcf_company = "";
		for(BField bData: company){
			if(!"".equals(bData.value) ){
				vcf_company =  vcf_company+vcf_company_head + bData.value
				+ vcf_department + "\r\n";
			}
		}
		String vcf_title = completeVCFstr(vcf_title_head,title);
		String vcf_web = completeVCFstr(vcf_web_head, web);
		String vcf_note = "";
		for(BField bData: telegraph){
			if(!"".equals(bData.value) ){
				vcf_note += bData.value + " ";
			}
		};
		vcf_note = vcf_note_head + vcf_note +"\r\n";
		
		String vcf_com = vcf_begin + vcf_fullname + vcf_email_str
				+ vcf_tel_cell_str + vcf_tel_work_str + vcf_tel_home_str
				+ vcf_fax_str + vcf_other_address
				+ vcf_company + vcf_title
				+ vcf_web + vcf_note + vcf_end;
		
		vcf_com = vcf_com.replace("\r\n", "\t");
		vcf_com = vcf_com.replace("\n", "");
		vcf_com = vcf_com.replace("\t", "\r\n");
		
		fieldTypeFree();
		
		return vcf_com;
	}
	
	/**
	 * Emits one line per entry, empty values included, and returns an empty string for a null
	 * list; two emails, for example, give two EMAIL lines in list order.
	 */
	private String completeVCFstr(String headKey, BFieldList fieldList) {
		String completeStr ="";
		if(fieldList != null){
			for(BField bData: fieldList){
				completeStr += headKey + bData.value + "\r\n";
			}
		}
		return completeStr;
	}
	
	/**
	 * Returns the value at index i, or an empty string when the list is too short; the list itself
	 * must be non-null.
	 */
	private String getFieldValue(BFieldList list, int i){
		return list.size() > i ? list.get(i).value : "";
	}
	

	/**
	 * Runs fields.getDisplayStr on its own, the same step getContentValues takes before reading
	 * the display members.
	 */
	public void initDisplayStr() {
		fields.getDisplayStr();
	}
	
	/**
	 * Returns the member of fields as it stands, without computing it again.
	 */
	public String getFirstValueName() {
		return fields.firstValueName;
	}
	
	public String getFirstValueCompany() {
		return fields.firstValueCompany;
	}

	public String getFirstValueJobTitle() {
		return fields.firstValueJobTitle;
	}
	
	/**
	 * 拼接用于搜索过滤的字符串
	 */
	private String getFilterString(){
		// Joins the structured parts with single spaces and trims the ends. The order is: display
		// name and its pinyin, every phone, the organization and its pinyin, every email and
		// website, then each address with its pinyin. The pinyin parts are whatever generatePinyin
		// last stored, so it must run first for them to match the current text.
		String sortKey = "";
		sortKey += " " + nameField.getDisplayName();
		sortKey += " " + nameField.pinYin;
		for (BData phone : phoneList) {
			sortKey += " " + phone.getValue();
		}
		sortKey += " " + organization.toString();
		sortKey += " " + organization.pinYin;
		for (BData email : emailList) {
			sortKey += " " + email.getValue();
		}
		for (BData website : websiteList) {
			sortKey += " " + website.getValue();
		}
		for (BAddress address : addressList) {
			sortKey += " " + address.toString();
			sortKey += " " + address.pinYin;
		}
		sortKey = sortKey.trim();
		return sortKey  ;
	}

	/**
	 * 产生拼音
	 */
	private void generatePinyin() {
		// Converts the display name, the organization text and each address with
		// PinyinUtil.hanziToPinyin and stores the results in their pinYin members, which
		// getFilterString reads.
		nameField.pinYin = PinyinUtil.hanziToPinyin(nameField.getDisplayName());
		organization.pinYin = PinyinUtil.hanziToPinyin(organization.toString());
		for (BAddress address : addressList) {
			address.pinYin = PinyinUtil.hanziToPinyin(address.getAddress());
		}
	}
}
