/*
 * Maps weekdays to a short name, a localized label and the matching java.util.Calendar constant.
 * It converts both ways, from the current date and from a Calendar value to a constant. Unknown
 * input yields null, not a default.
 */
package rs.cynelin.expedit.datamodel.types;

import java.util.Calendar;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EDaysOfWeek implements EEnumLabel {

	/**
	 * Declared Monday first, so ordinal() (MONDAY = 0) differs from the Calendar value (MONDAY =
	 * 2, SUNDAY = 1); always convert through getCalendarConstantValue().
	 */
	MONDAY( "MON", Messages.Day_MONDAY, Calendar.MONDAY ),
	TUESDAY( "TUE", Messages.Day_TUESDAY, Calendar.TUESDAY ),
	WEDNESDAY( "WED", Messages.Day_WEDNESDAY, Calendar.WEDNESDAY ),
	THURSDAY( "THU", Messages.Day_THURSDAY, Calendar.THURSDAY ),
	FRIDAY( "FRI", Messages.Day_FRIDAY, Calendar.FRIDAY ),
	SATURDAY( "SAT", Messages.Day_SATURDAY, Calendar.SATURDAY ),
	SUNDAY( "SUN", Messages.Day_SUNDAY, Calendar.SUNDAY );

	private EDaysOfWeek( String shortName, String label, int calendarConstantValue ) {
		m_shortName = shortName;
		m_label = label;
		m_calendarConstantValue = calendarConstantValue;
	}

	public String getLabelText() {
		return m_label;
	}

	public String getEnumName() {
		return name();
	}

	public String getShortName() {
		return m_shortName;
	}

	public int getCalendarConstantValue() {
		return m_calendarConstantValue;
	}

	/**
	 * Reads the weekday from a Calendar built with the JVM's default time zone and locale, then
	 * finds the constant holding that Calendar value; each of the seven Calendar weekdays has one.
	 */
	public static EDaysOfWeek getToday() {
		final int today = Calendar.getInstance().get( Calendar.DAY_OF_WEEK ); // ordinary numerical value
		for( final EDaysOfWeek d : EDaysOfWeek.values() ) {
			if( d.getCalendarConstantValue() == today ) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Expects a Calendar weekday value, not this enum's ordinal: 2 gives MONDAY, 1 gives SUNDAY,
	 * and 0 or 8 give null.
	 */
	public static EDaysOfWeek getDayOfWeek( int dayOrdinal ) {
		switch( dayOrdinal ){
				case Calendar.MONDAY:
					return EDaysOfWeek.MONDAY;
				case Calendar.TUESDAY:
					return EDaysOfWeek.TUESDAY;
				case Calendar.WEDNESDAY:
					return EDaysOfWeek.WEDNESDAY;
				case Calendar.THURSDAY:
					return EDaysOfWeek.THURSDAY;
				case Calendar.FRIDAY:
					return EDaysOfWeek.FRIDAY;
				case Calendar.SATURDAY:
					return EDaysOfWeek.SATURDAY;
				case Calendar.SUNDAY:
					return EDaysOfWeek.SUNDAY;
				default:
					return null;
		}
	}

	/**
	 * Unlike most enums here, a null or unknown name returns null instead of a default.
	 */
	public static EDaysOfWeek getValueOfSafely( String value ) {
		try {
			return valueOf( value );
		} catch( final Exception e ) {
			return null;
		}
	}

	// -- data members
	private final String m_label;
	private final int m_calendarConstantValue;
	private final String m_shortName;
}
