/*
 * Reads and writes calendar events, their attendees and their reminders through the Android
 * calendar content provider, turning rows into Schedule objects and back. The constructor picks
 * the provider URIs by SDK level. querySchedules loads three lookup maps (calendar id to account,
 * event id to attendee email, event id to reminder minutes) and joins them onto each event row,
 * while querySchedulesEx reads the account name straight from the events table. addScheduleEvent
 * inserts the event first, then uses the new event id to write one attendee row and the reminder
 * rows, so the event insert must succeed before the rest. Failures come back as negative int codes
 * or null instead of exceptions.
 */
package com.ixletra.singlepim;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ScheduleProvider {
	private static final String TAG = "CalendarProvider";
	private static final String ID = "_id";
	private static final String EVENT_ID = "event_id";
	private static final String TITLE = "title";
	private static final String LOCATION = "eventLocation";
	private static final String DESCRIPTION = "description";
	private static final String START_TIME = "dtstart";
	private static final String END_TIME = "dtend";
	private static final String ALL_DAY = "allDay";
	private static final String VISIBILITY = "visibility";
	private static final String HAS_ATTENDEE_DATA = "hasAttendeeData";
	private static final String EVENT_TIME_ZONE = "eventTimezone";
	private static final String EVENT_STATUS = "eventStatus";
	private static final String DURATION = "duration";
	private static final String RRULE = "rrule";
	private static final String URL = "url";
	private static final String NAME = "name";
	private static final String HIDDEN = "hidden";
	private static final String SELECTED = "selected";

	/**
	 * Column names from the older calendar provider schema; accountColumn returns SYNC_ACCOUNT on
	 * SDK levels below Ice Cream Sandwich.
	 */
	private static final String SYNC_ACCOUNT = "_sync_account";
	private static final String SYNC_ACCOUNT_TYPE = "_sync_account_type";
	private static final String SYNC_DIRTY = "_sync_dirty";
	private static final String SYNC_EVENTS = "sync_events";
	private static final String SYNC_ID = "_sync_id";
	private static final String SYNC_LOCAL_ID = "_sync_local_id";
	private static final String SYNC_MARK = "_sync_mark";
	private static final String SYNC_TIME = "_sync_time";
	private static final String SYNC_VERSION = "_sync_version";
	private static final String ATTENDEE_EMAIL = "attendeeEmail";
	private static final String ATTENDEE_RELATIONSHIP = "attendeeRelationship";
	private static final String ATTENDEE_TYPE = "attendeeType";
	private static final String ATTENDEE_STATUS = "attendeeStatus";

	private static final String MINUTES = "minutes";
	private static final String HAS_EXTENDED_PROPERTIES = "hasExtendedProperties";
	private static final String HAS_ALARM = "hasAlarm";

	private static final String CALENDAR_ID = "calendar_id";

	private static final String DISPLAY_NAME = "displayName";

	/**
	 * Integer flags written to, and compared against, provider integer columns such as allDay,
	 * hasAlarm and hasAttendeeData.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;

	/**
	 * ISO 8601 duration of 3600 seconds, that is one hour.
	 */
	private static final String DURATION_DEFAULT = "P3600S";
	private static final String RRULE_EVERY_WORKDAY = "FREQ=WEEKLY;WKST=SU;BYDAY=MO,TU,WE,TH,FR"; // 每周工作日
	/**
	 * Not final, and built once when the class loads: the day is read from the clock at that
	 * moment. Loading on the 15th yields BYMONTHDAY=15, and the value stays the same even if the
	 * process keeps running into later days.
	 */
	private static String RRULE_EVERY_MONTH = "FREQ=MONTHLY;WKST=SU;BYMONTHDAY="
			+ Calendar.getInstance().get(Calendar.DAY_OF_MONTH); // 每月同一天
	private static final String RRULE_EVERY_MONTH_THIRD_MONDAY = "FREQ=MONTHLY;WKST=SU;BYDAY=3MO"; // 每月第三个星期一
	private static final String RRULE_EVERY_YEAR = "FREQ=YEARLY;WKST=SU"; // 每年
	private static final String RRULE_EVERY_MONDAY = "FREQ=WEEKLY;WKST=SU;BYDAY=MO"; // 每周一

	// Constants for attendee relationship
	/**
	 * Value for the relationship to an event indicating that there is no
	 * relationship.
	 */
	public static final int ATTENDEE_RELATIONSHIP_NONE = 0;

	/**
	 * Value for the relationship to an event indicating that the
	 * attendee/attendees is participating in the event (no presenter/performer
	 * distinction).
	 */
	public static final int ATTENDEE_RELATIONSHIP_ATTENDEE = 1;

	/** Value for the relationship to an event indicating that the user owns it. */
	public static final int ATTENDEE_RELATIONSHIP_ORGANIZER = 2;

	/**
	 * Value for the relationship to an event indicating that the
	 * attendee/attendees is performing or presenting at the event.
	 */
	public static final int ATTENDEE_RELATIONSHIP_PERFORMER = 3;

	/**
	 * Value for the relationship to an event indicating that the
	 * attendee/attendees is speaking at the event.
	 */
	public static final int ATTENDEE_RELATIONSHIP_SPEAKER = 4;

	// Constants for attendee type
	/** Value for the attendee type indicating that no type has been set. */
	public static final int ATTENDEE_TYPE_NONE = 0;

	/**
	 * Value for the attendee type indicating that the attendee/attendees is
	 * required to be at the event.
	 */
	public static final int ATTENDEE_TYPE_REQUIRED = 1;

	/**
	 * Value for the attendee type indicating that the attendee/attendees is not
	 * required to be at the event.
	 */
	public static final int ATTENDEE_TYPE_OPTIONAL = 2;

	// Constants for attendee status
	/**
	 *  Current attendee status.
	 */
	public static final int ATTENDEE_STATUS_TENTATIVE = 0;
	
	public static final int ATTENDEE_STATUS_CONFIRMED = 1;
	
	public static final int ATTENDEE_STATUS_CANCELED = 2;

	/**
	 * Projection used by getCalAccount; only the _ID and ACCOUNT_NAME columns are read back from
	 * it.
	 */
	public static final String[] EVENT_PROJECTION = new String[] {
			CalendarContract.Calendars._ID,
			CalendarContract.Calendars.ACCOUNT_NAME,
			CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, };

	private ContentResolver contentResolver;
	private Context context;

	/**
	 * Set once in the constructor from the SDK check, so every method in an instance uses the same
	 * provider authority.
	 */
	private final String CALENDAR_URL;
	private final String CALENDAR_EVENT_URL;
	private final String CALENDAR_REMIND_URL;
	private final String CALENDAR_ATTENDESS_URL;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public ScheduleProvider(Context context) {
		contentResolver = context.getContentResolver();
		this.context = context;
		// FROYO is API level 8; devices at that level or above use the com.android.calendar
		// authority, and older ones use the bare calendar authority as coded here.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {// 如果系统版本大于等于8
			CALENDAR_URL = "content://com.android.calendar/calendars";
			CALENDAR_EVENT_URL = "content://com.android.calendar/events";
			CALENDAR_REMIND_URL = "content://com.android.calendar/reminders";
			CALENDAR_ATTENDESS_URL = "content://com.android.calendar/attendees";
		} else {// 如果系统版本小于8
			CALENDAR_URL = "content://calendar/calendars";
			CALENDAR_EVENT_URL = "content://calendar/events";
			CALENDAR_REMIND_URL = "content://calendar/reminders";
			CALENDAR_ATTENDESS_URL = "content://calendar/attendees";
		}
	}

	/**
	 * 查询所有的日程安排
	 * 
	 * @return 日程安排列表，如果发生错误则返回null
	 */
	public List<Schedule> querySchedules() {
		// The three maps are loaded before the events query. Each is null if its own query threw,
		// so each is null-checked before use below.
		Map<Integer, String> calendarAccount = getCalendarMap();
		Map<Integer, String> attendess = getAttendeesMap();
		Map<Integer, List<Integer>> reminders = getReminderMap();
		Cursor cursor = null;
		// The account column goes into the event projection only when the calendar map loaded;
		// otherwise the projection leaves it out.
		if (calendarAccount != null) {
			try {
				// The selection skips rows flagged as deleted. If this filtered query throws, the
				// catch retries with no selection at all, so deleted rows can then appear in the
				// result.
				cursor = contentResolver
						.query(Uri.parse(CALENDAR_EVENT_URL),
								new String[] { ID, accountColumn(), TITLE,
										LOCATION, DESCRIPTION, START_TIME,
										END_TIME, CALENDAR_ID, ALL_DAY,
										DURATION, RRULE }, "deleted = '0'",
								null, null);
			} catch (Exception ex) {
				try {
					if (cursor != null) {
						cursor.close();
					}
					cursor = contentResolver
							.query(Uri.parse(CALENDAR_EVENT_URL),
									new String[] { ID, accountColumn(), TITLE,
											LOCATION, DESCRIPTION, START_TIME,
											END_TIME, CALENDAR_ID, ALL_DAY,
											DURATION, RRULE }, null, null, null);
				} catch (Exception er) {
					er.printStackTrace();
				}
			}
		} else {
			try {
				cursor = contentResolver.query(
						Uri.parse(CALENDAR_EVENT_URL),
						new String[] { ID, TITLE, LOCATION, DESCRIPTION,
								START_TIME, END_TIME, CALENDAR_ID, ALL_DAY,
								DURATION, RRULE }, "deleted = '0'", null, null);
			} catch (Exception ex) {
				try {
					if (cursor != null) {
						cursor.close();
					}
					cursor = contentResolver.query(
							Uri.parse(CALENDAR_EVENT_URL),
							new String[] { ID, TITLE, LOCATION, DESCRIPTION,
									START_TIME, END_TIME, CALENDAR_ID, ALL_DAY,
									DURATION, RRULE }, null, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// isNull also closes an empty cursor, so a query that matches no rows makes this method
		// return null rather than an empty list.
		if (!isNull(cursor)) {
			int idColumn = cursor.getColumnIndex(ID);
			int titleColumn = cursor.getColumnIndex(TITLE);
			int localTionColumn = cursor.getColumnIndex(LOCATION);
			int descColumn = cursor.getColumnIndex(DESCRIPTION);
			int startTimeColumn = cursor.getColumnIndex(START_TIME);
			int endTimeColumn = cursor.getColumnIndex(END_TIME);
			int calendarIdColumn = cursor.getColumnIndex(CALENDAR_ID);
			int allDayIdColumn = cursor.getColumnIndex(ALL_DAY);
			int durationColumn = cursor.getColumnIndex(DURATION);
			int ruleColumn = cursor.getColumnIndex(RRULE);

			List<Schedule> items = new ArrayList<Schedule>();

			while (cursor.moveToNext()) {
				Schedule si = new Schedule();

				// The event id is the key into the attendee and reminder maps, and calendarId is
				// the key into the account map.
				int id = cursor.getInt(idColumn);
				int calendarId = cursor.getInt(calendarIdColumn);
				si.setId(id);
				si.setTitle(cursor.getString(titleColumn));
				si.setLocation(cursor.getString(localTionColumn));
				si.setDescription(cursor.getString(descColumn));
				si.setStartTime(cursor.getLong(startTimeColumn));
				si.setEndTime(cursor.getLong(endTimeColumn));
				si.setAllDay(cursor.getInt(allDayIdColumn) == TRUE);
				si.setDuration(cursor.getString(durationColumn));
				si.setRrule(cursor.getString(ruleColumn));
				if (calendarAccount != null
						&& calendarAccount.containsKey(calendarId)) {
					si.setCalendarAccount(calendarAccount.get(calendarId));
				}
				// An attendee email equal to the calendar's own account is replaced by "", so only
				// someone else's address is kept. Example: account a@x with attendee a@x gives "",
				// while attendee b@x is kept as b@x.
				if (attendess != null && attendess.containsKey(id)) {
					if (!StringUtil.isEmpty(attendess.get(id))
							&& attendess.get(id).equals(
									si.getCalendarAccount())) {
						si.setAttendeeEmail("");
					} else {
						si.setAttendeeEmail(attendess.get(id));
					}
				}
				// Events with no reminder rows keep whatever reminders a new Schedule starts with.
				if (reminders != null && reminders.containsKey(id)) {
					si.setReminders(reminders.get(id));
				}
				items.add(si);
			}

			cursor.close();

			return items;
		}
		return null;
	}

	/**
	 * Uses the CalendarContract events URI and columns directly, with no deleted filter and no
	 * reminder or attendee lookup. The attendee email is set to the event's account name. Errors
	 * are caught and printed, so the result is an empty or partial list and never null.
	 */
	public List<Schedule> querySchedulesEx() {
		List<Schedule> schedules = new ArrayList<Schedule>();
		Cursor cur = null;
		ContentResolver cr = context.getContentResolver();

		try {
			cur = cr.query(CalendarContract.Events.CONTENT_URI, new String[] {
					Events._ID, Events.ACCOUNT_NAME, TITLE, LOCATION,
					DESCRIPTION, START_TIME, END_TIME, ALL_DAY, RRULE,
					DURATION }, null, null, null);

			// If the query returns null, this call throws a NullPointerException, which the catch
			// below turns into an empty result.
			int idColumn = cur.getColumnIndex(CalendarContract.Events._ID);
			int account_name_column = cur.getColumnIndex(Events.ACCOUNT_NAME);
			int titleColumn = cur.getColumnIndex(TITLE);
			int localTionColumn = cur.getColumnIndex(LOCATION);
			int descColumn = cur.getColumnIndex(DESCRIPTION);
			int startTimeColumn = cur.getColumnIndex(START_TIME);
			int endTimeColumn = cur.getColumnIndex(END_TIME);
			int allDayIdColumn = cur.getColumnIndex(ALL_DAY);
			int durationColumn = cur.getColumnIndex(DURATION);
			int ruleColumn = cur.getColumnIndex(RRULE);

			while (cur.moveToNext()) {
				Schedule s = new Schedule();

				int id = cur.getInt(idColumn);
				s.setId(id);
				s.setCalendarAccount(cur.getString(account_name_column));
				s.setTitle(cur.getString(titleColumn));
				s.setLocation(cur.getString(localTionColumn));
				s.setDescription(cur.getString(descColumn));
				s.setStartTime(cur.getLong(startTimeColumn));
				s.setEndTime(cur.getLong(endTimeColumn));
				s.setAllDay(cur.getInt(allDayIdColumn) == TRUE);
				s.setAttendeeEmail(cur.getString(account_name_column));
				s.setDuration(cur.getString(durationColumn));
				s.setRrule(cur.getString(ruleColumn));

				schedules.add(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return schedules;
	}

	/**
	 * 添加日程
	 * 
	 * @param scheduleList
	 *            日程列表
	 * @return 1: 添加成功;
	 * @return -1: eventID 获取失败;
	 * @return -10: 写入数据失败;
	 * @return -11: 没有日历账户
	 * @return -12: 日程对象不能为空
	 * */
	public int addScheduleEvent(List<Schedule> scheduleList) {
		// Return codes: -12 for a null or empty list, -11 when no calendar exists, -1 for a
		// negative event id, -10 when an insert throws, and 1 when the loop finishes.
		if (scheduleList == null || scheduleList.isEmpty()) {
			return -12;
		}
		// hasCalendarData is true only when the calendars table has at least one row.
		boolean hasCalendarAccount = hasCalendarData();
		Map<Integer, String> calendarAccount = getCalendarMap();
		if (!hasCalendarAccount) {
			Log.e(TAG, "没有日历账户");
			return -11;
		}
		// One time zone id, the device default at call time, is stored on every event written by
		// this call.
		String timeZone = TimeZone.getDefault().getID();
		for (Schedule si : scheduleList) {
			if (si == null) {
				continue;
			}
			// Every event is written to calendar id 1, and the default attendee email below is
			// looked up from that same id in calendarAccount.
			int calID = 1;
			ContentValues event = new ContentValues();
			event.put(CALENDAR_ID, calID);
			event.put(TITLE, si.getTitle());
			event.put(LOCATION, si.getLocation());
			event.put(DESCRIPTION, si.getDescription());
			event.put(START_TIME, si.getStartTime());
			event.put(END_TIME, si.getEndTime());
			try {
				event.put(ALL_DAY, si.isAllDay() ? TRUE : FALSE);
				event.put(EVENT_TIME_ZONE, timeZone);

				event.put(DURATION, si.getDuration());
				event.put(RRULE, si.getRrule());

				// hasAlarm and hasExtendedProperties are set only when at least one reminder is
				// given; otherwise those columns are not written.
				List<Integer> reminders = si.getReminders();
				if (reminders != null && !reminders.isEmpty()) {
					event.put(HAS_ALARM, TRUE);
					event.put(HAS_EXTENDED_PROPERTIES, TRUE);
				}

				event.put(HAS_ATTENDEE_DATA, TRUE);
				// The provider returns the URI of the new row, whose last path segment is the new
				// event id.
				Uri resultUri = contentResolver.insert(
						Uri.parse(CALENDAR_EVENT_URL), event);
				// A null URI or a non-numeric segment throws here, and the catch below turns that
				// into -10.
				long eventID = Integer.parseInt(resultUri.getLastPathSegment());
				if (eventID < 0) {
					return -1;
				}

				// The attendee row is tied to the event only through EVENT_ID, so it is written
				// after the event id is known.
				ContentValues attendeesValues = new ContentValues();
				attendeesValues.put(EVENT_ID, eventID);
				attendeesValues.put(ATTENDEE_TYPE, 0); // None(未设置类型)

				// With no attendee email, the row is written as the organizer (relationship 2) who
				// has accepted (status 1), using the calendar's account email, or "" if that is
				// unknown. Otherwise the given email is written as an ordinary attendee
				// (relationship 1) with status 0.
				if (StringUtil.isEmpty(si.getAttendeeEmail())) {
					if (calendarAccount != null
							&& calendarAccount.containsKey(calID)) {
						attendeesValues.put(ATTENDEE_EMAIL,
								calendarAccount.get(calID)); // 与会者
					} else {
						attendeesValues.put(ATTENDEE_EMAIL, "");
					}
					attendeesValues.put(ATTENDEE_STATUS, 1); // 与会者接受邀请
					attendeesValues.put(ATTENDEE_RELATIONSHIP, 2); // 组织者
				} else {
					attendeesValues.put(ATTENDEE_EMAIL, si.getAttendeeEmail()); // 与会者
					attendeesValues.put(ATTENDEE_STATUS, 0); // 没有回应
					attendeesValues.put(ATTENDEE_RELATIONSHIP, 1); // 与会者
				}

				resultUri = contentResolver.insert(
						Uri.parse(CALENDAR_ATTENDESS_URL), attendeesValues);
				@SuppressWarnings("unused")
				String attendeesID = resultUri.getLastPathSegment();

				// 按提醒列表逐条写入提醒的分钟数
				if (reminders != null && !reminders.isEmpty()) {
					// One row is written per reminder, each holding the event id and its minutes
					// value. Example: reminders [10, 30] write two rows, one with 10 and one with
					// 30.
					int count = reminders.size();
					ContentValues reminderValues[] = new ContentValues[count];
					for (int i = 0; i < count; i++) {
						ContentValues contentValues = new ContentValues();
						contentValues.put(EVENT_ID, eventID);
						contentValues.put(MINUTES, reminders.get(i));
						reminderValues[i] = contentValues;
					}

					contentResolver.bulkInsert(
							Uri.parse(CALENDAR_REMIND_URL), reminderValues);
				}
			} catch (Exception e) {
				// Returning here stops the loop, so events and rows already inserted for earlier
				// schedules stay in the provider.
				e.printStackTrace();
				return -10;
			}
		}
		return 1;
	}

	/**
	 * Same return codes as addScheduleEvent, except -1, which this method never returns. No
	 * reminder rows are written here.
	 */
	public int addScheduleEventEx(List<Schedule> scheduleList) {
		if (scheduleList == null || scheduleList.isEmpty()) {
			return -12;
		}
		String timeZone = TimeZone.getDefault().getID();
		for (Schedule si : scheduleList) {
			if (si != null) {
				// The account map is queried again for each schedule. An exception from that query
				// is not caught in this method and reaches the caller.
				Map<String, Long> account = getCalAccount();
				if (account.size() == 0) {
					return -11;
				}
				ContentValues event = new ContentValues();

				// The calendar is chosen by matching the schedule's account name. An unknown or
				// null name falls back to calendar id 1.
				if (account.containsKey(si.getCalendarAccount())) {
					event.put(Events.CALENDAR_ID,
							account.get(si.getCalendarAccount()));
				} else {
					event.put(Events.CALENDAR_ID, 1);
				}
				event.put(Events.TITLE, si.getTitle());
				event.put(Events.EVENT_LOCATION, si.getLocation());
				event.put(Events.DESCRIPTION, si.getDescription());
				event.put(Events.DTSTART, si.getStartTime());
				event.put(Events.DTEND, si.getEndTime());
				event.put(Events.ALL_DAY, si.isAllDay() ? TRUE : FALSE);
				event.put(Events.EVENT_TIMEZONE, timeZone);
				event.put(Events.DURATION, si.getDuration());
				event.put(Events.RRULE, si.getRrule());

				event.put(Events.HAS_ATTENDEE_DATA, 1);

				Uri resultUri;
				long eventID;
				// Any exception from either insert or from parsing the id returns -10, and rows
				// written for earlier schedules remain.
				try {
					resultUri = contentResolver
							.insert(Events.CONTENT_URI, event);
					eventID = Integer.parseInt(resultUri.getLastPathSegment());

					ContentValues attendeesValues = new ContentValues();
					attendeesValues.put(Attendees.EVENT_ID, eventID);
					attendeesValues.put(Attendees.ATTENDEE_EMAIL,
							si.getCalendarAccount()); // 与会者账号
					attendeesValues.put(Attendees.ATTENDEE_NAME,
							si.getCalendarAccount()); // 与会者
														// 昵称
					attendeesValues
							.put(Attendees.ATTENDEE_TYPE, Attendees.TYPE_NONE); // None(未设置类型)
					// Status 1 is the CalendarContract value for an accepted attendee.
					attendeesValues.put(Attendees.ATTENDEE_STATUS,
							1);
					attendeesValues.put(Attendees.ATTENDEE_RELATIONSHIP,
							Attendees.RELATIONSHIP_ATTENDEE);

					resultUri = contentResolver.insert(Attendees.CONTENT_URI,
							attendeesValues);
				} catch (Exception e) {
					e.printStackTrace();
					return -10;
				}
			}
		}
		return 1;
	}

	/*
	 * 返回账户名到日历ID的映射
	 */
	private Map<String, Long> getCalAccount() {
		// Maps each account name to a calendar id. When two calendars share an account name, the
		// one read last overwrites the earlier one. A null cursor gives an empty map, which makes
		// addScheduleEventEx return -11.
		Map<String, Long> map = new HashMap<String, Long>();
		Cursor cur = null;
		ContentResolver cr = this.context.getContentResolver();
		Uri uri = CalendarContract.Calendars.CONTENT_URI;
		cur = cr.query(uri, EVENT_PROJECTION, null, null, null);
		if (cur != null) {
			int PROJECTION_ID_INDEX = cur
					.getColumnIndex(CalendarContract.Calendars._ID);
			int PROJECTION_ACCOUNT_NAME_INDEX = cur
					.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME);
			while (cur.moveToNext()) {
				Long calID = cur.getLong(PROJECTION_ID_INDEX);
				String snsAccount = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
				map.put(snsAccount, calID);
			}
			cur.close();
		}
		return map;
	}

	/**
	 * 删除所有日程
	 * 
	 * @return 删除的行数
	 */
	public int deleteAllEvent() {

		// Stays -1 only if both delete attempts throw; otherwise it holds the number of rows the
		// provider reports as deleted.
		int count = -1;
		try {
			// First deletes only rows not flagged as deleted. If that throws, the retry has no
			// selection and deletes every row at the events URI.
			count = contentResolver.delete(Uri.parse(CALENDAR_EVENT_URL),
					"deleted = '0'", null);
		} catch (Exception ex) {
			try {
				count = contentResolver.delete(Uri.parse(CALENDAR_EVENT_URL),
						null, null);
			} catch (Exception e) {
				Log.e(TAG, "delete events failed", e);
			}
		}

		Log.v("CalendarProvider", "del count = " + count);
		return count;
	}

	/**
	 * 获取日历的MAP对象
	 * 
	 * @return map
	 */
	private Map<Integer, String> getCalendarMap() {
		// Returns an empty map when no calendars exist, and null only when the query or reading
		// the rows throws.
		Cursor cursor = null;
		try {
			Uri calendars = Uri.parse(CALENDAR_URL);

			cursor = contentResolver.query(calendars, new String[] { ID,
					accountColumn() }, null, null, null);

			Map<Integer, String> ret = new HashMap<Integer, String>();

			if (!isNull(cursor)) {
				int idColumn = cursor.getColumnIndex(ID);
				int sync_account = cursor.getColumnIndex(accountColumn());

				// Key is the calendar row id and value is its account name, read from the column
				// picked by accountColumn.
				while (cursor.moveToNext()) {
					ret.put(cursor.getInt(idColumn),
							cursor.getString(sync_account));
				}
			}

			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * 获取attendees的MAP对象
	 * 
	 * @return map
	 */
	private Map<Integer, String> getAttendeesMap() {
		// Keyed by event id, so when an event has several attendees, only the email of the last
		// row read is kept. Returns null if the query throws.
		Cursor cursor = null;
		try {

			cursor = contentResolver.query(
					Uri.parse(CALENDAR_ATTENDESS_URL), new String[] { ID,
							EVENT_ID, ATTENDEE_EMAIL }, "", null, null);

			Map<Integer, String> ret = new HashMap<Integer, String>();

			if (!isNull(cursor)) {
				int idColumn = cursor.getColumnIndex(EVENT_ID);
				int sync_account = cursor.getColumnIndex(ATTENDEE_EMAIL);

				while (cursor.moveToNext()) {
					ret.put(cursor.getInt(idColumn),
							cursor.getString(sync_account));
				}
			}

			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * 获取reminders的MAP对象
	 * 
	 * @return map
	 */
	private Map<Integer, List<Integer>> getReminderMap() {
		// Collects all reminder minutes for each event id, in the order the cursor returns them.
		// Returns an empty map when there are no rows, and null on an exception.
		Cursor cursor = null;
		try {
			Map<Integer, List<Integer>> ret = new HashMap<Integer, List<Integer>>();

			cursor = contentResolver.query(
					Uri.parse(CALENDAR_REMIND_URL), new String[] { ID,
							EVENT_ID, MINUTES }, null, null, null);

			if (!isNull(cursor)) {
				int eventIdColumn = cursor.getColumnIndex(EVENT_ID);
				int minutesColumn = cursor.getColumnIndex(MINUTES);

				while (cursor.moveToNext()) {
					int eventId = cursor.getInt(eventIdColumn);
					// The list for an event is created the first time its id appears, and later
					// rows for the same event are appended to it.
					if (!ret.containsKey(eventId)) {
						ret.put(eventId, new ArrayList<Integer>());
					}
					ret.get(eventId).add(cursor.getInt(minutesColumn));
				}
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * 是否有日历账户
	 * 
	 * @return boolean false没有账户 true有账户
	 */
	public boolean hasCalendarData() {
		// Returns false when the query throws, returns null or returns no rows, and true when at
		// least one calendar row exists.
		Cursor cursor = null;
		try {
			Uri calendars = Uri.parse(CALENDAR_URL);

			cursor = contentResolver.query(calendars, new String[] { ID }, null,
					null, null);

			if (isNull(cursor)) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * On Ice Cream Sandwich and above, the account is read from CalendarContract's ACCOUNT_NAME
	 * column; on older levels, from _sync_account.
	 */
	private static String accountColumn() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				? CalendarContract.Calendars.ACCOUNT_NAME : SYNC_ACCOUNT;
	}

	/**
	 * 检查cursor是否为空
	 * 
	 * @param cursor
	 * @return boolean true为空 false不为空
	 */
	private boolean isNull(Cursor cursor) {
		// Returns true for a null cursor and for an empty one, and also closes the empty cursor,
		// so callers must not read from a cursor after this returns true.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				return false;
			} else {
				cursor.close();
				return true;
			}
		}
		return true;
	}
}
