/*
 * A modal Swing dialog for editing grid settings: spacing in pixels, visibility, and automatic
 * alignment of persons. showDialog builds a fresh dialog from the given RasterInfo, and the static
 * rasterInfo is seeded with those values. OK replaces rasterInfo with the widget states, while
 * Cancel leaves it as seeded. Because the dialog and rasterInfo are static, they are shared by all
 * calls, so only one dialog should be open at a time. A spacing of 0 disables both checkboxes.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.utils.GBL;
import de.tordenix.famtree.utils.RasterInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RasterDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /** Liste der möglichen Werte für das Raster */
  private static final Integer[] values = { 0, 10, 25, 50 } ;

  /** Dialog */
  private static RasterDialog dialog;
  
  /** bearbeitetes Info */
  private static RasterInfo rasterInfo;
  
  private JCheckBox alignAtRaster;
  
  private JCheckBox visibleRaster;
  
  /**
   * Offers only the spacings 0, 10, 25 and 50 from values.
   */
  private JComboBox<Integer> rasterBox;
  
  /**********************************************************************************/
  public static RasterInfo showDialog(Component comp, RasterInfo raster) {
    Frame frame = JOptionPane.getFrameForComponent(comp);
    // The constructor overwrites the static rasterInfo, so a canceled dialog returns a new
    // RasterInfo holding the incoming values.
    dialog = new RasterDialog(frame, raster.getValue(), raster.isAlign(), raster.isVisible());
    dialog.setLocationRelativeTo(comp);
    dialog.setResizable(false);
    // The dialog is modal, so this call blocks until OK or Cancel hides it, and the return below
    // then reads the final rasterInfo.
    dialog.setVisible(true);
    return rasterInfo;
  }

  /**********************************************************************************/
  // privater Konstruktor
  private RasterDialog(Frame frame, int value, boolean align, boolean visible) {
    // The true flag makes the dialog modal, which the blocking read in showDialog depends on.
    super(frame, "Raster", true);
    rasterInfo = new RasterInfo(value, align, visible);
    
    /* instanziieren */
    JButton cancelButton = new JButton("Abbruch");
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Cancel keeps the seeded rasterInfo, so the caller gets back the values it passed in.
        dialog.setVisible(false);
        dialog.dispose();
      }
    });
    
    JButton okButton = new JButton("     OK     ");
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The selected item is always one of values, so the cast and unboxing cannot meet null
        // once the list is filled.
        rasterInfo = new RasterInfo((Integer) rasterBox.getSelectedItem(), alignAtRaster.isSelected(), visibleRaster.isSelected());
        dialog.setVisible(false);
        dialog.dispose();
      }
    });
    // Pressing Enter anywhere in the dialog triggers OK.
    getRootPane().setDefaultButton(okButton);
    
    visibleRaster = new JCheckBox("Raster ist sichtbar");
    visibleRaster.setBackground(Skin.BG_DIALOG_EDIT);
    
    alignAtRaster = new JCheckBox("Personen automatisch am Raster ausrichten");
    alignAtRaster.setBackground(Skin.BG_DIALOG_EDIT);
    
    rasterBox = new JComboBox<Integer>();
    JLabel jlAbstand = new JLabel("       Rasterabstand");
    JLabel jlEinheit = new JLabel("Pixel");
    
    for (Integer item: values) {
      rasterBox.addItem(item);
    }
    rasterBox.setFont(rasterBox.getFont().deriveFont(Font.PLAIN));
    rasterBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        checkEnabled();
      }
    });
    
    /* initialisieren */
    visibleRaster.setSelected(rasterInfo.isVisible());
    alignAtRaster.setSelected(rasterInfo.isAlign());
    // On a non-editable combo box, a value not in the list, such as 15, leaves the first item 0
    // selected.
    rasterBox.setSelectedItem(rasterInfo.getValue());
    // This call is needed because the listener fires only on a change, and with value 0 the
    // selection stays at the first item without any event.
    checkEnabled();
    
    /* View aufbauen */
    JPanel editPane = new JPanel();
    editPane.setBackground(Skin.BG_DIALOG_EDIT);
    editPane.setLayout(new GridBagLayout());
    GBL.set(editPane, jlAbstand,    0, 0, 1, 1, 20,  3, 10,  0);
    GBL.set(editPane, rasterBox,    1, 0, 1, 1, 20, 10, 10,  0);
    GBL.set(editPane, jlEinheit,    2, 0, 1, 1, 20, 10, 10, 20);
    GBL.set(editPane, visibleRaster,0, 1, 3, 1,  5, 20,  0, 20);
    GBL.set(editPane, alignAtRaster,0, 2, 3, 1,  5, 20, 20, 20);
    
    JPanel buttonPane = new JPanel();
    buttonPane.setBackground(Skin.BG_DIALOG_EDIT);
    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
    buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
    buttonPane.add(Box.createHorizontalGlue());
    buttonPane.add(okButton);
    buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPane.add(cancelButton);

    Container contentPane = this.getContentPane();
    contentPane.add(editPane, BorderLayout.CENTER);
    contentPane.add(buttonPane, BorderLayout.SOUTH);

    // Sizes the dialog to its preferred layout, which stays fixed because resizing is off.
    pack();
  }
  
  private void checkEnabled() {
    // A spacing of 0 means no grid, so both options are greyed out, but their checked states are
    // kept and OK still returns them.
    boolean enabled = ((Integer) rasterBox.getSelectedItem()).intValue() != 0;
    alignAtRaster.setEnabled(enabled);
    visibleRaster.setEnabled(enabled);
  }
}
