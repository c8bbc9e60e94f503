/*
 * Extends the platform alert dialog without changing its behavior; its constructors and setView
 * only pass through to the platform class. The nested Builder adds one helper that builds a
 * message with a checkbox beneath it and sets that pair as the dialog's custom view.
 */
package com.fenvatia.aipim.b.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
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
	
	protected AlertDialog(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
    @Override
	public void setView(View view) {
		super.setView(view);
	}
	
	public static class Builder extends android.app.AlertDialog.Builder {

		/**
		 * Kept so setMessageCheckBox can create its child views.
		 */
		private Context context;
		
		public Builder(Context context) {
			super(context);
			this.context = context;
		}

		/**
		 * Both ids are string resources. The listener is attached to the checkbox, so the caller
		 * learns of each toggle as it happens rather than when the dialog closes. The initial
		 * checked state is set before the listener is attached, so it is not reported. The side
		 * padding is 10 raw pixels and is not scaled by density.
		 */
		public void setMessageCheckBox(int messageId, int checkboxMsgId,boolean checked,CompoundButton.OnCheckedChangeListener listener) {
			
	        LinearLayout view = new LinearLayout(this.context);
	        view.setPadding(10, 0, 10, 0);
	        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        view.setLayoutParams(viewParams);
	        view.setOrientation(LinearLayout.VERTICAL);

	        TextView message = new TextView(this.context);
	        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        message.setLayoutParams(messageParams);
	        message.setText(messageId);

	        CheckBox checkBox = new CheckBox(this.context);
	        LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        checkBox.setLayoutParams(checkBoxParams);

	        checkBox.setText(checkboxMsgId);
	        checkBox.setChecked(checked);
	        checkBox.setOnCheckedChangeListener(listener);

	        view.addView(message);
	        view.addView(checkBox);

	        // The two-part layout becomes the dialog body in place of any view set earlier on this
	        // builder.
	        this.setView(view);

	    }	
	}
	
	

}
