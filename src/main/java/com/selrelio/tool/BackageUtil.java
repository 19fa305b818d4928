package com.selrelio.tool;

/**
 * Shared screen and background settings kept in static fields.
 */
public class BackageUtil {
	public static boolean setGestureBoolean;
	public static String backageString;
	public static int getScreenHeightDP;
	public static int dialogWidth;
	public static int dialogHeight;
	public static int backageID;
	public static int getWindowDBWidth;
	public static int windowDensityDPI;
	public static float windowDensity;
	public static int setGestureSlidingScreen;
	public static int interfaceWidth;
	public static int interfaceHeight;
}
