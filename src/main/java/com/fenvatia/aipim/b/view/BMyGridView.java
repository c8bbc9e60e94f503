package com.fenvatia.aipim.b.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class BMyGridView extends GridView {

	public BMyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
