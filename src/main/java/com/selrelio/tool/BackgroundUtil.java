/*
 * Holds screen, dialog and background settings as shared static fields; windowDensity drives the
 * dp/px conversions, and dialogWidth and dialogHeight set the minimum size of each background
 * thumbnail.
 */
package com.selrelio.tool;

public class BackgroundUtil {
	public static boolean setGestureBoolean;
	public static String backgroundString;
	public static int getScreenHeightDP;
	public static int dialogWidth;
	public static int dialogHeight;
	public static int backgroundID;
	public static int getWindowDBWidth;
	public static int windowDensityDPI;
	public static float windowDensity;
	public static int setGestureSlidingScreen;
	public static int interfaceWidth;
	public static int interfaceHeight;
}
