/*
 * Reads settings from the app's assets properties file and caches the parsed file in a static
 * field, so later lookups skip the asset read.
 */
package com.solratec.zscommon;

import android.content.Context;

import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads the SDK settings from assets/zsopensdk.properties.
 */
public class ZSProperties {

	private static final String Tag = "ZSProperties";
	private static final String FILE = "zsopensdk.properties";

	/** The file, read once: it ships with the app and does not change while it runs. */
	private static Properties sProperties;

	/**
	 * The key's value, or "" (logged) when the file or the key is missing.
	 */
	public static String getValue(Context context, String key, ZSActionType actionType) {
		// A failed read leaves the cache null, so the next call tries the file again.
		if (sProperties == null) {
			Properties properties = new Properties();
			try (InputStream in = context.getAssets().open(FILE)) {
				// Loaded through a UTF-8 reader so non-ASCII values survive; Properties.load on a
				// bare stream would assume ISO-8859-1.
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (Exception e) {
				ZSLog.error(Tag, actionType, "read " + FILE + " error: " + e);
				return "";
			}
			sProperties = properties;
		}
		String value = sProperties.getProperty(key);
		if (value == null) {
			ZSLog.info(Tag, actionType, FILE + " has no " + key);
			return "";
		}
		// Trimmed so trailing spaces in the file do not reach JSON parsing or URLs.
		return value.trim();
	}
}
