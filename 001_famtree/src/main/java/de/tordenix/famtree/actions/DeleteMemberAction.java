/*
 * Removes the currently selected members from the loaded model after a confirmation question
 * naming them. After removal it clears the selection, notifies member listeners, redraws the model
 * and then calls backupModel, so the snapshot includes the removals. Image files on disk are not
 * touched; an information dialog says so when at least one removed member had images.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.utils.Log;

import java.awt.event.ActionEvent;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Löschaktion für ein Mitglied im Stammbaum.
 *
 */
public class DeleteMemberAction extends AbstractAction {
    private static final long serialVersionUID = -1L;
    private static Logger logger = Log.getLogger(DeleteMemberAction.class);
    private AppFrame application;
    /**
     * Holds the set returned by getSelectedMembers at the most recent invocation.
     */
    private HashSet<Member> member2delete;

    public DeleteMemberAction(AppFrame application, String text, Icon icon) {
        super(text, icon);
        this.application = application;
        // The enabled state is computed once, from the selection size at construction time.
        setEnabled(application.getSelectedMembers().size() > 0);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        member2delete = application.getSelectedMembers();
        // With exactly one selected member, the loop runs once and replaces the generic wording
        // with the quoted short name. With two or more members, the generic wording stays.
        String name4question = "die ausgewählten Personen";
        if (member2delete.size() == 1) {
            for (Member m : member2delete) {
                name4question = "\"" + m.toShortString() + "\"";
            }
        }

        int answer = askDeleting(name4question);
        if (answer == JOptionPane.YES_OPTION) {
            // Becomes true as soon as any removed member has images, so the notice appears at most
            // once per deletion.
            boolean imgConcerned = false;
            for (Member m : member2delete) {
                if (m.getImages().length > 0) {
                    imgConcerned = true;
                }
                logger.debug("Delete member ID: " + m.getId() + " (" + m.toShortString() + ")");
                application.getModel().remove(m);
            }
            // The selection is reset only after the loop, so no removed member remains selected.
            application.resetSelectedMembers();
            application.notifyMemberStateChanged();
            application.visualizeModel(true);
            application.backupModel();
            if (imgConcerned) {
                JOptionPane.showMessageDialog(
                        application,
                        "Information zu den Bilder-Dateien:\n\n" +
                                "Die zugeordneten Bilder-Dateien wurden nicht\nvom Datenträger gelöscht." +
                                "\n\nSie können die Bilder-Verzeichnisse mit Hilfe der Funktion" +
                                "\n\"Extras \\ Optionen \\ Bildreferenzen prüfen\"" +
                                "\njederzeit bereinigen.",
                        "Hinweis", JOptionPane.INFORMATION_MESSAGE
                );
            }
        }
    }

    /**
     * Custom options replace the OK/Cancel buttons. "Ja" has index 0, which equals YES_OPTION, so
     * only that button deletes. "Nein" is preselected.
     */
    private int askDeleting(String name) {
        Object[] options = {"Ja", "Nein"};
        return JOptionPane.showOptionDialog(
                application,
                "Wollen Sie " + name + " wirklich löschen?\n ",
                "Löschen bestätigen", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[1]);
    }
}
