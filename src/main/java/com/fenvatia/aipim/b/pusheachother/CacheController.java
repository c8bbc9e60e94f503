package com.fenvatia.aipim.b.pusheachother;

import android.graphics.Bitmap;
import android.util.Xml;

import com.fenvatia.aipim.b.pusheachother.model.App;
import com.fenvatia.aipim.b.pusheachother.model.PushEachOtherConfig;
import com.fenvatia.aipim.b.sync.HttpRequests;
import com.fenvatia.aipim.b.xinge.ImageUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 载入互推配置文件和应用logo（logo缓存在内存中）。配置文件格式：
 * <config>
 *   <app><name/><description/><logoUrl/><apkUrl/></app>
 *   ...
 * </config>
 */
public class CacheController {
	private static CacheController instance;
	private ConcurrentHashMap<String, Bitmap> logos = new ConcurrentHashMap<String, Bitmap>();

	public static synchronized CacheController getInstance() {
		if (instance == null) {
			instance = new CacheController();
		}
		return instance;
	}

	public PushEachOtherConfig loadConfigXML(String url) throws IOException, XmlPullParserException {
		PushEachOtherConfig config = new PushEachOtherConfig();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(HttpRequests.doGet(url)));
		HashMap<String, String> app = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			String tag = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				if ("app".equals(tag)) {
					app = new HashMap<String, String>();
				} else if (app != null) {
					app.put(tag, parser.nextText().trim());
				}
			} else if (event == XmlPullParser.END_TAG && "app".equals(tag)) {
				config.getPushApp().add(new App(app.get("name"), app.get("description"), app.get("logoUrl"), app.get("apkUrl")));
				app = null;
			}
		}
		return config;
	}

	public Bitmap loadLogoBitmap(String url) throws IOException {
		Bitmap bitmap = logos.get(url);
		if (bitmap == null) {
			bitmap = ImageUtil.getImage(url);
			if (bitmap != null) {
				logos.put(url, bitmap);
			}
		}
		return bitmap;
	}
}
