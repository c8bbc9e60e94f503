package com.ixletra.singlepim;

/**
 * 同步帐号信息
 */
public class Account {
	private String db_name;
	private String username;
	private String password;
	private String server_sync_address;
	private String server_sync_port;
	private String server_web_address;
	private String account_name;

	public void setDb_name(String db_name) {
		this.db_name = db_name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServer_sync_address() {
		return server_sync_address;
	}

	public void setServer_sync_address(String server_sync_address) {
		this.server_sync_address = server_sync_address;
	}

	public String getServer_sync_port() {
		return server_sync_port;
	}

	public void setServer_sync_port(String server_sync_port) {
		this.server_sync_port = server_sync_port;
	}

	public void setServer_web_address(String server_web_address) {
		this.server_web_address = server_web_address;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}
}
