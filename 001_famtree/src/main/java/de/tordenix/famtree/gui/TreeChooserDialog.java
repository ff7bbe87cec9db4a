/*
 * Shows a modal list of trees from which the user picks one to open or delete, and hands the pick
 * back to the caller. Callers must call initialize first: it builds the dialog for the given trees
 * and mode and stores it in the static field dialog. showDialog then preselects a tree and blocks
 * while the dialog is visible. The confirm button, a double click and the cancel button each write
 * the static value before hiding the dialog, and showDialog returns that value afterwards.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.I18n;
import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.entities.Tree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Auswahl eines gespeicherten Stammbaums zum Öffnen oder Löschen.
 */
public class TreeChooserDialog extends JDialog {
	private static final long			serialVersionUID	= 1L;
	private static TreeChooserDialog	dialog;
	/**
	 * Shared by the button listeners and showDialog. It is static, so it outlives a single dialog
	 * and is read only after the modal setVisible(true) has returned.
	 */
	private static Tree					value				= null;
	private JList<Tree>					list;

	/**
	 * Passed to initialize. OPEN_MODE labels the confirm button with the OK text, and DELETE_MODE
	 * gives it the delete label.
	 */
	public final static boolean			OPEN_MODE			= true;
	public final static boolean			DELETE_MODE			= false;

	public static void initialize(Component comp, Tree[] trees, String title, String labelText, boolean mode) {
		Frame frame = JOptionPane.getFrameForComponent(comp);
		dialog = new TreeChooserDialog(frame, trees, title, labelText, mode);
	}

	/**
	 * The dialog is modal, so setVisible(true) blocks until a button or the window close hides it;
	 * by then value already holds the outcome.
	 */
	public static Tree showDialog(Component comp, Tree initialValue) {
		if (dialog != null) {
			dialog.setValue(initialValue);
			dialog.setLocationRelativeTo(comp);
			dialog.setVisible(true);
		} else {
			System.err.println("TreeChooserDialog requires you to call initialize before calling showDialog.");
		}
		return value;
	}

	/**
	 * value is set before the list selection, so a dialog closed by its title bar without a button
	 * returns initialValue unchanged.
	 */
	private void setValue(Tree newValue) {
		value = newValue;
		list.setSelectedValue(value, true);
	}

	private TreeChooserDialog(Frame frame, Tree[] trees, String title, String labelText, boolean openMode) {
		super(frame, title, true);

		JButton cancelButton = new JButton(I18n.DLG_BTN_CANCEL);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				value = null;
				dialog.setVisible(false);
			}
		});

		// Starts disabled; the selection listener enables it only while a tree is selected, so
		// confirming cannot store null from an empty selection.
		final JButton setButton = new JButton(openMode ? I18n.DLG_BTN_OK : "  Löschen  ");
		setButton.setEnabled(false);
		setButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				value = list.getSelectedValue();
				dialog.setVisible(false);
			}
		});
		// Enter confirms through the same listener, and a disabled default button does not fire.
		getRootPane().setDefaultButton(setButton);

		list = new JList<Tree>(trees);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(e -> setButton.setEnabled(list.getSelectedValue() != null));
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Routing the double click through doClick runs the button's listener, so it takes
				// exactly the confirm path, including hiding the dialog.
				if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
					setButton.doClick();
				}
			}
		});

		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setPreferredSize(new Dimension(300, 150));
		listScroller.setAlignmentX(Component.LEFT_ALIGNMENT);

		JPanel listPane = new JPanel();
		listPane.setBackground(Skin.BG_DIALOG_EDIT);
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.Y_AXIS));
		JLabel label = new JLabel(labelText);
		label.setLabelFor(list);
		listPane.add(label);
		listPane.add(Box.createRigidArea(new Dimension(0, 5)));
		listPane.add(listScroller);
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
		// Sizes the dialog from the preferred sizes, mainly the 300x150 scroller plus label,
		// borders and buttons.
		pack();
	}
}
