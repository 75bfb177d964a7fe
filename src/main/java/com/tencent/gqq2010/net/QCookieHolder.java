/*
 * Keeps cookies per domain as QCookie objects and turns them into and out of HTTP headers.
 * storeCookie parses one Set-Cookie string and takes its domain from a domain attribute or from
 * the URL's parent domain. It then adds, updates or removes named values. collectCookies and
 * buildCookieHeader read cookies back for a host, walking up parent domains so that the nearest
 * domain's value wins for each name. extractCookies flattens a response's Set-Cookie headers into
 * one string and hands expired ones to storeCookie, which removes them.
 */
package com.tencent.gqq2010.net;

import com.tencent.gqq2010.utils.PkgTools;

import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class QCookieHolder implements QCookieHandler{
	/**
	 * Keys are the domain strings produced by HttpHead.getDomain or getParentDomain.
	 */
	private Hashtable cookies = new Hashtable();  // (String,QCookie)
	
	private QCookieHolder() {}
	
/**
 * A null or empty url gives null; otherwise the result maps each cookie name to one QCookieValue
 * and may be empty. With bCheckDomain false, only the exact domain is searched.
 */
private Hashtable collectCookies(String url, boolean bCheckDomain)
{
    if(url==null || url.length() <=0)
        return null;

    String sDomain = HttpHead.getDomain(url);
    Hashtable cvs = new Hashtable();       // 用户最终收集到的cookie（cookie名，cookie值）对
    /*
     * 由’最精确‘的域名出发，如www.mail.stock.sina.com.cn，找到名为.stock.sina.com.cn的cookie
     * 集，然后用名称做key收集所有的cookie, 比如stock.sina.com.cn也有一个名为mycolor的cookie,
     * 则我们选择的mycolor是名为.stock.sina.com.cn的集合中的项。。。
     */
    if(cookies!= null)  do {
        QCookie objCook = (QCookie)cookies.get(sDomain);
        if(objCook != null) {
        	QCookieValue[] values = objCook.getValues();
            if(values != null)
                for(int idx0=0; idx0 < values.length; idx0++){
                	// Null slots in a domain's value array are skipped.
                	if(values[idx0] == null)continue;
                    if( cvs.containsKey(values[idx0].name) ) 				// 已经找到，跳过
                        continue;
					{
                    	cvs.put( values[idx0].name, values[idx0] );
					}
                }
        }
        if(bCheckDomain==false) break;  // 必须退出
        sDomain = HttpHead.getParentDomain(sDomain);
        if(sDomain==null) break;
    } while(true);

    return cvs;
}

@Override
public String getCookie(String url,String sHost){
    /*
     * 收集待POST的cookie列表
     */
    sHost = URI.getHost(sHost);

    String cset = buildCookieHeader(sHost, true);  // 只提取最简单的cookie,不要expire/domain等信息

    return cset;
}
public String buildCookieHeader(String sDomain, boolean bCheckDomain)
{
    Hashtable cvs = collectCookies( sDomain,bCheckDomain);
	if(cvs == null || cvs.size() <=0) return null;
    /*
     * 实现cookie输出格式
     */
    StringBuffer buf = new StringBuffer();
    Enumeration cv = cvs.elements();
    QCookieValue qv;
    while(cv.hasMoreElements()){
        qv = (QCookieValue) cv.nextElement();
        buf.append(qv.name);
        buf.append('=');
        buf.append( qv.value == null ? "" : qv.value ); 			// cookies可以发送名字而不带数值的cookie, 必须检查null
        buf.append("; ");
    }
    int len = buf.length();
    // Cuts the trailing "; ", e.g. {a→1, b→null} gives "a=1; b=" (pair order follows the
    // Hashtable).
    return buf.delete(len-2, len).toString();
}
@Override
public String extractCookies(HttpURLConnection urlConn)
{
	StringBuffer cookieStr = new StringBuffer();
	StringBuffer customHeader = new StringBuffer();
	Hashtable cookieTable = new Hashtable();
	Hashtable cookieUrlTable = new Hashtable();

	try{
		int retCode = 0;
		String key;
		retCode = 0;

		urlConn.getHeaderField(retCode);
		// Walks the headers by index until a key is null; only Set-Cookie entries, matched
		// ignoring case, are parsed.
		while ((key = urlConn.getHeaderFieldKey(retCode)) != null) {	
			if (!key.equalsIgnoreCase("Set-Cookie") ) {
				retCode ++;
				continue;
			}		
			String	value = urlConn.getHeaderField(retCode);
			// An expired cookie is passed to storeCookie as a Set-Cookie, where it is removed, and
			// is left out of the returned string.
			if (isExpired(value)) {
				storeCookie(urlConn.getURL().toString(), value, true);
				retCode ++;
				continue;
			}
			// Each ';' part is sorted: expires, path and domain attributes into cookieTable, other
			// key=value parts into cookieUrlTable, parts without '=' into customHeader; a later
			// part with the same key overwrites an earlier one.
			String[] infos = PkgTools.split(value,  ";");									
			for (int i = 0; i < infos.length; i++) {
				int pos = infos[i].indexOf("=");		
				if (pos > 0)
				{
					String infoKey = infos[i].substring(0, pos).trim();
					if (infoKey.equalsIgnoreCase("expires")) {
						// The expires value keeps text up to and including "GMT"; anything past
						// that and past any commas is the start of another cookie folded into the
						// header, and i-- reparses that rest in the same slot.
						int posGMT = infos[i].indexOf("GMT");
						if (posGMT > 0)
						{
							cookieTable.put(infoKey, infos[i].substring(pos + 1 , posGMT + 3));
							posGMT += 3;
							while (infos[i].length() > posGMT && infos[i].charAt(posGMT) == ',')
								posGMT ++;
							if (posGMT < infos[i].length())
							{
								infos[i] = infos[i].substring(posGMT);
								i --;
							}
						}
						else
						{
							cookieTable.put(infoKey, infos[i].substring(pos + 1));
						}
					}
					else if (infoKey.equalsIgnoreCase("path")) {
						// A path value ends at its first comma; the rest is reparsed in the same
						// slot, like the tail after an expires value.
						int posComma = infos[i].indexOf(",");
						if (posComma > 0)
						{
							cookieTable.put(infoKey, infos[i].substring(pos + 1, posComma));
							if (infos[i].length() > posComma)
							{
								infos[i] = infos[i].substring(posComma + 1);
								i --;
							}
						}
						else
						{
							cookieTable.put(infoKey, infos[i].substring(pos + 1));
						}
					}
					else if (infoKey.equalsIgnoreCase("domain") || infoKey.equalsIgnoreCase("path")){
						cookieTable.put(infoKey, infos[i].substring(pos + 1));
					}
					else
						cookieUrlTable.put(infoKey, infos[i].substring(pos + 1));
				}
				else
				{
					  // Flag parts are kept once, checked by substring, and appended with no
					  // separator.
					  if (customHeader.toString().indexOf(infos[i]) < 0)
						  customHeader.append(infos[i]);
				}
			}
				
			retCode ++;
		
		}
	}catch (Exception e){
	}

	Enumeration cookUrlEnum = cookieUrlTable.keys();
	while (cookUrlEnum.hasMoreElements())
	{
		String key = (String)cookUrlEnum.nextElement();
		String value = (String)cookieUrlTable.get(key);
		cookieStr.append(key).append("=").append(value).append("; ");
	}
	Enumeration cookEnum = cookieTable.keys();

	while(cookEnum.hasMoreElements()){				
		String key = (String)cookEnum.nextElement();
		String value = (String)cookieTable.get(key);
		cookieStr.append(key).append("=").append(value).append("; ");

	}

	// Output order: name=value pairs, then attributes, then flags, with each pair ending in "; ".
	cookieStr.append(customHeader);
	return cookieStr.toString();

}
public boolean isExpired(String cookie)
{
    // Null counts as expired; a string without "expires" counts as not expired.
    if(cookie==null) return true;
    int iPos=0;
    iPos = cookie.toLowerCase().indexOf("expires");                // cookies 规范中都用 expires
    if(iPos < 0) return false;                       // 不过期
    
    // The date text runs from the '=' after "expires" to the next ';', or to the end of the
    // string.
    int iPosEQ= cookie.indexOf("=",iPos);
    int iPosDollar = cookie.indexOf(";", iPos);
    long d;
    if( iPosDollar < 0 )
    	d = HttpHead.parseDate(cookie.substring(iPosEQ+1));
    else 
    	d = HttpHead.parseDate(cookie.substring(iPosEQ+1, iPosDollar));
    if(d< System.currentTimeMillis())
    	return true;              // 已经过期
    return false;
}
public boolean storeCookie(String sURL,  String sCookie, boolean bSetCookie ){
	// Leading and trailing spaces are removed; an empty string stores nothing.
	sCookie = sCookie.trim();			//有些cookies 的最前面有空格，去掉
    if( sCookie.length() <= 0 )  return false;
    
    HttpHeadItem objItem;
    objItem = HttpHead.parseItem(sCookie);   // 第一个key=value
    if(objItem==null) return false;
    
    String sName = objItem.name;
    String sValue = objItem.value;
    Vector arPairs = new Vector();	// key/value pairs  (所有key/value形如 expire=...; *=...; 的内容)
    arPairs.addElement(objItem);
    long dwExpires=0;
    String sDomain=new String();
    
    // Further attributes are read only when the first pair has both a non-empty name and a
    // non-empty value.
    if(sName != null && sName.length() > 0 && sValue !=null && sValue.length() >0 )  // 找到key=value
    {
        while(true) {
        	HttpHeadItem tmpItem=null;
            // nextToken takes no argument, so it must read parse state that HttpHead keeps from
            // parseItem(sCookie); that call has to come first.
            if( (tmpItem=HttpHead.parseItem( HttpHead.nextToken() ))==null ) break;
            if(tmpItem.name.equalsIgnoreCase("expires")) {
                dwExpires = HttpHead.parseDate(tmpItem.value);
            } else if(tmpItem.name.equalsIgnoreCase("domain")) {
                sDomain = HttpHead.getDomain(tmpItem.value);
            } else if(tmpItem.value !=null && !tmpItem.name.equalsIgnoreCase("path")) {
                arPairs.addElement(tmpItem);
            }
        }
    }

    /*
     * store the key/value pair
     */

     boolean bReturn=false;
    long l = System.currentTimeMillis();
    // Without a domain attribute, the URL's parent domain is used; if there is none, nothing is
    // stored.
    if(sDomain.length() <=0 ) {  // 没有指定域名，必须从URL中推算
        sDomain = HttpHead.getParentDomain(sURL);
        if(sDomain ==null || sDomain.trim().length() ==0) 
        	return false;
    }

    QCookie objCookie = (QCookie)cookies.get( sDomain );    // 是当前域名的已存在过的cookie？
    QCookieValue objCat=null;
    // dwExpires stays 0 without an expires attribute, so with bSetCookie true such a cookie also
    // takes the removal branch, which deletes only the first pair's name.
    if(objCookie != null || ( dwExpires <=l && bSetCookie) ){
        if (dwExpires <=l && bSetCookie)  // 已过期
        {
            if (objCookie != null)
            	objCookie.removeValue(sName);  // 删除所有同名项
        }
        else   // 已存在的cookie，更新各项
        {
            for(int idx=0;idx < arPairs.size();idx++){
            	objItem = (HttpHeadItem)arPairs.elementAt(idx);
                // For a known domain, every pair is added with the replace flag set and the same
                // expiry.
                objCat = objCookie.addValue(objItem.name, objItem.value, dwExpires, true);
            }
        }
    }
    else   // 新的cookie
    {
        objCookie = new QCookie(sDomain);
        for(int idx=0;idx < arPairs.size();idx++){
        	objItem = (HttpHeadItem)arPairs.elementAt(idx);
            objCat = objCookie.addValue(objItem.name, objItem.value, dwExpires, true);
        }
        // The new domain entry is registered only after all its pairs are added.
        cookies.put(sDomain,objCookie);
    }
    
    if(!bSetCookie && objCat != null){
        byte[] desBuf = (sDomain + ";" + sCookie ).getBytes();
    }
    // True only when the expiry lies in the future; a cookie without an expires attribute returns
    // false.
    bReturn= (dwExpires > l);

    return bReturn;
}
 
 
}
