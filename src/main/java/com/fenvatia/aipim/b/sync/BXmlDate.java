/*
 * Parses an XML reply of business-card fields into fourteen static string lists, one for each tag
 * name it recognises. getDate clears every list and walks the document with a pull parser. For
 * each start tag it recognises, it reads that element's text and appends it to the matching list
 * when the text is not empty. Results live only in the static fields; the returned instance holds
 * nothing, and each call replaces what the previous call collected.
 */
package com.fenvatia.aipim.b.sync;

import android.util.Xml;

import com.ixletra.singlepim.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BXmlDate {
	//返回结果 
	public static  ArrayList<String> namelist= new ArrayList<String>();
	/**
	 * Each list keeps every value of its tag in document order, so a card with two tel elements
	 * gives tellist two entries.
	 */
	public static  ArrayList<String> emaillist= new ArrayList<String>();
	public static  ArrayList<String> urllist= new ArrayList<String>();
	public static  ArrayList<String> telhlist= new ArrayList<String>();
	public static  ArrayList<String> hplist= new ArrayList<String>();
	public static  ArrayList<String> tellist= new ArrayList<String>();
	public static  ArrayList<String> faxlist= new ArrayList<String>();
	public static  ArrayList<String> didlist= new ArrayList<String>();
	public static  ArrayList<String> addresslist= new ArrayList<String>();
	public static  ArrayList<String> postcodelist= new ArrayList<String>();
	public static  ArrayList<String> companylist = new ArrayList<String>();
	public static  ArrayList<String> titlelist= new ArrayList<String>();
	public static  ArrayList<String> departmentlist= new ArrayList<String>();
	/**
	 * Filled after a StringUtil.isEmpty check, whereas the other lists use an explicit null and
	 * empty-string check.
	 */
	public static  ArrayList<String> icqs= new ArrayList<String>();

	
	
	public static BXmlDate getDate(String result) {
		BXmlDate xmldate = new BXmlDate();
		// Clearing first keeps values from an earlier call out of this result.
		clear();
		XmlPullParser parser = Xml.newPullParser();
		try {
			// A null result throws NullPointerException here, which neither catch block handles;
			// otherwise the string's bytes are read as UTF-8.
			parser.setInput(new ByteArrayInputStream(result.getBytes()),"utf-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String tagname = parser.getName();
					if("name".equals(tagname)){
						// nextText consumes the element's text and its end tag, so the parser.next
						// call at the bottom of the loop moves past the element. An element that
						// holds child tags makes nextText fail; getText then returns an empty
						// string, which is skipped.
						String name=getText(parser);
						if(!"".equals(name)&&name!=null){
							namelist.add(name);
						}
					}else if("email".equals(tagname)){
						String email=getText(parser);
						if(!"".equals(email)&&email!=null){
							emaillist.add(email);
						}
					}else if("url".equals(tagname)){
						String url=getText(parser);
						if(!"".equals(url)&&url!=null){
							urllist.add(url);
						}
					}else if("telh".equals(tagname)){
						String telh=getText(parser);
						if(!"".equals(telh)&&telh!=null){
							telhlist.add(telh);
						}
					}else if("hp".equals(tagname)){
						String hp=getText(parser);
						if(!"".equals(hp)&&hp!=null){
							hplist.add(hp);
						}
					}else if("tel".equals(tagname)){
						String tel=getText(parser);
						if(!"".equals(tel)&&tel!=null){
							tellist.add(tel);
						}
					}else if("fax".equals(tagname)){
						String fax=getText(parser);
						if(!"".equals(fax)&&fax!=null){
							faxlist.add(fax);
						}
					}else if("did".equals(tagname)){
						String did=getText(parser);
						if(!"".equals(did)&&did!=null){
							didlist.add(did);
						}						
					}else if("address".equals(tagname)){
						String address=getText(parser);
						if(!"".equals(address)&&address!=null){
							addresslist.add(address);
						}						
					}else if("postcode".equals(tagname)){
						String postcode=getText(parser);
						if(!"".equals(postcode)&&postcode!=null){
							postcodelist.add(postcode);
						}						
					}else if("company".equals(tagname)){
						String company=getText(parser);
						if(!"".equals(company)&&company!=null){
							companylist.add(company);
						}						
					}else if("title".equals(tagname)){
						String title=getText(parser);
						if(!"".equals(title)&&title!=null){
							titlelist.add(title);
						}						
					}else if("department".equals(tagname)){
						String department=getText(parser);
						if(!"".equals(department)&&department!=null){
							departmentlist.add(department);
						}						
					}else if("icq".equals(tagname)){
						String icq = getText(parser);
						if(!StringUtil.isEmpty(icq)){
							icqs.add(icq);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xmldate;
	}

	/**
	 * Returns an empty string when reading fails, so a failed read looks the same as an element
	 * with no text.
	 */
	public static String getText(XmlPullParser parser) {
		try {
			return parser.nextText();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	
	public static void clear(){
		namelist.clear(); 
		emaillist.clear(); 
		urllist.clear(); 
		telhlist.clear(); 
		hplist.clear(); 
		tellist.clear(); 
		faxlist.clear(); 
		didlist.clear(); 
		addresslist.clear(); 
		postcodelist.clear(); 
		companylist.clear(); 
		titlelist.clear(); 
		departmentlist.clear(); 
		icqs.clear();
	}
	
}
