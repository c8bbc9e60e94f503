// Stand-in for the servers of the app's card sync: the image server (/Middleware: balance,
// namecard.image and namecard.uploadedImageLUID as com.ixletra.singlepim.UploadImages sends them,
// and the image download /ni/all/<memberID>/<file>) and the group sync of
// com.fenvatia.aipim.b.sync.BGroupSyncApi (/SrvXMLSync: group.syncStart, group.sync, group.mapping,
// the protocol in its top comment). It keeps each account's images and groups; a call whose user
// and password the account calls (AccountCalls) don't know is refused.
package local.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SyncCalls {

	private static final Pattern GROUP = Pattern.compile("<group>(.*?)</group>");
	private static final Pattern MAP = Pattern.compile("<map>(.*?)</map>");

	/** One account's data. */
	private static class Account {
		final String memberID;
		final Map<String, byte[]> images = new HashMap<>();
		final Set<String> luids = new LinkedHashSet<>();
		final Map<Long, Group> groups = new LinkedHashMap<>();
		/** the server time of the last group sync */
		long time;

		Account(String memberID) {
			this.memberID = memberID;
		}
	}

	/** A group; its name kept as the client escaped it, and the client's own id of it as last sent. */
	private static class Group {
		long sgid;
		String id;
		String name;
		boolean valid = true;
		long time;
	}

	private static final Map<String, Account> accounts = new HashMap<>();

	static void register(LocalServer server) {
		server.on("/Middleware", null, (path, query, body) -> middleware(body));
		server.on("/ni/all/*", null, (path, query, body) -> image(path));
		server.on("/SrvXMLSync", "group.syncStart", (path, query, body) -> groupStart(new String(body, StandardCharsets.UTF_8)));
		server.on("/SrvXMLSync", "group.sync", (path, query, body) -> groupSync(new String(body, StandardCharsets.UTF_8)));
		server.on("/SrvXMLSync", "group.mapping", (path, query, body) -> groupMapping(new String(body, StandardCharsets.UTF_8)));
	}

	/** The data of the user loginid, or null when md5Password is not the user's. */
	private static Account account(String loginid, String md5Password) {
		if (!AccountCalls.checks(loginid, md5Password)) {
			return null;
		}
		return accounts.computeIfAbsent(loginid, id -> new Account(String.valueOf(10001 + accounts.size())));
	}

	private static Account account(String request) {
		return account(LocalServer.tag(request, "loginid"), LocalServer.tag(request, "password"));
	}

	/** The image server: the request's tags in capitals, the password plain, an image's bytes raw between <FILE> and the last </FILE>. */
	private static synchronized byte[] middleware(byte[] body) {
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		int file = raw.indexOf("<FILE>");
		int end = raw.lastIndexOf("</FILE>");
		String text = new String(body, 0, file < 0 || end < file ? body.length : file, StandardCharsets.UTF_8);
		String password = LocalServer.tag(text, "PASSWORD");
		Account account = account(LocalServer.tag(text, "LOGINID"), password == null ? null : md5(password));
		if (account == null) {
			return answer("-100", "");
		}
		switch (String.valueOf(LocalServer.tag(text, "ACTION"))) {
		case "balance":
			// the app reads only field 6 of the balance, the member id of the image addresses
			return answer("0", "0;0;0;0;0;0;" + account.memberID);
		case "namecard.image":
			String name = LocalServer.tag(text, "FILENAME");
			if (name == null || file < 0 || end < file) {
				return answer("-1", "");
			}
			account.images.put(name, Arrays.copyOfRange(body, file + "<FILE>".length(), end));
			String luid = LocalServer.tag(text, "ID");
			if (luid != null) {
				account.luids.add(luid);
			}
			return answer("0", "");
		case "namecard.uploadedImageLUID":
			return answer("0", String.join(";", account.luids));
		default:
			return null;
		}
	}

	private static byte[] answer(String code, String msg) {
		return LocalServer.text("<CODE>" + code + "</CODE><MSG>" + msg + "</MSG>");
	}

	/** /ni/all/<memberID>/<file>: an uploaded image. */
	private static synchronized byte[] image(String path) {
		String[] parts = path.split("/");
		for (Account account : accounts.values()) {
			if (parts.length == 5 && account.memberID.equals(parts[3])) {
				return account.images.get(parts[4]);
			}
		}
		return null;
	}

	private static byte[] refused() {
		return LocalServer.text("<root><status>-100</status></root>");
	}

	/** 200 when the client's last group sync time is one this account has given, otherwise 201 (the client sends all). */
	private static synchronized byte[] groupStart(String request) {
		Account account = account(request);
		if (account == null) {
			return refused();
		}
		long synctime = Long.parseLong(LocalServer.tag(request, "synctime"));
		return LocalServer.text("<root><synctype>" + (synctime > 0 && synctime <= account.time ? 200 : 201) + "</synctype></root>");
	}

	/** Applies the client's groups (U, or D when deleted here or there), then sends the groups changed since its sync time (all for 201). */
	private static synchronized byte[] groupSync(String request) {
		Account account = account(request);
		if (account == null) {
			return refused();
		}
		boolean slow = "201".equals(LocalServer.tag(request, "synctype"));
		long synctime = Long.parseLong(LocalServer.tag(request, "synctime"));
		long now = account.time = Math.max(System.currentTimeMillis(), account.time + 1);
		StringBuilder reply = new StringBuilder("<root><synctime>").append(now).append("</synctime>");
		Set<Group> sent = new HashSet<>();
		for (Matcher m = GROUP.matcher(request); m.find();) {
			Group group = account.groups.get(Long.valueOf(LocalServer.tag(m.group(1), "sgid")));
			if (group == null) {
				group = new Group();
				group.sgid = account.groups.size() + 1;
				group.name = LocalServer.tag(m.group(1), "name");
				account.groups.put(group.sgid, group);
			}
			group.id = LocalServer.tag(m.group(1), "id");
			group.time = now;
			group.valid &= "1".equals(LocalServer.tag(m.group(1), "valid"));
			if (group.valid) {
				group.name = LocalServer.tag(m.group(1), "name");
			}
			sent.add(group);
			group(reply, group.id, group, group.valid ? "U" : "D");
		}
		for (Group group : account.groups.values()) {
			if (sent.contains(group) || !slow && group.time <= synctime) {
				continue;
			}
			if (group.valid && (slow || group.id == null)) {
				group(reply, null, group, "N");
			} else if (!slow && group.id != null) {
				group(reply, group.id, group, group.valid ? "U" : "D");
			}
		}
		return LocalServer.text(reply.append("</root>").toString());
	}

	private static void group(StringBuilder reply, String id, Group group, String status) {
		reply.append("<group>");
		if (id != null) {
			reply.append("<id>").append(id).append("</id>");
		}
		reply.append("<sgid>").append(group.sgid).append("</sgid><name>").append(group.name).append("</name><status>").append(status).append("</status></group>");
	}

	/** The client's ids of the groups it made from N. */
	private static synchronized byte[] groupMapping(String request) {
		Account account = account(request);
		if (account == null) {
			return refused();
		}
		for (Matcher m = MAP.matcher(request); m.find();) {
			Group group = account.groups.get(Long.valueOf(LocalServer.tag(m.group(1), "sgid")));
			if (group != null) {
				group.id = LocalServer.tag(m.group(1), "id");
			}
		}
		return LocalServer.text("<root><status>OK</status></root>");
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
