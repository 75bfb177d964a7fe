/*
 * Holds one user profile reply as public fields with no logic of its own. Each text field is
 * paired with a short length field declared just before it. Every field starts at its Java
 * default, null or zero, until something sets it, so readers should allow for null strings.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x5a: user profile (infoType 1 nick, 2 short, 3 full).
 * location, country, province, city and school are not in the reply and stay null.
 */
public class GetInfoEchoMsg extends ImMsg {
	public short infoType;
	/**
	 * Length that goes with nick; the same length-then-text pairing repeats for each text field
	 * below.
	 */
	public short nickLen;
	public String nick;
	public short face;
	public short age;
	public short gender;
	public short descLen;
	public String desc;
	public short jobLen;
	public String job;
	public short emailLen;
	public String email;
	public short address1Len;
	public String address1;
	public short address2Len;
	public String address2;
	public short companyLen;
	public String company;
	public short mainPageLen;
	public String mainPage;
	public short secondPageLen;
	public String secondPage;
	public short mobileLen;
	public String mobile;
	public short phoneLen;
	public String phone;
	public short faxLen;
	public String fax;
	public short homeLen;
	public String home;
	public short homeplaceLen;
	public String homeplace;
	public short home2Len;
	public String home2;
	public short importantLen;
	public String important;
	public short interestsLen;
	public String interests;
	public short collegeLen;
	public String college;
	public short majorLen;
	public String major;
	public short workCompanyLen;
	public String workCompany;
	public short workDeptLen;
	public String workDept;
	public short occupationLen;
	public String occupation;
	public short positionLen;
	public String position;
	/**
	 * Education, blood type and marriage are single bytes with no length field.
	 */
	public byte education;
	public byte bloodType;
	public byte marriage;
	public short webPageLen;
	public String webPage;
	/**
	 * The zodiac and show flags are single bytes as well.
	 */
	public byte zodiacSign;
	public byte chineseZodiac;
	public byte showFlag;
	public String location;
	public String country;
	public String province;
	public String city;
	public String school;
}
