package com.selrelio.l;

import android.widget.LinearLayout;

import java.util.List;

/**
 * Plain holder for one area row, with its devices and the page that Dbclass builds for it.
 */
public class AreaBean {
	int AreaID;
	String AreaName;
	int Index;
	int ParentAreaID;
	/**
	 * The state handler calls ItemUpdate on every entry here, so the list must be filled once the
	 * areas are loaded.
	 */
	public List<DeviceBean> devicebeans;
	/**
	 * Page built for this area. setArea empties the content view before adding it, because a view
	 * can sit in only one parent at a time.
	 */
	public LinearLayout mll;

	public int getAreaID() {
		return AreaID;
	}

	public void setAreaID(int areaID) {
		AreaID = areaID;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

	public void setIndex(int index) {
		Index = index;
	}

	public void setParentAreaID(int parentAreaID) {
		ParentAreaID = parentAreaID;
	}
}
