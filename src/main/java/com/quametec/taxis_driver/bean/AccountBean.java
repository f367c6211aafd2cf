/*
 * Carries a status, a message and a nested data block with evaluate_rate, server_times, money and
 * a month_income wrapper; ok() is true only when status equals "1".
 */
package com.quametec.taxis_driver.bean;

import java.io.Serializable;

public class AccountBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String status;
    public String msg;
    public data data;
	public boolean ok(){
		return status.equals("1");
	}
    
	public class data{
		public String evaluate_rate;
		public month_income month_income;
		public String server_times;
		public String money;

		public class month_income{
			public String month_income;
		}
	}
}
