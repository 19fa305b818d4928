/*
 * Holds one LinearLayout in a static field so any class can reach it.
 */
package com.selrelio.l;

import android.widget.LinearLayout;

public class TabpageBean {
	public static LinearLayout mll;
}
