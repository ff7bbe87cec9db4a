/*
 * Deletes a stored family tree directly in the database rather than in the loaded model. A loader
 * lists the stored trees, a chooser dialog lets the user pick one, a confirmation question
 * follows, and only on "Ja" the same loader deletes the tree. Any exception from listing, choosing
 * or deleting ends in an error dialog showing the exception text.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.TreeChooserDialog;
import de.tordenix.famtree.persist.db.DefaultDatabaseLoader;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Die Auswahl liefert den zu löschenden Stammbaum.
 * Das Modell selbst wird nicht benötigt, deshalb reicht die
 * Applikation ohne geladenes Modell aus.
 *
 */
public class DeleteAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private AppFrame application;

    /**
     * Unlike the other actions, the constructor never calls setEnabled, so the action stays usable
     * even when no model is loaded.
     */
    public DeleteAction(AppFrame application, String text, Icon icon) {
        super(text, icon);
        this.application = application;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // A new loader is built on each invocation and is used for both listing and deleting.
            DefaultDatabaseLoader loader = new DefaultDatabaseLoader("org.hsqldb.jdbcDriver", Global.JDBC_URL,"sa", "");
            Tree[] trees = loader.getTrees();
            // The tree list and the dialog texts are handed over here, before showDialog, which
            // receives only the owner and null.
            TreeChooserDialog.initialize(application, trees, "Stammbaum löschen", "Folgende Stammbäume sind vorhanden:", TreeChooserDialog.DELETE_MODE);
            Tree selectedTree = TreeChooserDialog.showDialog(application, null);
            // A null result means nothing was chosen, so nothing is deleted.
            if (selectedTree != null) {
                int answer = askDeleting();
                if (answer == JOptionPane.YES_OPTION) {
                    loader.deleteTree(selectedTree);
                }
            }
        }
        catch (Exception e1) {
            JOptionPane.showMessageDialog(application, e1.toString(), "Löschfehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns the index of the pressed button: "Ja" is index 0, which equals YES_OPTION, while
     * closing the window returns CLOSED_OPTION. "Nein" is preselected.
     */
    private int askDeleting() {
        Object[] options = {"Ja", "Nein"};
        return JOptionPane.showOptionDialog(
                application,
                "Möchten Sie diesen Stammbaum wirklich löschen?\n ",
                "Stammbaum löschen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[1]);
    }

}
