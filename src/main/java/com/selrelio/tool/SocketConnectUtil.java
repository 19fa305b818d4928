/*
 * Holds socket settings and loop flags as static fields, including the security check command
 * string and the prefix used to recognise security replies. interPortMax is 65535, the largest TCP
 * port number.
 */
package com.selrelio.tool;

import android.content.Context;

public class SocketConnectUtil {
	public static String securityService;
	public static int interPortMax = 65535;
	public static boolean getSocketState = true;//主控socket
	public static boolean getReadNetTh = true;//主控读取数据方法
	public static boolean getSocketCapture = true;//布防状态处理socket
	public static String getSocketCommand = "*SELRELIO*SECURITY*CHECK*CRC#";//布防状态命令;
	public static boolean socketTempOnOff = true;//用来处理socket布防状态结束
	public static boolean socketSingle = true;//第一次连接时收不收消息
	public static String securityString = "*SELRELIO*SECURITY*";//读取socket命令对比标识
	public static String interAddrs;
	public static String interPort;
	public static boolean display;
	public static String userName;
	public static String userPws;
	public static Context selrelioContext;
}
