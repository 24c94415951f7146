package com.hs.erad.model;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class DisplayFormatter {

	public static final Properties m_bubbleProps = new Properties();
	public static final Properties m_infoProps = new Properties();
	public static final Properties m_infoPatientProps = new Properties();

	/**
	 * Replaces the content of props with the properties in text; null leaves props empty.
	 */
	public static void parseConfig(String text, Properties props) throws IOException {
		props.clear();
		if (text != null)
			props.load(new StringReader(text));
	}

	/**
	 * One line per property in key order, each {FIELD} replaced by the record's field.
	 */
	public static String format(Map<String, String> record, Properties props) {
		StringBuilder sb = new StringBuilder();
		for (String key : new TreeSet<>(props.stringPropertyNames())) {
			String line = props.getProperty(key);
			for (Map.Entry<String, String> field : record.entrySet())
				line = line.replace("{" + field.getKey() + "}", field.getValue());
			sb.append(line).append('\n');
		}
		return sb.toString();
	}
}
