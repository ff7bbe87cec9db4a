package de.tordenix.famtree;

import de.tordenix.famtree.actions.OpenAction;
import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.entities.ChildRelation;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.DrawPanel;
import de.tordenix.famtree.persist.db.DefaultDatabaseSaver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** Test helper: the scratch working folder (Surefire's workingDirectory) and a small family. */
public final class TestWork {

	/**
	 * Only static helpers, so no instances.
	 */
	private TestWork() {
	}

	/** Removes the database of the scratch working folder, so the next start creates it anew. */
	public static void freshDatabase() {
		// The path is relative to the working directory, which is the scratch folder.
		delete(new File("database"));
	}

	public static void delete(File file) {
		// Contents go first because File.delete fails on a folder that is not empty. A missing
		// file yields null here and is skipped, and failed deletes are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	/** The action behind a menu entry, found by its German text, as the user reaches it. */
	public static Action menuAction(AppFrame frame, String menu, String... path) {
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			JMenu m = frame.getJMenuBar().getMenu(i);
			if (m.getText().equals(menu)) {
				return find(m, path, 0);
			}
		}
		throw new IllegalArgumentException(menu);
	}

	private static Action find(JMenu menu, String[] path, int level) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			// getItem gives null for separators and other entries that are not menu items.
			if (item != null && item.getText().equals(path[level])) {
				// Every entry but the last must be a submenu, or the cast fails.
				return (level == path.length - 1) ? item.getAction() : find((JMenu) item, path, level + 1);
			}
		}
		throw new IllegalArgumentException(path[level]);
	}

	/** Waits for the visible dialog with this title, as a user would see it. */
	public static JDialog dialog(String title) throws InterruptedException {
		// Polls 100 times at 100 ms, about ten seconds in all.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				// Only visible dialogs count, so a disposed dialog still listed by
				// Window.getWindows is skipped.
				if (w instanceof JDialog && w.isVisible() && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Runs an action of the program on the event thread, where a modal dialog may block it. */
	public static void later(Runnable run) {
		// Returns at once, so a modal dialog opened by the action blocks the event thread but not
		// the test.
		SwingUtilities.invokeLater(run);
	}

	/** All components of a kind inside a window, in layout order. */
	public static <T> List<T> all(Container root, Class<T> type) {
		List<T> list = new ArrayList<T>();
		// Searches depth first. A matching container is searched as well, so matches nested inside
		// it also appear.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				list.add(type.cast(c));
			}
			if (c instanceof Container) {
				list.addAll(all((Container) c, type));
			}
		}
		return list;
	}

	/** Clicks the button with this text or tool tip, as the user would. */
	public static void click(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class)) {
			// Icon-only buttons are found by their tool tip, and the first match wins.
			if (text.equals(b.getText().trim()) || text.equals(b.getToolTipText())) {
				// The click is only queued. The caller waits for its result with settle, dialog or
				// closed.
				later(() -> b.doClick());
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Double-clicks the first entry of the dialog's list, as the user would choose it. */
	public static int chooseFirst(Container root) throws Exception {
		JList<?> list = all(root, JList.class).get(0);
		// The size is read before the double click, which may close the dialog or change its list.
		int size = list.getModel().getSize();
		later(() -> {
			list.setSelectedIndex(0);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		settle();
		return size;
	}

	/** A right-click on the draw panel as X11 sends it: the popup trigger comes with the press, not the release. */
	public static void rightClick(AppFrame frame, int x, int y) throws Exception {
		DrawPanel panel = frame.getDrawPanel();
		// Press and release share one time stamp, as parts of one click.
		long now = System.currentTimeMillis();
		later(() -> {
			// The popup trigger flag is true on the press and false on the release. A panel
			// checking only the release would therefore show no menu.
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true,
					MouseEvent.BUTTON3));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON3));
		});
		settle();
	}

	/** Starts an export, chooses the file in its file chooser and waits until it is written. */
	public static void exportTo(Runnable start, String title, File file) throws Exception {
		later(start);
		JDialog dialog = dialog(title);
		JFileChooser chooser = all(dialog, JFileChooser.class).get(0);
		later(() -> {
			// Absolute, so the chooser's current folder does not matter.
			chooser.setSelectedFile(file.getAbsoluteFile());
			chooser.approveSelection();
		});
		closed(title);
		settle();
	}

	/** Closes a window with its close button in the title bar, as the user would. */
	public static void closeWindow(Window window) throws Exception {
		// WINDOW_CLOSING runs the window listeners and the default close operation, as the title
		// bar button does. Dispose would skip them.
		later(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		settle();
	}

	/** Waits until the dialog with this title is gone. */
	public static void closed(String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			boolean open = false;
			for (Window w : Window.getWindows()) {
				// Keeps scanning all windows, and any match keeps the wait going.
				open |= w instanceof JDialog && w.isVisible() && title.equals(((JDialog) w).getTitle());
			}
			if (!open) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("dialog still open: " + title);
	}

	/** Closes the main window and every dialog left open. */
	public static void closeAll() {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** Waits until the event thread has done all that is queued. */
	public static void settle() throws Exception {
		// Returns once everything queued before it has run. It must not be called on the event
		// thread itself, where invokeAndWait throws.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** A fresh database and a main window with the family saved and opened through Datei/Öffnen. */
	public static AppFrame openFamily() throws Exception {
		freshDatabase();
		AppFrame frame = new AppFrame();
		frame.setVisible(true);
		// The family is stored before opening, so the frame loads it from the database as
		// Datei/Öffnen would.
		new DefaultDatabaseSaver(Global.JDBC_DRIVER, Global.JDBC_URL, "sa", "").saveAs(family("Familie"), "Familie");
		((OpenAction) menuAction(frame, "Datei", "Öffnen...")).doOpen("Familie");
		return frame;
	}

	/** Father and mother as partners with one child; the mother's birth is year-only. */
	public static FamilyTreeModel family(String name) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
		FamilyTreeModel model = new FamilyTreeModel(new Tree(name));
		Member father = member(1, "Hans", "Muster", true, 10, 10);
		father.setBirthDate(f.parse("01.02.1950"));
		father.setExactBirthdate(true);
		Member mother = member(2, "Erika", "Muster", false, 200, 10);
		mother.setBirthDate(f.parse("01.01.1955"));
		mother.setExactBirthdate(false);
		// The child has no birth date.
		Member child = member(3, "Max", "Muster", true, 100, 200);
		PartnerRelation parents = new PartnerRelation(father, mother);
		// RelationTest expects this exact start to survive a cancelled edit.
		parents.setFrom(f.parse("05.06.1975"));
		parents.setExactFrom(true);
		model.add(father);
		model.add(mother);
		model.add(child);
		model.add(parents);
		model.add(new ChildRelation(parents, child));
		return model;
	}

	private static Member member(int id, String christian, String family, boolean sex, int x, int y) {
		Member m = new Member(christian, family, sex);
		m.setId(id);
		m.setGuiX(x);
		m.setGuiY(y);
		return m;
	}
}
