/*
 * Holds one row of the Commands table, filled through its setters. Its fields are package-private,
 * so classes in com.selrelio.l can read them directly, while other packages get only the display
 * name and the value through getters.
 */
package com.selrelio.l;

/**
 * Plain holder for one row of the Commands table.
 */
public class CommandsBean {
	/**
	 * Set through setID and read only inside this package, since it has no getter.
	 */
	int ID;
	int DeviceID;
	String CommandName;
	String CommandDisplayName;
	String CommandValue;
	int Enabled;
	int Index;
	int CommandTypeID;
	String ImgIco;
	int DisplayType;

	public void setID(int iD) {
		ID = iD;
	}

	public void setDeviceID(int deviceID) {
		DeviceID = deviceID;
	}

	public void setCommandName(String commandName) {
		CommandName = commandName;
	}

	public String getCommandDisplayName() {
		return CommandDisplayName;
	}

	public void setCommandDisplayName(String commandDisplayName) {
		CommandDisplayName = commandDisplayName;
	}

	public String getCommandValue() {
		return CommandValue;
	}

	public void setCommandValue(String commandValue) {
		CommandValue = commandValue;
	}

	public void setEnabled(int enabled) {
		Enabled = enabled;
	}

	public void setIndex(int index) {
		Index = index;
	}

	public void setCommandTypeID(int commandTypeID) {
		CommandTypeID = commandTypeID;
	}

	public void setImgIco(String imgIco) {
		ImgIco = imgIco;
	}

	public void setDisplayType(int displayType) {
		DisplayType = displayType;
	}
}
