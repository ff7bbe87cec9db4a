/*
 * Shows every member of the application's family tree model in a sortable, filterable table and
 * returns the member the user picks. showDialog stores the application, builds a new modal dialog,
 * blocks until a button hides it, then disposes it and returns the static selectedMember.
 * TableModel takes its rows from the model when the dialog is built. Typing in the three search
 * fields makes KeyFilterListener replace the sorter's row filter. The search button maps the
 * selected view row back to a model row to find the member.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.I18n;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.utils.GBL;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

public class SearchListDialog extends JDialog {
	private static final long	serialVersionUID	= 1L;
	private static SearchListDialog		dialog;
	private static AppFrame		application;
	/**
	 * Written by the button handlers and returned by showDialog; null means the dialog was closed
	 * or no row was selected. It is reset on each call, so an earlier pick cannot carry over.
	 */
	private static Member		selectedMember;
	private JTextField			searchName;
	private JTextField			searchVorname;
	private JTextField			searchId;
	private TableRowSorter<TableModel>	sorter;

	public static Member showDialog(AppFrame appl, String title) {
		application = appl;
		selectedMember = null;
		dialog = new SearchListDialog(appl, title);
		dialog.setLocationRelativeTo(appl);
		dialog.setVisible(true);
		dialog.dispose();
		return selectedMember;
	}

	private SearchListDialog(Frame frame, String title) {
		super(frame, title, true);

		// The data model for the table
		final TableModel myModel = new TableModel(application.getModel());

		// create the table
		final JTable table = new JTable(myModel);
		table.setDefaultRenderer(Date.class, new DateCellRenderer());
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setFont(table.getTableHeader().getFont().deriveFont(Font.BOLD));
		table.getColumnModel().getColumn(0).setPreferredWidth(117);
		table.getColumnModel().getColumn(1).setPreferredWidth(80);
		table.getColumnModel().getColumn(2).setPreferredWidth(50);
		table.getColumnModel().getColumn(3).setPreferredWidth(50);
		table.getColumnModel().getColumn(4).setPreferredWidth(3);

		DefaultTableCellRenderer renderRight = new DefaultTableCellRenderer();
		renderRight.setHorizontalAlignment(SwingConstants.RIGHT);
		// IDs are stored as strings, so they need an explicit right-aligned renderer to line up
		// like numbers.
		table.getColumnModel().getColumn(4).setCellRenderer(renderRight);

		// Sorting and filtering only reorder the view; model indexes stay fixed, which is why the
		// search button converts view rows back to model rows.
		sorter = new TableRowSorter<TableModel>();
		table.setRowSorter(sorter);
		sorter.setModel(myModel);

		JScrollPane scrollPane = new JScrollPane(table);
		table.setFillsViewportHeight(true);

		JLabel jlName = new JLabel("Name");
		JLabel jlVorname = new JLabel("Vorname");
		JLabel jlId = new JLabel("ID");
		searchName = new JTextField(12);
		searchVorname = new JTextField(12);
		searchId = new JTextField(3);
		KeyFilterListener keyFilterListener = new KeyFilterListener();
		searchName.addKeyListener(keyFilterListener);
		searchVorname.addKeyListener(keyFilterListener);
		searchId.addKeyListener(keyFilterListener);

		JPanel searchPane = new JPanel();
		searchPane.setLayout(new GridBagLayout());
		GBL.set(searchPane, jlName, 0, 0, 1, 1, 5, 5, 5, 10);
		GBL.set(searchPane, searchName, 1, 0, 1, 1, 5, 0, 5, 10);
		GBL.set(searchPane, jlVorname, 2, 0, 1, 1, 5, 20, 5, 10);
		GBL.set(searchPane, searchVorname, 3, 0, 1, 1, 5, 0, 5, 10);
		GBL.set(searchPane, jlId, 4, 0, 1, 1, 5, 20, 5, 10);
		GBL.set(searchPane, searchId, 5, 0, 1, 1, 5, 0, 5, 10);

		JButton cancelButton = new JButton("Schließen");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("static-access")
			public void actionPerformed(ActionEvent e) {
				selectedMember = null;
				dialog.setVisible(false);
			}
		});

		final JButton setButton = new JButton("Suchen");
		setButton.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("static-access")
			public void actionPerformed(ActionEvent e) {
				// With no row selected, getSelectedRow returns -1 and the sorter rejects
				// converting it. The catch turns that case into a null result instead of an error.
				try {
					int tableRow = table.getSelectedRow();
					int modelRow = table.convertRowIndexToModel(tableRow);
					selectedMember = myModel.getMemberAt(modelRow);
				} catch (Exception e1) {
					selectedMember = null;
				}
				dialog.setVisible(false);
			}
		});
		getRootPane().setDefaultButton(setButton);

		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click reuses the search button's handler, so the row selected by the
				// click is returned and the dialog closes.
				if (e.getClickCount() == 2) setButton.doClick();
			}
		});

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(setButton);
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPane.add(cancelButton);

		Container contentPane = getContentPane();
		contentPane.add(searchPane, BorderLayout.NORTH);
		contentPane.add(scrollPane, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Fills one row per member when built and keeps member[i] aligned with data[i], so a model row
	 * index also finds its member.
	 */
	class TableModel extends AbstractTableModel {
		private static final long	serialVersionUID	= 6660023204214523402L;
		private String[]			columnNames			= { "Name", "Vorname", "Geboren", "Gestorben", "ID" };
		private Object[][]			data;
		private Member[]			member;

		TableModel(FamilyTreeModel model) {
			data = new Object[model.getSize()][columnNames.length];
			member = new Member[model.getSize()];
			int i = 0;
			for (Member m : model.getMember()) {
				member[i] = m;
				data[i][0] = m.getFamilyName();
				data[i][1] = m.getChristianName();
				data[i][2] = m.getBirthDate();
				data[i][3] = m.getDeathDate();
				data[i][4] = Integer.toString(m.getId());
				i++;
			}
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public int getRowCount() {
			return data.length;
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		@Override
		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		/*
		 * Birth and death columns are dates, so JTable uses the date renderer for them.
		 */
		@Override
		public Class<?> getColumnClass(int c) {
			if (c == 2 || c == 3) return Date.class;
			return String.class;
		}

		/* The table is read-only. */
		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public Member getMemberAt(int row) {
			return member[row];
		}
	}

	class DateCellRenderer extends DefaultTableCellRenderer {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void setValue(Object value) {
			// A null date renders as an empty cell.
			setText((value == null) ? "" : I18n.DATE_FORMAT.format(value));
		}
	}

	/**
	 * Rebuilds the filter from all three fields on every key release, so each field's current text
	 * takes part.
	 */
	class KeyFilterListener extends KeyAdapter {
		ArrayList<RowFilter<TableModel, Object>>	filters;
		RowFilter<TableModel, Object>				rf0				= null;
		RowFilter<TableModel, Object>				rf1				= null;
		RowFilter<TableModel, Object>				rf2				= null;
		RowFilter<TableModel, Object>				andF;

		@Override
		public void keyReleased(KeyEvent evt) {
			try {
				// regexFilter keeps a row if the pattern is found anywhere in the cell,
				// case-sensitively, so an empty field matches every row. For example, "er" in Name
				// keeps both "Berger" and "Meier". Columns 0, 1 and 4 hold Name, Vorname and ID.
				rf0 = RowFilter.regexFilter(searchName.getText(), 0);
				rf1 = RowFilter.regexFilter(searchVorname.getText(), 1);
				rf2 = RowFilter.regexFilter(searchId.getText(), 4);
				filters = new ArrayList<RowFilter<TableModel, Object>>(2);
				filters.add(rf0);
				filters.add(rf1);
				filters.add(rf2);
				// A row stays visible only if all three filters match.
				andF = RowFilter.andFilter(filters);
			} catch (PatternSyntaxException e) {}
			sorter.setRowFilter(andF);
		}
	}
}
