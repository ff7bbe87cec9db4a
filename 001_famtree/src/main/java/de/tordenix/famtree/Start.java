/*
 * Launches the application by setting Swing default colours, then showing the main frame and
 * bringing it to the front.
 */
package de.tordenix.famtree;

import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.gui.AppFrame;

import javax.swing.UIManager;

public class Start {
	public static void main(String[] args) {
		// Set before the frame exists, because Swing components pick up UIManager defaults when
		// they are created.
		UIManager.put("FileChooser.background", Skin.BG_DIALOG_EDIT);
		UIManager.put("OptionPane.background", Skin.BG_DIALOG_EDIT);
		UIManager.put("Panel.background", Skin.BG_DIALOG_EDIT);

		AppFrame frame = new AppFrame();
		frame.setVisible(true);
		frame.toFront();
	}
}
