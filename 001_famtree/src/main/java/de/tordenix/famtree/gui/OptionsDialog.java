/*
 * Shows a modal options dialog with four tabs (general, backup, export/import, HTML project) and
 * returns the edited settings as a string map. showDialog stores the frame and a fresh map in
 * static fields, and the constructor builds every tab, loads values from the application's Options
 * and the loaded tree, and fills the template list. On OK, getValuesFromFields puts option strings
 * into the map and writes the image folders and relative-path flag straight into the model's tree;
 * Cancel leaves the map empty. The item listener and ChooseListener act on the fields while the
 * dialog is open, toggling debug logging and converting the path fields between absolute and
 * USERDIR-relative form.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.persist.db.Options;
import de.tordenix.famtree.templates.TemplateDescriptor;
import de.tordenix.famtree.templates.TemplateManager;
import de.tordenix.famtree.utils.GBL;
import de.tordenix.famtree.utils.Log;
import de.tordenix.famtree.utils.PathUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * Registered as item listener on the debug and relative-path checkboxes only, so itemStateChanged
 * sees events from just those two sources.
 */
public class OptionsDialog extends JDialog implements ItemListener {

    private static Logger logger = Log.getLogger(OptionsDialog.class);

    private static final long serialVersionUID = 1L;
    /**
     * Read-only in this class; every field is loaded from it in setValuesToFields, and changes go
     * back to the caller through optionMap instead.
     */
    static private Options options;

    /**
     * Static so the anonymous button listeners can hide and dispose the current instance; each
     * showDialog call replaces it with a new dialog.
     */
    static private OptionsDialog dialog;

    /**
     * Set by showDialog before the constructor runs, because the constructor reads options and the
     * model through it.
     */
    static private AppFrame application;

    /**
     * Created empty on every showDialog call and filled only by getValuesFromFields, so a
     * cancelled dialog returns an empty map.
     */
    static private HashMap<String, String> optionMap;

    /**
     * Fixed choices for the undo limit; a stored UNDOSTACK_SIZE that is not one of these cannot be
     * selected, and the first entry stays selected.
     */
    static private final Integer[] undoStepValues = {5, 10, 20, 25, 50};
    /**
     * Choices for the backup count limit; the combo box gets a blank " " entry ahead of these
     * values.
     */
    static private final Integer[] backupCountValues = {5, 10, 20, 25, 50, 100, 200};

    private JButton srcDirImagesChooser;
    private JButton srcDirThumbsChooser;
    private JButton templateDirChooser;
    private JButton backupDirChooser;
    private JButton imgRefProofButton;

    private JCheckBox exportImage;
    private JCheckBox exportNote;
    private JCheckBox recentFlag;
    private JCheckBox debugLog;
    private JCheckBox relativePaths;
    private JCheckBox autoLayout;

    private JComboBox<Object> backupDeleteCount;
    private JComboBox<Object> backupDeleteMonths;
    private JComboBox<String> deleteFolder;
    private JComboBox<Integer> undoSteps;
    private JComboBox<TemplateDescriptor> templates;
    private JFileChooser fileChooser;
    private JLabel jlBackupDelete;
    private JLabel jlBaDelete1;
    private JLabel jlBaDelete2;
    private JLabel jlBaDelete3;
    private JLabel jlBaDelete4;

    private JRadioButton pngImage;
    private JRadioButton bmpImage;
    private JRadioButton gifImage;
    private JRadioButton jpgImage;

    private JTextField author;
    private JTextField srcDirImages;
    private JTextField srcDirThumbs;
    private JTextField templateDir;
    private JTextField backupDir;

    /**
     * Blocks until the dialog is hidden, because the dialog is modal, and then returns whatever
     * getValuesFromFields put into the map.
     */
    static public HashMap<String, String> showDialog( final AppFrame appl ) {
        Frame frame = JOptionPane.getFrameForComponent( appl );
        application = appl;
        optionMap = new HashMap<String, String>();
        // Must follow the two static assignments above, since the constructor reads application
        // and its values are later written into optionMap.
        dialog = new OptionsDialog( frame );
        dialog.setLocationRelativeTo( appl );
        dialog.setResizable( false );
        // Control stays here until OK or Cancel hides the modal dialog.
        dialog.setVisible( true );
        return optionMap;
    }

    private OptionsDialog( Frame frame ) {
        super( frame, "Optionen", true );

        // Kept in the static field so setValuesToFields and the startup template selection can
        // read the stored settings.
        options = application.getOptions();
        fileChooser = new JFileChooser();
        fileChooser.setDialogTitle( "Verzeichnis auswählen..." );
        fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );

        // -- Buttons --
        JButton cancelButton = new JButton( "Abbruch" );
        // Cancel skips getValuesFromFields, but changes that take effect at once stay in force,
        // such as the debug-log switch and image reference cleanups.
        cancelButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                dialog.setVisible( false );
                dialog.dispose();
            }
        } );

        JButton okButton = new JButton( "     OK     " );
        okButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // Reads the fields before dispose so the returned map and the tree get the edited
                // values.
                getValuesFromFields();
                dialog.setVisible( false );
                dialog.dispose();
            }
        } );
        // Pressing Enter in the dialog runs the OK action, including getValuesFromFields.
        getRootPane().setDefaultButton( okButton );

        // Create a button pane with a horizontal box-layout
        JPanel buttonPane = new JPanel();
        buttonPane.setBackground( Skin.BG_DIALOG_EDIT );
        buttonPane.setLayout( new BoxLayout( buttonPane, BoxLayout.X_AXIS ) );
        buttonPane.add( Box.createHorizontalGlue() );
        buttonPane.add( okButton );
        buttonPane.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
        buttonPane.add( cancelButton );

        // ====================
        // === first card =====
        // ====================

        JPanel globalPane = new JPanel();
        globalPane.setBackground( Skin.BG_DIALOG_EDIT );
        globalPane.setLayout( new GridBagLayout() );

        recentFlag = new JCheckBox( "Bei Programmstart den zuletzt bearbeiteten Stammbaum öffnen" );
        recentFlag.setBackground( Skin.BG_DIALOG_EDIT );

        debugLog = new JCheckBox( "Programmablauf protokollieren (zur Fehlersuche)" );
        debugLog.setBackground( Skin.BG_DIALOG_EDIT );
        // Toggling this calls Log.setDebug immediately through itemStateChanged, without waiting
        // for OK.
        debugLog.addItemListener( this );

        relativePaths = new JCheckBox( "Relative Pfadangaben (Portable Option)" );
        relativePaths.setBackground( Skin.BG_DIALOG_EDIT );
        // Toggling this rewrites all four path fields through convertPaths, so the displayed paths
        // always match the checkbox state.
        relativePaths.addItemListener( this );

        JLabel jlSrcDirImages = new JLabel( "Große Bilder in" );
        srcDirImages = new JTextField( 40 );
        srcDirImagesChooser = new JButton( "..." );
        srcDirImagesChooser.setMargin( new Insets( 0, 3, 0, 3 ) );
        // The checkbox is passed in so the chosen folder is written relative or absolute according
        // to its current state.
        srcDirImagesChooser.addActionListener( new ChooseListener( srcDirImages, relativePaths ) );

        JLabel jlSrcDirThumbs = new JLabel( "Vorschaubilder in" );
        srcDirThumbs = new JTextField( 40 );
        srcDirThumbsChooser = new JButton( "..." );
        srcDirThumbsChooser.setMargin( new Insets( 0, 3, 0, 3 ) );
        srcDirThumbsChooser.addActionListener( new ChooseListener( srcDirThumbs, relativePaths ) );

        JLabel jlUndoSteps1 = new JLabel( "Funktion \"Rückgängig\" auf" );
        JLabel jlUndoSteps2 = new JLabel( "Schritte beschränken" );
        undoSteps = new JComboBox<Integer>();
        for ( Integer i : undoStepValues ) {
            undoSteps.addItem( i );
        }
        // Width fixed at 50 and height reduced by 5 pixels from the default preferred size, so the
        // combo box fits the label row.
        undoSteps.setPreferredSize( new Dimension( 50, undoSteps.getPreferredSize().height - 5 ) );
        undoSteps.setFont( undoSteps.getFont().deriveFont( Font.PLAIN ) );

        imgRefProofButton = new JButton( "Bildreferenzen prüfen" );
        imgRefProofButton.setToolTipText( "Bildreferenzen prüfen und ggf. bereinigen" );

        // Re-evaluates the enabled state of the reference check button after the user types a
        // folder.
        srcDirImages.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
                checkEnabled();
            }
        } );

        srcDirThumbs.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
                checkEnabled();
            }
        } );

        imgRefProofButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // A relative path is resolved against Global.USERDIR; an absolute one is only
                // trimmed before being passed on.
                String imageDir = (relativePaths.isSelected())
                        ? PathUtils.absolutizePath( Global.USERDIR, srcDirImages.getText() )
                        : srcDirImages.getText().trim();
                String thumbDir = (relativePaths.isSelected())
                        ? PathUtils.absolutizePath( Global.USERDIR, srcDirThumbs.getText() )
                        : srcDirThumbs.getText().trim();

                // Returns true when references were changed, in which case the tree is redrawn and
                // a backup is written, even if the dialog is later cancelled.
                boolean modified = ImageReferenceDialog.showDialog( OptionsDialog.application, imageDir, thumbDir );
                if ( modified ) {
                    OptionsDialog.application.visualizeModel( true );
                    OptionsDialog.application.backupModel();
                }
            }
        } );

        GBL.set( globalPane, recentFlag, 0, 0, 5, 1, 10, 10, 5, 10 );
        GBL.set( globalPane, debugLog, 0, 1, 5, 1, 0, 10, 5, 10 );
        GBL.set( globalPane, relativePaths, 0, 2, 5, 1, 0, 10, 10, 10 );
        GBL.set( globalPane, jlUndoSteps1, 0, 3, 2, 1, 10, 10, 10, 0 );
        GBL.set( globalPane, undoSteps, 2, 3, 1, 1, 10, 10, 10, 0 );
        GBL.set( globalPane, jlUndoSteps2, 3, 3, 1, 1, 10, 10, 10, 10 );
        GBL.set( globalPane, jlSrcDirImages, 0, 4, 1, 1, 20, 10, 5, 0 );
        GBL.set( globalPane, srcDirImages, 1, 4, 3, 1, 20, 10, 5, 0 );
        GBL.set( globalPane, srcDirImagesChooser, 4, 4, 1, 1, 20, 0, 5, 10 );
        GBL.set( globalPane, jlSrcDirThumbs, 0, 5, 1, 1, 5, 10, 10, 0 );
        GBL.set( globalPane, srcDirThumbs, 1, 5, 3, 1, 5, 10, 10, 0 );
        GBL.set( globalPane, srcDirThumbsChooser, 4, 5, 1, 1, 5, 0, 10, 10 );
        GBL.set( globalPane, imgRefProofButton, 3, 6, 2, 1, 10, 0, 10, 10, 0, GridBagConstraints.EAST, 0.0, 0.0 );

        // ========================
        // === second card ========
        // ========================

        JPanel backupPane = new JPanel();
        backupPane.setBackground( Skin.BG_DIALOG_EDIT );
        backupPane.setLayout( new GridBagLayout() );

        JLabel jlBackupDir = new JLabel( "Datensicherung in" );
        backupDir = new JTextField( 40 );
        backupDirChooser = new JButton( "..." );
        backupDirChooser.setMargin( new Insets( 0, 3, 0, 3 ) );
        backupDirChooser.addActionListener( new ChooseListener( backupDir, relativePaths ) );
        backupDir.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
                checkEnabled();
            }
        } );

        jlBackupDelete = new JLabel( "Löschen, wenn" );
        jlBaDelete1 = new JLabel( "...älter als" );
        jlBaDelete2 = new JLabel( "Monate" );
        jlBaDelete3 = new JLabel( "...mehr als" );
        jlBaDelete4 = new JLabel( "Sicherungen" );

        // Declared with Object items because the blank " " string entry sits beside the Integer
        // values.
        backupDeleteCount = new JComboBox<Object>();
        backupDeleteMonths = new JComboBox<Object>();

        // A blank first entry gives the user a choice without a number; it is stored as the string
        // " " under DELETE_COUNT.
        backupDeleteCount.addItem( " " );
        for ( Integer i : backupCountValues ) {
            backupDeleteCount.addItem( i );
        }
        backupDeleteCount.setPreferredSize( new Dimension( 50, backupDeleteCount.getPreferredSize().height - 5 ) );
        backupDeleteCount.setFont( backupDeleteCount.getFont().deriveFont( Font.PLAIN ) );

        // Same blank first entry as the count box, followed by the months 1 to 12.
        backupDeleteMonths.addItem( " " );
        for ( Integer i = 1; i <= 12; i++ ) {
            backupDeleteMonths.addItem( i );
        }
        backupDeleteMonths.setPreferredSize( new Dimension( 50, backupDeleteMonths.getPreferredSize().height - 5 ) );
        backupDeleteMonths.setFont( backupDeleteMonths.getFont().deriveFont( Font.PLAIN ) );

        GBL.set( backupPane, jlBackupDir, 0, 0, 1, 1, 10, 10, 20, 0 );
        GBL.set( backupPane, backupDir, 1, 0, 3, 1, 10, 10, 20, 0 );
        GBL.set( backupPane, backupDirChooser, 4, 0, 1, 1, 10, 0, 20, 10 );
        GBL.set( backupPane, jlBackupDelete, 0, 1, 1, 1, 0, 10, 10, 0 );
        GBL.set( backupPane, jlBaDelete1, 1, 1, 1, 1, 0, 10, 10, 0 );
        GBL.set( backupPane, backupDeleteMonths, 2, 1, 1, 1, 0, 10, 10, 0 );
        GBL.set( backupPane, jlBaDelete2, 3, 1, 1, 1, 0, 10, 10, 10 );
        GBL.set( backupPane, jlBaDelete3, 1, 2, 1, 1, 0, 10, 10, 0 );
        GBL.set( backupPane, backupDeleteCount, 2, 2, 1, 1, 0, 10, 10, 0 );
        GBL.set( backupPane, jlBaDelete4, 3, 2, 1, 1, 0, 10, 10, 10 );

        // ========================
        // === third card =========
        // ========================

        JLabel exportHeadline = new JLabel( "Export  ____________________________________________________________________________" );
        JLabel importHeadline = new JLabel( "Import  ____________________________________________________________________________" );
        exportHeadline.setForeground( Skin.HEADLINE_TEXT );
        importHeadline.setForeground( Skin.HEADLINE_TEXT );

        JPanel xmlSubPane = new JPanel();
        xmlSubPane.setBackground( Skin.BG_DIALOG_EDIT );
        xmlSubPane.setBorder( new TitledBorder( "Einstellungen für FamTreeXML-Export" ) );
        xmlSubPane.setLayout( new GridBagLayout() );
        JLabel jlAuthor = new JLabel( "Name des Autors" );
        author = new JTextField( 25 );

        exportImage = new JCheckBox( "Bilder-Informationen exportieren" );
        exportNote = new JCheckBox( "Private Notizen exportieren" );
        exportImage.setBackground( Skin.BG_DIALOG_EDIT );
        exportNote.setBackground( Skin.BG_DIALOG_EDIT );

        GBL.set( xmlSubPane, exportImage, 0, 0, 1, 1, 10, 10, 0, 30 );
        GBL.set( xmlSubPane, exportNote, 0, 1, 1, 1, 0, 10, 0, 30 );

        JPanel imgSubPane = new JPanel();
        imgSubPane.setBackground( Skin.BG_DIALOG_EDIT );
        imgSubPane.setBorder( new TitledBorder( "Einstellungen für Grafik-Export" ) );
        imgSubPane.setLayout( new GridBagLayout() );

        pngImage = new JRadioButton( "PNG  (Empfohlen)" );
        bmpImage = new JRadioButton( "BMP  (Sehr große Dateien)" );
        gifImage = new JRadioButton( "GIF  (Export ist langsam)" );
        jpgImage = new JRadioButton( "JPG  (Schlecht für Grafiken)" );

        pngImage.setBackground( Skin.BG_DIALOG_EDIT );
        bmpImage.setBackground( Skin.BG_DIALOG_EDIT );
        gifImage.setBackground( Skin.BG_DIALOG_EDIT );
        jpgImage.setBackground( Skin.BG_DIALOG_EDIT );

        // The group keeps at most one format selected; if none is preset, no radio button is
        // selected until the user picks one.
        ButtonGroup img = new ButtonGroup();
        img.add( pngImage );
        img.add( bmpImage );
        img.add( gifImage );
        img.add( jpgImage );

        GBL.set( imgSubPane, pngImage, 0, 0, 1, 1, 10, 10, 0, 30 );
        GBL.set( imgSubPane, gifImage, 0, 1, 1, 1, 0, 10, 0, 30 );
        GBL.set( imgSubPane, bmpImage, 0, 2, 1, 1, 0, 10, 0, 30 );
        GBL.set( imgSubPane, jpgImage, 0, 3, 1, 1, 0, 10, 0, 30 );

        autoLayout = new JCheckBox( "Nach GEDCOM-Import automatisches Layout durchführen" );
        autoLayout.setBackground( Skin.BG_DIALOG_EDIT );

        JPanel exportPane = new JPanel();
        exportPane.setBackground( Skin.BG_DIALOG_EDIT );
        exportPane.setLayout( new GridBagLayout() );

        GBL.set( exportPane, exportHeadline, 0, 0, 3, 1, 10, 18, 0, 10 );
        GBL.set( exportPane, jlAuthor, 0, 1, 1, 1, 20, 18, 10, 10 );
        GBL.set( exportPane, author, 1, 1, 2, 1, 20, 0, 10, 10 );
        GBL.set( exportPane, xmlSubPane, 0, 2, 2, 1, 10, 10, 10, 50, 0, GridBagConstraints.NORTHWEST, 0.0, 0.0 );
        GBL.set( exportPane, imgSubPane, 2, 2, 1, 1, 10, 10, 0, 10 );
        GBL.set( exportPane, importHeadline, 0, 3, 3, 1, 10, 18, 10, 10 );
        GBL.set( exportPane, autoLayout, 0, 4, 3, 1, 5, 25, 15, 10 );

        // ========================
        // === fourth card ========
        // ========================

        JPanel htmlPane = new JPanel();
        htmlPane.setBackground( Skin.BG_DIALOG_EDIT );
        htmlPane.setLayout( new GridBagLayout() );

        JLabel jlDeleteFolder = new JLabel( "Ausgabeordner vor Export löschen?" );
        deleteFolder = new JComboBox<String>();
        deleteFolder.setPreferredSize( new Dimension( 130, deleteFolder.getPreferredSize().height - 5 ) );
        deleteFolder.setFont( deleteFolder.getFont().deriveFont( Font.PLAIN ) );
        deleteFolder.addItem( "Immer löschen" );
        deleteFolder.addItem( "Nachfragen" );
        deleteFolder.addItem( "Nie löschen" );

        JLabel jlTemplates = new JLabel( "Aktuelle Vorlage" );
        templates = new JComboBox<TemplateDescriptor>();
        templates.setPreferredSize( new Dimension( 465, templates.getPreferredSize().height - 5 ) );
        // Uses the plain font derived from deleteFolder's font, which matches the other combo
        // boxes.
        templates.setFont( deleteFolder.getFont().deriveFont( Font.PLAIN ) );

        JLabel jlTemplateDir = new JLabel( "Vorlagen-Ordner" );
        templateDir = new JTextField( 40 );
        // Leaving the folder field reloads the template list from the typed folder, which drops
        // the previous selection.
        templateDir.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
                setDescriptors( templates, templateDir.getText() );
            }
        } );

        templateDirChooser = new JButton( "..." );
        templateDirChooser.setMargin( new Insets( 0, 3, 0, 3 ) );

        // The three-argument form also reloads the template list after a folder is chosen.
        templateDirChooser.addActionListener( new ChooseListener( templateDir, templates, relativePaths ) );

        GBL.set( htmlPane, jlDeleteFolder, 0, 0, 2, 1, 10, 10, 30, 10 );
        GBL.set( htmlPane, deleteFolder, 2, 0, 1, 1, 10, 10, 30, 10 );
        GBL.set( htmlPane, jlTemplateDir, 0, 1, 1, 1, 10, 10, 5, 0 );
        GBL.set( htmlPane, templateDir, 1, 1, 2, 1, 10, 10, 5, 0 );
        GBL.set( htmlPane, templateDirChooser, 3, 1, 1, 1, 10, 0, 5, 10 );
        GBL.set( htmlPane, jlTemplates, 0, 2, 1, 1, 5, 10, 10, 0 );
        GBL.set( htmlPane, templates, 1, 2, 3, 1, 5, 10, 10, 0 );

        // ============================

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab( "Allgemein          ", globalPane );
        tabbedPane.addTab( "Datensicherung", backupPane );
        tabbedPane.addTab( "Ex-/Import         ", exportPane );
        tabbedPane.addTab( "HTML-Projekt    ", htmlPane );

        Container contentPane = getContentPane();
        contentPane.setBackground( Skin.BG_DIALOG_EDIT );
        contentPane.setLayout( new GridBagLayout() );
        GBL.set( contentPane, tabbedPane, 0, 0, 1, 1, 10, 10, 10, 10 );
        GBL.set( contentPane, buttonPane, 0, 1, 1, 1, 10, 10, 10, 10, 0, GridBagConstraints.EAST, 0.0, 0.0 );

        // =============================

        // Image folders belong to the loaded tree; without a model they cannot be edited
        if ( application.getModel() == null ) {
            jlSrcDirImages.setEnabled( false );
            srcDirImages.setEnabled( false );
            srcDirImagesChooser.setEnabled( false );
            jlSrcDirThumbs.setEnabled( false );
            srcDirThumbs.setEnabled( false );
            srcDirThumbsChooser.setEnabled( false );
        }

        // Fields are filled before checkEnabled, which reads the backup and image folder texts to
        // decide what to enable.
        setValuesToFields();
        checkEnabled();
        // Loads the descriptors from the stored template folder before trying to reselect the
        // stored template.
        setDescriptors( templates, options.get( "TEMPLATE_DIR", Global.DEFAULT_TEMPLATE_DIR ) );
        // Selects the first descriptor whose file name ends with TEMPLATE_NOW minus its first two
        // characters; a stored value of two characters or fewer matches nothing, and the first
        // list entry stays selected.
        for ( int i = 0; i < templates.getItemCount(); i++ ) {
            if ( options.get( "TEMPLATE_NOW" ).length() > 2 ) {
                logger.debug( templates.getItemAt( i ).getFileName() + " --> " + options.get( "TEMPLATE_NOW" ).substring( 2 ) );
                if ( templates.getItemAt( i ).getFileName().endsWith( options.get( "TEMPLATE_NOW" ).substring( 2 ) ) ) {
                    templates.setSelectedIndex( i );
                    logger.debug( "Selected list entry: " + (i + 1) );
                    break;
                }
            }
        }

        // Sizes the dialog to the preferred sizes of the tabs and the button row; the dialog is
        // not resizable afterwards.
        pack();
    }

    /**
     * Collects the field values into optionMap under the same keys setValuesToFields reads. The
     * tree folders and flag are written directly to the model instead of the map.
     */
    private void getValuesFromFields() {
        optionMap.put( "AUTHOR_NAME", author.getText() );
        optionMap.put( "TEMPLATE_DIR", templateDir.getText() );
        optionMap.put( "BACKUP_DIR", backupDir.getText() );

        // Each tree value is written only when it differs from the field, so the application is
        // marked modified only on a real change.
        if ( application.getModel() != null ) {
            if ( !application.getModel().getTree().getImageDir().equals( srcDirImages.getText() ) ) {
                application.getModel().getTree().setImageDir( srcDirImages.getText() );
                application.setModified( true );
            }
            if ( !application.getModel().getTree().getThumbDir().equals( srcDirThumbs.getText() ) ) {
                application.getModel().getTree().setThumbDir( srcDirThumbs.getText() );
                application.setModified( true );
            }
            if ( application.getModel().getTree().isRelativePaths() != relativePaths.isSelected() ) {
                application.getModel().getTree().setRelativePaths( relativePaths.isSelected() );
                application.setModified( true );
            }
        }

        // toString turns the blank entry into " " and the numbers into digit strings, for example
        // 25 becomes "25".
        optionMap.put( "DELETE_COUNT", backupDeleteCount.getSelectedItem().toString() );
        optionMap.put( "DELETE_MONTHS", backupDeleteMonths.getSelectedItem().toString() );
        optionMap.put( "UNDOSTACK_SIZE", undoSteps.getSelectedItem().toString() );
        // The undo stack gets one slot more than the chosen number of steps, so choosing 20
        // resizes it to 21.
        application.resizeUndoStack( Integer.parseInt( undoSteps.getSelectedItem().toString() ) + 1 );

        // If no format button is selected, IMAGE_FORMAT is left out of the map.
        if ( pngImage.isSelected() ) {
            optionMap.put( "IMAGE_FORMAT", "PNG" );
        }
        else
        if ( bmpImage.isSelected() ) {
            optionMap.put( "IMAGE_FORMAT", "BMP" );
        }
        else
        if ( gifImage.isSelected() ) {
            optionMap.put( "IMAGE_FORMAT", "GIF" );
        }
        else
        if ( jpgImage.isSelected() ) {
            optionMap.put( "IMAGE_FORMAT", "JPG" );
        }

        // Booleans are stored in upper case, as "TRUE" or "FALSE".
        optionMap.put( "EXPORT_IMG", Boolean.toString( exportImage.isSelected() ).toUpperCase() );
        optionMap.put( "EXPORT_NOTE", Boolean.toString( exportNote.isSelected() ).toUpperCase() );
        optionMap.put( "RECENT_FLAG", Boolean.toString( recentFlag.isSelected() ).toUpperCase() );
        optionMap.put( "AUTO_LAYOUT", Boolean.toString( autoLayout.isSelected() ).toUpperCase() );
        // Stores the index in item order: 0 for always delete, 1 for ask, 2 for never delete;
        // setValuesToFields reads it back as that index.
        optionMap.put( "CLEAR_FOLDER", "" + deleteFolder.getSelectedIndex() );

        // Relies on setDescriptors leaving at least one entry, so the selected item is not null
        // here.
        optionMap.put( "TEMPLATE_NOW", ((TemplateDescriptor) templates.getSelectedItem()).getFileName() );
    }

    /**
     * Loads the stored options and the tree's folder settings into the fields; the tree fields
     * stay empty when no model is loaded.
     */
    private void setValuesToFields() {
        author.setText( options.get( "AUTHOR_NAME" ) );
        templateDir.setText( options.get( "TEMPLATE_DIR", Global.DEFAULT_TEMPLATE_DIR ) );
        backupDir.setText( options.get( "BACKUP_DIR" ) );

        if ( application.getModel() != null ) {
            srcDirImages.setText( application.getModel().getTree().getImageDir() );
            srcDirThumbs.setText( application.getModel().getTree().getThumbDir() );
            // The item listener is already attached, so changing this checkbox here fires
            // itemStateChanged and convertPaths runs on the folder texts just loaded.
            relativePaths.setSelected( application.getModel().getTree().isRelativePaths() );
        }

        // A stored value that is not in the list is ignored by the non-editable combo box, which
        // leaves the blank first entry selected.
        backupDeleteCount.setSelectedItem( options.getInt( "DELETE_COUNT" ) );
        backupDeleteMonths.setSelectedItem( options.getInt( "DELETE_MONTHS" ) );

        // An undo size not among undoStepValues leaves the first choice, 5, selected.
        undoSteps.setSelectedItem( options.getInt( "UNDOSTACK_SIZE" ) );

        // PNG is the default; a stored format matching none of the four strings leaves every radio
        // button unselected.
        String imgFormat = options.get( "IMAGE_FORMAT", "PNG" );
        if ( imgFormat.equals( "PNG" ) ) {
            pngImage.setSelected( true );
        }
        else
        if ( imgFormat.equals( "BMP" ) ) {
            bmpImage.setSelected( true );
        }
        else
        if ( imgFormat.equals( "GIF" ) ) {
            gifImage.setSelected( true );
        }
        else
        if ( imgFormat.equals( "JPG" ) ) {
            jpgImage.setSelected( true );
        }

        // Image export defaults to true when the option is absent; the other flags use the default
        // of Options.getBoolean.
        exportImage.setSelected( options.getBoolean( "EXPORT_IMG", true ) );
        exportNote.setSelected( options.getBoolean( "EXPORT_NOTE" ) );
        recentFlag.setSelected( options.getBoolean( "RECENT_FLAG" ) );
        autoLayout.setSelected( options.getBoolean( "AUTO_LAYOUT" ) );
        // Shows the logger's current state rather than a stored option, so the checkbox reflects
        // what Log.setDebug last set.
        debugLog.setSelected( Log.isDebugLog() );

        // Used directly as the combo index, so the stored value must lie between 0 and 2;
        // Global.ASK is used when none is stored.
        int delete = options.getInt( "CLEAR_FOLDER", Global.ASK );
        deleteFolder.setSelectedIndex( delete );
    }

    /**
     * Replaces the list contents with the descriptors found by TemplateManager in the given
     * folder.
     */
    private void setDescriptors( JComboBox<TemplateDescriptor> list, String folder ) {
        logger.debug( "Searching for template-descriptors in: " + folder );
        list.removeAllItems();
        for ( TemplateDescriptor descriptor : TemplateManager.getTemplateDescriptors( folder ) ) {
            logger.info( descriptor );
            list.addItem( descriptor );
        }

        // A placeholder entry prompting for a valid folder ensures the list is never empty, so
        // getSelectedItem in getValuesFromFields has an item to cast.
        if ( list.getItemCount() == 0 ) {
            list.addItem( new TemplateDescriptor( null, "", "*** Bitte geben Sie einen gültigen Vorlagen-Ordner an ***" ) );
        }
    }

    /**
     * The debug switch applies at once; the relative-path switch only rewrites the texts shown in
     * the dialog.
     */
    public void itemStateChanged( ItemEvent event ) {
        if ( event.getSource() == debugLog ) {
            Log.setDebug( debugLog.isSelected() );
        }
        else
        if ( event.getSource() == relativePaths ) {
            convertPaths( relativePaths.isSelected() );
        }
    }

    /**
     * Backup deletion controls are enabled only while the backup folder text is non-blank after
     * trimming.
     */
    private void checkEnabled() {
        boolean backupEnabled = !backupDir.getText().trim().isEmpty();
        jlBackupDelete.setEnabled( backupEnabled );
        jlBaDelete1.setEnabled( backupEnabled );
        backupDeleteCount.setEnabled( backupEnabled );
        jlBaDelete2.setEnabled( backupEnabled );
        backupDeleteMonths.setEnabled( backupEnabled );
        jlBaDelete3.setEnabled( backupEnabled );
        jlBaDelete4.setEnabled( backupEnabled );

        // The reference check needs at least one of the two image folders; a folder of only spaces
        // counts as empty.
        boolean imageEnabled = !srcDirImages.getText().trim().isEmpty()
                || !srcDirThumbs.getText().trim().isEmpty();
        imgRefProofButton.setEnabled( imageEnabled );
    }

    /**
     * Converts all four path fields with PathUtils against Global.USERDIR. Only the displayed
     * texts change; they reach the tree and the map on OK.
     */
    private void convertPaths( boolean relative ) {
        logger.debug( "Relative pathes: " + relative + " (Basedir: " + Global.USERDIR + ")" );
        if ( relative ) {
            srcDirImages.setText( PathUtils.relativizePath( Global.USERDIR, srcDirImages.getText() ) );
            srcDirThumbs.setText( PathUtils.relativizePath( Global.USERDIR, srcDirThumbs.getText() ) );
            backupDir.setText( PathUtils.relativizePath( Global.USERDIR, backupDir.getText() ) );
            templateDir.setText( PathUtils.relativizePath( Global.USERDIR, templateDir.getText() ) );
        }
        else {
            srcDirImages.setText( PathUtils.absolutizePath( Global.USERDIR, srcDirImages.getText() ) );
            srcDirThumbs.setText( PathUtils.absolutizePath( Global.USERDIR, srcDirThumbs.getText() ) );
            backupDir.setText( PathUtils.absolutizePath( Global.USERDIR, backupDir.getText() ) );
            templateDir.setText( PathUtils.absolutizePath( Global.USERDIR, templateDir.getText() ) );
        }
    }

    /**
     * Opens the directory chooser for one text field and writes the chosen folder back in the form
     * the relative checkbox asks for.
     */
    class ChooseListener implements ActionListener {

        JCheckBox relative;
        JTextField field;
        /**
         * Null for the plain folder buttons; set only for the template folder button, whose choice
         * also reloads this list.
         */
        JComboBox<TemplateDescriptor> list;

        protected ChooseListener( JTextField textfield, JCheckBox relativePath ) {
            this.field = textfield;
            this.list = null;
            this.relative = relativePath;
        }

        protected ChooseListener( JTextField textfield, JComboBox<TemplateDescriptor> combobox, JCheckBox relativePath ) {
            this.field = textfield;
            this.list = combobox;
            this.relative = relativePath;
        }

        public void actionPerformed( ActionEvent event ) {
            // The field text is resolved against USERDIR so relative entries work; the chooser
            // starts there only if that folder exists.
            File workingDir = new File( PathUtils.absolutizePath( Global.USERDIR, field.getText() ) );
            if ( workingDir.exists() && workingDir.isDirectory() ) {
                fileChooser.setCurrentDirectory( workingDir );
            }
            // The chooser is parented to the application frame and is shared by all four folder
            // buttons.
            if ( fileChooser.showOpenDialog( application ) == JFileChooser.APPROVE_OPTION ) {
                workingDir = fileChooser.getSelectedFile();
                // When relative paths are on, the chosen absolute path is relativized against
                // USERDIR before being shown.
                if ( relative.isSelected() ) {
                    field.setText( PathUtils.relativizePath( Global.USERDIR, workingDir.getAbsolutePath() ) );
                }
                else {
                    field.setText( workingDir.getAbsolutePath() );
                }

                // Moves focus into the field so that leaving it later runs the field's focus
                // listener, such as checkEnabled.
                field.requestFocus();

                if ( list != null ) {
                    // The template list is reloaded from the absolute path even when the field
                    // shows a relative one.
                    setDescriptors( list, workingDir.getAbsolutePath() );
                }
            }
        }
    }

}
