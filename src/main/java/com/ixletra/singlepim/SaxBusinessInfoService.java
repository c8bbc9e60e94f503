/*
 * Parses an XML stream of business records into BusinessInfo objects with a SAX handler. Each
 * uidInfo or item element starts a new record, and the uid or userid, productid, and phone or
 * mobilenum child texts fill it. When that element closes, the record is kept only if its uid is
 * non-empty. The handler's list is created at document start and read once parsing ends; any
 * parser, SAX or I/O failure is printed and yields null.
 */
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

public class SaxBusinessInfoService {

	public static List<BusinessInfo> getBusinessInfos(InputStream inStream){
		List<BusinessInfo> infos = null;
		// 创建工厂
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser parser;
		try {
			// 通过工厂产生解析器
			parser = spf.newSAXParser();
			BusinessInfoHandle handle = new BusinessInfoHandle();
			// 把输入流和处理方法通过解析器进行解析
			parser.parse(inStream, handle);
			infos = handle.getBusinessInfo();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return infos;
	}
	
	private static class BusinessInfoHandle extends DefaultHandler{
		private List<BusinessInfo> businessInfos;

		private BusinessInfo info;
		private String tag;
		private boolean textStarted;
		
		public List<BusinessInfo> getBusinessInfo(){
			return businessInfos;
		}

		/*
		 * 不加载外部实体
		 */
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws IOException, SAXException {
			return new InputSource(new StringReader(""));
		}
		
		/*
		 * 接收文档开始的事件通知
		 */
		@Override
		public void startDocument() throws SAXException {
			businessInfos = new ArrayList<BusinessInfo>();
		}

		/*
		 * 接收的元素开始的事件通知
		 */
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("uidInfo".equals(localName)) {
				info = new BusinessInfo();
			} else if ("item".equals(localName)) {
				info = new BusinessInfo();
			}
			tag = localName;
			// textStarted is cleared for every element so that the first text chunk replaces any
			// earlier value rather than appending to it.
			textStarted = false;
		}

		/*
		 * 接收的元素结尾的通知
		 */
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("uidInfo".equals(localName)) {
				// Records with an empty uid are dropped, so an item carrying only a phone never
				// reaches the result.
				if (info != null && !StringUtil.isEmpty(info.uid)) {
					businessInfos.add(info);
				}
				info = null;
			} else if ("item".equals(localName)) {
				if (info != null && !StringUtil.isEmpty(info.uid)) {
					businessInfos.add(info);
				}
				info = null;
			}
			tag = null;
		}

		/*
		 * 接收元素所包含字符的通知
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (tag != null) {
				String data = new String(ch, start, length);
				if ("uid".equals(tag)) {
					info.uid = join(info.uid, data);
				}else if("userid".equals(tag)){
					info.uid = join(info.uid, data);
				} else if ("productid".equals(tag)) {
					info.productid = join(info.productid, data);
				} else if ("phone".equals(tag)) {
					info.phone = join(info.phone, data);
				}else if("mobilenum".equals(tag)){
					info.phone = join(info.phone, data);
					// A mobilenum element also forces productid to the fixed value 1010,
					// overriding any productid read earlier in the same record.
					info.productid = "1010";
				}
				textStarted = true;
			}
		}

		/**
		 * SAX may split one text run across several characters calls. After the first chunk
		 * textStarted is true and later chunks are appended, e.g. "138" then "0013" gives
		 * "1380013".
		 */
		private String join(String prev, String data) {
			return textStarted && prev != null ? prev + data : data;
		}
		
	}

}
