/*
 * Holds a ProfileDAO taken from ProfileDAO.getInstance() when an instance is built.
 */
package com.tencent.qzone.datamodel.cache;

import com.tencent.qzone.database.ProfileDAO;

public class ProfileCatch {
	static ProfileCatch instance = null;
	ProfileDAO dao = ProfileDAO.getInstance();
}
