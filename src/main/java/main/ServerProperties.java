package main;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The server's settings, read from server.properties in the server's working folder.
 */
public class ServerProperties {
	public static Properties properties = new Properties();

	/** A missing or unreadable file leaves the settings as they are, and the load goes on. */
	public static void read() {
		try (FileInputStream in = new FileInputStream("server.properties")) {
			// Loading adds to the shared Properties: a second read overwrites keys and keeps the
			// rest.
			properties.load(in);
		} catch (IOException e) {
		}
	}
}
