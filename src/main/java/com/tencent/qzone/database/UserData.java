/*
 * User record adding a name string to the inherited id.
 */
package com.tencent.qzone.database;

public class UserData extends Data {
	
	public String name;

}
