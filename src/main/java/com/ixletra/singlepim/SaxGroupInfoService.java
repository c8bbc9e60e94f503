/*
 * Turns group XML into a list of GroupInfo objects, either by SAX parsing of an InputStream or by
 * string extraction through XMLFunctions. Both read the luid, guid, type and name children of each
 * group element, using tag names held as GroupInfo constants. In both paths errors are printed and
 * give null rather than a partial list.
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

public class SaxGroupInfoService {
	
	/**
	 * 获取组列表
	 * @param inStream  输入流
	 * @return List<GroupInfo>
	 */
	public static List<GroupInfo> getGroupInfo(InputStream inStream){
		List<GroupInfo> groupInfo;
		// 创建工厂
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		// The handler's list is read only after parse completes; a configuration, SAX or I/O
		// exception falls through to return null.
		try {
			// 通过工厂产生解析器
			SAXParser parser = spf.newSAXParser();
			GroupInfoHandle handle = new GroupInfoHandle();
			// 把输入流和处理方法通过解析器进行解析
			parser.parse(inStream, handle);
			groupInfo = handle.getGroupInfo();
			return groupInfo;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取组列表
	 * @param strXml  String
	 * @return List<GroupInfo>
	 */
	public static List<GroupInfo> getGroupInfo(String strXml){
		List<GroupInfo> groupinfo = new ArrayList<GroupInfo>();
		try{
			String[] group = XMLFunctions.getXMLValues(strXml,GroupInfo.GROUP);
			// Every group element becomes one GroupInfo, in document order, whatever its children
			// contain.
			for(String data : group){
				GroupInfo gi = new GroupInfo();
				gi.setGname(XMLFunctions.getXMLValue(data, GroupInfo.GNAME));
				gi.setGuid(XMLFunctions.getXMLValue(data, GroupInfo.GUID));
				gi.setLuid(XMLFunctions.getXMLValue(data, GroupInfo.LUID));
				gi.setType(XMLFunctions.getXMLValue(data, GroupInfo.TYPE));
				groupinfo.add(gi);
			}
		} catch(Exception e){
			// Any exception abandons the groups already built and returns null.
			e.printStackTrace();
			return null;
		}
		return groupinfo;
	}
	
	/**
	 * 处理组信息返回的XML
	 */
	public static class GroupInfoHandle extends DefaultHandler{
		/**
		 * Stays null until startDocument runs, so getGroupInfo returns null if it is called before
		 * parsing.
		 */
		private List<GroupInfo> groupinfo = null;

		private GroupInfo gi;
		private String tag;
		private StringBuilder text = new StringBuilder();

		public List<GroupInfo> getGroupInfo() {
			return groupinfo;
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
			groupinfo = new ArrayList<GroupInfo>();
		}

		/*
		 * 接收的元素开始的事件通知
		 */
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (GroupInfo.GROUP.equals(localName)) {
				gi = new GroupInfo();
			}
			// The buffer is emptied at each start element so that a child's value never includes a
			// previous sibling's text.
			text.setLength(0);
			tag = localName;
		}

		/*
		 * 接收的元素结尾的通知
		 */
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (GroupInfo.GROUP.equals(localName)) {
				// Each group is added when it closes, even if none of its children were present.
				groupinfo.add(gi);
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
				// The field is reset from the whole accumulated buffer on every chunk, so a split
				// value ends complete: "Fri" sets the name to Fri, then "ends" sets it to Friends.
				text.append(ch, start, length);
				String data = text.toString();
				if (tag.equals(GroupInfo.LUID)) {
					gi.setLuid(data);
				} else if (tag.equals(GroupInfo.GUID)) {
					gi.setGuid(data);
				} else if (tag.equals(GroupInfo.TYPE)) {
					gi.setType(data);
				} else if (tag.equals(GroupInfo.GNAME)) {
					gi.setGname(data);
				}
			}
		}
		
	}

}
