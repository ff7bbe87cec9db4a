/*
 * Loads a stored family tree into the application frame. The tree is either picked from a dialog
 * listing every tree the database loader returns, or looked up by name. The unsaved-changes prompt
 * works the same way as for a new tree: Yes saves first, No discards, Cancel stops. Both entry
 * points end in doOpen(Tree, ILoader), which loads the model through the same loader and resets
 * title, view, undo stack and backup. Loader failures are shown in an error dialog.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.TreeChooserDialog;
import de.tordenix.famtree.persist.ILoader;
import de.tordenix.famtree.persist.db.DefaultDatabaseLoader;
import de.tordenix.famtree.utils.Log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class OpenAction extends AbstractAction {

  private static final long serialVersionUID = 1L;
  
  private static Logger logger = Log.getLogger(OpenAction.class);
  
  private AppFrame application;
  
  public OpenAction(final AppFrame application, final String text, final Icon icon) {
    super(text, icon);
    this.application = application;
  }

  public void actionPerformed(ActionEvent e) {
    if (this.application.isModified()) {
      int answer = this.askSaving();
      if (answer == JOptionPane.YES_OPTION) {
        this.application.getSaveAction().actionPerformed(e);
        this.doOpen();
      } else if (answer == JOptionPane.NO_OPTION) {
        this.doOpen();
      }
    } else {      
      this.doOpen();
    }
  }
  
  private void doOpen() {
    try {
      DefaultDatabaseLoader loader = new DefaultDatabaseLoader("org.hsqldb.jdbcDriver", Global.JDBC_URL, "sa", "");
      Tree[] trees = loader.getTrees();
      TreeChooserDialog.initialize(this.application, trees, "Stammbaum auswählen", "Folgende Stammbäume können geladen werden:",TreeChooserDialog.OPEN_MODE);
      // Whatever the chooser returns is passed on, and the overload below ignores a null tree,
      // leaving the current model in place.
      Tree selectedTree = TreeChooserDialog.showDialog(this.application, null);
      this.doOpen(selectedTree, loader);
    } catch (FamilyTreeException e) {
      JOptionPane.showMessageDialog(application, e.toString(), "Ladefehler", JOptionPane.ERROR_MESSAGE);
    }    
  } 

  /**
   * The lookup by name here is exact and case-sensitive, unlike the case-insensitive checks used
   * when naming trees. If several trees share the name, the last one wins, and an unknown name
   * opens nothing.
   */
  public void doOpen(String treename) {
    DefaultDatabaseLoader loader;
    try {
      loader = new DefaultDatabaseLoader("org.hsqldb.jdbcDriver", Global.JDBC_URL, "sa", "");
      Tree[] trees = loader.getTrees();
      Tree selectedTree = null;
      for (Tree t : trees) {
        if (t.getName().equals(treename)) {
          selectedTree = t;
        }
      }
      this.doOpen(selectedTree, loader);
    } catch (FamilyTreeException e) {
      JOptionPane.showMessageDialog(application, e.toString(), "Ladefehler", JOptionPane.ERROR_MESSAGE);
    }    
  } 

  private void doOpen(Tree tree, ILoader loader) throws FamilyTreeException {
    if (tree != null) {
      logger.debug("Selected tree is: " + tree.getId() + ": " + tree.getName());
      application.setModel(loader.load(tree));
      // The title is set after the model because it reads the name from the newly loaded model.
      application.setTitle("Family Tree - [" + this.application.getModel().getName() + "]");
      application.notifyModelStateChanged();      
      application.visualizeModel(false);
      // The undo stack is reset and a backup taken after display, so undo starts from the loaded
      // state.
      application.initUndoStack();
      application.backupModel();
    }
  }

  private int askSaving() {
    Object[] options = {"Ja", "Nein", "Abbruch"};
    return JOptionPane.showOptionDialog(application, "Der Stammbaum wurde verändert.\nÄnderungen speichern?\n ","Speichern", 
        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, 
        options, options[0]);
  }
}
