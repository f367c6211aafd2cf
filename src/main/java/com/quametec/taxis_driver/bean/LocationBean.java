/*
 * An empty Serializable type with a fixed serial version id.
 */
package com.quametec.taxis_driver.bean;

import java.io.Serializable;

public class LocationBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
