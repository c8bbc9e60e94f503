/*
 * Holds phone entries keyed by fieldId and limits how many of each kind are kept. fieldIds 14, 15
 * and 16 may appear three times and 17 and 18 once; an extra number is appended onto an existing
 * entry instead of being added. The getFirst methods return the value of the first entry with
 * their fieldId, or "" if there is none. getNewType picks the fieldId a new number should take.
 */
package com.fenvatia.aipim.b.vo.data;

import com.fenvatia.aipim.b.vo.BData;

import java.util.ArrayList;

//电话号码列表
public class BPhoneList extends ArrayList<BData> {

	private static final long serialVersionUID = -3895044538641830350L;

	/**
	 * Joins every fieldId 16 value, each followed by one space, so values "a" and "b" give "a b ".
	 */
	public String getDisplayMobile() {
		String result = "";
		for (BData b : this) {
			if (b.fieldId == 16 ) {
				//手机
				result += b.getValue() + " ";
			}
		}
		return result;
	}

	public String getFirstMobile() {
		for (BData b : this) {
			if (b.fieldId == 16 ) {
				return b.getValue();
			}
		}
		return "";
	}

	public String getFirstTel() {
		for (BData b : this) {
			if (b.fieldId == 14 ) {
				return b.getValue();
			}
		}
		return "";
	}

	public String getFirstFax() {
		for (BData b : this) {
			if (b.fieldId == 18 ) {
				return b.getValue();
			}
		}
		return "";
	}
	
	public String getFirstDID() {
		for (BData b : this) {
			if (b.fieldId == 17 ) {
				return b.getValue();
			}
		}
		return "";
	}
	
	@Override
	public boolean add(BData e) {
		//当前遍历到的位置
		int index = 0;
		int numOfFieldId = 0;
		switch (e.fieldId) {
			case 14:
				for (BData bData : this) {
					if (bData.fieldId == 14) {
						// The third match is reached with numOfFieldId at 2. If entries of this
						// fieldId sit at positions 0, 2 and 5, the new value is appended to
						// position 5 and the list keeps its size. This count ignores isValid.
						if (numOfFieldId == 2) {
							BData p = get(index);
							p.append(e.getValue());
							this.set(index, p);
							return true;
						}
						numOfFieldId++;
					}
					index++;
				}
				break;
			case 15:
				for (BData bData : this) {
					if (bData.fieldId == 15) {
						if (numOfFieldId == 2) {
							BData p = get(index);
							p.append(e.getValue());
							this.set(index, p);
							return true;
						}
						numOfFieldId++;
					}
					index++;
				}
				break;
			case 16:
				for (BData bData : this) {
					if (bData.fieldId == 16) {
						if (numOfFieldId == 2) {
							BData p = get(index);
							p.append(e.getValue());
							this.set(index, p);
							return true;
						}
						numOfFieldId++;
					}
					index++;
				}
				break;
			case 17:
				for (BData bData : this) {
					if (bData.fieldId == 17) {
						BData p = get(index);
						p.append(e.getValue());
						this.set(index, p);
						return true;
					}
					index++;
				}
				break;
			case 18:
				for (BData bData : this) {
					if (bData.fieldId == 18) {
						BData p = get(index);
						p.append(e.getValue());
						this.set(index, p);
						return true;
					}
					index++;
				}
				break;
			default:
				break;
		}
		return super.add(e);
	}
	
	/**
	 * 获取添加号码时FieldId类型
	 * @return 返回 FieldId的值
	 */
	public int getNewType() {
		int mobilecount=0,telcount=0,telhcount=0,faxcount = 0, didcount = 0;
		for (BData phone : this) {
			if(phone.isValid != 0) {
				switch (phone.fieldId) {
				case 14:
					telcount ++;
					break;
				case 15:
					telhcount ++;
					break;
				case 16:
					mobilecount ++;
					break;
				case 17:
					didcount ++;
					break;
				case 18:
					faxcount ++;
					break;
				default:
					break;
				}
			}
		}
	
		// Only entries with a nonzero isValid are counted, and kinds are checked in order: 16, 14,
		// 15 (three each), then 18 and 17 (one each). Three valid 16 entries and one 14 give 14;
		// -1 means all are full.
		if(mobilecount < 3)
			return 16;
		
		if(telcount < 3)
			return 14;
		
		if(telhcount < 3)
			return 15;
	 
		if(faxcount < 1)
			return 18;
		
		if(didcount < 1)
			return 17;
		
		return -1;
	}
	
}
