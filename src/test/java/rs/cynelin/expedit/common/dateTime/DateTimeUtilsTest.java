package rs.cynelin.expedit.common.dateTime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** isToday takes the day as the callers pass it: Calendar.FRIDAY (= 6) and the like. */
public class DateTimeUtilsTest {

	@Test
	public void isTodayTakesCalendarDayOfWeek() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		assertTrue(DateTimeUtils.isToday(today));
		assertFalse(DateTimeUtils.isToday(today % 7 + 1));
	}
}
