/*
 * A modal dialog for resizing person boxes and scaling the distances between them on the family
 * tree shown in the application frame. The static showDialog stores the frame in a shared static
 * field, then builds the dialog, whose instance initializer immediately snapshots a deep copy of
 * that frame's model. Four sliders, each with a value label and a reset button, feed updateValues.
 * Check and OK both rebuild a working model from the snapshot and push it into the frame. Only OK
 * sets the static editOK flag that showDialog returns after the modal dialog closes.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.utils.GBL;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EditSizingDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private static EditSizingDialog dialog;
	private static AppFrame application;
	/**
	 * Runs before the constructor body, so the static application field must already be set, which
	 * showDialog does first. Every updateValues starts again from this unchanged snapshot, so
	 * scaling never compounds: pressing Check twice at +50% moves a guiX of 200 to 300 both times,
	 * not to 450.
	 */
	private FamilyTreeModel originalModel	= FamilyTreeModel.deepCopy( application.getModel() );
	private static boolean editOK;
	
	private JSlider abstandX, abstandY, memberX, memberY;

	public static boolean showDialog( AppFrame appl ) {
		// Reset on every call because the flag is static and would otherwise keep the result of an
		// earlier dialog; closing the window by its frame control leaves it false.
		editOK = false;
		application = appl;
		dialog = new EditSizingDialog( application );
		dialog.setLocationRelativeTo( application );
		dialog.setResizable( false );
		// The dialog is modal, so this call blocks until a button hides it, and the following
		// return reads the flag those buttons set.
		dialog.setVisible( true );
		return editOK;
	}
	
	private EditSizingDialog( Frame frame ) {
		super( frame, "Größe und Abstände", true );
		
		// Buttons at the bottom ....................................................
		
		final JButton checkButton = new JButton( "Überprüfen" );
		checkButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Shows a preview by replacing the frame's model, but leaves editOK untouched.
				updateValues( abstandX.getValue(), abstandY.getValue(), memberX.getValue(), memberY.getValue() );
			}
		});
		
		JButton cancelButton = new JButton( "Abbruch" );
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Do not take values
				editOK = false;
				dialog.setVisible( false );
				dialog.dispose();
			}
		});
			
		final JButton okButton = new JButton( "     OK     " );
		okButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Finalize values in model and refresh
				updateValues( abstandX.getValue(), abstandY.getValue(), memberX.getValue(), memberY.getValue() );	
				editOK = true;
				dialog.setVisible( false );
				dialog.dispose();
			}
		});
		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton( okButton );
		
		// Sliders and labels .........................................................
		
		JLabel subHeader2 = new JLabel( "Gr\u00f6\u00dfe der Personendarstellung  ___________________________________________________________" );
		subHeader2.setForeground( Skin.HEADLINE_TEXT );
		
		JLabel valueMX = new JLabel( Integer.toString( application.getModel().getTree().getMemberWidth() ) + " " );
		valueMX.setBackground( Skin.BG_DIALOG_LABEL_LIGHT );
		valueMX.setOpaque( true );
		valueMX.setHorizontalAlignment( JLabel.RIGHT );
		valueMX.setPreferredSize( new Dimension( 30, 20 ) );
		JLabel jlMemberX = new JLabel( "Breite (in Pixel)" );
		// Starts at the model's current width; JSlider rejects a start value outside 10..210 with
		// an IllegalArgumentException, so a stored width outside that range breaks opening the
		// dialog.
		memberX = new JSlider( 10, 210, application.getModel().getTree().getMemberWidth() );
		memberX.setPaintTrack( true );
		memberX.setPaintTicks( true );
		memberX.setPaintLabels( true );
		memberX.setMajorTickSpacing( 50 );
		memberX.setMinorTickSpacing( 5 );
		memberX.setBackground( Skin.BG_DIALOG_EDIT );
		memberX.setPreferredSize( new Dimension( 300, 50 ) );
		memberX.addChangeListener( new SliderListener( memberX, valueMX ) );
		JButton resetMX = new JButton( ">|<" );
		resetMX.setToolTipText( "zurück setzen" );
		resetMX.setMargin( new Insets( 0, 3, 0, 3 ) );
		// The reset target is captured once at construction, so it restores the width the dialog
		// opened with, not any value applied by Check.
		resetMX.addActionListener( new ResetListener( memberX, application.getModel().getTree().getMemberWidth() ) );
		
		JLabel valueMY = new JLabel( Integer.toString( application.getModel().getTree().getMemberHeight() ) + " " );
		valueMY.setBackground( Skin.BG_DIALOG_LABEL_LIGHT );
		valueMY.setOpaque( true );
		valueMY.setHorizontalAlignment( JLabel.RIGHT );
		valueMY.setPreferredSize( new Dimension( 30, 20 ) );
		JLabel jlMemberY = new JLabel( "Höhe (in Pixel)" );
		// Same rule as the width slider, with the range 10..260 for the height.
		memberY = new JSlider( 10, 260, application.getModel().getTree().getMemberHeight() );
		memberY.setPaintTrack( true );
		memberY.setPaintTicks( true );
		memberY.setPaintLabels( true );
		memberY.setMajorTickSpacing( 50 );
		memberY.setMinorTickSpacing( 5 );
		memberY.setBackground( Skin.BG_DIALOG_EDIT );
		memberY.setPreferredSize( new Dimension( 300, 50 ) );
		memberY.addChangeListener( new SliderListener( memberY, valueMY ) );
		JButton resetMY = new JButton( ">|<" );
		resetMY.setToolTipText( "zurück setzen" );
		resetMY.setMargin( new Insets( 0, 3, 0, 3 ) );
		resetMY.addActionListener( new ResetListener( memberY, application.getModel().getTree().getMemberHeight() ) );

		JPanel mainPane = new JPanel();
		mainPane.setBackground( Skin.BG_DIALOG_EDIT );
		mainPane.setLayout( new GridBagLayout() );
		
		JLabel subHeader1 = new JLabel( "Abst\u00e4nde vergr\u00f6\u00dfern / verkleinern  _________________________________________________________" );
		subHeader1.setForeground( Skin.HEADLINE_TEXT );
		
		JLabel valueAX = new JLabel( "0 " );
		valueAX.setBackground( Skin.BG_DIALOG_LABEL_LIGHT );
		valueAX.setOpaque( true );
		valueAX.setHorizontalAlignment( JLabel.RIGHT );
		valueAX.setPreferredSize( new Dimension( 30, 20 ) );
		JLabel jlAbstandX = new JLabel( "in horizontaler Richtung (%)" );
		// A percentage change of the distances: 0 leaves positions as they are, -100 collapses
		// every coordinate to 0, +100 doubles it.
		abstandX = new JSlider( -100, 100, 0 );
		abstandX.setPaintTrack( true );
		abstandX.setPaintTicks( true );
		abstandX.setPaintLabels( true );
		abstandX.setMajorTickSpacing( 50 );
		abstandX.setMinorTickSpacing( 5 );
		abstandX.setBackground( Skin.BG_DIALOG_EDIT );
		abstandX.setPreferredSize( new Dimension( 300, 50 ) );
		abstandX.addChangeListener( new SliderListener( abstandX, valueAX ) );
		JButton resetAX = new JButton( ">|<" );
		resetAX.setToolTipText( "zurück setzen" );
		resetAX.setMargin( new Insets( 0, 3, 0, 3 ) );
		resetAX.addActionListener( new ResetListener( abstandX, 0 ) );
		
		JLabel valueAY = new JLabel( "0 " );
		valueAY.setBackground( Skin.BG_DIALOG_LABEL_LIGHT );
		valueAY.setOpaque( true );
		valueAY.setHorizontalAlignment( JLabel.RIGHT );
		valueAY.setPreferredSize( new Dimension( 30, 20 ) );
		JLabel jlAbstandY = new JLabel( "in vertikaler Richtung (%)" );
		abstandY = new JSlider( -100, 100, 0 );
		abstandY.setPaintTrack( true );
		abstandY.setPaintTicks( true );
		abstandY.setPaintLabels( true );
		abstandY.setMajorTickSpacing( 50 );
		abstandY.setMinorTickSpacing( 5 );
		abstandY.setBackground( Skin.BG_DIALOG_EDIT );
		abstandY.setPreferredSize( new Dimension( 300, 50 ) );
		abstandY.addChangeListener( new SliderListener( abstandY, valueAY ) );
		JButton resetAY = new JButton( ">|<" );
		resetAY.setToolTipText( "zurück setzen" );
		resetAY.setMargin( new Insets( 0, 3, 0, 3 ) );
		resetAY.addActionListener( new ResetListener( abstandY, 0 ) );
		
		// Spacing values shared by all GBL.set calls below, so one change here adjusts the whole
		// grid consistently.
		int em = 20;
		int el = 5;
		GBL.set( mainPane, subHeader2, 0, 0, 5, 1, em, 20, 0, el*4 );
		GBL.set( mainPane, jlMemberX, 0, 1, 1, 1, em, 20, 0, 0, 0, GridBagConstraints.NORTHWEST, 0.0, 0.0 );
		GBL.set( mainPane, memberX, 1, 1, 1, 1, em, 20, 0, 0 );
		GBL.set( mainPane, valueMX, 2, 1, 1, 1, em, 20, 0, 0, 0, GridBagConstraints.NORTH, 0.0, 0.0 );
		GBL.set( mainPane, new JLabel( "px" ), 3, 1, 1, 1, em+2, el, 0, 0, 0, GridBagConstraints.NORTHWEST, 0.0, 0.0 );
		GBL.set( mainPane, resetMX, 4, 1, 1, 1, em, 20, 0, el*4, 0, GridBagConstraints.NORTH, 0.0, 0.0 );
		GBL.set( mainPane, jlMemberY, 0, 2, 1, 1, em, 20, 0, 0, 0, GridBagConstraints.NORTHWEST, 0.0, 0.0 );
		GBL.set( mainPane, memberY, 1, 2, 1, 1, em, 20, 0, 0 );
		GBL.set( mainPane, valueMY, 2, 2, 1, 1, em, 20, 0, 0, 0, GridBagConstraints.NORTH, 0.0, 0.0 );
		GBL.set( mainPane, new JLabel( "px" ), 3, 2, 1, 1, em+2, el, 0, 0, 0, GridBagConstraints.NORTHWEST, 0.0, 0.0 );
		GBL.set( mainPane, resetMY, 4, 2, 1, 1, em, 20, 0, el*4, 0, GridBagConstraints.NORTH, 0.0, 0.0 );
		GBL.set( mainPane, subHeader1, 0, 3, 5, 1, em, 20, 0, el*4 );
		GBL.set( mainPane, jlAbstandX, 0, 4, 1, 1, em, 20, 0, 0, 0, GridBagConstraints.NORTHWEST, 0.0, 0.0 );
		GBL.set( mainPane, abstandX, 1, 4, 1, 1, em, 20, 0, 0 );
		GBL.set( mainPane, valueAX, 2, 4, 1, 1, em, 20, 0, 0, 0, GridBagConstraints.NORTH, 0.0, 0.0 );
		GBL.set( mainPane, new JLabel( "%" ), 3, 4, 1, 1, em+2, el, 0, 0, 0, GridBagConstraints.NORTHWEST, 0.0, 0.0 );
		GBL.set( mainPane, resetAX, 4, 4, 1, 1, em, 20, 0, el*4, 0, GridBagConstraints.NORTH, 0.0, 0.0 );
		GBL.set( mainPane, jlAbstandY, 0, 5, 1, 1, em, 20, el*6, 0, 0, GridBagConstraints.NORTHWEST, 0.0, 0.0 );
		GBL.set( mainPane, abstandY, 1, 5, 1, 1, em, 20, el*6, 0 );
		GBL.set( mainPane, valueAY, 2, 5, 1, 1, em, 20, el*6, 0, 0, GridBagConstraints.NORTH, 0.0, 0.0 );
		GBL.set( mainPane, new JLabel( "%" ), 3, 5, 1, 1, em+2, el, el*6, 0, 0, GridBagConstraints.NORTHWEST, 0.0, 0.0 );
		GBL.set( mainPane, resetAY, 4, 5, 1, 1, em, 20, el*6, el*4, 0, GridBagConstraints.NORTH, 0.0, 0.0 );
		
		// Composition ----------------------------------------------------------------------
		
		JPanel buttonPane = new JPanel();
		buttonPane.setBackground( Skin.BG_DIALOG_EDIT );
		buttonPane.setLayout( new BoxLayout( buttonPane, BoxLayout.X_AXIS ) );
		buttonPane.setBorder( BorderFactory.createEmptyBorder( 0, 10, 10, 10 ) );
		buttonPane.add( checkButton );
		buttonPane.add( Box.createHorizontalGlue() );
		buttonPane.add( okButton );
		buttonPane.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
		buttonPane.add( cancelButton );
		
		Container contentPane = getContentPane();
		contentPane.add( mainPane, BorderLayout.CENTER );
		contentPane.add( buttonPane, BorderLayout.SOUTH );
		
		pack();
	}
	
	/**
	 * Takes a fresh deep copy of the snapshot so the copy handed to the frame never aliases
	 * originalModel, then sets the box size and scales every member's position by its percentage
	 * factor.
	 */
	private void updateValues( int abX, int abY, int memW, int memH ) {
		FamilyTreeModel workingModel = FamilyTreeModel.deepCopy( originalModel );

		workingModel.getTree().setMemberWidth( memW );
		workingModel.getTree().setMemberHeight( memH );
		for ( Member m : workingModel.getMember() ) {
			// Example: guiX 201 with abX -25 gives 201 * 0.75 = 150.75, and intValue truncates
			// toward zero to 150. The double is narrowed to float before truncation, and the cast
			// to double keeps abX / 100 from being integer division, which would make every factor
			// 1 except at ±100.
			m.setGuiX( new Float( m.getGuiX() * ( 1 + (double) abX / 100 ) ).intValue() );
			m.setGuiY( new Float( m.getGuiY() * ( 1 + (double) abY / 100 ) ).intValue() );
		}		
			
		// The frame receives the working copy itself; the raster info applied next comes from the
		// same copy, so both stay consistent.
		application.setModel( workingModel );
		application.applyRasterInfo( workingModel.getRasterInfo() );
	}

	/**
	 * Keeps the value label beside a slider in step while it is dragged, using the same
	 * trailing-space format the labels start with.
	 */
	class SliderListener implements ChangeListener {
		JSlider slider;
		JLabel valueField;
		
		protected SliderListener( JSlider slider, JLabel valueField ) {
			this.slider = slider;
			this.valueField = valueField;
		}
		
		public void stateChanged(ChangeEvent e) {
			// Fires for every intermediate value during a drag, not just on release.
			valueField.setText( Integer.toString( slider.getValue() ) + " " );
		}		
	}
	
	/**
	 * Puts a slider back to a fixed value. setValue fires a change event, so the matching
	 * SliderListener updates the label as well.
	 */
	class ResetListener implements ActionListener {
		JSlider slider;
		int value;
		
		protected ResetListener( JSlider slider, int value ) {
			this.slider = slider;
			this.value = value;
		}
		
		public void actionPerformed(ActionEvent e) {
			// Only moves the slider; the model changes when Check or OK is pressed.
			slider.setValue( value );
		}		
	}
	
}
