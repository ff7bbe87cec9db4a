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
		Field f = dialog.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(dialog);
	}

	private JDialog options() throws Exception {
		TestWork.later(() -> TestWork.menuAction(frame, "Extras", "Optionen...").actionPerformed(null));
		return TestWork.dialog("Optionen");
	}

	@Test
	public void restoreReplacesTheDatabaseWithTheBackup() throws Exception {
		File backups = new File("backups");
		TestWork.delete(backups);
		backups.mkdirs();
		Files.copy(new File(Global.DATABASE_SCRIPT).toPath(), new File(backups, "ft.script.20261201").toPath());
		Files.copy(new File(Global.DATABASE_PROPS).toPath(), new File(backups, "ft.properties.20261201").toPath());
		DefaultDatabaseLoader loader = new DefaultDatabaseLoader(Global.JDBC_DRIVER, Global.JDBC_URL, "sa", "");
		loader.deleteTree(loader.getTrees()[0]);
		((CloseAction) TestWork.menuAction(frame, "Datei", "Schließen")).doClose();
		frame.getOptions().set("BACKUP_DIR", "backups");

		TestWork.later(() -> TestWork.menuAction(frame, "Extras", "Wiederherstellen...").actionPerformed(null));
		JDialog restore = TestWork.dialog("Wiederherstellen");
		JComboBox<?> days = TestWork.all(restore, JComboBox.class).get(0);
		assertEquals("01.12.2026", days.getItemAt(1));
		TestWork.later(() -> days.setSelectedIndex(1));
		TestWork.click(restore, "Wiederherstellen");
		TestWork.click(TestWork.dialog("Datensicherung wiederherstellen"), "Ja");
		TestWork.closed("Wiederherstellen");
		assertEquals("Familie", loader.getTrees()[0].getName());
	}

	@Test
	public void optionsListTemplateConvertPathsAndResizeUndo() throws Exception {
		String templates = new File("../../templates").getCanonicalPath();
		frame.getOptions().set("TEMPLATE_DIR", templates);
		frame.getModel().getTree().setImageDir(new File("pictures").getAbsolutePath());
		JDialog dialog = options();
		JComboBox<?> list = field(dialog, "templates");
		assertTrue(list.getItemAt(0).toString().startsWith("Standard - "));
		JCheckBox debug = field(dialog, "debugLog");
		TestWork.later(() -> debug.setSelected(true));
		TestWork.settle();
		assertTrue("debug log switched on at once", Log.isDebugLog());
		TestWork.later(() -> debug.setSelected(false));
		TestWork.settle();
		assertFalse(Log.isDebugLog());
		JCheckBox relative = field(dialog, "relativePaths");
		JComboBox<?> undo = field(dialog, "undoSteps");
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

		frame.getOptions().set("TEMPLATE_DIR", "pictures");
		dialog = options();
		assertEquals("*** Bitte geben Sie einen gültigen Vorlagen-Ordner an ***",
				((JComboBox<?>) field(dialog, "templates")).getItemAt(0).toString());
	}

	@Test
	public void pathsAreRelativizedAndAbsolutized() {
		assertEquals("", PathUtils.absolutizePath("/home/ft", " "));
		assertEquals("/home/ft/bilder", PathUtils.absolutizePath("/home/ft", " bilder "));
		assertEquals("/data/bilder", PathUtils.absolutizePath("/home/ft", "/data/bilder"));
		assertEquals("../../data/bilder", PathUtils.relativizePath("/home/ft", "/data/bilder"));
		assertEquals("bilder", PathUtils.relativizePath("/home/ft", "/home/ft/bilder"));
	}

	@Test
	public void imageCheckFindsUnusedFilesAndMissingImages() throws Exception {
		File pictures = new File("pictures");
		TestWork.delete(pictures);
		pictures.mkdirs();
		Files.write(new File(pictures, "used.png").toPath(), new byte[] {1});
		Files.write(new File(pictures, "unused.png").toPath(), new byte[] {1});
		frame.getModel().getTree().setImageDir(pictures.getAbsolutePath());
		frame.getModel().getMember(1).setImages(new Image[] {new Image(1980, "used.png", "da", false),
			new Image(1990, "missing.png", "weg", false)});
		JDialog dialog = options();
		TestWork.click(dialog, "Bildreferenzen prüfen");
		JDialog check = TestWork.dialog("Bildreferenzen prüfen und bereinigen");
		JCheckBoxList unused = TestWork.all(check, JCheckBoxList.class).get(0);
		JCheckBoxList missing = TestWork.all(check, JCheckBoxList.class).get(1);
		assertEquals(1, unused.getModel().getSize());
		assertTrue(unused.getModel().getElementAt(0).getText().endsWith("unused.png"));
		assertEquals(1, missing.getModel().getSize());
		assertTrue(missing.getModel().getElementAt(0).getText().contains("missing.png"));

		TestWork.later(() -> missing.dispatchEvent(new java.awt.event.MouseEvent(missing,
				java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, java.awt.event.MouseEvent.BUTTON1)));
		TestWork.settle();
		assertTrue("a click ticks the box", missing.getModel().getElementAt(0).isSelected());
		TestWork.click(check, "Markierte Referenzen löschen");
		TestWork.click(TestWork.dialog("Löschen bestätigen"), "Ja");
		TestWork.closed("Löschen bestätigen");
		TestWork.click(check, "Schließen");
		TestWork.closed(check.getTitle());
		assertEquals(1, frame.getModel().getMember(1).getImages().length);
		assertEquals("used.png", frame.getModel().getMember(1).getImages()[0].getUrl());
		assertFalse(new File(pictures, "missing.png").exists());
	}
}
