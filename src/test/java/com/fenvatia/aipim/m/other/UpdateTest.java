package com.fenvatia.aipim.m.other;

import static com.fenvatia.aipim.m.other.CardFixture.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvatia.aipim.b.activity.BMainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import local.server.InfoCalls;
import local.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import scan.bcr.ch.R;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private final ShadowNotificationManager notifications = shadowOf(
			RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

	/** Puts a newer version 2 on the update server, opens the main screen and returns the update dialog it shows. */
	private Dialog offer(boolean mandatory, byte[] apk) throws Exception {
		LocalServer.start();
		InfoCalls.putUpdate("scan.bcr.ch", 2, "2.0", mandatory, apk, List.of("新增分组"),
				List.of("Groups", "Faster recognition"), List.of("新增群組", "辨識更快", "匯出名片"));
		Robolectric.buildActivity(BMainActivity.class).setup();
		idleUntil(() -> updateDialog() != null);
		return updateDialog();
	}

	/** The update dialog among those shown (the list's loading dialog may be shown after it). */
	private static Dialog updateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.update_content) != null) {
				return dialog;
			}
		}
		return null;
	}

	@After
	public void installedVersionOnly() {
		InfoCalls.putUpdate("scan.bcr.ch", 1, "1.0.0", false, new byte[0]);
	}

	@Test
	public void updateIsOfferedWithItsNotesAndDownloadedWithProgressToTheInstaller() throws Exception {
		byte[] apk = new byte[30000];
		apk[29999] = 9;
		Dialog dialog = offer(false, apk);
		assertEquals("Groups\nFaster recognition\n", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.noupdate).getVisibility());

		dialog.findViewById(R.id.update).performClick();
		assertFalse(dialog.isShowing());
		idleUntil(() -> notifications.size() == 1 && notifications.getAllNotifications().get(0).contentIntent != null
				&& shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent().getData() != null);
		Notification done = notifications.getAllNotifications().get(0);
		View view = done.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals(View.VISIBLE, view.findViewById(R.id.notification_download_done).getVisibility());
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void mandatoryUpdateShowsTheTraditionalNotesAndCannotBeDeclined() throws Exception {
		Dialog dialog = offer(true, new byte[10]);
		assertEquals("新增群組\n辨識更快\n匯出名片\n", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.noupdate).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
	}
}
