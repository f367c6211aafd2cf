/*
 * Minimal reply: status, message and an order_id at top level rather than inside a data block.
 */
package com.quametec.taxis_driver.bean;

import java.io.Serializable;

public class CommonBean  implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String status;
    public String msg;
    public String order_id;
	public boolean ok(){
		return status.equals("1");
	}
    
}
