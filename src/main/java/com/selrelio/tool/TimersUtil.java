/*
 * Holds the gallery text width and the two text sizes that the time adapters read, plus a shared
 * layout and the timer bean list.
 */
package com.selrelio.tool;

import android.widget.LinearLayout;

import com.selrelio.l.TimersBean;

import java.util.List;

public class TimersUtil {

	public static int galleryTextWidth;
	public static int galleryTextSize01;
	public static int galleryTextSize02;
	public static LinearLayout timesLayout = null;
	public static List<TimersBean> timersBeansList;
}
