/*
 * Models one business card as a flat FieldList of typed values plus database, sync, sort and
 * display bookkeeping, and converts it between formats: getContentValues builds a database row,
 * insertContacts writes to the Android contacts provider, exportCSV and importCSV handle two CSV
 * layouts, and exportVCard and getVCardContent render vCard 3.0 text. The contacts, CSV-export and
 * vCard paths share group lists such as name, company and telMobile, built from fields by
 * fieldTypeGroup and cleared and nulled by fieldTypeFree. Each of those paths groups first, frees
 * last, and runs under the card's lock.
 */
package com.fenvatia.android.bcr.vo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.ContactsManager;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.other.StringUtil;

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
 * Field values live in fields; the named FieldList members further down are only views built from
 * it while an export or contacts write runs.
 */
public class Bizcard {
    public static final int TYPE_BIZCARD = 0;

    public static final int DISPLAY_BIZCARD = 0;

    /**
     * isValid starts as IS_VALID_FALSE; both branches of importCSV set IS_VALID_TRUE on every card
     * they build.
     */
    public static final int IS_VALID_FALSE = 0;
    public static final int IS_VALID_TRUE = 1;

    /**
     * Column names for the row built by getContentValues, where each key is written once.
     */
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_DISPLAY = "DISPLAY";
    public static final String COLUMN_CREATE_DATE = "CREATE_DATE";
    public static final String COLUMN_UPDATE_DATE = "UPDATE_DATE";
    public static final String COLUMN_IMAGE_PATH = "IMAGE_PATH";
    public static final String COLUMN_ICON = "ICON";
    /**
     * getContentValues stores contactId under this column, so it holds -1 for a card that was
     * never written to contacts.
     */
    public static final String COLUMN_HAS_EXPORT = "EXPORTED";
    public static final String COLUMN_ACCOUNT_NAME = "CONTACTS_ACCOUNT_NAME";
    public static final String COLUMN_SYNC_VCARD = "SYNC_VCARD_STATUS";
    public static final String COLUMN_SYNC_THUMB = "SYNC_THUMB_STATUS";
    public static final String COLUMN_SYNC_VERSION = "SYNC_VERSION";
    public static final String COLUMN_VISIBLE_LEVEL = "VISIBLE_LEVEL";
    public static final String COLUMN_IS_VALID = "IS_VALID";
    public static final String COLUMN_PIM_USER = "PIM_USER";
    public static final String COLUMN_NOTE = "NOTE";
    public static final String COLUMN_PINYIN = "PINYIN";
    public static final String COLUMN_SORT_KEY_DATE = "SORT_KEY_DATE";
    public static final String COLUMN_SORT_KEY_NAME = "SORT_KEY_NAME";
    public static final String COLUMN_SORT_KEY_NAME_PINYIN = "SORT_KEY_NAME_PINYIN";
    public static final String COLUMN_SORT_KEY_COPY = "SORT_KEY_COPY";
    public static final String COLUMN_SORT_KEY_COPY_PINYIN = "SORT_KEY_COPY_PINYIN";
    public static final String COLUMN_DISPLAY_NAME = "DISPLAY_NAME";
    /**
     * The three DISPLAY_INFO columns hold the mobile, company and department display values, all
     * taken from fields.
     */
    public static final String COLUMN_DISPLAY_MOBILE = "DISPLAY_INFO_1";
    public static final String COLUMN_DISPLAY_COMPANY = "DISPLAY_INFO_2";
    public static final String COLUMN_DISPLAY_DEP = "DISPLAY_INFO_3";
    public static final String COLUMN_FILTER_STRING = "FILTER_STRING";

    // 字段
    public long id;
    public int type = TYPE_BIZCARD;
    public int display = DISPLAY_BIZCARD;
    public int imageDegrees = 0;
    /**
     * Exactly -1 tells insertOrUpdateContacts to create a new raw contact; insertContacts replaces
     * it with the id it gets back and saves that id on the card's row.
     */
    public long contactId = -1L;
    public boolean isChecked = false;

    /**
     * Both dates use the yyyy-MM-dd HH:mm:ss pattern set in the constructor.
     */
    public String createDate;
    public String updateDate;
    /**
     * Photo bytes; insertOrUpdateContacts adds a photo row only when this is non-null and
     * non-empty.
     */
    public byte[] icon;
    /**
     * Also stored in DATA14 of the structured-name row that insertOrUpdateContacts writes.
     */
    public String imagePath;

    // 同步状态
    public String contactsAccountName;// 保存时的账号
    public boolean syncVCardStatus = false;// 与手机联系人的vcard同步状态

    public boolean syncThumbStatus = false;// 与手机联系人的缩略图同步状态：false为未同步

    // 同步版本
    public int syncVersion = 0;// 与云中心联系人的同步版本，默认为0

    // 可见性级别
    public int visibleLevel = 0; // 可见性级别：默认为0

    public int isValid = IS_VALID_FALSE;// 是否可用：默认为0，导入的名片为1
    public String pimUser; // 归属该PIM的用户
    /**
     * getContentValues writes an empty string when this is null. The Chinese CSV import fills it
     * from cell 12; the English import never sets it.
     */
    public String note;// 联系人备注
    public String pinYin;

    // 排序字段，分组字段
    public String sortKeyDate;
    public String sortKeyName;
    public String sortKeyNamePinYin;
    public String sortKeyCorp;
    public String sortKeyCorpPinYin;

    /**
     * getSendToMessage trims these, so they must be non-null there; getContentValues reads the
     * matching values from fields, not from these members.
     */
    public String displayName;
    public String displayMobile;
    public String displayCompany;
    public String displayDepartment;
    public String filterString;

    // 属性
    public FieldList fields = new FieldList();

    // 需要删除的属性
    public FieldList delFields = new FieldList();

    public FieldList toolBarTel = new FieldList();
    public FieldList toolBarSms = new FieldList();
    public FieldList toolBarEmail = new FieldList();
    public FieldList toolBarWeb = new FieldList();
    public FieldList toolBarAddress = new FieldList();
    public FieldList toolBarJob = new FieldList();

    // 属性分组列表
    public FieldList name = null;
    /**
     * Like every group list here, this is null except between fieldTypeGroup and fieldTypeFree.
     * nameFirst, nameLast, pobox, taxcode, account, bank, cheque, telex, icq, extra and memo have
     * no case in fieldTypeGroup, so they are always empty when built.
     */
    public FieldList nameFirst = null;
    public FieldList nameLast = null;
    public FieldList designation = null;
    public FieldList title = null;
    public FieldList department = null;
    public FieldList company = null;
    public FieldList address = null;
    public FieldList postcode = null;
    public FieldList city = null;
    public FieldList state = null;
    public FieldList country = null;
    public FieldList pobox = null;
    public FieldList tel = null;
    public FieldList telHome = null;
    public FieldList telMobile = null;
    public FieldList did = null;
    public FieldList fax = null;
    public FieldList pager = null;
    public FieldList email = null;
    public FieldList web = null;
    public FieldList taxcode = null;
    public FieldList account = null;
    public FieldList bank = null;
    public FieldList cheque = null;
    public FieldList telegraph = null;
    public FieldList telex = null;
    public FieldList icq = null;
    public FieldList extra = null;
    public FieldList memo = null;

    /**
     * The pattern always begins with ten date characters, so substring(0, 10) yields the day;
     * updateDate starts equal to createDate. The default time zone applies.
     */
    public Bizcard() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        createDate = sdf.format(new Date());
        this.updateDate = this.createDate;
        sortKeyDate = createDate.substring(0, 10);
    }

    public ContentValues getContentValues() {
        // Runs FieldList.getDisplayStr before any fields.* sort or display value below is read,
        // the same call initDisplayStr makes.
        fields.getDisplayStr();

        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_DISPLAY, display);
        values.put(COLUMN_CREATE_DATE, createDate);
        values.put(COLUMN_UPDATE_DATE, updateDate);
        values.put(COLUMN_IMAGE_PATH, imagePath);
        values.put(COLUMN_ICON, icon);
        values.put(COLUMN_HAS_EXPORT, contactId);
        values.put(COLUMN_ACCOUNT_NAME, contactsAccountName);
        // The two sync flags go in as Boolean values.
        values.put(COLUMN_SYNC_VCARD, syncVCardStatus);
        values.put(COLUMN_SYNC_THUMB, syncThumbStatus);
        values.put(COLUMN_SYNC_VERSION, syncVersion);
        values.put(COLUMN_VISIBLE_LEVEL, visibleLevel);
        values.put(COLUMN_IS_VALID, isValid);
        values.put(COLUMN_PIM_USER, pimUser);
        values.put(COLUMN_NOTE, (note == null) ? "" : note);// note备注，作为联系信息保存在数据库中
        values.put(COLUMN_PINYIN, pinYin);

        values.put(COLUMN_SORT_KEY_DATE, sortKeyDate);

        // Sort and display columns come from fields; this object's own sortKeyName, displayName
        // and similar members are not written to the row.
        values.put(COLUMN_SORT_KEY_NAME, fields.getSortKeyName());
        values.put(COLUMN_SORT_KEY_NAME_PINYIN, this.fields.namePinyin);
        values.put(COLUMN_SORT_KEY_COPY, this.fields.getSortKeyCompany());
        values.put(COLUMN_SORT_KEY_COPY_PINYIN, this.fields.copyPinyin);

        values.put(COLUMN_DISPLAY_NAME, fields.displayName);
        values.put(COLUMN_DISPLAY_MOBILE, fields.displayMobile);
        values.put(COLUMN_DISPLAY_COMPANY, fields.displayCompany);
        values.put(COLUMN_DISPLAY_DEP, fields.displayDepartment);
        values.put(COLUMN_FILTER_STRING, fields.filterString);

        return values;
    }

    /**
     * Rebuilds every group list and files each Field of fields under one list by its type number,
     * keeping the order of fields; e.g. two type-16 fields become telMobile.get(0) and get(1). A
     * type with no case, such as 2, 3, 13 or 22 to 25, is left out of all groups but stays in
     * fields. The groups hold the same Field objects as fields.
     */
    private void fieldTypeGroup() {
        name = new FieldList();
        nameFirst = new FieldList();
        nameLast = new FieldList();
        designation = new FieldList();
        title = new FieldList();
        department = new FieldList();
        company = new FieldList();
        address = new FieldList();
        postcode = new FieldList();
        city = new FieldList();
        state = new FieldList();
        country = new FieldList();
        pobox = new FieldList();
        tel = new FieldList();
        telHome = new FieldList();
        telMobile = new FieldList();
        did = new FieldList();
        fax = new FieldList();
        pager = new FieldList();
        email = new FieldList();
        web = new FieldList();
        taxcode = new FieldList();
        account = new FieldList();
        bank = new FieldList();
        cheque = new FieldList();
        telegraph = new FieldList();
        telex = new FieldList();
        icq = new FieldList();
        extra = new FieldList();
        memo = new FieldList();

        for (Field field : fields) {
            switch (field.type) {
            case 1:
                name.add(field);
                break;
            case 4:
                designation.add(field);
                break;
            case 5:
                title.add(field);
                break;
            case 6:
                department.add(field);
                break;
            case 7:
                company.add(field);
                break;
            case 8:
                address.add(field);
                break;
            case 9:
                postcode.add(field);
                break;
            case 10:
                city.add(field);
                break;
            case 11:
                state.add(field);
                break;
            case 12:
                country.add(field);
                break;
            case 14:
                tel.add(field);
                break;
            case 15:
                telHome.add(field);
                break;
            case 16:
                telMobile.add(field);
                break;
            case 17:
                did.add(field);
                break;
            case 18:
                fax.add(field);
                break;
            case 19:
                pager.add(field);
                break;
            case 20:
                email.add(field);
                break;
            case 21:
                web.add(field);
                break;
            case 26:
                telegraph.add(field);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Empties and nulls every group list. Because it dereferences each list, it throws
     * NullPointerException unless fieldTypeGroup ran since the last free. Only list entries are
     * removed; the Field objects in fields are untouched.
     */
    private void fieldTypeFree() {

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

        // A null group marks the lists as not built; exportCSV(List) tests name for null, while
        // the other users call fieldTypeGroup first.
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

    }

    /**
     * 将信息导出到系统联系人
     */
    public synchronized long insertContacts(Context context) {
        // The first account of type com.google, if any, becomes the target; with none, the raw
        // contact is created without an account.
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        if (accounts.length > 0) {
            // Group carries the account name in name and the account type in other, the fields the
            // two-argument overload reads.
            Group group = new Group();
            group.name = accounts[0].name;
            group.other = accounts[0].type;
            return insertContacts(context, group);
        } else {
            return insertContacts(context, null);
        }

    }

    /**
     * 联系人保存或更新
     */
    public synchronized long insertContacts(Context context, Group group) {
        // 判断此联系人是否已经在系统联系人中；如果已经创建，则更新它，否则创建它
        long contactId = ContactsManager.getContactId(context, this.contactId);
        // The id from ContactsManager is passed on unchanged: exactly -1 makes
        // insertOrUpdateContacts create a raw contact, and any other value is used as an existing
        // raw contact id.
        if (group != null)
            contactId = insertOrUpdateContacts(context, group.other, group.name, contactId);
        else
            contactId = insertOrUpdateContacts(context, null, null, contactId);

        // 更新名片
        if (contactId > 0 && contactId != this.contactId) {
            // Only a positive id that differs from the cached one is saved to the card's database
            // row and cached, so a repeat export to the same contact skips this write and a -1
            // result changes nothing.
            BizcardManager.get(context).updateBizcardContactId(this.id, contactId);
            this.contactId = contactId;
        }
        // Returns -1 when creating the raw contact failed.
        return contactId;
    }

    /**
     * 更新联系人
     */
    private long insertOrUpdateContacts(Context context, String account_type, String account_name, long contactId) {
        // rawId becomes the new or reused raw contact id and is the return value; only the
        // failed-creation path returns -1.
        long rawId = -1L;
        String displayname = "";

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (contactId == -1L) {
            // 新插入数据
            if (account_type == null || account_name == null) {
                // If only one of type and name is given, both are dropped, so the raw contact gets
                // both account columns or neither.
                account_type = null;
                account_name = null;
            }

            // Aggregation is disabled so the provider does not merge this raw contact with other
            // contacts.
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, account_type).withValue(RawContacts.ACCOUNT_NAME, account_name)
                    .withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED).build());
            // The raw contact insert is applied alone, before any data row, because each data row
            // needs the new id, taken from the last path segment of the returned URI.
            try {
                ContentProviderResult[] result = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                rawId = Long.valueOf(result[0].uri.getLastPathSegment());
                // A fresh list keeps the final batch from inserting a second raw contact.
                ops = new ArrayList<ContentProviderOperation>();
            } catch (Exception e) {
                // This return happens before fieldTypeGroup, so no group lists are left built.
                rawId = -1L;
                return -1L;
            }
        } else {
            // For an existing contact, all its data rows are deleted in the same batch as the new
            // inserts, so the stored data is replaced as a whole, not merged.
            rawId = contactId;
            ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(Data.RAW_CONTACT_ID + "=?", new String[] { rawId + "" }).build());
        }

        // 使用GROUP
        fieldTypeGroup();

        // 姓名
        displayname = "";
        // Name fields are joined with single spaces; e.g. 'Ann' and 'Lee' give 'Ann Lee', and no
        // name fields give an empty string.
        for (Field field : name) {
            displayname += (" " + field.value);
        }
        displayname = displayname.trim();

        // StringUtil.isEngString picks the row shape. For a non-English name such as '张三丰' the
        // family name is '张' and the given name '三丰'; otherwise the joined name goes in
        // DISPLAY_NAME only. Both shapes also put imagePath in DATA14 and rawId in DATA15.
        if (!StringUtil.isEngString(displayname)) {
            // 非英文姓名：首字作为姓，其余作为名
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.FAMILY_NAME, getLastName(displayname))
                    .withValue(StructuredName.GIVEN_NAME, getFirstName(displayname))
                    .withValue(Data.DATA14, this.imagePath).withValue(Data.DATA15, rawId).build());

        } else {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, displayname)
                    .withValue(Data.DATA14, this.imagePath).withValue(Data.DATA15, rawId).build());
        }

        // 公司，职务，部门
        int size_company = company.size();
        // Company, title and department are paired by index into Organization rows.
        int size_title = title.size();
        int size_dep = department.size();
        // size_update becomes the longest of the three lists, one row per index; e.g. 2 companies,
        // 1 title and no department give 2 rows.
        int size_update = size_company;

        String value_company = null;
        String value_title = null;
        String value_dep = null;

        if (size_update < size_title)
            size_update = size_title;
        if (size_update < size_dep)
            size_update = size_dep;

        // A list shorter than the index keeps the value it had at its last index, so in that
        // example the second row repeats the first title and department stays null in both.
        for (int i = 0; i < size_update; i++) {
            if (i < company.size())
                value_company = company.get(i).value;
            if (i < title.size())
                value_title = title.get(i).value;
            if (i < department.size())
                value_dep = department.get(i).value;

            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, value_company)
                    .withValue(Organization.TITLE, value_title).withValue(Organization.DEPARTMENT, value_dep)
                    .withValue(Data.DATA2, Organization.TYPE_WORK).build());
        }

        // 地址，城市，国家，邮编
        size_update = address.size();
        // size_title is reused here as the city count.
        size_title = city.size();
        int size_country = country.size();
        int size_postcode = postcode.size();

        String value_address = null;
        String value_city = null;
        String value_country = null;
        String value_postcode = null;

        // Postal rows follow the same pattern: one StructuredPostal row per index up to the
        // longest of address, city, country and postcode, each list keeping its last value once it
        // runs out.
        if (size_update < size_title)
            size_update = size_title;
        if (size_update < size_country)
            size_update = size_country;
        if (size_update < size_postcode)
            size_update = size_postcode;

        for (int i = 0; i < size_update; i++) {
            if (i < address.size())
                value_address = address.get(i).value;
            if (i < city.size())
                value_city = city.get(i).value;
            if (i < country.size())
                value_country = country.get(i).value;
            if (i < postcode.size())
                value_postcode = postcode.get(i).value;

            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.STREET, value_address).withValue(StructuredPostal.CITY, value_city)
                    .withValue(StructuredPostal.COUNTRY, value_country).withValue(StructuredPostal.POSTCODE, value_postcode)
                    .withValue(Data.DATA2, StructuredPostal.TYPE_WORK).build());

        }

        // Each phone group maps to one Phone type: telMobile to TYPE_MOBILE, telHome to TYPE_HOME,
        // tel to TYPE_MAIN, did to TYPE_OTHER and fax to TYPE_FAX_WORK. Values are written as they
        // are, empty ones included.
        for (Field field : telMobile) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Data.DATA2, Phone.TYPE_MOBILE)
                    .withValue(Data.DATA1, field.value).build());
        }
        for (Field field : telHome) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Data.DATA2, Phone.TYPE_HOME)
                    .withValue(Data.DATA1, field.value).build());
        }
        for (Field field : tel) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Data.DATA2, Phone.TYPE_MAIN)
                    .withValue(Data.DATA1, field.value).build());
        }
        for (Field field : did) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Data.DATA2, Phone.TYPE_OTHER)
                    .withValue(Data.DATA1, field.value).build());
        }
        for (Field field : fax) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Data.DATA2, Phone.TYPE_FAX_WORK)
                    .withValue(Data.DATA1, field.value).build());
        }
        // Emails and websites are written as work entries, one row per field.
        for (Field field : email) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Data.DATA2, Email.TYPE_WORK)
                    .withValue(Data.DATA1, field.value).build());
        }
        for (Field field : web) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE).withValue(Data.DATA2, Website.TYPE_WORK)
                    .withValue(Data.DATA1, field.value).build());
        }

        // The icon bytes go into DATA15 of a photo row.
        if (this.icon != null && this.icon.length > 0) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE).withValue(Data.DATA15, this.icon).build());
        }

        // A failure of this batch, the delete of old rows included, is only logged, and rawId is
        // still returned.
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Debug.e("", e);
        }

        // Runs whether or not the batch failed, so on this path the group lists are always
        // released.
        fieldTypeFree();

        return rawId;
    }

    /**
     * Returns the first character; e.g. '张三丰' gives '张'. Null or empty input gives an empty
     * string.
     */
    public String getLastName(String displayname) {
        if (displayname != null && displayname.length() > 0) {
            return displayname.substring(0, 1);
        } else {
            return "";
        }
    }

    /**
     * Returns everything after the first character; e.g. '张三丰' gives '三丰', and a one-character
     * name gives an empty string.
     */
    public String getFirstName(String displayname) {
        if (displayname != null && displayname.length() > 1) {
            return displayname.substring(1, displayname.length());
        } else {
            return "";
        }
    }

    /**
     * 获取名片的手机号
     */
    public String getPhoneNo() {
        // Reads fields directly, so it needs no fieldTypeGroup call; non-empty type-16 values are
        // collected in field order.
        ArrayList<String> list = new ArrayList<String>();
        for (Field f : fields) {
            if (f.type == 16) {
                if (f.value != null && !"".equals(f.value))
                    list.add(f.value);
            }
        }

        // ArrayList.toString gives '[a, b]', and cutting the brackets leaves 'a, b', so numbers
        // come back joined by comma and space. With no numbers the result is an empty string.
        if (list != null && list.size() > 0) {
            return list.toString().substring(1, list.toString().length() - 1);
        } else {
            return "";
        }
    }

    /**
     * 获取邮箱字符串数组
     */
    public String[] getEmailAccountArray() {
        return getEmailAccount().split(",");
    }

    /**
     * 获取名片的邮箱帐号
     */
    public String getEmailAccount() {
        // Same scheme as getPhoneNo, for type-20 fields: non-empty values joined by ', ', or an
        // empty string when there are none.
        ArrayList<String> list = new ArrayList<String>();
        for (Field f : fields) {
            if (f.type == 20) {
                if (f.value != null && !"".equals(f.value))
                    list.add(f.value);
            }
        }

        if (list != null && list.size() > 0) {
            return list.toString().substring(1, list.toString().length() - 1);
        } else {
            return "";
        }
    }

    public String getSendToMessage(Context context) {

        // Fills the share-message resource with this card's own displayName, displayMobile and
        // displayCompany, each trimmed, so all three must be non-null.
        String str = context.getString(R.string.bizcard_edit_save_share_message, displayName.trim(), displayMobile.trim(),
                displayCompany.trim());

        return str;
    }

    public String exportCSV() {
        String name = "";
        // The name is 'contacts' plus a yyMMddHHmmss timestamp; the file goes under
        // App.SDCARD_ROOT_PATH, but only the name is returned, or null after an IOException. Two
        // exports in the same second get the same name, and the later one overwrites the file.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyMMddHHmmss");
        name = "contacts" + timeStampFormat.format(new Date()) + ".csv";
        try {
            // These 16 headers are the ones the Chinese branch of importCSV recognises by its
            // first two cells, and exportCSV(List) fills its row in the same order.
            String[] title = new String[] { "姓名", "单位", "职位", "手机", "办公电话", "办公电话1", "电子邮件", "传真", "网址", "地址", "即时通讯", "其他", "备注",
                    "生日", "直拨电话", "分组" };

            // The file is encoded as GBK, the charset the Chinese import branch reads with.
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(new StringBuilder(
                    String.valueOf(App.SDCARD_ROOT_PATH)).append("/").append(name).toString()), Charset.forName("GBK"));
            CSVWriter csvWriter = new CSVWriter(out);
            // The header goes in first; exportCSV(List) then appends this card's row to the same
            // list.
            List<String[]> data = new ArrayList<String[]>();
            data.add(title);
            exportCSV(data);
            csvWriter.writeAll(data, false);
            csvWriter.close();
        } catch (IOException e) {
            Debug.e("", e);
            name = null;
        }
        return name;
    }

    /**
     * Appends exactly one 16-cell row for this card, one cell per header written by exportCSV(). A
     * caller can pass one list through several cards to build a multi-card table.
     */
    public synchronized void exportCSV(List<String[]> data) throws IOException {
        // 使用GROUP
        fieldTypeGroup();

        List<String> list = new ArrayList<String>();
        // name
        String displayname = "";
        // All name fields are joined with spaces, as in insertOrUpdateContacts, then trimmed.
        if (name != null) {
            for (Field field : name) {
                displayname += (" " + field.value);
            }
        }
        list.add(formatValue(displayname.trim()));

        // Each of these single-pass loops takes index 0 of its group, or an empty cell when the
        // group is empty; e.g. with two companies only the first is exported.
        for (int i = 0; i < 1; i++) {
            if (i < company.size())
                list.add(formatValue(company.get(i).value));
            else
                list.add("");
        }
        for (int i = 0; i < 1; i++) {
            if (i < title.size())
                list.add(formatValue(title.get(i).value));
            else
                list.add("");
        }
        for (int i = 0; i < 1; i++) {
            if (i < telMobile.size())
                list.add(formatValue(telMobile.get(i).value));
            else
                list.add("");
        }
        for (int i = 0; i < 1; i++) {
            if (i < tel.size())
                list.add(formatValue(tel.get(i).value));
            else
                list.add("");
        }
        // Empty cell under the second office phone header.
        list.add("");
        for (int i = 0; i < 1; i++) {
            if (i < email.size())
                list.add(formatValue(email.get(i).value));
            else
                list.add("");
        }
        for (int i = 0; i < 1; i++) {
            if (i < fax.size())
                list.add(formatValue(fax.get(i).value));
            else
                list.add("");
        }
        for (int i = 0; i < 1; i++) {
            if (i < web.size())
                list.add(formatValue(web.get(i).value));
            else
                list.add("");
        }
        for (int i = 0; i < 1; i++) {
            if (i < address.size())
                list.add(formatValue(address.get(i).value));
            else
                list.add("");
        }
        // Empty cells for the instant messaging and other columns, then note, then an empty
        // birthday cell.
        list.add("");
        list.add("");
        list.add(formatValue(note));
        list.add("");

        // did fills the direct-dial column, index 14, which importCSV reads back as type 17, the
        // type fieldTypeGroup files under did; the group column after it stays empty.
        for (int i = 0; i < 1; i++) {
            if (i < did.size())
                list.add(formatValue(did.get(i).value));
            else
                list.add("");
        }
        list.add("");

        // The row is copied into an array before fieldTypeFree clears the groups.
        data.add(list.toArray(new String[0]));

        // 释放资源
        fieldTypeFree();
    }

    /**
     * The pattern is a character class of CR and LF, so each run of line breaks becomes one space;
     * e.g. 'Room 5\r\nFloor 2' becomes 'Room 5 Floor 2'. This keeps every exported row on one
     * line. Null becomes an empty cell.
     */
    private static String formatValue(String value) {
        if (value == null) {
            return "";
        }

        return value.replaceAll("[\\\n\\\r]+", " ");
    }

    /**
     * Chooses a layout by the first line: an exact English 58-column header, or a header starting
     * with the Chinese name and company cells that exportCSV() writes. Any other first line
     * returns null, as does a read failure in FileUtil or in the English parse. Built cards are
     * not saved here.
     */
    public static BizcardList importCSV(String path) {
        String csv = null;
        try {
            csv = FileUtil.getStrFromFile(new File(path));
        } catch (IOException e) {
            Debug.e("", e);
            return null;
        }

        // Rows are split on "\n" only, for the header checks below.
        String[] rows = csv.split("\n");
        // Stays null when neither layout matches.
        BizcardList result = null;
        // The header must match exactly. Rows are then read as CSV, so a quoted cell may hold
        // commas. The first cell loses its first character. Column 24 ("*") is ignored. A row
        // with fewer than 58 cells throws.
        if (rows[0]
                .equals("Full name,Mobile 1,Mobile 2,Tel 1,Tel 2,Home Tel 1,Home Tel 2,Fax 1,Fax 2,Company 1,Company 2,Department 1,Department 2,Job Title 1,Job Title 2,Address 1,Address 2,Email 1,Email 2,Web 1,Web 2,Postcode 1,Postcode 2,Notes,*,Mobile 3,Mobile 4,Mobile 5,Tel 3,Tel 4,Tel 5,Home Tel 3,Home Tel 4,Home Tel 5,Fax 3,Fax 4,Fax 5,Company 3,Company 4,Company 5,Department 3,Department 4,Department 5,Job Title 3,Job Title 4,Job Title 5,Address 3,Address 4,Address 5,Email 3,Email 4,Email 5,Web 3,Web 4,Web 5,Postcode 3,Postcode 4,Postcode 5")) {
            List<String[]> csvRows;
            try {
                // The whole string is parsed again as CSV, so csvRows.get(0) is the header and the
                // loop starts at 1.
                csvRows = new CSVReader(new StringReader(csv)).readAll();
            } catch (IOException e) {
                Debug.e("", e);
                return null;
            }
            result = new BizcardList();
            for (int i = 1; i < csvRows.size(); i++) {
                String[] cols = csvRows.get(i);
                Bizcard bizcard = new Bizcard();
                // Every cell is added as a Field even when empty, unlike the Chinese branch, which
                // skips empty cells; an empty first cell makes substring(1, 0) throw.
                bizcard.fields.add(new Field(1, cols[0].substring(1, cols[0].length())));
                bizcard.fields.add(new Field(16, cols[1]));
                bizcard.fields.add(new Field(16, cols[2]));
                bizcard.fields.add(new Field(14, cols[3]));
                bizcard.fields.add(new Field(14, cols[4]));
                bizcard.fields.add(new Field(15, cols[5]));
                bizcard.fields.add(new Field(15, cols[6]));
                bizcard.fields.add(new Field(18, cols[7]));
                bizcard.fields.add(new Field(18, cols[8]));
                bizcard.fields.add(new Field(7, cols[9]));
                bizcard.fields.add(new Field(7, cols[10]));
                bizcard.fields.add(new Field(6, cols[11]));
                bizcard.fields.add(new Field(6, cols[12]));
                bizcard.fields.add(new Field(5, cols[13]));
                bizcard.fields.add(new Field(5, cols[14]));
                bizcard.fields.add(new Field(8, cols[15]));
                bizcard.fields.add(new Field(8, cols[16]));
                bizcard.fields.add(new Field(20, cols[17]));
                bizcard.fields.add(new Field(20, cols[18]));
                bizcard.fields.add(new Field(21, cols[19]));
                bizcard.fields.add(new Field(21, cols[20]));
                bizcard.fields.add(new Field(9, cols[21]));
                bizcard.fields.add(new Field(9, cols[22]));
                // Cell 23, under the Notes header, becomes a type-26 field, which fieldTypeGroup
                // files under telegraph and the vCard builders write into NOTE; bizcard.note is
                // not set here.
                bizcard.fields.add(new Field(26, cols[23]));

                // Cells 25 to 57 hold the third to fifth values of each group, in the same type
                // order as cells 1 to 22.
                bizcard.fields.add(new Field(16, cols[25]));
                bizcard.fields.add(new Field(16, cols[26]));
                bizcard.fields.add(new Field(16, cols[27]));
                bizcard.fields.add(new Field(14, cols[28]));
                bizcard.fields.add(new Field(14, cols[29]));
                bizcard.fields.add(new Field(14, cols[30]));
                bizcard.fields.add(new Field(15, cols[31]));
                bizcard.fields.add(new Field(15, cols[32]));
                bizcard.fields.add(new Field(15, cols[33]));
                bizcard.fields.add(new Field(18, cols[34]));
                bizcard.fields.add(new Field(18, cols[35]));
                bizcard.fields.add(new Field(18, cols[36]));
                bizcard.fields.add(new Field(7, cols[37]));
                bizcard.fields.add(new Field(7, cols[38]));
                bizcard.fields.add(new Field(7, cols[39]));
                bizcard.fields.add(new Field(6, cols[40]));
                bizcard.fields.add(new Field(6, cols[41]));
                bizcard.fields.add(new Field(6, cols[42]));
                bizcard.fields.add(new Field(5, cols[43]));
                bizcard.fields.add(new Field(5, cols[44]));
                bizcard.fields.add(new Field(5, cols[45]));
                bizcard.fields.add(new Field(8, cols[46]));
                bizcard.fields.add(new Field(8, cols[47]));
                bizcard.fields.add(new Field(8, cols[48]));
                bizcard.fields.add(new Field(20, cols[49]));
                bizcard.fields.add(new Field(20, cols[50]));
                bizcard.fields.add(new Field(20, cols[51]));
                bizcard.fields.add(new Field(21, cols[52]));
                bizcard.fields.add(new Field(21, cols[53]));
                bizcard.fields.add(new Field(21, cols[54]));
                bizcard.fields.add(new Field(9, cols[55]));
                bizcard.fields.add(new Field(9, cols[56]));
                bizcard.fields.add(new Field(9, cols[57]));

                bizcard.isValid = Bizcard.IS_VALID_TRUE;

                result.add(bizcard);
            }
        } else if (rows[0].startsWith("姓名,单位,")) {
            List<String[]> csvDataList = new ArrayList<String[]>();
            CSVReader reader = null;
            try {
                // This branch ignores the string read above and reads the file again as GBK, the
                // charset exportCSV() writes.
                InputStreamReader isr = new InputStreamReader(new FileInputStream(path), Charset.forName("GBK"));
                reader = new CSVReader(isr);
                csvDataList = reader.readAll();
                // Drops the header row.
                if (csvDataList.size() > 0) {
                    csvDataList.remove(0);
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            result = new BizcardList();
            for (String arrLine[] : csvDataList) {
                Bizcard bizcard = new Bizcard();
                // j is the cell index; the cases follow the header order that exportCSV() writes.
                int j = 0;
                // 姓名
                // 单位
                // 职位
                // 手机
                // 办公电话
                // 办公电话1
                // 电子邮件
                // 传真
                // 网址
                // 地址
                // 即时通讯
                // 其他
                // 备注
                // 生日
                // 直拨电话
                // 分组
                for (String csvCol : arrLine) {
                    // Empty cells add nothing, except an empty name cell (j == 0), which gets a
                    // fixed name so the card still has a type-1 field.
                    if (!csvCol.equals("")) {
                        switch (j) {
                        case 0:
                            bizcard.fields.add(new Field(1, csvCol));
                            break;
                        case 1:
                            bizcard.fields.add(new Field(7, csvCol));
                            break;
                        case 2:
                            bizcard.fields.add(new Field(5, csvCol));
                            break;
                        case 3:
                            bizcard.fields.add(new Field(16, csvCol));
                            break;
                        // Both office phone cells, 4 and 5, become type-14 fields.
                        case 4:
                            bizcard.fields.add(new Field(14, csvCol));
                            break;
                        case 5:
                            bizcard.fields.add(new Field(14, csvCol));
                            break;
                        case 6:
                            bizcard.fields.add(new Field(20, csvCol));
                            break;
                        case 7:
                            bizcard.fields.add(new Field(18, csvCol));
                            break;
                        case 8:
                            bizcard.fields.add(new Field(21, csvCol));
                            break;
                        case 9:
                            bizcard.fields.add(new Field(8, csvCol));
                            break;
                        // Cell 12 goes to note rather than to fields.
                        case 12:
                            bizcard.note = csvCol;
                            break;
                        // Cell 14 becomes type 17, so a did value written by exportCSV comes back
                        // as did. Cells 10, 11, 13 and 15 onward are ignored.
                        case 14:
                            bizcard.fields.add(new Field(17, csvCol));
                            break;
                        default:
                            break;
                        }
                    } else if (j == 0) {
                        bizcard.fields.add(new Field(1, "未知"));
                    }
                    j++;
                }
                bizcard.isValid = Bizcard.IS_VALID_TRUE;
                result.add(bizcard);
            }
        }
        return result;
    }

    /**
     * 导出VCard
     */
    public String exportVCard() {
        // The file is 'ScanCard' plus a yyMMddHHmmss timestamp with a .vcf suffix, placed in
        // App.getVCardDir(); only the name is returned, or null if opening or writing fails.
        String path = "";
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyMMddHHmmss");
        path = "ScanCard" + timeStampFormat.format(new Date()) + ".vcf";
        try {
            FileOutputStream vcfFileOutputStream = new FileOutputStream(new StringBuilder(String.valueOf(App.getVCardDir())).append("/")
                    .append(path).toString());

            exportVCard(vcfFileOutputStream);
            vcfFileOutputStream.flush();
            vcfFileOutputStream.close();

        } catch (UnsupportedEncodingException e) {
            Debug.e("exportVCard", e);
            path = null;
        } catch (IOException e) {
            Debug.e("exportVCard", e);
            path = null;
        }
        return path;
    }

    /**
     * 导出VCard
     */
    public synchronized void exportVCard(FileOutputStream vcfOut) throws UnsupportedEncodingException, IOException {
        // Every vCard part below reads a group list, so grouping comes first and fieldTypeFree
        // releases the lists at the end. getVCardContent builds the same text, so a change to one
        // builder needs the same change in the other.
        fieldTypeGroup();
        // VCard固定内容
        String BEGIN = "BEGIN:VCARD\r\nVERSION:3.0\r\n";
        // FN holds only the first name field, or nothing if there is none, while
        // insertOrUpdateContacts joins all of them; N is written with every component empty.
        String FN = "FN;CHARSET=UTF-8:" + getFieldValue(name, 0) + "\r\n" + "N;CHARSET=UTF-8:;;;;\r\n";

        String EMAIL = "EMAIL;TYPE=INTERNET;TYPE=WORK:";

        String TEL_CELL = "TEL;CHARSET=UTF-8;TYPE=CELL:";
        String TEL_WORK = "TEL;CHARSET=UTF-8;TYPE=WORK:";
        String TEL_HOME = "TEL;CHARSET=UTF-8;TYPE=HOME:";
        String FAX = "TEL;CHARSET=UTF-8;TYPE=WORK;TYPE=FAX:";

        String ADR = "ADR;CHARSET=UTF-8;TYPE=WORK:;";
        String ORG = "ORG;CHARSET=UTF-8:";
        String TITLE = "TITLE;CHARSET=UTF-8:";

        String URL = "URL;CHARSET=UTF-8;TYPE=WORK:";

        String NOTE = "NOTE;CHARSET=UTF-8:";
        String END = "END:VCARD\r\n";

        // VCard动态内容
        // Email
        String EMAIL_com = completeVCFstr(EMAIL, this.email);
        // Tel
        String TEL_CELL_com = completeVCFstr(TEL_CELL, this.telMobile);
        String TEL_WORK_com = completeVCFstr(TEL_WORK, this.tel);
        String TEL_HOME_com = completeVCFstr(TEL_HOME, this.telHome);
        // FAX
        String FAX_com = completeVCFstr(FAX, this.fax);
        // Address
        String ADR_postcode = "";
        // Every non-empty postcode is added with a leading comma, and the result goes on every
        // address line; e.g. address 'Main St' with postcodes '100' and '200' gives
        // 'ADR;CHARSET=UTF-8;TYPE=WORK:;Main St,100,200;;;;;'.
        for (Field field : this.postcode) {
            if (!"".equals(field.value)) {
                ADR_postcode += ("," + field.value);
            }
        }

        String ADR_com = "";
        for (Field field : this.address) {
            if (!"".equals(field.value)) {
                ADR_com += (ADR + field.value + ADR_postcode + ";;;;;" + "\r\n");
            }
        }
        // Company
        String department = "";
        // Each non-empty department is wrapped in parentheses and the joined result goes on every
        // company line; e.g. 'Acme' with 'Sales' and 'R&D' gives
        // 'ORG;CHARSET=UTF-8:Acme(Sales)(R&D)'. With no non-empty company, departments are not
        // written at all.
        for (Field field : this.department) {
            if (!"".equals(field.value)) {
                department += "(";
                department += field.value;
                department += ")";
            }
        }
        String ORG_com = "";
        for (Field field : this.company) {
            if (!"".equals(field.value)) {
                ORG_com += (ORG + field.value + department + "\r\n");
            }
        }

        // TITLE
        String TITLE_com = completeVCFstr(TITLE, this.title);
        // URL
        String URL_com = completeVCFstr(URL, this.web);
        // NOTE
        String NOTE_com = "";
        // The NOTE line is always written: it holds the non-empty type-26 values from telegraph,
        // each followed by a space, or nothing.
        for (Field field : this.telegraph) {
            if (!"".equals(field.value)) {
                NOTE_com += (field.value + " ");
            }
        }
        NOTE_com = NOTE + NOTE_com + "\r\n";

        // 写入VCard内容
        String vCard = BEGIN + FN + EMAIL_com + TEL_CELL_com + TEL_WORK_com + TEL_HOME_com + FAX_com + ADR_com + ORG_com
                + TITLE_com + URL_com + NOTE_com + END;

        // CRLF line ends are parked as tabs, bare LFs are dropped, and the tabs turn back into
        // CRLF; e.g. a value 'a\nb' becomes 'ab', so each property stays on one line.
        vCard = vCard.replace("\r\n", "\t");
        vCard = vCard.replace("\n", "");
        vCard = vCard.replace("\t", "\r\n");
        // Encoded as UTF-8, matching the CHARSET parameters in the property lines.
        vcfOut.write(vCard.getBytes("UTF-8"));

        // 释放资源
        fieldTypeFree();
    }

    /**
     * 获取VCard内容
     */
    public synchronized String getVCardContent() {
        // Builds the same text as exportVCard(FileOutputStream) but returns it instead of writing
        // it.
        fieldTypeGroup();
        // VCard固定内容
        String BEGIN = "BEGIN:VCARD\r\nVERSION:3.0\r\n";
        String FN = "FN;CHARSET=UTF-8:" + getFieldValue(name, 0) + "\r\n" + "N;CHARSET=UTF-8:;;;;\r\n";

        String EMAIL = "EMAIL;TYPE=INTERNET;TYPE=WORK:";

        String TEL_CELL = "TEL;CHARSET=UTF-8;TYPE=CELL:";
        String TEL_WORK = "TEL;CHARSET=UTF-8;TYPE=WORK:";
        String TEL_HOME = "TEL;CHARSET=UTF-8;TYPE=HOME:";
        String FAX = "TEL;CHARSET=UTF-8;TYPE=WORK;TYPE=FAX:";

        String ADR = "ADR;CHARSET=UTF-8;TYPE=WORK:;";
        String ORG = "ORG;CHARSET=UTF-8:";
        String TITLE = "TITLE;CHARSET=UTF-8:";

        String URL = "URL;CHARSET=UTF-8;TYPE=WORK:";

        String NOTE = "NOTE;CHARSET=UTF-8:";
        String END = "END:VCARD\r\n";

        // VCard动态内容
        // Email
        String EMAIL_com = completeVCFstr(EMAIL, this.email);
        // Tel
        String TEL_CELL_com = completeVCFstr(TEL_CELL, this.telMobile);
        String TEL_WORK_com = completeVCFstr(TEL_WORK, this.tel);
        String TEL_HOME_com = completeVCFstr(TEL_HOME, this.telHome);
        // FAX
        String FAX_com = completeVCFstr(FAX, this.fax);
        // Address
        String ADR_postcode = "";
        for (Field field : this.postcode) {
            if (!"".equals(field.value)) {
                ADR_postcode += ("," + field.value);
            }
        }

        String ADR_com = "";
        for (Field field : this.address) {
            if (!"".equals(field.value)) {
                ADR_com += (ADR + field.value + ADR_postcode + ";;;;;" + "\r\n");
            }
        }
        // Company
        String department = "";
        for (Field field : this.department) {
            if (!"".equals(field.value)) {
                department += "(";
                department += field.value;
                department += ")";
            }
        }
        String ORG_com = "";
        for (Field field : this.company) {
            if (!"".equals(field.value)) {
                ORG_com += (ORG + field.value + department + "\r\n");
            }
        }

        // TITLE
        String TITLE_com = completeVCFstr(TITLE, this.title);
        // URL
        String URL_com = completeVCFstr(URL, this.web);
        // NOTE
        String NOTE_com = "";
        for (Field field : this.telegraph) {
            if (!"".equals(field.value)) {
                NOTE_com += (field.value + " ");
            }
        }
        NOTE_com = NOTE + NOTE_com + "\r\n";

        String vcf = BEGIN + FN + EMAIL_com + TEL_CELL_com + TEL_WORK_com + TEL_HOME_com + FAX_com + ADR_com + ORG_com
                + TITLE_com + URL_com + NOTE_com + END;
        // Same line-end pass as in exportVCard, so bare LFs inside values are dropped.
        vcf = vcf.replace("\r\n", "\t");
        vcf = vcf.replace("\n", "");
        vcf = vcf.replace("\t", "\r\n");

        // 释放资源
        fieldTypeFree();
        return vcf;
    }

    /**
     * 根据字段集合得到vcf对应部分字符串
     */
    private String completeVCFstr(String head, FieldList detail) {
        // Writes one line per field, empty values included, unlike the address, company and note
        // loops, which skip empty values; a null list gives an empty string.
        String completeStr = "";
        if (detail != null) {
            for (Field field : detail) {
                completeStr += (head + field.value + "\r\n");
            }
        }
        return completeStr;
    }

    /**
     * 获得列表中指定位置的字段值，越界时返回空串
     */
    private String getFieldValue(FieldList list, int index) {
        // list must be non-null, so this works only between fieldTypeGroup and fieldTypeFree.
        return list.size() > index ? list.get(index).value : "";
    }

    public void initDisplayStr() {
        // The same call getContentValues makes before reading sort and display values.
        fields.getDisplayStr();
    }

    public String getFirstValueName() {
        // Reads straight from fields and does not call getDisplayStr itself.
        return fields.firstValueName;
    }

    public String getFirstValueCompany() {
        return fields.firstValueCompany;
    }

    public String getFirstValueJobTitle() {
        return fields.firstValueJobTitle;
    }
}
