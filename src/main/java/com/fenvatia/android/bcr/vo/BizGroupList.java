/*
 * Plain list of BizGroup links with no added behaviour.
 */
package com.fenvatia.android.bcr.vo;

import java.util.ArrayList;

/**
 * 名片-组多对多关系
 *
 */
public class BizGroupList extends ArrayList<BizGroup> {
	private static final long serialVersionUID = -3768565277777140429L;
}
