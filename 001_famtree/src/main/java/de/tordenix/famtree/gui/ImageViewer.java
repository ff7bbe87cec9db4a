/*
 * Shows one image of the model at its original size in a modal dialog with only an OK button. The
 * file name is the image's URL resolved against the tree's image directory; if no file is there,
 * the same name in the thumbnail directory is loaded instead. showDialog stores the application
 * frame in a static field before building the dialog, because the constructor reads the
 * directories through it.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.utils.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class ImageViewer extends JDialog {

    /** SerialVersionNumber */
    private static final long serialVersionUID = 197573831286980052L;

    /** logging */
    private static Logger logger = Log.getLogger(ImageViewer.class);

    private static ImageViewer dialog;
    /**
     * Must be set before the constructor runs, since the constructor reads the tree's directories
     * from this frame's model.
     */
    private static AppFrame application;

    /**
     * Shows the dialog
     * 
     * @param application
     * @param img
     * 
     */
    public static void showDialog(AppFrame application, Image img) {

        Frame frame = JOptionPane.getFrameForComponent(application);

        ImageViewer.application = application;

        dialog = new ImageViewer(frame, img);

        dialog.setLocationRelativeTo(application);
        // The dialog is modal, so this call blocks until OK closes it.
        dialog.setVisible(true);
    }

    private ImageViewer(Frame frame, Image img) {

        super(frame, "Originalgröße", true);

        // Create an ok button
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Closes through the static field, which refers to this instance because
                // showDialog assigns it before the dialog is shown.
                dialog.setVisible(false);
                dialog.dispose();
            }
        });

        // Create the image
        String thumbFilename = application.getModel().getTree().getThumbDir()
                + Global.FILESEP 
                + img.getUrl();
        String imageFilename = application.getModel().getTree().getImageDir()
                + Global.FILESEP 
                + img.getUrl();
        logger.debug("Thumbnail: " + thumbFilename);
        logger.debug("Picture:   " + imageFilename);
        ImageIcon icon;
        // The full-size file is preferred; the thumbnail is used only when the image directory has
        // no file with that name.
        if (new File(imageFilename).exists()) {
            icon = new ImageIcon(imageFilename);
        } else {
            icon = new ImageIcon(thumbFilename);
        }

        JLabel label = new JLabel(icon);

        // *****************************************
        // Layout the dialog
        // *****************************************

        // OKButton on the right side
        JPanel buttonPane = new JPanel();
        buttonPane.setBackground(Skin.BG_DIALOG_EDIT);
        buttonPane.setLayout(new BoxLayout(buttonPane
                , BoxLayout.X_AXIS));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(okButton);

        Container contentPane = this.getContentPane();
        contentPane.setBackground(Skin.BG_DIALOG_EDIT);
        contentPane.add(label, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.SOUTH);

        // Packing sizes the dialog to the icon's dimensions, which shows the picture unscaled.
        this.pack();
    }

}
