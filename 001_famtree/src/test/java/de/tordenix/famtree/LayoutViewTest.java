/*
 * Drives layout and view features of the inherited frame through its menu actions and dialogs:
 * Auto Layout, normalizing, the person search list, the view check boxes, centering, zoom, raster
 * and the size dialog. Most tests compare member coordinates before and after an action; the
 * expected numbers rest on the fixture's members 1 to 3 and the tree's default sizes. Dialogs are
 * opened through TestWork.later, found by title, changed in another later call and followed by
 * TestWork.settle before asserting. Each dialog test also checks that cancelling or closing the
 * window leaves the model as it was.
 */
package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.entities.ChildRelation;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.gui.EditSizingDialog;
import de.tordenix.famtree.gui.SearchListDialog;
import de.tordenix.famtree.utils.RasterInfo;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/** Jobs 22 to 28: auto layout, search list, view switches, center, sizes, raster and zoom. */
public class LayoutViewTest extends FamilyFixture {


	@Test
	public void autoLayoutPutsGenerationsInRowsAndPartnersSideBySide() throws Exception {
		// Erika and Max are first pushed off their rows so the layout really has to move them.
		// Afterwards Hans and Erika must share a row 120 apart in x, Max must sit 100 below Hans,
		// and an undo step must be registered.
		Member hans = frame.getModel().getMember(1);
		Member erika = frame.getModel().getMember(2);
		Member max = frame.getModel().getMember(3);
		erika.setGuiY(300);
		max.setGuiY(5);
		TestWork.menuAction(frame, "Bearbeiten", "Auto Layout").actionPerformed(null);
		assertEquals(hans.getGuiY(), erika.getGuiY());
		assertEquals(120, Math.abs(hans.getGuiX() - erika.getGuiX()));
		assertEquals(hans.getGuiY() + 100, max.getGuiY());
		assertTrue(TestWork.menuAction(frame, "Bearbeiten", "Rückgängig").isEnabled());
	}

	/**
	 * Gives the member the surname Berg and the birth date at the start of the given year, then
	 * adds it to the model under the given id.
	 */
	private Member person(FamilyTreeModel model, int id, String name, boolean male, String birth) throws Exception {
		Member m = new Member(name, "Berg", male);
		m.setId(id);
		m.setBirthDate(new SimpleDateFormat("yyyy").parse(birth));
		model.add(m);
		return m;
	}

	@Test
	public void autoLayoutPutsTwoMarriedSiblingsNextToTheirPartners() throws Exception {
		// The ids differ from both the birth order and the add order (Otto 2, Berta 1, Paul 3,
		// Lena 9), so the layout cannot rely on either one to keep partners together.
		FamilyTreeModel model = new FamilyTreeModel(new Tree("Berg"));
		PartnerRelation grandparents = new PartnerRelation(person(model, 6, "Karl", true, "1920"), person(model, 8, "Anna", false, "1922"));
		PartnerRelation otto = new PartnerRelation(person(model, 2, "Otto", true, "1950"), person(model, 1, "Berta", false, "1952"));
		Member lena = person(model, 9, "Lena", false, "1960");
		PartnerRelation paul = new PartnerRelation(person(model, 3, "Paul", true, "1958"), lena);
		for (PartnerRelation pr : new PartnerRelation[] {grandparents, otto, paul}) {
			model.add(pr);
		}
		// Otto, Fritz and Lena are siblings under the grandparents, and Otto and Lena each have a
		// partner from outside the family; Paul and Lena's son Tim adds a third generation.
		for (Member child : new Member[] {otto.getMember1(), person(model, 7, "Fritz", true, "1955"), lena}) {
			model.add(new ChildRelation(grandparents, child));
		}
		model.add(new ChildRelation(paul, person(model, 5, "Tim", true, "1985")));
		frame.setModel(model);
		frame.visualizeModel(false);
		TestWork.menuAction(frame, "Bearbeiten", "Auto Layout").actionPerformed(null);
		// For both couples the partners must share a y, and no other member, a sibling included,
		// may sit on that row strictly between them in x.
		for (PartnerRelation pr : new PartnerRelation[] {otto, paul}) {
			Member a = pr.getMember1();
			Member b = pr.getMember2();
			assertEquals(a.getGuiY(), b.getGuiY());
			for (Member m : model.getMember()) {
				boolean between = m.getGuiY() == a.getGuiY() && m.getGuiX() > Math.min(a.getGuiX(), b.getGuiX())
						&& m.getGuiX() < Math.max(a.getGuiX(), b.getGuiX());
				assertFalse(m.getChristianName() + " between " + pr.toShortString(), between);
			}
		}
	}

	@Test
	public void normalizingTwiceLeavesTheTreeWhereItIs() throws Exception {
		// Normalizing shifts the tree so that member 1 is at (50, 50). A second call with the same
		// margins finds nothing left to shift, so member 2 keeps its x of 240.
		frame.getLayouter().normalizeTree(50, 50);
		assertEquals(50, frame.getModel().getMember(1).getGuiX());
		assertEquals(50, frame.getModel().getMember(1).getGuiY());
		frame.getLayouter().normalizeTree(50, 50);
		assertEquals(50, frame.getModel().getMember(1).getGuiX());
		assertEquals(240, frame.getModel().getMember(2).getGuiX());
	}

	@Test
	public void searchListFindsAndSelectsPerson() throws Exception {
		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Personensuche...").actionPerformed(null));
		JDialog search = TestWork.dialog("Personen/Such-Liste");
		// Text field 1 is Vorname in TestWork.all's component order, so reordering the dialog's
		// fields breaks this lookup.
		JTextField christianName = TestWork.all(search, JTextField.class).get(1);
		JTable table = TestWork.all(search, JTable.class).get(0);
		// A KEY_RELEASED event is dispatched after setText, and the filter is expected to run on
		// it.
		TestWork.later(() -> {
			christianName.setText("Ma");
			christianName.dispatchEvent(new KeyEvent(christianName, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		});
		TestWork.settle();
		// Of the fixture's members, only Max matches the first-name prefix Ma.
		assertEquals("filtered by Vorname", 1, table.getRowCount());
		TestWork.later(() -> table.setRowSelectionInterval(0, 0));
		TestWork.click(search, "Suchen");
		TestWork.closed("Personen/Such-Liste");
		TestWork.settle();
		assertEquals("Max", frame.getSingleSelectedMember().getChristianName());
		assertTrue(TestWork.menuAction(frame, "Ansicht", "Zentriere Person").isEnabled());

		// Second round: Schließen must close the list without changing the selection.
		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Personensuche...").actionPerformed(null));
		TestWork.click(TestWork.dialog("Personen/Such-Liste"), "Schließen");
		TestWork.closed("Personen/Such-Liste");
		TestWork.settle();
		assertEquals("cancel keeps the selection", "Max", frame.getSingleSelectedMember().getChristianName());

		// Third round: with Hans selected, the window is closed by its frame control. Afterwards
		// no SearchListDialog may still be displayable, so every closed list must be disposed.
		frame.resetSelectedMembers();
		frame.addSelectedMember(frame.getModel().getMember(1));
		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Personensuche...").actionPerformed(null));
		TestWork.closeWindow(TestWork.dialog("Personen/Such-Liste"));
		TestWork.settle();
		assertEquals("a closed window keeps the selection", "Hans", frame.getSingleSelectedMember().getChristianName());
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			assertFalse("closed search lists are released", w instanceof SearchListDialog && w.isDisplayable());
		}
	}

	@Test
	public void viewSwitchesCenterAndZoom() throws Exception {
		// Menu 2 is Ansicht, and its items 0 and 3 are the state-line and photo check boxes, so
		// these indices tie the test to the menu order.
		JMenu view = frame.getJMenuBar().getMenu(2);
		JCheckBoxMenuItem stateLine = (JCheckBoxMenuItem) view.getItem(0);
		JCheckBoxMenuItem photos = (JCheckBoxMenuItem) view.getItem(3);
		// Both clicks toggle from the fixture's state: the state line goes off, member images go
		// on, and the change marks the tree as modified.
		TestWork.later(() -> stateLine.doClick());
		TestWork.later(() -> photos.doClick());
		TestWork.settle();
		assertFalse(frame.isShowStateLine());
		assertTrue(frame.getModel().getTree().isShowMemberImage());
		assertTrue(frame.isModified());

		// Max is moved far out to (3000, 2000) and the model is redrawn, so centering on him has
		// to scroll the view origin beyond (2000, 1000).
		frame.getModel().getMember(3).setGuiX(3000);
		frame.getModel().getMember(3).setGuiY(2000);
		frame.visualizeModel(true);
		TestWork.settle();
		frame.addSelectedMember(frame.getModel().getMember(3));
		TestWork.menuAction(frame, "Ansicht", "Zentriere Person").actionPerformed(null);
		Point at = frame.getScrollPosition();
		assertTrue(at.toString(), at.x > 2000 && at.y > 1000);

		TestWork.menuAction(frame, "Ansicht", "Zoom", "  50%").actionPerformed(null);
		assertEquals(0.5f, frame.getScale(), 0.001);
		// Alles fits the whole tree into view. The value 3070 is Max's x plus the default member
		// width of 70 checked further down; scaled by the fit, it must stay within the content
		// pane's width, which forces a scale between 0.1 and 0.5.
		TestWork.menuAction(frame, "Ansicht", "Zoom", "Alles").actionPerformed(null);
		float fit = frame.getScale();
		assertTrue(String.valueOf(fit), fit > 0.1 && fit < 0.5);
		assertTrue(3070 * fit <= frame.getContentPane().getWidth());
	}

	@Test
	public void sizeAndRasterDialogsChangeTheTree() throws Exception {
		// Raster 50 with the second check box ticked must give RasterInfo(50, true, false) and
		// snap member 2 to x 200 and member 1 to x 0.
		TestWork.later(() -> TestWork.menuAction(frame, "Ansicht", "Raster...").actionPerformed(null));
		JDialog raster = TestWork.dialog("Raster");
		TestWork.later(() -> {
			TestWork.all(raster, JComboBox.class).get(0).setSelectedItem(50);
			TestWork.all(raster, JCheckBox.class).get(1).setSelected(true);
		});
		TestWork.click(raster, "OK");
		TestWork.closed("Raster");
		TestWork.settle();
		assertEquals(new RasterInfo(50, true, false), frame.getRasterInfo());
		assertEquals(200, frame.getModel().getMember(2).getGuiX());
		assertEquals(0, frame.getModel().getMember(1).getGuiX());

		// Überprüfen previews a person width of 100 and a spacing of 50, which moves member 2 to x
		// 300. Abbruch must take that preview back, returning member 2 to 200 and the width to 70.
		JDialog sizes = sizes(100, 50);
		TestWork.click(sizes, "Überprüfen");
		TestWork.settle();
		assertEquals(300, frame.getModel().getMember(2).getGuiX());
		TestWork.click(sizes, "Abbruch");
		TestWork.closed("Größe und Abstände");
		TestWork.settle();
		assertEquals("cancel takes the check back", 200, frame.getModel().getMember(2).getGuiX());
		assertEquals(70, frame.getModel().getTree().getMemberWidth());

		// OK applies the same values for good, so the 300 and the width of 100 remain.
		TestWork.click(sizes(100, 50), "OK");
		TestWork.closed("Größe und Abstände");
		TestWork.settle();
		assertEquals(100, frame.getModel().getTree().getMemberWidth());
		assertEquals(300, frame.getModel().getMember(2).getGuiX());

		// edited starts as true, so the assertion passes only if showDialog returns false for a
		// window closed by its frame control.
		boolean[] edited = {true};
		TestWork.later(() -> edited[0] = EditSizingDialog.showDialog(frame));
		TestWork.closeWindow(TestWork.dialog("Größe und Abstände"));
		TestWork.settle();
		assertFalse("a closed window is no OK", edited[0]);
	}

	/** Opens Größe & Abstände and sets the width of persons and the horizontal spacing. */
	private JDialog sizes(int width, int spacingX) throws Exception {
		TestWork.later(() -> TestWork.menuAction(frame, "Ansicht", "Größe & Abstände...").actionPerformed(null));
		JDialog sizes = TestWork.dialog("Größe und Abstände");
		TestWork.later(() -> {
			// By TestWork.all's order, slider 0 is the person width and slider 2 the horizontal
			// spacing. The settle that follows lets the value changes go through before the dialog
			// is returned.
			TestWork.all(sizes, JSlider.class).get(0).setValue(width);
			TestWork.all(sizes, JSlider.class).get(2).setValue(spacingX);
		});
		TestWork.settle();
		return sizes;
	}
}
