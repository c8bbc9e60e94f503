/*
 * Tracks, in private SharedPreferences, how many cards have been saved and how many downloads have
 * been counted, and decides whether another save is allowed under a fixed limit of 30. The
 * counters sit in the "config" file, which PreferencesBCR also uses, while per-package app
 * statuses and the server-operation flag sit in "limit_apps". Each setter writes through an editor
 * and commits synchronously, and the add helpers read the current value before writing the sum
 * back.
 */
package com.fenvatia.android.bcr.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvatia.android.bcr.other.Setting;

/**
 * 名片保存数量的限制.
 */
public class LimitCfg {
    /**保存当前状态*/
    public static final String BCR_CFG = "config";
    /**注册的app的名字*/
    public static final String LIMIT_CFG = "limit_apps";
    /**已保存的数量*/
    private static final String LIMIT_SAVE_COUNT = "limit_save_count";
    /**
     * Prepended to a package name to form that package's status key, e.g. package "a.b" is stored
     * under "limit_app_a.b".
     */
    public static final String PREFIX = "limit_app_";
    public static final String LIMIT_DOWNLOAD_COUNT = "limit_download_count";
    /**服务器操作的状态*/
    public static final String SRVOPERATE_STATUS = "srvoperate_status";
    
    /**
     * Returned for a package with no stored entry; the other three values are the ones addApp and
     * setAppStatus write.
     */
    public static final int APP_STATUS_NONE = -1;
    public static final int APP_STATUS_ADD = 0;
    public static final int APP_STATUS_INSTALLED = 1;
    public static final int APP_STATUS_DONE = 2;
    
    public static int getSaveCount(Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        int count = sp.getInt(LIMIT_SAVE_COUNT, 0);
        return count;
    }
    
    public static void setSaveCount(Context ctxt, int count) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(LIMIT_SAVE_COUNT, count);
        editor.commit();
    }
    
    public static int getDownloadCount(Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        int count = sp.getInt(LIMIT_DOWNLOAD_COUNT, 0);
        return count;
    }
    
    public static void setDownloadCount(Context ctxt, int count) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(LIMIT_DOWNLOAD_COUNT, count);
        editor.commit();
    }
    
    /**
     * Slots left under the limit of 30, clamped at 0: 12 saved gives 18, 35 saved gives 0. Unlike
     * haveSave, this ignores the download count and the unlock state.
     */
    public static int remainCount(Context ctxt) {
        int remain = 30 - getSaveCount(ctxt);
        if (remain < 0) {
            remain = 0;
        }
        return remain;
    }
    
    /**
     * Allows one more save while the saved count plus one stays at or below 30 (29 saved is
     * allowed, 30 falls through). Past the limit, 3 or more downloads or Setting.isUnlock() still
     * allow it.
     */
    public static boolean haveSave(Context ctxt) {
        boolean ret = true;
        if (getSaveCount(ctxt) + 1 <= 30) {
            // 没有超过最大保存限制
            ret = true;
        } else {
            if (getDownloadCount(ctxt) >= 3) {
                // 下载次数已达到要求
                ret = true;
            } else if (Setting.isUnlock()) {
                // 已经解锁
                ret = true;
            } else {
                ret = false;
            }
        }
        
        return ret;
    }
    
    /**
     * Same rule for a batch judged as a whole: with 25 saved and count 6, 31 exceeds 30, so the
     * batch passes only through the download count or the unlock state.
     */
    public static boolean haveSave(Context ctxt, int count) {
        boolean ret = true;
        if (getSaveCount(ctxt) + count <= 30) {
            // 没有超过最大保存限制
            ret = true;
        } else {
            if (getDownloadCount(ctxt) >= 3) {
                // 下载次数已达到要求
                ret = true;
            } else if (Setting.isUnlock()) {
                // 已经解锁
                ret = true;
            } else {
                ret = false;
            }
        }
        
        return ret;
    }
    
    /**
     * These helpers only add to the counter and never check the limit, so callers must ask
     * haveSave first.
     */
    public static void addSaveCount(Context ctxt) {
        setSaveCount(ctxt, getSaveCount(ctxt) + 1);
    }
    
    public static void addSaveCount(Context ctxt, int count) {
        setSaveCount(ctxt, getSaveCount(ctxt) + count);
    }
    
    public static void addDownloadCount(Context ctxt) {
        setDownloadCount(ctxt, getDownloadCount(ctxt) + 1);
    }
    
    /**
     * Only APP_STATUS_INSTALLED is left untouched, so a package already at APP_STATUS_DONE is set
     * back to APP_STATUS_ADD.
     */
    public static void addApp(Context ctxt, String pkg) {
        SharedPreferences sp = ctxt.getSharedPreferences(LIMIT_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // 未安装时标记为已添加
        if (getAppStatus(ctxt, pkg) != APP_STATUS_INSTALLED) {
            editor.putInt(PREFIX + pkg, APP_STATUS_ADD);
        }
        editor.commit();
    }
    
    public static void setAppStatus(final Context ctxt, final String pkg, int status) {
        SharedPreferences sp = ctxt.getSharedPreferences(LIMIT_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREFIX + pkg, status);
        editor.commit();
    }
    
    /**
     * A package never recorded reads as APP_STATUS_NONE (-1).
     */
    public static int getAppStatus(final Context ctxt, final String pkg) {
        SharedPreferences sp = ctxt.getSharedPreferences(LIMIT_CFG, 
                Context.MODE_PRIVATE);
        int status = sp.getInt(PREFIX + pkg, APP_STATUS_NONE);
        return status;
    }
    
    public static boolean isAppDone(final Context ctxt, final String pkg) {
        return getAppStatus(ctxt, pkg) == APP_STATUS_DONE;
    }
    
    /**
     * Reads false until setSrvOperateStatus has stored a value.
     */
    public static boolean getSrvOperateStatus(final Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(LIMIT_CFG, 
                Context.MODE_PRIVATE);
        boolean status = sp.getBoolean(SRVOPERATE_STATUS, false);
        return status;
    }
    
    public static void setSrvOperateStatus(final Context ctxt, boolean status) {
        SharedPreferences sp = ctxt.getSharedPreferences(LIMIT_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SRVOPERATE_STATUS, status);
        editor.commit();
    }
}
