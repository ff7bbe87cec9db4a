/*
 * Tests GEDCOM import and export without the family fixture: each test starts from a fresh
 * database and a new main window, writes GEDCOM text in a chosen charset to a file in the working
 * directory and imports it through read into a model named after the importer's tree name. Checks
 * cover persons, nicknames, exact and inexact dates, families, the node width and file name
 * fallbacks; export tests write the model and import the result again, and windows are closed
 * after each test.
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
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.persist.file.GedcomExporter;
import de.tordenix.famtree.persist.file.GedcomImporter;

import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 10 and 13: GEDCOM 5.5 import and export. */
public class GedcomTest {

	/**
	 * Three persons joined in family F1 as husband, wife and child, with a nickname, an exact
	 * date, an ABT year, a bare year, a place, a marriage date, the tree name in the header's DATA
	 * line and a header note whose NODE-WIDTH line carries a node width of 80.
	 */
	private static final String GEDCOM = "0 HEAD\n1 SOUR Family Tree\n2 DATA Sippe\n1 NOTE FamilyTree specific attributes\n"
			+ "2 CONT NODE-WIDTH [80]\n0 @I7@ INDI\n1 NAME Johann Georg /Schmidt/\n2 NICK Hans\n1 SEX M\n"
			+ "1 BIRT\n2 DATE 3 MAR 1901\n2 PLAC Berlin\n1 DEAT\n2 DATE ABT 1970\n1 FAMS @F1@\n"
			+ "0 @I8@ INDI\n1 NAME Anna /Meier/\n1 SEX F\n1 BIRT\n2 DATE 1905\n1 FAMS @F1@\n"
			+ "0 @I9@ INDI\n1 NAME Karl /Schmidt/\n1 SEX M\n1 BIRT\n2 DATE 24 DEC 1930\n1 FAMC @F1@\n"
			+ "0 @F1@ FAM\n1 HUSB @I7@\n1 WIFE @I8@\n1 CHIL @I9@\n1 MARR\n2 DATE 12 JUN 1928\n0 TRLR\n";

	private AppFrame frame;
	/**
	 * Expected dates are parsed in this pattern, so a bare year is expected as 01.01. of that
	 * year.
	 */
	private SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");

	@Before
	public void start() {
		TestWork.freshDatabase();
		frame = new AppFrame();
	}

	@After
	public void stop() {
		TestWork.closeAll();
	}

	private FamilyTreeModel read(File file) throws Exception {
		GedcomImporter importer = new GedcomImporter();
		importer.init(file);
		// getTreeName is asked after init and names the new tree.
		FamilyTreeModel model = new FamilyTreeModel(new Tree(importer.getTreeName()));
		importer.load(model, new Point(0, 0), false);
		return model;
	}

	private Member named(FamilyTreeModel model, String christianName) {
		for (Member m : model.getMember()) {
			if (christianName.equals(m.getChristianName())) {
				return m;
			}
		}
		// The missing name becomes the failure message.
		throw new AssertionError(christianName);
	}

	private void assertFamily(FamilyTreeModel model) throws Exception {
		assertEquals(3, model.getMember().length);
		// The NICK value is the christian name, the given names before the slashes the full name
		// and the part between the slashes the family name.
		Member hans = named(model, "Hans");
		assertEquals("Schmidt", hans.getFamilyName());
		assertEquals("Johann Georg", hans.getFullName());
		assertTrue(hans.getSex());
		assertEquals(date.parse("03.03.1901"), hans.getBirthDate());
		assertTrue(hans.isExactBirthdate());
		assertEquals("Berlin", hans.getBirthPlace());
		// ABT 1970 arrives as 1 January 1970 and is marked inexact, like the bare year 1905 below.
		assertEquals(date.parse("01.01.1970"), hans.getDeathDate());
		assertFalse(hans.isExactDeathdate());
		Member anna = named(model, "Anna");
		assertFalse(anna.getSex());
		assertEquals(date.parse("01.01.1905"), anna.getBirthDate());
		assertFalse(anna.isExactBirthdate());
		PartnerRelation parents = model.getPartnerRelations()[0];
		assertTrue(model.isPartner(hans, anna));
		assertEquals(date.parse("12.06.1928"), parents.getFrom());
		assertEquals(named(model, "Karl"), model.getChilds(parents)[0]);
		assertEquals(date.parse("24.12.1930"), named(model, "Karl").getBirthDate());
		// 80 comes from the NODE-WIDTH line of the header note.
		assertEquals(80, model.getTree().getMemberWidth());
	}

	@Test
	public void importReadsPersonsDatesAndFamilies() throws Exception {
		File ged = new File("sippe.ged");
		Files.write(ged.toPath(), GEDCOM.getBytes("ISO-8859-1"));
		FamilyTreeModel model = read(ged);
		assertEquals("Sippe", model.getName());
		assertFamily(model);
		File utf8 = new File("krause.ged");
		// A CHAR UTF-8 line is added and the child renamed with an umlaut in UTF-8 bytes, so the
		// name matches only if the importer follows the declared charset.
		Files.write(utf8.toPath(), GEDCOM.replace("1 NOTE", "1 CHAR UTF-8\n1 NOTE").replace("Karl", "Jörg").getBytes("UTF-8"));
		assertEquals("a header with CHAR UTF-8", "Schmidt", named(read(utf8), "Jörg").getFamilyName());
	}

	@Test
	public void exportNumbersFamiliesOnceAndTakesUnknownSpouses() throws Exception {
		File ged = new File("witwer.ged");
		// Family F1 has a husband and a child but no wife.
		Files.write(ged.toPath(), ("0 HEAD\n1 SOUR Test\n2 DATA Witwer\n0 @I1@ INDI\n1 NAME Karl /Schmidt/\n1 SEX M\n"
				+ "1 FAMS @F1@\n0 @I2@ INDI\n1 NAME Eva /Schmidt/\n1 SEX F\n1 FAMC @F1@\n0 @F1@ FAM\n1 HUSB @I1@\n"
				+ "1 CHIL @I2@\n0 TRLR\n").getBytes("ISO-8859-1"));
		FamilyTreeModel model = read(ged);
		GedcomImporter second = new GedcomImporter();
		second.init(ged);
		// A second additive import at 300,0 adds a second husband, child and family to the same
		// model.
		second.load(model, new Point(300, 0), true);
		frame.setModel(model);
		File out = new File("witwer-export.ged");
		TestWork.exportTo(() -> TestWork.menuAction(frame, "Datei", "Export", "GEDCOM 5.5").actionPerformed(null),
				"Stammbaum \"Witwer\" exportieren nach...", out);

		FamilyTreeModel again = read(out);
		// Six persons are the two husbands, the two children and one spouse named N.N. per family;
		// two relations show each family is written once.
		assertEquals(6, again.getMember().length);
		assertEquals(2, again.getPartnerRelations().length);
		for (PartnerRelation family : again.getPartnerRelations()) {
			assertEquals("N.N.", family.getMember2().getChristianName());
			assertEquals("Eva", again.getChilds(family)[0].getChristianName());
		}
	}

	@Test
	public void importTakesEveryRecordInFileOrder() throws Exception {
		// The file has no extension and the header no DATA line, so the tree is named after the
		// whole file name.
		File ged = new File("familie");
		// I1 has no lines at all, Eva has four OBJE records and a NOTE followed by a line without
		// a level, and I3 ends the file with no TRLR.
		Files.write(ged.toPath(), ("0 HEAD\n1 SOUR Test\n0 @I1@ INDI\n0 @I2@ INDI\n1 NAME Eva /Berg/\n1 SEX F\n"
				+ "1 OBJE\n2 FILE a.png\n1 OBJE\n2 FILE b.png\n1 OBJE\n2 FILE c.png\n1 OBJE\n2 FILE d.png\n"
				+ "1 NOTE Wohnt in der Hauptstraße,\n1234 Musterstadt\n0 @I3@ INDI\n1 NAME Otto /Berg/\n1 SEX M\n")
				.getBytes("ISO-8859-1"));
		FamilyTreeModel model = read(ged);
		assertEquals("the file name without a dot", "familie", model.getName());
		// Three persons: the empty record I1 and the trailing I3 count too.
		assertEquals("without a name, after an empty record, at the end", 3, model.getMember().length);
		String urls = "";
		for (Image image : named(model, "Eva").getImages()) {
			urls += image.getUrl();
		}
		assertEquals("a.pngb.pngc.pngd.png", urls);
		// Only the NOTE line itself becomes the vitae; the line after it is not added.
		assertEquals("Wohnt in der Hauptstraße,", named(model, "Eva").getVitae());
		assertEquals("Otto", named(model, "Otto").getChristianName());
	}

	@Test
	public void ansiIsWrittenAndReadAndAnUnwritableFileIsReported() throws Exception {
		File ged = new File("joerg.ged");
		// No CHAR line is added, yet the windows-1252 umlaut must read back correctly.
		Files.write(ged.toPath(), GEDCOM.replace("Karl", "Jörg").getBytes("windows-1252"));
		FamilyTreeModel model = read(ged);
		assertEquals("Schmidt", named(model, "Jörg").getFamilyName());
		File out = new File("ansi.ged");
		new GedcomExporter(frame).saveAs(model, out.getPath());
		// The exported file is decoded as windows-1252 and must declare CHAR ANSI and hold the
		// name with its umlaut.
		String text = new String(Files.readAllBytes(out.toPath()), "windows-1252");
		assertTrue(text, text.contains("1 CHAR ANSI") && text.contains("1 NAME Jörg /Schmidt/"));

		frame.setModel(model);
		// A directory cannot be opened as an output file, so the export must show the export error
		// dialog, dismissed with OK.
		File folder = new File("ordner.ged");
		folder.mkdirs();
		TestWork.exportTo(() -> TestWork.menuAction(frame, "Datei", "Export", "GEDCOM 5.5").actionPerformed(null),
				"Stammbaum \"Sippe\" exportieren nach...", folder);
		TestWork.click(TestWork.dialog("Exportfehler"), "OK");

		// The import runs through later so the test can close the question about the kind of
		// import; closing it must leave no dialog visible.
		TestWork.later(() -> TestWork.menuAction(frame, "Datei", "Import", "GEDCOM 5.5").actionPerformed(null));
		TestWork.closeWindow(TestWork.dialog("Import-Art"));
		for (Window w : Window.getWindows()) {
			assertFalse("a closed question imports nothing", w instanceof JDialog && w.isVisible());
		}
	}

	@Test
	public void exportWritesWhatImportReadsBack() throws Exception {
		File ged = new File("sippe.ged");
		Files.write(ged.toPath(), GEDCOM.getBytes("ISO-8859-1"));
		FamilyTreeModel model = read(ged);
		File out = new File("export.ged");
		new GedcomExporter(frame).saveAs(model, out.getPath());
		String text = TestWork.read(out.getPath());
		// The exporter writes the day with two digits.
		assertTrue(text, text.contains("2 DATE 03 MAR 1901"));
		FamilyTreeModel again = read(out);
		assertEquals("Sippe", again.getName());
		// The re-imported model must pass the same checks as the original import.
		assertFamily(again);
	}
}
