package com.selrelio.tool;

/**
 * Holds a password with an int flag.
 */
public class UserPws {
	public int is;
	public String pws;
	
	public String getPws() {
		return pws;
	}
	public void setPws(String pws) {
		this.pws = pws;
	}
	public int getIs() {
		return is;
	}
	public void setIs(int is) {
		this.is = is;
	}
}
