/*
 * Collects fixed colours for dialog and work-pane backgrounds, the raster, headline and link text
 * and rectangle borders as shared constants.
 */
package de.tordenix.famtree.definitions;

import java.awt.Color;

public final class Skin {

	// hintergrundfarben
	public static final Color BG_DIALOG_LABEL_LIGHT = new Color(240, 240, 240);
	public static final Color BG_DIALOG_EDIT = new Color(216, 216, 216);
	/**
	 * A darker grey than BG_DIALOG_EDIT: 200 versus 216 in every channel.
	 */
	public static final Color BG_DIALOG_EDIT_2ND_LEVEL = new Color(200, 200, 200);
	public static final Color BG_MAIN_WORKPANE = Color.WHITE;
	public static final Color BG_RASTER = Color.LIGHT_GRAY;

	// sonstige farben
	public static final Color HEADLINE_TEXT = Color.GRAY;
	/**
	 * Dark blue, with red and green at 0 and blue at 160 of 255.
	 */
	public static final Color FG_LINK_TEXT = new Color(0, 0, 160);
	public static final Color RECTANGLE_BORDER = Color.BLUE;

}
