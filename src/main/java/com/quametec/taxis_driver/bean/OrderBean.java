/*
 * Carries status, message and a single order's data; the same fifteen fields recur in
 * CommentOrderBean's data, which adds evaluateList.
 */
package com.quametec.taxis_driver.bean;

import java.io.Serializable;

public class OrderBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String status;
    public String msg;
    public data data;
	/**
	 * Calling ok() while status is null throws NullPointerException; any value other than "1"
	 * counts as failure.
	 */
	public boolean ok(){
		return status.equals("1");
	}
    
	public class data{
		public String create_time;
		public String end_address;
		public String end_time;
		public String kim;
		public String order_id;
		public String order_sn;
		public String order_status;
		public String order_type;
		public String pay_status;
		public String pay_type;
		public String start_address;
		public String subscribe_time;
		public String total_fee;
		public String user_mobile;
		public String voice_msg;
	}
}
