/*
 * Reads and stores an account's portrait URL through ProtraitUrlDAO, which the single shared
 * instance obtains once when it is constructed.
 */
package com.tencent.qzone.datamodel.cache;

import com.tencent.qzone.database.ProtraitUrlDAO;
import com.tencent.qzone.database.ProtraitUrlData;

public class PortraitUrlCatch {
	static PortraitUrlCatch instance = null;
	ProtraitUrlDAO dao;
	
	public static PortraitUrlCatch getInstance() {
        if (instance == null) {
            instance = new PortraitUrlCatch();

        }
        return instance;
    }
	
	private PortraitUrlCatch(){
		dao = ProtraitUrlDAO.getInstance();
	}
	
	
	public String getUrl(long uin){
		ProtraitUrlData data = (ProtraitUrlData)dao.findByUin(uin);
		// Null when the DAO finds no row for this uin.
		return data == null?null:data.url;
	}
	
	public void saveUrl(long uin, String url){
		// A negative uin or a null URL is ignored; CacheManager already filters out zero.
		if(uin < 0 || url == null)
			return;
		ProtraitUrlData data = new ProtraitUrlData();
		data.uin = uin;
		data.url = url;
		dao.save(data);
	}
}
