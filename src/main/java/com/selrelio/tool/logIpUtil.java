/*
 * Supplies column-name strings for two IP columns, a user name, a password and a saved flag,
 * alongside the _ID column from BaseColumns.
 */
package com.selrelio.tool;

import android.provider.BaseColumns;

public class logIpUtil implements BaseColumns{
	public static String intentIP = "intentip";
	public static String lanIP = "lanip";
	public static String userName = "username";
	public static String userPws = "userpws";
	public static String userissaved = "issaved";
}
