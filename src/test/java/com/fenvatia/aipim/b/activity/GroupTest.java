package com.fenvatia.aipim.b.activity;

import static android.os.Looper.getMainLooper;
import static com.fenvatia.aipim.m.other.CardFixture.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvatia.aipim.b.vo.BGroup;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.CardFixture;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import scan.bcr.ch.R;

/** Groups: BAGroup filing cards (type 1) and managing groups (type 0), BABizcardMove adding and removing cards. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BizcardManager store;

	@Before
	public void setUp() throws Exception {
		store = CardFixture.fresh();
	}

	private long group(String name) {
		BGroup group = new BGroup(app);
		group.name = name;
		group.isValid = 1;
		return store.addGroup(group);
	}

	private static void tapRow(Activity screen, int row, int view) {
		ListView list = screen.findViewById(R.id.b_manager_grouplist);
		list.getAdapter().getView(row, null, list).findViewById(view).performClick();
	}

	private static void dialogClick(int view) {
		ShadowDialog.getLatestDialog().findViewById(view).performClick();
	}

	@Test
	public void filingCheckedCardsPutsThemInTheChosenGroupsAndReturns106() throws Exception {
		long work = group("Work");
		long home = group("Home");
		ArrayList<String> ids = new ArrayList<>(List.of("" + card(1, "Ann").id, "" + card(1, "Ben").id));
		// as the card list's "move" sends it
		Intent intent = new Intent(app, BAGroup.class).putStringArrayListExtra("bizIds", ids).putExtra("type", 1);
		BAGroup screen = Robolectric.buildActivity(BAGroup.class, intent).setup().get();
		screen.findViewById(R.id.b_groupsave).performClick();
		assertEquals(app.getString(R.string.group_unselected), ShadowToast.getTextOfLatestToast());

		ListView list = screen.findViewById(R.id.b_manager_grouplist);
		tapRow(screen, ((BGroup) list.getAdapter().getItem(0)).id == home ? 0 : 1, R.id.group_item);
		screen.findViewById(R.id.b_groupsave).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(106, shadowOf(screen).getResultCode());
		assertEquals(ids, shadowOf(screen).getResultIntent().getStringArrayListExtra("bizIds"));
		assertEquals(new TreeSet<>(ids), new TreeSet<>(store.getBizcardsByGroupIds(home, 0)));
		assertEquals(0, store.getBizcardsByGroupIds(work, 0).size());
	}

	@Test
	public void managingAddsRenamesAndDeletesGroupsAndRefusesEmptyOrTakenNames() throws Exception {
		long card = card(1, "Ann").id;
		BAGroup screen = Robolectric.buildActivity(BAGroup.class, new Intent(app, BAGroup.class)).setup().get();
		String[] names = { " ", "Work", "Work" };
		for (String name : names) {
			screen.findViewById(R.id.b_addgroup).performClick();
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.b_addgroup_name)).setText(name);
			dialogClick(R.id.b_group_save);
		}
		assertTrue(ShadowToast.showedToast(app.getString(R.string.main_group_name_null)));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.main_group_name_exists)));
		ListView list = screen.findViewById(R.id.b_manager_grouplist);
		assertEquals(1, list.getAdapter().getCount());
		long work = Long.parseLong(store.getGroupIdByname("Work"));

		tapRow(screen, 0, R.id.b_group_name);
		dialogClick(R.id.b_update_group_name);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.b_updategroup_name)).setText("Clients");
		dialogClick(R.id.b_group_sure);
		assertEquals("" + work, store.getGroupIdByname("Clients"));

		store.addBizGroup(card, work);
		tapRow(screen, 0, R.id.b_group_delete);
		dialogClick(R.id.b_deletegroup_save);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(store.getNoneGroupBizcardsIds(0).contains("" + card));
	}

	/** From the group's menu in BAGroup, opens BABizcardMove, picks the first card or all found by search, and returns. */
	private static int move(BAGroup screen, int action, String search) {
		tapRow(screen, 0, R.id.b_group_name);
		dialogClick(action);
		IntentForResult move = shadowOf(screen).getNextStartedActivityForResult();
		BABizcardMove moveScreen = Robolectric.buildActivity(BABizcardMove.class, move.intent).setup().get();
		ListView cards = moveScreen.findViewById(R.id.b_move_bizcard_list);
		if (search == null) {
			cards.getAdapter().getView(0, null, cards).findViewById(R.id.item_layout).performClick();
		} else {
			moveScreen.findViewById(R.id.b_move_bizcard_search).performClick();
			((EditText) moveScreen.findViewById(R.id.b_move_bizcard_search_edit)).setText(search);
			moveScreen.findViewById(R.id.b_move_bizcard_select_all).performClick();
		}
		moveScreen.findViewById(R.id.b_move_bizcard_sure).performClick();
		shadowOf(screen).receiveResult(move.intent, Activity.RESULT_OK, shadowOf(moveScreen).getResultIntent());
		ListView list = screen.findViewById(R.id.b_manager_grouplist);
		return ((BGroup) list.getAdapter().getItem(0)).bizcount;
	}

	@Test
	public void moveScreenAddsCardsFoundByPinyinToAGroupAndRemovesThem() throws Exception {
		long work = group("Work");
		card(1, "Ann");
		String li = "" + card(1, "李四").id;
		BAGroup screen = Robolectric.buildActivity(BAGroup.class, new Intent(app, BAGroup.class)).setup().get();
		assertEquals(1, move(screen, R.id.update_group_add_bizcar, "ls"));
		assertEquals(List.of(li), store.getBizcardsByGroupIds(work, 0));
		assertEquals(0, move(screen, R.id.update_group_remove_bizcar, null));
		assertEquals(0, store.getBizcardsByGroupIds(work, 0).size());
	}
}
