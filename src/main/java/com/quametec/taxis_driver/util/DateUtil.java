package com.quametec.taxis_driver.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/** A time in milliseconds as date and time text, e.g. 2026-12-16 14:30. */
	public static String millToDate(long mill) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(mill));
	}
}
