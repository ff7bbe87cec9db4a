package de.tordenix.famtree.actions;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.utils.GBL;
import de.tordenix.famtree.utils.HyperlinkLabel;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Menüpunkt für "About"-Dialog.
 *
 */
@SuppressWarnings("ucd")
public class AboutAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    /**
     * Main frame, used both as the source of the image URL and as the dialog's parent.
     */
    private AppFrame application;

    public AboutAction(AppFrame application, String text, Icon icon) {
        super(text, icon);
        this.application = application;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JPanel    panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // The frame resolves the image name "treeabout" to a URL.
        JLabel tree = new JLabel(new ImageIcon(application.getURL4Gif("treeabout")));
        JLabel title = new JLabel("<html><h2>Family Tree</h2></html>");
        JLabel version = new JLabel("Version 3.1 (Build 565)");
        JLabel runtime = new JLabel(Global.OSSYSTEM + ", Java " + Global.JVERSION);
        JLabel author = new JLabel("<html>&copy; Copyright Hans Beispiel 2020.</html>");
        JLabel see = new JLabel("<html>Für aktuelle Versionen siehe</html>");
        HyperlinkLabel link = new HyperlinkLabel("http://www.famtree.example/download",
                "http://www.famtree.example/download/index.html");
        link.setForeground(Skin.FG_LINK_TEXT);

        // The picture is placed in column 0 and spans six rows, so the six text labels in column
        // 1, rows 0 to 5, stand beside it.
        GBL.set(panel, tree, 0, 0, 1, 6, 10, 10, 10, 10);
        GBL.set(panel, title, 1, 0, 1, 1, 0, 10, 10, 10);
        GBL.set(panel, version, 1, 1, 1, 1, 0, 10, 10, 10);
        GBL.set(panel, runtime, 1, 2, 1, 1, 0, 10, 10, 10);
        GBL.set(panel, author, 1, 3, 1, 1, 0, 10, 10, 10);
        GBL.set(panel, see, 1, 4, 1, 1, 0, 10, 0, 10);
        GBL.set(panel, link, 1, 5, 1, 1, 0, 10, 10, 10);

        // With the frame as parent, the dialog is positioned relative to it and blocks until the
        // user closes it.
        JOptionPane.showMessageDialog(
                application,
                panel, "Info über Family Tree", JOptionPane.PLAIN_MESSAGE);
    }
}
