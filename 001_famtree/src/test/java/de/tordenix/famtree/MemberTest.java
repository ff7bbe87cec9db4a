package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.gui.EditMemberIdDialog;
import de.tordenix.famtree.utils.RasterInfo;

import java.awt.image.BufferedImage;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

/** Jobs 17 to 20: new person, deleting, selecting and moving persons, editing a person. */
public class MemberTest extends FamilyFixture {

	private SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");

	/** Fills the person dialog: Rufname, Name, Geboren, Gestorben. */
	private void fill(JDialog dialog, String christianName, String birth, String death) throws Exception {
		List<JTextField> fields = TestWork.all(dialog, JTextField.class);
		TestWork.later(() -> {
			fields.get(0).setText(christianName);
			fields.get(3).setText(birth);
			fields.get(6).setText(death);
		});
		TestWork.settle();
	}

	@Test
	public void newPersonNeedsSexAndNameAndTakesYearOnlyDate() throws Exception {
		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Neue Person...").actionPerformed(null));
		JDialog dialog = TestWork.dialog("Bearbeite \" \"");
		fill(dialog, "", "1990", "");
		TestWork.click(dialog, "OK");
		TestWork.click(TestWork.dialog("Daten unvollständig"), "OK");
		TestWork.click(dialog, "männlich");
		fill(dialog, "Moritz", "1990", "");
		TestWork.click(dialog, "OK");
		TestWork.closed(dialog.getTitle());
		TestWork.settle();

		Member moritz = frame.getModel().getMember(4);
		assertEquals("Moritz", moritz.getChristianName());
		assertTrue(moritz.getSex());
		assertEquals(date.parse("01.01.1990"), moritz.getBirthDate());
		assertFalse(moritz.isExactBirthdate());
		assertEquals(frame.getScrollPosition().x + 2, moritz.getGuiX());
		assertTrue(TestWork.menuAction(frame, "Bearbeiten", "Rückgängig").isEnabled());
	}

	@Test
	public void rightClickOnBackgroundOpensPopupAndNewPersonLandsThere() throws Exception {
		TestWork.rightClick(frame, 600, 400);
		assertTrue("background popup", frame.getBackgroundPopup().isVisible());
		TestWork.click(frame.getBackgroundPopup(), "Neue Person...");
		JDialog dialog = TestWork.dialog("Bearbeite \" \"");
		TestWork.click(dialog, "männlich");
		fill(dialog, "Moritz", "", "");
		TestWork.click(dialog, "OK");
		TestWork.closed(dialog.getTitle());
		TestWork.settle();
		assertEquals(600, frame.getModel().getMember(4).getGuiX());
		assertEquals(400, frame.getModel().getMember(4).getGuiY());
	}

	@Test
	public void editPersonReadsDatesAndDropsBadInputAndChangesId() throws Exception {
		Member max = frame.getModel().getMember(3);
		frame.addSelectedMember(max);
		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Bearbeiten...").actionPerformed(null));
		JDialog dialog = TestWork.dialog("Bearbeite \"Max Muster\"");
		fill(dialog, "Max", "24.12.1930", "31.02.2000");
		TestWork.click(dialog, "OK");
		TestWork.closed(dialog.getTitle());
		assertEquals(date.parse("24.12.1930"), max.getBirthDate());
		assertTrue(max.isExactBirthdate());
		assertNull("no such day", max.getDeathDate());

		TestWork.later(() -> EditMemberIdDialog.showDialog(frame, max));
		JDialog id = TestWork.dialog("ID ändern");
		TestWork.later(() -> TestWork.all(id, JTextField.class).get(0).setText("1"));
		TestWork.click(id, "OK");
		TestWork.closed("ID ändern");
		assertEquals(1, max.getId());
		assertEquals("Hans", frame.getModel().getMember(3).getChristianName());
	}

	@Test
	public void photoIsAssignedAndShownInOriginalSize() throws Exception {
		File pictures = new File("pictures");
		pictures.mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "hans.png"));
		frame.getModel().getTree().setImageDir(pictures.getAbsolutePath());
		Member hans = frame.getModel().getMember(1);
		frame.addSelectedMember(hans);
		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Bearbeiten...").actionPerformed(null));
		JDialog edit = TestWork.dialog("Bearbeite \"Hans Muster\"");
		TestWork.click(edit, "Bilder");
		JDialog photos = TestWork.dialog("Bilder für \"Hans Muster\" zuordnen");
		TestWork.click(photos, "...");
		JDialog choose = TestWork.dialog("Bild auswählen...");
		JFileChooser chooser = TestWork.all(choose, JFileChooser.class).get(0);
		TestWork.later(() -> {
			chooser.setSelectedFile(new File(pictures, "hans.png").getAbsoluteFile());
			chooser.approveSelection();
		});
		TestWork.closed(choose.getTitle());
		TestWork.settle();

		JLabel picture = (JLabel) TestWork.all(photos, JRadioButton.class).get(0).getParent();
		TestWork.later(() -> picture.dispatchEvent(new MouseEvent(picture, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false,
				MouseEvent.BUTTON1)));
		JDialog viewer = TestWork.dialog("Originalgröße");
		boolean original = false;
		for (JLabel label : TestWork.all(viewer, JLabel.class)) {
			original |= label.getIcon() != null && label.getIcon().getIconWidth() == 40;
		}
		assertTrue("picture in original size", original);
		TestWork.click(viewer, "OK");
		TestWork.closed("Originalgröße");
		TestWork.click(photos, "OK");
		TestWork.closed(photos.getTitle());
		TestWork.click(edit, "OK");
		TestWork.closed(edit.getTitle());
		assertEquals(1, hans.getImages().length);
		assertEquals("hans.png", hans.getImages()[0].getUrl());
	}

	@Test
	public void deleteSelectedPersonsAfterConfirmation() throws Exception {
		frame.addSelectedMember(frame.getModel().getMember(3));
		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Löschen").actionPerformed(null));
		TestWork.click(TestWork.dialog("Löschen bestätigen"), "Ja");
		TestWork.closed("Löschen bestätigen");
		TestWork.settle();
		assertEquals(2, frame.getModel().getMember().length);
		assertEquals(0, frame.getModel().getChildRelations().length);
		assertEquals(0, frame.getSelectedMembers().size());
	}

	private void mouse(int id, int x, int y) throws Exception {
		int mask = (id == MouseEvent.MOUSE_DRAGGED) ? InputEvent.BUTTON1_DOWN_MASK : 0;
		MouseEvent e = new MouseEvent(frame.getDrawPanel(), id, System.currentTimeMillis(), mask, x, y, 1, false,
				MouseEvent.BUTTON1);
		TestWork.later(() -> frame.getDrawPanel().dispatchEvent(e));
		TestWork.settle();
	}

	@Test
	public void selectAllAndDragPersonOntoTheRaster() throws Exception {
		TestWork.menuAction(frame, "Bearbeiten", "Alles markieren").actionPerformed(null);
		assertEquals(3, frame.getSelectedMembers().size());

		frame.setRasterInfo(new RasterInfo(25, true, true));
		mouse(MouseEvent.MOUSE_PRESSED, 600, 600);
		mouse(MouseEvent.MOUSE_RELEASED, 600, 600);
		assertEquals("a click beside the persons unselects", 0, frame.getSelectedMembers().size());

		mouse(MouseEvent.MOUSE_PRESSED, 110, 210);
		mouse(MouseEvent.MOUSE_DRAGGED, 120, 220);
		mouse(MouseEvent.MOUSE_DRAGGED, 170, 250);
		mouse(MouseEvent.MOUSE_RELEASED, 170, 250);
		Member max = frame.getModel().getMember(3);
		assertEquals(150, max.getGuiX());
		assertEquals(250, max.getGuiY());
		assertEquals("aligned when the raster was set", 0, frame.getModel().getMember(1).getGuiX());
		assertTrue(frame.isModified());
		TestWork.menuAction(frame, "Bearbeiten", "Alles markieren").actionPerformed(null);
		assertTrue("select all keeps the change", frame.isModified());
	}
}
