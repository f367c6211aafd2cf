package com.quametec.taxis_driver;

public class Constants {
	/** Rows asked for in one page of a list. */
	public static final int PAGE_SIZE = 10;
	/** The offset of the first page: lists are asked for by offset, see PageRecorder.nextFrom. */
	public static final int FIRST = 0;
}
