/*
 * Tests FamTree XML with FamtreeXmlExporter and FamtreeXmlImporter. Most tests export the
 * fixture's family to a file and read it back through read, either into a fresh model at 0,0 or
 * additively into the open model at a given point, then compare persons, dates, relations,
 * positions and images. Others drive the person and menu exports through the window, and one
 * writes with false as the exporter's second argument to check that notes follow each person's
 * publish setting.
 */
package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.gui.Publish;
import de.tordenix.famtree.persist.file.FamtreeXmlExporter;
import de.tordenix.famtree.persist.file.FamtreeXmlImporter;

import java.awt.Point;
import java.io.File;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

/** Jobs 9, 12 and 34: FamTree XML export and import, also of one person. */
public class FamtreeXmlTest extends FamilyFixture {

	/**
	 * Deleted before each test so output of an earlier run cannot satisfy the checks.
	 */
	private File xml = new File("familie.xml");

	@Before
	public void prepare() throws Exception {
		frame.getModel().getMember(1).setImages(new Image[] {new Image(1980, "hans.png", "Hans 1980", true)});
		xml.delete();
	}

	private FamilyTreeModel read(File file, FamilyTreeModel into, Point at, boolean additive) throws Exception {
		FamtreeXmlImporter importer = new FamtreeXmlImporter();
		// init must report success before load is called.
		assertTrue(importer.init(file));
		importer.load(into, at, additive);
		return into;
	}

	@Test
	public void roundTripKeepsPersonsDatesRelationsAndImages() throws Exception {
		// Umlauts in name and place check that the character encoding survives the round trip.
		frame.getModel().getMember(1).setChristianName("Jörg");
		frame.getModel().getMember(1).setBirthPlace("Köln");
		new FamtreeXmlExporter(frame, true).saveAs(frame.getModel(), xml.getPath());
		FamtreeXmlImporter importer = new FamtreeXmlImporter();
		importer.init(xml);
		assertEquals("Familie", importer.getTreeName());
		FamilyTreeModel model = read(xml, new FamilyTreeModel(new Tree("Import")), new Point(0, 0), false);

		assertEquals(3, model.getMember().length);
		Member father = model.getMember(1);
		Member mother = model.getMember(2);
		assertEquals("Jörg", father.getChristianName());
		assertEquals("Köln", father.getBirthPlace());
		assertEquals(frame.getModel().getMember(1).getBirthDate(), father.getBirthDate());
		// Member 1 has an exact birth date and member 2 only an inexact one; both the date and its
		// exactness must survive.
		assertTrue(father.isExactBirthdate());
		assertEquals(frame.getModel().getMember(2).getBirthDate(), mother.getBirthDate());
		assertFalse(mother.isExactBirthdate());
		assertEquals(200, mother.getGuiX());
		PartnerRelation parents = model.getPartnerRelations()[0];
		assertTrue(model.isPartner(father, mother));
		assertEquals(frame.getModel().getPartnerRelations()[0].getFrom(), parents.getFrom());
		assertEquals("Max", model.getChilds(parents)[0].getChristianName());
		Image image = father.getImages()[0];
		assertEquals(1980, image.getYear());
		assertEquals("hans.png", image.getUrl());
		assertEquals("Hans 1980", image.getComment());
		assertTrue(image.isFavorite());
	}

	@Test
	public void additiveImportPlacesTreeAtPointWithFreshIds() throws Exception {
		new FamtreeXmlExporter(frame, true).saveAs(frame.getModel(), xml.getPath());
		FamilyTreeModel model = read(xml, frame.getModel(), new Point(500, 400), true);

		// Six persons are the three present plus three imported; six distinct ids prove the
		// imported persons did not reuse ids 1 to 3.
		assertEquals(6, model.getMember().length);
		HashSet<Integer> ids = new HashSet<Integer>();
		for (Member m : model.getMember()) {
			ids.add(m.getId());
		}
		assertEquals(6, ids.size());
		Member importedMother = null;
		for (Member m : model.getMember()) {
			// The original Erika stays at x 200, so x of 500 or more picks the imported copy.
			if (m.getGuiX() >= 500 && "Erika".equals(m.getChristianName())) {
				importedMother = m;
			}
		}
		// Imported at 0,0 Erika has x 200, at 500,400 she has 700, so her position moves by the
		// point's x of 500.
		assertEquals(700, importedMother.getGuiX());
		assertEquals(410, importedMother.getGuiY());
		assertEquals(2, model.getPartnerRelations().length);
		// The copy's partnership again has one child, so relations were rebuilt on the new ids.
		assertEquals(1, model.getChilds(model.getPartner(importedMother)[0]).length);
	}

	@Test
	public void exportPersonWritesOnlyThatPerson() throws Exception {
		frame.setModified(true);
		// Opens the person popup on the node of the person later checked as exported.
		TestWork.rightClick(frame, 110, 210);
		assertTrue("person popup", frame.getMemberPopup().isVisible());
		File person = new File("max.xml");
		TestWork.exportTo(() -> TestWork.click(frame.getMemberPopup(), "Exportiere Person"),
				"\"Max Muster\" exportieren nach...", person);
		FamilyTreeModel model = read(person, new FamilyTreeModel(new Tree("Max")), new Point(0, 0), false);
		assertEquals(1, model.getMember().length);
		assertEquals("Max", model.getMember()[0].getChristianName());
		// The person is written at x 0 while the model keeps x 100, so the export moves the copy
		// only.
		assertEquals(0, model.getMember()[0].getGuiX());
		assertEquals(100, frame.getModel().getMember(3).getGuiX());
		assertTrue("the export keeps the unsaved change", frame.isModified());
	}

	@Test
	public void reportLeavesOutNotesOfAnonymousAndEmptyPersons() throws Exception {
		// Notes are exported only with this option; then only the person with the default publish
		// setting may keep the note.
		frame.getOptions().set("EXPORT_NOTE", true);
		frame.getModel().getMember(1).setNote("Notiz Hans");
		frame.getModel().getMember(1).setPublish(Publish.ANONYM.getKey());
		frame.getModel().getMember(2).setNote("Notiz Erika");
		frame.getModel().getMember(2).setPublish(Publish.EMPTY.getKey());
		frame.getModel().getMember(3).setNote("Notiz Max");
		new FamtreeXmlExporter(frame, false).saveAs(frame.getModel(), xml.getPath());
		String report = TestWork.read(xml.getPath());
		assertTrue(report.contains("Notiz Max"));
		assertFalse(report, report.contains("Notiz Hans") || report.contains("Notiz Erika"));
	}

	@Test
	public void eachExportWritesTheAuthorOfThatMoment() throws Exception {
		// The same action runs twice with a different author option each time; the second file
		// must carry the author set just before it was written.
		Runnable export = () -> TestWork.menuAction(frame, "Datei", "Export", "FamTree XML").actionPerformed(null);
		frame.getOptions().set("AUTHOR_NAME", "Anna Alt");
		TestWork.exportTo(export, "Stammbaum \"Familie\" exportieren nach...", new File("alt.xml"));
		frame.getOptions().set("AUTHOR_NAME", "Berta Neu");
		TestWork.exportTo(export, "Stammbaum \"Familie\" exportieren nach...", xml);
		assertTrue(TestWork.read(xml.getPath()).contains("<author>Berta Neu</author>"));
	}
}
