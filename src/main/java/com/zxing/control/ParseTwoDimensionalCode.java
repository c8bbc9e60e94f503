/*
 * Turns the text decoded from a scanned code into structured data in two steps.
 * parseTwoDimensionalCodeInfo sorts the raw string into one of several kinds: an all-digit
 * barcode, a web address, one of five contact-card formats, or other text. It fills the matching
 * per-format object inside a TwoDimensionalCodeInfo, whose type is the numeric code written as a
 * string. parseQrcodeInfo then flattens that object into a QrcodeInfo and reports every card
 * format under the single visit-card code. The card parsers find each field by searching for its
 * key and cutting up to a delimiter, so well-formed delimiters are a precondition throughout.
 */
package com.zxing.control;

import android.util.Log;

import com.zxing.vo.BizcardInfo;
import com.zxing.vo.CardInfo;
import com.zxing.vo.MaxcardInfo;
import com.zxing.vo.MecardAddressSet;
import com.zxing.vo.MecardInfo;
import com.zxing.vo.QrcodeInfo;
import com.zxing.vo.TwoDimensionalCodeInfo;
import com.zxing.vo.VcardAddressSet;
import com.zxing.vo.VcardInfo;

import java.io.UnsupportedEncodingException;

/**
 * Holds no mutable state, since its only fields are constants, so one instance can serve any
 * number of scans.
 */
public class ParseTwoDimensionalCode {
	
	private static final String TAG ="ParseTwoDimensionalCode";
	
	/**
	 * Type codes shared by both methods. The classifier stores them as decimal strings and
	 * parseQrcodeInfo reads them back with Integer.valueOf. They are compile-time constants, which
	 * is what lets them serve as case labels.
	 */
	private final int BARCODE_TYPE_OTHER = 1001;
	private final int BARCODE_TYPE_BARCODE = 2001;
	private final int BARCODE_TYPE_WEBSITE = 3001;

	/**
	 * The classifier never assigns 4001. parseQrcodeInfo uses it as the common output type for the
	 * five card formats 4002 to 4006.
	 */
	private final int BARCODE_TYPE_VISIT_CARD = 4001;
	private final int BARCODE_TYPE_MECARD = 4002;
	private final int BARCODE_TYPE_VCARD = 4003;
	private final int BARCODE_TYPE_CARD = 4004;
	private final int BARCODE_TYPE_MAXCARD = 4005;
	private final int BARCODE_TYPE_BIZCARD = 4006;
	
	/**
	 * 返回解析后的二维码信息
	 */
	public QrcodeInfo parseQrcodeInfo(TwoDimensionalCodeInfo twoDimensionalCodeInfo){
		// A fresh object is built on each call. Fields that the matched case does not copy stay
		// unset.
		QrcodeInfo qrcodeInfo = new QrcodeInfo();
		// getType must hold a decimal integer string, as the classifier sets it, or
		// Integer.valueOf throws NumberFormatException. A number that matches no case returns a
		// QrcodeInfo with nothing set.
		switch (Integer.valueOf(twoDimensionalCodeInfo.getType())) {
		// Barcode, website and plain text carry nothing but the raw text, so only the type and the
		// result are copied.
		case BARCODE_TYPE_OTHER:
			qrcodeInfo.setType(BARCODE_TYPE_OTHER);
			qrcodeInfo.setResult(twoDimensionalCodeInfo.getResult());
			break;
		case BARCODE_TYPE_BARCODE:
			qrcodeInfo.setType(BARCODE_TYPE_BARCODE);
			qrcodeInfo.setResult(twoDimensionalCodeInfo.getResult());
			break;		
		case BARCODE_TYPE_WEBSITE:
			qrcodeInfo.setType(BARCODE_TYPE_WEBSITE);
			qrcodeInfo.setResult(twoDimensionalCodeInfo.getResult());
			break;
		// Each card case reads the per-format object the classifier filled for that type. That
		// object must be non-null, or the getter chain throws NullPointerException.
		case BARCODE_TYPE_MECARD:
			qrcodeInfo.setType(BARCODE_TYPE_VISIT_CARD);
			qrcodeInfo.setResult(twoDimensionalCodeInfo.getResult());
			// MECARD supplies name, phone, email, company, address, URL, nickname and note.
			// Mobile, title and fax stay unset for this format.
			qrcodeInfo.setName(twoDimensionalCodeInfo.getMecardInfo().getName());
			qrcodeInfo.setPhone(twoDimensionalCodeInfo.getMecardInfo().getTel());
			qrcodeInfo.setEmail(twoDimensionalCodeInfo.getMecardInfo().getEmail());
			qrcodeInfo.setCompany(twoDimensionalCodeInfo.getMecardInfo().getOrg());
			qrcodeInfo.setAddress(twoDimensionalCodeInfo.getMecardInfo().getAddress());
			qrcodeInfo.setUrl(twoDimensionalCodeInfo.getMecardInfo().getUrl());
			qrcodeInfo.setNickname(twoDimensionalCodeInfo.getMecardInfo().getNickName());
			qrcodeInfo.setNote(twoDimensionalCodeInfo.getMecardInfo().getMemo());
			// The address set exists only when the MECARD text had an ADR: field, so the postal
			// code is copied only then.
			if(twoDimensionalCodeInfo.getMecardInfo().getMecardAddressSet()!= null){
				qrcodeInfo.setPostal(twoDimensionalCodeInfo.getMecardInfo().getMecardAddressSet().getPostalCode());
			}
			break;
		// The name here is the full name the classifier composed from the N: and FN: properties,
		// not either raw property.
		case BARCODE_TYPE_VCARD:
			qrcodeInfo.setType(BARCODE_TYPE_VISIT_CARD);
			qrcodeInfo.setResult(twoDimensionalCodeInfo.getResult());		
			qrcodeInfo.setName(twoDimensionalCodeInfo.getVcardInfo().getFullname());
			qrcodeInfo.setPhone(twoDimensionalCodeInfo.getVcardInfo().getTel());
			qrcodeInfo.setEmail(twoDimensionalCodeInfo.getVcardInfo().getEmail());
			qrcodeInfo.setCompany(twoDimensionalCodeInfo.getVcardInfo().getOrg());
			qrcodeInfo.setAddress(twoDimensionalCodeInfo.getVcardInfo().getAddress());
			qrcodeInfo.setUrl(twoDimensionalCodeInfo.getVcardInfo().getUrl());
			qrcodeInfo.setMobile(twoDimensionalCodeInfo.getVcardInfo().getMobile());
			qrcodeInfo.setTitle(twoDimensionalCodeInfo.getVcardInfo().getTitle());
			qrcodeInfo.setNote(twoDimensionalCodeInfo.getVcardInfo().getNote());
			qrcodeInfo.setPostal(twoDimensionalCodeInfo.getVcardInfo().getPostal());
			qrcodeInfo.setWork(twoDimensionalCodeInfo.getVcardInfo().getWork());
			qrcodeInfo.setFax(twoDimensionalCodeInfo.getVcardInfo().getFax());
			qrcodeInfo.setLivePh(twoDimensionalCodeInfo.getVcardInfo().getLivePh());
			qrcodeInfo.setHomeAdd(twoDimensionalCodeInfo.getVcardInfo().getHomeAdd());
			qrcodeInfo.setHomeTel(twoDimensionalCodeInfo.getVcardInfo().getHomeTel());
			qrcodeInfo.setPosition(twoDimensionalCodeInfo.getVcardInfo().getPosition());
			qrcodeInfo.setDepartment(twoDimensionalCodeInfo.getVcardInfo().getDept());
			break;
		case BARCODE_TYPE_CARD:
			qrcodeInfo.setType(BARCODE_TYPE_VISIT_CARD);
			qrcodeInfo.setResult(twoDimensionalCodeInfo.getResult());		
			qrcodeInfo.setName(twoDimensionalCodeInfo.getCardInfo().getName());
			qrcodeInfo.setPhone(twoDimensionalCodeInfo.getCardInfo().getTel());
			qrcodeInfo.setEmail(twoDimensionalCodeInfo.getCardInfo().getEmail());
			qrcodeInfo.setCompany(twoDimensionalCodeInfo.getCardInfo().getOrg());
			qrcodeInfo.setAddress(twoDimensionalCodeInfo.getCardInfo().getAddress());
			qrcodeInfo.setUrl(twoDimensionalCodeInfo.getCardInfo().getUrl());
			// CardInfo keeps the title under getTil, filled from the TIL: key of the CARD text.
			qrcodeInfo.setTitle(twoDimensionalCodeInfo.getCardInfo().getTil());
			qrcodeInfo.setFax(twoDimensionalCodeInfo.getCardInfo().getFax());
			qrcodeInfo.setDepartment(twoDimensionalCodeInfo.getCardInfo().getDepartment());
			qrcodeInfo.setMobile(twoDimensionalCodeInfo.getCardInfo().getMobile());
			qrcodeInfo.setNote(twoDimensionalCodeInfo.getCardInfo().getMemo());
			qrcodeInfo.setPostal(twoDimensionalCodeInfo.getCardInfo().getPostal());
			break;
		case BARCODE_TYPE_MAXCARD:
			qrcodeInfo.setType(BARCODE_TYPE_VISIT_CARD);
			qrcodeInfo.setResult(twoDimensionalCodeInfo.getResult());
			qrcodeInfo.setName(twoDimensionalCodeInfo.getMaxcardInfo().getName());
			qrcodeInfo.setPhone(twoDimensionalCodeInfo.getMaxcardInfo().getTel());
			qrcodeInfo.setEmail(twoDimensionalCodeInfo.getMaxcardInfo().getEmail());
			qrcodeInfo.setCompany(twoDimensionalCodeInfo.getMaxcardInfo().getCompany());
			qrcodeInfo.setAddress(twoDimensionalCodeInfo.getMaxcardInfo().getAddress());
			qrcodeInfo.setUrl(twoDimensionalCodeInfo.getMaxcardInfo().getUrl());
			qrcodeInfo.setFax(twoDimensionalCodeInfo.getMaxcardInfo().getFax());
			qrcodeInfo.setTitle(twoDimensionalCodeInfo.getMaxcardInfo().getTitle());
			// MAXCARD has no note field, so the QQ and MSN handles are folded into one two-line
			// note, with null shown as empty. For QQ 12345 and no MSN the note is qq:12345, then a
			// second line msn:.
			qrcodeInfo.setNote("qq:"+(twoDimensionalCodeInfo.getMaxcardInfo().getQq()==null?"":twoDimensionalCodeInfo.getMaxcardInfo().getQq())+"\nmsn:"+(twoDimensionalCodeInfo.getMaxcardInfo().getMsn()==null?"":twoDimensionalCodeInfo.getMaxcardInfo().getMsn()) );
			break;
		case BARCODE_TYPE_BIZCARD:
			qrcodeInfo.setType(BARCODE_TYPE_VISIT_CARD);
			// The result here is the GB2312-decoded text the classifier stored, not the raw scan.
			qrcodeInfo.setResult(twoDimensionalCodeInfo.getResult());
			qrcodeInfo.setName(twoDimensionalCodeInfo.getBizcardInfo().getName());
			qrcodeInfo.setPhone(twoDimensionalCodeInfo.getBizcardInfo().getTel());
			qrcodeInfo.setEmail(twoDimensionalCodeInfo.getBizcardInfo().getEmail());
			qrcodeInfo.setCompany(twoDimensionalCodeInfo.getBizcardInfo().getCompany());
			qrcodeInfo.setAddress(twoDimensionalCodeInfo.getBizcardInfo().getAddress());
			qrcodeInfo.setUrl(twoDimensionalCodeInfo.getBizcardInfo().getUrl());
			qrcodeInfo.setTitle(twoDimensionalCodeInfo.getBizcardInfo().getTitle());
			qrcodeInfo.setFax(twoDimensionalCodeInfo.getBizcardInfo().getFax());
			qrcodeInfo.setMobile(twoDimensionalCodeInfo.getBizcardInfo().getMobile());
		// The BIZCARD case has no break and runs into default, which only breaks, so the outcome
		// is the same as a break.
		default:
			break;
		}
		return qrcodeInfo;
	}

	/**
	 * Public entry point. Its return value is the input parseQrcodeInfo expects.
	 */
	public TwoDimensionalCodeInfo parseTwoDimensionalCodeInfo(String result){
		return judgeTwoDimensionalCodeType(result);
	}

	/**
	 * Never returns null: text that matches no format comes back as type 1001 with the raw text.
	 * Extraction errors on malformed card text are not caught, so such text throws instead of
	 * falling back.
	 */
	private TwoDimensionalCodeInfo judgeTwoDimensionalCodeType(String result){
		TwoDimensionalCodeInfo twodimensionalcodeInfo = new TwoDimensionalCodeInfo();
		Log.v(TAG, "<<----------judgeTwoDimensionalCodeType-------->>");
		
		// A switch on the constant 0 with no breaks acts as an ordered chain. Control enters at
		// case 0, and each test either returns or falls into the next case. So the order of the
		// cases sets the precedence: digits, then web prefixes, then card formats, then the
		// plain-text fallback.
		switch (0) {
		case 0:
			// getBytes uses the platform default charset. Non-ASCII characters give bytes that are
			// negative as Java bytes and so fall outside '0'..'9', which means only pure ASCII
			// digit strings pass. The empty string also passes, because the loop never runs and i
			// stays 0.
			byte[] barcode = result.getBytes();
			int i;
			for(i=0;i<barcode.length;i++){
				if(barcode[i]<'0' || barcode[i]>'9')break;
			}
			// Only a loop that never broke leaves i equal to the byte length.
			if(i==barcode.length){
				twodimensionalcodeInfo.setType(String.valueOf(BARCODE_TYPE_BARCODE));
				twodimensionalcodeInfo.setResult(result);
				return twodimensionalcodeInfo;
			}
		case 1:
			if( result.indexOf("www.")==0 ||result.indexOf("WWW.")==0 ||result.indexOf("http://")==0 ||result.indexOf("HTTP://")==0 ||result.indexOf("https://")==0 ||result.indexOf("HTTPS://")==0 ){
				Log.v(TAG, "<<----------website-------->>");
				twodimensionalcodeInfo.setType(String.valueOf(BARCODE_TYPE_WEBSITE));
				twodimensionalcodeInfo.setResult(result);
				return twodimensionalcodeInfo;
			}
		case 2:
			Log.v(TAG, "<<----------calling card-------->>");
			// A second constant switch chains the five card formats the same way. Each case tests
			// a prefix at index 0, and a miss falls into the next case.
			switch (1) {
			case 1:
				// Each MECARD field runs from just after the first occurrence of its key to the
				// next ';' after that key. Every field except URL must therefore end with ';', or
				// substring receives -1 and throws StringIndexOutOfBoundsException. Keys are
				// matched anywhere in the text, not only at field starts.
				if( result.indexOf("MECARD:")==0){
					Log.v(TAG, "<<----------MECARD-------->>");
					twodimensionalcodeInfo.setType(String.valueOf(BARCODE_TYPE_MECARD));
					MecardInfo mecardInfo = new MecardInfo();
					if(result.contains("N:")){
						// Commas are removed from the name, so N:Doe,John; gives DoeJohn.
						mecardInfo.setName(result.substring(result.indexOf("N:")+2, result.indexOf(";", result.indexOf("N:"))));
						mecardInfo.setName(mecardInfo.getName().replace(",", ""));
					}
					if(result.contains("EMAIL:")){
						mecardInfo.setEmail(result.substring(result.indexOf("EMAIL:")+6, result.indexOf(";", result.indexOf("EMAIL:"))));
					}
					if(result.contains("ADR:")){
						boolean chinaflag = true;
						int chinaindex=0;
						String addresscontent =result.substring(result.indexOf("ADR:")+4, result.indexOf(";", result.indexOf("ADR:")));
						String byteaddress =addresscontent;
						// Casting a byte to char keeps its sign, so any negative byte from a
						// multi-byte character becomes a char of at least 0xFF80 and stops the
						// loop. Reaching the end means the address is pure ASCII, and chinaflag
						// becomes false.
						while(chinaindex<byteaddress.getBytes().length && (char)byteaddress.getBytes()[chinaindex]<128 ){//判断是否包含中文
							chinaindex++;
						}
						
						if(chinaindex == byteaddress.getBytes().length){
							chinaflag =false;
						}
						Log.v(TAG, "<<----------chinaflag:"+chinaflag+"-------->>");
						// Components are comma-separated and read by position. split drops
						// trailing empty strings, so missing trailing parts leave fields null.
						// Part 0 is stored as both post box and city, and part 3, when present,
						// replaces that city.
						String[] splitStrings = addresscontent.split(",");
						MecardAddressSet mecardAddressSet = new MecardAddressSet();
						int index = 0;
						for(index=0;index<splitStrings.length;index++){
							if(index==0){
								mecardAddressSet.setPostBox(splitStrings[0]);
								mecardAddressSet.setCity(splitStrings[0]);
							}
							if(index==1){
								mecardAddressSet.setHouseNo(splitStrings[1]);
							}
							if(index==2){
								mecardAddressSet.setRoomNo(splitStrings[2]);
							}
							if(index==3){
								mecardAddressSet.setCity(splitStrings[3]);
							}
							if(index==4){
								mecardAddressSet.setState(splitStrings[4]);
							}
							if(index==5){
								// Part 5 also goes into mecardInfo's own postal field, but
								// parseQrcodeInfo reads the postal code from the address set
								// instead.
								mecardAddressSet.setPostalCode(splitStrings[5]);
								mecardInfo.setPostal(splitStrings[5]);
							}
							if(index==6){
								mecardAddressSet.setCountry(splitStrings[6]);
							}
						}
						StringBuffer detailedaddress =new StringBuffer();
	
								// Non-ASCII addresses are joined largest unit first with no
								// separator: country, state, city, house, room. ASCII addresses
								// are joined smallest unit first with spaces. For PO1,12 Main,Apt
								// 3,Springfield,IL,62701,USA the ASCII result is Apt 3 12 Main
								// Springfield IL USA. Both forms leave out the postal code and the
								// post box.
								if(chinaflag){
									if(mecardAddressSet.getCountry()!=null){
										detailedaddress.append(mecardAddressSet.getCountry());
									}
									if(mecardAddressSet.getState()!=null){
										detailedaddress.append(mecardAddressSet.getState());
									}
									if(mecardAddressSet.getCity()!=null){
										detailedaddress.append(mecardAddressSet.getCity());
									}
									if(mecardAddressSet.getHouseNo()!=null){
										detailedaddress.append(mecardAddressSet.getHouseNo());
									}
									if(mecardAddressSet.getRoomNo()!=null){
										detailedaddress.append(mecardAddressSet.getRoomNo());
									}
								}else{
									if(mecardAddressSet.getRoomNo()!=null){
										detailedaddress.append(mecardAddressSet.getRoomNo());
										detailedaddress.append(" ");
									}
									if(mecardAddressSet.getHouseNo()!=null){
										detailedaddress.append(mecardAddressSet.getHouseNo());
										detailedaddress.append(" ");
									}
									if(mecardAddressSet.getCity()!=null){
										detailedaddress.append(mecardAddressSet.getCity());
										detailedaddress.append(" ");
									}
									if(mecardAddressSet.getState()!=null){
										detailedaddress.append(mecardAddressSet.getState());
										detailedaddress.append(" ");
									}
									if(mecardAddressSet.getCountry()!=null){
										detailedaddress.append(mecardAddressSet.getCountry());
									}
								}
						mecardInfo.setMecardAddressSet(mecardAddressSet);
						mecardInfo.setAddress(detailedaddress.toString());	
					}
					if(result.contains("URL:")){
						// URL is the only MECARD field allowed to run to the end of the text
						// without a closing ';'.
						if(result.indexOf(";", result.indexOf("URL:"))>=0){ 
							mecardInfo.setUrl(result.substring(result.indexOf("URL:")+4, result.indexOf(";", result.indexOf("URL:"))));
						}
						else
							mecardInfo.setUrl(result.substring(result.indexOf("URL:")+4));
					}
					// TEL: does not occur inside TEL-AV:, so the two keys are read independently.
					if(result.contains("TEL:")){
						mecardInfo.setTel(result.substring(result.indexOf("TEL:")+4, result.indexOf(";", result.indexOf("TEL:"))));
					}
					if(result.contains("TEL-AV:")){
						mecardInfo.setTel_av(result.substring(result.indexOf("TEL-AV:")+7, result.indexOf(";", result.indexOf("TEL-AV:"))));
					}
					if(result.contains("BDAY:")){
						mecardInfo.setBirthday(result.substring(result.indexOf("BDAY:")+5, result.indexOf(";", result.indexOf("BDAY:"))));
					}
					if(result.contains("SOUND:")){
						mecardInfo.setReading(result.substring(result.indexOf("SOUND:")+6, result.indexOf(";", result.indexOf("SOUND:"))));
					}
					if(result.contains("NOTE:")){
						mecardInfo.setMemo(result.substring(result.indexOf("NOTE:")+5, result.indexOf(";", result.indexOf("NOTE:"))));
					}
					if(result.contains("NICKNAME:")){
						mecardInfo.setNickName(result.substring(result.indexOf("NICKNAME:")+9, result.indexOf(";", result.indexOf("NICKNAME:"))));
					}
					if(result.contains("ORG:")){
						mecardInfo.setOrg(result.substring(result.indexOf("ORG:")+4, result.indexOf(";", result.indexOf("ORG:"))));
						}
						if(result.contains("TIL:")){
						mecardInfo.setTil(result.substring(result.indexOf("TIL:")+4, result.indexOf(";", result.indexOf("TIL:"))));
					}
					
					twodimensionalcodeInfo.setMecardInfo(mecardInfo);
					twodimensionalcodeInfo.setResult(result);
					return twodimensionalcodeInfo;
				}
			case 2:
				// Only text that begins exactly with BEGIN:VCARD is parsed as a vCard.
				if( result.indexOf("BEGIN:VCARD")==0){
					// Turning CRLF into LF lets every property be found as a newline plus its key
					// and ended at the next newline. A property on the last line with no trailing
					// newline makes that end index -1, and substring throws. The normalised text,
					// not the original, is stored as the result.
					result = result.replace("\r\n", "\n");
					Log.v(TAG, "<<----------VCARD-------->>");
					twodimensionalcodeInfo.setType(String.valueOf(BARCODE_TYPE_VCARD));
					VcardInfo vcardInfo = new VcardInfo();
					if(result.contains("\nVERSION:")){
						// The offset 9 is the length of the key including its leading newline, so
						// the value starts right after VERSION:.
						vcardInfo.setVersion(result.substring(result.indexOf("\nVERSION:")+9, result.indexOf("\n", result.indexOf("\nVERSION:")+9)));
						Log.v(TAG, "<<----------"+vcardInfo.getVersion()+"-------->>");
					}
					// Another single-case constant switch, so its body runs once, top to bottom.
					switch (1) {
					case 1:
						if(result.contains("\nN:")){
							// For N:Doe;John;;; the first component, Doe, goes to fname, and the
							// rest goes to name with its trailing semicolons stripped by the
							// regex, giving John. A value with no ';', or one starting with ';',
							// has every ';' removed and is stored as name only, so N:;John;;;
							// gives John.
							String name = result.substring(result.indexOf("\nN:")+3, result.indexOf("\n", result.indexOf("\nN:")+3));
							if(name.contains(";") && name.indexOf(";")!=0){
								vcardInfo.setFname(name.substring(0, name.indexOf(";")));
								vcardInfo.setName(name.substring(name.indexOf(";")+1).replaceAll(";+$", ""));
								Log.v(TAG, "<<----------"+vcardInfo.getFname()+"-------->>");
							}else{
								name=name.replace(";", "");
								vcardInfo.setName(name);
							}
							Log.v(TAG, "<<----------"+vcardInfo.getName()+"-------->>");
						}
						// FN: is used only as a fallback when N: supplied no first component.
						if(result.contains("\nFN:") && vcardInfo.getFname()==null){
							String fname = result.substring(result.indexOf("\nFN:")+4, result.indexOf("\n", result.indexOf("\nFN:")+4));
							vcardInfo.setFname(fname);
							Log.v(TAG, "<<----------"+vcardInfo.getFname()+"-------->>");
						}
						if(vcardInfo.getFname()!=null || vcardInfo.getName()!=null){
							Log.v(TAG, "<<----------hava Name-------->>");
							// judgeChinaName is true when a part holds any byte that is not an
							// ASCII letter. If both parts are like that, they are joined without a
							// space. Otherwise name comes first, then a space, then fname, so Doe
							// and John give John Doe.
							if(vcardInfo.getFname()!=null && vcardInfo.getName()!= null){
								if( judgeChinaName(vcardInfo.getFname()) && judgeChinaName(vcardInfo.getName()) ){
									vcardInfo.setFullname(vcardInfo.getFname()+vcardInfo.getName());
								}else
									vcardInfo.setFullname(vcardInfo.getName()+" "+vcardInfo.getFname());
								Log.v(TAG, "<<----------hava fullname-------->>");
							}else if(vcardInfo.getFname()!=null){
								vcardInfo.setFullname(vcardInfo.getFname());
								Log.v(TAG, "<<----------hava fname:"+vcardInfo.getFname()+"-------->>");
							}else if(vcardInfo.getName()!=null){
								vcardInfo.setFullname(vcardInfo.getName());
								Log.v(TAG, "<<----------hava name:"+vcardInfo.getName()+"-------->>");
							}
						}
						
						// The parameterised properties below share two steps. First the rest of
						// the line after the key is cut at its first ':'. Then whatever follows
						// that colon is stored, if anything does. For TEL;WORK;VOICE:555-1234 the
						// line rest is ;VOICE:555-1234, the cut gives :555-1234, and the stored
						// value is 555-1234. A non-empty rest with no ':' makes indexOf return -1,
						// and substring throws.
						if(result.contains("\nTEL;WORK")){
							String work = result.substring(result.indexOf("\nTEL;WORK")+9, result.indexOf("\n", result.indexOf("\nTEL;WORK")+9));
							if(work!=null && work.length()>0){
								String workNum = work.substring(work.indexOf(":"));
								if(workNum.length() != 1){
									vcardInfo.setWork(workNum.substring(workNum.indexOf(":")+1));
								}
							}
						}
						if(result.contains("\nTEL;FAX;WORK:")){
							// The offset 13 is one less than the 14-character key, so the cut text
							// starts at the key's own colon and the shared colon step still
							// applies.
							String fax = result.substring(result.indexOf("\nTEL;FAX;WORK:")+13, result.indexOf("\n", result.indexOf("\nTEL;FAX;WORK:")+13));
							if(fax!=null && fax.length()>0){
								String faxNum = fax.substring(fax.indexOf(":"));
								if(faxNum.length() != 1){
									vcardInfo.setFax(faxNum.substring(faxNum.indexOf(":")+1));
								}
							}
						}
						if(result.contains("\nTEL;HOME")){
							String homeTel = result.substring(result.indexOf("\nTEL;HOME")+9, result.indexOf("\n", result.indexOf("\nTEL;HOME")+9));
							if(homeTel!=null && homeTel.length()>0){
								String homeTelNum = homeTel.substring(homeTel.indexOf(":"));
								if(homeTelNum.length()!=1){
									vcardInfo.setHomeTel(homeTelNum.substring(homeTelNum.indexOf(":")+1));
								}
							}
						}
						// The cell value is stored through setPhone. There is no empty-line check
						// here, so the line must contain a ':'.
						if(result.contains("\nTEL;CELL")){
							String phone = result.substring(result.indexOf("\nTEL;CELL")+9, result.indexOf("\n", result.indexOf("\nTEL;CELL")+9));
							String phonecontent =phone.substring(phone.indexOf(":"));
							if(phonecontent.length()!=1){
								vcardInfo.setPhone(phonecontent.substring(phonecontent.indexOf(":")+1));
							}
							Log.v(TAG, "<<--mobile:"+vcardInfo.getMobile()+"-->>");
						}
						if(result.contains("\nX-DID")){
							String livePh = result.substring(result.indexOf("\nX-DID")+6, result.indexOf("\n", result.indexOf("\nX-DID")+6));
							if(livePh!=null && livePh.length()>0){
								String livePhNum = livePh.substring(livePh.indexOf(":"));
								if(livePhNum.length()!=1){
									vcardInfo.setLivePh(livePhNum.substring(livePhNum.indexOf(":")+1));
								}
							}
						}

						if(result.contains("\nEMAIL")){
							String email = result.substring(result.indexOf("\nEMAIL")+6, result.indexOf("\n", result.indexOf("\nEMAIL")+6));
							String emailcontent = email.substring(email.indexOf(":"));
							if(emailcontent.length()!=1){
								vcardInfo.setEmail(emailcontent.substring(emailcontent.indexOf(":")+1));
							}
						}
						if(result.contains("\nPOSTCODE")){
							String postCode = result.substring(result.indexOf("\nPOSTCODE")+9, result.indexOf("\n", result.indexOf("\nPOSTCODE")+9));
							String postCodeNum = postCode.substring(postCode.indexOf(":"));
							if(postCodeNum.length()!=1){
								vcardInfo.setPostal(postCodeNum.substring(postCodeNum.indexOf(":")+1));
							}
						}
						if(result.contains("\nDEPT")){
							String strDept = result.substring(result.indexOf("\nDEPT")+5, result.indexOf("\n", result.indexOf("\nDEPT")+5));
							String dept = strDept.substring(strDept.indexOf(":"));
							if(dept.length()!=1){
								vcardInfo.setDept(dept.substring(dept.indexOf(":")+1));
							}
						}
						if(result.contains("\nORG")){
							String org = result.substring(result.indexOf("\nORG")+4, result.indexOf("\n", result.indexOf("\nORG")+4));
							String orgcontent = org.substring(org.indexOf(":"));
							if(orgcontent.length()!=1){
								// orgcontent only decides whether a value exists. The stored value
								// is cut from org itself, which yields the same text after the
								// first colon.
								vcardInfo.setOrg(org.substring(org.indexOf(":")+1));
							}
						}
						if(result.contains("\nADR")){
							boolean chinaflag = true;
							int chinaindex=0;
							// The rest of the ADR line, for example ;TYPE=WORK:;;123 Main
							// St;Springfield;IL;62701;USA, is cut at its first colon. The ASCII
							// test then skips that colon.
							String address = result.substring(result.indexOf("\nADR")+4, result.indexOf("\n", result.indexOf("\nADR")+4));
							String addresscontent =address.substring(address.indexOf(":"));
							String byteaddress =addresscontent.substring(1);
							while(chinaindex<byteaddress.getBytes().length && (char)byteaddress.getBytes()[chinaindex]<128 ){//判断是否包含中文
								chinaindex++;
							}
							if(chinaindex == byteaddress.getBytes().length){
								chinaflag =false;
							}
							Log.v(TAG, "<<----------chinaflag:"+chinaflag+"-------->>");
							
							if(chinaflag){
								VcardAddressSet vcardAddressSet = new VcardAddressSet();
								String tmpcontent =addresscontent.substring(addresscontent.indexOf(":")+1);
								int index = 0;
								// Walks the ';'-separated components by position: index 2 is the
								// street, 3 the city, 4 the state and 5 the postal code, while 0
								// and 1 are skipped. Each pass drops one component, so afterwards
								// index equals the number of semicolons and tmpcontent holds the
								// last component.
								while(tmpcontent.indexOf(";")>=0){
									if(index==2){
										vcardAddressSet.setAddress(tmpcontent.substring(0, tmpcontent.indexOf(";")));
										Log.v(TAG, "<<----------"+vcardAddressSet.getAddress()+"-------->>");
									}
									if(index==3){
										vcardAddressSet.setCity(tmpcontent.substring(0, tmpcontent.indexOf(";")));
										Log.v(TAG, "<<----------"+vcardAddressSet.getCity()+"-------->>");
									}
									if(index==4){
										vcardAddressSet.setState(tmpcontent.substring(0, tmpcontent.indexOf(";")));
										Log.v(TAG, "<<----------"+vcardAddressSet.getState()+"-------->>");
									}
									if(index==5){
										vcardAddressSet.setPostalCode(tmpcontent.substring(0, tmpcontent.indexOf(";")));
										Log.v(TAG, "<<----------"+vcardAddressSet.getPostalCode()+"-------->>");
									}
									tmpcontent=tmpcontent.substring(tmpcontent.indexOf(";")+1);
									index++;
								}
								
								// The last component has no ';' after it, so it is placed by the
								// semicolon count. A count of 0 makes the whole value a city, 3 a
								// city, 4 a state, 5 a postal code and 6 a country; any other
								// count drops it. The sample above has 6 semicolons, so USA
								// becomes the country.
								switch(index){
								case 0:
									vcardAddressSet.setCity(tmpcontent);
									Log.v(TAG, "<<----------"+vcardAddressSet.getCity()+"-------->>");
									break;
								case 3:
									vcardAddressSet.setCity(tmpcontent);
									Log.v(TAG, "<<----------"+vcardAddressSet.getCity()+"-------->>");
									break;
								case 4: 
									vcardAddressSet.setState(tmpcontent);
									Log.v(TAG, "<<----------"+vcardAddressSet.getState()+"-------->>");
									break;
								case 5:
									vcardAddressSet.setPostalCode(tmpcontent);
									Log.e("address", "PostalCode(tmpcontent)   "+tmpcontent);
									Log.v(TAG, "<<----------"+vcardAddressSet.getPostalCode()+"-------->>");
									break;
								case 6:
									vcardAddressSet.setCountry(tmpcontent);
									Log.v(TAG, "<<----------"+vcardAddressSet.getCountry()+"-------->>");
									break;
								default:
									break;
								}
								// Non-ASCII addresses are joined as country, state, city, street
								// with no separators, and the postal code is left out.
								StringBuffer detailedaddress =new StringBuffer();
									if(vcardAddressSet.getCountry()!=null)
										detailedaddress.append(vcardAddressSet.getCountry());
									if(vcardAddressSet.getState()!=null)
										detailedaddress.append(vcardAddressSet.getState());
									if(vcardAddressSet.getCity()!=null)
										detailedaddress.append(vcardAddressSet.getCity());
									if(vcardAddressSet.getAddress()!=null)
										detailedaddress.append(vcardAddressSet.getAddress());
								// The address's postal code is used only when no POSTCODE property
								// set one earlier, and only in this non-ASCII branch.
								if(vcardInfo.getPostal()==null)
									vcardInfo.setPostal(vcardAddressSet.getPostalCode());
								vcardInfo.setVcardAddressSet(vcardAddressSet);
								vcardInfo.setAddress(detailedaddress.toString());
							}else{
								// This is the same positional parse as the branch above; only the
								// way the parts are joined differs.
								VcardAddressSet vcardAddressSet = new VcardAddressSet();
								String tmpcontent =addresscontent.substring(addresscontent.indexOf(":")+1);
								int index = 0;
								while(tmpcontent.indexOf(";")>=0){
									if(index==2){
										vcardAddressSet.setAddress(tmpcontent.substring(0, tmpcontent.indexOf(";")));
										Log.v(TAG, "<<----------"+vcardAddressSet.getAddress()+"-------->>");
									}
									if(index==3){
										vcardAddressSet.setCity(tmpcontent.substring(0, tmpcontent.indexOf(";")));
										Log.v(TAG, "<<----------"+vcardAddressSet.getCity()+"-------->>");
									}
									if(index==4){
										vcardAddressSet.setState(tmpcontent.substring(0, tmpcontent.indexOf(";")));
										Log.v(TAG, "<<----------"+vcardAddressSet.getState()+"-------->>");
									}
									if(index==5){
										vcardAddressSet.setPostalCode(tmpcontent.substring(0, tmpcontent.indexOf(";")));
										Log.v(TAG, "<<----------"+vcardAddressSet.getPostalCode()+"-------->>");
									}
									tmpcontent=tmpcontent.substring(tmpcontent.indexOf(";")+1);
									index++;
								}
								
								switch(index){
								case 0:
									vcardAddressSet.setCity(tmpcontent);
									Log.v(TAG, "<<----------"+vcardAddressSet.getCity()+"-------->>");
									break;
								case 3:
									vcardAddressSet.setCity(tmpcontent);
									Log.v(TAG, "<<----------"+vcardAddressSet.getCity()+"-------->>");
									break;
								case 4:
									vcardAddressSet.setState(tmpcontent);
									Log.v(TAG, "<<----------"+vcardAddressSet.getState()+"-------->>");
									break;
								case 5:
									vcardAddressSet.setPostalCode(tmpcontent);
									Log.v(TAG, "<<----------"+vcardAddressSet.getPostalCode()+"-------->>");
									break;
								case 6:
									vcardAddressSet.setCountry(tmpcontent);
									Log.v(TAG, "<<----------"+vcardAddressSet.getCountry()+"-------->>");
									break;
								default:
									break;
								}
								// ASCII addresses are joined as street, city, state, country with
								// spaces, so the sample gives 123 Main St Springfield IL USA.
								StringBuffer detailedaddress =new StringBuffer();
									if(vcardAddressSet.getAddress()!=null){
										detailedaddress.append(vcardAddressSet.getAddress());
										detailedaddress.append(" ");
									}
									if(vcardAddressSet.getCity()!=null){
										detailedaddress.append(vcardAddressSet.getCity());
										detailedaddress.append(" ");
									}
									if(vcardAddressSet.getState()!=null){
										detailedaddress.append(vcardAddressSet.getState());
										detailedaddress.append(" ");
									}
									if(vcardAddressSet.getCountry()!=null){
										detailedaddress.append(vcardAddressSet.getCountry());
									}
								vcardInfo.setVcardAddressSet(vcardAddressSet);
								vcardInfo.setAddress(detailedaddress.toString());
							}
						}
						if(result.contains("\nURL")){
							String url = result.substring(result.indexOf("\nURL")+4, result.indexOf("\n", result.indexOf("\nURL")+4));
							String urlcontent = url.substring(url.indexOf(":"));
							if(urlcontent.length()!=1){
								vcardInfo.setUrl(urlcontent.substring(urlcontent.indexOf(":")+1));
							}
						}
						if(result.contains("\nTITLE")){
							String title = result.substring(result.indexOf("\nTITLE")+6, result.indexOf("\n", result.indexOf("\nTITLE")+6));
							String titlecontent = title.substring(title.indexOf(":"));
							if(titlecontent.length()!=1){
								vcardInfo.setTitle(titlecontent.substring(titlecontent.indexOf(":")+1));
							}
						}
						if(result.contains("\nNOTE")){
							String note = result.substring(result.indexOf("\nNOTE")+5, result.indexOf("\n", result.indexOf("\nNOTE")+5));
							String notecontent = note.substring(note.indexOf(":"));
							if(notecontent.length()!=1){
								vcardInfo.setNote(notecontent.substring(notecontent.indexOf(":")+1));
							}
						}
						
					// Reached by falling out of case 1, so this break only leaves the inner switch
					// before the vCard is stored.
					default:
						break;
					}
					
					twodimensionalcodeInfo.setVcardInfo(vcardInfo);
					twodimensionalcodeInfo.setResult(result);
					return twodimensionalcodeInfo;
				}
			case 3:
				// Only text beginning with CARD reaches this branch. MAXCARD and BIZCARD start
				// with other letters, so this prefix test cannot catch them.
				if(result.indexOf("CARD")==0){
					Log.v(TAG, "<<----------  CARD-------->>");
					twodimensionalcodeInfo.setType(String.valueOf(BARCODE_TYPE_CARD));
					CardInfo cardInfo = new CardInfo();
					// Fields follow the same rule as MECARD: the value runs from after the first
					// occurrence of the key to the next ';', which must exist. Commas are removed
					// from the name.
					if(result.contains("N:")){
						String nameString = result.substring(result.indexOf("N:")+2, result.indexOf(";", result.indexOf("N:")));
						nameString = nameString.replace(",", "");
						cardInfo.setName(nameString);
					}
					if(result.contains("EM:")){
						cardInfo.setEmail(result.substring(result.indexOf("EM:")+3, result.indexOf(";", result.indexOf("EM:"))));
					}
					if(result.contains("ADR:")){
						cardInfo.setAddress(result.substring(result.indexOf("ADR:")+4, result.indexOf(";", result.indexOf("ADR:"))));
					}
					if(result.contains("URL:")){
						cardInfo.setUrl(result.substring(result.indexOf("URL:")+4, result.indexOf(";", result.indexOf("URL:"))));
					}
					if(result.contains("TEL:")){
						cardInfo.setTel(result.substring(result.indexOf("TEL:")+4, result.indexOf(";", result.indexOf("TEL:"))));
					}
					// IM: is stored as the memo, COR: as the organisation, DIV: as the department
					// and ZIP: as the postal code.
					if(result.contains("IM:")){
						cardInfo.setMemo(result.substring(result.indexOf("IM:")+3, result.indexOf(";", result.indexOf("IM:"))));
					}
					if(result.contains("COR:")){
						cardInfo.setOrg(result.substring(result.indexOf("COR:")+4, result.indexOf(";", result.indexOf("COR:"))));
					}
					if(result.contains("TIL:")){
						cardInfo.setTil(result.substring(result.indexOf("TIL:")+4, result.indexOf(";", result.indexOf("TIL:"))));
					}
					// The leading ';' stops M: from matching the tail of EM: or IM:. The end
					// search starts after the key because the key itself holds a ';'.
					if(result.contains(";M:")){
						cardInfo.setMobile(result.substring(result.indexOf(";M:")+3, result.indexOf(";", result.indexOf(";M:")+3)));
					}
					if(result.contains("FAX:")){
						cardInfo.setFax(result.substring(result.indexOf("FAX:")+4, result.indexOf(";", result.indexOf("FAX:"))));
					}
					if(result.contains("DIV:")){
						cardInfo.setDepartment(result.substring(result.indexOf("DIV:")+4, result.indexOf(";", result.indexOf("DIV:"))));
					}
					if(result.contains("ZIP:")){
						cardInfo.setPostal(result.substring(result.indexOf("ZIP:")+4, result.indexOf(";", result.indexOf("ZIP:"))));
					}
					
					twodimensionalcodeInfo.setCardInfo(cardInfo);
					twodimensionalcodeInfo.setResult(result);
					return twodimensionalcodeInfo;
				}
			case 4:
				// Text beginning with MAXCARD is read with its own key names. COMPANY: fills the
				// company and ADDRESS: the address.
				if(result.indexOf("MAXCARD")==0){
					twodimensionalcodeInfo.setType(String.valueOf(BARCODE_TYPE_MAXCARD));
					MaxcardInfo maxcardInfo = new MaxcardInfo();
					// Values run from the key to the next ';'. The name keeps its commas, while
					// EMAIL and TEL values have commas stripped, so TEL:123,456; gives 123456.
					if(result.contains("N:")){
						String nameString = result.substring(result.indexOf("N:")+2, result.indexOf(";", result.indexOf("N:")));
						maxcardInfo.setName(nameString);
					}
					if(result.contains("EMAIL:")){
						String emailString = result.substring(result.indexOf("EMAIL:")+6, result.indexOf(";", result.indexOf("EMAIL:")));
						emailString = emailString.replace(",","");
						maxcardInfo.setEmail(emailString);
					}
					if(result.contains("ADDRESS:")){
						maxcardInfo.setAddress(result.substring(result.indexOf("ADDRESS:")+8, result.indexOf(";", result.indexOf("ADDRESS:"))));
					}
					if(result.contains("URL:")){
						maxcardInfo.setUrl(result.substring(result.indexOf("URL:")+4, result.indexOf(";", result.indexOf("URL:"))));
					}
					if(result.contains("TEL:")){
						String telString = result.substring(result.indexOf("TEL:")+4, result.indexOf(";", result.indexOf("TEL:")));
						telString = telString.replace(",","");
						maxcardInfo.setTel(telString);
					}
					if(result.contains("COMPANY:")){
						maxcardInfo.setCompany(result.substring(result.indexOf("COMPANY:")+8, result.indexOf(";", result.indexOf("COMPANY:"))));
					}
					if(result.contains("FAX:")){
						Log.v(TAG, "<<----------fax-------->>");
						String faxString = result.substring(result.indexOf("FAX:")+4, result.indexOf(";", result.indexOf("FAX:")));
						maxcardInfo.setFax(faxString);
						Log.v(TAG, "<<----------"+maxcardInfo.getFax()+"-------->>");
					}
					// POST: is stored as the title. QQ and MSN are kept apart here and merged into
					// the note later by parseQrcodeInfo.
					if(result.contains("POST:")){
						maxcardInfo.setTitle(result.substring(result.indexOf("POST:")+5, result.indexOf(";", result.indexOf("POST:"))));
					}
					if(result.contains("MSN:")){
						maxcardInfo.setMsn(result.substring(result.indexOf("MSN:")+4, result.indexOf(";", result.indexOf("MSN:"))));
					}
					if(result.contains("QQ:")){
						maxcardInfo.setQq(result.substring(result.indexOf("QQ:")+3, result.indexOf(";", result.indexOf("QQ:"))));
					}
					
					twodimensionalcodeInfo.setMaxcardInfo(maxcardInfo);
					twodimensionalcodeInfo.setResult(result);
					return twodimensionalcodeInfo;
				}
			case 5:
				// Text beginning with BIZCARD is re-decoded before any field is read.
				if(result.indexOf("BIZCARD")==0){
					String GB_Str="";
					try {
						// Each character is mapped back to one byte with ISO-8859-1, and those
						// bytes are decoded as GB2312. This recovers Chinese text when the scanned
						// bytes were GB2312 but were read as Latin-1. If a charset is unavailable,
						// the exception is printed and GB_Str stays empty, so no field matches and
						// an empty result is stored.
						GB_Str = new String(result.getBytes("ISO-8859-1"),"GB2312");
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.v(TAG, "<<----------CARD-------->>");
					Log.v(TAG, "<<----------"+GB_Str+"-------->>");
					twodimensionalcodeInfo.setType(String.valueOf(BARCODE_TYPE_BIZCARD));
					BizcardInfo bizcardInfo = new BizcardInfo();
					// All later searches use the re-decoded text. Each key is a single letter plus
					// a colon and is taken at its first occurrence anywhere in that text.
					if(GB_Str.contains("N:")){
						String nameString = GB_Str.substring(GB_Str.indexOf("N:")+2, GB_Str.indexOf(";", GB_Str.indexOf("N:")));
						bizcardInfo.setFname(nameString);
					}
					if(GB_Str.contains("X:")){
						String nameString = GB_Str.substring(GB_Str.indexOf("X:")+2, GB_Str.indexOf(";", GB_Str.indexOf("X:")));
						bizcardInfo.setLname(nameString);
					}
					// N: and X: parts are joined without a space when both exist, so N:Wang; with
					// X:Li; gives WangLi. Otherwise whichever part exists becomes the name.
					if(bizcardInfo.getFname()!=null || bizcardInfo.getLname()!=null){
						if(bizcardInfo.getFname()!=null && bizcardInfo.getLname()!=null){
							bizcardInfo.setName(bizcardInfo.getFname()+bizcardInfo.getLname());
						}else{
							if(bizcardInfo.getLname()!=null)
								bizcardInfo.setName(bizcardInfo.getLname());
							if(bizcardInfo.getFname()!=null)
								bizcardInfo.setName(bizcardInfo.getFname());
						}
					}
					if(GB_Str.contains("E:")){
						bizcardInfo.setEmail(GB_Str.substring(GB_Str.indexOf("E:")+2, GB_Str.indexOf(";", GB_Str.indexOf("E:"))));
					}
					if(GB_Str.contains("B:")){
						String telString =GB_Str.substring(GB_Str.indexOf("B:")+2, GB_Str.indexOf(";", GB_Str.indexOf("B:")));
						bizcardInfo.setTel(telString);
					}
					if(GB_Str.contains("C:")){
						bizcardInfo.setCompany(GB_Str.substring(GB_Str.indexOf("C:")+2, GB_Str.indexOf(";", GB_Str.indexOf("C:"))));
					}
					if(GB_Str.contains("A:")){
						bizcardInfo.setAddress(GB_Str.substring(GB_Str.indexOf("A:")+2, GB_Str.indexOf(";", GB_Str.indexOf("A:"))));
					}
					if(GB_Str.contains("T:")){
						bizcardInfo.setTitle(GB_Str.substring(GB_Str.indexOf("T:")+2, GB_Str.indexOf(";", GB_Str.indexOf("T:"))));
					}
					if(GB_Str.contains("F:")){
						bizcardInfo.setFax(GB_Str.substring(GB_Str.indexOf("F:")+2, GB_Str.indexOf(";", GB_Str.indexOf("F:"))));
					}
					if(GB_Str.contains("M:")){
						bizcardInfo.setMobile(GB_Str.substring(GB_Str.indexOf("M:")+2, GB_Str.indexOf(";", GB_Str.indexOf("M:"))));
					}
					
					twodimensionalcodeInfo.setBizcardInfo(bizcardInfo);
					// The stored result is the re-decoded text, not the raw scan.
					twodimensionalcodeInfo.setResult(GB_Str);
					return twodimensionalcodeInfo;
				}
			default:
				break;
			}
			
			break;
		default:
			break;
		}

		// Fallback for text no test claimed, including mixed-case web prefixes. The raw text is
		// kept unchanged.
		twodimensionalcodeInfo.setType(String.valueOf(BARCODE_TYPE_OTHER));
		twodimensionalcodeInfo.setResult(result);
		return twodimensionalcodeInfo;
	}

	/**
	 * Returns true when the name holds any byte that is not an ASCII letter.
	 */
	private boolean judgeChinaName(String str){
		// Bytes 65 to 90 and 97 to 122 are ASCII A-Z and a-z, and the loop stops at the first
		// other byte. The empty string returns false, while digits, spaces and hyphens count as
		// non-letters, so Smith-Jones returns true.
		int i=0;
		while(i<str.getBytes().length && (str.getBytes()[i]>=97 && str.getBytes()[i]<=122 || str.getBytes()[i]>=65 && str.getBytes()[i]<=90  )){
			i++;
		}
		
		if(i==str.getBytes().length)
			return false;
		return true;
		
	}
}
