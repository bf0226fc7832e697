/*
 * A thin reader over the properties that U8SDK.init loads.
 */
package com.u8.sdk;

import java.util.Properties;

/**
 * The settings of developer_config.properties.
 */
public class SDKParams {

	private final Properties properties;

	public SDKParams(Properties properties) {
		this.properties = properties;
	}

	public String getString(String key) {
		return properties.getProperty(key);
	}

	public int getInt(String key) {
		// A missing key gives null from getString, and parseInt then throws NumberFormatException.
		// A non-numeric value throws the same way.
		return Integer.parseInt(getString(key));
	}
}
