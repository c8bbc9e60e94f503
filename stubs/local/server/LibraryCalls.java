// Stand-in for the servers of the sync library com.ixletra.singlepim (requests as its HttpApi
// sends them): the XML API (pim.* on /support/SrvXMLAPI: registration, push messages, business
// numbers, likely friends, SMS and schedule backups, deleting a user; an error is a bare integer)
// and the library's calls of the sync servlet (sync.* on /SrvXMLSync: contact backups and the
// group sync that backup and restore run; an error is <root><status>n</status></root>).
// It keeps each user's groups, backups and waiting push messages in memory and answers from them.
// A user is one that pim.registerUser made, or one that the account calls (AccountCalls) know.
package local.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibraryCalls {

	private static final String[] ACTIONS = { "pim.registerUser", "pim.loginInit", "pim.getPushNotification",
			"pim.queryBusiness", "pim.checkPimUser", "pim.queryLikelyFriend", "pim.deleteUser", "pim.backupSms",
			"pim.restoreSms", "pim.smsBackupList", "pim.backupSchedule", "pim.restoreSchedule",
			"pim.scheduleBackupList", "sync.uploadContact", "sync.downloadContact", "sync.contactMapping",
			"sync.contactBackupList", "sync.groupSyncType", "sync.groupSync", "sync.groupMapping" };

	/** The library's codes: wrong user or password, no such backup, no backup, wrong phone. */
	private static final int USER_ERROR = -100, NO_BACKUPID = -112, NO_BACKUP = -113, PHONE_ERROR = -118;

	/** An SMS restore names no page size: the size the library uploads them in. */
	private static final int SMS_PAGE = 50;

	private static class Group {
		String guid, name, luid;

		Group(String guid, String name, String luid) {
			this.guid = guid;
			this.name = name;
			this.luid = luid;
		}
	}

	private static class Backup {
		String id;
		long time = System.currentTimeMillis();
		List<String> items = new ArrayList<>();
		List<Group> groups = new ArrayList<>();
	}

	private static class User {
		String password, mobile, nickname, regtype, groupAnchor;
		List<String> messages = new ArrayList<>();
		/** The account's groups; luid is the phone's id, null while the phone lacks the group. */
		List<Group> groups = new ArrayList<>();
		/** The groups that the contact backup being made takes. */
		List<Group> backupGroups = new ArrayList<>();
		/** Backups by kind: contact, sms, schedule. */
		Map<String, List<Backup>> backups = new HashMap<>();
		/** The phone's id of each contact and group restored, by guid (the mappings it sends). */
		Map<String, String> contacts = new HashMap<>();
	}

	private static final Map<String, User> users = new LinkedHashMap<>();
	private static int lastId;

	static void register(LocalServer server) {
		for (String action : ACTIONS) {
			server.on(action.startsWith("pim.") ? "/support/SrvXMLAPI" : "/SrvXMLSync", action,
					(path, query, body) -> LocalServer.text(answer(action, new String(body, StandardCharsets.UTF_8))));
		}
	}

	/** Queues a push message for a user, as the server's operators send one: the user's next poll fetches it. */
	public static synchronized void push(String loginId, String content) {
		users.get(loginId).messages.add(content);
	}

	private static synchronized String answer(String action, String request) {
		String loginId = tag(request, "loginid"), password = tag(request, "password");
		User user = users.get(loginId);
		if (action.equals("pim.registerUser")) {
			if (user != null) {
				return String.valueOf(USER_ERROR);
			}
			user = new User();
			user.password = password;
			user.mobile = tag(request, "mobile");
			user.nickname = tag(request, "nickname");
			user.regtype = tag(request, "regtype");
			users.put(loginId, user);
			return "0";
		}
		if (action.equals("pim.queryBusiness")) {
			return "<body>" + usersOf(tag(request, "phone").split("\\|"),
					"<uidInfo><uid>%1$s</uid><productid>%4$s</productid><phone>%2$s</phone></uidInfo>") + "</body>";
		}
		if (user == null && AccountCalls.checks(loginId, password)) {
			// a user of the app: its login id is its phone number
			user = new User();
			user.mobile = loginId;
			users.put(loginId, user);
		}
		if (user == null || !(password.equals(user.password) || AccountCalls.checks(loginId, password))) {
			return error(action, USER_ERROR);
		}
		String kind = action.startsWith("sync.") ? "contact" : action.toLowerCase().contains("sms") ? "sms" : "schedule";
		switch (action) {
		case "pim.getPushNotification":
			StringBuilder messages = new StringBuilder("<data>");
			for (String message : user.messages) {
				messages.append("<item><content>").append(message).append("</content></item>");
			}
			user.messages.clear();
			return messages.append("</data>").toString();
		case "pim.checkPimUser":
			return "<data>" + usersOf(tag(request, "phones").split(","),
					"<item><userid>%1$s</userid><mobilenum>%2$s</mobilenum></item>") + "</data>";
		case "pim.queryLikelyFriend":
			// the other users whose backed-up contacts hold this phone number
			StringBuilder friends = new StringBuilder("<data>");
			for (Map.Entry<String, User> other : users.entrySet()) {
				for (Backup backup : other.getValue().backups.getOrDefault("contact", List.of())) {
					if (!other.getKey().equals(loginId) && String.join("", backup.items).contains("<v>" + tag(request, "phone") + "</v>")) {
						friends.append(String.format("<item><userid>%s</userid><username>%s</username><mobile>%s</mobile></item>",
								other.getKey(), other.getValue().nickname, other.getValue().mobile));
						break;
					}
				}
			}
			return friends.append("</data>").toString();
		case "pim.deleteUser":
			String target = tag(request, "target");
			if (!target.isEmpty() && !target.equals(user.mobile)) {
				return String.valueOf(PHONE_ERROR);
			}
			users.remove(loginId);
			return "0";
		case "pim.backupSms":
		case "pim.backupSchedule":
		case "sync.uploadContact":
			return store(user, kind, action, request);
		case "pim.restoreSms":
		case "pim.restoreSchedule":
		case "sync.downloadContact":
			return page(user, kind, action, request);
		case "pim.smsBackupList":
		case "pim.scheduleBackupList":
		case "sync.contactBackupList":
			List<Backup> backups = user.backups.getOrDefault(kind, List.of());
			if (backups.isEmpty()) {
				return error(action, NO_BACKUP);
			}
			StringBuilder list = new StringBuilder("<data>");
			for (Backup backup : backups) {
				list.append("<item><backupid>").append(backup.id).append("</backupid><time>").append(backup.time)
						.append("</time><count>").append(backup.items.size()).append("</count></item>");
			}
			return list.append("</data>").toString();
		case "sync.groupSyncType":
			return "<root><synctype>" + (tag(request, "anchor").equals(user.groupAnchor) ? 200 : 201) + "</synctype></root>";
		case "sync.groupSync":
			return groupSync(user, request);
		case "sync.contactMapping":
		case "sync.groupMapping":
			for (String item : all(tag(request, "mapping"), "item")) {
				user.contacts.put(tag(item, "guid"), tag(item, "luid"));
				for (Group group : user.groups) {
					if (group.guid.equals(tag(item, "guid"))) {
						group.luid = tag(item, "luid");
					}
				}
			}
			return "<root><status>OK</status></root>";
		default: // pim.loginInit
			return "0";
		}
	}

	/** A new backup (no backupid) or one more part of the backup named; contacts get a guid and their groups by guid. */
	private static String store(User user, String kind, String action, String request) {
		List<Backup> backups = user.backups.computeIfAbsent(kind, k -> new ArrayList<>());
		Backup backup = find(backups, tag(request, "backupid"));
		if (backup == null && !tag(request, "backupid").isEmpty()) {
			return error(action, NO_BACKUPID);
		}
		if (backup == null) {
			backup = new Backup();
			backup.id = String.valueOf(++lastId);
			backups.add(backup);
			if (kind.equals("contact")) {
				backup.groups = user.backupGroups;
				user.backupGroups = new ArrayList<>();
			}
		}
		for (String item : all(tag(request, "data"), kind.equals("contact") ? "contact" : "item")) {
			backup.items.add(kind.equals("contact") ? "<t2>" + ++lastId + "</t2>" + groupIds(item, user.groups, true) : item);
		}
		return "<data><backupid>" + backup.id + "</backupid></data>";
	}

	/** The page of a backup from the key given (0 first), and the key of the next page (-1: none). */
	private static String page(User user, String kind, String action, String request) {
		Backup backup = find(user.backups.getOrDefault(kind, List.of()), tag(request, "backupid"));
		if (backup == null) {
			return error(action, NO_BACKUPID);
		}
		if (backup.items.isEmpty()) {
			return error(action, NO_BACKUP);
		}
		boolean contacts = kind.equals("contact");
		String count = tag(request, "count");
		int from = Integer.parseInt(tag(request, contacts ? "lastkey" : "lastKey"));
		int to = Math.min(backup.items.size(), from + (count == null ? SMS_PAGE : Integer.parseInt(count)));
		String next = to < backup.items.size() ? String.valueOf(to) : "-1";
		StringBuilder page = new StringBuilder("<data>");
		if (contacts) {
			page.append("<totalcount>").append(backup.items.size()).append("</totalcount><lastkey>").append(next)
					.append("</lastkey><synctime>").append(backup.time).append("</synctime>");
		} else {
			page.append("<lastKey>").append(next).append("</lastKey>");
		}
		for (String item : backup.items.subList(from, to)) {
			page.append(contacts ? "<contact>" + groupIds(item, user.groups, false) + "</contact>" : "<item>" + item + "</item>");
		}
		return page.append("</data>").toString();
	}

	/**
	 * Group sync: 200 takes the phone's changes, 201 (slow) and 202 (backup) all its groups, matched by
	 * the phone's id or by name; 203 gives back the groups of a contact backup. The answer is the
	 * groups the phone lacks, to add (none on a backup).
	 */
	private static String groupSync(User user, String request) {
		int type = Integer.parseInt(tag(request, "synctype"));
		if (type == 203) {
			Backup backup = find(user.backups.getOrDefault("contact", List.of()), tag(request, "backupid"));
			if (backup == null) {
				return error("sync.groupSync", NO_BACKUPID);
			}
			user.groups = new ArrayList<>();
			for (Group group : backup.groups) {
				user.groups.add(new Group(group.guid, group.name, null));
			}
		} else {
			if (type != 200) {
				for (Group group : user.groups) {
					group.luid = null;
				}
			}
			List<Group> sent = new ArrayList<>();
			for (String item : all(tag(request, "data"), "group")) {
				String luid = tag(item, "luid"), name = tag(item, "gname");
				Group group = null;
				for (Group g : user.groups) {
					if (luid.equals(g.luid) || group == null && type != 200 && g.luid == null && g.name.equals(name)) {
						group = g;
					}
				}
				if ("del".equals(tag(item, "type"))) {
					user.groups.remove(group);
					continue;
				}
				if (group == null) {
					group = new Group(String.valueOf(++lastId), name, null);
					user.groups.add(group);
				}
				group.name = name;
				group.luid = luid;
				sent.add(new Group(group.guid, name, null));
			}
			if (type == 202) {
				user.backupGroups = sent;
			}
		}
		user.groupAnchor = tag(request, "synctime");
		StringBuilder answer = new StringBuilder("<data>");
		for (Group group : user.groups) {
			if (group.luid == null && type != 202) {
				answer.append("<group><guid>").append(group.guid).append("</guid><gname>").append(group.name)
						.append("</gname><type>add</type></group>");
			}
		}
		return answer.append("</data>").toString();
	}

	/** The contact with the ids of its groups (<g>) turned from the phone's ids into guids, or back. */
	private static String groupIds(String contact, List<Group> groups, boolean toGuid) {
		String ids = tag(contact, "g");
		if (ids == null) {
			return contact;
		}
		StringBuilder turned = new StringBuilder();
		for (String id : ids.split(",")) {
			for (Group group : groups) {
				if (id.equals(toGuid ? group.luid : group.guid) && group.luid != null) {
					turned.append(toGuid ? group.guid : group.luid).append(",");
				}
			}
		}
		return contact.replace("<g>" + ids + "</g>", "<g>" + turned + "</g>");
	}

	/** The users whose mobile number is one of phones, each in format (1 login id, 2 mobile, 3 nickname, 4 regtype). */
	private static String usersOf(String[] phones, String format) {
		StringBuilder found = new StringBuilder();
		for (Map.Entry<String, User> user : users.entrySet()) {
			User u = user.getValue();
			if (Arrays.asList(phones).contains(u.mobile)) {
				found.append(String.format(format, user.getKey(), u.mobile, u.nickname, u.regtype));
			}
		}
		return found.toString();
	}

	private static Backup find(List<Backup> backups, String id) {
		for (Backup backup : backups) {
			if (backup.id.equals(id)) {
				return backup;
			}
		}
		return null;
	}

	private static String error(String action, int code) {
		return action.startsWith("sync.") ? "<root><status>" + code + "</status></root>" : String.valueOf(code);
	}

	private static String tag(String xml, String tag) {
		return xml == null ? null : LocalServer.tag(xml, tag);
	}

	/** The text of every <tag>...</tag> in xml. */
	private static List<String> all(String xml, String tag) {
		List<String> found = new ArrayList<>();
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml == null ? "" : xml);
		while (m.find()) {
			found.add(m.group(1));
		}
		return found;
	}
}
