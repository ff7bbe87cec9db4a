/*
 * Opens the member editor for the single selected member. Only when the dialog reports a change is
 * the model redrawn and backupModel called, so a cancelled edit adds no snapshot.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.EditMemberDialog;
import de.tordenix.famtree.utils.Log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import org.apache.log4j.Logger;

/**
 * Aktion für den Editor zum Erfassen und Verwalten der
 * Mitgliederdaten
 *
 */
public class EditMemberAction extends AbstractAction {
    private static final long serialVersionUID = -1L;
    private static Logger logger = Log.getLogger(EditMemberAction.class);
    private AppFrame application;
    private Member member;

    public EditMemberAction(AppFrame application, String text, Icon icon) {
        super(text, icon);
        this.application = application;
        // Enabled only when isSingleMemberSelected holds at construction, which the call to
        // getSingleSelectedMember in actionPerformed depends on.
        setEnabled(application.isSingleMemberSelected());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        member = application.getSingleSelectedMember();
        logger.debug("Edit member ID: " + member.getId() + " (" + member.toShortString() + ")");
        boolean edited = EditMemberDialog.showDialog(application, member);

        if (edited) {
            application.visualizeModel(true);
            application.backupModel();
        }
    }
}
