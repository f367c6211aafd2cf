/*
 * Carries a status, a message and one order's details, the same fields as OrderBean's data plus an
 * evaluateList of entries, each with user_mobile, content, create_time and star.
 */
package com.quametec.taxis_driver.bean;

import java.io.Serializable;
import java.util.List;

public class CommentOrderBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String status;
    public String msg;
    public data data;
	public boolean ok(){
		return status.equals("1");
	}
    
	public class data{
		/**
		 * The field and its element type share the name evaluateList; the type is the inner class
		 * declared below.
		 */
		public List<evaluateList> evaluateList;
		public String create_time;
		public String end_time;
		public String kim;
		public String voice_msg;
		public String user_mobile;
		public String 	total_fee;
		public String order_type;
		public String end_address;
		public String order_sn;
		public String order_status;
		public String subscribe_time;
		public String order_id;
		public String start_address;
		public String 	pay_type;
		public String 	pay_status;

		public class evaluateList{
			public String user_mobile;
			public String content;
			public String create_time;
			public String star;
		}
	}
}
