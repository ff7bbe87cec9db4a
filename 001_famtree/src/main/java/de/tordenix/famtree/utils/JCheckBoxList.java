/*
 * A single-selection list whose cells are the model's own JCheckBox objects. The renderer draws
 * each box directly, and a mouse press on a cell flips that box's checked state.
 */
package de.tordenix.famtree.utils;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * Liste von Checkboxen; ein Klick schaltet die getroffene Checkbox um.
 */
public class JCheckBoxList extends JList<JCheckBox> {

	private static final long serialVersionUID = 1L;

	public JCheckBoxList(DefaultListModel<JCheckBox> model) {
		super(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new ListCellRenderer<JCheckBox>() {
			@Override
			public Component getListCellRendererComponent(JList<? extends JCheckBox> list, JCheckBox box,
					int index, boolean isSelected, boolean cellHasFocus) {
				// Returns the model's box itself, so its checked state is what appears on screen;
				// only the colours and font are taken from the list.
				box.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
				box.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
				box.setFont(list.getFont());
				return box;
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int index = locationToIndex(e.getPoint());
				// locationToIndex returns the nearest cell even for a press below the last row, so
				// the bounds check limits toggling to presses inside a cell.
				if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
					JCheckBox box = getModel().getElementAt(index);
					box.setSelected(!box.isSelected());
					// Flipping the box does not notify the list model, so the list is repainted
					// explicitly.
					repaint();
				}
			}
		});
	}
}
