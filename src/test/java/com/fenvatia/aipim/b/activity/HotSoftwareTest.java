package com.fenvatia.aipim.b.activity;

import static com.fenvatia.aipim.m.other.CardFixture.idleUntil;
import static com.fenvatia.aipim.m.other.CardFixture.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import local.server.InfoCalls;
import local.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import scan.bcr.ch.R;

@RunWith(RobolectricTestRunner.class)
public class HotSoftwareTest {

	private final ShadowNotificationManager notifications = shadowOf(
			RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

	/** Opens the recommended apps from the main screen's drawer and downloads the last one listed. */
	private Activity openAndDownload(String server) throws Exception {
		BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
		main.findViewById(R.id.rl_hot_software).performClick();
		Activity hot = Robolectric.buildActivity(BHotSoftwareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = hot.findViewById(R.id.lv_hot_software);
		idleUntil(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals("Card Notes", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Notes on your cards", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		idleUntil(() -> ((ImageView) row.findViewById(R.id.iv_msg_logo)).getDrawable() != null);

		System.setProperty("bcr.server", server);
		list.performItemClick(null, list.getCount() - 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return hot;
	}

	@Test
	public void listsTheServedAppsWithLogosAndDownloadsOneWithProgressIntoTheInstaller() throws Exception {
		LocalServer.start();
		byte[] apk = new byte[5000];
		apk[4999] = 7;
		InfoCalls.putApp("en", "Card Notes", "Notes on your cards", png(8, 8), apk);
		Activity hot = openAndDownload(System.getProperty("bcr.server"));

		idleUntil(() -> shadowOf(hot).peekNextStartedActivity() != null);
		Intent install = shadowOf(hot).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
		idleUntil(() -> notifications.size() == 1);
		FrameLayout parent = new FrameLayout(hot);
		View progress = notifications.getAllNotifications().get(0).contentView.apply(hot, parent);
		assertEquals("Card Notes", ((TextView) progress.findViewById(R.id.notification_download_title)).getText().toString());
		assertEquals(View.VISIBLE, progress.findViewById(R.id.notification_download_done).getVisibility());
		assertEquals(View.GONE, progress.findViewById(R.id.notification_download_progress_percent).getVisibility());
		assertEquals(Notification.FLAG_AUTO_CANCEL, notifications.getAllNotifications().get(0).flags);
	}

	@Test
	public void aFailedDownloadIsReportedAndWithoutTheServerNoAppIsListed() throws Exception {
		LocalServer.start();
		InfoCalls.putApp("en", "Card Notes", "Notes on your cards", png(8, 8), new byte[10]);
		String down;
		try (ServerSocket closed = new ServerSocket(0)) {
			down = "127.0.0.1:" + closed.getLocalPort();
		}
		try {
			openAndDownload(down);
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Card Notes  download failed", ShadowToast.getTextOfLatestToast());
			assertEquals(0, notifications.size());

			Activity hot = Robolectric.buildActivity(BHotSoftwareActivity.class).setup().get();
			idleUntil(() -> hot.findViewById(R.id.iv_no_content_view).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, hot.findViewById(R.id.lv_hot_software).getVisibility());
		} finally {
			LocalServer.start();
		}
	}
}
