/*
 * Tests creating, editing, deleting, selecting and dragging persons, and assigning photos, on the
 * inherited frame with its members 1 to 3. Dialogs are reached through the menus under
 * TestWork.later, found by title and filled field by field by index. Helper methods wrap the
 * recurring steps: filling the person dialog, opening its photo dialog, picking a file through the
 * chooser and closing both dialogs in order. Photo tests set a pictures folder under the working
 * directory, holding a 40x30 PNG, as the tree's image folder. Throughout, OK must keep changes,
 * while Abbruch or closing the window must throw them away.
 */
package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.entities.Image;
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

/** Jobs 17 to 20: new person, deleting, selecting and moving persons, editing a person. */
public class MemberTest extends FamilyFixture {

	/**
	 * Builds the expected dates; a year-only input is expected to become the first day of that
	 * year.
	 */
	private SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");

	/** Fills the person dialog: Rufname, Name, Geboren, Gestorben. */
	private void fill(JDialog dialog, String christianName, String birth, String death) throws Exception {
		// In TestWork.all's order, indices 0, 3 and 6 are Rufname, Geboren and Gestorben, so any
		// change to the dialog's field layout shifts them.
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
		// The first OK comes with no sex and no name and must bring up the incomplete-data
		// message. After männlich is ticked and a name given, the second OK closes the dialog.
		fill(dialog, "", "1990", "");
		TestWork.click(dialog, "OK");
		TestWork.click(TestWork.dialog("Daten unvollständig"), "OK");
		TestWork.click(dialog, "männlich");
		fill(dialog, "Moritz", "1990", "");
		TestWork.click(dialog, "OK");
		TestWork.closed(dialog.getTitle());
		TestWork.settle();

		// The new person gets id 4, after the fixture's three. Its year-only birth is stored as
		// the first of January with the exact flag cleared, and its x lies two pixels right of the
		// scroll position.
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
		// A right click at (600, 400) on the background opens the popup, and the person created
		// from it must be placed exactly at that point.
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
		// 31.02.2000 is no real day, so the death date must end up null and not roll over into
		// March. The valid birth date is stored with the exact flag set.
		fill(dialog, "Max", "24.12.1930", "31.02.2000");
		TestWork.click(dialog, "OK");
		TestWork.closed(dialog.getTitle());
		assertEquals(date.parse("24.12.1930"), max.getBirthDate());
		assertTrue(max.isExactBirthdate());
		assertNull("no such day", max.getDeathDate());

		// Hans already holds id 1. Giving it to Max swaps the two: Max gets 1 and Hans is found
		// under 3 afterwards.
		TestWork.later(() -> EditMemberIdDialog.showDialog(frame, max));
		JDialog id = TestWork.dialog("ID ändern");
		TestWork.later(() -> TestWork.all(id, JTextField.class).get(0).setText("1"));
		TestWork.click(id, "OK");
		TestWork.closed("ID ändern");
		assertEquals(1, max.getId());
		assertEquals("Hans", frame.getModel().getMember(3).getChristianName());
	}

	/** The folder of large pictures with hans.png in it, set as the tree's image folder. */
	private File pictures() throws Exception {
		// The folder is relative to the working directory. mkdirs leaves an existing folder alone,
		// and the 40x30 PNG is rewritten on every call.
		File pictures = new File("pictures");
		pictures.mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "hans.png"));
		frame.getModel().getTree().setImageDir(pictures.getAbsolutePath());
		return pictures;
	}

	/** Opens Bearbeiten for the person and then its photos; returns the person and the photo dialog. */
	private JDialog[] editPhotos(Member m) throws Exception {
		frame.resetSelectedMembers();
		frame.addSelectedMember(m);
		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Bearbeiten...").actionPerformed(null));
		JDialog edit = TestWork.dialog("Bearbeite \"" + m.toShortString() + "\"");
		TestWork.click(edit, "Bilder der Person zuordnen");
		// Element 0 is the person dialog and element 1 the photo dialog opened from it; both
		// titles carry the person's short string.
		return new JDialog[] {edit, TestWork.dialog("Bilder für \"" + m.toShortString() + "\" zuordnen")};
	}

	/** Chooses a picture with the "..." of the empty place behind the photos. */
	private void choose(JDialog photos, File file) throws Exception {
		List<JButton> buttons = TestWork.all(photos, JButton.class);
		// Keeps only the ... buttons. The last of them belongs to the empty place after the
		// existing photos, so choosing through it appends a picture.
		buttons.removeIf(b -> !"...".equals(b.getText()));
		TestWork.later(() -> buttons.get(buttons.size() - 1).doClick());
		JDialog choose = TestWork.dialog("Bild auswählen...");
		JFileChooser chooser = TestWork.all(choose, JFileChooser.class).get(0);
		TestWork.later(() -> {
			// Sets and approves the file directly on the chooser, then waits until the chooser
			// dialog has closed.
			chooser.setSelectedFile(file.getAbsoluteFile());
			chooser.approveSelection();
		});
		TestWork.closed(choose.getTitle());
		TestWork.settle();
	}

	/** Ends the photo dialog with this button and the person dialog with OK. */
	private void close(JDialog[] dialogs, String photoButton) throws Exception {
		// The photo dialog sits on top of the person dialog and is closed first; only then is OK
		// clicked on the person dialog.
		TestWork.click(dialogs[1], photoButton);
		TestWork.closed(dialogs[1].getTitle());
		TestWork.click(dialogs[0], "OK");
		TestWork.closed(dialogs[0].getTitle());
	}

	@Test
	public void photoIsAssignedAndShownInOriginalSize() throws Exception {
		File pictures = pictures();
		Member hans = frame.getModel().getMember(1);
		JDialog[] dialogs = editPhotos(hans);
		JDialog photos = dialogs[1];
		choose(photos, new File(pictures, "hans.png"));

		// The picture label is the parent of the first radio button. A press with click count 2 at
		// (5, 5) on it must open the original-size viewer, which shows a 40 pixel wide icon.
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
		close(dialogs, "OK");
		// The stored URL is the file name relative to the image folder, not the absolute path.
		assertEquals(1, hans.getImages().length);
		assertEquals("hans.png", hans.getImages()[0].getUrl());
	}

	@Test
	public void photoCancelLeavesFavoriteOrderAndPhotosAsTheyWere() throws Exception {
		File pictures = pictures();
		Member hans = frame.getModel().getMember(1);
		// Photo a starts as the favourite. Three rounds each end with Abbruch and must all be
		// undone: making b the favourite, moving the first photo right, and adding a new picture.
		hans.setImages(new Image[] {new Image(1, "a.png", "A", true), new Image(2, "b.png", "B", false)});
		JDialog[] dialogs = editPhotos(hans);
		JRadioButton second = TestWork.all(dialogs[1], JRadioButton.class).get(1);
		TestWork.later(() -> second.doClick());
		close(dialogs, "Abbruch");
		assertTrue(hans.getImages()[0].isFavorite());
		assertFalse("one favorite only", hans.getImages()[1].isFavorite());

		dialogs = editPhotos(hans);
		TestWork.click(dialogs[1], "Nach rechts verschieben");
		close(dialogs, "Abbruch");
		assertEquals("a.png", hans.getImages()[0].getUrl());

		dialogs = editPhotos(hans);
		choose(dialogs[1], new File(pictures, "hans.png"));
		close(dialogs, "Abbruch");
		assertEquals(2, hans.getImages().length);
	}

	@Test
	public void photoMoveKeepsTypedCommentAndChosenSubfolder() throws Exception {
		File album = new File(pictures(), "alben");
		album.mkdirs();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", new File(album, "max.png"));
		Member hans = frame.getModel().getMember(1);
		hans.setImages(new Image[] {new Image(1, "a.png", "A", true), new Image(2, "b.png", "B", false)});
		JDialog[] dialogs = editPhotos(hans);
		// Text field 1 is the comment of the first photo, and the typed comment must travel with
		// that photo when it moves right. After OK, b is first, the photo at index 1 carries
		// Hochzeit, and the picture from the subfolder is appended as alben/max.png.
		JTextField comment = TestWork.all(dialogs[1], JTextField.class).get(1);
		TestWork.later(() -> comment.setText("Hochzeit"));
		TestWork.click(dialogs[1], "Nach rechts verschieben");
		TestWork.settle();
		choose(dialogs[1], new File(album, "max.png"));
		close(dialogs, "OK");
		assertEquals("b.png", hans.getImages()[0].getUrl());
		assertEquals("Hochzeit", hans.getImages()[1].getComment());
		assertEquals("alben/max.png", hans.getImages()[2].getUrl());
	}

	@Test
	public void closingThePersonWindowDropsTheEdit() throws Exception {
		File pictures = pictures();
		frame.addSelectedMember(frame.getModel().getMember(3));
		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Bearbeiten...").actionPerformed(null));
		// First an unchanged OK on Max; then a new-person dialog closed by its frame control must
		// not add a member.
		TestWork.click(TestWork.dialog("Bearbeite \"Max Muster\""), "OK");
		TestWork.closed("Bearbeite \"Max Muster\"");

		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Neue Person...").actionPerformed(null));
		TestWork.closeWindow(TestWork.dialog("Bearbeite \" \""));
		assertEquals("no new person", 3, frame.getModel().getMember().length);

		Member hans = frame.getModel().getMember(1);
		JDialog[] dialogs = editPhotos(hans);
		choose(dialogs[1], new File(pictures, "hans.png"));
		// OK in the photo dialog alone is not final: closing the person window afterwards must
		// take the picture back and leave Hans with no images.
		TestWork.click(dialogs[1], "OK");
		TestWork.closed(dialogs[1].getTitle());
		TestWork.closeWindow(dialogs[0]);
		assertEquals("photos taken back", 0, hans.getImages().length);
	}

	@Test
	public void deleteSelectedPersonsAfterConfirmation() throws Exception {
		// Deleting Max must also remove his child relation and empty the selection.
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
		// Only drag events carry the button-1 down mask, as a real drag would; press and release
		// carry none.
		int mask = (id == MouseEvent.MOUSE_DRAGGED) ? InputEvent.BUTTON1_DOWN_MASK : 0;
		MouseEvent e = new MouseEvent(frame.getDrawPanel(), id, System.currentTimeMillis(), mask, x, y, 1, false,
				MouseEvent.BUTTON1);
		// Each event goes to the draw panel through TestWork.later and is followed by settle, so
		// its handler finishes before the next event is sent.
		TestWork.later(() -> frame.getDrawPanel().dispatchEvent(e));
		TestWork.settle();
	}

	@Test
	public void selectAllAndDragPersonOntoTheRaster() throws Exception {
		TestWork.menuAction(frame, "Bearbeiten", "Alles markieren").actionPerformed(null);
		assertEquals(3, frame.getSelectedMembers().size());

		// Setting a raster of 25 with both flags true already aligns the members, which is why
		// member 1 is at x 0 afterwards.
		frame.setRasterInfo(new RasterInfo(25, true, true));
		// A press and release at (600, 600), away from every person, clears the selection.
		mouse(MouseEvent.MOUSE_PRESSED, 600, 600);
		mouse(MouseEvent.MOUSE_RELEASED, 600, 600);
		assertEquals("a click beside the persons unselects", 0, frame.getSelectedMembers().size());

		// Pressing on Max at (110, 210) and dragging to (170, 250), a move of (60, 40), must leave
		// him at (150, 250) on the 25 raster.
		mouse(MouseEvent.MOUSE_PRESSED, 110, 210);
		mouse(MouseEvent.MOUSE_DRAGGED, 120, 220);
		mouse(MouseEvent.MOUSE_DRAGGED, 170, 250);
		mouse(MouseEvent.MOUSE_RELEASED, 170, 250);
		Member max = frame.getModel().getMember(3);
		assertEquals(150, max.getGuiX());
		assertEquals(250, max.getGuiY());
		assertEquals("aligned when the raster was set", 0, frame.getModel().getMember(1).getGuiX());
		assertTrue(frame.isModified());
		// Selecting all must not clear the modified flag.
		TestWork.menuAction(frame, "Bearbeiten", "Alles markieren").actionPerformed(null);
		assertTrue("select all keeps the change", frame.isModified());
	}
}
