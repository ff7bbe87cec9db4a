package de.tordenix.famtree.actions;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.definitions.I18n;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.persist.db.Options;
import de.tordenix.famtree.utils.FileUtils;
import de.tordenix.famtree.utils.Log;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Die Action, um die Verarbeitung zu beenden.
 * Eventuelle Modell-Änderungen werden nach Nutzerbestätigung
 * gesichert.
 *
 */
public class ExitAction extends AbstractAction {
    private static Logger logger = Log.getLogger(ExitAction.class);
    private static final long serialVersionUID = -1L;
    private AppFrame application;

    /**
     * Initialisierung der Datei-Action, beim Beenden
     * ggf. die Speicherabfrage einzublenden.
     *
     * @param application Hauptanwendung
     * @param text        Anzuzeigender Text im Menü
     * @param icon        Anzuzeigende Symbol im Menü
     */
    public ExitAction(AppFrame application, String text, Icon icon) {
        super(text, icon);
        this.application = application;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Cancel or closing the dialog matches neither branch, so the application keeps running.
        if (application.isModified()) {
            int answer = askSaving();
            if (answer == JOptionPane.YES_OPTION) {
                application.getSaveAction().actionPerformed(e);
                doExit();
            }
            else if (answer == JOptionPane.NO_OPTION) {
                doExit();
            }
        }
        else {
            doExit();
        }
    }

    /**
     * Ausführung des Programmendes: Fenster schließen, Optionen
     * sichern, Datensicherung samt Bereinigung durchführen und
     * die Anwendung beenden.
     */
    private void doExit() {
        // The frame is disposed first; its last size stays readable and is stored by
        // doSaveOptions.
        application.setVisible(false);
        application.dispose();

        Options options = application.getOptions();
        doSaveOptions(options);
        // Old backups are pruned only after a new backup has been written, so a failed backup
        // never costs older ones.
        if (doBackup(options)) {
            doCleanup(options);
        }
        System.exit(0);
    }

    /**
     * Abfrage, ob die Änderungen gesichert werden sollen.
     *
     * @return Nutzerauswahl, ob gesichert, nicht gesichert oder abgebrochen werden soll.
     */
    private int askSaving() {
        Object[] options = {"Ja", "Nein", "Abbruch"};
        return JOptionPane.showOptionDialog(
                application,
                "Das Modell wurde verändert.\nÄnderungen speichern?\n ",
                "Speichern", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);
    }

    /**
     * Sichere Änderungen an den Optionen auf Festplatte.
     *
     * @param options aktuelle Programmoptionen
     */
    private void doSaveOptions(Options options) {
        options.set("WINDOW_WIDTH", application.getSize().width - 1);
        options.set("WINDOW_HEIGHT", application.getSize().height);
        options.set("CURRENT_DIR", application.getCurrentDirectory());
        options.set("SHOW_RELATIONS", application.isShowActiveRelation());
        options.set("SHOW_STATE", application.isShowStateLine());
        options.set("SHOW_COMPLETE", application.isShowCompleteness());

        // The tree name is kept only when RECENT_FLAG is set and a model is loaded; otherwise the
        // stored value is overwritten with an empty string.
        String recentTree = "";
        if (options.getBoolean("RECENT_FLAG") && application.getModel() != null) {
            recentTree = application.getModel().getTree().getName();
        }
        options.set("RECENT_TREE", recentTree);

        logger.info(options);
        options.persist();
    }

    /**
     * Führe die Datensicherung aus.
     *
     * @param options aktuelle Programmoptionen
     * @return <code>true</code>, wenn die Sicherung erfolgreich war
     */
    private boolean doBackup(Options options) {
        File backupDir = new File(options.get("BACKUP_DIR"));

        // A missing backup directory, or one that is not a directory, means no backup and
        // therefore no cleanup.
        if (!backupDir.exists() || !backupDir.isDirectory()) {
            return false;
        }

        logger.debug("Backup nach: " + backupDir.getAbsolutePath());
        // Backup names are the source file name plus "." plus the BACKUP_FORMAT stamp. Cleanup
        // reads the text after the last '.', so the format must not contain a '.'.
        String datestamp = "." + I18n.BACKUP_FORMAT.format(new Date(System.currentTimeMillis()));
        try {
            File backupFile = new File(Global.DATABASE_PROPS);
            String backupSrc = backupDir.getAbsolutePath() + Global.FILESEP + backupFile.getName() + datestamp;
            // The properties file is copied before the script. If either copy throws, false is
            // returned even if the first copy succeeded.
            FileUtils.filecopy(backupFile, backupSrc, false);

            backupFile = new File(Global.DATABASE_SCRIPT);
            backupSrc = backupDir.getAbsolutePath() + Global.FILESEP + backupFile.getName() + datestamp;
            FileUtils.filecopy(backupFile, backupSrc, false);

            return true;
        }
        catch (IOException e) {
            logger.error(e);
            return false;
        }
    }

    /**
     * Führe Bereinigung von Sicherungen durch.
     * Abhängig vom Bereinigungsmodus wird das jeweilige Vorgehen gestartet.
     * Es wird sichergestellt, dass das Sicherungsverzeichnis noch existiert.
     *
     * @param options aktuelle Programmoptionen
     */
    private void doCleanup(Options options) {
        File backupDir = new File(options.get("BACKUP_DIR"));

        if (!backupDir.exists() || !backupDir.isDirectory()) {
            return;
        }

        // Integer.MIN_VALUE marks an unset mode. Both modes may run, age-based first and then
        // count-based on what remains.
        int deleteMonths = options.getInt("DELETE_MONTHS");
        if (deleteMonths != Integer.MIN_VALUE) {
            deleteMonths(backupDir, deleteMonths);
        }

        int deleteCount = options.getInt("DELETE_COUNT");
        if (deleteCount != Integer.MIN_VALUE) {
            deleteCount(backupDir, deleteCount);
        }
    }

    /**
     * Führe Löschen von Sicherungen, die älter
     * als die angegebenen Monate sind.
     *
     * @param backupDir Verzeichnis der Datensicherungen
     * @param months    Anzahl Monate
     */
    private void deleteMonths(File backupDir, int months) {
        GregorianCalendar fileDate = new GregorianCalendar();
        GregorianCalendar refDate = new GregorianCalendar();
        refDate.setTime(new Date(System.currentTimeMillis()));
        // For example, months = 6 moves the reference date six calendar months back from now;
        // older stamps are deleted.
        refDate.add(Calendar.MONTH, -months);
        logger.debug("Sicherungen löschen, wenn älter als " +
                             months + " Monate, ReferenzDatum ist: " + I18n.BACKUP_FORMAT.format(refDate.getTime()));

        // Every file in the directory is checked. One whose suffix fails to parse is logged and
        // kept. A name without '.' makes the whole path the candidate.
        for (File file : backupDir.listFiles()) {
            String       name = file.getAbsolutePath();
            String dateExtension = name.substring(name.lastIndexOf(".") + 1);

            try {
                fileDate.setTime(I18n.BACKUP_FORMAT.parse(dateExtension));
                if (fileDate.before(refDate)) {
                    logger.debug("Lösche " + name);
                    file.delete();
                }
            }
            catch (ParseException e) {
                logger.error(e);
            }
        }
    }

    /**
     * Lösche die ältesten Sicherungen, wenn die erlaubte
     * Anzahl gespeicherter Sicherungen überschritten wurde.
     * <p/>
     * Erstelle eine sortierte Liste der Datumsendungen gefundener
     * Sicherungen. Von dieser Liste werden so viele der ersten Einträge
     * gelöscht, wie die Anzahl die Vorgabe überschreitet.
     *
     * @param backupDir Verzeichnis der Datensicherungen
     * @param count     vorgegebene Anzahl aufzubewahrender Sicherungen
     */
    private void deleteCount(File backupDir, int count) {
        logger.debug("Sicherungen löschen, wenn mehr als " +
                             count + " Sicherungen");
        // The set merges the .properties and .script files with equal stamps, so one entry counts
        // one backup. Oldest-first order holds only if BACKUP_FORMAT sorts chronologically as
        // text.
        TreeSet<String> dateList = new TreeSet<String>();
        for (File file : backupDir.listFiles()) {
            String name = file.getAbsolutePath();
            String dateExtension = name.substring(name.lastIndexOf(".") + 1);
            try {
                I18n.BACKUP_FORMAT.parse(dateExtension);
                dateList.add(dateExtension);
            }
            catch (ParseException e) {
                logger.error(e);
            }
        }

        // For example, 12 stamps with count = 10 delete the first 2; count = 0 deletes every
        // backup.
        int deleteFirstCount = dateList.size() - count;
        if (deleteFirstCount > 0) {
            int  i = 0;
            File file;
            for (String dateExtension : dateList) {
                // Names are rebuilt from fixed base names and the stamp, not taken from the listed
                // files. The results of delete() are ignored.
                file = new File(backupDir.getAbsolutePath() + Global.FILESEP + "ft.properties" + "." + dateExtension);
                logger.debug("Lösche " + file);
                file.delete();
                file = new File(backupDir.getAbsolutePath() + Global.FILESEP + "ft.script" + "." + dateExtension);
                logger.debug("Lösche " + file);
                file.delete();
                if (++i >= deleteFirstCount) {
                    break;
                }
            }
        }
    }
}
