package com.selrelio.tool;

/**
 * Holds a password and its issaved flag (1 when the password is remembered).
 */
public class UserPws {
	public int issaved;
	public String pws;
	
	public String getPws() {
		return pws;
	}
	public void setPws(String pws) {
		this.pws = pws;
	}
	public int getIssaved() {
		return issaved;
	}
	public void setIssaved(int issaved) {
		this.issaved = issaved;
	}
}
