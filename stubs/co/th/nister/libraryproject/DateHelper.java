// Stand-in for co.th.nister.libraryproject.DateHelper (the maker's helper library, served by no
// registry): compares server timestamps and words a date as a time ago.
package co.th.nister.libraryproject;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

	/**
	 * True when both strings parse in the given format to the same instant. When either is null
	 * or does not parse, the two strings are compared as they are (two nulls are equal).
	 */
	public static boolean isEqual(String first, String second, String format) {
		if (first != null && second != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
			try {
				return dateFormat.parse(first).getTime() == dateFormat.parse(second).getTime();
			} catch (ParseException e) {
				// compared as text below
			}
		}
		return TextUtils.equals(first, second);
	}

	/** The date as a span before now, e.g. "5 minutes ago" or "2 days ago". */
	public static String getTimeAsStringAgo(Date date) {
		return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
