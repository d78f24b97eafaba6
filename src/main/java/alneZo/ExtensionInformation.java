package alneZo;

import bluej.extensions.BlueJ;

/**
 * Holds what AlneZo.startup registers, so that the menu actions, dialogs and threads can fetch
 * it. A getter throws IllegalStateException while its value is unset.
 */
public class ExtensionInformation {

	private static ExtensionInformation instance = null;

	private BlueJ bluej;

	private SftpConnection connection;

	private ConfigInfo config;

	private ExtensionInformation() {
	}

	public static synchronized ExtensionInformation getInstance() {
		if (instance == null) {
			instance = new ExtensionInformation();
		}
		return instance;
	}

	public void setValue(BlueJ bluejRef) {
		bluej = bluejRef;
	}

	public void setValue(SftpConnection conn) {
		connection = conn;
	}

	public void setValue(ConfigInfo cfg) {
		config = cfg;
	}

	public BlueJ getBlueJ() {
		if (bluej == null)
			throw new IllegalStateException("BlueJ not registered.");
		return bluej;
	}

	public SftpConnection getConnection() {
		if (connection == null)
			throw new IllegalStateException("Connection not registered.");
		return connection;
	}

	public ConfigInfo getConfig() {
		if (config == null)
			throw new IllegalStateException("Configuration not registered.");
		return config;
	}
}
