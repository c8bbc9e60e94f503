/*
 * Runs contact sync, backup, restore and backup listing against the account's server at
 * address:port/SrvXMLSync. Progress and results live in SyncOperater's static state (returnData,
 * IdList, the pending-task counter, the thread pool), which every method here reads or resets.
 * sync hands the two-way sync to SyncOperater, waits for its background tasks, then resets
 * versions and the shared lists. backupContact uploads contact XML in pages of up to 100 entries,
 * passing the backupid from each response on to the next page. recoverContact deletes local
 * contacts, downloads pages keyed by lastkey, inserts each page on the thread pool and reports the
 * id/version mapping back. Results are int codes, either the constants at the end or server status
 * numbers passed through.
 */
package com.ixletra.singlepim;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.fenvatia.aipim.b.activity.BMainActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactsSync {

    /**
     * Static, so it is shared by all instances; only getBackupInfo writes it, and getErrCode reads
     * the last value written.
     */
    private static int errCode;
    private Context context;
    private Account account;
    /**
     * Holds the page most recently parsed in recoverContact and is overwritten on each loop, so
     * the insert task works on its own final copy.
     */
    private DownLoadContactInfo dlContactInfo;
    /**
     * Number of contact entries sent in one upload request by backupContact.
     */
    private static final int MaxPageCount = 100;

    public ContactsSync(Context context, final Account account) {
        this.context = context;
        this.account = account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Returns the shared returnData, so the object handed back reflects whatever SyncOperater
     * recorded. Its time fields are zeroed first, so syncTime covers only this call.
     */
    public synchronized SyncReturnData sync() {
        long syncStartTime = System.currentTimeMillis();
        try {
            SyncManager.getInstance().uploadUserLoginInfo("13", "1", "联系人同步使用频率");
            ContactManager.time = 0l;
            SyncOperater.returnData.clear();
            SyncOperater.returnData.setNetTime(0l);
            SyncOperater.returnData.setSyncTime(0l);
            // Runs before syncContacts so that contacts left by an interrupted earlier run are
            // removed before the new sync starts.
            deleteNllContacts();
            SyncOperater.syncContacts();
            BMainActivity.isSycning = false;

            // Removes the raw contacts whose ids SyncOperater collected in IdList during
            // syncContacts.
            end_DeleteNllContacts();
            // Polls every 500 ms, with no time limit, until all asynchronous contact tasks have
            // finished; initVersion and the clears below must not run while tasks still write
            // contacts.
            while (SyncOperater.asynchronous_operater_contacts_Count != 0) {
                Thread.sleep(500);
            }
            ContactManager.initVersion(SyncOperater.mContext.getContentResolver(), "version < 0 ");
            // Clears the shared lists and flags so the next run starts empty; when an exception is
            // thrown these clears are skipped.
            SyncOperater.contactsInfos.clear();
            SyncOperater.contactsVersions.clear();
            SyncOperater.needCreateId = false;
            SyncOperater.IdList.clear();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("netClose", "netClose========");
            // Any exception in the steps above marks the sync state as 5.
            SyncOperater.returnData.setSync_State(5);
        }
        // Set on both the success and the failure path, measured from syncStartTime.
        SyncOperater.returnData.setSyncTime(System.currentTimeMillis() - syncStartTime);

        // In debug builds, copy the account's sync folder to external storage
        if (LogUtils.debug) {
            try {

                // Reads the default account again, shadowing the field, so the copied folder
                // belongs to the default account rather than the one passed to the constructor.
                AccountManager mAccountManager = new AccountManager(SyncOperater.mContext);
                Account account = mAccountManager.queryDefaultAccount();

                if (account != null) {
                    URL url = new URL(account.getServer_sync_address().trim());

                    // Folder layout is filesDir/host/username; the external copy mirrors it under
                    // a folder named after the package.
                    String path1 = SyncOperater.mContext.getFilesDir().getPath() + "/" + (url.getHost()) + "/" + (account.getUsername()).trim();

                    String path2 = Environment.getExternalStorageDirectory().getPath()
                            + "/" + SyncOperater.mContext.getPackageName() + "/" + (url.getHost()) + "/" + (account.getUsername()).trim();

                    FileAdapter.copyFolder(path1, path2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return SyncOperater.returnData;
    }

    /**
     * Uses a preferences entry as a marker between runs: if the file path stored by the previous
     * call exists, all raw contacts are passed to delNUllContact; then the path for the current
     * account is stored.
     */
    public void deleteNllContacts() {
        try {
            AccountManager mAccountManager = new AccountManager(SyncOperater.mContext);
            Account account = mAccountManager.queryDefaultAccount();

            if (account != null) {
                URL url = new URL(account.getServer_sync_address().trim());
                String pathOld = SharedPreferencesHelper.getStringValue(SyncOperater.mContext, HAS_SYNC_CONTACTS_FIAL_FILE);
                // makeSureFileExistEx returning 1 is taken to mean the break file from an earlier
                // run is present.
                if (pathOld != null && FileAdapter.makeSureFileExistEx(pathOld) == 1) {
                    List<Integer> idList = ContactManager.getRawContactIds(SyncOperater.mContext.getContentResolver());
                    ContactManager.delNUllContact(SyncOperater.mContext.getContentResolver(), idList);
                }
                String newPath = SyncOperater.mContext.getFilesDir().getPath() + "/" + (url.getHost()) + "/" + (account.getUsername())
                        + "/CTSyncBreakFile.txt".trim();
                // Stored so that the next call of this method can check the same file.
                SharedPreferencesHelper.setStringValue(SyncOperater.mContext, HAS_SYNC_CONTACTS_FIAL_FILE, newPath);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each IdList entry is an array whose first element is the raw contact id, converted with
     * Integer.valueOf before deletion.
     */
    private void end_DeleteNllContacts() {

        if (SyncOperater.IdList.size() != 0) {
            List<Integer> idList = new ArrayList<Integer>();
            for (int i = 0; i < SyncOperater.IdList.size(); i++) {
                idList.add(Integer.valueOf(SyncOperater.IdList.get(i)[0]));
            }
            ContactManager.delNUllContact(SyncOperater.mContext.getContentResolver(), idList);
        }

    }

    public synchronized void cancel() {
        SyncOperater.cancelSyncContacts();
    }

    public SyncReturnData getReturnData() {
        return SyncOperater.returnData;
    }

    /**
     * Returns SYNC_SUCCESS, an error constant, or a server status number. Group sync runs first
     * with operation 202 and an empty backupid; its failure code is returned unchanged.
     */
    public int backupContact() {
        int result = SYNC_SUCCESS;
        try {
            SyncManager.getInstance().uploadUserLoginInfo("11", "1", "联系人备份使用频率");
            SyncOperater.returnData.clear();
            SyncOperater.returnData.setSync_State(1);
            List<String> idList;
            // Assigned after the ids are read and used both as the upload timestamp and as the
            // anchor time written after success.
            Long time = 0l;
            List<String> contactInfoList = new ArrayList<String>();

            Log.w("backup", "group sync");
            String backupid = "";
            GroupSync groupSync = new GroupSync(context, account);
            result = groupSync.groupSync(202, backupid);
            if (result != SYNC_SUCCESS) {
                Log.w("backup", "group sync error");
                return result;
            }


            Log.w("backup", "read contact data");
            idList = ContactManager.getAllContactId(SyncOperater.mContext.getContentResolver());
            time = System.currentTimeMillis();

            // null means the read failed; an empty list still sends one upload with null content
            // so the server records an empty backup.
            if (idList == null) {
                Log.w("backup", "read contact data error");
                return OP_DB_ERROR;
            } else if (idList.size() != 0) {
                Log.w("backup", "read contact data size != 0");
                SyncOperater.returnData.setiSendTotalNum(idList.size());
                int iTempMaxCount;
                int kTempMaxCout = 0;
                // Ceiling division: 250 ids give 250 / 100 + 1 = 3 pages of 100, 100 and 50.
                if (idList.size() % MaxPageCount == 0) {
                    kTempMaxCout = idList.size() / MaxPageCount;
                } else {
                    kTempMaxCout = idList.size() / MaxPageCount + 1;
                }
                int icouts = idList.size();
                int iTotolCount = 0;

                for (int k = 0; k < kTempMaxCout; k++) {
                    StringBuffer stringBuffer = new StringBuffer();
                    // The last page takes whatever is left in icouts instead of a full 100.
                    if ((k + 1) == kTempMaxCout) {
                        iTempMaxCount = icouts;
                    } else {
                        iTempMaxCount = MaxPageCount;
                    }

                    // iTotolCount is the running number of entries sent, reported as iSendNum
                    // after each page is accepted.
                    iTotolCount += iTempMaxCount;
                    icouts -= iTempMaxCount;

                    int maxCount = iTempMaxCount;

                    for (int i = 0; i < maxCount; i++) {
                        // contactInfoList is a buffer refilled from the database whenever it runs
                        // dry, in chunks of up to 500 ids; ids are removed from idList as they are
                        // used. With 1200 ids it loads 500, 500, then 200, and the pages draw 100
                        // at a time from the buffer. The paging assumes one string per id.
                        if (contactInfoList.size() == 0) {
                            // Load contact data in batches of up to 500 ids
                            StringBuilder selectionBuilder = new StringBuilder(
                                    "contact_id in (");
                            int mStartIndex = 0;
                            if (idList.size() > 500) {
                                mStartIndex = 500;
                            } else {
                                mStartIndex = idList.size();
                            }
                            for (int n = 0; n < mStartIndex; n++) {
                                selectionBuilder.append(idList.remove(0)).append(
                                        ",");
                            }
                            // Replaces the trailing comma with a closing bracket, giving a
                            // selection such as "contact_id in (5,9,12)".
                            selectionBuilder.setCharAt(
                                    selectionBuilder.length() - 1, ')');
                            Log.w("backup", "page contact XMLdata");
                            contactInfoList = ContactManager.getContactData(
                                    SyncOperater.mContext.getContentResolver(),
                                    selectionBuilder);
                            // A failed load aborts the whole backup with SYNC_ERROR, though
                            // earlier pages were already uploaded.
                            if (contactInfoList == null
                                    || contactInfoList.size() == 0) {
                                Log.w("backup", "page contact XMLdata error");
                                return SYNC_ERROR;
                            }
                        }
                        stringBuffer.append(contactInfoList.remove(0));
                    }

                    String url = this.account.getServer_sync_address() + ":"
                            + this.account.getServer_sync_port()
                            + "/SrvXMLSync";
                    Log.w("backup", "open URL");
                    // The password is sent as the uppercase MD5 of the stored password; backupid
                    // is empty on the first page and taken from the server afterwards.
                    String resultXML = HttpApi.uploadContentData(this.account
                                    .getUsername(),
                            MD5.getMD5ToUpperCase(this.account.getPassword()),
                            backupid, stringBuffer.toString(), url, time);
                    // An empty reply is treated as an HTTP failure, and the literal reply "-1" as
                    // a sync failure.
                    if (StringUtil.isEmpty(resultXML)) {
                        Log.w("backup", "open URL error");
                        return HTTP_ERROR;
                    }
                    if (resultXML.equals("-1")) {
                        Log.w("backup", "open URL result = -1");
                        return SYNC_ERROR;
                    }

                    Log.w("backup", "parse xml result");
                    Log.w("backup test", "");
                    Log.w("backup", resultXML);
                    Map<String, String> result_map = parseReturnXml(resultXML);
                    // A reply without "data" that carries a status ends the backup with that
                    // status; a non-numeric status throws and is turned into SYNC_ERROR by the
                    // outer catch.
                    if (!resultXML.contains("data") && result_map.containsKey("status")) {
                        return Integer.valueOf(result_map.get("status"));
                    }
                    // The server's backupid is carried to the next page so that all pages join the
                    // same backup.
                    if (result_map.containsKey("backupid")) {
                        backupid = result_map.get("backupid");
                    }

                    SyncOperater.returnData.setiSendNum(iTotolCount);
                    Log.w("backup", "parse xml result end");
                }
            } else {
                Log.w("backup", "read contact data size = 0");
                String url = this.account.getServer_sync_address() + ":"
                        + this.account.getServer_sync_port() + "/SrvXMLSync";
                String resultXML = HttpApi.uploadContentData(this.account
                                .getUsername(),
                        MD5.getMD5ToUpperCase(this.account.getPassword()),
                        backupid, null, url, time);
                if (StringUtil.isEmpty(resultXML)) {
                    Log.w("backup", "result null");
                    return HTTP_ERROR;
                }
                if (resultXML.equals("-1")) {
                    return SYNC_ERROR;
                }
                Log.w("backup test", "");
                Log.w("backup", resultXML);
                Map<String, String> result_map = parseReturnXml(resultXML);
                if (!resultXML.contains("data") && result_map.containsKey("status")) {
                    return Integer.valueOf(result_map.get("status"));
                }

            }
            // After all uploads succeed, versions are reset with no selection and the anchor time,
            // a log of every current contact id with null versions, device info and IMEI are
            // written.
            Log.w("backup", "initversion start");
            ContactManager.initVersion(
                    SyncOperater.mContext.getContentResolver(), null);
            Log.w("backup", "initversion end");

            Log.w("backup", "write file start");
            FileAdapter.writeSynctime(time, FileAdapter.CTAnchorFile);
            Map<String, String> contactIdAndVersion = new HashMap<String, String>();
            List<String> ids = ContactManager.getAllContactId(SyncOperater.mContext.getContentResolver());
            for (String str : ids) {
                contactIdAndVersion.put(str, null);
            }
            FileAdapter.writePimLogfile(contactIdAndVersion);

            FileAdapter.writeCntdevinfo();
            FileAdapter.writeImei();
            // Clears the shared progress data once the backup has finished.
            SyncOperater.returnData.clear();
            Log.w("backup", "write file end");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("backup_error", String.valueOf(e.getMessage()));
            // Any exception, including one from parsing a status number, ends the backup with
            // SYNC_ERROR.
            return SYNC_ERROR;
        }
        Log.w("backup", "success");
        // Still holds the group sync result, which is SYNC_SUCCESS when control reaches here.
        return result;

    }

    /**
     * Collects the text of status, backupid, synctime, okNum and errNum elements at any depth; a
     * repeated element overwrites the earlier value. On a parse or read error the entries gathered
     * so far are returned, possibly none.
     */
    private Map<String, String> parseReturnXml(String str) {
        Map<String, String> result_map = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(new ByteArrayInputStream(str.getBytes()), "utf-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("status".equals(parser.getName())) {
                            result_map.put("status", parser.nextText());
                        }
                        if ("backupid".equals(parser.getName())) {
                            result_map.put("backupid", parser.nextText());
                        }
                        if ("synctime".equals(parser.getName())) {
                            result_map.put("synctime", parser.nextText());
                        }
                        if ("okNum".equals(parser.getName())) {
                            result_map.put("okNum", parser.nextText());
                        }
                        if ("errNum".equals(parser.getName())) {
                            result_map.put("errNum", parser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            return result_map;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result_map;

    }

    /**
     * Restores the backup named by backupid and returns SYNC_SUCCESS, an error constant, or a
     * server status. Local contacts are deleted before any download, so a later failure returns
     * without restoring them.
     */
    public int recoverContact(final String backupid) {
        try {
            SyncManager.getInstance().uploadUserLoginInfo("12", "1", "联系人恢复使用频率");
            SyncOperater.returnData.clear();
            SyncOperater.returnData.setSync_State(2);
            String lastkey = "";
            curCount = 0;
            // "0" asks the server for the first page; "-1" marks that no page follows.
            lastkey = "0";

            GroupSync groupSync = new GroupSync(context, account);
            // Group sync with operation 203 must succeed before any contact is touched.
            int res = groupSync.groupSync(203, backupid);
            if (res != SYNC_SUCCESS) {
                return res;
            }


            // Filled from pool threads with the id/version pairs returned for each inserted page,
            // then sent back as the mapping.
            final Map<String, String> curKeyVersionIdMap = new HashMap<String, String>();

            ContactManager.delAllContact(SyncOperater.mContext.getContentResolver());
            String urlStr = this.account.getServer_sync_address() + ":"
                    + this.account.getServer_sync_port() + "/SrvXMLSync";
            // One timestamp is used for every page request and written as the anchor after
            // success.
            Long synctime = System.currentTimeMillis();
            do {
                long httpStartTime = System.currentTimeMillis();
                String result;
                StringBuffer resultXML = new StringBuffer();
                result = HttpApi.downloadContact(this.account.getUsername(),
                        MD5.getMD5ToUpperCase(this.account.getPassword()),
                        backupid, urlStr, lastkey, 100, synctime);
                long httpEndTime = System.currentTimeMillis();
                if (result == null) {
                    Log.w("recoverContact", "HttpError!");
                    return HTTP_ERROR;
                }
                // A reply without "data" that carries a status ends the restore with that status;
                // otherwise it falls through to parsing as a page.
                if (!result.contains("data")) {
                    Map<String, String> result_map = parseReturnXml(result);

                    if (result_map.containsKey("status")) {
                        result = result_map.get("status");
                        return Integer.valueOf(result);
                    }
                }

                // The page body is prefixed with an XML declaration before it is parsed.
                resultXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                resultXML.append(result);
                final long _startTime = System.currentTimeMillis();
                Log.w("###resultXML##", resultXML.toString());
                dlContactInfo = SaxContactInfoService
                        .getDownLoadContactInfo(resultXML.toString());
                final long _endTime = System.currentTimeMillis();
                // saxTime and insertTime are static totals that keep growing across calls; nothing
                // here resets them.
                saxTime += _endTime - _startTime;
                if (dlContactInfo != null) {

                    // A total of "0" leaves the previously reported total unchanged.
                    if (!dlContactInfo.getTotalcount().equals("0")) {
                        SyncOperater.returnData.setiRecvTotalNum(Integer.valueOf(dlContactInfo.getTotalcount()));
                    }
                    // A missing lastkey becomes "-1", so the loop ends after this page.
                    if (dlContactInfo.getLastkey() == null) {
                        lastkey = "-1";
                    } else {
                        lastkey = dlContactInfo.getLastkey();
                    }

                    // An empty page ends the restore with SYNC_ERROR, even when it would have been
                    // the last.
                    if (dlContactInfo.getContactList() == null || dlContactInfo.getContactList().size() == 0) {
                        return SYNC_ERROR;
                    }
                    try {
                        // The counter rises before the task is queued and falls in the task's
                        // finally block, so a failed insert still lets the wait loops below
                        // finish.
                        synchronized (SyncOperater.class) {
                            SyncOperater.asynchronous_operater_contacts_Count++;
                        }
                        // Captured in a final local because dlContactInfo is replaced by the next
                        // page before the task may run.
                        final DownLoadContactInfo pageInfo = dlContactInfo;
                        SyncOperater.threadPoolExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    long istart = System.currentTimeMillis();
                                    // curCount and returnData's receive count are updated from the
                                    // pool thread as pages are inserted.
                                    curCount += pageInfo.getContactList().size();
                                    Map<String, String> map = ContactManager.recoverContact(pageInfo.getContactList(), context.getContentResolver());

                                    SyncOperater.returnData.setiRecvNum(curCount);
                                    long iend = System.currentTimeMillis();
                                    insertTime += (iend - istart);
                                    curKeyVersionIdMap.putAll(map);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    synchronized (SyncOperater.class) {
                                        SyncOperater.asynchronous_operater_contacts_Count--;
                                    }
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return OP_DB_ERROR;
                    }
                }
                // Allow at most one pending insert task before fetching the next page
                while (SyncOperater.asynchronous_operater_contacts_Count > 1) {
                    Thread.sleep(500);
                }
            } while (!lastkey.equals("-1"));
            // Waits, checking every second, until all inserts are done before versions are reset
            // and the mapping is sent.
            while (SyncOperater.asynchronous_operater_contacts_Count != 0) {
                Thread.sleep(1000);
            }
            ContactManager.initVersion(SyncOperater.mContext
                    .getContentResolver(), "version < 0 ");
            String mappingStr = null;
            Map<String, String> contactIdAndVersionMap = new HashMap<String, String>();
            // Sends the mapping in chunks of 1000: 2500 pairs give two requests inside the loop
            // and one for the remaining 500 after it. Only the last reply is parsed for the
            // status.
            for (String curId : curKeyVersionIdMap.keySet()) {
                contactIdAndVersionMap.put(curId, curKeyVersionIdMap.get(curId));
                if (contactIdAndVersionMap.size() == 1000) {
                    mappingStr = HttpApi
                            .sendMapping(this.account.getUsername(),
                                    this.account.getPassword(),
                                    contactIdAndVersionMap, urlStr);
                    contactIdAndVersionMap.clear();
                    if (mappingStr == null) {
                        return HTTP_ERROR;
                    }
                }
            }

            if (contactIdAndVersionMap.size() > 0) {
                mappingStr = HttpApi.sendMapping(this.account
                        .getUsername(), this.account.getPassword(),
                        contactIdAndVersionMap, urlStr);
            }

            // When no pairs were collected mappingStr stays null and HTTP_ERROR is returned.
            if (mappingStr == null) {
                return HTTP_ERROR;
            }
            Map<String, String> result_map = parseReturnXml(mappingStr);

            if (result_map.containsKey("status")) {
                // Only a status of "OK" writes the anchor time, the id/version log, device info
                // and IMEI; any other status is returned as a number.
                if (result_map.get("status").equals("OK")) {
                    FileAdapter.writeSynctime(synctime,
                            FileAdapter.CTAnchorFile);
                    FileAdapter.writePimLogfile(curKeyVersionIdMap);
                    FileAdapter.writeCntdevinfo();
                    FileAdapter.writeImei();
                    return SYNC_SUCCESS;
                } else {
                    res = Integer.valueOf(result_map.get("status"));
                    return res;
                }
            } else {
                return SYNC_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns, so the shared progress data is
            // always cleared.
            SyncOperater.returnData.clear();
        }
        return SYNC_ERROR;

    }

    /**
     * Total milliseconds spent inserting restored pages, summed across calls.
     */
    public static long insertTime = 0l;
    /**
     * Total milliseconds spent parsing downloaded pages, summed across calls.
     */
    public static long saxTime = 0l;
    /**
     * Running count of restored contacts, reset at the start of recoverContact and raised by the
     * pool tasks.
     */
    private int curCount;

    /**
     * Returns the server's backup list, or null on failure; the reason is left in errCode for
     * getErrCode. errCode starts as SYNC_ERROR, so a reply with neither a data element nor a
     * status, or an exception, leaves that value.
     */
    public List<BackupInfo> getBackupInfo() {
        List<BackupInfo> backInfo = null;
        try {
            errCode = SYNC_ERROR;
            StringBuffer resultXML = new StringBuffer();
            String urlStr = this.account.getServer_sync_address() + ":"
                    + this.account.getServer_sync_port() + "/SrvXMLSync";
            String result = HttpApi.getBackUpInfo(this.account.getUsername(),
                    MD5.getMD5ToUpperCase(this.account.getPassword()), urlStr);
            if (result == null) {
                errCode = HTTP_ERROR;
                return backInfo;
            }
            // Unlike the other methods, this checks for the exact "<data>" tag before treating the
            // reply as a list.
            if (!result.contains("<data>")) {
                Map<String, String> result_map = parseReturnXml(result);
                if (result_map.containsKey("status")) {
                    result = result_map.get("status");
                    errCode = Integer.valueOf(result);
                }
            } else {
                resultXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                resultXML.append(result);
                ByteArrayInputStream bo = new ByteArrayInputStream(resultXML
                        .toString().getBytes());
                backInfo = SaxBackupInfoService.getBackupInfos(bo);
                errCode = SYNC_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backInfo;
    }

    /**
     * Reports the code from the most recent getBackupInfo call on any instance.
     */
    public static int getErrCode() {
        return errCode;
    }

    /**
     * Server status numbers are returned through the same int results, so callers compare against
     * these values and against raw statuses alike.
     */
    public final static int TIMEOUT_ERROR = -98;
    public final static int SAX_ERROR = -3;
    public final static int HTTP_ERROR = -4;
    public final static int USERPASSWORD_ERROR = -100;
    public final static int OP_DB_ERROR = -2;
    public final static int MD5_ERROR = -99;
    public final static int SYNC_ERROR = -1;
    public final static int BACKUPINFO_NULL = -113;
    public final static int SYNC_SUCCESS = 0;
    /**
     * Preferences key under which deleteNllContacts stores the break-file path between runs.
     */
    public static final String HAS_SYNC_CONTACTS_FIAL_FILE = "HAS_SYNC_CONTACTS_FIAL";
}
