package com.fenvatia.aipim.b.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门及其下属成员
 */
public class BDepartment {
	/** 部门名 */
	public String name;
	/** 部门成员 */
	public List<MoaContact> contacts = new ArrayList<MoaContact>();

	public static class MoaContact {
		private String name;
		private String username;

		public MoaContact(String name, String username) {
			this.name = name;
			this.username = username;
		}

		public String getName() {
			return name;
		}

		public String getUsername() {
			return username;
		}
	}
}
