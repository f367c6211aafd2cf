/*
 * Carries status, message and a list of driver entries, each with loc_x, loc_y, distance and other
 * fields as strings; ok() is true only for status "1".
 */
package com.quametec.taxis_driver.bean;

import java.io.Serializable;
import java.util.List;

public class DriverListBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String status;
    public String msg;
    public List<data> data;
	public boolean ok(){
		return status.equals("1");
	}
    
	public class data{
		public String loc_x;
		public String images;
		public String mobile;
		public String distance;
		public String pingfen;
		public String loc_y;
		public String  service_times;
		public String driver_id;

	}
}
