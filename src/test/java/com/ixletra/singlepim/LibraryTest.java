package com.ixletra.singlepim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.fenvatia.aipim.m.config.MSyncConfig;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.CardFixture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import local.server.LibraryCalls;
import local.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The sync library's own calls (backups, group sync, account calls, push polling) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private static final Uri SMS = Uri.parse("content://sms/");

	private Context context;
	private ContentResolver resolver;
	private ContentProvider phone;

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		CardFixture.resetStore();
		CardFixture.connectWifi(context);
		phone = Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
		for (String authority : new String[] { "sms", "mms-sms", CalendarContract.AUTHORITY }) {
			ShadowContentResolver.registerProviderInternal(authority, phone);
		}
	}

	@After
	public void tearDown() {
		phone.shutdown();
	}

	/** Makes the user the library's account (the 5-argument init, polling push messages hourly after a first poll) and registers it. */
	private SyncManager login(String user, String password) {
		SyncManager manager = SyncManager.getInstance();
		Account account = new Account();
		account.setUsername(user);
		account.setPassword(password);
		account.setServer_sync_address("http://www.cardsync.example");
		account.setServer_sync_port("8010");
		assertTrue(manager.init(false, context, account, "0", 3600000));
		manager.registerAccount(user, "pw", user, user + "@mail.example", "http://www.cardsync.example", "Nick" + user);
		return manager;
	}

	@Test
	public void contactBackupIsListedRestoredWithItsGroupAndNamesLikelyFriends() throws Exception {
		ContactsSync contacts = login("13900000001", "pw").getContactsSync();
		// the contacts backed up are those of the account's cards
		long id = BizcardManager.get(context).getWritableDatabase().insert(BizcardManager.TB_BIZCARD, null,
				values("PIM_USER", MSyncConfig.getUserName(context)));
		long group = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, values(Groups.TITLE, "Friends")));
		resolver.insert(RawContacts.CONTENT_URI, values(RawContacts._ID, id));
		resolver.insert(Data.CONTENT_URI, values(Data.RAW_CONTACT_ID, id, Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE,
				StructuredName.GIVEN_NAME, "Lei", StructuredName.FAMILY_NAME, "Li"));
		resolver.insert(Data.CONTENT_URI, values(Data.RAW_CONTACT_ID, id, Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE,
				Phone.NUMBER, "13900000002", Phone.TYPE, Phone.TYPE_MOBILE));
		resolver.insert(Data.CONTENT_URI, values(Data.RAW_CONTACT_ID, id, Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE,
				GroupMembership.GROUP_ROW_ID, group));

		assertEquals(ContactsSync.SYNC_SUCCESS, contacts.backupContact());
		List<BackupInfo> backups = contacts.getBackupInfo();
		assertEquals("1", backups.get(0).count);
		resolver.delete(Data.CONTENT_URI, null, null);
		resolver.delete(RawContacts.CONTENT_URI, null, null);
		assertEquals(ContactsSync.SYNC_SUCCESS, contacts.recoverContact(backups.get(0).backupid));
		// the group is made anew (another id) and the contact is a member of it again
		assertEquals(List.of("2|Friends"), rows(Groups.CONTENT_URI, Groups._ID, Groups.TITLE));
		assertEquals(List.of(GroupMembership.CONTENT_ITEM_TYPE + "|2|null|null", StructuredName.CONTENT_ITEM_TYPE + "|null|Lei|Li",
				Phone.CONTENT_ITEM_TYPE + "|13900000002|2|null"), rows(Data.CONTENT_URI, Data.MIMETYPE, "data1", "data2", "data3"));

		// the contact's own number signs up: the backup names its owner a likely friend
		List<MaybePeopleInfo> friends = login("13900000002", "pw").getLikelyFriendsInfo(null);
		assertEquals("13900000001", friends.get(0).userId);
		assertEquals("Nick13900000001", friends.get(0).userName);
	}

	@Test
	public void contactsBackUpPastABirthdayWithoutYear() {
		ContactsSync contacts = login("13900000003", "pw").getContactsSync();
		for (String name : new String[] { "Lei", "Mei" }) {
			long id = BizcardManager.get(context).getWritableDatabase().insert(BizcardManager.TB_BIZCARD, null,
					values("PIM_USER", MSyncConfig.getUserName(context)));
			resolver.insert(RawContacts.CONTENT_URI, values(RawContacts._ID, id));
			resolver.insert(Data.CONTENT_URI, values(Data.RAW_CONTACT_ID, id, Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE,
					StructuredName.GIVEN_NAME, name));
			// the first one's birthday is kept without its year, as the phone's contacts keep it
			if (name.equals("Lei")) {
				resolver.insert(Data.CONTENT_URI, values(Data.RAW_CONTACT_ID, id, Data.MIMETYPE, Event.CONTENT_ITEM_TYPE,
						Event.START_DATE, "--05-12", Event.TYPE, Event.TYPE_BIRTHDAY));
			}
		}
		assertEquals(ContactsSync.SYNC_SUCCESS, contacts.backupContact());
		assertEquals("2", contacts.getBackupInfo().get(0).count);
	}

	@Test
	public void smsBackupIsListedAndRestored() {
		SmsSync sms = login("13900000011", "pw").getSmsSync();
		resolver.insert(SMS, values("address", "10086", "date", 1000, "read", 1, "type", 1, "body", "a <b> & c"));
		resolver.insert(SMS, values("address", "10010", "date", 2000, "read", 0, "type", 2, "body", "hi"));
		assertEquals(SmsSync.RESULT_OK, sms.backup());
		List<BackupInfo> backups = sms.getBackupLog();
		assertEquals("2", backups.get(0).count);
		resolver.delete(SMS, null, null);
		assertEquals(SmsSync.RESULT_OK, sms.recover(Integer.parseInt(backups.get(0).backupid)));
		assertEquals(List.of("10010|2000|2|hi", "10086|1000|1|a <b> & c"), rows(SMS, "address", "date", "type", "body"));
	}

	@Test
	public void schedulesAreBackedUpAndRestored() {
		ScheduleSync schedules = login("13900000021", "pw").getScheduleSync();
		resolver.insert(Calendars.CONTENT_URI, values(Calendars.ACCOUNT_NAME, "me@mail.example"));
		resolver.insert(Events.CONTENT_URI, values(Events.CALENDAR_ID, 1, Events.TITLE, "<Plan>", Events.DTSTART, 1000,
				Events.DTEND, 2000, Events.EVENT_LOCATION, "Room 1", Events.ALL_DAY, 1));
		assertEquals(1, schedules.backupSchedules());
		List<BackupInfo> backups = schedules.getBackupLog();
		resolver.delete(Events.CONTENT_URI, null, null);
		assertEquals(1, schedules.restoreSchedules(backups.get(0).backupid));
		assertEquals(List.of("<Plan>|1000|2000|Room 1|1|me@mail.example"), rows(Events.CONTENT_URI, Events.TITLE, Events.DTSTART,
				Events.DTEND, Events.EVENT_LOCATION, Events.ALL_DAY, Events.ACCOUNT_NAME));
	}

	@Test
	public void smsAndSchedulesWithLineBreaksAreRestored() {
		SyncManager manager = login("13900000022", "pw");
		resolver.insert(SMS, values("address", "10086", "date", 1000, "read", 1, "type", 1, "body", "see you\nat 8"));
		resolver.insert(Calendars.CONTENT_URI, values(Calendars.ACCOUNT_NAME, "me@mail.example"));
		resolver.insert(Events.CONTENT_URI, values(Events.CALENDAR_ID, 1, Events.TITLE, "Plan", Events.DTSTART, 1000,
				Events.DTEND, 2000, Events.DESCRIPTION, "first\nsecond"));
		assertEquals(SmsSync.RESULT_OK, manager.getSmsSync().backup());
		assertEquals(1, manager.getScheduleSync().backupSchedules());
		resolver.delete(SMS, null, null);
		resolver.delete(Events.CONTENT_URI, null, null);
		assertEquals(SmsSync.RESULT_OK, manager.getSmsSync().recover(Integer.parseInt(manager.getSmsSync().getBackupLog().get(0).backupid)));
		assertEquals(1, manager.getScheduleSync().restoreSchedules(manager.getScheduleSync().getBackupLog().get(0).backupid));
		assertEquals(List.of("see you\nat 8"), rows(SMS, "body"));
		assertEquals(List.of("Plan|first\nsecond"), rows(Events.CONTENT_URI, Events.TITLE, Events.DESCRIPTION));
	}

	@Test
	public void groupsSyncSlowlyThenByChangesAndComeBackToAResetPhone() {
		login("13900000031", "pw");
		GroupSync groups = new GroupSync(context, new AccountManager(context).queryDefaultAccount());
		resolver.insert(Groups.CONTENT_URI, values(Groups.TITLE, "Friends"));
		assertEquals(GroupSync.SLOW_SYNC, groups.groupSyncBegin());
		assertEquals(0, groups.groupSync(GroupSync.SLOW_SYNC, null));
		assertEquals(GroupSync.SYNC, groups.groupSyncBegin());
		resolver.update(Groups.CONTENT_URI, values(Groups.TITLE, "Family"), null, null);
		assertEquals(0, groups.groupSync(GroupSync.SYNC, null));
		// the phone loses its groups and its sync state: a slow sync brings the renamed group back
		resolver.delete(Groups.CONTENT_URI, null, null);
		new File(FileAdapter.getPath(), FileAdapter.GroupAnchorFile).delete();
		new File(FileAdapter.getPath(), FileAdapter.GroupLogFile).delete();
		assertEquals(GroupSync.SLOW_SYNC, groups.groupSyncBegin());
		assertEquals(0, groups.groupSync(GroupSync.SLOW_SYNC, null));
		assertEquals(List.of("2|Family"), rows(Groups.CONTENT_URI, Groups._ID, Groups.TITLE));
		assertEquals(GroupSync.SYNC, groups.groupSyncBegin());
	}

	@Test
	public void accountCallsAndPushPolling() throws Exception {
		SyncManager manager = login("13900000041", "pw");
		BlockingQueue<String> messages = new LinkedBlockingQueue<>();
		manager.getMessageListenerDistributor().addMessageeListener(messages::add);
		LibraryCalls.push("13900000041", "Welcome");
		assertEquals(-100, manager.registerAccount("13900000041", "pw", "", "", "http://www.cardsync.example", ""));
		// the number's business (its registration) and its account of the library
		List<BusinessInfo> business = manager.getBusinessInfo("139-0000-0041");
		assertEquals(List.of("13900000041|1|13900000041", "13900000041|1010|13900000041"),
				List.of(business.get(0).uid + "|" + business.get(0).productid + "|" + business.get(0).phone,
						business.get(1).uid + "|" + business.get(1).productid + "|" + business.get(1).phone));
		// the first poll runs 10 s after init
		assertEquals("Welcome", messages.poll(30, TimeUnit.SECONDS));
		assertEquals(-118, manager.deleteUser("13900000041", "pw", "13900000099"));
		assertEquals(0, manager.deleteUser("13900000041", "pw", "13900000041"));
		assertEquals(0, manager.registerAccount("13900000041", "pw", "", "", "http://www.cardsync.example", ""));
	}

	@Test
	public void serverErrorsAreReturned() {
		SyncManager manager = login("13900000051", "pw");
		// no backup yet, none by that id
		assertNull(manager.getSmsSync().getBackupLog());
		assertEquals(SmsSync.RESULT_NOT_BACKUPINFO, manager.getSmsSync().getErrorCode());
		assertNull(manager.getContactsSync().getBackupInfo());
		assertEquals(ContactsSync.BACKUPINFO_NULL, ContactsSync.getErrCode());
		assertEquals(SmsSync.RESULT__BACKUPID_NOT_EXIST, manager.getSmsSync().recover(99));
		assertEquals(SmsSync.RESULT__BACKUPID_NOT_EXIST, manager.getContactsSync().recoverContact("99"));
		assertEquals(ScheduleSync.RESULT_NOT_CALENDAR_ACCOUNT, manager.getScheduleSync().restoreSchedules("99"));
		resolver.insert(Calendars.CONTENT_URI, values(Calendars.ACCOUNT_NAME, "me@mail.example"));
		assertEquals(SmsSync.RESULT__BACKUPID_NOT_EXIST, manager.getScheduleSync().restoreSchedules("99"));
		// a wrong password
		manager = login("13900000051", "wrong");
		resolver.insert(SMS, values("address", "10086", "date", 1000, "read", 1, "type", 1, "body", "hi"));
		assertEquals(SmsSync.RESULT_USERINFO_ERROR, manager.getSmsSync().backup());
		assertEquals(ContactsSync.USERPASSWORD_ERROR, manager.getContactsSync().backupContact());
	}

	private static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Number) {
				values.put((String) pairs[i], ((Number) pairs[i + 1]).longValue());
			} else {
				values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
			}
		}
		return values;
	}

	/** Each row of the table, its columns joined by |. */
	private List<String> rows(Uri uri, String... columns) {
		List<String> rows = new ArrayList<>();
		try (Cursor cursor = resolver.query(uri, columns, null, null, columns[0])) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < columns.length; i++) {
					row.append(i > 0 ? "|" : "").append(cursor.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** Robolectric has no contacts, SMS or calendar provider: these tables stand in for those the library reads and writes. */
	public static class PhoneProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			for (String sql : new String[] {
					"create table raw_contacts(_id integer primary key, contact_id integer, version, aggregation_mode, deleted default 0)",
					"create trigger r after insert on raw_contacts begin update raw_contacts set contact_id = new._id where _id = new._id; end",
					"create table data(_id integer primary key, raw_contact_id integer, contact_id integer, mimetype, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10)",
					"create trigger d after insert on data begin update data set contact_id = new.raw_contact_id where _id = new._id; end",
					"create table groups(_id integer primary key autoincrement, title, notes, version default 1, deleted default 0)",
					"create trigger g after update of title on groups begin update groups set version = version + 1 where _id = new._id; end",
					"create table sms(_id integer primary key, thread_id integer, address, date integer, read, type integer, body)",
					"create table threads(_id integer primary key, recipient_ids, type)",
					"create table canonical_addresses(_id integer primary key, address)",
					"create table calendars(_id integer primary key, account_name, calendar_displayName)",
					"create table events(_id integer primary key, calendar_id integer, account_name, title, eventLocation, description, dtstart integer, dtend integer, allDay integer, rrule, duration, eventTimezone, hasAttendeeData, deleted default 0)",
					"create trigger e after insert on events begin update events set account_name = (select account_name from calendars where _id = new.calendar_id) where _id = new._id; end",
					"create table attendees(_id integer primary key, event_id, attendeeEmail, attendeeName, attendeeType, attendeeStatus, attendeeRelationship)" }) {
				db.execSQL(sql);
			}
			return true;
		}

		/** sms/, sms/<id> and sms/conversations/<thread> are the table sms; others are named by the path. */
		private static String table(Uri uri) {
			return uri.getAuthority().equals("sms") ? "sms" : uri.getPathSegments().get(0);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.getAuthority().equals("mms-sms")) {
				MatrixCursor thread = new MatrixCursor(new String[] { "_id" });
				thread.addRow(new Object[] { thread(uri.getQueryParameters("recipient")) });
				return thread;
			}
			return db.query(table(uri), projection, selection, args, null, null, sortOrder);
		}

		/** The thread of these recipients, made as the SMS provider makes it the first time. */
		private long thread(List<String> recipients) {
			StringBuilder ids = new StringBuilder();
			for (String address : recipients) {
				long id = DatabaseUtils.longForQuery(db, "select ifnull(max(_id), 0) from canonical_addresses where address = ?", new String[] { address });
				ids.append(ids.length() > 0 ? " " : "").append(id > 0 ? id : db.insert("canonical_addresses", null, values("address", address)));
			}
			long thread = DatabaseUtils.longForQuery(db, "select ifnull(max(_id), 0) from threads where recipient_ids = ?", new String[] { ids.toString() });
			return thread > 0 ? thread : db.insert("threads", null, values("recipient_ids", ids, "type", recipients.size() > 1 ? 1 : 0));
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if (table(uri).equals("sms") && !values.containsKey("thread_id")) {
				values.put("thread_id", thread(List.of(values.getAsString("address"))));
			}
			return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			List<String> path = uri.getPathSegments();
			if (table(uri).equals("sms") && !path.isEmpty()) {
				selection = (path.size() > 1 ? "thread_id" : "_id") + " = ?";
				args = new String[] { uri.getLastPathSegment() };
			}
			return db.delete(table(uri), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update(table(uri), values, selection, args);
		}

		@Override
		public void shutdown() {
			db.close();
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
