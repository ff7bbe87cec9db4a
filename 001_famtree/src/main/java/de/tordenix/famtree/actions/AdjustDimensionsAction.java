package de.tordenix.famtree.actions;

import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.EditSizingDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Action zur Grundeinstellung für alle Elemente
 * in der Darstellung
 *
 */
public class AdjustDimensionsAction extends AbstractAction {
    private static final long serialVersionUID = -1L;
    private AppFrame application;

    /**
     * Initialisierung der Action.
     * Die Action wird inaktiv gesetzt, wenn die Applikation kein
     * geladenes Modell kennt (<code>application.getModel() == null</code>)
     *
     * @param application Hostanwendung für Aufrufe zum Stammbaum-Editor
     * @param text        anzuzeigender Action-Bezeichner im Menü
     * @param icon        anzuzeigendes Symbol zur Action.
     */
    public AdjustDimensionsAction(AppFrame application, String text, Icon icon) {
        super(text, icon);
        this.application = application;
        setEnabled(this.application.getModel() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        application.backupModel();
        boolean originalState = application.isModified();
        boolean edited = EditSizingDialog.showDialog(application);

        if (!edited) {
            application.undo();
            application.setModified(originalState);
        }
    }
}
