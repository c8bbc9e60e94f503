/*
 * Parses calendar event XML held in a string into Schedule objects. Every ampersand is escaped
 * first so that a raw & in the text does not stop the parser. A SAX handler then starts a Schedule
 * at each item element, fills its fields from child text, and adds it to the list when the item
 * closes. Parser, SAX or I/O errors are printed and give null.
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

public class SaxScheduleService {

	/**
	 * 获取同步的日程
	 * 
	 * @param strXML
	 * @return
	 */
	public static List<Schedule> getSms(String strXML) {
		List<Schedule> list = null;
		// 创建工厂
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser parser;
		try {
			// strXML must be non-null, because replace is called on it directly.
			String newXML = replaceSpecialCharacter(strXML);
			// 通过工厂产生解析器
			parser = spf.newSAXParser();
			// 处理方法在这里
			SmsHandle handle = new SmsHandle();
			// 把输入流和处理方法通过解析器进行解析
			parser.parse(new InputSource(new StringReader(newXML)), handle);
			list = handle.getCalendar();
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
		// Because every ampersand is escaped, an entity already in the input, such as &gt;,
		// reaches the handler as the literal text &gt;, which the title branch turns back into >.
		String temp = strXML.replace("&", "&amp;");
		return temp;
	}

	/*
	 * SAX 处理日程
	 */
	private static class SmsHandle extends DefaultHandler {
		private Schedule event;

		/**
		 * Created together with the handler, so a document without items yields an empty list
		 * rather than null.
		 */
		private List<Schedule> eventList = new ArrayList<Schedule>();
		private String eventTag;
		StringBuffer data = new StringBuffer();
		
		public List<Schedule> getCalendar() {
			return eventList;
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
		 * 得到每条日程的Tag 便于characters()决策 characters()是SAX 解析 XML 一段时间后自动调用的
		 * 
		 * @param uri
		 * @param localName
		 *            得到元素的标签名字
		 * @param qName
		 * @param atts
		 */
		public void startElement(String uri, String localName, String qName,
				Attributes atts) {
			/** 记录日程 */
			if ("item".equals(localName)) {
				event = new Schedule();
			}
			this.eventTag = localName;
			// The buffer is cleared at each start element so that it holds only the current
			// element's text.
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
			/** 一条日程的节点全部枚举完，添加该日程到集合 */
			if ("item".equals(localName)) {
				// The finished event is added when item closes, and event is set to null until the
				// next item starts.
				eventList.add(event);
				event = null;
			}
			this.eventTag = null;
		}

		/**
		 * 
		 * @param ch
		 * @param start
		 * @param length
		 */
		public void characters(char[] ch, int start, int length) {
			if (this.eventTag != null) {
				// Each field is set from the whole accumulated text on every chunk, so a split
				// value ends complete: chunks 16 and 00 set the start time to 16 and then to 1600.
				data.append(ch, start, length);
				
				/** 标题 */
				if ("title".equals(eventTag)) {
					String title = data.toString();
					title = title.replaceAll("&gt;", ">");
					title = title.replaceAll("&lt;", "<");
					event.setTitle(title);
				}
				/** 是否全天*/
				else if ("allday".equals(eventTag)) {
					// Only the exact text 0 means not all-day; any other text counts as all-day.
					event.setAllDay(!data.toString().equals("0"));
				}
				/** 开始时间*/
				else if ("btime".equals(eventTag)) {
					event.setStartTime(Long.valueOf(data.toString()));
				}
				/** 结束时间*/
				else if ("etime".equals(eventTag)) {
					event.setEndTime(Long.valueOf(data.toString()));
				}
				/** 地点*/
				else if ("addr".equals(eventTag)) {
					event.setLocation(data.toString());
				}
				/** 参与者*/
				else if ("member".equals(eventTag)) {
					event.setAttendeeEmail(data.toString());
				}
				/** 描述*/
				else if ("explain".equals(eventTag)) {
					event.setDescription(data.toString());
				}
				/** 帐号*/
				else if ("account".equals(eventTag)) {
					event.setCalendarAccount(data.toString());
				}
				/** 重复*/
				else if ("rrule".equals(eventTag)) {
					event.setRrule(data.toString());
				}
				/** 持续时间*/
				else if ("duration".equals(eventTag)) {
					event.setDuration(data.toString());
				}

			}
		}
	}

}
