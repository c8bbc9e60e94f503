package com.fenvatia.aipim.b.vo;

import static com.fenvatia.aipim.m.other.CardFixture.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.aipim.b.activity.BAFileBrowser;
import com.fenvatia.aipim.b.activity.BMainActivity;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.CardFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scan.bcr.ch.R;

/** Export of cards (BBizcardList, BBizcard) to a CSV file, vCard and the phone's contacts, and import from CSV. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BizcardManager store;

	@Before
	public void setUp() throws Exception {
		store = CardFixture.fresh();
	}

	private static TreeSet<String> fields(BBizcard card) {
		TreeSet<String> fields = new TreeSet<>();
		for (BField field : card.fields) {
			fields.add(field.type + "=" + field.value);
		}
		fields.add("note=" + card.note);
		return fields;
	}

	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void csvExportIsPickedInTheFileBrowserAndImportedBack() throws Exception {
		BBizcard full = card(1, "张三", 7, "Acme", 5, "Manager", 16, "13800000000", 14, "010-1234", 20, "zs@acme.test",
				18, "010-5678", 21, "www.acme.test", 8, "Road 1, Beijing", 17, "010-9999");
		store.updateBizcardNote(full.id, "met at the fair");
		card(1, "Bob");
		BBizcardList cards = store.getAllBizcards(BizcardManager.SORT_TYPE_NAME_ASC);
		String name = cards.exportCSV(app, 1);

		// picked as the card list asks for it
		Intent pick = new Intent(app, BAFileBrowser.class).putExtra("suffix", new String[] { "csv", "csv" });
		BAFileBrowser browser = Robolectric.buildActivity(BAFileBrowser.class, pick).setup().get();
		ListView files = listIn(browser.getWindow().getDecorView());
		for (int i = 0; i < files.getCount(); i++) {
			View row = files.getAdapter().getView(i, null, files);
			if (((TextView) row.findViewById(R.id.file_browser_text)).getText().toString().equals(name)) {
				files.performItemClick(row, i, i);
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		String path = shadowOf(browser).getResultIntent().getStringExtra("file_path");
		assertEquals(App.SDCARD_ROOT_PATH + "/" + name, path);

		BBizcard.mcontext = null; // as in a fresh start, before any card has been read
		BBizcardList imported = BBizcard.importCSV(app, path);
		assertEquals(2, imported.size());
		BBizcard readBack = store.getBizcardById("" + full.id);
		assertEquals(fields(readBack), fields(imported.get(1)));
		assertEquals("[1=Bob, note=null]", fields(imported.get(0)).toString());
		assertTrue(store.batchAddBizcard(imported));
		assertEquals(4, store.getAllBizcards(0).size());
	}

	@Test
	public void fullNameCsvKeepsAQuotedCellWithACommaInItsColumn() throws Exception {
		StringBuilder csv = new StringBuilder("Full name,Mobile 1,Mobile 2,Tel 1,Tel 2,Home Tel 1,Home Tel 2,Fax 1,Fax 2,"
				+ "Company 1,Company 2,Department 1,Department 2,Job Title 1,Job Title 2,Address 1,Address 2,Email 1,Email 2,"
				+ "Web 1,Web 2,Postcode 1,Postcode 2,Notes,*");
		for (String column : new String[] { "Mobile", "Tel", "Home Tel", "Fax", "Company", "Department", "Job Title",
				"Address", "Email", "Web", "Postcode" }) {
			for (int i = 3; i <= 5; i++) {
				csv.append(',').append(column).append(' ').append(i);
			}
		}
		csv.append("\nxAlice,,,,,,,,,Acme,,,,,,\"Road 1, Beijing\",,alice@acme.test").append(",".repeat(40)).append('\n');
		File file = new File(App.SDCARD_ROOT_PATH, "full.csv");
		Files.write(file.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));

		TreeSet<String> imported = fields(BBizcard.importCSV(app, file.getPath()).get(0));
		assertTrue(imported.toString(), imported.containsAll(List.of("1=Alice", "7=Acme", "8=Road 1, Beijing", "20=alice@acme.test")));
	}

	@Test
	public void vCardHoldsOnlyTheCheckedCards() throws Exception {
		card(1, "Alice Wong", 7, "Acme", 6, "Sales", 5, "Manager", 8, "Road 1", 9, "100000", 20, "alice@acme.test",
				15, "010-1111", 18, "010-2222", 21, "www.acme.test");
		card(1, "Bob");
		BBizcardList cards = store.getAllBizcards(BizcardManager.SORT_TYPE_NAME_ASC);
		cards.setChecked(0, true);
		String name = cards.exportVCard(app, 2);
		assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nFN;CHARSET=UTF-8:Alice Wong\r\nN;CHARSET=UTF-8:;;;;\r\n"
				+ "EMAIL;TYPE=INTERNET;TYPE=WORK:alice@acme.test\r\nTEL;CHARSET=UTF-8;TYPE=HOME:010-1111\r\n"
				+ "TEL;CHARSET=UTF-8;TYPE=WORK;TYPE=FAX:010-2222\r\nADR;CHARSET=UTF-8;TYPE=WORK:;Road 1,100000;;;;;\r\n"
				+ "ORG;CHARSET=UTF-8:Acme(Sales)\r\nTITLE;CHARSET=UTF-8:Manager\r\nURL;CHARSET=UTF-8;TYPE=WORK:www.acme.test\r\n"
				+ "NOTE;CHARSET=UTF-8:\r\nEND:VCARD\r\n",
				new String(Files.readAllBytes(new File(App.getVCardDir(), name).toPath()), StandardCharsets.UTF_8));
	}

	private static void assertRow(String... parts) {
		for (String row : CardFixture.Contacts.rows) {
			if (List.of(row.split(" ")).containsAll(List.of(parts))) {
				return;
			}
		}
		throw new AssertionError(List.of(parts) + " not in " + CardFixture.Contacts.rows);
	}

	@Test
	public void contactsExportWritesARawContactWithItsDataRows() throws Exception {
		CardFixture.Contacts.install();
		BBizcard card = card(1, "张三", 7, "Acme", 5, "Manager", 6, "Sales", 16, "13800000000", 14, "010-1234", 20, "zs@acme.test");
		BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
		store.getAllBizcards(0).insertContacts(main, 1);
		assertTrue(CardFixture.Contacts.rows.get(0).startsWith("raw_contacts "));
		assertRow("mimetype=vnd.android.cursor.item/name", "raw_contact_id=1", "data3=张", "data2=三");
		assertRow("mimetype=vnd.android.cursor.item/organization", "data1=Acme", "data4=Manager", "data5=Sales");
		assertRow("mimetype=vnd.android.cursor.item/phone_v2", "data2=2", "data1=13800000000");
		assertRow("mimetype=vnd.android.cursor.item/phone_v2", "data2=12", "data1=010-1234");
		assertRow("mimetype=vnd.android.cursor.item/email_v2", "data2=2", "data1=zs@acme.test");
		assertEquals(1, store.getBizcardById("" + card.id).contactId);
	}
}
