package de.tordenix.famtree.actions;

import de.tordenix.famtree.gui.AppFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Datei "Schließen"-Funktion mit eventueller Speicherabfrage.
 *
 */
public class CloseAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private AppFrame application;

    /**
     * Initialisierung der "Schließen"-Funktion im Dateimenü.
     * Die Funktion ist nur aktiviert, wenn ein geladenes Modell vorhanden ist, das geschlossen werden kann.
     *
     * @param application Zielanwendung
     * @param text        Anzuzeigender Text im Menü
     * @param icon        Anzuzeigendes Symbol im Menü
     */
    public CloseAction(AppFrame application, String text, Icon icon) {
        super(text, icon);
        this.application = application;
        // The enabled state is taken once, here, from whether a model is loaded at construction
        // time.
        setEnabled(this.application.getModel() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Cancel or closing the dialog matches neither branch, so the model stays open with its
        // changes.
        if (application.isModified()) {
            int answer = askClosing();
            if (answer == JOptionPane.YES_OPTION) {
                application.getSaveAction().actionPerformed(e);
                doClose();
            }
            else if (answer == JOptionPane.NO_OPTION) {
                doClose();
            }
        }
        else {
            doClose();
        }
    }

    /**
     * Durchführung des "Schließens"
     */
    public void doClose() {
        // The selection is cleared before the model is set to null, and the undo stack is
        // re-initialised last, after the empty view is drawn.
        application.resetSelectedMembers();
        application.setModel(null);
        application.setTitle("Family Tree");
        application.notifyModelStateChanged();
        application.visualizeModel(false);
        application.initUndoStack();
    }

    private int askClosing() {
        // With custom options the dialog returns the chosen index, so "Ja" is 0 (YES_OPTION) and
        // "Nein" is 1 (NO_OPTION); "Ja" is the default.
        Object[] options = {"Ja", "Nein", "Abbruch"};
        return JOptionPane.showOptionDialog(
                application,
                "Der Stammbaum wurde verändert.\nÄnderungen speichern?\n ",
                "Speichern", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);
    }
}
