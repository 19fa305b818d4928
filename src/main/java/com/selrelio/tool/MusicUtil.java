/*
 * Keeps playback flags and values as static fields; musicSound starts at 50, and musicMuteAndOpen
 * and stopAndStart start true.
 */
package com.selrelio.tool;

public class MusicUtil {
	
	public static int viewListNumber = 0;
	public static boolean musicMuteAndOpen = true;
	public static String musicNameCurrent = "";
	public static boolean stopAndStart = true;
	public static int musicSound = 50;
	public static boolean musicStopBoolean = false;
}
