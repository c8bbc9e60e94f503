package com.fenvatia.aipim.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenvatia.aipim.b.other.BcrPreference;
import com.fenvatia.aipim.m.activity.MAbout;
import com.fenvatia.aipim.m.activity.MFeedback;
import com.fenvatia.aipim.m.activity.MLogin;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.other.Setting;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import local.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import scan.bcr.ch.R;
import scan.bcr.ch.Start;

/** Settings (BSettingAcitivity, from the main screen's drawer) and the PIN lock (BLockSetting). */
@RunWith(RobolectricTestRunner.class)
public class SettingsLockTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
	}

	private <T extends Activity> T open(Class<T> screen) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private BSettingAcitivity settings() {
		Robolectric.buildActivity(BMainActivity.class, new Intent(app, BMainActivity.class)).setup().get()
				.findViewById(R.id.setting_layout).performClick();
		return open(BSettingAcitivity.class);
	}

	/** The PIN screen that settings start: straight away without a PIN, else from the clear/reset dialog. */
	private BLockSetting lockFromSettings(int dialogButton) {
		settings().findViewById(R.id.b_set_product).performClick();
		if (dialogButton != 0) {
			ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
		}
		return open(BLockSetting.class);
	}

	private static String type(BLockSetting lock, String pin) {
		AdapterView<?> keys = lock.findViewById(R.id.keyboardgv);
		for (char c : pin.toCharArray()) {
			keys.performItemClick(null, c == '0' ? 10 : c - '1', 0);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return ((TextView) lock.findViewById(R.id.lockTitle)).getText().toString();
	}

	@Test
	public void settingsKeepTheTogglesAndTheOcrLanguageAndOpenTheirScreens() throws Exception {
		BSettingAcitivity set = settings();
		for (int toggle : new int[] {R.id.b_set_dim, R.id.b_set_camera, R.id.b_set_invitation, R.id.b_set_share}) {
			set.findViewById(toggle).performClick();
		}
		assertFalse(BcrPreference.getSetdim(app));
		assertTrue(BcrPreference.getSetcamera(app));
		assertTrue(BcrPreference.getSetinvention(app));
		assertFalse(BcrPreference.getSetshare(app));

		set.findViewById(R.id.b_set_language).performClick();
		Dialog languages = ShadowDialog.getLatestDialog();
		((AdapterView<?>) languages.findViewById(R.id.b_ocr_language_listview)).performItemClick(null, 2, 0);
		assertEquals("Chinese (Traditional)", ((TextView) set.findViewById(R.id.b_langue)).getText().toString());
		assertEquals(21, BcrPreference.getOcrLang(app));
		assertEquals(3, BcrPreference.getKeyLang(app));
		assertEquals(21, Setting.getOcrLanguage());
		String saved = new String(Files.readAllBytes(new File(App.getBaseDir(), Setting.CONFIG_NAME).toPath()));
		assertTrue(saved, saved.contains("OcrLan=21") && saved.contains("KeyLan=3"));

		set.findViewById(R.id.b_relative_login).performClick();
		assertEquals(MLogin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		set.findViewById(R.id.b_set_about).performClick();
		assertEquals(MAbout.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		set.findViewById(R.id.b_set_feedback).performClick();
		assertEquals(MFeedback.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPinSetInSettingsLocksEveryLaterLaunch() {
		BLockSetting set = lockFromSettings(0);
		assertEquals(app.getString(R.string.lock_enter_password_again), type(set, "1025"));
		type(set, "1025");
		assertEquals("1025", PreferencesBCR.getPIN(app));
		assertTrue(set.isFinishing());

		app.getSharedPreferences("hasAgree", 0).edit().putBoolean("hasAgree", true).commit();
		List<Activity> screens = Start.run();
		BLockSetting login = (BLockSetting) screens.get(screens.size() - 1);
		assertEquals(app.getString(R.string.lock_password_input_errors), type(login, "0125"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		type(login, "1025");
		assertEquals(BMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLockRefusesDifferingEntriesAndWrongPinsThenClearsAndResets() {
		BLockSetting set = lockFromSettings(0);
		type(set, "1234");
		assertEquals(app.getString(R.string.lock_password_input_errors), type(set, "5678"));
		assertFalse(PreferencesBCR.isPIN(app));
		type(set, "1234");
		assertEquals("1234", PreferencesBCR.getPIN(app));

		BLockSetting reset = lockFromSettings(R.id.resetpwd);
		assertEquals(app.getString(R.string.lock_password_input_errors), type(reset, "9999"));
		assertEquals(app.getString(R.string.lock_enter_new_password), type(reset, "1234"));
		type(reset, "5678");
		type(reset, "5678");
		assertEquals("5678", PreferencesBCR.getPIN(app));

		BLockSetting clear = lockFromSettings(R.id.clearpwd);
		type(clear, "1234");
		assertTrue(PreferencesBCR.isPIN(app));
		type(clear, "5678");
		assertFalse(PreferencesBCR.isPIN(app));
		assertTrue(clear.isFinishing());
	}
}
