/*
 * Lets the user change the numeric ID of one member through a modal dialog. showDialog stores the
 * frame and the dialog in static fields, then blocks on setVisible until OK or Abbruch hides the
 * dialog, and then returns the static newId. The constructor first sets newId to the member's
 * current ID. The OK handler parses the text field and calls changeMemberId, which either just
 * sets the new ID or swaps IDs with the member that already holds it.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.utils.GBL;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// ################################################################
/** Dialog zum Ändern der ID einer Person.
 */
public class EditMemberIdDialog extends JDialog {
	// ################################################################

	// ----------------------------------------------------------------
	// Konstanten
	// ----------------------------------------------------------------

	private static final long serialVersionUID = 1L;

	// ----------------------------------------------------------------
	// Statische Variablen
	// ----------------------------------------------------------------
	private static AppFrame       application;
	/**
	 * Static so that the anonymous button listeners and showDialog all reach the same dialog and
	 * result value.
	 */
	private static EditMemberIdDialog dialog;
	/**
	 * Result handed back by showDialog; it keeps the old ID unless OK succeeds with a parseable
	 * number.
	 */
	private static int            newId;

	// ----------------------------------------------------------------
	// Exemplar-Variablen
	// ----------------------------------------------------------------
	private Member      member;

	private JLabel       jlIdIst;
	private JLabel       jlIdNeu;
	private JTextField   idNeu;

	// ----------------------------------------------------------------
	// Statische Methoden
	// ----------------------------------------------------------------

	/** showDialog
	 * Statische Methode, erzeugt das Dialogobjekt, führt das Edit durch
	 * und liefert die (ggf. neue) ID der Person zurück.
	 */
	public  static int showDialog(AppFrame appl, Member member) {

		// changeMemberId reads the model through this static field, so it must be set before any
		// OK click.
		application = appl;
		// Dialog-Objekt erzeugen
		dialog = new EditMemberIdDialog(appl, member);
		dialog.setLocationRelativeTo(appl);
		dialog.setResizable(false);
		// Dialog anzeigen
		dialog.setVisible(true);
		// Die ID nach dem Edit zurückgeben
		return newId;

	}
	// ----------------------------------------------------------------
	// Konstruktor
	// ----------------------------------------------------------------

	private EditMemberIdDialog(AppFrame appl, Member member) {
		// Modal, so the setVisible(true) call in showDialog does not return until the dialog is
		// hidden.
		super(appl,"ID \u00e4ndern" ,true);
		this.member = member;
		// Cancelling or closing the window therefore returns the unchanged ID.
		newId = member.getId(); // Defaultwert: bleibt

		// ------------   Buttons   -------------------------
		// cancelButton
		JButton cancelButton = new JButton("Abbruch");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
		// okButton
		JButton okButton = new JButton("     OK     ");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// parseInt throws before the assignment, so non-numeric or empty input leaves
					// newId as it was.
					newId = Integer.parseInt(idNeu.getText());
					// The model is only changed after the input parsed, and before the dialog
					// closes.
					changeMemberId(newId);
					dialog.setVisible(false);
					dialog.dispose();
				} catch (NumberFormatException e1) {
					// The field is cleared and the dialog stays open, so the user can type again.
					idNeu.setText("");
				}
			}
		});
		// Pressing Enter in the text field triggers the OK handler.
		getRootPane().setDefaultButton(okButton);
		// Textfelder
		jlIdIst = new JLabel("\u00c4ndere bisherige ID "+member.getId());
		jlIdNeu   = new JLabel("nach");
		idNeu     = new JTextField(3);
		
		// ----------------   Edit-Pane   ---------------------------------
		JPanel editPane = new JPanel();
		editPane.setBackground(Skin.BG_DIALOG_EDIT_2ND_LEVEL);
		editPane.setLayout(new GridBagLayout()); 
		GBL.set(editPane, jlIdIst,     0,0,2,1,30,10,10,10);
		GBL.set(editPane, jlIdNeu,     0,1,1,1,10,10,30,10);
		GBL.set(editPane, idNeu,     1,1,1,1,10,10,30,10);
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

	private void changeMemberId(int newId) {
		// The scan takes the first member whose ID equals newId, which can be this member itself.
		Member doublette = null;
		for (Member m : application.getModel().getMember()) {
			if (m.getId()==newId) {
				doublette = m;
				break;
			}
		}
		// When no member holds the new ID, a plain assignment is enough.
		if (doublette==null) {
			// Einfach - ID nur ändern
			member.setId(newId);
		} else {
			// Doublette gefunden - ID tauschen
			doublette.setId(member.getId());
			// Example of a swap: the member has ID 5, the user enters 7, and member X already
			// holds 7; X gets 5 and the member gets 7. If the user enters 5, the match is the
			// member itself and nothing changes.
			member.setId(newId);
		}
	}

	// ################################################################
} // class EditMemberIdDialog
// ################################################################
