/*
 * Parses SMS XML held in a string into Sms objects. Ampersands are escaped first so that a raw &
 * in message text does not stop the parser. A SAX handler then opens an Sms at each item, gathers
 * each child's text and assigns it when the child closes, and adds the Sms when the item closes.
 * Parser, SAX or I/O errors are printed and give null.
 */
package com.ixletra.singlepim;

import java.io.IOException;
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

public class SaxSmsService {

	/**
	 * 获取同步的短信
	 * 
	 * @param strXML
	 * @return
	 */
	public static List<Sms> getSms(String strXML) {
		List<Sms> list = null;
		// 创建工厂
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser parser;
		try {
			String newXML = replaceSpecialCharacter(strXML);
			// 通过工厂产生解析器
			parser = spf.newSAXParser();
			// 处理方法在这里
			SmsHandle handle = new SmsHandle();
			// 把输入流和处理方法通过解析器进行解析
			parser.parse(new InputSource(new StringReader(newXML)), handle);
			list = handle.getSms();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private static String replaceSpecialCharacter(String strXML) {
		// Because every & is escaped, an existing &lt; or &gt; in the input is delivered as
		// literal text and is converted back to < or > only in the body branch.
		String temp = strXML.replace("&", "&amp;");
		return temp;
	}

	/*
	 * SAX 处理短信
	 */
	private static class SmsHandle extends DefaultHandler {
		private Sms sms;

		private List<Sms> smsList = new ArrayList<Sms>();
		private String smsTag;
		StringBuffer data = new StringBuffer();
		
		public List<Sms> getSms() {
			return smsList;
		}

		/*
		 * 不加载外部实体
		 */
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws IOException, SAXException {
			return new InputSource(new StringReader(""));
		}

		/**
		 * 得到每条短信的Tag 便于characters()决策 characters()是SAX 解析 XML 一段时间后自动调用的
		 * 
		 * @param uri
		 * @param localName
		 *            得到元素的标签名字
		 * @param qName
		 * @param atts
		 */
		public void startElement(String uri, String localName, String qName,
				Attributes atts) {
			/** 记录短信 */
			if ("item".equals(localName)) {
				sms = new Sms();
			}
			this.smsTag = localName;
			// Emptying the buffer at each start element makes it hold only the text of the element
			// about to close.
			this.data.delete(0, data.length());
		}

		/**
		 * 
		 * @param uri
		 * @param localName
		 *            得到元素的标签名字
		 * @param qName
		 */
		public void endElement(String uri, String localName, String qName) {
			/** 一条短信的节点全部枚举完，添加该短信到集合 */
			if ("item".equals(localName)) {
				smsList.add(sms);
				sms = null;
			}
			/** 短信类型 */
			else if ("type".equals(localName)) {
				// type and dtime are parsed as numbers, so their text must be an integer and a
				// long respectively.
				sms.type = Integer.valueOf(data.toString());
			}
			/** 短信号码 */
			else if ("sender".equals(localName)) {
				sms.address = data.toString();
			}
			/** 短信日期 */
			else if ("dtime".equals(localName)) {
				sms.date = Long.valueOf(data.toString());
			}
			/** 短信内容 */
			else if ("body".equals(localName)) {
				String body = data.toString();
				body = body.replaceAll("&gt;", ">");
				body = body.replaceAll("&lt;", "<");
				sms.body = body;
			}
			this.smsTag = null;
		}

		/**
		 * 
		 * @param ch
		 * @param start
		 * @param length
		 */
		public void characters(char[] ch, int start, int length) {
			// Text is appended only while an element is open; values are assigned in endElement,
			// after all chunks have arrived.
			if (smsTag != null) {
				
				data.append(ch, start, length);

			}
		}
	}

}
