package com.hs.erad;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Helper {

	/**
	 * Reads the whole resource as UTF-8 text; null when it does not exist (HTTP 404).
	 */
	public static String readFromURL(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (FileNotFoundException fnf) {
			return null;
		}
	}
}
