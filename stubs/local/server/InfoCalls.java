// Stand-in for the vendor's file servers and the statistics call: the update files under
// www.vendor.example/publicfiles/ymUpgrade/<dir>/<package>/ (ymupgrade_new.xml, ymupgrade.xml and the
// APK they name), the recommended-apps files under config-host.example/app/xinge/HotSoftware/ScanCard/<lang>/
// (config.xml and the logos and APKs it names), and the XML API's stat.uploadActions.
// The files are made from what a run or a test puts in (putUpdate, putApp); uploaded actions are kept (actions).
package local.server;

import static local.server.LocalServer.text;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoCalls {

	private static final String UPDATES = "/publicfiles/ymUpgrade";
	private static final String APPS = "/app/xinge/HotSoftware/ScanCard";

	/** Update entries by package: {versionCode, versionName, mandatory, the content XML}, and their APKs. */
	private static final Map<String, String[]> updates = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> apks = new ConcurrentHashMap<>();
	/** The recommended apps' logos and APKs by path. */
	private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Recommended apps by language, each {name, description}. */
	private static final Map<String, List<String[]>> apps = new ConcurrentHashMap<>();
	/** Uploaded actions, each {type, description, time}. */
	public static final List<String[]> actions = new CopyOnWriteArrayList<>();

	static void register(LocalServer server) {
		server.on(UPDATES + "/*", null, (path, query, body) -> {
			String[] part = path.split("/");
			String name = part[part.length - 2];
			if (path.endsWith("/" + name + ".apk")) {
				return apks.get(name);
			}
			String[] update = updates.get(name);
			if (update == null || !path.endsWith(".xml")) {
				return null;
			}
			return text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<upgrade>\n<VersionCode>" + update[0]
					+ "</VersionCode>\n<VersionName>" + xml(update[1]) + "</VersionName>\n<Mandatory>" + update[2]
					+ "</Mandatory>\n" + update[3] + "<DownloadUrl>http://www.vendor.example"
					+ path.substring(0, path.lastIndexOf('/') + 1) + name + ".apk</DownloadUrl>\n<Size>"
					+ apks.get(name).length + "</Size>\n<Date>" + LocalDate.now() + "</Date>\n</upgrade>\n");
		});
		server.on(APPS + "/*", null, (path, query, body) -> {
			String lang = path.substring(APPS.length() + 1, path.indexOf('/', APPS.length() + 1));
			if (!path.endsWith("/config.xml") || !apps.containsKey(lang)) {
				return files.get(path);
			}
			StringBuilder config = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n");
			String dir = "http://config-host.example" + APPS + "/" + lang + "/";
			List<String[]> list = apps.get(lang);
			for (int i = 0; i < list.size(); i++) {
				config.append("<app><name>").append(xml(list.get(i)[0])).append("</name><description>")
						.append(xml(list.get(i)[1])).append("</description><logoUrl>").append(dir)
						.append("logo").append(i).append(".png</logoUrl><apkUrl>").append(dir).append("app")
						.append(i).append(".apk</apkUrl></app>\n");
			}
			return text(config.append("</config>\n").toString());
		});
		server.on("/support/SrvXMLAPI", "stat.uploadActions", (path, query, body) -> {
			Matcher o = Pattern.compile("<o><s>(.*?)</s><d>(.*?)</d><c>.*?</c><t>(.*?)</t></o>").matcher(new String(body, "UTF-8"));
			while (o.find()) {
				actions.add(new String[] { o.group(1), o.group(2), o.group(3) });
			}
			return text("OK");
		});
	}

	/** Puts a version of package on the update server; contents: the notes in simplified Chinese, English, traditional Chinese (or one for all). */
	@SafeVarargs
	public static void putUpdate(String packageName, int versionCode, String versionName, boolean mandatory, byte[] apk, List<String>... contents) {
		StringBuilder content = new StringBuilder();
		for (List<String> notes : contents) {
			content.append("<Content>\n");
			for (String note : notes) {
				content.append("<Citem>").append(xml(note)).append("</Citem>\n");
			}
			content.append("</Content>\n");
		}
		apks.put(packageName, apk);
		updates.put(packageName, new String[] { "" + versionCode, versionName, mandatory ? "1" : "0", content.toString() });
	}

	/** Puts an app into the recommended apps of lang (zh or en), with its logo and APK; returns its logo's address. */
	public static synchronized String putApp(String lang, String name, String description, byte[] logo, byte[] apk) {
		List<String[]> list = apps.computeIfAbsent(lang, l -> new CopyOnWriteArrayList<>());
		String dir = APPS + "/" + lang + "/";
		files.put(dir + "logo" + list.size() + ".png", logo);
		files.put(dir + "app" + list.size() + ".apk", apk);
		list.add(new String[] { name, description });
		return "http://config-host.example" + dir + "logo" + (list.size() - 1) + ".png";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
