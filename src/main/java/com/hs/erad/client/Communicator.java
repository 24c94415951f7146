/*
 * Fetches server data as rows of named fields. The first request reads a properties file at the
 * config path, relative to the document base, to learn the data page. Every request then appends
 * its query to that page and splits the answer into one LinkedHashMap per line, keyed by the
 * header names in header order. getServerBase gives the scheme and host:port used to build
 * absolute page links.
 */
package com.hs.erad.client;

import com.hs.erad.Helper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Communicator {

	private final URL m_documentBase;
	private final String m_configPath;
	private String m_dataPage;

	public Communicator(URL documentBase, String configPath) {
		m_documentBase = documentBase;
		m_configPath = configPath;
	}

	/**
	 * Asks the data page; the answer is tab-separated, its first line the field names.
	 */
	public List<Map<String, String>> request(String query) throws IOException {
		// The config is read only once, on the first request, and its data page is reused for all
		// later ones.
		if (m_dataPage == null) {
			Properties config = new Properties();
			try (InputStream in = new URL(m_documentBase, m_configPath).openStream()) {
				config.load(in);
			}
			m_dataPage = config.getProperty("dataPage");
		}
		URL url = new URL(m_documentBase, m_dataPage + "?" + query);
		String text = Helper.readFromURL(url);
		// A missing page (null from Helper) becomes an IOException for the caller, instead of an
		// empty result.
		if (text == null)
			throw new FileNotFoundException(url.toString());
		String[] lines = text.split("\r?\n");
		String[] names = lines[0].split("\t");
		List<Map<String, String>> rows = new ArrayList<>();
		for (int l = 1; l < lines.length; l++) {
			// The -1 limit keeps trailing empty fields. A row only gets as many entries as both
			// arrays have: 3 names and 2 values give 2 entries.
			String[] values = lines[l].split("\t", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < names.length && i < values.length; i++)
				row.put(names[i], values[i]);
			rows.add(row);
		}
		return rows;
	}

	public String getServerBase() {
		return m_documentBase.getProtocol() + "://" + m_documentBase.getAuthority();
	}
}
