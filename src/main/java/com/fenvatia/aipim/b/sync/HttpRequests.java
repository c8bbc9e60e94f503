package com.fenvatia.aipim.b.sync;

import com.fenvatia.aipim.m.util.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的HTTP请求：POST一段xml或GET一个地址，返回应答的文本
 */
public class HttpRequests {

	public static String doPost(String url, String xml) throws IOException {
		HttpURLConnection conn = open(url);
		byte[] data = xml.getBytes("UTF-8");
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream os = conn.getOutputStream();
		os.write(data);
		os.close();
		return read(conn);
	}

	public static String doGet(String url) throws IOException {
		return read(open(url));
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(UrlUtil.server(url)).openConnection();
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(60 * 1000);
		conn.setUseCaches(false);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + conn.getURL());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			return baos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
