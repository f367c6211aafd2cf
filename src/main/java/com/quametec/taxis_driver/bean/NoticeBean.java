/*
 * Carries status, message and a list of notice entries, each holding is_read, news_id, create_time
 * and title as strings.
 */
package com.quametec.taxis_driver.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String status;
    public String msg;
    public List<data> data;
	public boolean ok(){
		return status.equals("1");
	}
    
	public class data{
		public String is_read;
		public String news_id;
		public String create_time;
		public String title;
	}
}
