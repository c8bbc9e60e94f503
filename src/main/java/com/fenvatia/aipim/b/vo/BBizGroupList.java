/*
 * A plain ArrayList of BBizGroup rows with no behaviour of its own.
 */
package com.fenvatia.aipim.b.vo;

import java.util.ArrayList;

//名片组表
public class BBizGroupList extends ArrayList<BBizGroup> {
	private static final long serialVersionUID = -3768565277777140429L;
}
