/*
 * Looks up texts by key in the mivalia.messages resource bundle, loaded once when the class
 * initialises.
 */
package mivalia;

import java.util.ResourceBundle;

/**
 * Texts kept in mivalia/messages.properties.
 */
public final class Messages {

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("mivalia.messages");

	private Messages() {
	}

	public static String getString(String key) {
		return RESOURCE_BUNDLE.getString(key);
	}
}
