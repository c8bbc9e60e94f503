package com.fenvatia.aipim.m.util;

public class UrlUtil {
	public static String host = "203.0.113.10";
	public static String port = "8080";
	public static String aipim_port = "8080";
	
	public static String URL = "http://" 
	        + host + "/ymt/SrvXMLAPI";	
	
	public static final String AIPIM_URL = "http://"
	        + host+"/support/SrvXMLAPI";
	
	public static final String REGISTER_URL = "http://"
            + host+"/support/SrvAPI";

	/** The address a request goes to: the code's own address, or the server that the setting bcr.server (host:port, a system property) names. */
	public static String server(String url) {
		String server = System.getProperty("bcr.server");
		if (server == null || url == null) {
			return url;
		}
		return url.replaceFirst("^http://[^/]+", "http://" + server);
	}
}
