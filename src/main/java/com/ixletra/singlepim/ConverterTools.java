/*
 * Turns integer type codes for contact fields into symbolic type-name strings, with one static
 * switch per field kind: email, instant messaging, nickname, organization, phone, postal address,
 * website, SIP address, relation and event. The methods share no state and can be called in any
 * order. An unknown code gets a fallback value: "Error" from the email and IM converters, and an
 * empty string from every other converter.
 */
package com.ixletra.singlepim;

public class ConverterTools {
	/**
	 * Code 0 maps to TYPE_CUSTOM and codes 1–4 to the named kinds. Any other value, such as 7 or
	 * -1, reaches the default branch and returns "Error" rather than an empty string.
	 */
	public static String converterEmail(int i) {
		String s = "Error";

		switch (i) {
		case 1:
			s = "TYPE_HOME";
			break;
		case 2:
			s = "TYPE_WORK";
			break;
		case 3:
			s = "TYPE_OTHER";
			break;
		case 4:
			s = "TYPE_MOBILE";
			break;
		case 0:
			s = "TYPE_CUSTOM";
			break;
		default:
			s = "Error";
			break;
		}

		return s;
	}

	
	/**
	 * The numbering differs from the other converters: 0 is AIM and the custom protocol is -1, so
	 * code 0 does not mean custom here. An out-of-range code such as 9 returns "Error".
	 */
	public static String converterIM(int i) {
		String s = "Error";
	    switch(i) {
	    case 0:
	    	s = "PROTOCOL_AIM";
	    	break;
	    case 1:
	    	s = "PROTOCOL_MSN";
	        break;
	    case 2:
	    	s = "PROTOCOL_YAHOO";
	        break;
	    case 3:
	    	s = "PROTOCOL_SKYPE";
	        break;
	    case 4:
	    	s = "PROTOCOL_QQ";
	        break;
	    case 5:
	    	s = "PROTOCOL_GOOGLE_TALK";	
	        break;
	    case 6:
	    	s = "PROTOCOL_ICQ";
	        break;
	    case 7:
	    	s = "PROTOCOL_JABBER";
	        break;
	    case 8:
	    	s = "PROTOCOL_NETMEETING";
	        break;
	    case -1:
	    	s = "PROTOCOL_CUSTOM";
	        break;
	    default:
	    	s = "Error";
	    	break;
	    }
	    
	    return s;
	}
	
	/**
	 * Only codes 0–5 are mapped; any other code leaves s at its initial empty string.
	 */
	public static String converterNickName(int i) {
		String s = "";

		switch (i) {
		case 1:
			s = "TYPE_DEFAULT";
			break;
		case 2:
			s = "TYPE_OTHER_NAME";
			break;
		case 3:
			s = "TYPE_MAIDEN_NAME";
			break;
		case 4:
			s = "TYPE_SHORT_NAME";
			break;
		case 5:
			s = "TYPE_INITIALS";
			break;
		case 0:
			s = "TYPE_CUSTOM";
			break;
		default:
			break;
		}
		return s;
	}


	/**
	 * Only three codes are known: 0 is custom, 1 is work and 2 is other. A code such as 3 returns
	 * an empty string.
	 */
	public static String converterOrganization(int i) {
		String s = "";

		switch (i) {
		case 1:
			s = "TYPE_WORK";
			break;
		case 2:
			s = "TYPE_OTHER";
			break;
		case 0:
			s = "TYPE_CUSTOM";
			break;
		default:
			break;
		}

		return s;
	}


	/**
	 * Covers codes 0 through 20. The switch has no default branch, so a code such as 21 or -1
	 * matches no case and the initial empty string is returned.
	 */
	public static String converterPhone(int i) {
		String s = "";

		switch (i) {
		case 0:
			s = "TYPE_CUSTOM";
			break;
		case 1:
			s = "TYPE_HOME";
			break;
		case 2:
			s = "TYPE_MOBILE";
			break;
		case 3:
			s = "TYPE_WORK";
			break;
		case 4:
			s = "TYPE_FAX_WORK";
			break;
		case 5:
			s = "TYPE_FAX_HOME";
			break;
		case 6:
			s = "TYPE_PAGER";
			break;
		case 7:
			s = "TYPE_OTHER";
			break;
		case 8:
			s = "TYPE_CALLBACK";
			break;
		case 9:
			s = "TYPE_CAR";
			break;
		case 10:
			s = "TYPE_COMPANY_MAIN";
			break;
		case 11:
			s = "TYPE_ISDN";
			break;
		case 12:
			s = "TYPE_MAIN";
			break;
		case 13:
			s = "TYPE_OTHER_FAX";
			break;
		case 14:
			s = "TYPE_RADIO";
			break;
		case 15:
			s = "TYPE_TELEX";
			break;
		case 16:
			s = "TYPE_TTY_TDD";
			break;
		case 17:
			s = "TYPE_WORK_MOBILE";
			break;
		case 18:
			s = "TYPE_WORK_PAGER";
			break;
		case 19:
			s = "TYPE_ASSISTANT";
			break;
		case 20:
			s = "TYPE_MMS";
			break;
		}

		return s;
	}


	/**
	 * The type names match those of the email converter for codes 0–3, but an unknown code returns
	 * "" here instead of "Error".
	 */
	public static String converterPostalAddress(int i) {
		String s = "";

		switch (i) {
		case 1:
			s = "TYPE_HOME";	
			break;
		case 2:
			s = "TYPE_WORK";
			break;
		case 3:
			s = "TYPE_OTHER";	
			break;
		case 0:
			s = "TYPE_CUSTOM";
			break;
		default:
			break;
		}
		return s;
	}

	
	/**
	 * Codes 4 and 5 return the same HOME and WORK names that other converters use, so the returned
	 * string alone does not tell which field kind it came from.
	 */
	public static String converterWebsite(int i) {
		String s = "";

		switch (i) {
		case 0:
			s = "TYPE_CUSTOM";
			break;
		case 1:
			s = "TYPE_HOMEPAGE";
			break;
		case 2:
			s = "TYPE_BLOG";
			break;
		case 3:
			s = "TYPE_PROFILE";
			break;
		case 4:
			s = "TYPE_HOME";
			break;
		case 5:
			s = "TYPE_WORK";
			break;
		case 6:
			s = "TYPE_FTP";
			break;
		case 7:
			s = "TYPE_OTHER";
			break;
		default:
			break;
		}
		return s;
	}

	
	public static String converterSipAddress(int i) {
		String s = "";

		switch (i) {
		case 0:
			s = "TYPE_CUSTOM";
			break;
		case 1:
			s = "TYPE_HOME";
			break;
		case 2:
			s = "TYPE_WORK";
			break;
		case 3:
			s = "TYPE_OTHER";
			break;
		default:
			break;
		}
		return s;
	}

	
	/**
	 * Codes 0–14 map in order; any code outside that range returns an empty string.
	 */
	public static String converterRelation(int i) {
		String s = "";

		switch (i) {
		case 0:
			s = "TYPE_CUSTOM";
			break;
		case 1:
			s = "TYPE_ASSISTANT";
			break;
		case 2:
			s = "TYPE_BROTHER";
			break;
		case 3:
			s = "TYPE_CHILD";
			break;
		case 4:
			s = "TYPE_DOMESTIC_PARTNER";
			break;
		case 5:
			s = "TYPE_FATHER";
			break;
		case 6:
			s = "TYPE_FRIEND";
			break;
		case 7:
			s = "TYPE_MANAGER";
			break;
		case 8:
			s = "TYPE_MOTHER";
			break;
		case 9:
			s = "TYPE_PARENT";
			break;
		case 10:
			s = "TYPE_PARTNER";
			break;
		case 11:
			s = "TYPE_REFERRED_BY";
			break;
		case 12:
			s = "TYPE_RELATIVE";
			break;
		case 13:
			s = "TYPE_SISTER";
			break;
		case 14:
			s = "TYPE_SPOUSE";
			break;
		default:
			break;
		}
		return s;
	}
	
	
	/**
	 * Code 3 is birthday and code 2 is other; any code outside 0–3 returns an empty string.
	 */
	public static String converterEvent(int i) {
		String s = "";

		switch (i) {
		case 0:
			s = "TYPE_CUSTOM";
			break;
		case 1:
			s = "TYPE_ANNIVERSARY ";
			break;
		case 2:
			s = "TYPE_OTHER";
			break;
		case 3:
			s = "TYPE_BIRTHDAY";
			break;
		default:
			break;
		}
		return s;
	}

}
