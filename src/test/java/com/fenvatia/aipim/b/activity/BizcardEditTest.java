package com.fenvatia.aipim.b.activity;

import static com.fenvatia.aipim.m.other.CardFixture.card;
import static com.fenvatia.aipim.m.other.CardFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.aipim.b.other.BcrPreference;
import com.fenvatia.aipim.b.view.BBizcardEditItem;
import com.fenvatia.aipim.b.view.BBizcardImageView;
import com.fenvatia.aipim.b.view.FieldListView;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BBizcardCache;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.b.vo.BGroup;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.CardFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import local.server.CardCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import scan.bcr.ch.R;

/** BABizcardEdit, one card's screen, opened from the card list as BMainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class BizcardEditTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BizcardManager store;
	private BMainActivity main;
	private IntentForResult opened;

	@Before
	public void setUp() throws Exception {
		store = CardFixture.fresh();
	}

	/** Opens the first card of the list the way a tap on it does. */
	private BABizcardEdit openFromList() throws Exception {
		main = Robolectric.buildActivity(BMainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		ListView list = main.findViewById(R.id.bcr_main_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_layout).performClick();
		opened = shadowOf(main).getNextStartedActivityForResult();
		return Robolectric.buildActivity(BABizcardEdit.class, opened.intent).setup().get();
	}

	private static List<BBizcardEditItem> items(BABizcardEdit edit) {
		FieldListView fields = edit.findViewById(R.id.b_bizcard_list);
		List<BBizcardEditItem> items = new ArrayList<>();
		for (int i = 0; i < fields.getChildCount(); i++) {
			if (fields.getChildAt(i) instanceof BBizcardEditItem) {
				items.add((BBizcardEditItem) fields.getChildAt(i));
			}
		}
		return items;
	}

	/** The field row showing this value or of this type label. */
	private static BBizcardEditItem item(BABizcardEdit edit, String value) {
		for (BBizcardEditItem item : items(edit)) {
			if (item.mFieldValue.getText().toString().equals(value) || item.mFieldType.getText().toString().equals(value)) {
				return item;
			}
		}
		throw new AssertionError("no field " + value);
	}

	private BGroup group(String name) {
		BGroup group = new BGroup(app);
		group.name = name;
		group.isValid = 1;
		group.id = store.addGroup(group);
		return group;
	}

	private static String values(BBizcard card) {
		StringBuilder s = new StringBuilder();
		for (BField f : card.fields) {
			s.append(f.type).append('=').append(f.value).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void editFieldsFromTheListSavesThemAndReturns200() throws Exception {
		BBizcard card = card(1, "Alice Wong", 16, "13800000000", 7, "Acme");
		BABizcardEdit edit = openFromList();
		assertEquals(200, opened.requestCode);
		edit.findViewById(R.id.b_bottombar_edit_imgbtn).performClick();

		// the only name stays
		item(edit, "Alice Wong").mFieldDelete.performClick();
		assertEquals(edit.getString(R.string.bizcard_edit_no_name), ShadowToast.getTextOfLatestToast());
		item(edit, "Alice Wong").mFieldValue.requestFocus();
		item(edit, "Alice Wong").mFieldValue.setText("Alice Chen");
		item(edit, "Acme").mFieldDelete.performClick();
		// add an e-mail field from the field type list
		edit.findViewById(R.id.bizcard_edit_add_field).performClick();
		ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.bizcard_edit_field_add);
		types.getAdapter().getView(11, null, types).findViewById(R.id.field_type_view_name).performClick();
		item(edit, edit.getString(R.string.edit_email)).mFieldValue.requestFocus();
		item(edit, edit.getString(R.string.edit_email)).mFieldValue.setText("alice@acme.test");
		edit.findViewById(R.id.finish).performClick();
		shadowOf(getMainLooper()).idle();

		assertEquals(200, shadowOf(edit).getResultCode());
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals("modify", result.getStringExtra("type"));
		assertEquals("" + card.id, result.getStringExtra("bid"));
		assertEquals("1=Alice Chen 16=13800000000 20=alice@acme.test", values(store.getBizcardById("" + card.id)));
		shadowOf(main).receiveResult(opened.intent, 200, result);
		ListView list = main.findViewById(R.id.bcr_main_list);
		assertEquals("Alice Chen", ((BBizcard) list.getAdapter().getItem(0)).displayName);
	}

	@Test
	public void screenWithoutACardOnlyShowsItsToast() throws Exception {
		BBizcardCache.setBizcard(null);
		Robolectric.buildActivity(BABizcardEdit.class).setup();
		assertEquals(app.getString(R.string.reco_dialog_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotationKeepsTheFieldImagesOfTheCard() throws Exception {
		card(1, "Alice Wong");
		openFromList();
		File image = new File(App.FIELD_DIR, "field.jpg");
		image.getParentFile().mkdirs();
		Files.write(image.toPath(), new byte[] { 1 });
		Robolectric.buildActivity(BABizcardEdit.class, opened.intent).setup().recreate();
		Thread.sleep(500);
		assertTrue(image.exists());
	}

	@Test
	public void groupsFavouriteAndMyCardAreSetOnTheCard() throws Exception {
		BGroup work = group("Work");
		BGroup board = group("Board");
		BBizcard card = card(1, "Bob Li", 16, "13900000000");
		BABizcardEdit edit = null;
		// a group ticked, then another on the card's screen opened again: the card stays in the first
		for (String name : new String[] {"Work", "Board"}) {
			edit = openFromList();
			edit.findViewById(R.id.b_bottombar_transfer_imgbtn).performClick();
			ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.b_edit_group_list);
			for (int i = 0; i < groups.getCount(); i++) {
				View row = groups.getAdapter().getView(i, null, groups);
				if (name.equals(((TextView) row.findViewById(R.id.b_edit_group_name)).getText().toString())) {
					((CheckBox) row.findViewById(R.id.b_edit_group_check)).setChecked(true);
				}
			}
			shadowOf(getMainLooper()).idle();
			ShadowDialog.getLatestDialog().findViewById(R.id.b_edit_group_save).performClick();
		}
		assertEquals(List.of(work.id, board.id), store.getGroupIdsByBizId(card.id));
		assertEquals("Work,Board", ((TextView) edit.findViewById(R.id.b_group_value)).getText().toString());
		// both unticked: the save is refused and the card keeps its groups
		edit.findViewById(R.id.b_bottombar_transfer_imgbtn).performClick();
		ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.b_edit_group_list);
		for (int i = 0; i < groups.getCount(); i++) {
			((CheckBox) groups.getAdapter().getView(i, null, groups).findViewById(R.id.b_edit_group_check)).setChecked(false);
		}
		shadowOf(getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.b_edit_group_save).performClick();
		assertEquals(app.getString(R.string.group_unselected), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(work.id, board.id), store.getGroupIdsByBizId(card.id));

		edit.findViewById(R.id.b_edit_common).performClick();
		assertTrue(store.isCommonly(card.id));
		edit.findViewById(R.id.b_edit_common).performClick();
		assertFalse(store.isCommonly(card.id));

		// a card of "my cards" (type 1), handed over as the list of my cards does: the same star sets it as "me"
		BBizcard mine = card(1, "Me", 20, "me@example.test");
		mine.type = 1;
		store.updateBizcard(mine);
		BBizcardCache.setBizcard(store.getBizcardById("" + mine.id));
		BBizcardCache.setGroupid(BizcardManager.BCR_GROUP_ID_MYCARD);
		edit = Robolectric.buildActivity(BABizcardEdit.class, new Intent(app, BABizcardEdit.class)).setup().get();
		// a field edited before the star is tapped is still saved
		edit.findViewById(R.id.b_bottombar_edit_imgbtn).performClick();
		item(edit, "Me").mFieldValue.requestFocus();
		item(edit, "Me").mFieldValue.setText("Me Too");
		edit.findViewById(R.id.b_edit_common).performClick();
		assertEquals(mine.id, store.getMyCard().id);
		edit.findViewById(R.id.finish).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("1=Me Too 20=me@example.test", values(store.getBizcardById("" + mine.id)));
		edit.findViewById(R.id.b_edit_common).performClick();
		assertNull(store.getMyCard());
	}

	/** A group of the card unticked stays unticked when the rows are drawn again, and the save takes the card out of it. */
	@Test
	public void untickedGroupOfTheCardIsLeft() throws Exception {
		BGroup work = group("Work");
		BGroup board = group("Board");
		BBizcard card = card(1, "Bob Li", 16, "13900000000");
		store.addBizGroup(card.id, work.id);
		store.addBizGroup(card.id, board.id);
		BABizcardEdit edit = openFromList();
		edit.findViewById(R.id.b_bottombar_transfer_imgbtn).performClick();
		ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.b_edit_group_list);
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < groups.getCount(); i++) {
				View row = groups.getAdapter().getView(i, null, groups);
				if ("Work".equals(((TextView) row.findViewById(R.id.b_edit_group_name)).getText().toString())) {
					CheckBox check = row.findViewById(R.id.b_edit_group_check);
					assertEquals(pass == 0, check.isChecked());
					check.setChecked(false);
				}
			}
		}
		shadowOf(getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.b_edit_group_save).performClick();
		assertEquals(List.of(board.id), store.getGroupIdsByBizId(card.id));
	}

	@Test
	public void callSmsShareAsTextAndVCardThenDelete() throws Exception {
		BBizcard card = card(1, "Alice Wong", 16, "13800000000", 7, "Acme", 38, "alice_wx");
		BABizcardEdit edit = openFromList();
		item(edit, "13800000000").mFieldPhone.performClick();
		assertEquals("android.intent.action.CALL tel:13800000000", started());
		item(edit, "13800000000").mFieldSms.performClick();
		assertEquals("android.intent.action.SENDTO smsto:13800000000", started());

		edit.findViewById(R.id.b_bottombar_share_imgbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.b_bizcard_share).performClick();
		Intent text = shadowOf(app).getNextStartedActivity();
		// the text holds the name, phone, company ... kinds of field, and nothing for the others (WeChat)
		assertEquals("text/plain Alice Wong13800000000Acme", text.getType() + " " + text.getStringExtra(Intent.EXTRA_TEXT));
		edit.findViewById(R.id.b_bottombar_share_imgbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.b_bizcard_share_vcard).performClick();
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		shadowOf(getMainLooper()).idle();
		Uri vcf = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
		String vcard = new String(Files.readAllBytes(new File(vcf.getPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(vcard, vcard.startsWith("BEGIN:VCARD\r\nVERSION:3.0\r\nFN;CHARSET=UTF-8:Alice Wong\r\n"));
		assertTrue(vcard, vcard.contains("\r\nTEL;CHARSET=UTF-8;TYPE=CELL:13800000000\r\nORG;CHARSET=UTF-8:Acme\r\n"));

		edit.findViewById(R.id.b_bottombar_del_imgbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.b_main_delete_save).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(200, shadowOf(edit).getResultCode());
		assertEquals("delete", shadowOf(edit).getResultIntent().getStringExtra("type"));
		assertNull(store.getBizcardById("" + card.id));
	}

	private String started() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent.getAction() + " " + intent.getData();
	}

	@Test
	public void newCardIsSavedToContactsAndInvitesWithMyCard() throws Exception {
		CardFixture.Contacts.install();
		CardCalls.invitations.clear();
		BBizcard mine = card(1, "Me Myself", 20, "me@example.test", 7, "MyCo");
		mine.type = 1;
		mine.display = 1;
		store.updateBizcard(mine);
		BcrPreference.saveGetinvention(app, true);
		// a recognised card as BARecognize stores and hands it over: not yet valid, with its image
		File image = new File(app.getFilesDir(), "card_1.jpg");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		BBizcard card = new BBizcard(app);
		card.fields.add(new BField(1, "Carol"));
		card.fields.add(new BField(20, "carol@example.test"));
		card.imagePath = image.getPath();
		card.id = store.addBizcard(card);
		BBizcardCache.setBizcard(store.getBizcardById("" + card.id));
		BABizcardEdit edit = Robolectric.buildActivity(BABizcardEdit.class,
				new Intent(app, BABizcardEdit.class).putExtra("isNewBiz", true)).setup().get();

		edit.findViewById(R.id.b_picture).performClick();
		BImageEdit imageScreen = Robolectric.buildActivity(BImageEdit.class, shadowOf(app).getNextStartedActivity()).setup().get();
		BBizcardImageView imageView = imageScreen.findViewById(R.id.b_bizcard_image);
		Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		assertEquals("320x192", shown.getWidth() + "x" + shown.getHeight()); // fitted to the 320 px wide screen

		edit.findViewById(R.id.finish).performClick();
		shadowOf(getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the contact is written on a thread of its own, which ends by keeping the contact's id
		idleUntil(() -> store.getBizcardById("" + card.id).contactId > 0);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, store.getBizcardById("" + card.id).isValid);
		Map<String, String> mail = CardCalls.invitations.get(0);
		assertEquals("carol@example.test", mail.get("toAddr"));
		assertEquals("Carol Me Myself MyCo", mail.get("p1") + " " + mail.get("p2") + " " + mail.get("p3"));
		assertTrue(mail.get("c"), mail.get("c").contains("FN;CHARSET=UTF-8:Me Myself"));
		String contacts = CardFixture.Contacts.rows.toString();
		assertTrue(contacts, contacts.contains("data1=Carol") && contacts.contains("data1=carol@example.test"));
	}
}
