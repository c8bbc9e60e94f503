/*
 * A plain Dialog that only applies the Theme_Dialog style when constructed.
 */
package com.fenvatia.android.bcr.views;

import android.app.Dialog;
import android.content.Context;

import scan.bcr.ch.R;

public class ToolBarDialog extends Dialog{

	public ToolBarDialog(Context context) {
		super(context, R.style.Theme_Dialog);
	}
}
