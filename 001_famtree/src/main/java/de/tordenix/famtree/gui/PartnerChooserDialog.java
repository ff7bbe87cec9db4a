/*
 * Shows a modal dialog for choosing a partner for a given member, sorting all other members into a
 * standard list and an extended list using checks on life period, sex, age gap and kinship.
 * showDialog stores the model and both list arrays in static fields, then builds the dialog, whose
 * constructor reads those arrays. Because the dialog is modal, setVisible(true) blocks until a
 * button disposes it, and the static value is then returned. Radio buttons swap the list contents,
 * and a mouse click enables the accept button while a double click triggers it. Every call shares
 * the same static state.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Dialog, um aus einer Liste von Personen die Partnerperson einer bereits ausgewählten Person zu wählen.
 */
public class PartnerChooserDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /** 100 Jahre zu je 365,25 Tagen in Millisekunden */
  private static final long _100YEARS = 3155760000000L;

  /** Dialog */
  private static PartnerChooserDialog dialog;

  /** Model */
  private static FamilyTreeModel model;

  /** gewählter Partner */
  private static Member value = null;

  /**
   * Candidates that pass every check, in the natural order of Member from the TreeSet; must be
   * filled before the constructor runs, which shows it first.
   */
  private static Object[] stdListData;

  /**
   * Candidates within the life period that fail at least one check; shown only after switching to
   * the extended radio button.
   */
  private static Object[] extListData;

  private JRadioButton standardSelection;

  private JRadioButton extendedSelection;

  /**
   * Read only once, to preselect the standard radio button.
   */
  private boolean standardList = true;

  private JList<Object> list;

  /* Konstruktion des Dialogs */
  public static Member showDialog(Component caller, FamilyTreeModel model, Member[] allMember, Member initialValue, Member member) {

    // With no member, nothing is shown and whatever the static value already holds is returned.
    if (member == null) {
      System.err.println("This dialog requires a not-null member to edit");
    } else {
      Frame frame = JOptionPane.getFrameForComponent(caller);

      // Must be set before the loop, because isChild, isParent and isSibling read this static
      // model.
      PartnerChooserDialog.model = model;

      /* Standard-Liste erzeugen und anzeigen */
      TreeSet<Member> standardSet = new TreeSet<Member>();
      /* Tabu-Liste erzeugen (für zweite Anzeige beim Umschalten) */
      TreeSet<Member> extendedSet = new TreeSet<Member>();

      // Members whose life periods do not overlap appear in neither list.
      for (Member m : allMember) {
        /* Person selbst kann nicht Partner sein */
        if (m != member) {
          /* Partner muss im 'zeitlichen Rahmen' liegen */
          if (matchingLifeperiod(member, m)) {
            /* gleich geschlecht, Alterstoleranz, kein Eltern, Kind, Geschwister */
            if (isEqualSex(member, m) || ageDifference(member, m) >= 30 || isParent(member, m) || isChild(member, m) || isSibling(member, m)) {
              // The age test uses whole 365-day years, so a gap of 30 or more moves a member here.
              extendedSet.add(m);
            } else {
              standardSet.add(m);
            }
          }
        }
      }
      // Typed Member arrays keep the TreeSet order; adding to the TreeSet relies on Member's
      // natural ordering.
      stdListData = standardSet.toArray(new Member[standardSet.size()]);
      extListData = extendedSet.toArray(new Member[extendedSet.size()]);

      // The constructor builds the list from stdListData, so both arrays have to be filled first.
      dialog = new PartnerChooserDialog(frame);
      // Also sets value to initialValue, so cancelling or closing returns initialValue; a member
      // found only in the extended list is not selected, since the standard list is shown.
      dialog.setValue(initialValue);
      dialog.setLocationRelativeTo(caller);
      dialog.setVisible(true);
    }
    // Holds the accepted member, or initialValue when the dialog was cancelled.
    return value;
  }

  /* Dialog-Wert setzen */
  private void setValue(Member newValue) {
    value = newValue;
    // Passing true scrolls the list so the selected entry is visible.
    list.setSelectedValue(value, true);
  }

  /* Kein Public Constructor */
  private PartnerChooserDialog(Frame frame) {

    super(frame, "Partner auswählen", true);

    /* Abbruch-Knopf */
    JButton cancelButton = new JButton("Abbruch");
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Leaves value untouched, so the caller gets initialValue back.
        PartnerChooserDialog.dialog.setVisible(false);
        PartnerChooserDialog.dialog.dispose();
      }
    });

    /* OK-Knopf */
    JButton setButton = new JButton("Übernehmen");
    // Enabled only by a mouse click in the list; selecting with the keyboard alone leaves it
    // disabled.
    setButton.setEnabled(false);
    setButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // getSelectedValue yields the first selected entry, which matters because the selection
        // mode allows a range.
        value = (Member) list.getSelectedValue();
        PartnerChooserDialog.dialog.setVisible(false);
        PartnerChooserDialog.dialog.dispose();
      }
    });
    // Enter triggers accept, but only once the button is enabled.
    getRootPane().setDefaultButton(setButton);

    /* Listenauswahl */
    standardSelection = new JRadioButton("Standard-Auswahl");
    extendedSelection = new JRadioButton("Erweiterte Auswahl");
    standardSelection.setBackground(Skin.BG_DIALOG_EDIT_2ND_LEVEL);
    extendedSelection.setBackground(Skin.BG_DIALOG_EDIT_2ND_LEVEL);

    ButtonGroup selection = new ButtonGroup();
    selection.add(standardSelection);
    selection.add(extendedSelection);
    standardSelection.setSelected(standardList);
    // A listener on the standard button alone is enough: it fires both when that button is
    // selected and when it is deselected. Accept is disabled again because the old selection
    // disappears with the new data.
    standardSelection.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        if (standardSelection.isSelected()) {
          list.setListData(stdListData);
        } else {
          list.setListData(extListData);
        }
        setButton.setEnabled(false);
      }
    });
    JPanel selectionPane = new JPanel();
    selectionPane.setBackground(Skin.BG_DIALOG_EDIT_2ND_LEVEL);
    selectionPane.add(standardSelection);
    selectionPane.add(extendedSelection);

    /* Personenliste */
    list = new JList<Object>(stdListData);
    list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        setButton.setEnabled(true);
        // The first click of a double click has already enabled the button, so doClick accepts the
        // clicked entry.
        if (e.getClickCount() == 2) {
          setButton.doClick();
        }
      }
    });
    JScrollPane listScroller = new JScrollPane(list);
    listScroller.setPreferredSize(new Dimension(450, 150));
    listScroller.setMinimumSize(new Dimension(450, 150));
    listScroller.setAlignmentX(LEFT_ALIGNMENT);

    JPanel listPane = new JPanel();
    listPane.setBackground(Skin.BG_DIALOG_EDIT_2ND_LEVEL);
    listPane.setLayout(new BoxLayout(listPane, BoxLayout.Y_AXIS));
    JLabel label = new JLabel("Folgende Partner können gewählt werden:");
    label.setLabelFor(list);
    listPane.add(label);
    listPane.add(Box.createRigidArea(new Dimension(0, 5)));
    listPane.add(listScroller);
    listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    /* Button-Panel */
    JPanel buttonPane = new JPanel();
    buttonPane.setBackground(Skin.BG_DIALOG_EDIT_2ND_LEVEL);
    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
    buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
    buttonPane.add(Box.createHorizontalGlue());
    buttonPane.add(setButton);
    buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPane.add(cancelButton);

    Container contentPane = this.getContentPane();
    contentPane.add(selectionPane, BorderLayout.NORTH);
    contentPane.add(listPane, BorderLayout.CENTER);
    contentPane.add(buttonPane, BorderLayout.SOUTH);

    pack();
  }

  private static boolean isChild(Member parent, Member possibleChild) {
    return model.isChild(parent, possibleChild);
  }

  /**
   * Swaps the arguments so the model answers whether child is a child of parent.
   */
  private static boolean isParent(Member child, Member parent) {
    return model.isChild(parent, child);
  }

  private static boolean isSibling(Member sibling1, Member sibling2) {
    // Siblings are detected only when both members have a parent relation and it is the same
    // object; different relation objects count as not siblings.
    PartnerRelation p1 = model.getParent(sibling1);
    PartnerRelation p2 = model.getParent(sibling2);

    /* wenn beide die gleichen Eltern haben */
    if (p1 != null && p2 != null && p1 == p2) {
      return true;
    }
    return false;
  }

  private static boolean isEqualSex(Member m1, Member m2) {
    // Compares the two sexes with ==.
    if (m1.getSex() == m2.getSex()) {
      return true;
    }
    return false;
  }
  
  private static boolean matchingLifeperiod(Member mem1, Member mem2) {
    Date g1 = mem1.getBirthDate();
    Date t1 = mem1.getDeathDate();
    Date g2 = mem2.getBirthDate();
    Date t2 = mem2.getDeathDate();
    
    /* Abbruch, wenn jeweils keine Daten angegeben */
    if ((g1 == null && t1 == null) || (g2 == null && t2 == null)) {
      // A member with neither date is treated as matching any other member.
      return true;
    }
    /* Geburtsdatum muss berechnet werden */
    if (g1 == null) {
      // A missing birth date is estimated as 100 years before the death date, and a missing death
      // date as 100 years after the birth date.
      g1 = new Date(t1.getTime() - _100YEARS);
    }
    /* Sterbedatum wird berechnet */
    if (t1 == null) {
      t1 = new Date(g1.getTime() + _100YEARS);
    }
    /* Geburtsdatum muss berechnet werden */
    if (g2 == null) {
      g2 = new Date(t2.getTime() - _100YEARS);
    }
    /* Sterbedatum wird berechnet */
    if (t2 == null) {
      t2 = new Date(g2.getTime() + _100YEARS);
    }
    /* einer lebt vollständig vor dem anderen */
    if (t1.before(g2) || t2.before(g1)) {
      /* kein Match */
      return false;
    }
    // before is strict, so periods that merely touch at a boundary still count as overlapping.
    return true;
  }
  
  private static long ageDifference(Member m1, Member m2) {
    Date g1 = m1.getBirthDate();
    Date g2 = m2.getBirthDate();
    
    if (g1 != null && g2 != null) {
      // Divides by a 365-day year in milliseconds and truncates, so a gap of 29.9 years gives 29
      // and does not reach the limit of 30.
      return Math.abs(g1.getTime() - g2.getTime()) /  31536000000L;
    }
    // A missing birth date gives 0, so the age test never moves such a member into the extended
    // list.
    return 0;
  }
  
}
