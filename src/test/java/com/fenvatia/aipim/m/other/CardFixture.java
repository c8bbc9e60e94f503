package com.fenvatia.aipim.m.other;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.b.vo.BGroup;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import local.server.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** For the card tests: a fresh card store in this test's app, the local server, AsyncTasks run in place; and the helpers the tests share. */
public final class CardFixture {
	public static BizcardManager fresh() throws Exception {
		LocalServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The store and the double-click guard are singletons that would outlive the test's app.
		resetStore();
		ReflectionHelpers.setStaticField(EventUtil.class, "lastClickTime", 0L);
		return BizcardManager.get(RuntimeEnvironment.getApplication());
	}

	/** BizcardManager keeps the context it was first made with: each test's app gets its own. */
	public static void resetStore() {
		ReflectionHelpers.setStaticField(BizcardManager.class, "mDBHandler", null);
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

	/** Stores a group of that name as the app does; returns its id. */
	public static long group(String name) {
		Application app = RuntimeEnvironment.getApplication();
		BGroup group = new BGroup(app);
		group.name = name;
		group.isValid = 1;
		return BizcardManager.get(app).addGroup(group);
	}

	/**
	 * The phone's contacts as the app writes them (Robolectric has none): each insert's table and values,
	 * the data rows with the raw contact they belong to; the app's look-ups (contacts, phone numbers) are answered from them.
	 */
	public static class Contacts extends ContentProvider {
		public static final List<String> rows = Collections.synchronizedList(new ArrayList<>());
		public static final List<ContentValues> data = Collections.synchronizedList(new ArrayList<>());
		public static volatile int raws;

		public static void install() {
			rows.clear();
			data.clear();
			raws = 0;
			Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

		public Uri insert(Uri u, ContentValues v) {
			ContentValues values = new ContentValues(v);
			if (u.equals(ContactsContract.RawContacts.CONTENT_URI)) {
				rows.add(u.getLastPathSegment() + " " + values);
				return Uri.withAppendedPath(u, "" + ++raws);
			}
			if (u.getPathSegments().size() > 1) {
				values.put(ContactsContract.Data.RAW_CONTACT_ID, u.getPathSegments().get(1));
			}
			rows.add(u.getLastPathSegment() + " " + values);
			data.add(values);
			return Uri.withAppendedPath(u, "" + rows.size());
		}

		/** The contacts (id, name, whether it has a phone) or the phone numbers, of one contact when its id is given; the app looks up nothing else here. */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			boolean phones = u.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			if (!phones && !u.equals(ContactsContract.Contacts.CONTENT_URI)) {
				return null;
			}
			MatrixCursor c = new MatrixCursor(phones ? new String[] {"data1"} : new String[] {"_id", "display_name", "has_phone_number"});
			for (int raw = 1; raw <= raws; raw++) {
				if (a != null && !("" + raw).equals(a[0])) continue;
				String name = null;
				int hasPhone = 0;
				for (ContentValues v : data) {
					if (!("" + raw).equals(v.getAsString(ContactsContract.Data.RAW_CONTACT_ID))) continue;
					if (v.getAsString("mimetype").endsWith("/name")) name = v.getAsString("data2");
					if (v.getAsString("mimetype").endsWith("/phone_v2")) {
						hasPhone = 1;
						if (phones) c.addRow(new Object[] {v.getAsString("data1")});
					}
				}
				if (!phones) c.addRow(new Object[] {raw, name, hasPhone});
			}
			return c;
		}

		/** The column of each data row of that mimetype (by its end). */
		public static List<String> values(String mimeEnd, String column) {
			List<String> out = new ArrayList<>();
			for (ContentValues v : data) {
				if (v.getAsString("mimetype").endsWith(mimeEnd)) out.add(v.getAsString(column));
			}
			return out;
		}
	}

	/** Idles the main looper until done holds (background threads and AsyncTasks finish), at most about 2 minutes, and asserts it. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 12000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A tap that EventUtil does not take for the second of a double tap (500 ms). */
	public static void tap(View view) throws Exception {
		Thread.sleep(500);
		view.performClick();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A black PNG image of that size. */
	public static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	/** A phone on Wi-Fi: Robolectric's own network has no type name, which the library's HTTP reads. */
	public static void connectWifi(Context context) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
	}
}
