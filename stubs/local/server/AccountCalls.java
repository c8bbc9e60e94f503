// Stand-in for the account calls of the app's servers: users, login and password reset
// (/support/SrvXMLAPI), register (/support/SrvAPI), SMS codes (/ymt/SrvXMLAPI) and the
// mail service (/SrvEmail) that feedback goes through. Kept in memory.
// An SMS code is "sent" by printing it (System.out) and is read by smsCode(phone), so that
// a run or a test can type it; a mail is printed and kept in mails.
package local.server;

import static local.server.LocalServer.param;
import static local.server.LocalServer.tag;
import static local.server.LocalServer.text;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AccountCalls {

	private static final long CODE_LIFE = 30 * 60 * 1000L;
	private static final int CODES_A_DAY = 3;
	private static final Random random = new Random();

	private static final Map<String, String> passwords = new HashMap<>();
	private static final Map<String, String> emails = new HashMap<>();
	private static final Map<String, String> codes = new HashMap<>();
	private static final Map<String, List<Long>> codeTimes = new HashMap<>();
	private static final Set<String> verified = new HashSet<>();
	/** The mails sent, each {to, title, content}. */
	public static final List<String[]> mails = Collections.synchronizedList(new ArrayList<>());

	static void register(LocalServer server) {
		server.on("/support/SrvXMLAPI", "namecard.login", (path, query, body) -> login(string(body)));
		server.on("/support/SrvXMLAPI", "user.retrivePassword", (path, query, body) -> resetPassword(string(body)));
		server.on("/support/SrvAPI", "register.jspRegister", (path, query, body) -> registerUser(query));
		server.on("/ymt/SrvXMLAPI", "ent.GenrateValidateNum", (path, query, body) -> sendCode(string(body)));
		server.on("/ymt/SrvXMLAPI", "ent.checkValidateNum", (path, query, body) -> checkCode(string(body)));
		server.on("/SrvEmail", "sendEmail", (path, query, body) -> sendEmail(string(body)));
	}

	/** The last SMS code sent to phone, or null. */
	public static synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	/** Whether loginid is a user whose password's MD5 (hex) is md5Password. */
	static synchronized boolean checks(String loginid, String md5Password) {
		return passwords.containsKey(loginid) && md5(passwords.get(loginid)).equalsIgnoreCase(md5Password);
	}

	static void mail(String to, String title, String content) {
		mails.add(new String[] { to, title, content });
		System.out.println("Mail to " + to + " (" + title + "): " + content);
	}

	private static synchronized byte[] login(String xml) {
		String loginid = tag(xml, "loginid");
		if (!passwords.containsKey(loginid)) {
			return text("<CODE>406</CODE>");
		}
		return status(checks(loginid, tag(xml, "password")) ? "OK" : "-100");
	}

	private static synchronized byte[] resetPassword(String xml) {
		String loginid = tag(xml, "loginid");
		if (!passwords.containsKey(loginid)) {
			return status("当前账号不存在");
		}
		String email = emails.get(loginid);
		if (email == null || email.isEmpty()) {
			return status("该账号未绑定邮箱");
		}
		String password = digits();
		passwords.put(loginid, password);
		mail(email, "password", "New password of " + loginid + ": " + password);
		return status("OK");
	}

	private static synchronized byte[] registerUser(String query) {
		String loginid = param(query, "LoginID");
		String password = param(query, "Password");
		if (passwords.containsKey(loginid)) {
			return text("1");
		}
		if (!verified.contains(loginid) || password == null || password.isEmpty()) {
			return text("2");
		}
		passwords.put(loginid, password);
		emails.put(loginid, param(query, "Email"));
		return text("0");
	}

	private static synchronized byte[] sendCode(String xml) {
		String phone = tag(xml, "phoneNum");
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		List<Long> times = codeTimes.computeIfAbsent(phone, p -> new ArrayList<>());
		times.removeIf(t -> t < today);
		if (times.size() >= CODES_A_DAY) {
			return status("-996");
		}
		times.add(System.currentTimeMillis());
		codes.put(phone, digits());
		System.out.println("SMS code for " + phone + ": " + codes.get(phone));
		return status("OK");
	}

	private static synchronized byte[] checkCode(String xml) {
		String phone = tag(xml, "phoneNum");
		List<Long> times = codeTimes.get(phone);
		if (!codes.containsKey(phone)) {
			return status("-999");
		}
		if (System.currentTimeMillis() - times.get(times.size() - 1) > CODE_LIFE) {
			return status("-997");
		}
		if (!codes.get(phone).equals(tag(xml, "validateNum"))) {
			return status("-998");
		}
		verified.add(phone);
		return status("OK");
	}

	private static byte[] sendEmail(String form) {
		String[] to = param(form, "emails").split(",");
		for (String address : to) {
			mail(address, param(form, "title"), param(form, "content"));
		}
		return text("<count>" + to.length + "</count>");
	}

	private static String string(byte[] body) {
		return new String(body, StandardCharsets.UTF_8);
	}

	private static byte[] status(String status) {
		return text("<root><status>" + status + "</status></root>");
	}

	private static String digits() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
