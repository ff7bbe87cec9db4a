package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.utils.RasterInfo;

import java.awt.Point;
import java.awt.event.KeyEvent;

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

	@Test
	public void searchListFindsAndSelectsPerson() throws Exception {
		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Personensuche...").actionPerformed(null));
		JDialog search = TestWork.dialog("Personen/Such-Liste");
		JTextField christianName = TestWork.all(search, JTextField.class).get(1);
		JTable table = TestWork.all(search, JTable.class).get(0);
		TestWork.later(() -> {
			christianName.setText("Ma");
			christianName.dispatchEvent(new KeyEvent(christianName, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		});
		TestWork.settle();
		assertEquals("filtered by Vorname", 1, table.getRowCount());
		TestWork.later(() -> table.setRowSelectionInterval(0, 0));
		TestWork.click(search, "Suchen");
		TestWork.closed("Personen/Such-Liste");
		TestWork.settle();
		assertEquals("Max", frame.getSingleSelectedMember().getChristianName());
		assertTrue(TestWork.menuAction(frame, "Ansicht", "Zentriere Person").isEnabled());

		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Personensuche...").actionPerformed(null));
		TestWork.click(TestWork.dialog("Personen/Such-Liste"), "Schließen");
		TestWork.closed("Personen/Such-Liste");
		TestWork.settle();
		assertEquals("cancel keeps the selection", "Max", frame.getSingleSelectedMember().getChristianName());
	}

	@Test
	public void viewSwitchesCenterAndZoom() throws Exception {
		JMenu view = frame.getJMenuBar().getMenu(2);
		JCheckBoxMenuItem stateLine = (JCheckBoxMenuItem) view.getItem(0);
		JCheckBoxMenuItem photos = (JCheckBoxMenuItem) view.getItem(3);
		TestWork.later(() -> stateLine.doClick());
		TestWork.later(() -> photos.doClick());
		TestWork.settle();
		assertFalse(frame.isShowStateLine());
		assertTrue(frame.getModel().getTree().isShowMemberImage());
		assertTrue(frame.isModified());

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
		TestWork.menuAction(frame, "Ansicht", "Zoom", "Alles").actionPerformed(null);
		float fit = frame.getScale();
		assertTrue(String.valueOf(fit), fit > 0.1 && fit < 0.5);
		assertTrue(3070 * fit <= frame.getContentPane().getWidth());
	}

	@Test
	public void sizeAndRasterDialogsChangeTheTree() throws Exception {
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

		JDialog sizes = sizes(100, 50);
		TestWork.click(sizes, "Überprüfen");
		TestWork.settle();
		assertEquals(300, frame.getModel().getMember(2).getGuiX());
		TestWork.click(sizes, "Abbruch");
		TestWork.closed("Größe und Abstände");
		TestWork.settle();
		assertEquals("cancel takes the check back", 200, frame.getModel().getMember(2).getGuiX());
		assertEquals(70, frame.getModel().getTree().getMemberWidth());

		TestWork.click(sizes(100, 50), "OK");
		TestWork.closed("Größe und Abstände");
		TestWork.settle();
		assertEquals(100, frame.getModel().getTree().getMemberWidth());
		assertEquals(300, frame.getModel().getMember(2).getGuiX());
	}

	/** Opens Größe & Abstände and sets the width of persons and the horizontal spacing. */
	private JDialog sizes(int width, int spacingX) throws Exception {
		TestWork.later(() -> TestWork.menuAction(frame, "Ansicht", "Größe & Abstände...").actionPerformed(null));
		JDialog sizes = TestWork.dialog("Größe und Abstände");
		TestWork.later(() -> {
			TestWork.all(sizes, JSlider.class).get(0).setValue(width);
			TestWork.all(sizes, JSlider.class).get(2).setValue(spacingX);
		});
		TestWork.settle();
		return sizes;
	}
}
