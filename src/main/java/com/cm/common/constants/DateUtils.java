/*
 * Formats text holding Unix seconds, surrounding spaces allowed, as yyyy-MM-dd HH:mm in the
 * default time zone; text that is not a number throws NumberFormatException.
 */
package com.cm.common.constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Unix时间（秒）转为 yyyy-MM-dd HH:mm
	 */
	public static String getDateToString(String unixTime) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return sf.format(new Date(Long.parseLong(unixTime.trim()) * 1000));
	}
}
