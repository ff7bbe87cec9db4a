/*
 * Lets the user replace the live database files with a dated backup taken from the configured
 * backup directory. showDialog builds a modal dialog and fills its combo box by scanning for
 * matching script and properties pairs. Picking an entry enables the restore button, which asks
 * for confirmation and then runs doRestore. doRestore moves the live files aside, copies the
 * backup over them and, if copying fails, tries to move the saved files back. The static
 * application and dialog fields are set by showDialog and used by the listeners and directory
 * lookups, so showDialog has to run first.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.definitions.I18n;
import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.utils.FileUtils;
import de.tordenix.famtree.utils.GBL;
import de.tordenix.famtree.utils.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class RestoreDialog extends JDialog implements ItemListener {
	private static final long		serialVersionUID		= 1L;
	private static Logger			logger					= Log.getLogger(RestoreDialog.class);
	private static AppFrame			application;
	private static RestoreDialog	dialog;
	/**
	 * Suffix added to the live database file names while a restore runs; files keep it only when
	 * both the copy and the move back fail.
	 */
	private static String			tempExtension			= ".current";

	private JComboBox<String>		availBackups;
	private JButton					okButton;

	/**
	 * Each call builds a fresh dialog and rescans the backup directory. Because the dialog is
	 * modal, setVisible(true) blocks until a button disposes it.
	 */
	public static void showDialog(AppFrame app) {
		Frame frame = JOptionPane.getFrameForComponent(app);
		application = app;
		dialog = new RestoreDialog(frame);
		dialog.setLocationRelativeTo(app);
		dialog.setResizable(false);
		dialog.setVisible(true);
	}

	private RestoreDialog(Frame frame) {
		super(frame, "Wiederherstellen", true);

		JButton cancelButton = new JButton("Abbruch");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		});

		okButton = new JButton("Wiederherstellen");
		// Stays disabled until itemStateChanged sees a real date selected.
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				restore(availBackups.getSelectedItem().toString());
				dialog.setVisible(false);
				dialog.dispose();
			}
		});

		// Enter triggers cancel rather than restore, so the destructive action needs an explicit
		// click.
		getRootPane().setDefaultButton(cancelButton);

		JLabel jlRestore = new JLabel("<html>Datensicherungen sind von den folgenden<br/>Tagen verfügbar:</html>");
		availBackups = new JComboBox<String>();
		availBackups.setPreferredSize(new Dimension(130, availBackups.getPreferredSize().height - 5));
		availBackups.setFont(availBackups.getFont().deriveFont(Font.PLAIN));
		// okButton must already exist here, because the combo box fires item events while
		// getAvailableBackups fills it.
		availBackups.addItemListener(this);
		getAvailableBackups();

		JPanel editPane = new JPanel();
		editPane.setBackground(Skin.BG_DIALOG_EDIT);
		editPane.setLayout(new GridBagLayout());

		GBL.set(editPane, jlRestore, 0, 0, 2, 1, 20, 10, 20, 10);
		GBL.set(editPane, availBackups, 0, 1, 1, 1, 0, 10, 30, 10);
		GBL.set(editPane, okButton, 1, 1, 1, 1, 0, 10, 30, 10);

		JPanel buttonPane = new JPanel();
		buttonPane.setBackground(Skin.BG_DIALOG_EDIT);
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPane.add(cancelButton);

		Container contentPane = getContentPane();
		contentPane.add(editPane, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Lists display dates for script files whose extension also has a properties file beside it;
	 * for example, ft.script.<ext> needs ft.properties.<ext>. The extension is parsed with
	 * BACKUP_FORMAT and shown in DATE_FORMAT, and restore reverses that conversion. Extensions
	 * that fail to parse are logged and skipped. If no pair qualifies, the box stays empty and
	 * restore can never be enabled.
	 */
	private void getAvailableBackups() {
		File directory = new File(application.getOptions().get("BACKUP_DIR"));
		if (directory.exists() && directory.isDirectory()) {
			logger.debug("Suche Backups in: " + directory.getAbsolutePath());
			String dateString, dateExtension;
			File file;
			boolean first = true;

			availBackups.removeAllItems();
			File[] tempFilellist = null;

			FilenameFilter scriptFilter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.startsWith("ft.script");
				}
			};

			tempFilellist = directory.listFiles(scriptFilter);
			Arrays.sort(tempFilellist);
			// Walks the name-sorted array from the end, so entries appear in descending file-name
			// order.
			for (int i = tempFilellist.length - 1; i > -1; i--) {
				file = tempFilellist[i];
				String name = file.getAbsolutePath();
				dateExtension = name.substring(name.lastIndexOf(".") + 1);

				// Backup-Dateien laden
				name = directory.getAbsolutePath() + Global.FILESEP + "ft.properties" + "." + dateExtension;
				File propfile = new File(name);
				if (propfile.exists()) {
					try {
						dateString = I18n.DATE_FORMAT.format(I18n.BACKUP_FORMAT.parse(dateExtension));
						logger.debug(dateExtension + " -> " + dateString);
						// The placeholder is inserted once at index 0, just before the first valid
						// backup; itemStateChanged relies on this position.
						if (first) availBackups.addItem("*** Bitte wählen ***");
						first = false;
						availBackups.addItem(dateString);
					} catch (ParseException e) {
						logger.error(e);
					}
				}
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent  e) {
		// Index 0 is the placeholder and -1 means an empty box, so only a real backup date enables
		// the button.
		okButton.setEnabled(availBackups.getSelectedIndex() > 0);
	}

	/**
	 * Converts the shown date back to the backup file extension by parsing with DATE_FORMAT and
	 * formatting with BACKUP_FORMAT. A parse error, or anything doRestore throws, is logged and
	 * shown as an error. Declining or closing the confirmation only shows a cancel notice.
	 */
	private void restore(String backupDate) {
		int answer = askSure(backupDate);
		if (answer == JOptionPane.YES_OPTION) {
			try {
				doRestore(I18n.BACKUP_FORMAT.format(I18n.DATE_FORMAT.parse(backupDate.toString())));
			} catch (Exception e) {
				logger.error(e);
				JOptionPane.showMessageDialog(this, e.toString(), "Wiederherstellungsfehler", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Wiederherstellung abgebrochen", "Abbruch",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Returns the index of the pressed button, so "Ja" at index 0 equals YES_OPTION. Closing the
	 * window returns CLOSED_OPTION, which restore treats as a refusal. "Nein" is preselected.
	 */
	private int askSure(String backupDate) {
		Object[] options = {"Ja", "Nein"};
		return JOptionPane.showOptionDialog(this,
				"Möchten Sie die aktuelle Datenbank wirklich\n"
						+ "durch die Datensicherung vom " + backupDate + " ersetzen?\n"
						+ "Die vorhandenen Daten werden bei dieser Aktion\n"
						+ "unwiederbringlich überschrieben!\n ",
				"Datensicherung wiederherstellen",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, // do not use a custom Icon
				options, // the titles of buttons
				options[1]); // default button title
	}

	/**
	 * The three steps run in fixed order: move the live files aside, copy the backup in, and move
	 * the saved files back if copying fails. The error text says whether the move back worked or
	 * where the old script still lies.
	 */
	private void doRestore(String dateExtension) {
		logger.info("Starte Wiederherstellung des Backups " + dateExtension);

		if (saveCurrentVersion()) {
			if (!runRestore(dateExtension)) {
				String state = restoreSavedVersion() ? "Die bisherige Datenbank bleibt erhalten."
						: "Die bisherige Datenbank liegt noch unter " + Global.DATABASE_SCRIPT + tempExtension + ".";
				JOptionPane.showMessageDialog(this, "Die Wiederherstellung ist fehlgeschlagen.\n" + state, "Wiederherstellungsfehler",
						JOptionPane.ERROR_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Unerwarteter Fehler beim Umbenennen\nBitte kontaktieren Sie den Autor.", "Unerwarteter Fehler",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Renames the properties file first, then the script. If the script rename fails, the
	 * properties rename is undone, so either both live files are set aside or neither is.
	 */
	private boolean saveCurrentVersion() {
		logger.debug("Sichere aktuelle Datenbank");
		try {
			if (!new File(Global.DATABASE_PROPS).renameTo(new File(Global.DATABASE_PROPS + tempExtension))) return false;
			if (new File(Global.DATABASE_SCRIPT).renameTo(new File(Global.DATABASE_SCRIPT + tempExtension))) return true;
			new File(Global.DATABASE_PROPS + tempExtension).renameTo(new File(Global.DATABASE_PROPS));
			return false;
		} catch (Exception e) {
			logger.error(e);
			return false;
		}
	}

	/**
	 * Copies the properties backup, then the script backup, over the live paths. The set-aside
	 * copies are deleted only after both copies finish without throwing. Returns false if the
	 * backup directory is missing or any step throws, which leaves the set-aside files for
	 * restoreSavedVersion.
	 */
	private boolean runRestore(String dateExtension) {
		logger.debug("Kopiere ausgewählte Datenbank-Version " + dateExtension);
		String name;
		File backupDir = new File(application.getOptions().get("BACKUP_DIR"));
		if (backupDir.exists() && backupDir.isDirectory()) {
			logger.debug("Restore \"" + dateExtension + "\" von: " + backupDir.getAbsolutePath());
			try {
				// Properties kopieren
				name = backupDir.getAbsolutePath();
				File restoreFile = new File(name + Global.FILESEP + "ft.properties" + "." + dateExtension);
				FileUtils.filecopy(restoreFile, Global.DATABASE_PROPS, false);
				// Script kopieren
				restoreFile = new File(name + Global.FILESEP + "ft.script" + "." + dateExtension);
				FileUtils.filecopy(restoreFile, Global.DATABASE_SCRIPT, false);

				new File(Global.DATABASE_PROPS + tempExtension).delete();
				new File(Global.DATABASE_SCRIPT + tempExtension).delete();
			} catch (Exception e) {
				logger.error(e);
				return false;
			}
			logger.debug("Restore erfolgreich!");
			return true;
		}
		return false;
	}

	private boolean restoreSavedVersion() {
		try {
			// Clears whatever the failed copy left at the live paths before renaming the saved
			// files back onto them.
			new File(Global.DATABASE_PROPS).delete();
			new File(Global.DATABASE_SCRIPT).delete();
			// The non-short-circuit & attempts both renames even when the first fails, and returns
			// true only if both succeed.
			return new File(Global.DATABASE_PROPS + tempExtension).renameTo(new File(Global.DATABASE_PROPS))
					& new File(Global.DATABASE_SCRIPT + tempExtension).renameTo(new File(Global.DATABASE_SCRIPT));
		} catch (Exception e) {
			logger.error(e);
			return false;
		}
	}

}
