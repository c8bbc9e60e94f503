/*
 * Connects the Java side to a native contacts sync library that is loaded when the class is first
 * used. All state is static and shared: the Context set by SyncManager.init, buffers of contact
 * rows waiting to be written, version and info maps keyed by integer, a single-thread executor,
 * and a SyncReturnData holding the latest counters. Buffered rows are written in one batch by
 * flushPartCache. setSyncDatas replaces the stored counters with the values it is given.
 */
package com.ixletra.singlepim;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 同步类
 */
public class SyncOperater {
    static {
        // Runs once, when the class is initialised. If loading fails, the UnsatisfiedLinkError
        // reaches the first caller, such as SyncManager.init.
        System.loadLibrary("HcSyncml_1_0_3");
    }

    public native static void cancelSyncContacts();

    public native static void syncContacts();


    public static void cancelSyncSms() {

    }



    public static void syncSms() {
    }




    private static final String tag = "SyncOperater";

    /**
     * Takes 1 for debug and 0 otherwise, as computed in SyncManager.init.
     */
    public native static void setContentResolver(int isDebug);



    /**
     * Volatile, so that a write from one thread is seen by other threads.
     */
    public static volatile int asynchronous_operater_contacts_Count = 0;
    public static boolean asynchronous_operater_contacts_Error = false;
    /**
     * Each element is one batch of contact rows. flushPartCache writes them through
     * ContactManager.
     */
    public static List<ContentValues[]> contentValues = new ArrayList<ContentValues[]>();
    public static Map<Integer,String[]> contactsVersions = new HashMap<Integer,String[]>();
    public static Map<Integer,String[]> contactsInfos = new HashMap<Integer,String[]>();

    public static void fillCache(String[] p) {
    }

    public static void initCache() {
    }

    /**
     * Does nothing when the buffer is empty. Otherwise it needs mContext to be set, because it
     * uses the context's ContentResolver.
     */
    public static void flushPartCache() {
        LogUtils.printWithLogCat(tag, " flushPartCache begin");
        if (contentValues.size() > 0) {
            ContactManager.insertContactPoolArray(mContext.getContentResolver(), contentValues);
            // Puts in a new list instead of clearing the old one, so the list just given to
            // ContactManager is not changed.
            contentValues = new ArrayList<ContentValues[]>();
        }
        LogUtils.printWithLogCat(tag, " flushPartCache end");
    }

    public static void flushCache() {
        flushPartCache();
    }

    public static List<String[]> IdList = new ArrayList<String[]>();
    public static int IdCount = 50;
    public static boolean needCreateId = false;
    /**
     * One worker thread with an unbounded queue, so tasks run one at a time in the order they were
     * submitted.
     */
    public static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
    public static Context mContext = null;
    /**
     * One shared object that setSyncDatas overwrites each time. Readers see whatever the last call
     * stored.
     */
    public static SyncReturnData returnData = new SyncReturnData();

    /**
     * Copies all fifteen counters into returnData, in the same order as its setters. netTime and
     * syncTime are not touched.
     */
    public static void setSyncDatas(int c_Sync_State,int c_iSendNum,int c_iRecvNum,int c_iSendTotalNum,int c_iRecvTotalNum,
                                    int c_iConflictNum,int c_iErrorNum,int c_iCurTotalNum,int c_iServerUpdateNum,
                                    int c_iServerAddNum,int c_iServerDelNum,int c_iClientUpdateNum,int c_iClientAddNum,
                                    int c_iClientDelNum,int c_reason){
        LogUtils.printWithSystemOut("Static Method c_Sync_State:"+c_Sync_State);
        Log.d("hhhhhhhhhhhhh", "c_iRecvNum:"+c_iRecvNum);
        Log.d("hhhhhhhhhhhhh", "c_iConflictNum:"+c_iConflictNum);
        Log.d("hhhhhhhhhhhhh", "c_reason:"+c_reason);
        Log.d("hhhhhhhhhhhhh", "c_iServerUpdateNum:"+c_iServerUpdateNum);
        Log.d("hhhhhhhhhhhhh", "c_iServerAddNum:"+c_iServerAddNum);
        Log.d("hhhhhhhhhhhhh", "c_iServerDelNum:"+c_iServerDelNum);
        Log.d("hhhhhhhhhhhhh", "c_iClientUpdateNum:"+c_iClientUpdateNum);
        Log.d("hhhhhhhhhhhhh", "c_iClientAddNum:"+c_iClientAddNum);
        Log.d("hhhhhhhhhhhhh", "c_iClientDelNum:"+c_iClientDelNum);
        Log.d("hhhhhhhhhhhhh", "c_iErrorNum:"+c_iErrorNum);
        Log.d("hhhhhhhhhhhhh", c_iSendTotalNum+"<===>"+c_iRecvTotalNum);
        Log.d("hhhhhhhhhhhhh", "<============================>");
        returnData.setSync_State(c_Sync_State);
        returnData.setiSendNum(c_iSendNum);
        returnData.setiRecvNum(c_iRecvNum);
        returnData.setiSendTotalNum(c_iSendTotalNum);
        returnData.setiRecvTotalNum(c_iRecvTotalNum);
        returnData.setiConflictNum(c_iConflictNum);
        returnData.setiErrorNum(c_iErrorNum);
        returnData.setiCurTotalNum(c_iCurTotalNum);
        returnData.setiServerUpdateNum(c_iServerUpdateNum);
        returnData.setiServerAddNum(c_iServerAddNum);
        returnData.setiServerDelNum(c_iServerDelNum);
        returnData.setiClientUpdateNum(c_iClientUpdateNum);
        returnData.setiClientAddNum(c_iClientAddNum);
        returnData.setiClientDelNum(c_iClientDelNum);
        returnData.setReason(c_reason);
    }
}
