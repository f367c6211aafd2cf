/*
 * Carries status and message, plus code, image and invite_code at top level, and a data block of
 * driver profile fields such as driver_id and work_status.
 */
package com.quametec.taxis_driver.bean;

import java.io.Serializable;

public class UserBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String status;
    public String msg;
    public String code;
    public String image;
    public String invite_code;
    public data data;
	public boolean ok(){
		return status.equals("1");
	}
    
	public class data{
		public String images;
		public String mobile;
		public String money;
		public String pingfen;
		public String type;
		public String work_status;
		public String plate_number;// 车牌号
		public String driver_name;
		public String driver_id;

	}
}
