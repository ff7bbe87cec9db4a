package de.tordenix.famtree.actions;

import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.persist.file.FamtreeXmlExporter;
import de.tordenix.famtree.persist.file.FilesystemExporter;
import de.tordenix.famtree.persist.file.GedcomExporter;
import de.tordenix.famtree.utils.FileUtils;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Aktion für den Export des Stammbaums in ein
 * alternatives Dateiformat.
 *
 */
public class ExportAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    AppFrame        application;
    private Type               type;
    private FilesystemExporter exporter       = null;
    private JFileChooser       fileChooser;
    private String             fileExt;

    /**
     * Konstruktor zur Initialisierung der abgeleiteten Klasse.
     * Erstellt eine FileChooser für den Exportdialog mit
     * Verzeichnisfilter auf Standarderweiterungen bezogen.
     *
     * @param type        Art des Exports {@link Type}
     * @param application Hauptanwendung
     * @param text        Anzuzeigender Text im Menü
     * @param icon        Anzuzeigendes Symbol im Menü
     */
    public ExportAction(Type type, AppFrame application, String text, Icon icon) {
        super(text, icon);
        this.type = type;
        this.application = application;

        fileChooser = new JFileChooser();
        switch (type) {
            case FAMTREE:
                fileExt = "xml";
                break;
            case GEDCOM:
                fileExt = "ged";
                break;
        }
        fileChooser.setFileFilter(new FileNameExtensionFilter(fileExt.toUpperCase() + " Dateien", fileExt));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        FamilyTreeModel model = application.getModel();
        chooseFileAndExport("Stammbaum ", model.getName(), model);
    }

    /**
     * Dialog zur Auswahl des Zieldatei (inkl. Pfad) für den Export.
     * Ausführung des Exports, wenn die Zieldatei ausgewählt wurde.
     *
     * @param what  Bezeichner für das, was exportiert wird.
     * @param name  Bezeichner für den Namen des, was exportiert wird.
     * @param model zu exportierendes Modell
     */
    protected void chooseFileAndExport(String what, String name, FamilyTreeModel model) {
        File workingDir = new File(application.getCurrentDirectory());
        fileChooser.setDialogTitle(what + "\"" + name + "\" exportieren nach...");
        fileChooser.setSelectedFile(new File(FileUtils.getValidFilename(name) + "." + fileExt));
        fileChooser.setCurrentDirectory(workingDir);

        if ((fileChooser.showSaveDialog(application)) == JFileChooser.APPROVE_OPTION) {
            workingDir = fileChooser.getCurrentDirectory();
            File file = fileChooser.getSelectedFile();
            application.setCurrentDirectory(workingDir.getAbsolutePath());

            try {
                switch (type) {
                    case FAMTREE:
                        exporter = new FamtreeXmlExporter(application, true);
                        break;
                    case GEDCOM:
                        exporter = new GedcomExporter(application);
                        break;
                }
                exporter.setExportImages(application.getOptions().getBoolean("EXPORT_IMG", true));
                exporter.saveAs(model, file.getAbsolutePath());
            }
            catch (FamilyTreeException e1) {
                JOptionPane.showMessageDialog(application, e1.toString(), "Exportfehler", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Art des Exports.
     */
    public static enum Type {
        FAMTREE, GEDCOM
    }
}
