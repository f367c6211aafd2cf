/*
 * Carries status, message and a list of order rows whose fields match OrderBean's data, except
 * that rows add car_model and lack end_time and kim.
 */
package com.quametec.taxis_driver.bean;

import java.io.Serializable;
import java.util.List;

public class MyOrderBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String status;
    public String msg;
    public List<data> data;
	/**
	 * Throws NullPointerException when status is null; "1" is the only success value.
	 */
	public boolean ok(){
		return status.equals("1");
	}
    
	public class data{
		public String car_model; // 车型
		public String create_time;//订单时间
		public String end_address;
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
