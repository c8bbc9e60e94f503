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
	
	
}
