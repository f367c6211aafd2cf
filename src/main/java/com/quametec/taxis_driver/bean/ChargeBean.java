/*
 * Carries a status, a message and one data block of fare figures, all held as strings, so any
 * arithmetic on them needs parsing first.
 */
package com.quametec.taxis_driver.bean;

import java.io.Serializable;

public class ChargeBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String status;
    public String msg;
    public data data;
	/**
	 * Throws NullPointerException if status was never set.
	 */
	public boolean ok(){
		return status.equals("1");
	}
    
	public class data{
		public String minute_fee;
		public String start_price;
		public String extra_fee;
		public String kim_price;
		public String kim_fee;
		public String minute_price;
		public String total_fee;
		public String night_service_fee;
		public String current_fee;
		public String minute;
		public String kim;
	}
}
