package com.selrelio.l;

/**
 * Plain holder for one scene row. Fields are package-private, so code in com.selrelio.l can set
 * them without the setters. isSecvice is an int flag, not a boolean.
 */
public class SceneBean {
	int sceneID;
	String scenename;
	String scenedisplayname;
	int scenedelay;
	int index;
	int enabled;

	//图标
	String imgIco;
	//是否保存到服务器
	int isSecvice;

	public int getSceneID() {
		return sceneID;
	}

	public void setSceneID(int sceneID) {
		this.sceneID = sceneID;
	}

	public String getScenename() {
		return scenename;
	}

	public void setScenename(String scenename) {
		this.scenename = scenename;
	}

	public String getScenedisplayname() {
		return scenedisplayname;
	}

	public void setScenedisplayname(String scenedisplayname) {
		this.scenedisplayname = scenedisplayname;
	}

	public int getScenedelay() {
		return scenedelay;
	}

	public void setScenedelay(int scenedelay) {
		this.scenedelay = scenedelay;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public int getIndex() {
		return index;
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

	public int getIsSecvice() {
		return isSecvice;
	}

	public void setIsSecvice(int isSecvice) {
		this.isSecvice = isSecvice;
	}
	
}
