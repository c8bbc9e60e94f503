package scan.bcr.ch;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import local.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static List<String> names(List<Activity> screens) {
		List<String> names = new ArrayList<>();
		for (Activity screen : screens) {
			names.add(screen.getClass().getSimpleName());
		}
		return names;
	}

	@Test
	public void firstRunAgreesAndHelpsThenLaterRunGoesStraightToTheCards() throws Exception {
		LocalServer.start();
		assertEquals(List.of("MAguide", "UserAgreementActivity", "MHelpActivity", "BMainActivity"),
				names(Start.run("tv_agree", "go_btn")));
		assertEquals(List.of("MAguide", "BMainActivity"), names(Start.run()));
	}
}
