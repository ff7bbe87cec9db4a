/*
 * A modal Swing dialog lets the user choose one partner relation as the parents of a given member.
 * showDialog keeps only the relations whose birth dates fit the member, sorts them through a
 * TreeSet by their natural ordering, builds the dialog, preselects the initial value and then
 * blocks until the dialog is hidden. The result comes back through the static field value. It
 * starts as the initial value and is overwritten only by the confirm button, so cancelling or
 * closing returns the initial value unchanged.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.TreeSet;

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

public class ParentChooserDialog extends JDialog {

    /** SerialVersionNumber */
    private static final long serialVersionUID = 1L;

    /**
     * The current instance, assigned in showDialog just after construction; the button listeners
     * hide and dispose whatever instance this field holds.
     */
    private static ParentChooserDialog dialog;
    /**
     * Static, so it outlives each call; a later call with a null member returns whatever an
     * earlier call left here.
     */
    private static PartnerRelation value = null;

    /** The list of PR-objects */
    private JList<Object> list;

    /**
     * Shows the dialog
     * 
     * @param application
     * @param allPartners
     * @param initialValue
     * @param member
     * 
     * @return the selected partner relation
     * 
     */
    public static PartnerRelation showDialog (
            AppFrame application
            , PartnerRelation[] allPartners
            , PartnerRelation initialValue
            , Member member) {

        // Without a member nothing is shown, and the method falls through to return the leftover
        // static value.
        if (member != null) {
            Frame frame = JOptionPane.getFrameForComponent(application);

            TreeSet<PartnerRelation> standardSet = new TreeSet<PartnerRelation>();

            for (PartnerRelation pr : allPartners) {
                // Fifty years is the largest allowed gap to the nearer parent; see
                // isAgeDifferenceOK.
                if (isAgeDifferenceOK(member, pr, 50)) {
                    standardSet.add(pr);
                }
            }

            dialog = new ParentChooserDialog(frame
                    , standardSet.toArray(new PartnerRelation [standardSet.size()]));

            // Called after construction because the list only exists once the constructor has run;
            // the matching entry, if present, is selected and scrolled into view.
            dialog.setValue(initialValue);
            dialog.setLocationRelativeTo(application);
            // The dialog is modal, so this call returns only after a button or the window close
            // has hidden it.
            dialog.setVisible(true);
        } else {
            System.err.println("This dialog requires a not-null member to edit");
        }

        return(ParentChooserDialog.value);
    }

    private void setValue(PartnerRelation newValue) {
        value = newValue;
        list.setSelectedValue(value, true);
    }

    private ParentChooserDialog(Frame frame, Object[] data) {

        super(frame, "Eltern auswählen", true);

        // *****************************************
        // Create The Cancel-Button
        // *****************************************
        JButton cancelButton = new JButton("Abbruch");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });

        // *****************************************
        // Create the SetButton (enabled only after selection)
        // *****************************************
        final JButton setButton = new JButton("Übernehmen");
        // Stays disabled until the list is clicked; as the default button it also ignores Enter
        // until then.
        setButton.setEnabled(false);
        setButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Under interval selection this yields the first selected entry; with an empty
                // list a click still enables the button, and confirming then stores null.
                value = (PartnerRelation) list.getSelectedValue();
                dialog.setVisible(false);
                dialog.dispose();
            }
        });

        // Set is the default
        this.getRootPane().setDefaultButton(setButton);

        // *****************************************
        // Create The List of Parent Pairs
        // *****************************************
        list = new JList<Object>(data);

        // one contiguous interval may be selected
        list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        // React to selection
        list.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only mouse clicks enable the button, so selecting with the keyboard alone leaves
                // it disabled.
                setButton.setEnabled(true);
                if (e.getClickCount() == 2) {
                    // The first click of a double-click has already enabled the button, so doClick
                    // fires the confirm listener.
                    setButton.doClick(); // emulate when double-clicking
                }
            }
        });

        // Place the list in a scroller
        JScrollPane listScroller = new JScrollPane(list);
        listScroller.setPreferredSize(new Dimension(450,150));
        listScroller.setMinimumSize(new Dimension(450,150));
        listScroller.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Pane with label and list
        JPanel listPane = new JPanel();
        listPane.setBackground(Skin.BG_DIALOG_EDIT_2ND_LEVEL);
        listPane.setLayout(new BoxLayout(listPane
                , BoxLayout.Y_AXIS));
        JLabel label = new JLabel("Folgende Eltern können gewählt werden:");
        label.setLabelFor(list);
        listPane.add(label);
        listPane.add(Box.createRigidArea(new Dimension(0, 5)));
        listPane.add(listScroller);
        listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // *****************************************
        // OK and Cancel on the right side as a button Pane
        // *****************************************
        JPanel buttonPane = new JPanel();
        buttonPane.setBackground(Skin.BG_DIALOG_EDIT_2ND_LEVEL);
        buttonPane.setLayout(new BoxLayout(buttonPane
                , BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(setButton);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPane.add(cancelButton);

        // *****************************************
        // Layout the dialog
        // *****************************************
        Container contentPane = this.getContentPane();
        contentPane.add(listPane, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.SOUTH);

        // Sizes the window to the preferred sizes, such as the 450x150 scroller, before showDialog
        // centres it.
        this.pack();
    }

    /**
     * Accepts the relation when any birth date is missing; otherwise both parents must be at least
     * one whole year older and at least one within limit. Example: member born 2000, parents 1940
     * and 1960 give 60 and 40, and 40 <= 50 passes.
     */
    private static boolean isAgeDifferenceOK(Member member, PartnerRelation parent, int limit) {
        
        Date memberBirth = member.getBirthDate();
        Date parent1Birth = parent.getMember1().getBirthDate();
        Date parent2Birth = parent.getMember2().getBirthDate();
        
        if (memberBirth == null || parent1Birth == null || parent2Birth == null) {
            return true;
        }
        
        // Uses 365-day years, and integer division truncates, so a parent born less than a year
        // before the member yields 0 and fails the check below.
        long ageDiff1 = (memberBirth.getTime() - parent1Birth.getTime()) / (3600*24*365*1000L); // millis per year
        long ageDiff2 = (memberBirth.getTime() - parent2Birth.getTime()) / (3600*24*365*1000L); // millis per year
        
        if (ageDiff1 > 0 && ageDiff2 > 0 && (ageDiff1 <= limit || ageDiff2 <= limit)) {
            return true;
        } else {
            return false;
        }
    }
}
