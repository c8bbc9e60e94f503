package com.ixletra.singlepim;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsProvider {
    private ContentResolver contentResolver;

    public SmsProvider(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public List<Sms> queryAllMsg() {
        List<Sms> dataList = querySingleSms();
        if (dataList == null)
            dataList = new ArrayList<Sms>();
        List<Sms> tmp = null;
        // 群发短信
        tmp = queryMultiSms();
        if (tmp != null && tmp.size() > 0) {
            dataList.addAll(tmp);
        }
        // 不知名短信
        tmp = queryOtherMsg();
        if (tmp != null && tmp.size() > 0) {
            dataList.addAll(tmp);
        }
        return dataList;
    }

    // 查询不知名短信
    private List<Sms> queryOtherMsg() {
        List<Sms> dataList = new ArrayList<Sms>();
        final String SMS_URI_ALL = "content://sms/";
        Uri uri = Uri.parse(SMS_URI_ALL);
        String[] projection = new String[] {
                " * from sms where thread_id is null and type = 3 --"
        };
        Cursor cs = contentResolver.query(uri, projection, null, null, null);
        if (!isNull(cs)) {
            int addressIndex = cs.getColumnIndex(ADDRESS);
            int dateIndex = cs.getColumnIndex(DATE);
            int readIndex = cs.getColumnIndex(READ);
            int typeIndex = cs.getColumnIndex(TYPE);
            int bodyIndex = cs.getColumnIndex(BODY);
            while (cs.moveToNext()) {
                String address = cs.getString(addressIndex);
                long date = cs.getLong(dateIndex);
                int read = cs.getInt(readIndex);
                int type = cs.getInt(typeIndex);
                String body = cs.getString(bodyIndex);
                dataList.add(new Sms(StringUtil.isEmpty(address) ? "" : address, date, read, type, body));
            }
            cs.close();
            return dataList;
        } else {
            return null;
        }
    }

    public void delMsg() {
        Uri uri = Uri.parse(SMS_URI_ALL);
        String[] projection = new String[] {
                ID, THREAD_ID
        };
        Cursor cs = contentResolver.query(uri, projection, null, null, null);
        if (!isNull(cs)) {
            int threadIdIndex = cs.getColumnIndex(THREAD_ID);
            String threadId = null;
            while (cs.moveToNext()) {
                threadId = cs.getString(threadIdIndex);
                Uri del = Uri.parse(SMS_URI_DEL + threadId);
                contentResolver.delete(del, null, null);
            }
            if (cs != null)
                cs.close();
        } else {
            return;
        }
    }

    public int addMsg(List<Sms> smsList, boolean isdraft) {
        if (smsList == null || smsList.size() == 0)
            return -1;
        int errNum = 0;
        int len = smsList.size();
        for (int i = 0; i < len; i++) {
            Sms sms = smsList.get(i);
            // 是否添加草稿
            if (!isdraft && sms.type == 3)
                continue;
            List<String> addressList = new ArrayList<String>();
            ContentValues values = new ContentValues();
            for (String address : sms.address.split(",")) {
                addressList.add(address);
            }
            long threadId = querySmsThreadIdByAddress(addressList);
            values.put(THREAD_ID, threadId);
            values.put(BODY, sms.body);
            values.put(DATE, sms.date);
            values.put(READ, 1);
            values.put(TYPE, sms.type);
            // 多人会话一个人一个人写入数据库
            for (String address : addressList) {
                if (sms.type != 3)
                    values.put(ADDRESS, address);
                Uri insertedUri = contentResolver.insert(Uri.parse(SMS_URI_ALL), values);
                try {
                    if (Integer.valueOf(insertedUri.getLastPathSegment()) < 0)
                        errNum++;
                } catch (Exception e) {
                    continue;
                }
            }
        }
        return errNum;
    }

    public int addMsgHaveThreadId(List<Sms> smsList) {
        if (smsList == null || smsList.size() == 0)
            return -1;
        List<ContentValues> conList = new ArrayList<ContentValues>();
        List<ContentValues> conDraftList = new ArrayList<ContentValues>();
        for (Sms sms : smsList) {
            if (sms.type != 3) {
                String[] temp = sms.address.split(",");
                for (String address : temp) {
                    ContentValues values = new ContentValues();
                    values.put(THREAD_ID, sms.threadId);
                    values.put(BODY, sms.body);
                    values.put(DATE, sms.date);
                    values.put(READ, 1);
                    values.put(TYPE, sms.type);
                    values.put(ADDRESS, address);
                    conList.add(values);
                }
            } else {
                ContentValues values = new ContentValues();
                values.put(THREAD_ID, sms.threadId);
                values.put(BODY, sms.body);
                values.put(DATE, sms.date);
                values.put(READ, 1);
                values.put(TYPE, sms.type);
                conDraftList.add(values);
            }
        }
        int result = 0;
        if (conDraftList != null && conDraftList.size() > 0) {
            conList.addAll(conDraftList);
        }
        if (conList.size() > 0)
            result = contentResolver.bulkInsert(Uri.parse(SMS_URI_ALL), conList.toArray(new ContentValues[conList.size()]));
        return result;
    }

    public void updateThreads(Map<String, Sms> map) {
        ContentValues[] contentValues = new ContentValues[map.size()];

        int position = 0;
        for (Sms sms : map.values()) {

            ContentValues values = new ContentValues();
            values.put(THREAD_ID, sms.threadId);
            values.put(BODY, sms.body);
            values.put(DATE, 1);
            values.put(READ, 1);
            values.put(TYPE, 2);
            values.put(ADDRESS, sms.address);

            contentValues[position++] = values;
        }

        try {
            contentResolver.bulkInsert(Uri.parse(SMS_URI_ALL), contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            contentResolver.delete(Uri.parse(SMS_URI_ALL), DATE + " = 1", null);
        }
    }

    public void fastAddMsgAndDel(Sms sms) {
        List<String> addressList = new ArrayList<String>();
        String[] tempAddress = sms.address.split(",");
        for (String addr : tempAddress) {
            addressList.add(addr);
        }
        ContentValues values = new ContentValues();
        values.put(THREAD_ID, querySmsThreadIdByAddress(addressList));
        values.put(BODY, sms.body);
        values.put(DATE, 1);
        values.put(READ, 1);
        values.put(TYPE, 2);
        values.put(ADDRESS, sms.address);

        Uri insertedUri = contentResolver.insert(Uri.parse(SMS_URI_ALL), values);
        try {
            long id = Integer.valueOf(insertedUri.getLastPathSegment());
            contentResolver.delete(Uri.parse(SMS_URI_ALL + id), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 查询单条短信
    private List<Sms> querySingleSms() {
        String[] projection = new String[] {
                "canonical_addresses.address,threads._id from threads,canonical_addresses where type = 0 and threads.recipient_ids = canonical_addresses._id --"
        };
        Uri uri = Uri.parse(SMS_URI_ALL);
        Cursor cs = contentResolver.query(uri, projection, null, null, null);
        if (!isNull(cs)) {
            // 查找电话号码
            int idx = cs.getColumnIndex(ID);
            int addressIdx = cs.getColumnIndex(ADDRESS);
            Map<String, String> addressMap = new HashMap<String, String>();
            while (cs.moveToNext()) {
                addressMap.put(cs.getString(idx), cs.getString(addressIdx));
            }
            cs.close();
            cs = contentResolver.query(Uri.parse(SMS_URI_ALL), new String[] {
                    ID, THREAD_ID, ADDRESS, DATE, READ, TYPE, BODY
            }, THREAD_ID + " in (select _id from threads where type = 0)", null, null);
            if (isNull(cs))
                return null;
            List<Sms> dataList = new ArrayList<Sms>();
            // 查找短信
            int dateIndex = cs.getColumnIndex(DATE);
            int readIndex = cs.getColumnIndex(READ);
            int typeIndex = cs.getColumnIndex(TYPE);
            int bodyIndex = cs.getColumnIndex(BODY);
            int threadIdIndex = cs.getColumnIndex(THREAD_ID);
            while (cs.moveToNext()) {
                String address = addressMap.get(cs.getString(threadIdIndex));
                long date = cs.getLong(dateIndex);
                int read = cs.getInt(readIndex);
                int type = cs.getInt(typeIndex);
                String body = cs.getString(bodyIndex);
                if (StringUtil.isEmpty(address)) {
                    address = "";
                }
                dataList.add(new Sms(address, date, read, type, body));
            }
            cs.close();
            return dataList;
        } else {
            return null;
        }
    }

    // 查询群发短信
    private List<Sms> queryMultiSms() {
        String[] projection = new String[] {
                "_id,recipient_ids from threads where threads.type = 1  --"
        };
        Uri uri = Uri.parse(SMS_URI_ALL);
        Cursor cs = contentResolver.query(uri, projection, null, null, null);
        if (!isNull(cs)) {
            projection = new String[] {
                    " * from canonical_addresses; --"
            };
            Cursor canonical_addresses = contentResolver.query(uri, projection, null, null, null);
            Map<String, String> canonical_addresses_Map = null;
            int idx, addressIdx;
            if (!isNull(canonical_addresses)) {
                canonical_addresses_Map = new HashMap<String, String>();
                idx = canonical_addresses.getColumnIndex(ID);
                addressIdx = canonical_addresses.getColumnIndex(ADDRESS);
                while (canonical_addresses.moveToNext()) {
                    canonical_addresses_Map.put(canonical_addresses.getString(idx), canonical_addresses.getString(addressIdx));
                }
                canonical_addresses.close();
            }
            idx = cs.getColumnIndex(ID);
            int recipientIdIndex = cs.getColumnIndex("recipient_ids");
            String threadId = null, recipientId = null;
            Map<String, String> addressMap = new HashMap<String, String>();
            StringBuffer buffer = new StringBuffer();
            List<String> firstAddresses = new ArrayList<String>();
            while (cs.moveToNext()) {
                threadId = cs.getString(idx);
                recipientId = cs.getString(recipientIdIndex);
                String[] ids = recipientId.split(" ");
                if (ids != null) {
                    if (canonical_addresses_Map != null) {
                        StringBuffer sb = new StringBuffer();
                        for (String id : ids) {
                            sb.append(canonical_addresses_Map.get(id)).append(",");
                        }
                        firstAddresses.add(sb.substring(0, sb.indexOf(",")));
                        buffer.append("?,");
                        sb.deleteCharAt(sb.length() - 1);
                        addressMap.put(threadId, sb.toString());
                    } else
                        addressMap.put(threadId, null);
                }
            }
            cs.close();
            buffer.deleteCharAt(buffer.length() - 1);
            cs = contentResolver.query(Uri.parse(SMS_URI_ALL), new String[] {
                    THREAD_ID, DATE, READ, TYPE, BODY
            }, THREAD_ID + " in ( select _id from threads where type = 1) and (" + ADDRESS + " in (" + buffer.toString()
                    + ") or type = 3)", firstAddresses.toArray(new String[firstAddresses.size()]), null);
            if (isNull(cs))
                return null;
            int dateIndex = cs.getColumnIndex(DATE);
            int readIndex = cs.getColumnIndex(READ);
            int bodyIndex = cs.getColumnIndex(BODY);
            int typeIndex = cs.getColumnIndex(TYPE);
            int threadIdIndex = cs.getColumnIndex(THREAD_ID);
            List<Sms> dataList = new ArrayList<Sms>();
            while (cs.moveToNext()) {
                String address = addressMap.get(cs.getString(threadIdIndex));
                long date = cs.getLong(dateIndex);
                int read = cs.getInt(readIndex);
                int type = cs.getInt(typeIndex);
                String body = cs.getString(bodyIndex);
                if (StringUtil.isEmpty(address)) {
                    address = "";
                }
                dataList.add(new Sms(address, date, read, type, body));
            }
            cs.close();
            return dataList;
        } else {
            return null;
        }
    }

    // 探测cursor是否为空
    private boolean isNull(Cursor cursor) {
        if (cursor != null) {
            if (cursor.getCount() <= 0)
                cursor.close();
            else
                return false;
        }
        return true;
    }

    // 取得短信的THREADID
    public long querySmsThreadIdByAddress(List<String> address) {
        if (address == null || address.size() < 1)
            return 0;
        String strUri = "content://mms-sms/threadID?";
        for (int i = 0; i < address.size(); i++) {
            strUri += "recipient=" + address.get(i);
            if (i + 1 != address.size())
                strUri += "&";
        }
        Uri uri = Uri.parse(strUri);
        return queryThreadId(uri);
    }

    private long queryThreadId(Uri uri) {
        long threadId = 0;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToNext())
                threadId = cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return threadId;
    }

    // 号码字段
    public static final String ADDRESS = "address";
    // 日期字段
    public static final String DATE = "date";
    // 已经阅读过的状态的字段(0为未阅读；1为已阅读)
    public static final String READ = "read";
    // 类型字段
    public static final String TYPE = "type";
    // 内容字段
    public static final String BODY = "body";
    // id字段
    public static final String ID = "_id";
    // recipient_ids
    public static final String RECIPIENT_IDS = "recipient_ids";
    // sms表 URI
    private static final String SMS_URI_ALL = "content://sms/";
    // threadID 字段
    public static final String THREAD_ID = "thread_id";
    // 删除短信URI
    private static final String SMS_URI_DEL = "content://sms/conversations/";
}
