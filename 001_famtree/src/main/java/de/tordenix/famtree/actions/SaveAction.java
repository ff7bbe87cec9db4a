/*
 * Saves the current model to the database, either under its present name or, in save-as mode,
 * under a new name entered in a dialog. Save-as compares the name case-insensitively with existing
 * trees and asks before overwriting one. Writing goes through doSaving, which clears the frame's
 * modified flag only after the saver succeeds; failures appear in an error dialog.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.SaveAsDialog;
import de.tordenix.famtree.persist.db.DefaultDatabaseLoader;
import de.tordenix.famtree.persist.db.DefaultDatabaseSaver;
import de.tordenix.famtree.utils.Log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class SaveAction extends AbstractAction {

  private static final long serialVersionUID = 1L;
  
  private static Logger logger = Log.getLogger(SaveAction.class);
  
  private AppFrame application;
  /**
   * Chosen at construction; true makes every trigger ask for a name.
   */
  private boolean saveAs;
  
  public SaveAction(final AppFrame application, final String text, final Icon icon) {
    this(application, false, text, icon);
  }
  
  public SaveAction(final AppFrame application, final boolean saveAs, final String text, final Icon icon) {
    super(text, icon);
    this.application = application;
    this.saveAs = saveAs;
    // This is the only place the action is switched off; a model present at construction leaves
    // the default enabled state.
    if (this.application.getModel() == null) {
      this.setEnabled(false);
    }
  }

  public void actionPerformed(ActionEvent e) {
    String treeName = this.application.getModel().getName();
    // A local copy lets an unnamed tree force save-as for this call without changing the field.
    boolean saveAs = this.saveAs;
    if ((treeName == null) ||  (treeName.equals(""))) {  //$NON-NLS-1$
      saveAs = true;
      treeName = "";
    }
    if (saveAs) {
      SaveAsDialog.initialize(this.application, "Speichern unter", "Bitte geben Sie einen neuen Stammbaumnamen an:", SaveAsDialog.SAVE_MODE);
      // The dialog is prefilled with "Kopie von " plus the current name; for an unnamed tree that
      // is just the prefix.
      String newTreeName = SaveAsDialog.showDialog(application,"Kopie von " + treeName);
      if (!newTreeName.trim().equals("")) {
        try {
          Tree alreadyExists = null;
          DefaultDatabaseLoader loader = new DefaultDatabaseLoader("org.hsqldb.jdbcDriver", Global.JDBC_URL, "sa", "");
          Tree[] trees = loader.getTrees();
          for (Tree tree : trees) {
            if (tree.getName().equalsIgnoreCase(newTreeName)) {
              alreadyExists = tree;
            }
          }
          if (alreadyExists != null) {
            // Only Yes overwrites; No or closing the dialog returns without saving, and the model
            // stays marked modified.
            int answer = this.askSaving();
            if (answer == JOptionPane.YES_OPTION) {
              this.doSaveAs(alreadyExists);
            }
          } else {
            this.doSaveAs(new Tree(newTreeName));
          }
        } catch (FamilyTreeException e1) {
          JOptionPane.showMessageDialog(application, e1.toString(), "Speicherfehler", JOptionPane.ERROR_MESSAGE);
        }        
      }
    } else {
      this.doSaving(this.application.getModel());
    }
  }
  
  private void doSaveAs(Tree tree) {
    // The chosen tree takes over the current tree's settings before replacing it in the model, so
    // a new or overwritten tree keeps them. The title is updated after saving and reads the new
    // name.
    tree.setSettings(application.getModel().getTree());
    application.getModel().setTree(tree);
    doSaving(application.getModel());
    application.setTitle("Family Tree - [" + application.getModel().getName() + "]");
    logger.debug("Model saved as " + tree.getName());
  }
  
  private void doSaving(FamilyTreeModel myModel) {
    try {
      DefaultDatabaseSaver saver = new DefaultDatabaseSaver("org.hsqldb.jdbcDriver", Global.JDBC_URL, "sa", "");
      saver.save(myModel);
      // Reached only if the save threw nothing; on an error the modified flag stays set.
      this.application.setModified(false);
      this.application.repaint();
    } catch (FamilyTreeException e) {
      JOptionPane.showMessageDialog(application, e.toString(), "Speicherfehler", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  private int askSaving() {
    Object[] options = {"Ja", "Nein"};
    return JOptionPane.showOptionDialog(this.application, "Ein Stammbaum mit diesem Namen existiert bereits.\nMöchten Sie die vorhandenen Daten überschreiben?\n ","Stammbaum existiert", 
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, 
        options, options[0]);
  }
}
