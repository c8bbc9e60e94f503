/*
 * Builds a DownLoadContactInfo (last key, sync time, total count and a list of ContactInfo) from
 * contact XML, either by SAX parsing of an InputStream or by string extraction through
 * XMLFunctions. Both paths use the same short element names: t1 luid, t2 guid, t5 to t9 names and
 * birthday, and single-value fields a to g, j, m and n. The elements h, i, k, l and o hold lists
 * of v values, and p, q and r are addresses whose u, w, x, y and z children are street, city,
 * state, country and postal code.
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

public class SaxContactInfoService {
	
	/**
	 * 从输入流中获取联系人的集合
	 * @param inStream
	 * @return
	 */
	public static DownLoadContactInfo getDownLoadContactInfo(InputStream inStream){
		// 创建工厂
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		// The handler's result is read only after parse returns; a configuration, SAX or I/O
		// exception is printed and the method falls through to return null.
		try {
			// 通过工厂产生解析器
			SAXParser parser = spf.newSAXParser();
			ContactInfoHandle handle = new ContactInfoHandle();
			// 把输入流和处理方法通过解析器进行解析
			parser.parse(inStream, handle);
			DownLoadContactInfo dlContactInfos = handle.getDownLoadContactInfo();
			return dlContactInfos;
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
	 * 界面同步信息时得到的联系人信息
	 * @param strXml
	 * @return
	 */
	public static DownLoadContactInfo getDownLoadContactInfo(String strXml){
		DownLoadContactInfo dlContactInfo = new DownLoadContactInfo();
		try {
			// All contact bodies are pulled out first, then the header values. synctime goes
			// through Long.valueOf, so non-numeric text throws and the catch below makes the whole
			// method return null.
			String[] contacts = XMLFunctions.getXMLValues(strXml,"contact");
			dlContactInfo.setLastkey(XMLFunctions.getXMLValue(strXml,"lastkey"));
			String synctime = XMLFunctions.getXMLValue(strXml, "synctime");
			dlContactInfo.setSynctime(Long.valueOf(synctime));
			dlContactInfo.setTotalcount(XMLFunctions.getXMLValue(strXml, "totalcount"));
			for(String data : contacts){
				ContactInfo ci = new ContactInfo();
				// Each field is looked up by its short tag inside this contact's body only, so
				// values cannot leak from one contact to the next.
				ci.setLuid(XMLFunctions.getXMLValue(data, "t1"));
				ci.setGuid(XMLFunctions.getXMLValue(data, "t2"));
				ci.setFirst_name(XMLFunctions.getXMLValue(data, "t5"));
				ci.setMiddle_name(XMLFunctions.getXMLValue(data, "t6"));
				ci.setLast_name(XMLFunctions.getXMLValue(data, "t7"));
				ci.setDisplay_name(XMLFunctions.getXMLValue(data, "t8"));
				ci.setBirthday(XMLFunctions.getXMLValue(data, "t9"));
				ci.setBody(XMLFunctions.getXMLValue(data, "a"));
				ci.setCompany(XMLFunctions.getXMLValue(data, "b"));
				ci.setDepartment(XMLFunctions.getXMLValue(data, "c"));
				ci.setJob_title(XMLFunctions.getXMLValue(data, "d"));
				ci.setGender(XMLFunctions.getXMLValue(data, "e"));
				ci.setAnniversary(XMLFunctions.getXMLValue(data, "f"));
				ci.setGroup(XMLFunctions.getXMLValue(data, "g"));
				
				//得到邮箱节点
				String emailString = XMLFunctions.getXMLValue(data, "h");
				// The email block is split into its v values only when present and non-empty;
				// otherwise setEmail is never called. Example: <h><v>a@x</v><v>b@x</v></h> yields
				// the list [a@x, b@x] in document order.
				if(emailString!=null&&!emailString.equals("")){
					//得到值节点
					String[] vData = XMLFunctions.getXMLValues(emailString,"v");
					List<String> vList = new ArrayList<String>();
					for(String v : vData){
						vList.add(v);
					}
					ci.setEmail(vList);
				}
				//家的电话
				String homeTel = XMLFunctions.getXMLValue(data, "i");
				// Home telephone, mobile, business telephone and web page blocks follow the same
				// pattern as email: a list is set only when the block text is non-empty.
				if(homeTel!=null&&!homeTel.equals("")){
					//得到值节点
					String[] vData = XMLFunctions.getXMLValues(homeTel,"v");
					List<String> vList = new ArrayList<String>();
					for(String v : vData){
						vList.add(v);
					}
					ci.setHomeTel(vList);
				}
				//home传真号
				ci.setHomeFax(XMLFunctions.getXMLValue(data, "j"));
				
				//得到手机号(移动电话)
				String mobile = XMLFunctions.getXMLValue(data, "k");
				if(mobile!=null&&!mobile.equals("")){
					//得到值节点
					String[] vData = XMLFunctions.getXMLValues(mobile,"v");
					List<String> vList = new ArrayList<String>();
					for(String v : vData){
						vList.add(v);
					}
					ci.setMobile(vList);
				}
				
				//业务电话
				String busTel = XMLFunctions.getXMLValue(data, "l");
				if(busTel!=null&&!busTel.equals("")){
					//得到值节点
					String[] vData = XMLFunctions.getXMLValues(busTel,"v");
					List<String> vList = new ArrayList<String>();
					for(String v : vData){
						vList.add(v);
					}
					ci.setBusTel(vList);
				}
				
				ci.setBusFax(XMLFunctions.getXMLValue(data,"m"));
				ci.setOtherPhone(XMLFunctions.getXMLValue(data, "n"));
				String webPages = XMLFunctions.getXMLValue(data, "o");
				if(webPages!=null&&!webPages.equals("")){
					//得到值节点
					String[] vData = XMLFunctions.getXMLValues(webPages,"v");
					List<String> vList = new ArrayList<String>();
					for(String v : vData){
						vList.add(v);
					}
					ci.setWebPages(vList);
				}
				// An address object is created only when its block is non-empty, and the same five
				// child tags are read for home, work and other addresses.
				String homeadd = XMLFunctions.getXMLValue(data,"p");
				//得到子节点
				if(homeadd!=null && !homeadd.equals("")){
					ContactInfo.Address ad = new ContactInfo.Address();
					ad.city = XMLFunctions.getXMLValue(homeadd,"w");
					ad.country = XMLFunctions.getXMLValue(homeadd,"y");
					ad.postalCode = XMLFunctions.getXMLValue(homeadd,"z");
					ad.state = XMLFunctions.getXMLValue(homeadd,"x");
					ad.street = XMLFunctions.getXMLValue(homeadd,"u");
					ci.setHomeAddress(ad);
				}
				String workadd = XMLFunctions.getXMLValue(data,"q");
				//得到子节点
				if(workadd!=null && !workadd.equals("")){
					ContactInfo.Address ad = new ContactInfo.Address();
					ad.city = XMLFunctions.getXMLValue(workadd,"w");
					ad.country = XMLFunctions.getXMLValue(workadd,"y");
					ad.postalCode = XMLFunctions.getXMLValue(workadd,"z");
					ad.state = XMLFunctions.getXMLValue(workadd,"x");
					ad.street = XMLFunctions.getXMLValue(workadd,"u");
					ci.setWorkAddress(ad);
				}
				String otheradd = XMLFunctions.getXMLValue(data,"r");
				//得到子节点
				if(otheradd!=null && !otheradd.equals("")){
					ContactInfo.Address ad = new ContactInfo.Address();
					ad.city = XMLFunctions.getXMLValue(otheradd,"w");
					ad.country = XMLFunctions.getXMLValue(otheradd,"y");
					ad.postalCode = XMLFunctions.getXMLValue(otheradd,"z");
					ad.state = XMLFunctions.getXMLValue(otheradd,"x");
					ad.street = XMLFunctions.getXMLValue(otheradd,"u");
					ci.setOtherAddress(ad);
				}

				// Contacts are appended whether or not a guid was found, unlike the SAX handler,
				// which skips contacts without one.
				dlContactInfo.getContactList().add(ci);
			}
			
		} catch(Exception e){
			// Any exception discards every contact gathered so far and returns null instead of a
			// partial result.
			e.printStackTrace();
			return null;
		}
		return dlContactInfo;
	}

	/**
	 * 处理服务器返回xml信息中的联系人得到联系人集合
	 */
	public static class ContactInfoHandle extends DefaultHandler{
		/**
		 * Created in startDocument, so a handler reused for a second document starts from an empty
		 * result.
		 */
		private DownLoadContactInfo dlContactInfo;
		/**
		 * ci is the contact being filled, vList the open multi-value block and ad the open
		 * address; each is set at its start element and cleared at its end element.
		 */
		private ContactInfo ci;
		private List<String> vList;
		private ContactInfo.Address ad;
		private String tag;
		/**
		 * Holds the text of the most recently opened element; it is emptied at every start element
		 * and read at the matching end element.
		 */
		private StringBuffer currentValue = new StringBuffer();
		
		public DownLoadContactInfo getDownLoadContactInfo() {
			return dlContactInfo;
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
			dlContactInfo = new DownLoadContactInfo();
		}

		/*
		 * 接收的元素开始的事件通知
		 */
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Clearing here drops whitespace seen between tags, so an end element reads only its
			// own text. A container's branches ignore the buffer, which may still hold its last
			// child's text.
			currentValue.delete(0, currentValue.length());
			if ("contact".equals(localName)) {
				ci = new ContactInfo();
			} else if("h".equals(localName)){
				vList = new ArrayList<String>();
			} else if("i".equals(localName)){
				vList = new ArrayList<String>();
			} else if("k".equals(localName)){
				vList = new ArrayList<String>();
			} else if("l".equals(localName)){
				vList = new ArrayList<String>();
			} else if("o".equals(localName)){
				vList = new ArrayList<String>();
			} else if("p".equals(localName)){
				ad = new ContactInfo.Address();
			} else if("q".equals(localName)){
				ad = new ContactInfo.Address();
			} else if("r".equals(localName)){
				ad = new ContactInfo.Address();
			}
			tag = localName;
		}

		/*
		 * 接收的元素结尾的通知
		 */
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("contact".equals(localName)) {
				// A contact is added only when it has a non-empty guid (t2); either way ci is
				// cleared before the next contact starts.
				if (ci != null && !StringUtil.isEmpty(ci.getGuid())) {
					dlContactInfo.getContactList().add(ci);
				}
				ci = null;
			} else if("h".equals(localName)){
				// The list gathered from v elements since h opened becomes the email list, and
				// vList is reset so that later v values need a new block.
				ci.setEmail(vList);
				vList = null;
			} else if("i".equals(localName)){
				ci.setHomeTel(vList);
				vList = null;
			} else if("k".equals(localName)){
				ci.setMobile(vList);
				vList = null;
			} else if("l".equals(localName)){
				ci.setBusTel(vList);
				vList = null;
			} else if("o".equals(localName)){
				ci.setWebPages(vList);
				vList = null;
			} else if("p".equals(localName)){
				ci.setHomeAddress(ad);
				ad = null;
			} else if("q".equals(localName)){
				ci.setWorkAddress(ad);
				ad = null;
			} else if("r".equals(localName)){
				ci.setOtherAddress(ad);
				ad = null;
			} else if("totalcount".equals(localName)){
				// totalcount, lastkey and synctime belong to the document rather than to a
				// contact; synctime must be numeric for Long.valueOf.
				dlContactInfo.setTotalcount(currentValue.toString());
			} else if("lastkey".equals(localName)){
				dlContactInfo.setLastkey(currentValue.toString());
			} else if("synctime".equals(localName)){
				dlContactInfo.setSynctime(Long.valueOf(currentValue.toString()));
			} else if("t1".equals(localName)){
				ci.setLuid(currentValue.toString());
			} else if("t2".equals(localName)){
				ci.setGuid(currentValue.toString());
			} else if("t5".equals(localName)){
				ci.setFirst_name(currentValue.toString());
			} else if("t6".equals(localName)){
				ci.setMiddle_name(currentValue.toString());
			} else if("t7".equals(localName)){
				ci.setLast_name(currentValue.toString());
			} else if("t8".equals(localName)){
				ci.setDisplay_name(currentValue.toString());
			} else if("t9".equals(localName)){
				ci.setBirthday(currentValue.toString());
			} else if("a".equals(localName)){
				ci.setBody(currentValue.toString());
			} else if("b".equals(localName)){
				ci.setCompany(currentValue.toString());
			} else if("c".equals(localName)){
				ci.setDepartment(currentValue.toString());
			} else if("d".equals(localName)){
				ci.setJob_title(currentValue.toString());
			} else if("e".equals(localName)){
				ci.setGender(currentValue.toString());
			} else if("f".equals(localName)){
				ci.setAnniversary(currentValue.toString());
			} else if("g".equals(localName)){
				ci.setGroup(currentValue.toString());
			} else if("j".equals(localName)){
				ci.setHomeFax(currentValue.toString());
			} else if("m".equals(localName)){
				ci.setBusFax(currentValue.toString());
			} else if("n".equals(localName)){
				ci.setOtherPhone(currentValue.toString());
			} else if("v".equals(localName)){
				// Each v closes inside one of h, i, k, l or o and appends its text to that block's
				// list; two v elements give a two-item list.
				vList.add(currentValue.toString());
			} else if("u".equals(localName)){
				// Address parts go straight into the open address object, which is attached to the
				// contact only when its p, q or r element closes.
				ad.street = currentValue.toString();
			} else if("w".equals(localName)){
				ad.city = currentValue.toString();
			} else if("x".equals(localName)){
				ad.state = currentValue.toString();
			} else if("y".equals(localName)){
				ad.country = currentValue.toString();
			} else if("z".equals(localName)){
				ad.postalCode = currentValue.toString();
			} 
			
			tag = null;
		}

		/*
		 * 接收元素所包含字符的通知
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text is gathered only while an element is open, because tag is null after an end
			// element. Chunks split by the parser are joined, e.g. "Li" and "sa" become "Lisa".
			if (tag != null) {
				String data = new String(ch, start, length);
				currentValue.append(data);
			}
		}
		
	}
	
}
