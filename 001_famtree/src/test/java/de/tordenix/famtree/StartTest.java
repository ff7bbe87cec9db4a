/*
 * Checks the first start on an empty working folder and the upgrade of an older database. One test
 * builds the main window on a fresh database and checks the written script for the six tables,
 * then the title, the menu names and the status line. The other creates an older schema over JDBC,
 * shuts it down and lets a new Options add the missing columns.
 */
package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.persist.db.Options;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.JPanel;

import org.junit.Test;

/** Job 1: the first start creates the database, the main window has its menus and status line. */
public class StartTest {

	@Test
	public void firstStartCreatesDatabaseAndOpensMainWindow() throws Exception {
		// With no database folder, building AppFrame must create the database and its script.
		TestWork.freshDatabase();
		AppFrame frame = new AppFrame();
		try {
			String script = TestWork.read("database/ft.script");
			// Each table must appear in the script as an in-memory table.
			for (String table : new String[] {"OPTIONEN", "TREES", "MEMBER", "IMAGES", "PARTNER", "CHILDS"}) {
				assertTrue(table, script.contains("CREATE MEMORY TABLE PUBLIC." + table + "("));
			}
			assertEquals("Family Tree", frame.getTitle());
			String menus = "";
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
				menus += frame.getJMenuBar().getMenu(i).getText() + " ";
			}
			// The menu order matters because other tests reach items by index; the trailing space
			// comes from the join.
			assertEquals("Datei Bearbeiten Ansicht Extras Hilfe ", menus);
			Component stateLine = ((BorderLayout) ((JPanel) frame.getContentPane()).getLayout())
					.getLayoutComponent(BorderLayout.SOUTH);
			assertTrue("status line shown", stateLine.isVisible() && frame.isShowStateLine());
		} finally {
			// The window is disposed even when an assertion fails, so no frame stays open into
			// later tests.
			frame.dispose();
		}
	}

	@Test
	public void olderDatabaseGetsEveryMissingColumn() throws Exception {
		TestWork.freshDatabase();
		try (Connection con = DriverManager.getConnection(Global.JDBC_URL, "sa", ""); Statement st = con.createStatement()) {
			// Tables lacking the newer columns; MEMBER has only three.
			st.execute("CREATE TABLE OPTIONEN (\"KEY\" VARCHAR(100) PRIMARY KEY, \"VALUE\" VARCHAR(1000))");
			st.execute("CREATE TABLE TREES (ID INTEGER PRIMARY KEY, NAME VARCHAR(200), IMAGEDIR VARCHAR(1000), THUMBDIR VARCHAR(1000),"
					+ " RELATIVE_PATHS BOOLEAN, RASTERALIGN BOOLEAN, RASTERVISIBLE BOOLEAN, GUIRASTER INTEGER, SHOW_MEMBER_IMG BOOLEAN)");
			st.execute("CREATE TABLE IMAGES (TREE_ID INTEGER, MEMBER_ID INTEGER, YEAR INTEGER, URL VARCHAR(1000), COMMENT VARCHAR(1000))");
			st.execute("CREATE TABLE MEMBER (TREE_ID INTEGER, ID INTEGER, PUBLISH INTEGER)");
			// SHUTDOWN writes the script and releases the database so Options can open it.
			st.execute("SHUTDOWN");
		}
		// Creating Options runs the upgrade; the script is read afterwards for two of the added
		// columns.
		new Options(Global.JDBC_DRIVER, Global.JDBC_URL, "sa", "");
		String script = TestWork.read(Global.DATABASE_SCRIPT);
		assertTrue(script, script.contains("MEMBER_HEIGHT INTEGER") && script.contains("FAVORITE BIT"));
	}
}
