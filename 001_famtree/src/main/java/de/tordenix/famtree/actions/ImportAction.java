package de.tordenix.famtree.actions;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.IClickListener;
import de.tordenix.famtree.gui.SaveAsDialog;
import de.tordenix.famtree.persist.db.DefaultDatabaseLoader;
import de.tordenix.famtree.persist.file.FamtreeXmlImporter;
import de.tordenix.famtree.persist.file.FilesystemImporter;
import de.tordenix.famtree.persist.file.GedcomImporter;
import de.tordenix.famtree.utils.Log;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

/**
 * Imports FamTree XML or GEDCOM data, either as a new tree or added to the open model at a point
 * the user clicks. The click arrives through IClickListener.
 */
public class ImportAction extends AbstractAction implements IClickListener {

  /* constants and enums */
  private static final long serialVersionUID = 1L;
  private static Logger    logger = Log.getLogger(ImportAction.class);

  private static final boolean NEW = true;
  private static final boolean ADD = false;

  public enum Type { FAMTREE, GEDCOM; };

  private Type type;
  private FilesystemImporter importer = null;

  private AppFrame application;
  private JFileChooser fileChooser;
  private String fileExt;

  public ImportAction (Type type, AppFrame application, String text, Icon icon) {

    super(text, icon);
    this.type = type;
    this.application = application;
    fileChooser = new JFileChooser();

    // Both enum values are covered, so fileExt is set before the filter below uses it.
    switch (type) {
      case FAMTREE: fileExt = "xml"; break;
      case GEDCOM:  fileExt = "ged"; break;
    }
    
    fileChooser.setFileFilter(new FileNameExtensionFilter(fileExt.toUpperCase() + " Dateien", fileExt));
  }

  
  /**
   * No open model means a new tree. Otherwise YES adds to the current tree and NO starts a new
   * one, offering to save unsaved changes first. Closing either dialog or choosing cancel does
   * nothing.
   */
  public void actionPerformed(ActionEvent e) {
  
    if (application.getModel() == null) {
      
      prepareImport(NEW);
      
    } else {
      
      int answer = askNewOrAdd();

      if (answer == JOptionPane.YES_OPTION) {

        prepareImport(ADD);

      } else if (answer == JOptionPane.NO_OPTION) {

        if (application.isModified()) {

          answer = askSaving();

          if (answer == JOptionPane.YES_OPTION) {

            application.getSaveAction().actionPerformed(e);
            prepareImport(NEW);

          } else if (answer == JOptionPane.NO_OPTION) {

            prepareImport(NEW);

          }
        } else {

          prepareImport(NEW);
        }
      }
    }
    
  } // actionPerformed
  

  /**
   * Prepares the import for new models. In case of additive import
   * a position is chosen by the user.
   *
   */
  private void prepareImport(boolean newTree) {
    
    FamilyTreeModel model;

    try {

      if (readFile()) {

        if (newTree) {
   
          String treeName = importer.getTreeName();
          logger.debug("Importiere NEU aus Datei: " + treeName);
          // Stored trees are loaded only to detect name clashes, compared case-insensitively.
          DefaultDatabaseLoader loader = new DefaultDatabaseLoader("org.hsqldb.jdbcDriver", Global.JDBC_URL, "sa", "");
          Tree[] trees = loader.getTrees();

          // repeat until the tree name is accepted
          while (true) {

            boolean OK = true;
            Tree existingTree = null;
            // The scan does not stop at a match. If several stored names differ only in case, the
            // last one found is the one overwritten.
            for (Tree tree: trees) {
   
              if (tree.getName().equalsIgnoreCase(treeName)) {
                existingTree = tree;
                OK = false;
              }
            }
            // On a name clash, YES asks for a new name and loops to check it again, NO overwrites
            // the existing tree, and anything else cancels.
            if (!OK) { // neuer name gefordert
   
              int answer = askNewName(treeName);
              if (answer == JOptionPane.YES_OPTION) { // neuen namen angeben
   
                SaveAsDialog.initialize(application, "Neuer Stammbaum", 
                  "Bitte geben Sie einen neuen Stammbaumnamen an:", SaveAsDialog.NEW_MODE);
              
                treeName = SaveAsDialog.showDialog(application, null);
                // A blank name cancels the import. The trees array is not reloaded, so a new name
                // is checked against the same list.
                if (treeName.trim().equals(""))
                  return;
   
                // neuen namen erneut pruefen
                
              } else if (answer == JOptionPane.NO_OPTION) { // überschreiben gewählt
                
                // Tree überschreiben
                OK = true;
                
              } else { // abbruch
                
                return;
              }
            }
            if (OK) {
   
              if (existingTree == null) {
                
                existingTree = new Tree(treeName);
                logger.debug("... in neuen Stammbaum: " + treeName);
              
              } else {

                logger.debug("... überschreibe existierenden Stammbaum: " + existingTree.getName());
              }
   
              // When overwriting, the model is built on the existing Tree object, so the import
              // goes into that tree.
              model = new FamilyTreeModel(existingTree);
              application.setModel(model);
              application.setTitle("Family Tree - [" + existingTree.getName() + "]");
              doImport(model, null);
              application.notifyModelStateChanged();
              return;
            }
          }

        } else {

          // import additively
          logger.debug("Importiere ADDITIV!");
          // The additive import does not run here. It starts from consumeClick once the user
          // clicks into the draw panel.
          JOptionPane.showMessageDialog(application,
                                        "Nach dem Schließen dieser Information ...\n\n" +
                                        "Klicken Sie bitte an die Stelle, die als Ursprung\n" +
                                        "für den zu importierenden Baum dienen soll.\n \n" +
                                        "Der Import startet dann unverzüglich.",
                                        "Info...",
                                        JOptionPane.INFORMATION_MESSAGE);
            
          // register this action as a click listener for the first click into the tree view
          application.getDrawPanel().setClickListener(this);
        }
      }

    } catch (Exception ex) {

      // Any failure while reading the file, loading trees or importing ends the attempt with this
      // dialog.
      JOptionPane.showMessageDialog(application, ex.toString(), "Importfehler", JOptionPane.ERROR_MESSAGE);
    }
  }


  /**
   * Callback method from the DrawPanel in case of additive import.
   * When the user clicks the first time on the DrawPanel, this point
   * is used for the importer's load method.
   * 
   * @param evt Mouse event with the point where the user clicked on the DrawPanel.
   */
  public void consumeClick(MouseEvent evt) {
    
      // The listener is removed after the import, so only the first click imports. doImport
      // catches its own exceptions, so removal also happens after a failed import.
      doImport(application.getModel(), evt.getPoint());
      application.getDrawPanel().removeClickListener(this);
  }
  

  /**
   * Reads the import file from the filesystem.
   * 
   * @return true, if the user didn't cancel the dialog and the importer was initialized.
   * @throws FamilyTreeException on any errors.
   */
  private boolean readFile() throws FamilyTreeException {
    
    // working directory
    File workingDir = new File(application.getCurrentDirectory());
    
    fileChooser.setDialogTitle("Stammbaum importieren von...");
    fileChooser.setCurrentDirectory(workingDir);

    // show file chooser dialog
    if (fileChooser.showOpenDialog(application) == JFileChooser.APPROVE_OPTION) {
      
      // get new working directory chosen by user
      workingDir = fileChooser.getCurrentDirectory();
      application.setCurrentDirectory(workingDir.getAbsolutePath());
      
      // importer will open an input stream and read from it
      File file = fileChooser.getSelectedFile();

      // instantiate importer
      if (importer == null) {

        // Created once per action. The type never changes, so the reused importer always matches
        // it. init is called again for every file.
        switch (type) { 
          case FAMTREE: importer = new FamtreeXmlImporter(); break;
          case GEDCOM:  importer = new GedcomImporter();     break;
        }
      }
      
      // initialize the importer with the file
      try {
        application.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The cursor is reset in finally, even if init throws.
        return importer.init(file);
        
      } finally {        
        application.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      
    } else {
      
      return false;
    }
  }


  /**
   * Does the final import.
   */
  private void doImport(FamilyTreeModel model, Point at) {
    
    try {
      application.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // A new tree is placed at the origin with the additive flag off. The additive flag is set
      // only when a clicked point is given.
      if (at == null) {        
        // import into the model at default pos
        importer.load(model, new Point(0, 0), false);
        
      } else { // additive import
        // place imported tree at the clicked point
        importer.load(model, at, true);
      }
        
      application.visualizeModel(true);
      application.backupModel();
      
      // Automatic layout is applied only to GEDCOM imports and is on by default. The layout action
      // is called with a null event.
      if (type == Type.GEDCOM && application.getOptions().getBoolean("AUTO_LAYOUT", true)) {
        
        application.getLayoutAction().actionPerformed(null);
      }

    } catch (Exception ex) {
      
      JOptionPane.showMessageDialog(application, ex.toString(), "Importfehler", JOptionPane.ERROR_MESSAGE);
    
    } finally {
      
      application.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**  
   * @return JOptionPane.YES_OPTION for adding or
   *        JOptionPane.NO_OPTION  for new creation of models.
   */
  private int askNewOrAdd() {

    Object[] options = new String[] {"Zu vorhandenem Stammbaum zufügen",
                                     "Neuen Stammbaum anlegen"};
    // Index 0 (add) equals YES_OPTION and index 1 (new) equals NO_OPTION. Closing the dialog
    // returns -1.
    return JOptionPane.showOptionDialog(application,
                                        "Auf welche Art und Weise wollen Sie die Daten importieren?\n ",
                                        "Import-Art",
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        options,
                                        options[0]);
  }
  
  /**
   * @return JOptionPane.YES_OPTION for saving, NO_OPTION for 
   *         discarding changes and CANCEL for breaking.
   */
  private int askSaving() {
    
    Object[] options = new String[] {"Ja", "Nein", "Abbruch"};
    return JOptionPane.showOptionDialog(application,
                                        "Der Stammbaum wurde verändert.\n" +
                                          "Änderungen speichern?\n ",
                                        "Speichern",
                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        options,
                                        options[0]);
  }
  
  /**  
   * @return JOptionPane.YES_OPTION for typing a new name,
   *         JOptionPane.NO_OPTION  for overwriting the existing tree.
   */
  private int askNewName(String name) {

    Object[] options = new String[] {"Neuer Name", "Überschreiben", "Abbruch"};
    // The third button returns 2, which equals CANCEL_OPTION. prepareImport treats it like closing
    // the dialog, as a cancel.
    return JOptionPane.showOptionDialog(
                        application,
                        "Wichtiger Hinweis:\n \n\"" + name.toUpperCase() + "\"\n \n" + 
                        "Ein Stammbaum mit diesem Namen existiert bereits!\n \n" +
                        "Möchten Sie die vorhandenen Daten überschreiben?\n" + 
                        "oder einen neuen Stammbaumnamen wählen?\n ",
                        "Stammbaum existiert",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[0]);
  }
  
} // ImportAction
