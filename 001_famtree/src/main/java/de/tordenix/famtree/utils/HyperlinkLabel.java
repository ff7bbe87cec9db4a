/*
 * Shows the text underlined through Swing's HTML rendering, with a hand cursor and the address as
 * tooltip, and passes the address to browse on each click, which opens it through java.awt.Desktop
 * when the platform can browse.
 */
package de.tordenix.famtree.utils;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * Beschriftung, die bei einem Klick die Adresse im Browser des Desktops öffnet.
 */
public class HyperlinkLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Log.getLogger(HyperlinkLabel.class);

	public HyperlinkLabel(String text, final String url) {
		super("<html><u>" + text + "</u></html>");
		setToolTipText(url);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				browse(url);
			}
		});
	}

	/**
	 * Öffnet die Adresse im Browser; ohne Browser wird nur protokolliert.
	 */
	static boolean browse(String url) {
		try {
			// Both checks are needed: getDesktop throws when no desktop is supported, and browse
			// throws when the BROWSE action is missing.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return true;
			}
			logger.warn("Kein Browser auf diesem Desktop, " + url + " kann nicht geöffnet werden");
		} catch (Exception e) {
			// A malformed address or a failing browser launch ends here and yields false.
			logger.error("Fehler beim Öffnen von " + url + ": " + e);
		}
		return false;
	}
}
