package com.fenvatia.aipim.b.activity;

import static com.fenvatia.aipim.m.other.CardFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.aipim.b.adapter.BBizcardAdapter;
import com.fenvatia.aipim.b.adapter.BGroupAdapter;
import com.fenvatia.aipim.b.other.BcrPreference;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BBizcardCache;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.b.xinge.db.NotificationController;
import com.fenvatia.aipim.b.xinge.db.XGNotification;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.config.MSyncConfig;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.CardFixture;
import com.fenvatia.aipim.m.other.CardFixture.Contacts;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import local.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import scan.bcr.ch.R;
import scan.bcr.ch.Start;

/** The main screen BMainActivity: its card list and the actions on it, on cards made through BizcardManager. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BMainActivity main;

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		// the screen's AsyncTasks run at once; idle() then delivers their results
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the store outlives a test: start each from this test's app and no cards
		CardFixture.resetStore();
		BizcardManager.get(app).deleteDatabase();
	}

	private long card(String name, String company, String email) throws Exception {
		BBizcard b = new BBizcard(app);
		b.fields.add(new BField(1, name));
		b.fields.add(new BField(7, company));
		b.fields.add(new BField(20, email));
		b.imagePath = new File(app.getFilesDir(), name + ".jpg").getPath();
		Files.write(new File(b.imagePath).toPath(), new byte[] { 1 });
		long id = BizcardManager.get(app).addBizcard(b);
		BizcardManager.get(app).saveBizcardById("" + id);
		return id;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<BMainActivity> open(int cards) {
		ActivityController<BMainActivity> screen = Robolectric.buildActivity(BMainActivity.class).setup();
		main = screen.get();
		idle();
		assertEquals(app.getString(R.string.b_main_allcard) + "(" + cards + ")", text(R.id.allconunt));
		return screen;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	private static void clickIn(View view, int id) {
		view.findViewById(id).performClick();
		idle();
	}

	private void menu(int id) {
		click(R.id.b_main_sort);
		clickIn(shadowOf(app).getLatestPopupWindow().getContentView(), id);
	}

	private static void inDialog(int id) {
		clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
	}

	private BBizcardAdapter list() {
		return (BBizcardAdapter) ((ListView) main.findViewById(R.id.bcr_main_list)).getAdapter();
	}

	private String names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list().getCount(); i++) {
			names.add(list().getItem(i).displayName);
		}
		return String.join(",", names);
	}

	private static String sorted(String names) {
		String[] a = names.split(",");
		Arrays.sort(a);
		return String.join(",", a);
	}

	/** A tap (or long tap) on the named card's row, through the row's own listeners. */
	private void tap(String name, boolean longTap) {
		int position = Arrays.asList(names().split(",")).indexOf(name);
		View row = list().getView(position, null, main.findViewById(R.id.bcr_main_list)).findViewById(R.id.item_layout);
		if (longTap) {
			row.performLongClick();
		} else {
			row.performClick();
		}
		idle();
	}

	private String started() {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	private String showGroup(String name) {
		ListView groups = main.findViewById(R.id.b_main_group_list);
		BGroupAdapter adapter = (BGroupAdapter) groups.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(adapter.getItem(i).name)) {
				groups.performItemClick(null, i, 0);
				idle();
				assertEquals(name + "(" + list().getCount() + ")", text(R.id.allconunt));
				return sorted(names());
			}
		}
		throw new AssertionError("no group " + name);
	}

	private void group(String name, long... cards) {
		long id = CardFixture.group(name);
		for (long card : cards) {
			BizcardManager.get(app).addBizGroup(card, id);
		}
	}

	@Test
	public void startReachesTheCardsWithTheOverlayOnceAndATapHidesIt() throws Exception {
		card("Alice", "Acme", "a@acme.example");
		List<Activity> screens = Start.run("tv_agree", "go_btn");
		main = (BMainActivity) screens.get(screens.size() - 1);
		assertEquals("Alice", names());
		assertEquals(View.VISIBLE, main.findViewById(R.id.first_backgrond).getVisibility());
		click(R.id.first_backgrond);
		assertEquals(View.GONE, main.findViewById(R.id.first_backgrond).getVisibility());
		screens = Start.run();
		main = (BMainActivity) screens.get(screens.size() - 1);
		assertEquals(View.GONE, main.findViewById(R.id.first_backgrond).getVisibility());
	}

	@Test
	public void groupListFiltersTheCards() throws Exception {
		long alice = card("Alice", "Acme", "a@acme.example");
		long bob = card("Bob", "Bolt", "b@bolt.example");
		card("Carol", "Crane", "c@crane.example");
		group("Clients", alice);
		BizcardManager.get(app).addBizGroupCommonly(bob);
		open(3);
		assertEquals("Alice,Bob,Carol", sorted(names()));
		assertEquals("Alice", showGroup("Clients"));
		assertEquals("Bob", showGroup(app.getString(R.string.b_sql_favorite)));
		assertEquals("Bob,Carol", showGroup(app.getString(R.string.b_sql_Ungrouped)));
		assertEquals("", showGroup(app.getString(R.string.b_sql_mycard)));
		assertEquals("Alice,Bob,Carol", showGroup(app.getString(R.string.b_sql_allcard)));
	}

	@Test
	public void searchMatchesAnyCaseAndHintsTheOtherFieldsThatMatch() throws Exception {
		card("Alice", "Acme", "alice@acme.example");
		card("Bob", "Bolt", "bob@bolt.example");
		open(2);
		click(R.id.b_main_search);
		((TextView) main.findViewById(R.id.b_main_search_edit)).setText("acme");
		assertEquals("Alice", names());
		// the company is shown anyway; the hint is the e-mail
		assertEquals("alice@acme.example", list().getItem(0).searchInfo1);
		((TextView) main.findViewById(R.id.b_main_search_edit)).setText("");
		assertEquals("Alice,Bob", sorted(names()));
	}

	@Test
	public void sortDialogOrdersTheListAndKeepsTheChoice() throws Exception {
		card("Bob", "Zeta", "b@zeta.example");
		card("Alice", "Yankee", "a@yankee.example");
		card("Carol", "Xray", "c@xray.example");
		open(3);
		menu(R.id.d_child_sort_tv);
		inDialog(R.id.sortlatter_order_layout);
		assertEquals("Alice,Bob,Carol", names());
		menu(R.id.d_child_sort_tv);
		inDialog(R.id.sortlatter_desc_layout);
		assertEquals("Carol,Bob,Alice", names());
		menu(R.id.d_child_sort_tv);
		inDialog(R.id.sortcompany_order_layout);
		assertEquals("Carol,Alice,Bob", names());
		open(3);
		assertEquals("Carol,Alice,Bob", names());
	}

	@Test
	public void selectModeChecksOneThenAllThenNone() throws Exception {
		card("Alice", "Acme", "a@acme.example");
		card("Bob", "Bolt", "b@bolt.example");
		card("Carol", "Crane", "c@crane.example");
		open(3);
		menu(R.id.d_child_edit_tv);
		assertEquals(View.VISIBLE, main.findViewById(R.id.b_main_bizcard_edit).getVisibility());
		tap("Bob", false);
		assertEquals("1" + app.getString(R.string.file), text(R.id.b_main_check_num));
		assertEquals(app.getString(R.string.bizcard_checkall), text(R.id.b_main_check));
		click(R.id.b_main_check);
		assertEquals("3" + app.getString(R.string.file), text(R.id.b_main_check_num));
		assertEquals(3, list().getCheckNum());
		assertEquals(app.getString(R.string.bizcard_uncheckall), text(R.id.b_main_check));
		click(R.id.b_main_check);
		assertEquals("0" + app.getString(R.string.file), text(R.id.b_main_check_num));
		assertFalse(list().getItem(0).isChecked || list().getItem(1).isChecked || list().getItem(2).isChecked);
	}

	@Test
	public void deleteRemovesTheCheckedCards() throws Exception {
		card("Alice", "Acme", "a@acme.example");
		card("Bob", "Bolt", "b@bolt.example");
		open(2);
		tap("Alice", true);
		click(R.id.b_main_edit_delete);
		inDialog(R.id.b_main_delete_save);
		assertEquals("Bob", names());
		assertEquals(1, BizcardManager.get(app).getAllBizcards(0).size());
	}

	@Test
	public void moveHandsTheCheckedCardsToBAGroupAndDropsTheMovedFromTheGroupShown() throws Exception {
		long alice = card("Alice", "Acme", "a@acme.example");
		group("Team", alice, card("Bob", "Bolt", "b@bolt.example"));
		open(2);
		showGroup("Team");
		tap("Alice", true);
		click(R.id.b_main_edit_move);
		IntentForResult move = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BAGroup.class.getName(), move.intent.getComponent().getClassName());
		assertEquals(106, move.requestCode);
		assertEquals(List.of("" + alice), move.intent.getStringArrayListExtra("bizIds"));
		shadowOf(main).receiveResult(move.intent, 106, new Intent().putStringArrayListExtra("bizIds", new ArrayList<>(List.of("" + alice))));
		assertEquals("Bob", names());
		assertEquals("Team(1)", text(R.id.allconunt));
	}

	@Test
	public void shareSendsTheCheckedCardsAsTextImageAndVCard() throws Exception {
		card("Alice", "Acme", "a@acme.example");
		card("Bob", "Bolt", "b@bolt.example");
		open(2);
		tap("Alice", true);
		click(R.id.b_main_edit_share);
		inDialog(R.id.b_bizcard_share);
		Intent image = shadowOf(main).getNextStartedActivity();
		assertEquals("image/*", image.getType());
		assertTrue(image.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("/Alice.jpg.jpg"));
		BcrPreference.saveGetshare(app, false);
		click(R.id.b_main_edit_share);
		inDialog(R.id.b_bizcard_share);
		Intent text = shadowOf(main).getNextStartedActivity();
		assertEquals("text/plain", text.getType());
		assertEquals("AliceAcmea@acme.example", text.getStringExtra(Intent.EXTRA_TEXT));
		click(R.id.b_main_edit_share);
		inDialog(R.id.b_bizcard_share_vcard);
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Uri vcard = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
		String card = new String(Files.readAllBytes(new File(vcard.getPath()).toPath()), "UTF-8");
		assertTrue(card.contains("Alice") && !card.contains("Bob"));
	}

	@Test
	public void exportWritesEveryListedCardToContactsAndCsv() throws Exception {
		Contacts.install();
		card("Alice", "Acme", "a@acme.example");
		card("Bob", "Bolt", "b@bolt.example");
		open(2);
		tap("Alice", true);
		click(R.id.b_main_edit_export);
		inDialog(R.id.b_export_phone);
		idleUntil(() -> app.getString(R.string.bizcard_image_export_contacts_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Contacts.rows.toString().contains("Alice") && Contacts.rows.toString().contains("Bob"));
		click(R.id.b_main_edit_export);
		inDialog(R.id.b_export_csv);
		idleUntil(() -> ShadowToast.getTextOfLatestToast().endsWith(".csv"));
		String name = ShadowToast.getTextOfLatestToast().replaceAll(".* ", "");
		String csv = new String(Files.readAllBytes(new File(App.SDCARD_ROOT_PATH, name).toPath()), "GBK");
		assertTrue(csv.contains("Alice") && csv.contains("Bob"));
	}

	@Test
	public void importAddsTheCardsOfTheCsvFileChosenInTheFileBrowser() throws Exception {
		card("Alice", "Acme", "a@acme.example");
		open(1);
		tap("Alice", true);
		click(R.id.b_main_edit_import);
		inDialog(R.id.import_button);
		IntentForResult browse = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BAFileBrowser.class.getName(), browse.intent.getComponent().getClassName());
		assertEquals(107, browse.requestCode);
		File file = new File(app.getFilesDir(), "cards.csv");
		Files.write(file.toPath(), "姓名,单位,职位\nDora,Delta,Chef\n".getBytes("GBK"));
		shadowOf(main).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().putExtra("file_path", file.getPath()));
		idleUntil(() -> list().getCount() == 2);
		assertEquals("Alice,Dora", sorted(names()));
	}

	@Test
	public void tapOpensTheCardAndItsResultUpdatesTheList() throws Exception {
		card("Alice", "Acme", "a@acme.example");
		long bob = card("Bob", "Bolt", "b@bolt.example");
		open(2);
		tap("Alice", false);
		IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BABizcardEdit.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(200, edit.requestCode);
		BBizcard alice = BBizcardCache.getBizcard();
		assertEquals("Alice", alice.displayName);
		alice.fields.get(0).value = "Alicia";
		BizcardManager.get(app).updateBizcard(alice);
		shadowOf(main).receiveResult(edit.intent, 200, new Intent().putExtra("bid", "" + alice.id).putExtra("type", "modify"));
		assertEquals("Alicia,Bob", sorted(names()));
		tap("Bob", false);
		edit = shadowOf(main).getNextStartedActivityForResult();
		BizcardManager.get(app).deleteBizcardById(bob);
		shadowOf(main).receiveResult(edit.intent, 200, new Intent().putExtra("bid", "" + bob).putExtra("type", "delete"));
		assertEquals("Alicia", names());
		assertEquals("All cards(1)", text(R.id.allconunt));
	}

	@Test
	public void cameraGalleryAndQrButtonsStartTheirScreens() throws Exception {
		ActivityController<BMainActivity> screen = open(0);
		click(R.id.b_main_takephoto);
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(BACamera.class.getName(), camera.getComponent().getClassName());
		assertEquals(1, camera.getIntExtra(App.OCR_TYPE_KEY, 0));
		click(R.id.b_main_import_img);
		assertEquals(BAGallery.class.getName(), started());
		click(R.id.b_main_twocode);
		assertEquals(CaptureActivity.class.getName(), started());
		BcrPreference.saveGetcamera(app, true);
		screen.pause().resume();
		click(R.id.b_main_takephoto);
		IntentForResult system = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.intent.getAction());
		assertEquals(112, system.requestCode);
		String photo = system.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getLastPathSegment();
		shadowOf(main).receiveResult(system.intent, Activity.RESULT_OK, null);
		IntentForResult recognize = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BARecognize.class.getName(), recognize.intent.getComponent().getClassName());
		assertEquals(List.of(photo), recognize.intent.getStringArrayListExtra("imagesName"));
		assertEquals(1, recognize.intent.getIntExtra("recoType", 0));
	}

	@Test
	public void drawerShowsTheAccountAndUnreadMessagesAndOpensItsScreens() throws Exception {
		MSyncConfig.saveUserName(app, "ann");
		XGNotification message = new XGNotification();
		message.setUuid("m" + System.nanoTime());
		message.setTitle("News");
		NotificationController.getInstance(app).save(message);
		int unread = NotificationController.getInstance(app).getUnReadCount();
		open(0);
		click(R.id.b_main_drawer);
		idleUntil(() -> ("" + unread).equals(text(R.id.tv_unread_count)));
		assertEquals("ann", text(R.id.b_account));
		click(R.id.msg_layout);
		assertEquals(BMessageCenterActivity.class.getName(), started());
		click(R.id.rl_hot_software);
		assertEquals(BHotSoftwareActivity.class.getName(), started());
		click(R.id.setting_layout);
		assertEquals(BSettingAcitivity.class.getName(), started());
		click(R.id.rl_recommend_friend_layout);
		Intent recommend = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, recommend.getAction());
		assertEquals(app.getString(R.string.about_recommend_content), recommend.getStringExtra(Intent.EXTRA_TEXT));
		click(R.id.web_info);
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
	}
}
