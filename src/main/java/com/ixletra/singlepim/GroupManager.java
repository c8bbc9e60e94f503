/*
 * Reads and edits the Android contacts provider's group table for the sync code, each helper
 * returning 0 on success and -2 on failure or a caught exception. Queries keep only rows with
 * deleted=0, sorted by id, and fill GroupInfo objects with the row id as luid, the title and the
 * provider's version. getGroupInfoOpLog compares the live rows against the id,version pairs saved
 * in the group log file, so each group is labelled as added, updated or deleted since that file
 * was last written. The write helpers change one row by id, or every row at once.
 */
package com.ixletra.singlepim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Groups;
import android.util.Log;

import java.util.List;

public class GroupManager {
    /**
     * 获取所有联系人组信息
     */
    public static int queryAllGroupInfo(List<GroupInfo> groupinfo, Context context) {
        // Stays -2 unless the cursor is non-null; if an exception is thrown partway through, rows
        // already added stay in the caller's list.
        int returnValue = -2;
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(Groups.CONTENT_URI, new String[] {Groups._ID, Groups.TITLE, Groups.VERSION},
                    "deleted=0", null, Groups._ID + " asc");
            if (null != cur && cur.getCount() >= 0) {
                int idIndex = cur.getColumnIndex(Groups._ID);
                int titleIndex = cur.getColumnIndex(Groups.TITLE);
                int versionIndex = cur.getColumnIndex(Groups.VERSION);
                while (cur.moveToNext()) {
                    GroupInfo g = new GroupInfo();
                    g.setGname(cur.getString(titleIndex));
                    g.setLuid(cur.getString(idIndex));
                    // Every row is labelled as an add, so the whole list can be uploaded unchanged
                    // for slow and backup syncs.
                    g.setType(GroupInfo.TYPE_ADD);
                    g.setVersion(cur.getString(versionIndex));
                    groupinfo.add(g);
                }
                returnValue = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return returnValue;
    }

    /**
     * 与上次记录的组信息比较，得出新增、修改和删除的组
     */
    public static int getGroupInfoOpLog(List<GroupInfo> groupinfo, Context context) {
        int returnValue = -2;
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(Groups.CONTENT_URI, new String[] {Groups._ID, Groups.TITLE, Groups.VERSION},
                    "deleted=0", null, Groups._ID + " asc");
            if (null != cur && cur.getCount() >= 0) {
                int idIndex = cur.getColumnIndex(Groups._ID);
                int titleIndex = cur.getColumnIndex(Groups.TITLE);
                int versionIndex = cur.getColumnIndex(Groups.VERSION);
                int i = 0;
                // The file holds alternating id and version values, each followed by a comma, as
                // written after a finished sync; split drops the trailing empty entry, so
                // "5,3,7,1," gives [5, 3, 7, 1].
                String ids = FileAdapter.readFile(FileAdapter.GroupLogFile);// gid,version;一一对应
                String[] s = new String[0];
                // Sentinel that overwrites a pair once a live group has matched it, so the closing
                // loop only sees ids that are no longer in the provider.
                String Flag = "empty";
                if (!StringUtil.isEmpty(ids)) {
                    s = ids.split(",");
                }
                while (cur.moveToNext()) {
                    boolean isFind = false;
                    GroupInfo g = new GroupInfo();
                    g.setGname(cur.getString(titleIndex));
                    g.setLuid(cur.getString(idIndex));
                    // Steps over pairs: s[i] is an id and s[i + 1] is its stored version.
                    for (i = 0; i < s.length; i += 2) {
                        if (!s[i].equals(Flag)) {
                            if (g.getLuid().equals(s[i])) {
                                isFind = true;
                                // A changed version marks the group as updated; an equal version
                                // only consumes the pair, and nothing is added to the list for an
                                // unchanged group.
                                if (!cur.getString(versionIndex).equals(s[i + 1])) {
                                    g.setType(GroupInfo.TYPE_UPDATE);
                                    groupinfo.add(g);
                                    s[i] = Flag;
                                    s[i + 1] = Flag;
                                    break;
                                } else {
                                    s[i] = Flag;
                                    s[i + 1] = Flag;
                                }
                            }
                        }
                    }
                    // An id missing from the log is a group created after the log was written.
                    if (!isFind) {
                        g.setType(GroupInfo.TYPE_ADD);
                        groupinfo.add(g);
                    }
                }
                // Worked example: log [5, 3, 7, 1] with live groups 5 at version 4 and 8 at
                // version 0 yields update 5 and add 8. This loop then adds delete 7, the only pair
                // left unconsumed. Blank ids are skipped.
                for (i = 0; i < s.length; i += 2) {
                    if (StringUtil.isEmpty(s[i]))
                        continue;
                    if (!s[i].equals(Flag)) {
                        GroupInfo g = new GroupInfo();
                        g.setLuid(s[i]);
                        g.setType(GroupInfo.TYPE_DEL);
                        groupinfo.add(g);
                    }
                }
                returnValue = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return returnValue;
    }

    public static int addGroup(GroupInfo groupinfo, Context context) {
        int returnValue = -2;
        try {
            ContentValues cv = new ContentValues();
            cv.put("title", groupinfo.getGname());
            // The returned row URI ends with the new group id, which becomes the luid so that
            // later mapping and update calls address this row.
            Uri sUri = context.getContentResolver().insert(Groups.CONTENT_URI, cv);
            if (null != sUri) {
                groupinfo.setLuid(sUri.getLastPathSegment());
                returnValue = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public static int delGroup(GroupInfo groupinfo, Context context) {
        int returnValue = -2;
        try {
            int value = context.getContentResolver().delete(Groups.CONTENT_URI, Groups._ID + "=?",
                    new String[] {String.valueOf(groupinfo.getLuid())});
            // Any returned row count, including zero, is taken as success; only -1 or an exception
            // leaves -2.
            if (value != -1) {
                returnValue = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * 删除所有联系人组(恢复)
     */
    public static int delAllGroup(Context context) {
        int returnValue = -2;
        try {
            // A null selection matches every group row; GroupSync calls this for a recover sync
            // before uploading.
            int value = context.getContentResolver().delete(Groups.CONTENT_URI, null, null);
            if (value != -1) {
                returnValue = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public static int updateGroup(GroupInfo groupinfo, Context context) {
        int returnValue = -2;
        try {
            ContentValues cv = new ContentValues();
            cv.put(Groups.TITLE, groupinfo.getGname());
            int value = context.getContentResolver().update(Groups.CONTENT_URI, cv, Groups._ID + "=?",
                    new String[] {String.valueOf(groupinfo.getLuid())});
            // Unlike the delete helpers, an update that touches no row, such as one for an unknown
            // id, returns -2.
            if (value > 0) {
                returnValue = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * 将所有组的version字段置为0
     */
    public static int initGroupVersion(Context context) {
        int returnValue = -2;
        try {
            ContentValues cv = new ContentValues();
            // Selection is null, so every group row gets version 0; any count other than -1 is
            // success.
            cv.put(Groups.VERSION, 0);
            int value = context.getContentResolver().update(Groups.CONTENT_URI, cv, null, null);
            if (value != -1) {
                returnValue = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public static int cancelDel(Context context, GroupInfo g) {
        int returnValue = -2;
        try {
            ContentValues cv = new ContentValues();
            // Clearing the deleted flag brings the row back into the deleted=0 queries above.
            cv.put(Groups.DELETED, 0);
            int value = context.getContentResolver().update(Groups.CONTENT_URI, cv, Groups._ID + "=?",
                    new String[] {String.valueOf(g.getLuid())});
            Log.w("cancelDel", value + "");
            // Returns 0 only when a row with this id was changed.
            if (value > 0) {
                returnValue = 0;
            }
        } catch (Exception e) {
            Log.w("cancelDel", "ERROR");
            e.printStackTrace();
        }
        return returnValue;
    }
}
