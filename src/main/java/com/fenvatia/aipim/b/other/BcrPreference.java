/*
 * Static getters and savers over SharedPreferences: most keys live in the "bcr_setting" file, and
 * one counter lives in "d_setting". Each getter returns a fixed default when its key was never
 * saved, and each saver writes one key with commit, which writes synchronously. The OCR and
 * key-language savers also push the value into Setting and call Setting.save. Saving an OCR
 * language always rewrites the key language as well.
 */
package com.fenvatia.aipim.b.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvatia.aipim.m.other.Setting;

public class BcrPreference {

    /**
     * Public, so other code can open the same preferences file.
     */
    public static final String BCR_SETTING = "bcr_setting";
    private static final String B_EDIT_STORE = "b_edit_store";
    private static final String B_SET_DIM = "b_set_dim";
    private static final String B_SET_CAMERA = "b_set_camera";
    private static final String B_SET_INVENTION = "b_set_invention";
    private static final String B_SET_SHARE = "b_set_share";
    private static final String FIRST_MIAN = "first_main";
    private static final String B_SET_OCRLANG = "b_set_ocrlang";
    private static final String B_SET_KEYLANG = "b_set_keylang";

    private static final String D_FIRST = "d_first";
    /**
     * A separate file, so clearing bcr_setting leaves the D_FIRST counter intact.
     */
    public static final String D_SETTING = "d_setting";

    public static Boolean getSetdim(Context ctxt) {
        SharedPreferences btnStore = ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        // Defaults to true when never saved.
        Boolean b_dim = btnStore.getBoolean(B_SET_DIM, true);

        return b_dim;
    }

    /**
     * Writes the flag that getSetdim reads back; OldConfigLoad calls this with the blur-detection
     * result.
     */
    public static void saveGetdim(Context context, Boolean lang) {
        SharedPreferences preferences = context.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(B_SET_DIM, lang);
        editor.commit();
    }

    public static Boolean getSetcamera(Context ctxt) {
        SharedPreferences btnStore = ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        // Defaults to false when never saved.
        Boolean b_camera = btnStore.getBoolean(B_SET_CAMERA, false);
        return b_camera;
    }

    public static void saveGetcamera(Context context, Boolean lang) {
        SharedPreferences preferences = context.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(B_SET_CAMERA, lang);
        editor.commit();
    }

    public static int getOcrLang(Context ctxt) {
        SharedPreferences btnStore = ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        // Returns 0 when no OCR language was ever saved.
        int b_ocrlang = btnStore.getInt(B_SET_OCRLANG, 0);
        return b_ocrlang;
    }

    public static void saveOcrLang(Context context, int lang) {
        // Setting is updated and saved first, then the same value is stored in preferences.
        Setting.setOcrLanguage(lang);
        Setting.save();
        SharedPreferences preferences = context.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(B_SET_OCRLANG, lang);
        editor.commit();
        // the key language follows the OCR language
        if (lang == 21) {
            // Only OCR language 21 maps to key language 3; every other value, for example 2 or 31,
            // stores key language 1.
            saveKeyLang(context, 3);
        } else {
            saveKeyLang(context, 1);
        }

    }

    public static int getKeyLang(Context context) {
        SharedPreferences btnStore = context.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        // The default of 1 matches what saveOcrLang writes for any OCR language other than 21.
        int b_keylang = btnStore.getInt(B_SET_KEYLANG, 1);
        return b_keylang;
    }

    public static void saveKeyLang(Context context, int lang) {
        // Also called from saveOcrLang, so the key language is overwritten each time the OCR
        // language is saved.
        Setting.setKeyLanguage(lang);
        Setting.save();
        SharedPreferences preferences = context.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(B_SET_KEYLANG, lang);
        editor.commit();
    }

    public static Boolean getSetinvention(Context ctxt) {
        SharedPreferences btnStore = ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        // Defaults to false; OldConfigLoad writes this from the INVITE tag.
        Boolean b_invention = btnStore.getBoolean(B_SET_INVENTION, false);
        return b_invention;
    }

    public static void saveGetinvention(Context context, Boolean invent) {
        SharedPreferences preferences = context.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(B_SET_INVENTION, invent);
        editor.commit();
    }

    public static Boolean getSetshare(Context ctxt) {
        SharedPreferences btnStore = ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        // Defaults to true when never saved.
        Boolean b_share = btnStore.getBoolean(B_SET_SHARE, true);
        return b_share;
    }

    public static void saveGetshare(Context context, Boolean lang) {
        SharedPreferences preferences = context.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(B_SET_SHARE, lang);
        editor.commit();
    }

    public static Boolean getEditStore(Context ctxt) {
        SharedPreferences btnStore = ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        // Defaults to true; saveStore writes the same key.
        Boolean b_share = btnStore.getBoolean(B_EDIT_STORE, true);
        return b_share;
    }

    public static void saveStore(Context context, Boolean lang) {
        SharedPreferences preferences = context.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(B_EDIT_STORE, lang);
        editor.commit();
    }

    public static int getFirstMain(Context context) {
        SharedPreferences btnStore = context.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        // Defaults to 0 when never saved, and each read is logged at error level.
        int b_first = btnStore.getInt(FIRST_MIAN, 0);
        Log.e("cao", "b_first  " + b_first);
        return b_first;
    }

    public static void saveFirstMain(Context context, int lang) {
        SharedPreferences preferences = context.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(FIRST_MIAN, lang);
        editor.commit();
    }

    public static int getDFirst(Context context) {
        // Reads the d_setting file, not bcr_setting like the other accessors.
        SharedPreferences btnStore = context.getSharedPreferences(D_SETTING, Context.MODE_PRIVATE);
        int b_first = btnStore.getInt(D_FIRST, 0);
        return b_first;
    }

    public static void saveDFirst(Context context, int lang) {
        SharedPreferences preferences = context.getSharedPreferences(D_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(D_FIRST, lang);
        editor.commit();
    }

}
