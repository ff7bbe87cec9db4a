/*
 * Action that asks the frame's layouter to centre the view on the one selected member.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.gui.AppFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Funktion zum Zentrieren der Darstellung auf eine selektierte Mitglied.
 *
 */
public class CenterAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private AppFrame application;

    public CenterAction(AppFrame appl, String text, Icon icon) {
        super(text, icon);
        application = appl;
        // The enabled state is taken from the selection only once, when the action is built;
        // nothing in this class updates it later.
        setEnabled(application.isSingleMemberSelected());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        application.getLayouter().centerMember(application.getSingleSelectedMember());
    }
}
