/*
 * Drives the main window of the opened family through picture export, the exit steps and undo,
 * using the frame this class inherits. Picture tests write files into the working folder and read
 * them back with ImageIO. The exit test reaches private ExitAction steps by reflection and runs
 * them in the order save options, back up, clean up, because cleanup counts the backup just
 * written. The undo tests move member 3 along x, record each state with backupModel and walk back
 * and forth with the Bearbeiten menu actions or with an UndoStack directly.
 */
package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.actions.ExitAction;
import de.tordenix.famtree.actions.OpenAction;
import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.definitions.I18n;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.persist.db.Options;
import de.tordenix.famtree.persist.file.ImageWriter;
import de.tordenix.famtree.utils.UndoStack;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

import org.junit.Test;

/** Jobs 14, 15 and 16: the tree as a picture, the work done on exit, undo and redo. */
public class PictureExitUndoTest extends FamilyFixture {


	@Test
	public void treeIsSavedAsPictureInEachFormat() throws Exception {
		// JPG stands beside the lossless formats because only readability and size are checked, so
		// lossy compression cannot fail the test.
		for (String format : new String[] {"PNG", "BMP", "GIF", "JPG"}) {
			File file = new File("familie." + format.toLowerCase());
			// Deleting first keeps a file left from an earlier run from passing the read-back;
			// delete just returns false when nothing is there.
			file.delete();
			ImageWriter.writeImage(frame, format, file);
			BufferedImage image = ImageIO.read(file);
			assertNotNull(format, image);
			// The picture must match the preferred size of the draw panel, not its visible size,
			// so a small or scrolled window still gives the whole tree.
			assertEquals(format, frame.getDrawPanel().getPreferredSize().width, image.getWidth());
			assertEquals(format, frame.getDrawPanel().getPreferredSize().height, image.getHeight());
		}
	}

	@Test
	public void pictureDrawsMarkedRelationsInBlack() throws Exception {
		// Third menu, second item, reached by index, so this breaks if the menu order changes.
		JCheckBoxMenuItem active = (JCheckBoxMenuItem) frame.getJMenuBar().getMenu(2).getItem(1);
		// Both steps are queued on the event thread in this order, and settle waits for them
		// before the assertion.
		TestWork.later(() -> active.setSelected(true));
		// A left press at (20, 20) near the top left of the panel; the assertion below checks that
		// members are laid out and the active relation is shown.
		TestWork.later(() -> frame.getDrawPanel().dispatchEvent(new MouseEvent(frame.getDrawPanel(), MouseEvent.MOUSE_PRESSED,
				0, InputEvent.BUTTON1_DOWN_MASK, 20, 20, 1, false, MouseEvent.BUTTON1)));
		TestWork.settle();
		assertTrue(frame.getLayouter().getGuiMembers().length > 0 && frame.isShowActiveRelation());
		File file = new File("markiert.png");
		ImageWriter.writeImage(frame, "PNG", file);
		BufferedImage image = ImageIO.read(file);
		// Every pixel is scanned, and a single pure red one fails the test with its coordinates in
		// the message.
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				assertFalse(x + "," + y, image.getRGB(x, y) == Color.RED.getRGB());
			}
		}
	}

	/**
	 * Calls one private step of the Beenden action by name with the given options and returns its
	 * result, so only that step runs rather than the whole action; setAccessible lifts the private
	 * access.
	 */
	private Object exit(String step, Options options) throws Exception {
		Method m = ExitAction.class.getDeclaredMethod(step, Options.class);
		m.setAccessible(true);
		return m.invoke(TestWork.menuAction(frame, "Datei", "Beenden"), options);
	}

	/**
	 * Builds the date suffix of a backup that is monthsAgo months old, using the program's own
	 * backup pattern so the names match what the backup step writes; stamp(0) is today's suffix.
	 */
	private static String stamp(int monthsAgo) {
		GregorianCalendar day = new GregorianCalendar();
		day.add(Calendar.MONTH, -monthsAgo);
		return I18n.BACKUP_FORMAT.format(day.getTime());
	}

	@Test
	public void exitStoresOptionsBacksUpAndCleansOldBackups() throws Exception {
		// Starts from an empty folder so the file count at the end is exact.
		File backups = new File("backups");
		TestWork.delete(backups);
		backups.mkdirs();
		// Four old pairs, 1, 2, 3 and 14 months old; with today's backup there are five pairs
		// before cleanup.
		for (int months : new int[] {1, 2, 3, 14}) {
			new File(backups, "ft.properties." + stamp(months)).createNewFile();
			new File(backups, "ft.script." + stamp(months)).createNewFile();
		}
		Options options = frame.getOptions();
		options.set("BACKUP_DIR", backups.getPath());
		// Keep at most 12 months and at most 3 backups of each kind.
		options.set("DELETE_MONTHS", 12);
		options.set("DELETE_COUNT", 3);
		options.set("RECENT_FLAG", true);

		exit("doSaveOptions", options);
		// A new Options reads the values back from the database, proving the step stored them and
		// did not only keep them in memory.
		Options stored = new Options(Global.JDBC_DRIVER, Global.JDBC_URL, "sa", "");
		assertEquals("Familie", stored.get("RECENT_TREE"));
		assertEquals(3, stored.getInt("DELETE_COUNT"));
		assertEquals(frame.getCurrentDirectory(), stored.get("CURRENT_DIR"));

		// The backup step returns true on success and writes the script under today's stamp.
		assertTrue((Boolean) exit("doBackup", options));
		String script = TestWork.read("backups/ft.script." + stamp(0));
		// The copied script must hold the saved row for Max Muster.
		assertTrue(script.contains("INSERT INTO MEMBER VALUES(1,3,'Muster','Max'"));
		// Cleanup: the 14-month pair goes for its age, and of the four pairs left (0, 1, 2 and 3
		// months) only the newest three stay, so the 3-month pair goes as well.
		exit("doCleanup", options);
		assertFalse("older than 12 months", new File(backups, "ft.script." + stamp(14)).exists());
		assertFalse("beyond the count of 3", new File(backups, "ft.script." + stamp(3)).exists());
		assertFalse(new File(backups, "ft.properties." + stamp(3)).exists());
		assertTrue(new File(backups, "ft.script." + stamp(2)).exists());
		assertTrue(new File(backups, "ft.properties." + stamp(0)).exists());
		// Three pairs remain, 0, 1 and 2 months old, which is six files.
		assertEquals(6, backups.list().length);
	}

	@Test
	public void undoAndRedoWalkTheStates() throws Exception {
		Member max = frame.getModel().getMember(3);
		// Each backupModel records the current state, so the stack holds x 300 and then x 400
		// above the state at 100 that the second undo returns to.
		max.setGuiX(300);
		frame.backupModel();
		frame.getModel().getMember(3).setGuiX(400);
		frame.backupModel();
		// The first undo steps from the latest state, 400, back to 300.
		TestWork.menuAction(frame, "Bearbeiten", "Rückgängig").actionPerformed(null);
		assertEquals(300, frame.getModel().getMember(3).getGuiX());
		TestWork.menuAction(frame, "Bearbeiten", "Rückgängig").actionPerformed(null);
		assertEquals(100, frame.getModel().getMember(3).getGuiX());
		// Undo is disabled once the oldest state is reached.
		assertFalse(TestWork.menuAction(frame, "Bearbeiten", "Rückgängig").isEnabled());
		TestWork.menuAction(frame, "Bearbeiten", "Wiederholen").actionPerformed(null);
		assertEquals(300, frame.getModel().getMember(3).getGuiX());

		// A change recorded after an undo drops the states that redo could still have reached.
		frame.getModel().getMember(3).setGuiX(500);
		frame.backupModel();
		assertFalse("a new change cuts redo off", TestWork.menuAction(frame, "Bearbeiten", "Wiederholen").isEnabled());
	}

	@Test
	public void undoSizeOfTheOptionsCountsStepsAfterAStart() throws Exception {
		// The size is set before Familie is opened again, so the undo stack of the opened tree
		// uses 2.
		frame.getOptions().set("UNDOSTACK_SIZE", 2);
		((OpenAction) TestWork.menuAction(frame, "Datei", "Öffnen...")).doOpen("Familie");
		// Records three states, x 300, 400 and 500.
		for (int x = 300; x <= 500; x += 100) {
			frame.getModel().getMember(3).setGuiX(x);
			frame.backupModel();
		}
		Action undo = TestWork.menuAction(frame, "Bearbeiten", "Rückgängig");
		undo.actionPerformed(null);
		undo.actionPerformed(null);
		// Only two steps back are kept, 500 to 400 to 300, and the earlier states are gone.
		assertEquals("two steps back", 300, frame.getModel().getMember(3).getGuiX());
		assertFalse(undo.isEnabled());
	}

	@Test
	public void undoStackKeepsItsSizeAndResizes() {
		// A stack of size 3 fed 1 to 5 keeps only 3, 4 and 5, with 5 current, so undo gives 4,
		// then 3, then nothing.
		UndoStack stack = new UndoStack(3);
		for (int i = 1; i <= 5; i++) {
			stack.push(i);
		}
		assertEquals(4, stack.getUndoElement());
		assertEquals(3, stack.getUndoElement());
		assertFalse(stack.isUndoPossible());
		// Two redos go forward from 3 to 5 again.
		stack.getRedoElement();
		stack.getRedoElement();
		// Shrinking to 2 keeps the newest two, 4 and 5, so one undo to 4 is left and the next undo
		// returns null.
		stack.resize(2);
		assertEquals(4, stack.getUndoElement());
		assertFalse(stack.isUndoPossible());
		assertEquals(null, stack.getUndoElement());
	}
}
