package com.ixletra.singlepim;

/**
 * 服务器上的一次备份（备份id，备份时间，条数）
 */
public class BackupInfo {
	public String backupid;
	public String time;
	public String count;
}
