package com.fenvatia.aipim.m.other;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import local.server.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** For the card tests: a fresh card store in this test's app, the local server, AsyncTasks run in place. */
public final class CardFixture {
	public static BizcardManager fresh() throws Exception {
		LocalServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The store and the double-click guard are singletons that would outlive the test's app.
		ReflectionHelpers.setStaticField(BizcardManager.class, "mDBHandler", null);
		ReflectionHelpers.setStaticField(EventUtil.class, "lastClickTime", 0L);
		return BizcardManager.get(RuntimeEnvironment.getApplication());
	}

	/** Stores a card of the given fields (type, value, type, value, ...) as the app does and reads it back. */
	public static BBizcard card(Object... fields) {
		Application app = RuntimeEnvironment.getApplication();
		BBizcard card = new BBizcard(app);
		for (int i = 0; i < fields.length; i += 2) {
			card.fields.add(new BField((Integer) fields[i], (String) fields[i + 1]));
		}
		card.isValid = 1;
		card.id = BizcardManager.get(app).addBizcard(card);
		return BizcardManager.get(app).getBizcardById("" + card.id);
	}

	/** The phone's contacts as the app writes them (Robolectric has none): each insert's table and values. */
	public static class Contacts extends ContentProvider {
		public static final List<String> rows = Collections.synchronizedList(new ArrayList<>());

		public static void install() {
			rows.clear();
			Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		public Uri insert(Uri u, ContentValues v) {
			rows.add(u.getLastPathSegment() + " " + v);
			return Uri.withAppendedPath(u, "" + rows.size());
		}
	}

	/** Runs the main looper until done holds (background threads of the app may still be working). */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
