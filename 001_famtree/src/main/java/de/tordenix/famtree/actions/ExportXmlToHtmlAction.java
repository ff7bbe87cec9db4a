package de.tordenix.famtree.actions;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.persist.file.FamtreeXmlExporter;
import de.tordenix.famtree.persist.file.XmlToHtmlTransformer;
import de.tordenix.famtree.templates.Template;
import de.tordenix.famtree.utils.FileUtils;
import de.tordenix.famtree.utils.Log;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;

/**
 * Exports the current model as a FamTree XML file into a folder the user picks, then turns that
 * XML into an HTML project using the selected template.
 */
public class ExportXmlToHtmlAction extends AbstractAction {

  private static Logger logger = Log.getLogger(ExportXmlToHtmlAction.class);

  private static final long serialVersionUID = 1L;

  /**
   * Created on first use and reused by later exports.
   */
  private FamtreeXmlExporter exporter = null;
  private XmlToHtmlTransformer transformer;

  private AppFrame application;
  private JFileChooser fileChooser;

  public ExportXmlToHtmlAction(AppFrame application, String text, Icon icon) {

    super(text, icon);
    this.application = application;
    fileChooser = new JFileChooser();
  }

  public void actionPerformed(ActionEvent e) {

    // check for a valid template
    if ("".equals(application.getOptions().get("TEMPLATE_NOW"))) {
      JOptionPane.showMessageDialog(application,
          "Bitte wählen Sie eine gültige Vorlage\n" + "für das HTML-Projekt aus\n" + "(Menüpunkt \"Extras/Optionen\").\n ", "Keine Vorlage gefunden",
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    String name = application.getModel().getName();
    File destination = new File(application.getCurrentDirectory());

    // selection folder
    fileChooser.setDialogTitle("HTML-Projekt \"" + name + "\" erzeugen in...");
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    // The stored directory is preset only if it still exists as a directory.
    if (destination.exists() && destination.isDirectory()) 
      fileChooser.setCurrentDirectory(destination);

    // show file chooser dialog
    if (fileChooser.showSaveDialog(application) == JFileChooser.APPROVE_OPTION) {
      
  	  // export directory chosen by user
      destination = fileChooser.getSelectedFile();
      // Remembered as the starting folder for the next file dialog.
      application.setCurrentDirectory(destination.getAbsolutePath());
      
      // back up model because we will change it temporarily
      FamilyTreeModel originalModel = FamilyTreeModel.deepCopy(application.getModel());

      // The model is replaced temporarily while exporting. The finally block restores the deep
      // copy on every path, including the return statements in the catch blocks.
      try {
        // instantiate Famtree XML exporter
        if (exporter == null)
          exporter = new FamtreeXmlExporter(application, false);

        // configure exporter
        exporter.setExportImages(true);

        int option = application.getOptions().getInt("CLEAR_FOLDER", Global.ASK);
        // With ALWAYS the folder is cleared without asking, and with ASK (also the default when
        // unset) only after a "Ja". Any other value leaves the folder untouched. Clearing happens
        // before the XML is written, so the new export is never deleted.
        if (option == Global.ALWAYS || (option == Global.ASK && askClean() == JOptionPane.YES_OPTION)) {
          FileUtils.cleanDirectory(destination);
        }

        // export complete data as XML file in the chosen project folder
        String famtreeXml = destination.getAbsolutePath() + Global.FILESEP + FileUtils.getValidFilename(name) + ".xml";
        logger.debug("FamTree XML: " + famtreeXml);
        exporter.saveAs(application.getModel(), famtreeXml);

        // instantiate HTML template
        String templateFile = application.getOptions().get("TEMPLATE_DIR") + Global.FILESEP + application.getOptions().get("TEMPLATE_NOW");
        logger.debug("Template File: " + templateFile);
        Template template = new Template(templateFile);

        // set exported model into AppFrame
        application.setModel(exporter.getExportedModel());
        application.visualizeModel(application.isModified());

        // transform
        transformer = new XmlToHtmlTransformer(application);

        // transformer runs as its own thread
        transformer.setProject(template, famtreeXml, destination);
        // The transformer runs on its own thread, so this method returns before the HTML is
        // written. The transformer is given the XML file path rather than the model, so restoring
        // the model in finally right afterwards does not pull its data away.
        Thread t = new Thread(transformer);
        t.start();

      } catch (FamilyTreeException ex) {

        JOptionPane.showMessageDialog(application, ex.toString(), "Exportfehler", JOptionPane.ERROR_MESSAGE);

      } catch (JDOMException ex) {

        JOptionPane.showMessageDialog(application, ex.toString() + "\nFalsches Vorlagenformat?", "Templatefehler", JOptionPane.ERROR_MESSAGE);
        return;

      } catch (IOException ex) {

        JOptionPane.showMessageDialog(application, ex.toString() + "\nKeine Vorlage vorhanden?", "Dateifehler", JOptionPane.ERROR_MESSAGE);
        return;

      } finally {

        // reset original model
        application.setModel(originalModel);
      }

    } // confirm selection
  }

  /**
   * Returns the index of the chosen button: 0 for "Ja", which equals YES_OPTION, and -1 if the
   * dialog is closed. "Nein" is preselected.
   */
  private int askClean() {

    Object[] options = new String[] { "Ja", "Nein" };
    return JOptionPane.showOptionDialog(application, "Vorhandene Dateien im Projektordner vor dem Export löschen?\n ",
        "Ordner leeren", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
  }

}
