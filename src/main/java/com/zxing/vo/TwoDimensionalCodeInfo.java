/*
 * Holds the outcome of one decode as plain mutable state: the decoded text, a type code, a website
 * string and one slot for each card-info kind. Getters and setters only store and return values,
 * with no validation or copying, and every slot starts as null except the type.
 */
package com.zxing.vo;

public class TwoDimensionalCodeInfo {
	
	/**
	 * The type code starts as "1001" until setType replaces it, even when no result has been set.
	 */
	private String type = "1001";
	private String result;
	private String website;
	
	private MecardInfo mecardInfo;
	private VcardInfo vcardInfo;
	private CardInfo cardInfo;
	private MaxcardInfo maxcardInfo;
	private BizcardInfo bizcardInfo;
	
	public TwoDimensionalCodeInfo(){
		
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	/**
	 * The accessor pair is spelled WebSite but reads and writes the lower-case field website.
	 */
	public String getWebSite() {
		return website;
	}
	public void setWebSite(String webSite) {
		this.website = webSite;
	}
	public MecardInfo getMecardInfo() {
		return mecardInfo;
	}
	public void setMecardInfo(MecardInfo mecardInfo) {
		this.mecardInfo = mecardInfo;
	}
	public VcardInfo getVcardInfo() {
		return vcardInfo;
	}
	public void setVcardInfo(VcardInfo vcardInfo) {
		this.vcardInfo = vcardInfo;
	}
	public CardInfo getCardInfo() {
		return cardInfo;
	}
	public void setCardInfo(CardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}
	public MaxcardInfo getMaxcardInfo() {
		return maxcardInfo;
	}
	public void setMaxcardInfo(MaxcardInfo maxcardInfo) {
		this.maxcardInfo = maxcardInfo;
	}

	public BizcardInfo getBizcardInfo() {
		return bizcardInfo;
	}

	public void setBizcardInfo(BizcardInfo bizcardInfo) {
		this.bizcardInfo = bizcardInfo;
	}

}
