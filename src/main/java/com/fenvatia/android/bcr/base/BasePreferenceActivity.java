/*
 * Base preference screen that makes the list's cache color hint transparent, adds bottom padding
 * to the list, keeps the screen on, keeps the soft keyboard hidden and reapplies the saved UI
 * language.
 */
package com.fenvatia.android.bcr.base;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;
import android.widget.ListView;

import com.fenvatia.aipim.m.base.App;

public class BasePreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lv = getListView();
        lv.setCacheColorHint(0); //android.R.color.transparent
        // setPadding takes raw pixels, so the 65-pixel gap looks smaller on denser screens.
        lv.setPadding(0, 0, 0, 65);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        App.updateUiLang(getBaseContext());
    }
}
