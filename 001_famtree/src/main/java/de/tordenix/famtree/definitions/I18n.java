/*
 * Holds shared date formats and German dialog button and tooltip texts as constants, so other code
 * reads one fixed set of patterns and labels.
 */
package de.tordenix.famtree.definitions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class I18n {

	// format der datumsdarstellung
	public static final DateFormat BACKUP_FORMAT = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Two-digit day and month plus four-digit year, separated by dots.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
	public static final DateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy");

	// button beschriftungen im dialog
	public static final String DLG_BTN_CANCEL = "Abbruch";
	public static final String DLG_BTN_CLOSE = "Schließen";
	public static final String DLG_BTN_FIND = "Suchen";
	/**
	 * The spaces on both sides are part of the label text itself.
	 */
	public static final String DLG_BTN_OK = "  Öffnen  ";

	// tooltips der schnellzugriffsbuttons
	public static final String TT_ZOOM_BUTTON = "Vergrößerungsstufe ändern";

}
