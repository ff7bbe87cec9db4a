/*
 * Action that opens the relation editor for the single selected member. Only when the dialog
 * reports a change is the tree redrawn and a backup of the model made.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.EditRelationenDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Aktion für den Editor zum Erfassen und Verwalten
 * von Beziehungen.
 *
 */
public class EditRelationAction extends AbstractAction {
    private static final long serialVersionUID = -1L;
    private AppFrame application;
    private Member member;

    public EditRelationAction(AppFrame application, String text, Icon icon) {
        super(text, icon);
        this.application = application;
        // As with centring, the action starts enabled only if exactly one member is selected at
        // construction time.
        setEnabled(application.isSingleMemberSelected());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The selected member is kept in a field and overwritten on every invocation.
        member = application.getSingleSelectedMember();
        boolean edited = EditRelationenDialog.showDialog(application, member);

        // If the dialog returns false, both the redraw and the backup are skipped; otherwise the
        // model is redrawn before the backup call.
        if (edited) {
            application.visualizeModel(true);
            application.backupModel();
        }
    }
}
