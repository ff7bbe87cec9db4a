/*
 * Stores family trees through the Datei menu and the database saver and loader: save a new tree,
 * close it, open it, save it again, save it under a new name and delete it. Each test starts with
 * a fresh database and a new AppFrame and disposes the frame afterwards. A shared loader reads the
 * stored trees straight from the database, apart from the window, so the checks see what was
 * persisted and not the frame's model.
 */
package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.tordenix.famtree.actions.CloseAction;
import de.tordenix.famtree.actions.OpenAction;
import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.persist.db.DefaultDatabaseLoader;
import de.tordenix.famtree.persist.db.DefaultDatabaseSaver;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 3, 5, 6 and 7: a new tree is saved, closed, opened again, saved twice and deleted. */
public class TreeStoreTest {

	private AppFrame frame;
	/**
	 * Uses the same driver, URL and user as the program, so it reads the same database.
	 */
	private DefaultDatabaseLoader loader = new DefaultDatabaseLoader(Global.JDBC_DRIVER, Global.JDBC_URL, "sa", "");

	@Before
	public void start() {
		TestWork.freshDatabase();
		frame = new AppFrame();
	}

	@After
	public void stop() {
		frame.dispose();
	}

	/**
	 * Builds the family Test with image folder bilder and member width 90, saves it, closes it,
	 * which leaves the frame with no model, and opens it again, so each caller starts from a tree
	 * that has made one full round trip.
	 */
	private void newSaveCloseOpen() throws Exception {
		frame.setModel(TestWork.family("Test"));
		frame.getModel().getTree().setImageDir("bilder");
		frame.getModel().getTree().setMemberWidth(90);
		frame.notifyModelStateChanged();
		frame.visualizeModel(true);
		TestWork.menuAction(frame, "Datei", "Speichern").actionPerformed(null);
		((CloseAction) TestWork.menuAction(frame, "Datei", "Schließen")).actionPerformed(null);
		assertNull(frame.getModel());
		((OpenAction) TestWork.menuAction(frame, "Datei", "Öffnen...")).doOpen("Test");
	}

	@Test
	public void savedTreeLoadsBackEqualAndSavesAgainWithoutDuplicates() throws Exception {
		newSaveCloseOpen();
		FamilyTreeModel model = frame.getModel();
		assertEquals("Family Tree - [Test]", frame.getTitle());
		assertFalse(model.getTree().isNew());
		assertEquals("the first save keeps the settings", "bilder", model.getTree().getImageDir());
		assertEquals(90, model.getTree().getMemberWidth());
		assertEquals(3, model.getMember().length);
		Member mother = model.getMember(2);
		assertEquals("Erika", mother.getChristianName());
		assertFalse(mother.isExactBirthdate());
		assertEquals(200, mother.getGuiX());
		PartnerRelation parents = model.getPartnerRelations()[0];
		assertEquals("Max", model.getChilds(parents)[0].getChristianName());
		assertTrue(model.isPartner(model.getMember(1), mother));

		// Marked modified so Speichern writes again; the counts must stay at one tree, three
		// members, one couple and one child, which shows the second save did not add duplicate
		// rows.
		frame.setModified(true);
		TestWork.menuAction(frame, "Datei", "Speichern").actionPerformed(null);
		FamilyTreeModel again = loader.load(loader.getTrees()[0]);
		assertEquals(1, loader.getTrees().length);
		assertEquals(3, again.getMember().length);
		assertEquals(1, again.getPartnerRelations().length);
		assertEquals(1, again.getChildRelations().length);
	}

	/**
	 * Finds a stored tree by its name, or returns null.
	 */
	private Tree stored(String name) throws Exception {
		for (Tree tree : loader.getTrees()) {
			if (tree.getName().equals(name)) {
				return tree;
			}
		}
		return null;
	}

	/** Datei/Speichern unter... or Speichern as the user starts it; returns the dialog asking for the name. */
	private JDialog saveAs(String entry) throws Exception {
		TestWork.later(() -> TestWork.menuAction(frame, "Datei", entry).actionPerformed(null));
		return TestWork.dialog("Speichern unter");
	}

	/**
	 * Types the name into the first text field, confirms with Speichern, then waits for the dialog
	 * to close and the queue to drain.
	 */
	private void name(JDialog dialog, String name) throws Exception {
		TestWork.later(() -> TestWork.all(dialog, JTextField.class).get(0).setText(name));
		TestWork.click(dialog, "Speichern");
		TestWork.closed("Speichern unter");
		TestWork.settle();
	}

	@Test
	public void saveAsKeepsTheSettingsAndAClosedWindowSavesNothing() throws Exception {
		newSaveCloseOpen();
		// The copy stored under Kopie keeps the image folder and the member width.
		name(saveAs("Speichern unter..."), "Kopie");
		assertEquals("bilder", stored("Kopie").getImageDir());
		assertEquals(90, stored("Kopie").getMemberWidth());
		// Closing the name dialog with its title bar stores nothing, so the count stays at Test
		// and Kopie.
		TestWork.closeWindow(saveAs("Speichern unter..."));
		assertEquals(2, loader.getTrees().length);

		FamilyTreeModel model = TestWork.family("Test");
		model.getTree().setThumbDir("klein");
		// Saving directly through DefaultDatabaseSaver keeps the thumbnail folder too.
		new DefaultDatabaseSaver(Global.JDBC_DRIVER, Global.JDBC_URL, "sa", "").saveAs(model, "Zweite");
		assertEquals("klein", stored("Zweite").getThumbDir());
		try {
			// An unknown driver class must fail as a FamilyTreeException whose message names the
			// class.
			new DefaultDatabaseSaver("org.example.KeinTreiber", Global.JDBC_URL, "sa", "").save(model);
			fail("no driver");
		} catch (FamilyTreeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("KeinTreiber"));
		}
	}

	@Test
	public void unnamedTreeAsksForANameOnlyOnce() throws Exception {
		// An empty name makes Speichern ask for a name, just as Speichern unter does.
		frame.setModel(TestWork.family(""));
		frame.notifyModelStateChanged();
		frame.visualizeModel(true);
		name(saveAs("Speichern"), "Benannt");
		frame.setModified(true);
		// The second save is queued and settle waits for it; if it asked for a name again, the
		// tree would still be modified and the check would fail.
		TestWork.later(() -> TestWork.menuAction(frame, "Datei", "Speichern").actionPerformed(null));
		TestWork.settle();
		assertFalse(frame.isModified());
		assertEquals(1, loader.getTrees().length);
	}

	@Test
	public void deletedTreeTakesItsRowsAlong() throws Exception {
		newSaveCloseOpen();
		Tree tree = loader.getTrees()[0];
		// Deleting the only tree must remove its rows from all four dependent tables, so the
		// script may hold no INSERT into any of them.
		loader.deleteTree(tree);
		assertEquals(0, loader.getTrees().length);
		String script = TestWork.read(Global.DATABASE_SCRIPT);
		for (String table : new String[] {"MEMBER", "PARTNER", "CHILDS", "IMAGES"}) {
			assertFalse(table, script.contains("INSERT INTO " + table + " "));
		}
	}
}
