package com.fenvatia.aipim.m.statistics;

import static com.fenvatia.aipim.m.other.CardFixture.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;
import android.widget.ListView;

import com.fenvatia.aipim.b.activity.BMainActivity;
import com.fenvatia.aipim.m.activity.MAguide;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import local.server.InfoCalls;
import local.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scan.bcr.ch.R;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final File today = new File(app.getFilesDir(), new SimpleDateFormat("yyyyMMdd").format(new Date()));
	private final File earlier = new File(app.getFilesDir(), "20200101");

	/** Starts the app (MAguide uploads the earlier days' records) and waits until its upload tasks have run. */
	private void startApp() throws Exception {
		Robolectric.buildActivity(MAguide.class).create();
		AtomicBoolean done = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				done.set(true);
				return null;
			}
		}.execute();
		idleUntil(done::get);
	}

	private String[] uploaded(String time) {
		for (String[] action : InfoCalls.actions) {
			if (action[2].equals(time)) {
				return action;
			}
		}
		return null;
	}

	private File[] errorFiles() {
		return app.getFilesDir().listFiles((dir, name) -> name.startsWith("error_"));
	}

	@Test
	public void actionIsRecordedToTheDayFileAndUploadedAtAStartOnALaterDay() throws Exception {
		LocalServer.start();
		BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
		ListView groups = main.findViewById(R.id.b_main_group_list);
		idleUntil(() -> groups.getCount() > 1);
		groups.performItemClick(null, 0, 0);
		Matcher record = Pattern.compile("<o><s>1010</s><d>.+</d><c></c><t>(\\d+)</t></o>\n").matcher(new String(Files.readAllBytes(today.toPath())));
		assertTrue(record.matches());

		assertTrue(today.renameTo(earlier));
		startApp();
		assertFalse(earlier.exists());
		assertEquals("1010", uploaded(record.group(1))[0]);
		assertEquals(0, errorFiles().length);
	}

	@Test
	public void recordsThatFailToUploadAreKeptAndSentAtTheNextStart() throws Exception {
		StatisticsManage.addAction(app, 1, "1090");
		assertTrue(today.renameTo(earlier));
		String time = new String(Files.readAllBytes(earlier.toPath())).replaceAll("(?s).*<t>(\\d+)</t>.*", "$1");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("bcr.server", "127.0.0.1:" + closed.getLocalPort());
		}
		try {
			startApp();
		} finally {
			LocalServer.start();
		}
		assertFalse(earlier.exists());
		assertEquals(1, errorFiles().length);

		startApp();
		assertArrayEquals(new String[] { "1", "1090", time }, uploaded(time));
		assertEquals(0, errorFiles().length);
	}
}
