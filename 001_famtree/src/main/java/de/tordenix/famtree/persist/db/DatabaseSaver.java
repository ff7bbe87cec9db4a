package de.tordenix.famtree.persist.db;

import de.tordenix.famtree.persist.ISaver;

/**
 * DatabaseSaver.java
 * 
 * Abstracte JDBC-basierte Saver-Klasse mit Methoden für eine einfache Nutzung von JDBC.
 */
public abstract class DatabaseSaver extends DatabaseHandler implements ISaver {

	/**
	 * @param jdbcDriver
	 * @param dbUrl
	 * @param user
	 * @param password
	 */
	public DatabaseSaver(String jdbcDriver, String dbUrl, String user, String password) {
		super(jdbcDriver, dbUrl, user, password);
	}

}
