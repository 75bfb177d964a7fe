/*
 * Holds a flat copy of one buddy's profile, taken from a BuddyRecord, a GetInfoEchoMsg, or both.
 * The constructor fills in defaults, copies the record's values and then overlays the message's
 * values. updateFrom repeats only the message overlay. Field names do not match what they hold, so
 * a maintainer must follow the assignments rather than the names.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;

public class RedundantBuddyInfo
{
	public long uin;
	public short faceId;
	public String nick;
	public String remark;
	public byte status;
	public long lastUpdate;
	public short rank;
	public String signature;
	public String location;
	public int flags;
	public short gender;
	public short age;
	public String country;
	public String province;
	public String city;
	public String school;
	public String company;
	public byte onlineType;
	public byte clientType;
	public byte clientVersion;
	public long loginTime;
	public String loginDevice;
	public String memo;
	public String remoteName;

	/**
	 * With both arguments null the object keeps only the defaults, for example rank 20 and empty
	 * strings. loginTime, loginDevice, memo and remoteName stay at 0 or null unless a source sets
	 * them.
	 */
	protected RedundantBuddyInfo(BuddyRecord vb, GetInfoEchoMsg getInfoMsg)
	{
		this.uin = 0L;
		this.faceId = 0;
		this.nick = "";
		this.remark = "";
		this.status = 0;
		this.lastUpdate = 0L;
		this.rank = 20;
		this.signature = "";
		this.location = "";
		this.flags = 0;
		this.gender = 0;
		this.age = 0;
		this.country = "";
		this.province = "";
		this.city = "";
		this.school = "";
		this.company = "";
		this.onlineType = 0;
		this.clientType = 0;
		this.clientVersion = 0;
		if (vb != null)
		{
			this.uin = vb.getUin();
			this.faceId = vb.getFace();
			this.nick = vb.getNickname();
			this.remark = vb.getAlertName();
			this.status = vb.getGroupId();
			this.lastUpdate = vb.getUinLevel();
			this.rank = vb.getOnlineStatus();
			this.signature = vb.getOffInfo();
			this.loginTime = vb.getMqqLevel();
		}
		// The message is applied after the record, so its nick and face win when both are given.
		if (getInfoMsg != null)
		{
			// Each field holds what the profile screen shows under it: age the gender, gender the
			// age, company the college, onlineType and clientType the zodiac signs, clientVersion
			// the blood type, loginDevice the email, memo the occupation, remoteName the mobile.
			this.nick = getInfoMsg.nick;
			this.faceId = getInfoMsg.face;
			this.location = getInfoMsg.location;
			this.gender = getInfoMsg.age;
			this.age = getInfoMsg.gender;
			this.country = getInfoMsg.country;
			this.province = getInfoMsg.province;
			this.city = getInfoMsg.city;
			this.company = getInfoMsg.college;
			this.school = getInfoMsg.school;
			this.onlineType = getInfoMsg.zodiacSign;
			this.clientType = getInfoMsg.chineseZodiac;
			this.clientVersion = getInfoMsg.bloodType;
			this.loginDevice = getInfoMsg.email;
			this.memo = getInfoMsg.occupation;
			this.remoteName = getInfoMsg.mobile;
		}
	}

	/**
	 * Applies the same overlay as the constructor, so the two mappings must be changed together. A
	 * null message changes nothing, and fields taken from the BuddyRecord are never touched here.
	 */
	protected void updateFrom(GetInfoEchoMsg gie)
	{
		if (gie != null)
		{
			this.nick = gie.nick;
			this.faceId = gie.face;
			this.location = gie.location;
			this.gender = gie.age;
			this.age = gie.gender;
			this.country = gie.country;
			this.province = gie.province;
			this.city = gie.city;
			this.company = gie.college;
			this.school = gie.school;
			this.onlineType = gie.zodiacSign;
			this.clientType = gie.chineseZodiac;
			this.clientVersion = gie.bloodType;
			this.loginDevice = gie.email;
			this.memo = gie.occupation;
			this.remoteName = gie.mobile;
		}
	}
}
