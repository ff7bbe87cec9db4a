/*
 * Shows a modal form for editing one family member's personal data, copies the member's values
 * into the widgets, and writes them back only when OK passes validation. showDialog stores the
 * application frame, builds the dialog and then blocks until a button or the window close hides
 * it. Afterwards it reads the static editOK flag that the button listeners set. The member's image
 * array is saved at construction, and is put back whenever the edit does not end with OK, so image
 * changes made from the image button are undone on cancel. A nested mouse listener opens a
 * separate dialog for changing the member's ID.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.utils.GBL;
import de.tordenix.famtree.utils.JDateField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

// ################################################################
/** Dialog zum Editieren der Daten für ein einzelnes Member.
 */
public class EditMemberDialog extends JDialog {
	// ################################################################

	// ----------------------------------------------------------------
	// Konstanten
	// ----------------------------------------------------------------

	private static final long serialVersionUID = 1L;
	/**
	 * Choices for the title combo box; the first entry is empty so a member without a title can be
	 * shown and stored.
	 */
	private static final String[] titles = {"","Dr.","Prof.","Prof. Dr.",
			"Dr. phil.","Dr. jur.", "Dr. med.","Dr. Ing.",
			"Dr. rer. nat.","Dr. rer. pol.","Dr. h.c."};

	// ----------------------------------------------------------------
	// Statische Variablen
	// ----------------------------------------------------------------

	private static EditMemberDialog dialog;
	/**
	 * Assigned in showDialog before the dialog is constructed, because the constructor's listeners
	 * read it; the image button reads it on each click.
	 */
	private static AppFrame application;
	/**
	 * Shared between showDialog and the button listeners; reset to false on every call so a
	 * cancelled edit never reports an earlier OK.
	 */
	private static boolean editOK;

	// ----------------------------------------------------------------
	// Exemplar-Variablen
	// ----------------------------------------------------------------

	private Member member;

	/**
	 * Image array read from the member when the dialog opens, written back by
	 * restoreOriginalImages when the edit is not confirmed.
	 */
	private Image[] originalImages;

	private JLabel      changeId;
	private JRadioButton sexMale;
	private JRadioButton sexFemale;
	private JTextField  christianName;
	private JTextField  familyName;
	private JTextField  fullName;
	private JComboBox<String>  titel;
	private JDateField  birthDate;
	private JTextField  birthPlace;
	private JTextField  birthName;
	private JDateField  deathDate;
	private JTextField  deathPlace;
	private JTextField  deathName;
	private JTextArea   vitae;
	private JTextArea   note;
	private JComboBox<Publish> publish;

	// ----------------------------------------------------------------
	// Statische Methoden
	// ----------------------------------------------------------------

	/** showDialog
	 * Statische Methode, erzeugt das Dialogobjekt, führt das Edit durch
	 * und liefert eine boolean für Edit-OK oder Edit-Abbruch zurück.
	 */
	public  static boolean showDialog(AppFrame appl, Member member) {
		// Starts as false, so a null member or a dialog closed without OK yields false.
		editOK = false;
		if (member!=null) {

			application = appl;
			// Dialog-Objekt erzeugen
			dialog = new EditMemberDialog(appl, member);
			// setVisible on a modal dialog blocks here until one of the listeners or the window
			// close hides it, so editOK is final when it returns.
			dialog.setLocationRelativeTo(appl);
			dialog.setResizable(false);
			// Dialog anzeigen
			dialog.setVisible(true);
			// Covers closing the window without either button; the cancel button already restored,
			// and doing it again sets the same array.
			if (!editOK) dialog.restoreOriginalImages();
		}
		else {
			System.err.println("This dialog requires a not-null member to edit");
		}
		return editOK;
	}
	// ----------------------------------------------------------------
	// Konstruktor
	// ----------------------------------------------------------------

	private EditMemberDialog(Frame frame, Member member) {
		// Dereferences member for the title, which is why showDialog rejects null before
		// constructing.
		super(frame,"Bearbeite \""+member.toShortString()+"\"",true);
		this.member = member;
		originalImages = member.getImages();

		// ImageButton
		final JButton imageButton = new JButton(getImgButtonStr());
		imageButton.setToolTipText("Bilder der Person zuordnen");
		imageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String imageDirName = application.getModel().getTree().getImageDir();
				// An empty setting or a path that does not exist on disk shows the error instead
				// of opening the image dialog.
				if ("".equals(imageDirName) || !new File(application.getModel().getTree().getImageDir()).exists()) {
					JOptionPane.showMessageDialog(dialog,
							"Bitte geben Sie einen existierenden Ordner\n"
									+"f\u00fcr die Auswahl der Bilder an.\n (Men\u00fcpunkt \"Extras\\Optionen\")\n ",
									"Angabe des Bilderordners fehlt",JOptionPane.ERROR_MESSAGE);	    				
				} else {
					EditImageDialog.showDialog(application, getMember());
					// Refreshes the count shown on the button after the image dialog returns,
					// using getImgButtonStr.
					imageButton.setText(getImgButtonStr());
				}
			}
		});

		// cancelButton
		JButton cancelButton = new JButton("Abbruch");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restoreOriginalImages();
				editOK = false;
				dialog.setVisible(false);
				dialog.dispose();
			}
		});

		// okButton
		JButton okButton = new JButton("     OK     ");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If check() fails it has already shown its message; the dialog stays open and the
				// member stays unchanged.
				if (check()) {
					// Fields are copied into the member only here, after validation, so cancel
					// leaves all text and date values untouched.
					writeFieldsToMember();
					editOK = true;
					dialog.setVisible(false);
					dialog.dispose();
				}
			}
		});
		// Makes Enter trigger OK, which still goes through check().
		getRootPane().setDefaultButton(okButton);

		// ChangelId
		changeId = new JLabel();
		changeId.setToolTipText("Personen-ID, Doppelklick zum \u00e4ndern");
		// The ID label reacts to double-clicks through ChangeListener, which gets the static
		// application set in showDialog.
		changeId.addMouseListener(new ChangeListener(application,changeId,member));

		// Edit-Senk-Elemente
		JLabel  jlSex          = new JLabel("Geschlecht");
		sexMale           = new JRadioButton("m\u00e4nnlich");
		sexFemale         = new JRadioButton("weiblich");
		sexMale.setBackground(Skin.BG_DIALOG_EDIT);
		sexFemale.setBackground(Skin.BG_DIALOG_EDIT);
		// The group keeps at most one of the two buttons selected; if the member has no sex set,
		// neither starts selected and check() will demand a choice.
		ButtonGroup sex   = new ButtonGroup(); sex.add(sexMale); sex.add(sexFemale);
		JLabel  jlTitel       = new JLabel("Titel");
		titel              = new JComboBox<String>(titles);
		JLabel  jlChristianName  = new JLabel("Rufname"); 
		christianName         = new JTextField(20);
		JLabel  jlFamilyName     = new JLabel("Name");
		familyName            = new JTextField(20);
		JLabel  jlFullName           = new JLabel("Vornamen");
		fullName                     = new JTextField(20);
		JLabel  jlBirthDate          = new JLabel("Geboren");
		birthDate                    = new JDateField(7);		
		JLabel  jlBirthPlace         = new JLabel("in");
		birthPlace                   = new JTextField(10);
		JLabel  jlBirthName          = new JLabel("Geburtsname");
		birthName                    = new JTextField(20);
		JLabel  jlDeathDate          = new JLabel("Gestorben");
		deathDate                    = new JDateField(7);
		JLabel  jlDeathPlace         = new JLabel("in");
		deathPlace                   = new JTextField(10);
		JLabel  jlDeathName          = new JLabel("Familienname bei Tod");
		deathName                    = new JTextField(20);
		JLabel  jlVitae                  = new JLabel("<html>Lebenslauf /<br>Bemerkungen</html>");
		vitae                         = new JTextArea(4,20);
		JScrollPane vitaeScroller      = new JScrollPane(vitae);
		JLabel  jlNote                   = new JLabel("Private Notiz");
		note                          = new JTextArea(4,20);
		JScrollPane noteScroller       = new JScrollPane(note);
		JLabel  jlPublish                = new JLabel("Publizieren");
		publish                       = new JComboBox<Publish>(Publish.values());

		// Only the font style is changed to plain; size and family stay as the combo box had them.
		titel.setFont(titel.getFont().deriveFont(Font.PLAIN));
		publish.setFont(publish.getFont().deriveFont(Font.PLAIN));
		// Felder mit Anfangswerten füllen
		writeMemberToFields();
		// Moves the caret to the start so the scroll panes show the beginning of long texts rather
		// than their end.
		vitae.setCaretPosition(0);
		note.setCaretPosition(0);

		// ----------------   Edit-Pane   ---------------------------------
		JPanel editPane = new JPanel();
		editPane.setBackground(Skin.BG_DIALOG_EDIT);
		editPane.setLayout(new GridBagLayout()); 
		GBL.set(editPane, jlSex,          0,0,1,1,10,10,0,0);
		GBL.set(editPane, sexMale,        1,0,1,1,10,10,0,0);
		GBL.set(editPane, changeId,       4,0,1,1,10,0,2,13,0,GridBagConstraints.EAST,0,0);
		GBL.set(editPane, sexFemale,      1,1,1,1,0,10,5,0);
		GBL.set(editPane, jlTitel,        2,1,2,1,0,10,5,0);
		GBL.set(editPane, titel,          4,1,1,1,0,10,5,12,GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,0,0);
		GBL.set(editPane, jlChristianName,0,2,1,1,0,10,5,0);
		GBL.set(editPane, christianName,  1,2,4,1,0,10,5,12,GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,0,0);
		GBL.set(editPane, jlFamilyName,   0,3,1,1,0,10,5,0);
		GBL.set(editPane, familyName,     1,3,4,1,0,10,5,12,GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,0,0);
		GBL.set(editPane, jlFullName,         0,4,1,1,0,10,5,0);
		GBL.set(editPane, fullName,           1,4,4,1,0,10,5,12,GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,0,0);
		GBL.set(editPane, jlBirthDate,        0,5,1,1,0,10,5,0);
		GBL.set(editPane, birthDate,          1,5,1,1,0,10,5,0);
		GBL.set(editPane, jlBirthPlace,       2,5,1,1,0,10,5,0);
		GBL.set(editPane, birthPlace,         3,5,2,1,0,10,5,12,GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,0,0);
		GBL.set(editPane, jlBirthName,        0,6,1,1,0,10,5,0);
		GBL.set(editPane, birthName,          1,6,4,1,0,10,5,12,GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,0,0);
		GBL.set(editPane, jlDeathDate,        0,7,1,1,0,10,5,0);
		GBL.set(editPane, deathDate,          1,7,1,1,0,10,5,0);
		GBL.set(editPane, jlDeathPlace,       2,7,1,1,0,10,5,0);
		GBL.set(editPane, deathPlace,         3,7,2,1,0,10,5,12,GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,0,0);
		GBL.set(editPane, jlDeathName,        0,8,1,1,0,10,5,0);
		GBL.set(editPane, deathName,          1,8,4,1,0,10,5,12,GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,0,0);
		GBL.set(editPane, jlVitae,            0,9,1,1,3,10,5,0,0,GridBagConstraints.NORTHWEST,0,0);
		GBL.set(editPane, vitaeScroller,      1,9,4,1,0,10,5,12,GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,0,0);
		GBL.set(editPane, jlNote,             0,10,1,1,3,10,5,0,0,GridBagConstraints.NORTHWEST,0,0);
		GBL.set(editPane, noteScroller,       1,10,4,1,0,10,5,12,GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,0,0);
		GBL.set(editPane, jlPublish,            0,11,1,1,0,10,15,0);
		GBL.set(editPane, publish,              1,11,4,1,0,10,15,12,GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,0,0);
		// -------------------   Button-Pane    ---------------------------
		JPanel buttonPane = new JPanel();
		buttonPane.setBackground(Skin.BG_DIALOG_EDIT);
		buttonPane.setLayout(new BoxLayout(buttonPane,BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
		buttonPane.add(imageButton);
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

	private void writeMemberToFields() {
		// Sex is a nullable Boolean: true selects male, false female, null leaves both unselected.
		if (member.getSex()!=null) {
			if (member.getSex()) sexMale.setSelected(true); else sexFemale.setSelected(true); 
		}
		changeId.setText("# " + member.getId());
		christianName.setText(member.getChristianName());
		familyName.setText(member.getFamilyName());
		fullName.setText(member.getFullName());
		// A stored title that is not among titles leaves the non-editable combo box at its first,
		// empty entry, which is what OK then stores.
		titel.setSelectedItem(member.getTitle());
		// The exact flag goes in negated and comes back as !isYear() in writeFieldsToMember, so
		// the two negations must change together.
		birthDate.setDate(member.getBirthDate(), !member.isExactBirthdate());
		birthPlace.setText(member.getBirthPlace());
		birthName.setText(member.getBirthName());
		deathDate.setDate(member.getDeathDate(), !member.isExactDeathdate());
		deathPlace.setText(member.getDeathPlace());
		deathName.setText(member.getDeathName());
		vitae.setText(member.getVitae());
		note.setText(member.getNote());
		// Publish.get maps the member's stored key to an enum constant; writeFieldsToMember maps
		// it back with getKey.
		publish.setSelectedItem(Publish.get(member.getPublish()));
	}

	/**
	 * Copies every field into the member, overwriting all values, including ones the user left
	 * unchanged.
	 */
	private void writeFieldsToMember() {
		// check() guarantees one button is selected, so false here means female rather than unset.
		member.setSex(sexMale.isSelected());
		member.setChristianName(christianName.getText());
		member.setFamilyName(familyName.getText());
		member.setFullName(fullName.getText());
		member.setTitle((String) titel.getSelectedItem());
		member.setBirthDate(birthDate.getDate());
		// For example, a birth date field in year-only mode gives isYear() true, and the member
		// stores it as not exact.
		member.setExactBirthdate(!birthDate.isYear());
		member.setBirthPlace(birthPlace.getText());
		member.setBirthName(birthName.getText());
		member.setDeathDate(deathDate.getDate());
		member.setExactDeathdate(!deathDate.isYear());
		member.setDeathPlace(deathPlace.getText());
		member.setDeathName(deathName.getText());
		member.setVitae(vitae.getText());
		member.setNote(note.getText());
		member.setPublish(((Publish) publish.getSelectedItem()).getKey());		
	}

	/**
	 * Accepts the form only when a sex is chosen and the call name has at least one character; a
	 * name of spaces passes.
	 */
	private boolean check() {
		// Bedingungen, um OK zu sagen!
		if (!(sexMale.isSelected() || sexFemale.isSelected()) || 
				christianName.getText().length()<= 0) {

			// Uses the static dialog as parent, which is this instance while it is shown.
			JOptionPane.showMessageDialog(dialog, 
					"Bitte geben Sie mindestens das Geschlecht\n" +
							"und den Rufnamen der Person an.\n ",
							"Daten unvollst\u00e4ndig",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Puts back the array reference captured in the constructor, discarding whatever array the
	 * image dialog set meanwhile.
	 */
	private void restoreOriginalImages() {
		member.setImages(originalImages);
	}

	private String getImgButtonStr() {
		// Zero images give the padded label "  Bilder  "; three images give "Bilder (3)".
		return (member.getImages().length==0) ? "  Bilder  " : "Bilder ("+member.getImages().length+")";
	} 

	
	// ################################################################
	/** ChangeId-Listener, öffnet bei Doppelklick auf ID-Anzeige den Edit-ID-Dialog.
	 */
	class ChangeListener extends MouseAdapter {
	// ################################################################

		// ----------------------------------------------------------------
		// Exemplar-Variablen
		// ----------------------------------------------------------------

		AppFrame appl;
		/**
		 * The member whose ID is edited; the same object the enclosing dialog edits.
		 */
		Member       member;
		JLabel       idField;

		// ----------------------------------------------------------------
		// Konstruktor
		// ----------------------------------------------------------------

		protected ChangeListener(AppFrame appl, JLabel field, Member member) {
			this.appl = appl;
			this.member = member;
			this.idField = field;
		}

		// ----------------------------------------------------------------
		// MouseAdapter
		// ----------------------------------------------------------------

		public void mousePressed(MouseEvent evt) {
			// Reacts only to a double press of the left button; single clicks and other buttons do
			// nothing.
			if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) {
				int id = EditMemberIdDialog.showDialog(appl, member);
				// Shows whatever ID the ID dialog returns, so the label follows its result
				// immediately.
				idField.setText("# " + id);
			}

		}
	}

	// ----------------------------------------------------------------
	// Methoden
	// ----------------------------------------------------------------

	/**
	 * @return member
	 */
	protected Member getMember() {
		// Used by the image button's anonymous listener to hand the edited member to
		// EditImageDialog.
		return member;
	}

	// ################################################################
} // class EditMemberDialog
// ################################################################
