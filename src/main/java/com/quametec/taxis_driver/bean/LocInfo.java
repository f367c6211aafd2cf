/*
 * Holds one location fix: lon, lat, addr and city as strings, plus a long time.
 */
package com.quametec.taxis_driver.bean;

import java.io.Serializable;

public class LocInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String lon;
	public String lat;
	public String addr;
	public String city;
	public long time;
}
