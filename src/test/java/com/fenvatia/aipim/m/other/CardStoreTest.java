package com.fenvatia.aipim.m.other;

import static com.fenvatia.aipim.m.other.CardFixture.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BBizcardList;
import com.fenvatia.aipim.b.vo.BGroup;
import com.fenvatia.aipim.m.config.MSyncConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BizcardManager, the card store on SQLite: sorted lists and the rows of each user. */
@RunWith(RobolectricTestRunner.class)
public class CardStoreTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BizcardManager store;

	@Before
	public void setUp() throws Exception {
		store = CardFixture.fresh();
	}

	private static List<String> names(BBizcardList cards) {
		List<String> names = new ArrayList<>();
		for (BBizcard card : cards) {
			names.add(card.displayName);
		}
		return names;
	}

	@Test
	public void listsSortByThePinyinOfNameOrCompany() throws Exception {
		card(1, "Zoe", 7, "Beta");
		card(1, "李四", 7, "阿里");
		card(1, "alice", 7, "Zeta");
		assertEquals(List.of("alice", "李四", "Zoe"), names(store.getAllBizcards(BizcardManager.SORT_TYPE_NAME_ASC)));
		assertEquals(List.of("Zoe", "李四", "alice"), names(store.getAllBizcards(BizcardManager.SORT_TYPE_NAME_DESC)));
		assertEquals(List.of("李四", "Zoe", "alice"), names(store.getAllBizcards(BizcardManager.SORT_TYPE_CORP_ASC)));
	}

	@Test
	public void cardsMadeBeforeLoginBecomeTheUsersAndOtherUsersCardsStayApart() throws Exception {
		card(1, "Ann");
		MSyncConfig.saveUserName(app, "u2");
		card(1, "Uwe");
		MSyncConfig.saveUserName(app, "u1");
		assertEquals(List.of(), names(store.getAllBizcards(0)));
		store.updateNotUserData("u1"); // what a login does
		assertEquals(List.of("Ann"), names(store.getAllBizcards(0)));
		MSyncConfig.saveUserName(app, "u2");
		assertEquals(List.of("Uwe"), names(store.getAllBizcards(0)));
	}

	@Test
	public void anUpdateOfTheAppKeepsItsCardsAndGroups() throws Exception {
		card(1, "Ann");
		long clients = CardFixture.group("Clients");
		for (int i = 0; i < 2; i++) {
			SQLiteDatabase db = store.getWritableDatabase();
			db.setVersion(db.getVersion() - 1);
			store.close();
		}
		assertEquals(List.of("Ann"), names(store.getAllBizcards(0)));
		List<Long> groups = new ArrayList<>();
		for (BGroup group : store.getAllGroups()) {
			groups.add(group.id);
		}
		assertTrue(groups.containsAll(List.of(30001L, clients, 30003L)));
	}
}
