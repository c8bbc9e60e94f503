/*
 * A Dialog fixed to the app's myDialogTheme style.
 */
package com.fenvatia.aipim.b.view;

import android.app.Dialog;
import android.content.Context;

import scan.bcr.ch.R;

public class ToolBarDialog extends Dialog {
    public ToolBarDialog(Context context) {
        super(context, R.style.myDialogTheme);
    }
}
