/*
 * Keeps a shared Context and the "image/" path prefix in static fields.
 */
package com.selrelio.tool;

import android.content.Context;

public class FileAssets {
	
	public static Context sceneActivity;	
	public static String path= "image/";
	 
	public FileAssets() {
		
	}
}
