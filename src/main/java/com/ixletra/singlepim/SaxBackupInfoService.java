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

public class SaxBackupInfoService {

	/**
	 * 解析备份列表：<data><item><backupid/><time/><count/></item>...</data>
	 * @param inStream
	 * @return List<BackupInfo>
	 */
	public static List<BackupInfo> getBackupInfos(InputStream inStream) {
		List<BackupInfo> infos = null;
		// 创建工厂
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		try {
			// 通过工厂产生解析器
			SAXParser parser = spf.newSAXParser();
			BackupInfoHandle handle = new BackupInfoHandle();
			// 把输入流和处理方法通过解析器进行解析
			parser.parse(inStream, handle);
			infos = handle.getBackupInfos();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return infos;
	}

	private static class BackupInfoHandle extends DefaultHandler {
		private List<BackupInfo> backupInfos = new ArrayList<BackupInfo>();
		private BackupInfo info;
		private StringBuffer data = new StringBuffer();

		public List<BackupInfo> getBackupInfos() {
			return backupInfos;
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
				info = new BackupInfo();
			}
			data.delete(0, data.length());
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("item".equals(localName)) {
				backupInfos.add(info);
				info = null;
			} else if (info != null) {
				if ("backupid".equals(localName)) {
					info.backupid = data.toString();
				} else if ("time".equals(localName)) {
					info.time = data.toString();
				} else if ("count".equals(localName)) {
					info.count = data.toString();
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
