/*
 * Turns a count of seconds into a countdown label and formats dates as month/day/year with US
 * symbols.
 */
package com.cyleto.spintowinslots.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	
	static SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy", Locale.US);
	
	public static String getCountDownString(long remaining) {
        String str = "";

		if (remaining < 1) {
			str = "00:00:00";
		} else {
			// 3725 seconds gives 01:02:05; above 24 hours only whole days are shown, so 90000
			// seconds gives "1 days", while exactly 86400 gives 24:00:00, and zero or less gives
			// 00:00:00.
			int hours = (int)remaining / 3600;
			int min = (int)(remaining - hours * 3600) / 60;
			int sec = (int)remaining % 60;
			
			if (hours > 24)
                str = hours / 24 + " days";
			else str = String.format("%02d:%02d:%02d", hours, min, sec);

		}

		return str;
	}
    public static String getMMDDYYString(Date date) {
        return sdf.format(date);
    }

}
