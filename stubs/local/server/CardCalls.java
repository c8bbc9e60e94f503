// Stand-in for the invitation mail service of the app's server (/support/SrvXMLAPI,
// action sendmail.invitePublic, sent by BSrvXMLAPI.doUpload from the card screen): it keeps
// each invitation it is sent (to, template, the attached vCard and the four names) in
// invitations, prints it as the mail it would send, and answers OK.
package local.server;

import static local.server.LocalServer.tag;
import static local.server.LocalServer.text;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CardCalls {

	/** The invitations sent, each by its element names: toAddr, template, ext, c, p1 to p4. */
	public static final List<Map<String, String>> invitations = Collections.synchronizedList(new ArrayList<>());

	static void register(LocalServer server) {
		server.on("/support/SrvXMLAPI", "sendmail.invitePublic", (path, query, body) -> invite(new String(body, StandardCharsets.UTF_8)));
	}

	private static byte[] invite(String xml) {
		Map<String, String> mail = new LinkedHashMap<>();
		for (String name : new String[] { "toAddr", "template", "ext", "c", "p1", "p2", "p3", "p4" }) {
			mail.put(name, tag(xml, name));
		}
		invitations.add(mail);
		System.out.println("Invitation to " + mail.get("toAddr") + " from " + mail.get("p2") + ":\n" + mail.get("c"));
		return text("<root><status>OK</status></root>");
	}
}
