package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.actions.CloseAction;
import de.tordenix.famtree.actions.OpenAction;
import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.persist.db.DefaultDatabaseLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 3, 5, 6 and 7: a new tree is saved, closed, opened again, saved twice and deleted. */
public class TreeStoreTest {

	private AppFrame frame;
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

		frame.setModified(true);
		TestWork.menuAction(frame, "Datei", "Speichern").actionPerformed(null);
		FamilyTreeModel again = loader.load(loader.getTrees()[0]);
		assertEquals(1, loader.getTrees().length);
		assertEquals(3, again.getMember().length);
		assertEquals(1, again.getPartnerRelations().length);
		assertEquals(1, again.getChildRelations().length);
	}

	@Test
	public void deletedTreeTakesItsRowsAlong() throws Exception {
		newSaveCloseOpen();
		Tree tree = loader.getTrees()[0];
		loader.deleteTree(tree);
		assertEquals(0, loader.getTrees().length);
		String script = TestWork.read(Global.DATABASE_SCRIPT);
		for (String table : new String[] {"MEMBER", "PARTNER", "CHILDS", "IMAGES"}) {
			assertFalse(table, script.contains("INSERT INTO " + table + " "));
		}
	}
}
