/*
 * Holds one row of the Timers table, filled through its setters. Other packages can read back only
 * the id, name and icon; every other field is package-private and is read only from within
 * com.selrelio.l.
 */
package com.selrelio.l;

/**
 * Plain holder for one row of the Timers table.
 */
public class TimersBean {
	/**
	 * Set by setId and read back through getId.
	 */
	int id;
	String name;
	int type;
	int functionID;
	int execStyle;
	String execDate;
	String execTime;
	int state;
	int enabled;
	int index;
	//图标
	String imgIco;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFunctionID(int functionID) {
		this.functionID = functionID;
	}

	public void setExecStyle(int execStyle) {
		this.execStyle = execStyle;
	}

	public void setExecDate(String execDate) {
		this.execDate = execDate;
	}

	public void setExecTime(String execTime) {
		this.execTime = execTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getImgIco() {
		return imgIco;
	}

	public void setImgIco(String imgIco) {
		this.imgIco = imgIco;
	}
}
