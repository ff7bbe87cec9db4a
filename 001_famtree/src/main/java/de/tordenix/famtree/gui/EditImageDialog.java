/*
 * Provides a modal Swing dialog for editing the pictures attached to a family member. Each current
 * image becomes a panel with a thumbnail, favourite radio button, shift and delete buttons, file
 * field and comment field, and one empty panel follows for adding a new picture. Nearly every edit
 * first copies all panel fields into the member through writeChangesToMember and then rebuilds the
 * whole dialog from the member's images via recreateGUI. The component arrays, indexed by panel
 * position, are the state shared between these steps. OK keeps what the fields hold, while Cancel
 * puts back the array read when the dialog opened.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.utils.GBL;
import de.tordenix.famtree.utils.PathUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

public class EditImageDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * The listeners built in createGUI hide and dispose through this static reference, so it must
	 * point to the instance that showDialog has just created.
	 */
	private static EditImageDialog dialog;
	/**
	 * Static so the constructor and every panel can reach the tree's image and thumbnail
	 * directories; showDialog assigns it before the constructor runs, and the constructor depends
	 * on it.
	 */
	private static AppFrame application;
	
	private Member member;
	/**
	 * Array taken from the member at construction; Cancel hands it back to the member to drop
	 * changes made while the dialog was open.
	 */
	private Image[] originalImages;
	private JFileChooser fileChooser;
	/**
	 * Direction flags handed to ShiftListener, where true means shift left and false shift right.
	 */
	private boolean LEFT = true;
	private boolean RIGHT = false;
	/**
	 * Scratch values reused for each panel to place the favourite radio button over its picture.
	 */
	private Insets insets;
	private Dimension size;
	
	// GUI-Komponenten
	private JPanel[] imgPanel;			// ein Panel pro Bild
	/**
	 * Every component array has one slot per image plus one for the empty "new image" panel, and
	 * slot i always belongs to panel i.
	 */
	private JLabel[] picPane, jlUrl, jlComment;
	private JTextField[] url, comment;
	private JRadioButton[] favorite;
	private JButton[] chooser, eraser, left, right;
	private ButtonGroup favorit;

	
	/**
	* This static method creates and shows a new EditImageDialog-Object
	* @param application : needed for: 
	*						- default image directory
	*						- GUI positioning	
	* @param member :   the member whose images are to edit
	*/
	public static void showDialog( AppFrame application, Member member) {
		
		if( member != null) {
			// Must come before the constructor call, because the constructor reads the image
			// directory through this field.
			EditImageDialog.application = application;
			Frame frame = JOptionPane.getFrameForComponent( application);
			dialog = new EditImageDialog( frame, member);
			dialog.setLocationRelativeTo( application);
			dialog.setResizable( false);
			// The dialog is modal, so this call blocks until OK or Cancel disposes it.
			dialog.setVisible( true);
		}
		else
			System.err.println( "This dialog requires a not-null member to edit");
	}

	
	private EditImageDialog ( Frame frame, Member member) {
		// The third argument, true, makes the dialog modal.
		super( frame, new StringBuilder( "Bilder für \"").append( member.toShortString()).append( "\" zuordnen").toString(), true);
		this.member = member;
		originalImages = member.getImages();
		fileChooser = new JFileChooser();
    	//filter
		fileChooser.setFileFilter( new FileNameExtensionFilter( 
				"Grafik Dateien (jpg, bmp, png, gif)", "jpg", "jpeg", "bmp", "png", "gif"));
   		//defaultverzeichnis
		File imageDir = new File( application.getModel().getTree().getImageDir());
   		fileChooser.setDialogTitle( "Bild auswählen...");
   		// The chooser opens in the tree's image directory, the same base that ChooseListener makes
   		// the selected path relative to.
   		fileChooser.setCurrentDirectory( imageDir);
   		//make GUI
		customizeFileChooser( fileChooser);
		createGUI();
	}

	
	/**
	 * Builds the dialog content from the member's current images; it is called once at
	 * construction and again after each edit through recreateGUI.
	 */
	private void createGUI() {
		favorit = new ButtonGroup();
		
		JButton cancelButton = new JButton( "Abbruch");
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e) {
				member.setImages( originalImages);
				dialog.setVisible( false);
				dialog.dispose();
			}
		});
		
		JButton setButton = new JButton( "     OK     ");
		setButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e) {
				writeChangesToMember();
				dialog.setVisible( false);
				dialog.dispose();
			}
		});
		// Pressing Enter triggers OK, which keeps the edits.
		this.getRootPane().setDefaultButton( setButton);
		
		// ===== Hauptpanel =====
		JPanel editPane = new JPanel();
		editPane.setBackground( Skin.BG_DIALOG_EDIT_2ND_LEVEL);
		editPane.setLayout( new GridBagLayout());
		
		// Sized from the member's images at the time of the call, so after a delete or a newly
		// chosen file a rebuild gives arrays of the new length.
		imgPanel = new JPanel[ member.getImages().length + 1];
		picPane = new JLabel[ member.getImages().length + 1];
		jlUrl = new JLabel[ member.getImages().length + 1];
		jlComment = new JLabel[ member.getImages().length + 1];
		url = new JTextField[ member.getImages().length + 1];
		comment = new JTextField[ member.getImages().length + 1];
		favorite = new JRadioButton[ member.getImages().length + 1];
		chooser = new JButton[ member.getImages().length + 1];
		left = new JButton[ member.getImages().length + 1];
		right = new JButton[ member.getImages().length + 1];
		eraser = new JButton[ member.getImages().length + 1];
		
		//Bilder als Panels anlegen
		int i = 0;
		for( Image img : member.getImages())  
			this.makeImagePanel( img, editPane, i++, true);
		
		//leeres Bild für neue Zuordnung
		this.makeImagePanel( null, editPane, i, false);
		
		// ===== Aktionsleiste =====
		JPanel buttonPane = new JPanel();
		buttonPane.setBackground( Skin.BG_DIALOG_EDIT_2ND_LEVEL);
		buttonPane.setLayout( new BoxLayout( buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder( BorderFactory.createEmptyBorder( 0, 10, 10, 10));
		buttonPane.add( Box.createHorizontalGlue());
		buttonPane.add( setButton);
		buttonPane.add( Box.createRigidArea( new Dimension( 10, 0)));
		buttonPane.add( cancelButton);

		// ===== Dialog zusammenbauen =====
		Container contentPane = getContentPane();
		contentPane.add( editPane, BorderLayout.CENTER);  //mainPanel
		contentPane.add( buttonPane, BorderLayout.SOUTH); //buttons
		pack();
	}
	
	/**
	 * The first flag is true for an existing image and false for the empty trailing panel, whose
	 * img is null; only existing images get a real thumbnail, a viewer, favourite and shift/delete
	 * controls, and filled-in fields.
	 */
	private void makeImagePanel( Image img, JPanel mainPanel, int i, boolean first) {
		imgPanel[ i] = new JPanel();
		imgPanel[ i].setLayout( new GridBagLayout());
		
		// Bild erzeugen
		ImageIcon icon;
		if( first) {
			// The thumbnail path is the thumb directory, a separator and the image's url; if no
			// such file exists, the full image from the image directory is shown instead.
			String thumbFilename = new StringBuilder( String.valueOf( application.getModel().getTree().getThumbDir()))
			.append( Global.FILESEP).append( img.getUrl()).toString();
			String imageFilename = new StringBuilder( String.valueOf( application.getModel().getTree().getImageDir()))
			.append( Global.FILESEP).append( img.getUrl()).toString();
			if( new File( thumbFilename).exists())
				icon = new ImageIcon( thumbFilename );
			else
				icon = new ImageIcon( imageFilename );
		}
		else
			icon = new ImageIcon( application.getURL4Gif( "anonym")); 
		// Every picture, including the placeholder, is scaled to 100 by 128 pixels to match the
		// label's preferred size.
		icon.setImage( icon.getImage().getScaledInstance( 100, 128, java.awt.Image.SCALE_DEFAULT));
		picPane[ i] = new JLabel( icon);
		picPane[ i].setPreferredSize( new Dimension( 100, 128));
		
		// RadioButton für favorisiertes Bild
		favorite[ i] = new JRadioButton();
		
		if( first) {
			//Viewer 
			picPane[ i].addMouseListener( new ViewListener( application, img, picPane[ i]));
			//Favoritenradiobutton
			favorit.add( favorite[ i]);
			favorite[ i].setToolTipText( "Favorit");
			favorite[ i].setBackground( Skin.BG_DIALOG_EDIT);
			// A null layout lets the radio button sit on top of the picture label at an absolute
			// position near its top-left corner.
			picPane[ i].setLayout( null);
			picPane[ i].add( favorite[ i]);
			insets = picPane[ i].getInsets();
			size = favorite[ i].getPreferredSize();
			favorite[ i].setBounds( insets.left - 3, insets.top - 3, size.width, size.height);
			favorite[ i].setSelected( img.isFavorite());
			// Radio buttons of existing images share one ButtonGroup, so at most one is selected;
			// the empty panel's button stays outside the group and unselected.
			favorite[ i].addActionListener( new FavoriteListener( img));
		}
		
		jlUrl[ i] = new JLabel( "Bilddatei");
		
		url[ i] = new JTextField( 9);
		url[ i].setEditable( false);
		if( first)
			url[ i].setText( img.getUrl());

		chooser[ i] = new JButton( "...");
		chooser[ i].setToolTipText( "Bild auswählen");
		chooser[ i].setMargin( new Insets(0,3,0,3));
		// The chooser writes into this panel's url field, so picking a file in the empty panel
		// adds a new image.
		chooser[ i].addActionListener( new ChooseListener( url[ i]));

		//Left-Button
		left[ i] = new JButton( "<");
		left[ i].setToolTipText( "Nach links verschieben");
		left[ i].setMargin( new Insets(0,0,0,0));
		left[ i].addActionListener( new ShiftListener( i, LEFT));
		// The first image cannot move further left.
		if( i == 0)
			left[ i].setEnabled( false);
		
		//Right-Button
		right[ i] = new JButton( ">");
		right[ i].setToolTipText( "Nach rechts verschieben");
		right[ i].setMargin( new Insets(0,0,0,0));
		right[ i].addActionListener( new ShiftListener( i, RIGHT));
		// The last existing image cannot move right; with three images, index 2 is disabled here.
		if( i == member.getImages().length - 1)
			right[ i].setEnabled( false);
		
		//Delete-Button
		eraser[ i] = new JButton( new ImageIcon( application.getURL4Gif( "delete")));
		eraser[ i].setToolTipText( "Bild entfernen");
		eraser[ i].setMargin( new Insets(0,1,0,1));
		eraser[ i].addActionListener( new DeleteListener( this, img));
		
		jlComment[ i] = new JLabel( "Bemerkung");

		comment[ i] = new JTextField( 11);
		if( first)
			comment[ i].setText( img.getComment());

		GBL.set( imgPanel[ i], picPane[ i],  	0, 0,  1, 2, 10, 10, 10, 0);
		// Shift and delete buttons are placed only for existing images; the empty panel creates
		// them but never adds them to the layout.
		if( first) {
		GBL.set( imgPanel[ i], left[ i],	    1, 0,  1, 1, 10, 0, 0, 0, 0, GridBagConstraints.NORTHWEST, 0.0, 0.0);
		GBL.set( imgPanel[ i], right[ i],    2, 0,  1, 1, 10, 0, 0, 2, 0, GridBagConstraints.NORTHWEST, 0.0, 0.0);
		GBL.set( imgPanel[ i], eraser[ i], 1, 1,  2, 1, 10, 0, 10, 10, 0, GridBagConstraints.SOUTHWEST, 0.0, 0.0);
		}
		GBL.set( imgPanel[ i], jlUrl[ i],      	0, 2,  3, 1, 0, 10, 0, 10);
		GBL.set( imgPanel[ i], url[ i],         	0, 3,  1, 1, 2, 10, 10, 0);
		GBL.set( imgPanel[ i], chooser[ i],  	1, 3,  2, 1, 2, 0, 10, 10);
		GBL.set( imgPanel[ i], jlComment[ i], 0, 4,  3, 1, 0, 10, 0, 0);
		GBL.set( imgPanel[ i], comment[ i],	0, 5,  3, 1, 2, 10, 10, 10);
		// Panel i goes into column i of row 1, so the images run left to right in order, with the
		// empty panel last.
		GBL.set( mainPanel, imgPanel[ i], 		i, 1,  1, 1, 10, 5, 10, 5);
	}
	
	/**
	 * Discards every component and rebuilds from the member's current images, which refreshes
	 * indexes, enabled states and the favourite selection.
	 */
	private void recreateGUI() {
		getContentPane().removeAll();
		createGUI();
	}
	
	/**
	 * Builds fresh Image objects from the first count panels, where count is the number of panels
	 * whose url field is not blank. With two images and a file chosen in the empty panel, count is
	 * 3 and positions 1 to 3 are written. The favourite comes from each panel's radio button.
	 */
	private void writeChangesToMember() {
		int count = 0;
		for( int i = 0; i < imgPanel.length; i++) {
			if( url[ i].getText().trim().length() != 0)
				count++;
		}
		Image[] images = new Image[ count];
		for(int i = 0; i < count; i++) {
			Image img = new Image( i + 1,  url[ i].getText(), comment[ i].getText(), favorite[ i].isSelected());
			images[ i] = img;
		}
		member.setImages( images);
	}
	
	//korrigiert die Oberfläche des FileChoosers
	private void customizeFileChooser( Container c) {
		// Walks the chooser's component tree recursively and hides the home, new-folder and
		// up-folder buttons, along with every combo box, label and text field it meets.
		int len = c.getComponentCount();
		for(int i = 0; i < len; i++) {	  
			Component comp = c.getComponent(i);
			if (comp instanceof JButton) {
				JButton b = (JButton) comp;  
				Icon icon = b.getIcon();
				if (icon != null) {
					// Icons are compared by reference to the look-and-feel defaults, so only
					// buttons that carry exactly those shared icon instances are hidden.
					if( icon == UIManager.getIcon( "FileChooser.homeFolderIcon")
						|| icon == UIManager.getIcon("FileChooser.newFolderIcon")
						|| icon == UIManager.getIcon("FileChooser.upFolderIcon"))
						   b.setVisible(false);
					}
			}
			else if( comp instanceof JComboBox 
					|| comp instanceof JLabel
					|| comp instanceof JTextField) 
				comp.setVisible(false);
			else if(comp instanceof Container) 
				customizeFileChooser( (Container)comp);
		}

	}
	
	//Klick auf Delete-Button -> ActionListener
	class DeleteListener implements ActionListener {
		Component comp;
		Image image2delete;
		
		protected DeleteListener( Component c, Image img) {
			super();
			image2delete = img;
			comp = c;
		}

		/**
		 * The index is looked up before writeChangesToMember, because that call replaces every
		 * Image with a new object. The new object at the same index is then removed by identity:
		 * deleting B from A, B, C finds index 1 and leaves the two new copies of A and C.
		 */
		public void actionPerformed( ActionEvent arg0) {
			if( askDelete() == JOptionPane.YES_OPTION) {
				int index = Arrays.asList( member.getImages()).indexOf( image2delete);
				writeChangesToMember();
				image2delete = member.getImages()[ index];
				Vector<Image> vImg = new java.util.Vector<Image>(); 
				for( Image img : member.getImages())
					if( img != image2delete)
						vImg.add( img);
				Image[] newImages = new Image[ vImg.size()];
				vImg.copyInto( newImages);
				member.setImages( newImages);
				recreateGUI();
			}
		}
		
		// ===== Lösch-Abfrage =====//
		private int askDelete() {
			Object[] options = { "Ja", "Nein" };
			// The options are Yes and No, so choosing the first returns 0, which equals
			// YES_OPTION.
			return JOptionPane.showOptionDialog( comp,
				"Wollen Sie dieses Bild wirklich entfernen?\n ",
				"Zuordnung löschen bestätigen",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,			//icon
				options, 
				options[ 0]);	//default button
		}
	}
	
	//Klick auf Favorit-Button -> ActionListener
	class FavoriteListener implements ActionListener {
		Image img;
		
		protected FavoriteListener( Image img) {
			super();
			this.img = img;
		}

		/**
		 * The radio button's new state is read back by writeChangesToMember, and the rebuild then
		 * shows the stored favourite.
		 */
		public void actionPerformed( ActionEvent arg0) {
			writeChangesToMember();
			recreateGUI();
		}
	}
	
	//Klick auf Choose-Button -> ActionListener
	class ChooseListener implements ActionListener {
		JTextField field;
		
		protected ChooseListener( JTextField f) {
			super();
			field = f;
		}

		public void actionPerformed( ActionEvent arg0) {
			//File Chooser       	   	 	
			if( fileChooser.showOpenDialog( application) == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				// Stores the selected file relative to the image directory, the same base the
				// thumbnail and image paths are joined onto.
				field.setText( PathUtils.relativizePath( new File( application.getModel().getTree().getImageDir()).getAbsolutePath(), file.getPath()));
				writeChangesToMember();
				recreateGUI();
			}
		}
	}
	
	//Klick auf Left/Right-Button -> ActionListener
	class ShiftListener implements ActionListener {
		int i;
		boolean direction;
		
		protected ShiftListener( int i, boolean direction) {
			super();
			this.i = i;
			this.direction = direction;
		}

		/**
		 * Copies the fields into the member first, then swaps slot i with its neighbour directly
		 * in the member's image array. Moving index 2 left with A, B, C gives A, C, B.
		 */
		public void actionPerformed( ActionEvent arg0) {
			writeChangesToMember();
			Image shift = member.getImages()[ i];
			if( direction == LEFT) {
				member.getImages()[ i] = member.getImages()[ i - 1];
				member.getImages()[ i - 1] = shift;
			}
			else {
				member.getImages()[ i] = member.getImages()[ i + 1];
				member.getImages()[ i + 1] = shift;
			}
			recreateGUI();
		}
	}
	
	//Maustaste im ImageView
	class ViewListener extends MouseAdapter {
		AppFrame appl;
		Image img;
		JLabel label;

		protected ViewListener( AppFrame appl, Image img, JLabel label) {
			super();
			this.appl = appl;
			this.img = img;
			this.label = label;
		}
		
		public void mouseEntered( MouseEvent evt) {
			label.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR));
		}

		public void mouseExited( MouseEvent evt) {
			label.setCursor( Cursor.getDefaultCursor());
		}

		/**
		 * Only a double click with the primary mouse button opens the enlarged view.
		 */
		public void mousePressed( MouseEvent evt) {
			if( evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) 
				ImageViewer.showDialog( appl, img); //Bild vergrößern
		}
	}
}
