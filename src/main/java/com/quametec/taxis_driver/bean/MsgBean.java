/*
 * Carries status, message and one data block of five string fields named cur, notice, history,
 * garde and platform.
 */
package com.quametec.taxis_driver.bean;

import java.io.Serializable;

public class MsgBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String status;
    public String msg;
    public data data;
	public boolean ok(){
		return status.equals("1");
	}
    
	public class data{
		public String cur;
		public String notice;
		public String history;
		public String garde;
		public String platform;
	}
}
