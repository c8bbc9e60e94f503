package com.fenvatia.aipim.m.activity;

import static com.fenvatia.aipim.m.other.CardFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatia.aipim.b.activity.BMainActivity;
import com.fenvatia.aipim.m.config.MSyncConfig;

import java.util.List;

import local.server.AccountCalls;
import local.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import scan.bcr.ch.R;
import scan.bcr.ch.Start;

/** The account jobs through their screens, against the local server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for the toast that answers it. */
	private static String tap(Activity screen, int id) throws InterruptedException {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return app.getString(id);
	}

	/** The screen the app started last. */
	private Activity next() throws ClassNotFoundException {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private static Activity last(List<Activity> screens) {
		return screens.get(screens.size() - 1);
	}

	/** From MNewRegister: SMS code, then password; the answer of the register call. */
	private String register(Activity newRegister, String phone, String password) throws Exception {
		type(newRegister, R.id.et_phone, phone);
		assertEquals(text(R.string.m_Reg_get_code_has_sent), tap(newRegister, R.id.bt_verify));
		type(newRegister, R.id.et_code, AccountCalls.smsCode(phone));
		type(newRegister, R.id.et_email, phone + "+cards@mail.example");
		assertEquals(text(R.string.m_Reg_get_code_success), tap(newRegister, R.id.bt_next));
		Activity setPassword = next();
		type(setPassword, R.id.et_passward, password);
		type(setPassword, R.id.et_passward_again, password);
		return tap(setPassword, R.id.m_reg_btn);
	}

	private String register(String phone, String password) throws Exception {
		return register(Robolectric.buildActivity(MNewRegister.class).setup().get(), phone, password);
	}

	@Test
	public void registersBySmsCodeFromTheHelpScreensLogin() throws Exception {
		Activity newRegister = last(Start.run("tv_agree", "login_btn", "btn_register"));
		assertEquals(text(R.string.zhucesucess), register(newRegister, "13800000001", "pw-1"));
		assertEquals("13800000001", MSyncConfig.getUserName(app));
		assertEquals("pw-1", MSyncConfig.getPassword(app));
		assertEquals(BMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MLogin.login.isFinishing());
	}

	@Test
	public void registerAnswersNameTakenAndUnverifiedPhone() throws Exception {
		register("13800000002", "pw-2");
		assertEquals(text(R.string.name_registered), register("13800000002", "pw-3"));
		Intent unverified = new Intent(app, MRegister.class).putExtra("phone", "13800000009").putExtra("email", "x@mail.example");
		Activity setPassword = Robolectric.buildActivity(MRegister.class, unverified).setup().get();
		type(setPassword, R.id.et_passward, "pw");
		type(setPassword, R.id.et_passward_again, "pw");
		assertEquals(text(R.string.illegal), tap(setPassword, R.id.m_reg_btn));
	}

	@Test
	public void smsCodeErrorsShowTheirMessages() throws Exception {
		Activity newRegister = Robolectric.buildActivity(MNewRegister.class).setup().get();
		type(newRegister, R.id.et_phone, "13800000003");
		type(newRegister, R.id.et_code, "123456");
		type(newRegister, R.id.et_email, "a@mail.example");
		assertEquals(text(R.string.m_Reg_get_code_nvalid), tap(newRegister, R.id.bt_next));
		tap(newRegister, R.id.bt_verify);
		type(newRegister, R.id.et_code, "0" + AccountCalls.smsCode("13800000003"));
		assertEquals(text(R.string.m_Reg_get_code_error), tap(newRegister, R.id.bt_next));
		tap(newRegister, R.id.bt_verify);
		tap(newRegister, R.id.bt_verify);
		assertEquals(text(R.string.m_Reg_get_code_today_threetimes), tap(newRegister, R.id.bt_verify));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logsOutThenInFromTheHelpScreen() throws Exception {
		register("13800000004", "Rain&Sun9");
		Activity login = last(Start.run("tv_agree", "login_btn"));
		assertEquals("13800000004", ((TextView) login.findViewById(R.id.loginedid)).getText().toString());
		assertEquals(text(R.string.m_login_cancel_success), tap(login, R.id.mCancellationbtn));
		assertEquals("", MSyncConfig.getUserName(app));
		type(login, R.id.mloginid, "13800000004");
		type(login, R.id.mloginpwd, "Rain&Sun9");
		assertEquals(text(R.string.m_login_Login_successful), tap(login, R.id.mloginbtn));
		assertEquals("13800000004", MSyncConfig.getUserName(app));
		assertEquals("Rain&Sun9", MSyncConfig.getPassword(app));
		assertTrue(MSyncConfig.getLoginState(app));
		assertEquals(BMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginRefusesEmptyFieldsUnknownAccountAndWrongPassword() throws Exception {
		register("13800000005", "pw-5");
		MSyncConfig.saveUserName(app, "");
		Activity login = Robolectric.buildActivity(MLogin.class).setup().get();
		assertEquals(text(R.string.m_login_acountpwdnull), tap(login, R.id.mloginbtn));
		type(login, R.id.mloginid, "13800000055");
		type(login, R.id.mloginpwd, "pw-5");
		assertEquals(text(R.string.aPimSetting_Account_not_exist), tap(login, R.id.mloginbtn));
		type(login, R.id.mloginid, "13800000005");
		type(login, R.id.mloginpwd, "pw-6");
		assertEquals(text(R.string.m_login_Wrong_password_Account), tap(login, R.id.mloginbtn));
		assertFalse(MSyncConfig.getLoginState(app));
	}

	@Test
	public void forgottenPasswordIsMailedOrTheAccountIsUnknown() throws Exception {
		register("13800000006", "pw-6");
		MSyncConfig.saveUserName(app, "");
		Activity login = Robolectric.buildActivity(MLogin.class).setup().get();
		login.findViewById(R.id.d_register_tv_forgrtpwd).performClick();
		Activity forget = next();
		type(forget, R.id.forget_phone, "13800000066");
		assertEquals(text(R.string.forget_pwd_no_account), tap(forget, R.id.btn_getpwd));
		type(forget, R.id.forget_phone, "13800000006");
		assertEquals(text(R.string.forget_pwd_to_email), tap(forget, R.id.btn_getpwd));
		assertEquals("13800000006+cards@mail.example", AccountCalls.mails.get(AccountCalls.mails.size() - 1)[0]);
	}

	@Test
	public void feedbackNeedsTenCharactersThenIsMailed() throws Exception {
		Activity feedback = last(Start.run("tv_agree", "go_btn", "setting_layout", "b_set_feedback"));
		int mails = AccountCalls.mails.size();
		type(feedback, R.id.m_feedback_content, "Too short");
		assertEquals(text(R.string.feedback_content_less_then), tap(feedback, R.id.m_feedbacksend));
		type(feedback, R.id.m_feedback_content, "Reads cards well.");
		assertEquals(text(R.string.feedback_commit_success), tap(feedback, R.id.m_feedbacksend));
		assertEquals(mails + 1, AccountCalls.mails.size());
		assertEquals("Reads cards well.", AccountCalls.mails.get(mails)[2]);
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndOpensItsLinks() throws Exception {
		Activity about = last(Start.run("tv_agree", "go_btn", "setting_layout", "b_set_about"));
		String version = ((TextView) about.findViewById(R.id.versionCode)).getText().toString();
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, version);
		about.findViewById(R.id.aipim_web).performClick();
		assertEquals("http://www.product.example", shadowOf(app).getNextStartedActivity().getDataString());
		TextView links = about.findViewById(R.id.tv_yinsi);
		Spanned spanned = (Spanned) links.getText();
		spanned.getSpans(0, 1, ClickableSpan.class)[0].onClick(links);
		assertEquals(ContractActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		spanned.getSpans(links.length() - 1, links.length(), ClickableSpan.class)[0].onClick(links);
		assertEquals(PrivacyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
