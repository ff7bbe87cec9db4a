/*
 * Shows a modal dialog for editing the start and end dates of a partner relation and reports
 * whether the user confirmed. showDialog finds the frame that owns the given component, builds the
 * dialog, and blocks until a button or the window close hides it. OK copies both date fields and
 * their exactness into the relation without any validation. Cancel or closing the window leaves
 * the relation unchanged. The result travels through the static editOK flag shared with the
 * listeners.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.utils.GBL;
import de.tordenix.famtree.utils.JDateField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

// ################################################################
/**  Dialog zum Editieren der Partner-Beziehung.
 */
public class EditPartnerDialog extends JDialog {
    // ################################################################

    // ----------------------------------------------------------------
    // Konstanten
    // ----------------------------------------------------------------

    private static final long serialVersionUID = 1L;

    // ----------------------------------------------------------------
    // Statische Variablen
    // ----------------------------------------------------------------
    private static EditPartnerDialog dialog;
    /**
     * Reset at each showDialog call and set to true only by the OK listener.
     */
    private static boolean            editOK;

    // ----------------------------------------------------------------
    // Exemplar-Variablen
    // ----------------------------------------------------------------
    private PartnerRelation    partner;

    private JDateField  from;
    private JDateField  until;

    // ----------------------------------------------------------------
    // Statische Methoden
    // ----------------------------------------------------------------

    /** showDialog
     * Statische Methode, erzeugt das Dialogobjekt, führt das Edit durch
     * und liefert eine boolean für Edit-OK oder Edit-Abbruch zurück.
     */
    public  static boolean showDialog(Component comp, PartnerRelation part) {
        editOK = false;
        if (part!=null) {
            // Resolves the frame that owns the component so the modal dialog has a frame owner
            // even when called from a nested component.
            Frame frame = JOptionPane.getFrameForComponent(comp);
            // Dialog-Objekt erzeugen
            dialog = new EditPartnerDialog(frame,part);
            // Centres the dialog over the calling component rather than over its frame.
            dialog.setLocationRelativeTo(comp);
            dialog.setResizable(false);
            // Dialog anzeigen
            dialog.setVisible(true);
        }
        else {
            System.err.println("This dialog requires a not-null partner to edit");
        }
        return editOK;
    }

    // ----------------------------------------------------------------
    // Konstruktor
    // ----------------------------------------------------------------

    private EditPartnerDialog(Frame frame, PartnerRelation part) {
        // Reads the relation's short string for the title, so a null relation would fail here;
        // showDialog checks for null first.
        super(frame,part.toShortString(), true);
        partner = part;

        JButton cancelButton = new JButton("Abbruch");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editOK = false;
                dialog.setVisible(false);
                dialog.dispose();
            }
        });

        JButton okButton = new JButton("     OK     ");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // No check runs before writing, so empty or year-only dates are stored as the
                // fields report them.
                writeFieldsToPartner();
                editOK = true;
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        getRootPane().setDefaultButton(okButton);

        // Edit-Felder
        JLabel   jlFrom         = new JLabel("Beginn der Partnerschaft");
        from                    = new JDateField(7);       
        JLabel   jlUntil        = new JLabel("Ende der Partnerschaft");
        until                   = new JDateField(7);       

        // Must run after both date fields are created and before pack(), so the layout sizes them
        // with their content.
        writePartnerToFields();

        // ----------------   Edit-Pane   ---------------------------------
        JPanel editPane = new JPanel();
        editPane.setBackground(Skin.BG_DIALOG_EDIT_2ND_LEVEL);
        editPane.setLayout(new GridBagLayout()); 
        GBL.set(editPane, jlFrom,        0,0,1,1,10,10,5,0);
        GBL.set(editPane, from,          1,0,1,1,10,10,5,10);
        GBL.set(editPane, jlUntil,       0,1,1,1,0,10,20,0);
        GBL.set(editPane, until,         1,1,4,1,0,10,20,10);
        // -------------------   Button-Pane    ---------------------------
        JPanel buttonPane = new JPanel();
        buttonPane.setBackground(Skin.BG_DIALOG_EDIT_2ND_LEVEL);
        buttonPane.setLayout(new BoxLayout(buttonPane,BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(okButton);
        buttonPane.add(Box.createRigidArea(new Dimension(10,0)));
        buttonPane.add(cancelButton);

        // ------------  Content-Pane -----------------------------
        Container contentPane = getContentPane();
        contentPane.add(editPane,BorderLayout.CENTER);
        contentPane.add(buttonPane,BorderLayout.SOUTH);
        pack();

    }

    // ----------------------------------------------------------------
    // Private Methoden, Hilfsmethoden
    // ----------------------------------------------------------------

    private void writePartnerToFields () {
        // The exactness flags go in negated and return as !isYear() in writeFieldsToPartner; the
        // two negations are paired.
        from.setDate(partner.getFrom(), !partner.isExactFrom());
        until.setDate(partner.getUntil(), !partner.isExactUntil());
    }

    /**
     * Overwrites both dates and both exactness flags in the relation, even ones the user did not
     * touch.
     */
    private void writeFieldsToPartner () {
        partner.setFrom(from.getDate());
        partner.setUntil(until.getDate());
        // For example, a start field in year-only mode makes isYear() true, so the relation stores
        // its start as not exact.
        partner.setExactFrom(!from.isYear());
        partner.setExactUntil(!until.isYear());
    }

    // ################################################################
} // class EditPartnerDialog
// ################################################################
