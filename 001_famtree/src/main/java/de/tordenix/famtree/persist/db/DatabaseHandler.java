package de.tordenix.famtree.persist.db;

import de.tordenix.famtree.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * DatabaseHandler.java
 * 
 * Basis aller JDBC-Zugriffe: öffnet und schließt die eingebettete Datenbank
 * und legt beim ersten Öffnen das Schema an.
 */
public abstract class DatabaseHandler {

	private static Logger logger = Log.getLogger(DatabaseHandler.class);

	private static final String SCHEMA = "schema.sql";

	private String jdbcDriver;
	private String dbUrl;
	private String user;
	private String password;

	protected Connection con;
	protected PreparedStatement pst, ps2;
	protected ResultSet rs, rs2;
	protected Statement st;

	public DatabaseHandler(String jdbcDriver, String dbUrl, String user, String password) {
		this.jdbcDriver = jdbcDriver;
		this.dbUrl = dbUrl;
		this.user = user;
		this.password = password;
	}

	/**
	 * Lädt den Treiber, verbindet mit der Datenbank und legt das Schema an,
	 * wenn die Tabelle TREES noch nicht existiert.
	 */
	public Connection openDatabase() throws ClassNotFoundException, SQLException, IOException {
		Class.forName(jdbcDriver);
		Connection connection = DriverManager.getConnection(dbUrl, user, password);
		// The schema is created only when no table named TREES is found, so an existing database
		// is never set up a second time.
		try (ResultSet tables = connection.getMetaData().getTables(null, null, "TREES", null)) {
			if (!tables.next()) {
				logger.info("Lege Datenbankschema an: " + dbUrl);
				// The script is looked up next to this class. If it is missing, in is null and the
				// resulting NullPointerException reaches the catch below, which shuts the database
				// down.
				try (InputStream in = DatabaseHandler.class.getResourceAsStream(SCHEMA);
						Statement create = connection.createStatement()) {
					// Line comments are removed before splitting on ';', so a semicolon inside a
					// comment cannot cut a statement in two.
					String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("--[^\n]*", "");
					for (String sql : script.split(";")) {
						// Skips the empty piece after the last ';' and blank pieces between
						// statements.
						if (!sql.trim().isEmpty()) {
							create.execute(sql);
						}
					}
				}
			}
		} catch (SQLException | IOException | RuntimeException e) {
			// die eingebettete Datenbank wieder freigeben
			connection.createStatement().execute("SHUTDOWN");
			connection.close();
			// The caller never gets a connection whose schema setup failed halfway. The database
			// is shut down and the original exception is passed on.
			throw e;
		}
		return connection;
	}

	/**
	 * Schließt Ergebnismengen, Statements und Verbindung und fährt die
	 * Datenbank herunter, damit ft.script alle Daten enthält.
	 */
	public void closeDatabase() throws SQLException {
		try {
			// Result sets close before their statements, and all close before the connection. Null
			// entries are skipped, so this works when only some fields were ever used.
			for (AutoCloseable c : new AutoCloseable[] {rs, rs2, pst, ps2, st}) {
				if (c != null) {
					c.close();
				}
			}
			if (con != null && !con.isClosed()) {
				con.createStatement().execute("SHUTDOWN");
				con.close();
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			// Wraps close failures that are not SQLExceptions to keep the declared signature.
			throw new SQLException(e);
		} finally {
			// All fields are cleared even after a failure, so a second call finds con null and
			// does nothing.
			rs = rs2 = null;
			pst = ps2 = null;
			st = null;
			con = null;
		}
	}
}
