package com.hs.swingx.calendar;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Contract of a month selector: step it with roll or set it directly, read its year and month, and
 * register listeners that firePickerStateChanged notifies.
 */
public interface MonthPicker {

	String getMonthName(int index);

	void roll(int i);

	void addMonthPickerStateListener(ChangeListener changeListener);

	void removeMonthStateListener(ChangeListener changeListener);

	void firePickerStateChanged(ChangeEvent changeEvent);

	int getMonth();

	int getYear();

	void setDisplayMonth(int year, int month);
}
