/*
 * Shows a modal dialog that compares the family tree's image references with the files in the
 * image and thumbnail directories, and lets the user clean up both directions. The constructor
 * builds two lists: files that no member references, and references whose file is in neither
 * directory. Each list has a delete button that asks for confirmation and then removes the marked
 * files from disk or the marked references from the members. The static modelModified flag is
 * reset by showDialog, set by the reference cleanup, and returned once the modal dialog closes, so
 * the caller knows whether the model must be saved.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.utils.JCheckBoxList;
import de.tordenix.famtree.utils.JCheckBoxPlus;
import de.tordenix.famtree.utils.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

public class ImageReferenceDialog extends JDialog {

    /** logging */
    private static Logger logger = Log.getLogger(ImageReferenceDialog.class);

    /** SerialVersionNumber */
    private static final long serialVersionUID = 1L;

    /**
     * Holds the dialog most recently opened by showDialog; each call replaces it with a new
     * instance.
     */
    private static ImageReferenceDialog dialog;
    /**
     * Stored by showDialog before the constructor runs, because the reference-deleting listener
     * looks members up through this frame's model.
     */
    private static AppFrame application;
    /**
     * Both list panels get this preferred size, so the two lists are stacked at equal size.
     */
    private static Dimension prefDim = new Dimension(640, 180);
    private static ImageFilenameFilter imgFileFilter = new ImageFilenameFilter();
    /**
     * Only the reference cleanup sets this; deleting files from disk leaves it unchanged because
     * the model itself is not touched.
     */
    private static boolean modelModified = false;

    /**
     * Shows the dialog
     * 
     * @param application
     * @param imageDir
     * @param thumbDir
     * 
     * @return true if the model was modified
     * 
     */
    public static boolean showDialog(AppFrame application, String imageDir, String thumbDir) {

        // Both static fields are set before the dialog is built, so a value left over from an
        // earlier call is never returned.
        ImageReferenceDialog.application = application;
        modelModified = false;

        dialog = new ImageReferenceDialog(application, imageDir, thumbDir);

        dialog.setLocationRelativeTo(application);
        // The dialog is modal, so this call blocks until it is closed, and only then is the flag
        // read.
        dialog.setVisible(true);

        return modelModified;
    }

    private ImageReferenceDialog(Frame frame, String imageDir, String thumbDir) {
        super(frame, "Bildreferenzen prüfen und bereinigen", true);

        // *****************************************
        // First panel: supernumerary images
        // *****************************************
        JPanel manyPicsPanel = new JPanel();
        manyPicsPanel.setBackground(Skin.BG_DIALOG_EDIT);
        manyPicsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        manyPicsPanel.setLayout(new BorderLayout());

        JLabel manyPicsHeadline = new JLabel(
                "Überzählige Bilder (vorhandene, aber nicht referenzierte Bilder)");

        // Search for supernumerary picture files
        final DefaultListModel<JCheckBox> manyPicsModel = new DefaultListModel<JCheckBox>();
        final JCheckBoxList manyPicsList = new JCheckBoxList(manyPicsModel);

        // The model passed in is new and empty, so the returned size is exactly the number of
        // unreferenced files found.
        int count = searchSupernumeraryPics(manyPicsModel
                , application.getModel(), imageDir, thumbDir);

        JScrollPane manyPicsScrollPane = new JScrollPane(manyPicsList);

        // Button to execute the cleaning
        JButton manyPicsClean = new JButton("     Markierte Bilder löschen     ");
        // The button state is set once from the initial count and is not updated when entries are
        // deleted later.
        if (count > 0) {
            manyPicsClean.setEnabled(true);
        } else {
            manyPicsClean.setEnabled(false);
        }

        JPanel manyPicsButtonPane = new JPanel();
        manyPicsButtonPane.setBackground(Skin.BG_DIALOG_EDIT);
        manyPicsButtonPane.setLayout(new BoxLayout(manyPicsButtonPane, BoxLayout.X_AXIS));
        manyPicsButtonPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        manyPicsButtonPane.add(manyPicsClean);
        manyPicsButtonPane.add(Box.createHorizontalGlue());

        manyPicsPanel.add(manyPicsHeadline, BorderLayout.NORTH);
        manyPicsPanel.add(manyPicsScrollPane, BorderLayout.CENTER);
        manyPicsPanel.add(manyPicsButtonPane, BorderLayout.SOUTH);

        manyPicsClean.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // askDeleting returns the index of the chosen option; index 0 ("Ja") equals
                // YES_OPTION, while "Nein" or closing the window returns something else and
                // cancels.
                int answer = askDeleting("die ausgewählten Bilder");
                if (answer == JOptionPane.YES_OPTION) {
                    // ok, continue
                } else {
                    return;
                }

                // Collect pictures to be deleted
                List<JCheckBox> toDelete = new ArrayList<JCheckBox>();
                // Selected boxes are collected first, so that removing elements from the model
                // does not shift the indices of this loop.
                for (int i = 0; i < manyPicsModel.getSize(); i++) {
                    if (manyPicsModel.getElementAt(i).isSelected()) {
                        toDelete.add(manyPicsModel.getElementAt(i));
                    }
                }

                // Remove each object from List and FileSystem
                for (JCheckBox box: toDelete) {
                    try {
                        // The box text is the full path built in searchSupernumeraryPics, so it
                        // can be passed straight to File.
                        if (!new File(box.getText()).delete()) {
                            throw new IOException(box.getText());
                        }
                        // A box is removed from the list only after the file was actually deleted;
                        // on failure it stays listed and only a warning is logged.
                        manyPicsModel.removeElement(box);
                        logger.debug("Delete from file system: " + box.getText());
                    } catch (Exception ex) {
                        logger.warn("Error while trying to delete: " + box.getText());
                    }
                }
            }
        });

        // *****************************************
        // Second panel: missing image references
        // *****************************************
        JPanel missPicsPanel = new JPanel();
        missPicsPanel.setBackground(Skin.BG_DIALOG_EDIT);
        missPicsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        missPicsPanel.setLayout(new BorderLayout());

        JLabel missPicsHeadline = new JLabel(
                "Fehlende Bilder (referenzierte, aber nicht vorhandene Bilder)");

        // Search for references to missing picture files
        final DefaultListModel<JCheckBox> missPicsModel = new DefaultListModel<JCheckBox>();
        final JCheckBoxList missPicsList = new JCheckBoxList(missPicsModel);

        // The missing-reference list is built once, when the dialog opens; deleting files in the
        // first panel does not refresh it.
        count = searchSupernumeraryReferences(missPicsModel
                , application.getModel(), imageDir, thumbDir);

        JScrollPane missPicsScrollPane = new JScrollPane(missPicsList);

        // Button to execute the cleaning
        JButton missPicsClean = new JButton("Markierte Referenzen löschen");
        if (count > 0) {
            missPicsClean.setEnabled(true);
        } else {
            missPicsClean.setEnabled(false);
        }

        JPanel missPicsButtonPane = new JPanel();
        missPicsButtonPane.setBackground(Skin.BG_DIALOG_EDIT);
        missPicsButtonPane.setLayout(new BoxLayout(missPicsButtonPane, BoxLayout.X_AXIS));
        missPicsButtonPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        missPicsButtonPane.add(missPicsClean);
        missPicsButtonPane.add(Box.createHorizontalGlue());

        missPicsPanel.add(missPicsHeadline, BorderLayout.NORTH);
        missPicsPanel.add(missPicsScrollPane, BorderLayout.CENTER);
        missPicsPanel.add(missPicsButtonPane, BorderLayout.SOUTH);

        missPicsClean.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                int answer = askDeleting("die ausgewählten Referenzen");
                if (answer == JOptionPane.YES_OPTION) {
                    // ok, continue
                } else {
                    return;
                }

                // Collect references to be deleted
                List<JCheckBox> toDelete = new ArrayList<JCheckBox>();
                for (int i = 0; i < missPicsModel.getSize(); i++) {
                    if (missPicsModel.getElementAt(i).isSelected()) {
                        toDelete.add(missPicsModel.getElementAt(i));
                    }
                }

                // Remove each object from List and Model
                for (JCheckBox box: toDelete) {
                    missPicsModel.removeElement(box);
                    // Every entry in this list was created as a JCheckBoxPlus by
                    // searchSupernumeraryReferences, which makes the casts hold.
                    int memberId = ((JCheckBoxPlus) box).getMemberId();
                    int imageId  = ((JCheckBoxPlus) box).getImageId();
                    Member m = application.getModel().getMember(memberId);
                    Vector<Image> vImg = new Vector<Image>();
                    // Rebuilds the member's image array without the matched reference. An image is
                    // dropped only if its year equals the stored id and the box text ends with ",
                    // " plus its URL; for example, box "…, a.jpg" with id 1950 drops year 1950
                    // with URL a.jpg, but keeps year 1950 with URL b.jpg.
                    for (Image img : m.getImages()) {
                        if (img.getYear() != imageId || !box.getText().endsWith(", " + img.getUrl())) {
                            vImg.add(img);
                        }
                    }
                    Image[] newImages = new Image[vImg.size()];
                    vImg.copyInto(newImages);
                    m.setImages(newImages);
                    modelModified = true;
                    logger.debug("Delete reference from model: "
                            + box.getText()
                                + "\t ("
                                + memberId
                                + ","
                                + imageId
                                + ")");
                }
            }
        });

        // *****************************************
        // Close the dialog
        // *****************************************
        JButton cancelButton = new JButton("Schließen");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Hiding the modal dialog lets showDialog continue and return the flag; dispose
                // then frees the window's resources.
                ImageReferenceDialog.this.setVisible(false);
                ImageReferenceDialog.this.dispose();
            }
        });

        JPanel buttonPane = new JPanel();
        buttonPane.setBackground(Skin.BG_DIALOG_EDIT);
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(cancelButton);

        // layout the dialog
        manyPicsPanel.setPreferredSize(prefDim);
        // The bottom button pane keeps its natural height; only the two list panels are sized.
        missPicsPanel.setPreferredSize(prefDim);

        Container contentPane = this.getContentPane();
        contentPane.add(manyPicsPanel, BorderLayout.NORTH);
        contentPane.add(missPicsPanel, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.SOUTH);

        this.pack();
    }

    /**
     * Shows a yes/no question whose default button is "Nein", so a quick Enter press does not
     * delete anything.
     */
    private int askDeleting(String name) {
        Object[] options = {"Ja", "Nein"};
        return JOptionPane.showOptionDialog(
                this
                , "Wollen Sie " + name + " wirklich löschen?\n "
                , "Löschen bestätigen"
                , JOptionPane.OK_CANCEL_OPTION
                , JOptionPane.QUESTION_MESSAGE
                , null
                , options
                , options[1]);
    }

    /**
     * Lists every file in either directory whose bare name is not the URL of any member's image,
     * and returns how many were added. Names are compared without a path: if only "a.jpg" is
     * referenced and the image directory holds a.jpg and b.jpg, only imageDir/b.jpg is listed.
     * Entries from the image directory come first, then the thumbnail directory, each sorted by
     * name.
     */
    private int searchSupernumeraryPics(DefaultListModel<JCheckBox> manyPicsModel
            , FamilyTreeModel famTreeModel, String imageDir, String thumbDir) {
        // Read all references
        HashSet<String> imgRefSet = new HashSet<String>();
        for (Member m : famTreeModel.getMember()) {
            for (Image image : m.getImages()) {
                imgRefSet.add(image.getUrl());
            }
        }

        // get the filenames in the image directory
        File imgDirFile;
        File tmbDirFile;

        logger.debug("Check ImageDir: " + imageDir);
        imgDirFile = new File(imageDir);
        // A missing or non-directory path is skipped silently, so that directory contributes no
        // entries.
        if (imgDirFile.exists() && imgDirFile.isDirectory()) {
            String[] filenames = imgDirFile.list(imgFileFilter);
            Arrays.sort(filenames);
            for (String filename : filenames) {
                // The same reference set is checked for both directories, so a referenced name is
                // accepted as present in either one.
                if (!imgRefSet.contains(filename)) {
                    manyPicsModel.addElement(
                            new JCheckBox(imageDir + Global.FILESEP + filename));
                }
            }
        }

        logger.debug("Check ThumbDir: " + thumbDir);
        tmbDirFile = new File(thumbDir);
        if (tmbDirFile.exists() && tmbDirFile.isDirectory()) {
            String[] filenames = tmbDirFile.list(imgFileFilter);
            Arrays.sort(filenames);
            for (String filename : filenames) {
                if (!imgRefSet.contains(filename)) {
                    manyPicsModel.addElement(
                            new JCheckBox(thumbDir + Global.FILESEP + filename));
                }
            }
        }

        return manyPicsModel.getSize();
    }

    /**
     * Reports a reference only if its file exists in neither the image nor the thumbnail
     * directory, so a reference with just a thumbnail is not listed. The box text joins the
     * member's short string, the image comment and the URL with ", ", and it stores the member id
     * and the image year, which the delete listener uses to find the reference again.
     */
    private int searchSupernumeraryReferences(DefaultListModel<JCheckBox> missPicsModel
            , FamilyTreeModel famTreeModel, String imageDir, String thumbDir) {
        // Get all references and check whether the files are there
        for (Member m : famTreeModel.getMember()) {
            for (Image image : m.getImages()) {
                File img = new File(imageDir + Global.FILESEP + image.getUrl());
                File tmb = new File(thumbDir + Global.FILESEP + image.getUrl());
                if (!img.exists() && !tmb.exists()) {
                    JCheckBoxPlus boxcb
                        = new JCheckBoxPlus (m.toShortString()
                                + ", " + image.getComment()
                                + ", " + image.getUrl()
                            , m.getId()
                            , image.getYear());
                    missPicsModel.addElement(boxcb);
                }
            }
        }
        return missPicsModel.getSize();
    }
}
