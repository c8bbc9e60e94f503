/*
 * Backs up the device's calendar schedules to a server in batches of up to MAX_COUNT, restores
 * them page by page, and fetches the list of backups. In a backup, the first batch is sent with a
 * null backupId, and the id taken from each reply's <backupid> tag goes with the next batch. In a
 * restore, each reply carries a <lastKey> cursor that is sent with the next request, and a lastKey
 * of -1 ends the restore. Any reply without <data> is read as an integer result code. getBackupLog
 * stores its outcome in errorCode, so getErrorCode must be called after it.
 */
package com.ixletra.singlepim;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScheduleSync {
	
	/**
	 * Returned by restoreSchedules when hasCalendarData is false, either before the first page or
	 * between pages.
	 */
	public static final int RESULT_NOT_CALENDAR_ACCOUNT = -11;
	public static final int RESULT_NOT_RESTORE_DATA = -12;
	
	//Schedule同步类
	private ScheduleProvider scheduleProvider;
	private Account account;//同步的账号
	private String url;//网址
	//每次上传的最多schedule数目
	private static final int MAX_COUNT = 50;
	/**
	 * Set only by getBackupLog; it stays 0 until that method has been called.
	 */
	private int errorCode;
	
	public ScheduleSync(Context context, Account account){
		this.scheduleProvider = new ScheduleProvider(context);
		this.account = account;
		this.url = SyncManager.SERVER_SYNC_PORT;
	}
	
	public void setAccount(Account account){
		this.account = account;
		this.url = SyncManager.SERVER_SYNC_PORT;
	}
	
	public int backupSchedules(){
		String backupId = null;
		List<Schedule> schedules = null;
		try
		{
			SyncManager.getInstance().uploadUserLoginInfo("16", "1","日程备份使用频率");
			// API levels below 14 use querySchedules, and later levels use querySchedulesEx. An
			// exception here leaves schedules null, so the method returns -113.
			schedules = Integer.parseInt(Build.VERSION.SDK) < 14 ?
					scheduleProvider.querySchedules() : scheduleProvider.querySchedulesEx();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if(schedules == null || schedules.isEmpty())
			return -113;
		
		int num = schedules.size();
		int count;
		// Ceiling division: 120 schedules give 120/50+1 = 3 batches, covering items 0-50, 50-100
		// and 100-120.
		if(num % MAX_COUNT == 0)
			count = num / MAX_COUNT;
		else
			count = num / MAX_COUNT + 1;
		//创建xml字符串匹配模式
		Pattern pattern = Pattern.compile("^.*<backupid>(.*)</backupid>.*$");
		// The pattern has no DOTALL flag, so a reply that contains a line break fails matches()
		// and the method returns -2.
		try{
			//循环上传calendars数据
			for(int i = 0; i < count; ++i)
			{
				//上传calendars数据
				String result = HttpApi.backupSchedules(account.getUsername(), account.getPassword(),
						backupId, schedules.subList(i * MAX_COUNT, (i + 1 == count ? 
								schedules.size() : (i + 1) * MAX_COUNT)), url);
				//解析result取得backupId
				if (!result.contains("<data>")) {
					// A reply that is not numeric throws NumberFormatException, which the catch
					// below turns into -2.
					return Integer.valueOf(result);
				} else {
					Matcher matcher = pattern.matcher(result);
					if(matcher.matches())
						backupId = matcher.group(1);
					else
						return -2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
		
		// Returned only after every batch has produced a backupId.
		return 1;
	}
	
	public int restoreSchedules(String backupId){
		String lastKey = null;
		//创建xml字符串匹配模式
		Pattern p = Pattern.compile("^.*<lastKey>(.*)</lastKey>.*$", Pattern.DOTALL);
		Pattern p2 = Pattern.compile("^.*</lastKey>(.*)$", Pattern.DOTALL);
		boolean deleted = false;
		try
		{
			SyncManager.getInstance().uploadUserLoginInfo("17", "1", "日程恢复使用频率");

			while (scheduleProvider.hasCalendarData())
			{
				String result = HttpApi.restoreSchedules(
						account.getUsername(), account.getPassword(),
						backupId, lastKey, MAX_COUNT, url);
				// An empty reply falls into the else branch, fails the lastKey match and returns
				// -2.
				if (!StringUtil.isEmpty(result) && !result.contains("<data>"))
				{
					return Integer.valueOf(result);
				}
				else
				{
					Matcher matcher = p.matcher(result);
					if (matcher.matches())
					{
						lastKey = matcher.group(1);
					}
					else
					{
						return -2;
					}

					matcher = p2.matcher(result);
					if (matcher.matches())
					{
						result = matcher.group(1);
					}
					else
					{
						return -2;
					}

					// Puts back the XML declaration and the <data> opening tag that p2 cut off
					// along with the cursor part.
					result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>"
							+ result;

					Log.w("schedule result", result);

					List<Schedule> schedules = SaxScheduleService.getSms(result);
					// A null parse result counts as success.
					if (schedules == null)
						return 1;

					// 删除手机的日程
					if (!deleted)
					{
						scheduleProvider.deleteAllEvent();
						deleted = true;
					}

					// 添加日程到本地
					int ret = Integer.parseInt(Build.VERSION.SDK) < 14 ? scheduleProvider
							.addScheduleEvent(schedules) : scheduleProvider
							.addScheduleEventEx(schedules);
					// Any insert result other than 1 is passed back as is. After a good insert, a
					// lastKey of -1 returns 1, and a non-numeric lastKey throws and gives -2.
					if (ret != 1)
					{
						return ret;
					}
					// lastKey为-1表示已恢复完毕
					if (Integer.valueOf(lastKey) == -1)
						return 1;
				}
			}
			return RESULT_NOT_CALENDAR_ACCOUNT;
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
	}
	
	public List<BackupInfo> getBackupLog()
	{
		// Preset to -2 so that a thrown exception leaves that code behind, and slist stays null
		// unless parsing succeeds.
		errorCode = -2;
		String result = HttpApi.getScheduleBackupLog(
				account.getUsername(), account.getPassword(), url);
		List<BackupInfo> slist = null;
		try
		{
			if(!result.contains("<data>"))
				errorCode = Integer.valueOf(result);
			else
			{
				result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + result;
				slist = SaxBackupInfoService.getBackupInfos
						(new ByteArrayInputStream(result.getBytes()));
				errorCode = 1;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return slist;
	}
	
	public int getErrorCode(){
		return errorCode;
	}
}
