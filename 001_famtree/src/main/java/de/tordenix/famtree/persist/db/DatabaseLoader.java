package de.tordenix.famtree.persist.db;

import de.tordenix.famtree.persist.ILoader;

/**
 * DatabaseLoader.java
 * 
 * Abstracte JDBC-basierte Loader-Klasse mit Methoden für eine einfache Nutzung von JDBC.
 */
public abstract class DatabaseLoader extends DatabaseHandler implements ILoader {

	public DatabaseLoader(String jdbcDriver, String dbUrl, String user, String password) {
		super(jdbcDriver, dbUrl, user, password);
	}

}
