package com.ixletra.singlepim;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxLikelyFriendService {

	/**
	 * 解析潜在好友：<data><item><userid/><username/><mobile/></item>...</data>
	 * @param inStream
	 * @return List<MaybePeopleInfo>
	 */
	public static List<MaybePeopleInfo> getLikelyFriend(InputStream inStream) {
		List<MaybePeopleInfo> friends = null;
		// 创建工厂
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		try {
			// 通过工厂产生解析器
			SAXParser parser = spf.newSAXParser();
			LikelyFriendHandle handle = new LikelyFriendHandle();
			// 把输入流和处理方法通过解析器进行解析
			parser.parse(inStream, handle);
			friends = handle.getLikelyFriend();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return friends;
	}

	private static class LikelyFriendHandle extends DefaultHandler {
		private List<MaybePeopleInfo> friends = new ArrayList<MaybePeopleInfo>();
		private MaybePeopleInfo info;
		private StringBuffer data = new StringBuffer();

		public List<MaybePeopleInfo> getLikelyFriend() {
			return friends;
		}

		/*
		 * 不加载外部实体
		 */
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws IOException, SAXException {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("item".equals(localName)) {
				info = new MaybePeopleInfo();
			}
			data.delete(0, data.length());
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("item".equals(localName)) {
				friends.add(info);
				info = null;
			} else if (info != null) {
				if ("userid".equals(localName)) {
					info.userId = data.toString();
				} else if ("username".equals(localName)) {
					info.userName = data.toString();
				} else if ("mobile".equals(localName)) {
					info.mobile = data.toString();
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			data.append(ch, start, length);
		}
	}

}
