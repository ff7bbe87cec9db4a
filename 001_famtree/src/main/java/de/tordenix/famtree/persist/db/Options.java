package de.tordenix.famtree.persist.db;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.utils.Log;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Options offer the ability to store various informations
 * unidentified into the database.
 * Deprecated options are removed at creation time so that
 * these information can be re-used.
 */
public class Options extends DatabaseHandler {
	/**
	 * Class-wide logger shared by all Options instances.
	 */
	private static Logger logger = de.tordenix.famtree.utils.Log.getLogger(Options.class);
	/**
	 * All options live only in this map; changes reach the table only through persist().
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/** false, wenn die gespeicherten Optionen nicht gelesen werden konnten */
	private boolean loaded = false;
	

	/**
	 * @see de.tordenix.famtree.persist.db.DatabaseHandler#DatabaseHandler(String, String, String, String)
	 */
	public Options(String driver, String url, String user, String pass) {
		super(driver, url, user, pass);
		init();
	}


	/**
	 * Öffnet die Datenbank, prüft sie auf notwendige Aktualisierungen,
	 * liest die entsprechenden Schlüssel-Wert-Werte
	 * in die Map und baut die Verbindung wieder ab.
	 */
	private void init() {
		// Any failure while reading leaves loaded false, so persist() will not overwrite the
		// table. The map may still hold the rows read before the failure.
		try {
			Vector<String> deprecatedKeys = new Vector<String>();
			//Deppecated Keys entfernen
			for (String key : Global.DEPRECATED_KEYS) {
				deprecatedKeys.add(key);
			}			
			con = openDatabase();
			// The schema update runs on the same connection before the options are read, so it
			// runs every time an Options object is built.
			new Updater(con).start();
			pst = con.prepareStatement("select * from optionen");
			rs = pst.executeQuery();
			while (rs.next()) {
				String key = rs.getString("KEY");
				// Deprecated keys never enter the map. Because persist() deletes the whole table
				// and rewrites only the map, they vanish from the database on the next persist().
				if (deprecatedKeys.contains(key)) {
					//Ingoriere
				} else {
					map.put(key, rs.getString("VALUE"));					
				}
			}
			// Set only after every row was read; persist() depends on this flag.
			loaded = true;
		} catch (Exception e) {
			logger.error(e.toString());
		} finally {
			try {
				closeDatabase();
			} catch (SQLException e) {
				logger.error(e.toString());
			}
		}
	}
	
	/**
	 * Liest die Option mit dem übergebenen Schlüssel.
	 * Existiert kein Eintrag, so wird ein Leerstring (nicht null) zurückgeliefert.
	 * @param key Scuüssel der Option
	 * @return Der Wert, falls der Schlüssel gefunden wurde, sonst ein Leerstring
	 */
	public String get(String key) {
		// A missing key and a key stored with "" look the same to every getter below.
		return ((map.get(key) == null) ? "" : map.get(key));
	}

	/**
	 * Liest die Option mit dem übergebenen Schlüssel.
	 * Existiert kein Eintrag, so wird die vorgegbene Standardeinstellung
	 * zurückgeliefert.
	 * @param key Schlüssel der Option
	 * @param standard Standardwert, welcher bei fehlendem Eintrag zurückgeliefert wird
	 * @return Der Wert, falls der Schlüssel gefunden wurde, sonst der Standardwert
	 */
	public String get(String key, String standard) {
		String value = get(key);
		// A stored empty value also yields the standard.
		return (("".equals(value)) ? standard : value);
	}

	/**
	 * Liest die Option mit dem übergebenen Schlüssel und liefert ihn als ganzzahligen
	 * Wert zurück.
	 * Existiert deron kein Eintrag (mit diesem Schlüssel), so wird der Wert
	 * Integer.MIN_VALUE zurückgeliefert.
	 * @param key Schlüssel der Option
	 * @return Der Wert, falls der Schlüssel gefunden wurde, sonst Integer.MIN_VALUE
	 */
	public int getInt(String key) {
		try {
			// A missing key gives "", which fails to parse and so returns MIN_VALUE. A stored
			// "-2147483648" is therefore also reported as missing.
			return Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Liest die Option mit dem übergebenen Schlüssel und liefert ihn als ganzzahligen
	 * Wert zurück.
	 * Existiert kein Eintrag (mit diesem Schlüssel), so wird der übergebene
	 * Standardwert geliefert.
	 * @param key Schlüssel der Option
	 * @param standard Standardwert, welcher bei fehlendem Eintrag zurückgeliefert wird
	 * @return Der Wert, falls der Schlüssel gefunden wurde, sonst Standardwert
	 */
	public int getInt(String key, int standard) {
		int value = getInt(key);
		// A non-numeric stored value also falls back to the standard.
		return (value == Integer.MIN_VALUE) ? standard : value;
	}

	/**
	 * Liest die Ooption mit dem übergebenen Schlüssel und liefert den Wert
	 * als boolean, d.h. TRUE/FALSE zurück.
	 * Existiert kein Eintrag (mit diesem Schlüssel), so wird FALSE zurückgeliefert.
	 * @param key Schlüssel der Option
	 * @return TRUE, falls der Schlüssel gefunden wurde und TRUE hat, sonst FALSE
	 */
	public boolean getBoolean(String key) {
		// Exact, case-sensitive match, so "true" reads as false. set(String, boolean) always
		// writes upper case.
		return "TRUE".equals(get(key));
	}

	/**
	 * Liest die Ooption mit dem übergebenen Schlüssel und liefert den Wert
	 * als boolean, d.h. TRUE/FALSE zurück.
	 * Existiert kein Eintrag (mit diesem Schlüssel), so wird der Standardwert
	 * geliefert.
	 * @param key Schlüssel der Option
	 * @return TRUE, falls der Schlüssel gefunden wurde und TRUE hat, sonst der Standardwert
	 */
	public boolean getBoolean(String key, boolean standard) {
		// Only the empty value picks the standard; any other text except "TRUE" gives false.
		return "".equals(get(key)) ? standard : "TRUE".equals(get(key));
	}
	
	/**
	 * Setzt den Wert unter dem angegebenen Schlüssel.
	 * @param key Schlüssel der Option
	 * @param value Wert, der gesetzt werden soll
	 */
	public void set(String key, String value) {
		// A null value is stored as "", so the getters treat it as missing.
		map.put(key, (value == null) ? "" : value);
	}

	/**
	 * Setzt den Wert unter dem angegebenen Schlüssel, wobei der boolsche Wert
	 * als String "TRUE"/"FALSE" gespeichert wird.
	 * @param key Schlüssel der Option
	 * @param value Wert, der gesetzt werden soll
	 */
	public void set(String key, boolean value) {
		set(key, Boolean.toString(value).toUpperCase());
	}

	/**
	 * Setzt den ganzzahligen Wert als String unter dem angegebenen Schlüssel.
	 * @param key Schlüssel der Option
	 * @param value Wert, der gesetzt werden soll
	 */
	public void set(String key, int value) {
		set(key, value+"");
	}

	/**
	 * Speichert den Inhalt der Map in der Datenbank, indem der
	 * Inhalt der Optionsentebelle zunächst vollständig gelöscht wird
	 * und dann jeder Key-Value-Value-Eintrag neu angelegt wird.
	 * Konnten die Optionen nicht gelesen werden, bleibt die Tabelle unverändert.
	 */
	public void persist() {
		// Without this guard, a failed read would wipe the stored options, because the map would
		// be empty or partial.
		if (!loaded) {
			logger.error("Optionen wurden nicht gelesen, die gespeicherten bleiben unverändert");
			return;
		}
		try {
			con = openDatabase();
			// With auto-commit off, the delete and all inserts commit together. On an error the
			// rollback keeps the old rows.
			con.setAutoCommit(false);
			//Vorhandene Einträge gänzlich löschen
			pst = con.prepareStatement("delete from optionen");
			pst.executeUpdate();
			//Neu erzeugen
			pst = con.prepareStatement("insert into optionen values (?, ?)");
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				pst.setString(1, key);
				pst.setString(2, map.get(key));
				pst.executeUpdate();
			}
			con.commit();
		} catch (Exception e) {
			logger.error("Rollback transaction: "+e.toString());
			try {
				con.rollback();
			} catch (SQLException e1) {
				logger.error("Rollback error: "+e1.toString());
			}
		} finally {
			try {
				closeDatabase();
			} catch (SQLException e) {
				logger.error(e.toString());
			}
		}
	}

	/**
	 * Simple Ausgabe des Options-Set's für Debug-Zecke
	 */
	@Override
	public String toString() {
		// HashMap order is unspecified, so the output order can differ between runs.
		StringBuilder buf = new StringBuilder("Options set:");
		buf.append(Global.LINESEP);
		for (String key : map.keySet()) {
			buf.append(key);
			buf.append("\t=> ");
			buf.append(map.get(key));
			buf.append(Global.LINESEP);
		}
		return buf.toString();
	}
}
