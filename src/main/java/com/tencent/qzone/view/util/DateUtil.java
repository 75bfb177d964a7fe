/*
 * Formats times for display as fixed dates or as text relative to now. Timestamps in seconds are
 * turned into milliseconds before a Date is built. The three formatters are shared static
 * instances.
 */
package com.tencent.qzone.view.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.CHINA); // NON-NLS

	/**
	 * Unlike the other two formatters, this one uses the default locale.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd"); // NON-NLS

	public static final SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat(
			"MM月dd日 HH:mm", Locale.CHINA); // NON-NLS

	/**
	 * Pads single digits to two characters: 7 becomes "07", and 12 stays "12".
	 */
	static String padTwoDigits(int i) {
		if (i < 10)
			return "0" + String.valueOf(i);
		else
			return String.valueOf(i);
	}

	public static String formatDate(long date) {
		Date time = new Date(date);
		return dateFormat.format(time);
	}

	/**
	 * Formats the given time relative to the current time.
	 */
	public static final String formatRelativeTime(Date createTime) {
		int createYear = createTime.getYear() + 1900;
		int createMonth = createTime.getMonth() + 1;
		int createDate = createTime.getDate();
		int crtHour = createTime.getHours();
		int crtMinute = createTime.getMinutes();

		Date now = new Date();
		int currentYear = now.getYear() + 1900;
		int currentDate = now.getDate();

		// Future times are set to zero, so they show as the just-now text.
		long diff = now.getTime() - createTime.getTime();
		if (diff < 0) {
			diff = 0;
		}
		// From here on, diff is in whole seconds.
		diff = diff / 1000;

		if (diff >= 0 && diff < 60)
			return "刚刚"; // NON-NLS
		else if (diff >= 60 && diff < 3600) {
			// Integer division rounds down, so 150 seconds shows as 2 minutes.
			diff /= 60;
			return diff + "分钟前"; // NON-NLS
		} else if (diff >= 3600 && diff < 86400) {
			// A gap under 24 hours that crosses midnight shows as yesterday with the time. For
			// example, a time made at 23:30 and seen at 01:00 shows as yesterday 23:30, not as 1
			// hour ago.
			if (currentDate != createDate) {
				return "昨天" + padTwoDigits(crtHour) + ":"
						+ padTwoDigits(crtMinute);
			}
			diff /= 3600;
			return diff + "小时前"; // NON-NLS
		} else if (diff >= 86400 && diff < 172800) {

			// Only the day of the month is compared. Across a month boundary (created on the 31st,
			// seen on the 1st) the difference is negative, so the code falls through to the full
			// year-month-day form.
			if (currentDate - createDate == 1) {
				return "昨天" + padTwoDigits(crtHour) + ":"
						+ padTwoDigits(crtMinute);
			} else if (currentDate - createDate > 1) {
				return "前天" + padTwoDigits(crtHour) + ":"
						+ padTwoDigits(crtMinute);
			} else {
				return createYear + "年" + padTwoDigits(createMonth) + "月"
						+ padTwoDigits(createDate) + "日";
			}
		} else if (diff >= 172800 && diff < 259200) {
			// The 2-3 day window uses the same day-of-month test, so a date two days back shows as
			// the day before yesterday. A larger day gap shows month and day in the current year,
			// or the full date otherwise.
			if (currentDate - createDate == 2) {
				return "前天" + padTwoDigits(crtHour) + ":"
						+ padTwoDigits(crtMinute);
			} else if (currentDate - createDate > 2) {
				if (currentYear == createYear)
					return padTwoDigits(createTime.getMonth() + 1) + "月"
							+ padTwoDigits(createTime.getDate()) + "日"
							+ padTwoDigits(createTime.getHours()) + ":"
							+ padTwoDigits(createTime.getMinutes());
				else
					return createYear + "年" + padTwoDigits(createMonth) + "月"
							+ padTwoDigits(createDate) + "日";
			} else
				return createYear + "年" + padTwoDigits(createMonth) + "月"
						+ padTwoDigits(createDate) + "日";
		} else if (diff >= 259200) {
			// For three days or more, the year and time are shown when the year matches; otherwise
			// the full date without a time.
			if (currentYear == createYear)
				return padTwoDigits(createTime.getMonth() + 1) + "月"
						+ padTwoDigits(createTime.getDate()) + "日"
						+ padTwoDigits(createTime.getHours()) + ":"
						+ padTwoDigits(createTime.getMinutes());
			else
				return createYear + "年" + padTwoDigits(createMonth) + "月"
						+ padTwoDigits(createDate) + "日";
		} else {
			// Error
			return "";
		}
	}

	public static final String formatTimestamp(int timestamp) {
		String ret;
		// The value is widened to long before the multiply. Otherwise a value like 1,000,000,000
		// seconds times 1000 would overflow int.
		long tmp = (long) timestamp * 1000l;
		// Values above 99999999 seconds go to the relative format. Smaller ones are shown with the
		// month-day-time formatter.
		if (timestamp > 99999999) {
			ret = formatRelativeTime(new Date(tmp));

		} else {
			Date dt = new Date(tmp);
			ret = shortDateTimeFormat.format(dt);
		}
		return ret;
	}

	/**
	 * Integer division drops partial hours, so 5400 seconds ago gives 1. A future timestamp gives
	 * a negative or zero count.
	 */
	public static long hoursSince(int timestamp) {
		Date createTime = new Date((long) timestamp * 1000l);
		Date now = new Date();
		long diff = now.getTime() - createTime.getTime();
		return diff / 1000 / 3600;
	}
}
