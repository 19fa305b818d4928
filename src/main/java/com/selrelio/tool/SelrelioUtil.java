/*
 * Holds layout sizes and login flags as static fields that screens read. The area gallery takes
 * its label height and its two widths from the areaButGallery fields, and mainButSize sets the
 * text size of unselected labels. Both lists start null until something fills them.
 */
package com.selrelio.tool;

import java.util.List;

public class SelrelioUtil {
	public static List<String> listButName = null;
	public static boolean changingRoom = false; //是否进入房间
	public static int buttonWidth;
	public static int buttonHeight;
	public static int mainTextWidth;
	public static int mainTextSize;
	public static int mainImageHeightWidth;
	public static int mainButSize;
	public static int mainLayoutHeight;
	public static int seekBarWidth;
	public static int imageWidth;
	public static int dbLayoutLong;
	public static boolean selrelioMainLogin = true;//判断是否为登录进去的
	public static boolean selrelioAdminUser = false; //判断是否为管理人员；
	public static List<String> getDetectorsAllSecurityName = null;
	public static int areaButGalleryHeight;
	public static int areaButGalleryWidth01;
	public static int areaButGalleryWidth02;
	public static int butOneWidth;
}
