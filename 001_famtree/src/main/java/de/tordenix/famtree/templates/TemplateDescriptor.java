package de.tordenix.famtree.templates;

/**
 * Beschreibt eine Vorlage (.ftd-Datei) für die Auswahl in den Optionen.
 */
public class TemplateDescriptor {

	private String name;
	private String fileName;
	private String description;

	/**
	 * @param name Name der Vorlage, null für einen reinen Hinweis-Eintrag
	 * @param fileName Dateiname des Deskriptors im Vorlagen-Ordner
	 * @param description Beschreibung der Vorlage
	 */
	public TemplateDescriptor(String name, String fileName, String description) {
		this.name = name;
		this.fileName = fileName;
		this.description = description;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public String toString() {
		return (name == null) ? description : name + " - " + description;
	}
}
