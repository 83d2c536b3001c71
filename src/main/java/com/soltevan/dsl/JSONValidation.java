package com.soltevan.dsl;

import java.io.FileReader;

import org.json.simple.parser.JSONParser;

/**
 * Checks that a file holds well-formed JSON before the order states are read from it.
 */
public class JSONValidation {

	/**
	 * True when the file at filePath can be read and parsed as JSON.
	 */
	public boolean isJSONValid(final String filePath) {
		try {
			FileReader reader = new FileReader(filePath);
			try {
				new JSONParser().parse(reader);
			} finally {
				reader.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
