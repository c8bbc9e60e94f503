/*
 * Holds the string keys of a push payload's custom JSON and the command values that may appear
 * under the command key; XinGeUtil also uses the command key as an intent extra name.
 */
package com.fenvatia.aipim.b.xinge.command;

public class Command {

	public static final String JSON_TYPE_COMMAND = "command";

	public static final String JSON_TYPE_TITLE = "title";

	public static final String JSON_TYPE_CONTENT = "content";

	public static final String JSON_TYPE_LOGOURL = "logoUrl";

	public static final String JSON_TYPE_PACKAGENAME = "packageName";

	public static final String JSON_TYPE_URL = "httpUrl";

	public static final String COMMAND_OPEN_MARKET = "command_open_market";

	public static final String COMMAND_OPEN_URL = "command_open_url";
}
