/*
 * Paints the application's drawing through its layouter into an RGB image sized to the draw
 * panel's preferred size, then writes it with ImageIO in the requested format.
 */
package de.tordenix.famtree.persist.file;

import de.tordenix.famtree.gui.AppFrame;

import java.awt.Cursor;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class ImageWriter
{
	public static void writeImage(AppFrame application, String imageFormat, File output)
	{
		application.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			JPanel pane = application.getDrawPanel();
			BufferedImage image = new BufferedImage(
					pane.getPreferredSize().width,
					pane.getPreferredSize().height,
					BufferedImage.TYPE_INT_RGB);
			application.getLayouter().paint(image);
			ImageIO.write(image, imageFormat, output);
		}
		catch(Exception e)
		{
			// Any exception from painting or writing is shown in an error dialog instead of
			// reaching the caller, so the cursor reset below still runs.
			JOptionPane.showMessageDialog(application, e.toString(),"Grafikfehler",JOptionPane.ERROR_MESSAGE);
		}
		application.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
