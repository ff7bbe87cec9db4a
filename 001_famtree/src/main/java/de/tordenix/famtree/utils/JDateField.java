package de.tordenix.famtree.utils;

import de.tordenix.famtree.definitions.I18n;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Date;

import javax.swing.JTextField;

/**
 * Eingabefeld für ein Datum (dd.MM.yyyy) oder nur eine Jahreszahl (yyyy).
 */
public class JDateField extends JTextField {

	private static final long serialVersionUID = 1L;

	public JDateField(int columns) {
		super(columns);
	}

	/**
	 * Zeigt das Datum an, bei yearOnly nur die Jahreszahl; null leert das Feld.
	 */
	public void setDate(Date date, boolean yearOnly) {
		if (date == null) {
			setText("");
		} else {
			setText((yearOnly ? I18n.YEAR_FORMAT : I18n.DATE_FORMAT).format(date));
		}
	}

	/**
	 * @return das eingegebene Datum, bei einer Jahreszahl der 1. Januar dieses Jahres,
	 *         null bei leerem Feld oder ungültiger Eingabe
	 */
	public Date getDate() {
		String text = getText().trim();
		if ("".equals(text)) {
			return null;
		}
		return parse(isYear() ? I18n.YEAR_FORMAT : I18n.DATE_FORMAT, text);
	}

	/**
	 * @return true, wenn nur eine Jahreszahl eingegeben wurde
	 */
	public boolean isYear() {
		return getText().trim().matches("\\d{1,4}");
	}

	private static Date parse(DateFormat format, String text) {
		DateFormat strict = (DateFormat) format.clone();
		strict.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = strict.parse(text, pos);
		return (pos.getIndex() == text.length()) ? date : null;
	}
}
