/*
 * Converts between dp and px using BackgroundUtil.windowDensity, rounding by adding 0.5 before the
 * cast truncates.
 */
package com.selrelio.tool;

public class BackgroundTransformationPXORDP {

	public static int dip2px( float dpValue) {  
        final float scale = BackgroundUtil.windowDensity;  
        // At a density of 2.0, 10 dp gives (int) 20.5, which is 20 px.
        return (int) (dpValue * scale + 0.5f);  
    }  
  
    public static int px2dip( float pxValue) {  
        final float scale = BackgroundUtil.windowDensity;  
        return (int) (pxValue / scale + 0.5f);  
    }  
}
