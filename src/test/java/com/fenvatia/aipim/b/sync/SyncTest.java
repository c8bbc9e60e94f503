package com.fenvatia.aipim.b.sync;

import static com.fenvatia.aipim.m.other.CardFixture.idleUntil;
import static com.fenvatia.aipim.m.other.CardFixture.png;
import static com.fenvatia.aipim.m.other.CardFixture.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvatia.aipim.b.activity.BMainActivity;
import com.fenvatia.aipim.b.activity.BSync;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BGroup;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.activity.MLogin;
import com.fenvatia.aipim.m.config.MSyncConfig;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.CardFixture;
import com.fenvatia.aipim.m.util.UrlUtil;
import com.ixletra.singlepim.FileAdapter;
import com.ixletra.singlepim.SyncOperater;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import local.server.AccountCalls;
import local.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import scan.bcr.ch.R;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private Application app;
	private BizcardManager db;

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		app = RuntimeEnvironment.getApplication();
		CardFixture.resetStore();
		db = BizcardManager.get(app);
		CardFixture.connectWifi(app);
	}

	/** Registers user through the account calls as MNewRegister and MRegister do, and logs the app in with password. */
	private void logIn(String user, String password) throws Exception {
		HttpRequests.doPost(UrlUtil.URL, "<action>ent.GenrateValidateNum</action><phoneNum>" + user + "</phoneNum>");
		HttpRequests.doPost(UrlUtil.URL, "<action>ent.checkValidateNum</action><phoneNum>" + user + "</phoneNum><validateNum>"
				+ AccountCalls.smsCode(user) + "</validateNum>");
		HttpRequests.doGet(UrlUtil.REGISTER_URL + "?action=register.jspRegister&LoginID=" + user + "&Password=secret");
		MSyncConfig.saveUserName(app, user);
		MSyncConfig.savePassword(app, password);
	}

	private BGroup group(String name) {
		for (BGroup group : db.getAllGroups()) {
			if (name.equals(group.name)) {
				return group;
			}
		}
		return null;
	}

	/** A card whose image is file name in the images folder; returns the image. */
	private byte[] addCardWithImage(String name) throws Exception {
		byte[] image = png(40, 24);
		File file = new File(App.getImagesDir(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), image);
		BBizcard card = new BBizcard(app);
		card.imagePath = file.getPath();
		card.isValid = 1;
		db.addBizcard(card);
		return image;
	}

	private BMainActivity drawerSync() throws InterruptedException {
		BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
		ProgressBar progress = main.findViewById(R.id.b_sync_process);
		main.findViewById(R.id.sync_layout).performClick();
		idleUntil(() -> progress.getProgress() == 100);
		return main;
	}

	private BSync screenSync() throws InterruptedException {
		BSync sync = Robolectric.buildActivity(BSync.class, new Intent(app, BSync.class)).setup().get();
		TextView button = sync.findViewById(R.id.b_syncbtn);
		button.performClick();
		idleUntil(() -> app.getString(R.string.syncfinsh).equals(button.getText().toString()));
		return sync;
	}

	@Test
	public void drawerSyncSendsGroupsAndPhotosAndShowsTheResult() throws Exception {
		logIn("13910100001", "secret");
		CardFixture.group("Clients");
		addCardWithImage("card1.jpg");
		BMainActivity main = drawerSync();
		assertEquals(app.getString(R.string.syncfinsh), ShadowToast.getTextOfLatestToast());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(main, R.id.main_drawer_sync_time));
		assertEquals("0", text(main, R.id.main_drawer_sync_add));
		assertFalse(BMainActivity.isSycning);
		assertTrue(db.getSyncGroups(null).isEmpty());
		assertTrue(group("Clients").sgid > 0);
		assertTrue(db.getAllImagePath().isEmpty());
	}

	@Test
	public void drawerSyncWithoutAnAccountLogsInAndTheDrawerShowsTheAccountOnReturn() throws Exception {
		logIn("13910100007", "");
		MSyncConfig.saveUserName(app, "");
		ActivityController<BMainActivity> main = Robolectric.buildActivity(BMainActivity.class).setup();
		main.get().findViewById(R.id.sync_layout).performClick();
		MLogin login = Robolectric.buildActivity(MLogin.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((TextView) login.findViewById(R.id.mloginid)).setText("13910100007");
		((TextView) login.findViewById(R.id.mloginpwd)).setText("secret");
		login.findViewById(R.id.mloginbtn).performClick();
		idleUntil(() -> MSyncConfig.getLoginState(app));
		main.pause().resume();
		assertEquals("13910100007", text(main.get(), R.id.b_account));
	}

	@Test
	public void syncScreenSyncsAndKeepsTheResult() throws Exception {
		logIn("13910100002", "secret");
		CardFixture.group("Suppliers");
		BSync sync = screenSync();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(text(sync, R.id.b_sync_tv_date).startsWith(today));
		assertTrue(BSyncConfig.getBicardSyncDate(app).startsWith(today));
		assertEquals("0", BSyncConfig.getBicardSyncServerAdd(app));
		assertTrue(db.getSyncGroups(null).isEmpty());
	}

	@Test
	public void photoGoesUpAndComesBackWhereItIsMissing() throws Exception {
		logIn("13910100003", "secret");
		byte[] image = addCardWithImage("card3.jpg");
		long id = db.getAllImagePath().keySet().iterator().next();
		drawerSync();
		File file = new File(App.getImagesDir(), "card3.jpg");
		assertTrue(file.delete());
		// the engine hands on the card's photo row, as it does for a card from the server
		ContentValues photo = new ContentValues();
		photo.put("raw_contact_id", String.valueOf(id));
		photo.put("mimetype", "vnd.android.cursor.item/photo");
		photo.put("data1", "card3.jpg");
		SyncOperater.contentValues.add(new ContentValues[] { photo });
		SyncOperater.flushCache();
		idleUntil(() -> SyncOperater.asynchronous_operater_contacts_Count == 0);
		assertArrayEquals(image, Files.readAllBytes(file.toPath()));
		assertEquals(file.getPath(), db.getBizcardById1(String.valueOf(id)).imagePath);
	}

	@Test
	public void groupsGoUpAndComeDownToAnotherPhone() throws Exception {
		logIn("13910100004", "secret");
		CardFixture.group("Clients");
		screenSync();
		// another phone of the account: no groups, never synced
		db.empty(true);
		BSyncConfig.saveGroupSyncTime(app, 0);
		screenSync();
		BGroup clients = group("Clients");
		assertNotNull(clients);
		assertTrue(clients.sgid > 0);
		// deleted there, it leaves that phone at the next sync and the server
		db.deleteGroup(clients);
		screenSync();
		assertNull(group("Clients"));
		db.empty(true);
		BSyncConfig.saveGroupSyncTime(app, 0);
		screenSync();
		assertNull(group("Clients"));
	}

	@Test
	public void serverDownEndsTheDrawerSyncWithTheNetworkMessage() throws Exception {
		logIn("13910100005", "secret");
		CardFixture.group("Clients");
		String server = System.getProperty("bcr.server");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("bcr.server", "127.0.0.1:" + closed.getLocalPort());
		}
		BMainActivity main;
		try {
			main = drawerSync();
		} finally {
			System.setProperty("bcr.server", server);
		}
		assertEquals(app.getString(R.string.netfaild), ShadowToast.getTextOfLatestToast());
		assertFalse(BMainActivity.isSycning);
		assertEquals("", text(main, R.id.main_drawer_sync_time));
		assertEquals(1, db.getSyncGroups(null).size());
	}

	@Test
	public void wrongPasswordIsRefusedAndNothingIsKept() throws Exception {
		logIn("13910100006", "wrong");
		CardFixture.group("Clients");
		BSync sync = screenSync();
		assertEquals(app.getString(R.string.netfaild), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(sync, R.id.b_sync_tv_date));
		assertEquals(1, db.getSyncGroups(null).size());
	}

	@Test
	public void contactAnchorKeepsTheWholeSyncTime() {
		SyncOperater.mContext = app;
		FileAdapter.writeSynctime(1700000000123L, FileAdapter.CTAnchorFile);
		assertEquals("1700000000123", FileAdapter.readFile(FileAdapter.CTAnchorFile));
	}
}
