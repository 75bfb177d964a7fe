/*
 * Holds a type, level and timestamp for a ProfileAccess, with every field -1 until assigned.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

class ProfileRecord {

	final ProfileAccess profileAccess;

	int type;
	int level;
	long timestamp;

	public ProfileRecord(ProfileAccess profileAccess) {
		this.profileAccess = profileAccess;
		this.type = -1;
		this.level = -1;
		this.timestamp = -1L;		
	}

}
