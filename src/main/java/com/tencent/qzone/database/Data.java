/*
 * Base for stored records, giving each a numeric id field.
 */
package com.tencent.qzone.database;

public abstract class Data {
	
	public long id;
	
}
