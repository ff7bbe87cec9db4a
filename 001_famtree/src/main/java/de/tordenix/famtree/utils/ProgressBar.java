/*
 * A non-modal dialog showing a step text above a progress bar that runs from 0 to max. Because it
 * does not block, the owner keeps working and updates it through setStep and setProgress.
 */
package de.tordenix.famtree.utils;

import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.gui.AppFrame;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Nicht-modales Fenster mit dem Fortschritt eines länger laufenden Vorgangs.
 */
public class ProgressBar extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * A single space gives the label its text height before the first setStep, so the layout does
	 * not jump.
	 */
	private JLabel step = new JLabel(" ");
	private JProgressBar bar;

	public ProgressBar(AppFrame owner, String title, int max) {
		super(owner, title, false);
		bar = new JProgressBar(0, max);
		// Prints the percentage on the bar.
		bar.setStringPainted(true);
		JPanel pane = new JPanel(new BorderLayout(0, 5));
		pane.setBackground(Skin.BG_DIALOG_EDIT);
		pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		pane.add(step, BorderLayout.NORTH);
		pane.add(bar, BorderLayout.CENTER);
		setContentPane(pane);
		setSize(350, 100);
		setLocationRelativeTo(owner);
	}

	public void setStep(String text) {
		step.setText(text);
	}

	public void setProgress(int value) {
		bar.setValue(value);
	}
}
