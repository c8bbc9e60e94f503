package com.fenvatia.aipim.b.xinge;

import static com.fenvatia.aipim.m.other.CardFixture.idleUntil;
import static com.fenvatia.aipim.m.other.CardFixture.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.aipim.b.activity.BMainActivity;
import com.fenvatia.aipim.b.activity.BMessageCenterActivity;
import com.fenvatia.aipim.b.xinge.db.NotificationController;
import com.fenvatia.aipim.b.xinge.db.XGNotification;
import com.tencent.android.tpush.XGPushManager;


import local.server.InfoCalls;
import local.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import scan.bcr.ch.R;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

	private static String logo() throws Exception {
		return InfoCalls.putApp("zh", "Logo", "", png(8, 8), new byte[0]);
	}

	private void deliver(String logoUrl, String command, String lang, String link) {
		XGPushManager.deliverTextMessage(app, "", "{\"logoUrl\":\"" + logoUrl + "\",\"command\":\"" + command
				+ "\",\"packageName\":\"com.example.notes\",\"" + lang + "\":[{\"title\":\"Version 2\","
				+ "\"content\":\"Now with groups\",\"httpUrl\":\"" + link + "\"}]}", null);
	}

	@Test
	public void deliveredMessageIsShownStoredCountedAndOpenedFromTheNotification() throws Exception {
		LocalServer.start();
		int unreadBefore = NotificationController.getInstance(app).getUnReadCount();
		deliver(logo(), "command_open_url", "en", "http://news.example/2");
		idleUntil(() -> notifications.size() == 1);

		Notification shown = notifications.getAllNotifications().get(0);
		FrameLayout parent = new FrameLayout(app);
		parent.addView(shown.contentView.apply(app, parent));
		assertEquals("Version 2", ((TextView) parent.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Now with groups", ((TextView) parent.findViewById(R.id.tv_content)).getText().toString());

		BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
		TextView unread = main.findViewById(R.id.tv_unread_count);
		idleUntil(() -> String.valueOf(unreadBefore + 1).equals(unread.getText().toString()));

		shown.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://news.example/2", opened.getDataString());
		assertEquals(unreadBefore, NotificationController.getInstance(app).getUnReadCount());
	}

	@Test
	public void messageWithoutItsLogoIsDroppedAndMessageCenterOpensOneOrInDeleteModeChecksIt() throws Exception {
		LocalServer.start();
		NotificationController store = NotificationController.getInstance(app);
		int stored = store.findAll().size();
		String logo = logo();
		deliver("http://config-host.example/missing.png", "command_open_url", "en", "http://news.example/0");
		deliver(logo, "command_open_market", "default", "");
		idleUntil(() -> notifications.size() == 1);
		assertEquals(stored + 1, store.findAll().size());

		BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
		main.findViewById(R.id.msg_layout).performClick();
		Activity center = Robolectric.buildActivity(BMessageCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = center.findViewById(R.id.lv_msg);
		idleUntil(() -> list.getAdapter() != null);
		int last = list.getCount() - 1;
		XGNotification message = (XGNotification) list.getItemAtPosition(last);
		assertEquals("Version 2", message.getTitle());
		list.performItemClick(null, last, 0);
		assertEquals("market://details?id=com.example.notes", shadowOf(center).getNextStartedActivity().getDataString());
		assertTrue(store.findByUUId(message.getUuid()).isRead());

		center.findViewById(R.id.ib_delete_mode).performClick();
		list.performItemClick(null, last, 0);
		assertNull(shadowOf(center).getNextStartedActivity());
		assertEquals(View.VISIBLE, list.getAdapter().getView(last, null, list).findViewById(R.id.iv_check).getVisibility());
		assertEquals(stored + 1, store.findAll().size());
	}

	@Test
	public void marketMessageOpenedWithNoMarketAppDoesNotCrash() throws Exception {
		LocalServer.start();
		deliver(logo(), "command_open_market", "default", "");
		idleUntil(() -> notifications.size() == 1);
		shadowOf(app).checkActivities(true);
		notifications.getAllNotifications().get(0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
