package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.gui.AppFrame;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import org.junit.Test;

/** Job 1: the first start creates the database, the main window has its menus and status line. */
public class StartTest {

	@Test
	public void firstStartCreatesDatabaseAndOpensMainWindow() throws Exception {
		TestWork.freshDatabase();
		AppFrame frame = new AppFrame();
		try {
			String script = TestWork.read("database/ft.script");
			for (String table : new String[] {"OPTIONEN", "TREES", "MEMBER", "IMAGES", "PARTNER", "CHILDS"}) {
				assertTrue(table, script.contains("CREATE MEMORY TABLE PUBLIC." + table + "("));
			}
			assertEquals("Family Tree", frame.getTitle());
			String menus = "";
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
				menus += frame.getJMenuBar().getMenu(i).getText() + " ";
			}
			assertEquals("Datei Bearbeiten Ansicht Extras Hilfe ", menus);
			Component stateLine = ((BorderLayout) ((JPanel) frame.getContentPane()).getLayout())
					.getLayoutComponent(BorderLayout.SOUTH);
			assertTrue("status line shown", stateLine.isVisible() && frame.isShowStateLine());
		} finally {
			frame.dispose();
		}
	}
}
