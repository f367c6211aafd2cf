/*
 * Counts loaded items for paging: inc adds each batch size, reset zeroes it, and nextFrom and size
 * both return that total.
 */
package com.quametec.taxis_driver.help;

import com.quametec.taxis_driver.Constants;

public class PageRecorder {
	private int start = 0;

	public void inc(int size) {
		start += size;
	}

	public void reset() {
		start = 0;
	}

	public int nextFrom() {
		return start;
	}

	public int size() {
		return start;
	}

	public boolean isFirstPage() {
		return nextFrom() == Constants.FIRST;
	}
}
