package com.hs.swingx.event;

import java.util.Locale;

import javax.swing.event.ChangeEvent;

/**
 * Change event carrying the locale its source switched to. ClientGUIPanel receives it but does not
 * act on it.
 */
public class LocaleChangeEvent extends ChangeEvent {
	private static final long serialVersionUID = 1L;

	private final Locale m_locale;

	public LocaleChangeEvent(Object source, Locale locale) {
		super(source);
		m_locale = locale;
	}

	public Locale getLocale() {
		return m_locale;
	}
}
