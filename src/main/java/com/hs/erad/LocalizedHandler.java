package com.hs.erad;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LocalizedHandler {

	private static final Map<String, String> m_messages = new HashMap<>();

	/**
	 * Reads messages.properties from the code base and keeps the texts of the given keys.
	 */
	public static String load(URL codeBase, String[] keys) throws IOException {
		Properties props = new Properties();
		String text = Helper.readFromURL(new URL(codeBase, "messages.properties"));
		if (text != null)
			props.load(new StringReader(text));
		int ifound = 0;
		for (String key : keys) {
			String value = props.getProperty(key);
			if (value != null) {
				m_messages.put(key, value);
				ifound++;
			}
		}
		return ifound + " of " + keys.length + " texts";
	}

	/**
	 * The text of the key, or the key itself when it has none.
	 */
	public static String getSimpleMessage(String key) {
		return m_messages.getOrDefault(key, key);
	}
}
