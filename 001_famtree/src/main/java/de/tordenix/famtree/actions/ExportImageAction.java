/*
 * Exports the current tree as an image file. Each invocation reads the configured image format and
 * opens a save dialog in the last used directory, with a file name built from the model's name.
 * Only if the user approves does it store the chosen directory and hand the selected file to
 * ImageWriter.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.persist.file.ImageWriter;
import de.tordenix.famtree.utils.FileUtils;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ExportImageAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  private AppFrame application;
  private JFileChooser fileChooser;

  private String imageFormat;
  private String imageExtension;


  /**
   * Constructor.
   */
  public ExportImageAction(AppFrame application, String text, Icon icon){
    
    super(text, icon);
    this.application = application;
  }
  
  public void actionPerformed(ActionEvent e) {

    // The format is read on every invocation, so an option change applies to the next export;
    // "PNG" is passed as the default, and its lower-cased form "png" serves as both filter
    // extension and file suffix.
    imageFormat = application.getOptions().get("IMAGE_FORMAT", "PNG");
    imageExtension = imageFormat.toLowerCase();
    
    // working directory
	File workingDir = new File(application.getCurrentDirectory());

    // set up file chooser
    fileChooser = new JFileChooser();
    fileChooser.setFileFilter(new FileNameExtensionFilter(imageFormat+" Dateien", imageExtension));
    fileChooser.setDialogTitle("Bild speichern unter...");
    // The suggested name is the model name run through FileUtils.getValidFilename, with the
    // extension appended.
    fileChooser.setSelectedFile(new File(FileUtils.getValidFilename(application.getModel().getName())+"."+imageExtension));
    fileChooser.setCurrentDirectory(workingDir);

    // show file chooser dialog
    if (fileChooser.showSaveDialog(application) == JFileChooser.APPROVE_OPTION) {
  	  // get new working directory chosen by user
  	  workingDir = fileChooser.getCurrentDirectory();
  	  // The directory is remembered only on approval; cancelling leaves it unchanged and writes
  	  // nothing.
  	  application.setCurrentDirectory(workingDir.getAbsolutePath());
      
      // image writer will open an output stream to it
      File file = fileChooser.getSelectedFile();

      // write image
      ImageWriter.writeImage(application, imageFormat, file);
    }
  }

  

}
