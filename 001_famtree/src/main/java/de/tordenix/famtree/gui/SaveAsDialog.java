/*
 * Asks for one non-blank name in a modal dialog and returns it, or returns an empty string when
 * cancelled. initialize builds the shared static dialog, and showDialog has to be called after it.
 * showDialog prefills the field, blocks until a button hides the dialog, then returns the static
 * value that the button handlers wrote.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Skin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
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
import javax.swing.JTextField;

public class SaveAsDialog extends JDialog {
	private static final long	serialVersionUID	= 1L;
	private static SaveAsDialog	dialog;
	/**
	 * Shared between the button handlers and showDialog. It is reset to empty on every show, so
	 * cancelling or closing the window returns an empty string.
	 */
	private static String		value				= "";
	private JTextField			text;

	/**
	 * Passed to initialize, where the mode only chooses the confirm button's label.
	 */
	public final static boolean	SAVE_MODE			= true;
	public final static boolean	NEW_MODE			= false;

	public static void initialize(Component comp, String title, String labelText, boolean mode) {
		Frame frame = JOptionPane.getFrameForComponent(comp);
		dialog = new SaveAsDialog(frame, title, labelText, mode);
	}

	/**
	 * Without a prior initialize, this prints a warning and returns the value left by the last
	 * show, which is empty if there was none.
	 */
	public static String showDialog(Component comp, String initialValue) {
		if (dialog != null) {
			dialog.setValue(initialValue);
			dialog.setLocationRelativeTo(comp);
			dialog.setResizable(false);
			dialog.setVisible(true);
		} else {
			System.err.println("SaveAsDialog requires you to call initialize before calling showDialog.");
		}
		return value;
	}

	private void setValue(String newValue) {
		value = "";
		text.setText(newValue);
	}

	private SaveAsDialog(Frame frame, String title, String labelText, boolean saveMode) {
		super(frame, title, true);

		JButton cancelButton = new JButton(" Abbruch ");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("static-access")
			public void actionPerformed(ActionEvent e) {
				value = "";
				dialog.setVisible(false);
			}
		});

		JButton setButton;
		if (saveMode) {
			setButton = new JButton("Speichern");
		} else {
			setButton = new JButton("    Neu    ");
		}

		setButton.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("static-access")
			public void actionPerformed(ActionEvent e) {
				// Blank or whitespace-only input is ignored and the dialog stays open. A non-blank
				// entry is stored untrimmed, surrounding spaces included.
				if (!"".equals(text.getText().trim())) {
					value = text.getText();
					dialog.setVisible(false);
				}
			}
		});
		// Enter in the text field confirms, subject to the same blank check.
		getRootPane().setDefaultButton(setButton);

		text = new JTextField(20);

		JPanel listPane = new JPanel();
		listPane.setBackground(Skin.BG_DIALOG_EDIT);
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.Y_AXIS));

		JLabel label = new JLabel(labelText);
		label.setLabelFor(text);
		listPane.add(label);
		listPane.add(Box.createRigidArea(new Dimension(0, 5)));
		listPane.add(text);
		listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel buttonPane = new JPanel();
		buttonPane.setBackground(Skin.BG_DIALOG_EDIT);
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(setButton);
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPane.add(cancelButton);

		Container contentPane = getContentPane();
		contentPane.add(listPane, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);
		pack();
	}
}
