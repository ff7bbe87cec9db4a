/*
 * Opens the application's JavaHelp set in a window of its own, starting at a page id given at
 * construction, which defaults to "0_intro_html". Each call loads "famtree.hs" through the
 * AppFrame class loader, builds a new viewer, selects the stored page and shows it in an 800x600
 * frame centred on the application window. If the help set fails to load, the error is logged and
 * a German error dialog appears instead.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.utils.Log;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.JHelp;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class HelpAction extends AbstractAction {	

  private static final long serialVersionUID = 1L;
  private static Logger    logger = Log.getLogger(HelpAction.class);

  private AppFrame     application;
  /**
   * Replaced on every call to actionPerformed.
   */
  private JHelp        helpViewer = null;
  private String       currentID;
  
  public HelpAction(AppFrame application, String text, Icon icon) {

    this(application, text, icon, "0_intro_html");
  }

  public HelpAction(AppFrame application, String text, Icon icon, String startId) {

    super(text, icon);
    this.application = application;
    // Should be a map id from the help set, because setCurrentID is called with it on every call.
    this.currentID = startId;
  }

  
  public void actionPerformed(ActionEvent e) {
    
    // instantiate hs
    try {

      // passing in the ClassLoader is the best approach
      ClassLoader cl = AppFrame.class.getClassLoader();

      // create a URL pointing to the HelpSet file
      URL url = HelpSet.findHelpSet(cl, "famtree.hs");

      // Create a HelpSet based on the data located at the URL
      helpViewer = new JHelp(new HelpSet(cl, url));

      // set ID of page to display
      helpViewer.setCurrentID(currentID);
    }
    catch (HelpSetException ex) {
      
      ex.printStackTrace();
      logger.error(ex);
      JOptionPane.showMessageDialog(
          application, 
          "Sorry ...\n \nBeim Aufruf der Hilfe ist ein Fehler aufgetreten.\n" +
            "Bitte wenden Sie sich an den Autor.\n ",
          "Hilfe zu Family Tree", 
          JOptionPane.ERROR_MESSAGE);
      // Stops before any frame is built, so no empty help window appears.
      return;
    }
    
    // display window
    JFrame helpWin = new JFrame();
    helpWin.setTitle("Hilfe zu Family Tree");
    helpWin.setSize(800, 600);
    helpWin.setLocationRelativeTo(application);
    helpWin.setIconImage(application.getIconImage());
    helpWin.getContentPane().add(helpViewer);
    // Each click creates a new frame, so disposing on close frees every window.
    helpWin.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    helpWin.setVisible(true);
  }

}
