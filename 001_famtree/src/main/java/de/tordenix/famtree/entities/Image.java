package de.tordenix.famtree.entities;

import java.io.Serializable;

public class Image implements Serializable {

	// keine hibernate klasse

	private static final long serialVersionUID = 8692759929732366777L;

	private int year;

	private String url;

	private String comment;

	private boolean favorite;

	public Image(int year, String url, String comment, boolean favorite) {
		this.year = year;
		this.url = url;
		this.comment = comment;
		this.favorite = favorite;
	}

	/**
	 * @return Jahreszahl des Mitgliedsfotos.
	 */
	public int getYear() {
		return year;
	}

	/**
	 * @return URL des Mitgliedfotos.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return Beschreibung des Fotos.
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @return Favorit? (<b>true</b>=ja, <b>false</b>=nein).
	 */
	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	// statische methoden --------------------------------

	/**
	 * Erzeugt einen String fuer das statement um das image zu lesen
	 * @return SELECT String
	 */
	public static String sqlSelectList() {
		return "select tree_id, member_id, year, url, comment, favorite from images ";
	}

	/**
	 * Statement fuer einen Insert in die Bild Tabelle.
	 * Jeder Wert wird mit '?' dargestellt und muss ueber einen gesonderten
	 * Folgeaufruf hinzugefuegt werden.
	 * @return Insert Statement fuer 6 Werte.
	 */
	public static String sqlInsert_6() {
		return "insert into images (tree_id, member_id, year, url, comment, favorite) "
				+ "values (?, ?, ?, ?, ?, ?)";
	}

}
