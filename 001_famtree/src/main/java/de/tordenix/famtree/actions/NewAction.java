/*
 * Starts a fresh family tree under a name the user enters. Unsaved changes first prompt Yes
 * (save), No (discard) or Cancel, and only the first two reach the naming dialog. The name is
 * compared case-insensitively with the trees in the database, and an existing tree may be reused
 * after confirmation. doNew installs a new model built from the tree and resets title, view, undo
 * stack and backup.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.SaveAsDialog;
import de.tordenix.famtree.persist.db.DefaultDatabaseLoader;
import de.tordenix.famtree.utils.Log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class NewAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  private static Logger logger = Log.getLogger(NewAction.class);
  
  private AppFrame application;
  
  public NewAction(final AppFrame application, final String text, final Icon icon) {
    super(text, icon);
    this.application = application;
  }

  public void actionPerformed(ActionEvent e) {
    if (this.application.isModified()) {
      int answer = this.askSaving();
      // Yes runs the frame's save action before the naming dialog; Cancel or closing the prompt
      // matches no branch, so nothing happens.
      if (answer == JOptionPane.YES_OPTION) {
        this.application.getSaveAction().actionPerformed(e);
        this.askForNew();
      } else if (answer == JOptionPane.NO_OPTION) {
        this.askForNew();
      }
    } else {
      this.askForNew();
    }
  }
  
  private void askForNew() {
    SaveAsDialog.initialize(application, "Neuer Stammbaum", "Bitte geben Sie einen neuen Stammbaumnamen an:", SaveAsDialog.NEW_MODE);
    String newTreeName = SaveAsDialog.showDialog(this.application,null);
    if (!newTreeName.trim().equals("")) {
      try {
        Tree alreadyExists = null;
        DefaultDatabaseLoader loader = new DefaultDatabaseLoader("org.hsqldb.jdbcDriver", Global.JDBC_URL, "sa", "");
        Tree[] trees = loader.getTrees();
        // The loop does not stop at a hit, so if several stored names are equal ignoring case,
        // such as "Meier" and "MEIER", the last one in the array is reused.
        for (Tree tree : trees) {
          if (tree.getName().equalsIgnoreCase(newTreeName)) {
            alreadyExists = tree;
          }
        }
        if (alreadyExists != null) {
          int answer = this.askOverwrite();
          if (answer == JOptionPane.YES_OPTION) {
            this.doNew(alreadyExists);
          } else {
            // Declining reopens the naming dialog by calling this method again, adding one call
            // level per refusal.
            this.askForNew();
          }
        } else {
          this.doNew(new Tree(newTreeName));
        }
      } catch (FamilyTreeException e1) {
        JOptionPane.showMessageDialog(application, e1.toString(), "Lesefehler", JOptionPane.ERROR_MESSAGE);
      }      
    }
  }
  
  /**
   * The model is set before title and notifications so they see the new tree; the undo stack is
   * reset and a backup taken last, making this state the starting point for undo.
   */
  private void doNew(Tree tree) {
    logger.debug("New tree is: " + tree.getName() + " (Id: " + tree.getId() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
    FamilyTreeModel model = new FamilyTreeModel(tree);
    application.setModel(model);
    application.setTitle("Family Tree - [" + tree.getName() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
    application.notifyModelStateChanged();
    application.visualizeModel(true);
    application.initUndoStack();
    application.backupModel();
  }
  
  private int askSaving() {
    Object[] options = {"Ja", "Nein", "Abbruch"};
    return JOptionPane.showOptionDialog(this.application, "Der Stammbaum wurde verändert.\nÄnderungen speichern?\n ","Speichern", 
        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, 
        options, options[0]);
  }
  
  private int askOverwrite() {
    Object[] options = {"Ja", "Nein"};
    return JOptionPane.showOptionDialog(this.application, "Ein Stammbaum mit diesem Namen existiert bereits.\nMöchten Sie die vorhandenen Daten überschreiben?\n ","Stammbaum existiert", 
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, 
        options, options[0]);
  }
}
