package de.tordenix.famtree.utils;

import de.tordenix.famtree.definitions.Global;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Zentraler Zugang zum Logging.<br>
 * Liest beim ersten Aufruf die log4j.properties aus dem Arbeitsverzeichnis,
 * fehlt diese, wird INFO auf die Konsole protokolliert.
 */
public final class Log {

	private static boolean configured = false;

	private Log() {
	}

	/**
	 * Synchronized, so concurrent first calls configure log4j only once.
	 */
	private static synchronized void configure() {
		if (!configured) {
			// The flag is set before configuring, so a configuration that throws is not retried.
			configured = true;
			if (new File(Global.LOG4J_CONF).isFile()) {
				PropertyConfigurator.configure(Global.LOG4J_CONF);
			} else {
				BasicConfigurator.configure();
				// The log4j root logger starts at DEBUG, so INFO is set explicitly.
				Logger.getRootLogger().setLevel(Level.INFO);
			}
		}
	}

	/**
	 * Every logger request configures first, so a static logger field in any class triggers setup.
	 */
	public static Logger getLogger(Class<?> clazz) {
		configure();
		return Logger.getLogger(clazz);
	}

	/**
	 * @return true, wenn der Programmablauf (DEBUG) protokolliert wird
	 */
	public static boolean isDebugLog() {
		configure();
		return Logger.getRootLogger().isDebugEnabled();
	}

	/**
	 * Schaltet die Protokollierung des Programmablaufs (DEBUG) ein oder aus.
	 */
	public static void setDebug(boolean debug) {
		configure();
		// Only the root level changes. Loggers given their own level in the properties keep it.
		Logger.getRootLogger().setLevel(debug ? Level.DEBUG : Level.INFO);
	}
}
