package rs.cynelin.expedit.common.dateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time formats of the program and day helpers. The formats are shared instances, as
 * SimpleDateFormat is, not safe for use by several threads at once.
 */
public final class DateTimeUtils {

	/**
	 * Dates in CIF and TIF columns, e.g. 20240131.
	 */
	public static final SimpleDateFormat DATE_FORMAT_INTERNAL = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Times in CIF and TIF columns, e.g. 1600.
	 */
	public static final SimpleDateFormat TIME_FORMAT_INTERNAL = new SimpleDateFormat("HHmm");

	/**
	 * Dates shown to the user, e.g. 31.01.2024.
	 */
	public static final SimpleDateFormat DATE_FORMAT_DISPLAY = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Date and time shown to the user, e.g. 31.01.2024 16:00.
	 */
	public static final SimpleDateFormat DATETIME_FORMAT_DISPLAY = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	private DateTimeUtils() {
	}

	/**
	 * Tells whether today is the given day of the week (Calendar.SUNDAY = 1 ... Calendar.SATURDAY = 7).
	 */
	public static boolean isToday(int dayOfWeek) {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == dayOfWeek;
	}
}
