/*
 * Keeps one shared set of UI properties and turns colour entries into Colors with Color.decode,
 * such as "#FF0000" or "0xFF0000".
 */
package com.hs.swingx;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class UIProperties {

	private static final UIProperties INSTANCE = new UIProperties();

	private final Properties m_props = new Properties();

	public static UIProperties getInstance() {
		return INSTANCE;
	}

	/**
	 * Each load adds to or overrides the earlier entries; nothing is cleared.
	 */
	public void loadUIParameters(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			m_props.load(in);
		}
	}

	public Color getColor(String key, Color def) {
		String value = m_props.getProperty(key);
		// A value that Color.decode cannot parse throws NumberFormatException.
		return value == null ? def : Color.decode(value);
	}
}
