/*
 * Runs one round of contact-group sync with the server over the SrvXMLSync endpoint, which is
 * built from the account's address and port. groupSyncBegin sends the stored anchor, the last sync
 * time, and gets back the sync type. groupSync then gathers local groups for that type with
 * GroupManager, posts them, applies the groups the server returns, and reports the local ids of
 * newly created groups back to the server. Only when that succeeds does it save the new anchor and
 * rewrite the group log that the next SYNC round diffs against.
 */
package com.ixletra.singlepim;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 联系人组资料同步操作类
 * 
 */
public class GroupSync {
    /** 慢同步 **/
    public static final int SLOW_SYNC = 201;
    /** 备份同步 **/
    public static final int BACKUP_SYNC = 202;
    /** 恢复同步 **/
    public static final int RECOVER_SYNC = 203;
    /** 同步 **/
    public static final int SYNC = 200;
    private Context context;
    private Account account;

    public GroupSync(Context context, Account account) {
        this.context = context;
        this.account = account;
    }

    /**
     * 向服务器获取组同步类型
     */
    public int groupSyncBegin() {
        // -4 is returned only for an empty server reply; a reply with neither tag, a non-numeric
        // value or an exception all end in -1.
        int syncValue = -4;
        try {
            String Anchor = FileAdapter.readFile(FileAdapter.GroupAnchorFile);
            if (StringUtil.isEmpty(Anchor)) {
                // With no stored anchor the server is sent 0.
                Anchor = "0";
            }
            String timemachineUrl = account.getServer_sync_address() + ":" + account.getServer_sync_port() + "/SrvXMLSync";
            // The password is sent as its uppercase MD5 hash.
            String result = HttpApi.getGroupSyncType(Anchor, account.getUsername(), MD5.getMD5ToUpperCase(account.getPassword()),
                    timemachineUrl);
            if (StringUtil.isEmpty(result)) {
                SyncOperater.returnData.setReason(-4);
                return syncValue;
            }
         
            Map<String, String> map = parseReturnXml(result);
            // synctype wins over status when both are present; either is parsed as an integer,
            // which throws for non-numeric text and ends in -1.
            if (map.containsKey("synctype")) {
                return Integer.valueOf(map.get("synctype"));
            } else if (map.containsKey("status")) {
                return Integer.valueOf(map.get("status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 按同步类型进行组同步
     * 
     * @return 0代表同步成功，否则代表异常码
     */
    public int groupSync(int synctype, String backupid) {
        try {
            List<GroupInfo> groups = new ArrayList<GroupInfo>();
            // Picks the local groups to upload. Slow and backup syncs send every group as an add,
            // SYNC sends only the changes since the saved log, and recover clears all local
            // groups. Recover and any other type upload an empty list.
            switch (synctype) {
                case SLOW_SYNC:
                    GroupManager.queryAllGroupInfo(groups, context);
                    break;
                case BACKUP_SYNC:
                    GroupManager.queryAllGroupInfo(groups, context);
                    break;
                case RECOVER_SYNC:
                    GroupManager.delAllGroup(context);
                    break;
                case SYNC:
                    GroupManager.getGroupInfoOpLog(groups, context);
                    break;
                default:
                    break;
            }
            String timemachineUrl = account.getServer_sync_address() + ":" + account.getServer_sync_port() + "/SrvXMLSync";
            // Sent with the request, and saved as the anchor only if the round completes.
            Long synctime = System.currentTimeMillis();
            String result = HttpApi.groupSync(account.getUsername(), MD5.getMD5ToUpperCase(account.getPassword()), synctype + "",
                    groups, synctime, backupid, timemachineUrl);
            if (!StringUtil.isEmpty(result)) {
                Map<String, String> map;
                // 响应中没有数据时，按返回的状态结束
                if (!result.contains("<data>")) {
                    map = parseReturnXml(result);
                    if (map.containsKey("status")) {
                        return Integer.valueOf(map.get("status"));
                    }
                }
                StringBuffer resultXml = new StringBuffer();
                // Puts an XML declaration before the reply and hands the result to the group
                // parser.
                resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(result);
                List<GroupInfo> groupinfo = SaxGroupInfoService.getGroupInfo(resultXml.toString());
                List<GroupInfo> addGroup = new ArrayList<GroupInfo>();

                // 按服务器下发的类型增加、删除或修改本地组
                for (int i = 0; i < groupinfo.size(); i++) {
                    // addGroup writes the new local id into the same GroupInfo, so the objects
                    // collected here carry the luid the mapping upload needs.
                    if (groupinfo.get(i).getType().equals(GroupInfo.TYPE_ADD)) {
                        int res = GroupManager.addGroup(groupinfo.get(i), context);
                        if (res != 0) {
                            return -2;
                        } else {
                            addGroup.add(groupinfo.get(i));
                        }
                    } else if (groupinfo.get(i).getType().equals(GroupInfo.TYPE_DEL)) {
                        // The group's contact ids, mapped to versions, are read before the group
                        // row is deleted; after a successful delete, each contact gets that
                        // version through setContactVersion.
                        Map<String, String> idmap = ContactManager.getContactIdByGroupId(groupinfo.get(i), context);
                        int res = GroupManager.delGroup(groupinfo.get(i), context);
                        if (res != 0) {
                            SyncOperater.returnData.setReason(-2);
                            return -2;
                        } else {
                            Iterator<String> iter = idmap.keySet().iterator();
                            while (iter.hasNext()) {
                                String cId = iter.next();
                                ContactManager.setContactVersion(context, Integer.valueOf(idmap.get(cId)), cId);
                            }
                        }
                    } else if (groupinfo.get(i).getType().equals(GroupInfo.TYPE_UPDATE)) {
                        int res = GroupManager.updateGroup(groupinfo.get(i), context);
                        if (res != 0) {
                            SyncOperater.returnData.setReason(-2);
                            return -2;
                        }
                    }
                }

                // 如果增加的组数量为0
                if (addGroup.size() == 0) {
                    // 记录本次同步时间
                    FileAdapter.writeGroupSynctime(synctime, FileAdapter.GroupAnchorFile);
                    // 调用增删改之后，重新写入gid,version
                    StringBuffer gidSB = new StringBuffer();
                    // The log is rebuilt from a fresh query after the server's changes are
                    // applied, so it holds their current versions and the next SYNC round does not
                    // report them back as local edits; each group is written as "id,version,".
                    List<GroupInfo> group = new ArrayList<GroupInfo>();
                    GroupManager.queryAllGroupInfo(group, context);
                    for (GroupInfo gi : group) {
                        gidSB.append(gi.getLuid()).append(",").append(gi.getVersion()).append(",");
                    }
                    FileAdapter.writeFile(FileAdapter.GroupLogFile, gidSB.toString());
                } else {
                    // New groups need their local ids sent back; the anchor and log are saved only
                    // when this call returns status OK.
                    String s = HttpApi.sendGroupMapping(account.getUsername(), MD5.getMD5ToUpperCase(account.getPassword()), addGroup,
                            timemachineUrl);
                    if (StringUtil.isEmpty(s)) {
                        return -4;
                    }
                    map = parseReturnXml(s);
                    if (map.containsKey("status")) {
                        if (map.get("status").equals("OK")) {
                            // 记录本次同步时间
                            FileAdapter.writeGroupSynctime(synctime, FileAdapter.GroupAnchorFile);
                            // 调用增删改之后，重新写入gid,version
                            StringBuffer gidSB = new StringBuffer();
                            List<GroupInfo> group = new ArrayList<GroupInfo>();
                            GroupManager.queryAllGroupInfo(group, context);
                            for (GroupInfo gi : group) {
                                gidSB.append(gi.getLuid()).append(",").append(gi.getVersion()).append(",");
                            }
                            FileAdapter.writeFile(FileAdapter.GroupLogFile, gidSB.toString());
                        } else {
                            // Any status other than OK is treated as a numeric error code;
                            // non-numeric text throws, and the round ends with -1.
                            SyncOperater.returnData.setReason(Integer.valueOf(map.get("status")));
                            return Integer.valueOf(map.get("status"));
                        }
                    } else {
                        SyncOperater.returnData.setReason(-4);
                        return -4;
                    }
                }

            } else {
                SyncOperater.returnData.setReason(-4);
                return -4;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from parsing or integer conversion, ends the round with
            // reason and result -1.
            SyncOperater.returnData.setReason(-1);
            return -1;
        }
        return 0;
    }

    /**
     * 解析返回xml
     */
    private Map<String, String> parseReturnXml(String doc) {
        // Collects the text of status and synctype elements at any depth. A later element of the
        // same name overwrites an earlier one, and a parse error returns whatever was read before
        // it.
        Map<String, String> resultMap = new HashMap<String, String>();
        XmlPullParser xmlParser = Xml.newPullParser();
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(doc.getBytes());

            // doc.getBytes() uses the platform charset, while the parser is told the input is
            // UTF-8.
            xmlParser.setInput(is, "utf-8");
            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if ("status".equals(xmlParser.getName())) {
                            resultMap.put("status", xmlParser.nextText());
                        } else if ("synctype".equals(xmlParser.getName())) {
                            resultMap.put("synctype", xmlParser.nextText());
                        }
                        break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultMap;
    }
}
