package com.selrelio.tool;

import android.widget.Button;

//存放定时的自定义类
public class TimesButtons {

	/**
	 * Pairs a timer button with its on state.
	 */
	public boolean on;
	public Button buttonTime;
	
	
}
