package com.hs.swingx.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hs.swingx.event.MonthChangeEvent;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * Unit tests of MonthPickerPlain on its own, without a frame. They cover rolling across a year
 * boundary, the order in which listeners are called, that setDisplayMonth stays silent, clamping
 * of day 31, wrapping of month names, and year buttons that only act when the picker is year
 * sensitive.
 */
public class MonthPickerPlainTest {

	private static MonthPickerPlain picker(boolean yearSensitive) {
		// Starts every picker on 15 January 2026 with English month names.
		return new MonthPickerPlain(new GregorianCalendar(2026, Calendar.JANUARY, 15), Locale.ENGLISH, yearSensitive);
	}

	@Test
	public void rollCarriesIntoTheYearAndNotifiesNewestFirst() {
		MonthPickerPlain picker = picker(false);
		List<String> calls = new ArrayList<>();
		picker.addMonthPickerStateListener(e -> calls.add("first " + ((MonthChangeEvent) e).getYear() + "/" + ((MonthChangeEvent) e).getMonth()));
		picker.addMonthPickerStateListener(e -> calls.add("second"));
		picker.roll(-1);
		// Rolling back from January gives December 2025 (month 11). The listener added last is
		// called first.
		assertEquals(List.of("second", "first 2025/11"), calls);
		picker.setDisplayMonth(2027, Calendar.MARCH);
		// setDisplayMonth notifies no one, so the count stays at 2.
		assertEquals(2, calls.size());
		MonthPickerPlain monthEnd = new MonthPickerPlain(new GregorianCalendar(2026, Calendar.JANUARY, 31), Locale.ENGLISH);
		monthEnd.setDisplayMonth(2027, Calendar.FEBRUARY);
		// Starting from the 31st still lands on February, not on March.
		assertEquals(Calendar.FEBRUARY, monthEnd.getMonth());
		// Month name indexes wrap modulo 12, so -1 names December and 12 names January.
		assertEquals(picker.getMonthName(11), picker.getMonthName(-1));
		assertEquals(picker.getMonthName(0), picker.getMonthName(12));
	}

	@Test
	public void yearButtonsActOnlyWhenYearSensitive() {
		// before the first paint x 0 is the previous year button, 5 the previous month, 30 the next year
		MonthPickerPlain plain = picker(false);
		assertTrue(plain.getPreferredSize().width > 0);
		// x 30 hits the next-year button, which a picker that is not year sensitive ignores.
		plain.dispatchEvent(new MouseEvent(plain, MouseEvent.MOUSE_PRESSED, 0, 0, 30, 5, 1, false));
		assertEquals(2026, plain.getYear());
		MonthPickerPlain sensitive = picker(true);
		sensitive.dispatchEvent(new MouseEvent(sensitive, MouseEvent.MOUSE_PRESSED, 0, 0, 30, 5, 1, false));
		assertEquals(2027, sensitive.getYear());
		// x 5 is the previous-month button: from January 2027 it goes back to December 2026.
		sensitive.dispatchEvent(new MouseEvent(sensitive, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
		assertEquals(Calendar.DECEMBER, sensitive.getMonth());
		assertEquals(2026, sensitive.getYear());
	}
}
