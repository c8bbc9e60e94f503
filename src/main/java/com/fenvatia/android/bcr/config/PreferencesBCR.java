/*
 * Reads and writes app preferences in private SharedPreferences, each getter returning a fixed
 * default when its key is absent and each setter committing synchronously. Most keys sit in the
 * "config" file, which LimitCfg also writes, while the identifier under PIN sits alone in the
 * "checkSN" file. The methods are independent of one another, so a value is only visible to a
 * getter after its setter has run.
 */
package com.fenvatia.android.bcr.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存一些偏好设置
 */
public class PreferencesBCR {
    private static final String UI_LANGUAGE         = "ui_language";
    /**保存当前状态*/
    public static final String BCR_CFG = "config";
    public static final String CAMERA_FLASH_MODE = "camera_flash_mode";
    public static final String START_SUCCESS = "bcr_start_success";
    public static final String OCR_SUCCESS = "bcr_ocr_success";
    public static final String MAIN_SORT_TYPE = "bcr_main_sort_type";
    public static final String PRRV = "prrv";
    public static final String FIRST_BOOT = "first";
    /** 保存名片时，是否提示分享我的名片 */
    public static final String BIZCARD_EDIT_SAVE_PROMPT_SHARE_MYCARD = "save_prompt_share_mycard";
    /** 唯一的识别码 */
    public static final String PIN = "SN";
    public static final String BCR_PIN = "checkSN";
    
    public static final String RECOG_DONE            = "recog_done";
    
    /**
     * Returns 0 when no language has been saved.
     */
    public static int getUiLanguage(Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        int lang = sp.getInt(UI_LANGUAGE, 0);
        return lang;
    }
    
    public static void saveUiLanguage(Context ctxt, int lang) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(UI_LANGUAGE, lang);
        editor.commit();
    }
    
    /**
     * Returns null when no flash mode has been saved, so callers must handle null.
     */
    public static String getFlashMode(Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        String imagename = sp.getString(CAMERA_FLASH_MODE, null);
        return  imagename;
    }
    
    public static void saveFlashMode(Context ctxt, String mode) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CAMERA_FLASH_MODE, mode);
        editor.commit();
    }
    
    /**
     * Reads false until saveStartSuccess runs; that method can only store true, and nothing in
     * this class sets the key back to false.
     */
    public static boolean getStartSuccess(final Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        boolean success = sp.getBoolean(START_SUCCESS, false);
        return success;
    }
    
    public static void saveStartSuccess(final Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(START_SUCCESS, true);
        editor.commit();
    }
    
    /**
     * Like the start flag: false until saveOcrSuccess stores true, and never reset here.
     */
    public static boolean getOcrSuccess(final Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        boolean success = sp.getBoolean(OCR_SUCCESS, false);
        return success;
    }
    
    public static void saveOcrSuccess(final Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(OCR_SUCCESS, true);
        editor.commit();
    }
    
    /**
     * Defaults to 4 when no sort type has been saved.
     */
    public static int getSortType(Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        int type = sp.getInt(MAIN_SORT_TYPE, 4);
        return  type;
    }
    
    public static void saveSortType(Context ctxt, int type) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(MAIN_SORT_TYPE, type);
        editor.commit();
    }
    
    /**
     * Stored under the key "prrv"; reads false when absent.
     */
    public static boolean isFeedBack(Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        return sp.getBoolean(PRRV, false);
    }

    public static void setFeedBack(Context ctxt, boolean status) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PRRV, status);
        editor.commit();
    }
    
    /**
     * Reads false when the key is absent; only setFirstBoot changes the stored value.
     */
    public static boolean isFirstBoot(Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        return sp.getBoolean(FIRST_BOOT, false);
    }
    
    public static void setFirstBoot(Context ctxt, boolean first) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FIRST_BOOT, first);
        editor.commit();
    }
    
    /**
     * Reads false until setPromptShareMycard stores a value.
     */
    public static boolean isPromptShareMycard(Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        return sp.getBoolean(BIZCARD_EDIT_SAVE_PROMPT_SHARE_MYCARD, false);
    }
    
    public static void setPromptShareMycard(Context ctxt, boolean bool) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(BIZCARD_EDIT_SAVE_PROMPT_SHARE_MYCARD, bool);
        editor.commit();
    }
    
    /**
     * Reads from the separate "checkSN" file. Both an absent key and a stored empty string come
     * back as the sentinel "nothing", so callers never get an empty string.
     */
    public static String getPIN(Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_PIN, 
                Context.MODE_PRIVATE);
        String pin = sp.getString(PIN, "nothing");
        // 保证不是""
        if ("".equals(pin)) {
            pin = "nothing";
        }
        return pin;
    }
    
    /**
     * Passing null to putString removes the key, and storing "" or "nothing" has the same visible
     * effect: getPIN then returns "nothing" and isPIN returns false.
     */
    public static void setPIN(Context ctxt, String pin) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_PIN, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PIN, pin);
        editor.commit();
    }
    
    /**
     * True only when getPIN returns something other than the sentinel: a missing key or "" gives
     * false, "x" gives true.
     */
    public static boolean isPIN(Context ctxt) {
        boolean nothing = false;
        String pin = getPIN(ctxt);
        if (!"nothing".equals(pin)) {
            nothing = true;
            
        }
        return nothing;
    }
    
    /**
     * Reads false when absent.
     */
    public static boolean isRecogDone(Context ctxt) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        return sp.getBoolean(RECOG_DONE, false);
    }

    public static void setRecogDone(Context ctxt, boolean isRecogDone) {
        SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(RECOG_DONE, isRecogDone);
        editor.commit();
    }
}
