/*
 * Tests restoring database backups, the options dialog and the image-reference check on the
 * inherited frame, plus the two PathUtils conversions. Backups are made by copying the current
 * database script and properties files into a backups folder, each with a day suffix. restoreDays
 * closes the tree, points BACKUP_DIR at that folder and opens the restore dialog, and restore then
 * picks a day and confirms. A DefaultDatabaseLoader on the same JDBC settings reads the trees
 * straight from the database to see what a restore did. The options dialog's controls are reached
 * by reading its private fields through reflection.
 */
package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.actions.CloseAction;
import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.persist.db.DefaultDatabaseLoader;
import de.tordenix.famtree.utils.JCheckBoxList;
import de.tordenix.famtree.utils.Log;
import de.tordenix.famtree.utils.PathUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

/** Jobs 29 to 31: restoring a backup, the options and the image-reference check. */
public class OptionsRestoreTest extends FamilyFixture {


	@SuppressWarnings("unchecked")
	private static <T> T field(Object dialog, String name) throws Exception {
		// getDeclaredField looks only at the dialog's own class, not its superclasses, and
		// renaming the field breaks the test with NoSuchFieldException.
		Field f = dialog.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(dialog);
	}

	private JDialog options() throws Exception {
		TestWork.later(() -> TestWork.menuAction(frame, "Extras", "Optionen...").actionPerformed(null));
		return TestWork.dialog("Optionen");
	}

	/**
	 * Opens the database with the driver and URL from Global as user sa, so it reads the database
	 * apart from the frame.
	 */
	private DefaultDatabaseLoader loader = new DefaultDatabaseLoader(Global.JDBC_DRIVER, Global.JDBC_URL, "sa", "");

	/** Backups of the current database under these days (yyyyMMdd) in the folder backups. */
	private File backups(String... days) throws Exception {
		File backups = new File("backups");
		// The folder is emptied first so that backups left by an earlier test do not appear in the
		// list of days.
		TestWork.delete(backups);
		backups.mkdirs();
		for (String day : days) {
			// Each day gets a copy of both the script and the properties file under its suffix;
			// together they make one backup.
			Files.copy(new File(Global.DATABASE_SCRIPT).toPath(), new File(backups, "ft.script." + day).toPath());
			Files.copy(new File(Global.DATABASE_PROPS).toPath(), new File(backups, "ft.properties." + day).toPath());
		}
		return backups;
	}

	/** Closes the tree, opens Extras/Wiederherstellen and returns the list of days. */
	private JComboBox<?> restoreDays() throws Exception {
		((CloseAction) TestWork.menuAction(frame, "Datei", "Schließen")).doClose();
		// Set after the tree is closed and before the dialog opens, so that the dialog lists the
		// folder built by backups.
		frame.getOptions().set("BACKUP_DIR", "backups");
		TestWork.later(() -> TestWork.menuAction(frame, "Extras", "Wiederherstellen...").actionPerformed(null));
		return TestWork.all(TestWork.dialog("Wiederherstellen"), JComboBox.class).get(0);
	}

	/** Restores the backup of this day, confirmed with Ja. */
	private void restore(JComboBox<?> days, String day) throws Exception {
		TestWork.later(() -> days.setSelectedItem(day));
		TestWork.click(TestWork.dialog("Wiederherstellen"), "Wiederherstellen");
		// Two steps: the Wiederherstellen button in the dialog, then Ja in the confirmation.
		TestWork.click(TestWork.dialog("Datensicherung wiederherstellen"), "Ja");
	}

	@Test
	public void restoreReplacesTheDatabaseWithTheBackup() throws Exception {
		// The days are passed out of order. After the current tree is deleted, the list from index
		// 1 on must show them newest first as dd.MM.yyyy, and restoring one must bring the tree
		// Familie back; item 0 is skipped.
		backups("20261201", "20261130", "20261203", "20261202", "20261129");
		loader.deleteTree(loader.getTrees()[0]);
		JComboBox<?> days = restoreDays();
		String order = "";
		for (int i = 1; i < days.getItemCount(); i++) {
			order += days.getItemAt(i) + " ";
		}
		assertEquals("newest first", "03.12.2026 02.12.2026 01.12.2026 30.11.2026 29.11.2026 ", order);
		restore(days, "01.12.2026");
		TestWork.closed("Wiederherstellen");
		assertEquals("Familie", loader.getTrees()[0].getName());
	}

	@Test
	public void failedRestoreIsReportedAndKeepsTheDatabase() throws Exception {
		File backups = backups("20261201");
		// The second day's script is a folder and its properties file a single byte. Restoring it
		// must fail with a report and leave the current database holding Familie.
		new File(backups, "ft.script.20261202").mkdirs();
		Files.write(new File(backups, "ft.properties.20261202").toPath(), new byte[] {1});
		restore(restoreDays(), "02.12.2026");
		TestWork.click(TestWork.dialog("Wiederherstellungsfehler"), "OK");
		TestWork.closed("Wiederherstellen");
		assertEquals("Familie", loader.getTrees()[0].getName());

		// A non-empty folder under the properties file's name plus .current blocks that name, so
		// the restore ends in the unexpected-error dialog. Because the tree was deleted
		// beforehand, an empty database shows the current one was not replaced.
		File blocked = new File(Global.DATABASE_PROPS + ".current");
		blocked.mkdirs();
		Files.write(new File(blocked, "x").toPath(), new byte[] {1});
		loader.deleteTree(loader.getTrees()[0]);
		restore(restoreDays(), "01.12.2026");
		TestWork.click(TestWork.dialog("Unerwarteter Fehler"), "OK");
		TestWork.closed("Wiederherstellen");
		// The folder is removed before the assertion so that later restores are not blocked.
		TestWork.delete(blocked);
		assertEquals("the renamed database stays in place", 0, loader.getTrees().length);
	}

	@Test
	public void optionsListTemplateConvertPathsAndResizeUndo() throws Exception {
		// The template folder lies two levels above the working directory, and the first list
		// entry must be the standard template.
		String templates = new File("../../templates").getCanonicalPath();
		frame.getOptions().set("TEMPLATE_DIR", templates);
		frame.getModel().getTree().setImageDir(new File("pictures").getAbsolutePath());
		JDialog dialog = options();
		JComboBox<?> list = field(dialog, "templates");
		assertTrue(list.getItemAt(0).toString().startsWith("Standard - "));
		JCheckBox debug = field(dialog, "debugLog");
		// The debug log follows the check box at once, before OK is pressed.
		TestWork.later(() -> debug.setSelected(true));
		TestWork.settle();
		assertTrue("debug log switched on at once", Log.isDebugLog());
		TestWork.later(() -> debug.setSelected(false));
		TestWork.settle();
		assertFalse(Log.isDebugLog());
		JCheckBox relative = field(dialog, "relativePaths");
		JComboBox<?> undo = field(dialog, "undoSteps");
		// With relative paths on, the image folder field must show pictures relative to the
		// working directory. After OK, the template folder must be stored relative as well,
		// together with the standard.ftd template and 5 undo steps.
		TestWork.later(() -> {
			relative.setSelected(true);
			undo.setSelectedItem(5);
		});
		TestWork.settle();
		assertEquals("pictures", ((JTextField) field(dialog, "srcDirImages")).getText());
		TestWork.click(dialog, "OK");
		TestWork.closed("Optionen");
		TestWork.settle();
		assertEquals("standard.ftd", frame.getOptions().get("TEMPLATE_NOW"));
		assertEquals("relative as well", "../../templates", frame.getOptions().get("TEMPLATE_DIR"));
		assertEquals("pictures", frame.getModel().getTree().getImageDir());
		assertTrue(frame.getModel().getTree().isRelativePaths());
		assertEquals(5, frame.getOptions().getInt("UNDOSTACK_SIZE"));

		// A template folder that holds no templates fills the list with a single prompt entry.
		frame.getOptions().set("TEMPLATE_DIR", "pictures");
		dialog = options();
		assertEquals("*** Bitte geben Sie einen gültigen Vorlagen-Ordner an ***",
				((JComboBox<?>) field(dialog, "templates")).getItemAt(0).toString());
	}

	@Test
	public void pathsAreRelativizedAndAbsolutized() {
		// absolutizePath trims its input: a blank gives an empty string, a relative name is joined
		// to the base, and an absolute path is kept. relativizePath climbs two levels from
		// /home/ft to reach /data.
		assertEquals("", PathUtils.absolutizePath("/home/ft", " "));
		assertEquals("/home/ft/bilder", PathUtils.absolutizePath("/home/ft", " bilder "));
		assertEquals("/data/bilder", PathUtils.absolutizePath("/home/ft", "/data/bilder"));
		assertEquals("../../data/bilder", PathUtils.relativizePath("/home/ft", "/data/bilder"));
		assertEquals("bilder", PathUtils.relativizePath("/home/ft", "/home/ft/bilder"));
	}

	@Test
	public void imageCheckFindsUnusedFilesAndMissingImages() throws Exception {
		// used.png is referenced and unused.png is not, missing.png is referenced but absent, and
		// album.png is a non-empty folder. The unused list therefore holds two entries, album.png
		// first and unused.png second.
		File pictures = new File("pictures");
		TestWork.delete(pictures);
		pictures.mkdirs();
		Files.write(new File(pictures, "used.png").toPath(), new byte[] {1});
		Files.write(new File(pictures, "unused.png").toPath(), new byte[] {1});
		new File(pictures, "album.png").mkdirs();
		Files.write(new File(pictures, "album.png/keep").toPath(), new byte[] {1});
		frame.getModel().getTree().setImageDir(pictures.getAbsolutePath());
		frame.getModel().getMember(1).setImages(new Image[] {new Image(1980, "used.png", "da", false),
			new Image(1980, "missing.png", "weg", false)});
		JDialog dialog = options();
		TestWork.click(dialog, "Bildreferenzen prüfen");
		JDialog check = TestWork.dialog("Bildreferenzen prüfen und bereinigen");
		JCheckBoxList unused = TestWork.all(check, JCheckBoxList.class).get(0);
		JCheckBoxList missing = TestWork.all(check, JCheckBoxList.class).get(1);
		assertEquals(2, unused.getModel().getSize());
		assertTrue(unused.getModel().getElementAt(1).getText().endsWith("unused.png"));
		assertEquals(1, missing.getModel().getSize());
		assertTrue(missing.getModel().getElementAt(0).getText().contains("missing.png"));

		// A single press on the entry must tick its check box.
		TestWork.later(() -> missing.dispatchEvent(new java.awt.event.MouseEvent(missing,
				java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, java.awt.event.MouseEvent.BUTTON1)));
		TestWork.settle();
		assertTrue("a click ticks the box", missing.getModel().getElementAt(0).isSelected());
		TestWork.click(check, "Markierte Referenzen löschen");
		TestWork.click(TestWork.dialog("Löschen bestätigen"), "Ja");
		TestWork.closed("Löschen bestätigen");
		TestWork.click(check, "Schließen");
		TestWork.closed(check.getTitle());
		// Both images share the year 1980, yet only the missing reference is removed.
		assertEquals("the image of the same year stays", 1, frame.getModel().getMember(1).getImages().length);
		assertEquals("used.png", frame.getModel().getMember(1).getImages()[0].getUrl());
		assertFalse(new File(pictures, "missing.png").exists());

		// The modified flag is reset so the second round can show that deleting files changes no
		// reference.
		frame.setModified(false);
		TestWork.click(dialog, "Bildreferenzen prüfen");
		check = TestWork.dialog("Bildreferenzen prüfen und bereinigen");
		JCheckBoxList files = TestWork.all(check, JCheckBoxList.class).get(0);
		TestWork.later(() -> {
			// Both unused entries are ticked. unused.png is deleted, while the album.png folder
			// cannot be deleted because it is not empty, so it stays listed.
			files.getModel().getElementAt(0).setSelected(true);
			files.getModel().getElementAt(1).setSelected(true);
		});
		TestWork.click(check, "Markierte Bilder löschen");
		TestWork.click(TestWork.dialog("Löschen bestätigen"), "Ja");
		TestWork.closed("Löschen bestätigen");
		TestWork.settle();
		assertFalse(new File(pictures, "unused.png").exists());
		assertEquals("a folder that cannot be deleted stays listed", 1, files.getModel().getSize());
		TestWork.click(check, "Schließen");
		TestWork.closed(check.getTitle());
		TestWork.settle();
		assertFalse("no reference deleted this time", frame.isModified());
	}
}
