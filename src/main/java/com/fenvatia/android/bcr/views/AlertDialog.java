/*
 * Gives the platform alert dialog a builder that can fill the dialog body with a line of text
 * above a checkbox. The dialog subclass only passes its constructors and setView through to the
 * platform class. The Builder keeps its own Context so that it can create the content views
 * itself.
 */
package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog extends android.app.AlertDialog {
	protected AlertDialog(Context context) {
		super(context);
	}

	protected AlertDialog(Context context, int theme) {
		super(context, theme);
	}

	protected AlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public void setView(View view) {
		super.setView(view);
	}

	static public class Builder extends android.app.AlertDialog.Builder {
		/**
		 * Kept because the content views in setMessageCheckBox are created with the same context
		 * the builder was made with.
		 */
		private Context mContext;

		public Builder(Context context) {
			super(context);
			mContext = context;
		}

		/**
		 * Shows a message with a checkbox below it as the dialog content.
		 */
		public void setMessageCheckBox(int messageId, int checkboxMsgId,
				boolean checked, CompoundButton.OnCheckedChangeListener mLsnChkBox) {
			// A vertical container stacks the message over the checkbox, each stretched to the
			// full width.
			LinearLayout mLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// These padding values are raw pixels, not dp, so the side gap shrinks on denser
			// screens.
			mLayout.setPadding(10, 0, 10, 0);
			mLayout.setLayoutParams(params);
			mLayout.setOrientation(LinearLayout.VERTICAL);

			TextView mTxv = new TextView(mContext);
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			mTxv.setLayoutParams(params);
			mTxv.setText(messageId);

			CheckBox mChkbox = new CheckBox(mContext);
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			mChkbox.setLayoutParams(params);
			mChkbox.setText(checkboxMsgId);
			// The initial state is applied before the listener is attached, so setting it does not
			// call the listener; only later user toggles do.
			mChkbox.setChecked(checked);
			mChkbox.setOnCheckedChangeListener(mLsnChkBox);

			mLayout.addView(mTxv);
			mLayout.addView(mChkbox);

			// Replaces any content view set earlier on this builder.
			setView(mLayout);
		}
	}
}
