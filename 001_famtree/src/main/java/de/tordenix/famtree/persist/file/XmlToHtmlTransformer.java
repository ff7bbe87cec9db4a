package de.tordenix.famtree.persist.file;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.templates.Template;
import de.tordenix.famtree.utils.FileUtils;
import de.tordenix.famtree.utils.Log;
import de.tordenix.famtree.utils.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

import javax.swing.JOptionPane;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

/**
 * Transformer-Klasse, nimmt XML-Datei entgegen, wendet verschiedene
 * XSL-Templates auf die XML-Datei an und erzeugt den Inhalt des Projekt-
 * Verzeichnisses.
 */
public class XmlToHtmlTransformer implements Runnable {

	private static Logger logger = Log.getLogger(XmlToHtmlTransformer.class);

	// Referenz auf JFrame, damit Dialog-Elemente erzeugt werden können
	private AppFrame application = null;

	// die Datenquelle für die Transformations-Aktion, sprich der
	// Datenbaum, aus dem das Projekt resultiert
	private FamilyTreeModel model = null;


	// für das neue Projekt benötigte Parameter:
	private Template template = null;		// das Template, was verwendet werden soll
	private String sourceFilename = null;	// der Name der (temporär erzeugten) XML-Datenquelle
	private File projectDir = null;			// das Projektverzeichnis


	/**
	 * Erzeugt den Transformer für das Modell der Anwendung.
	 * 
	 * @param appl Das Anwendungsfenster
	 */
	public XmlToHtmlTransformer(AppFrame appl) {
		this.application = appl;
		this.model = appl.getModel();
	}


	/**
	 * Initialisiert den Transformer für das Erzeugen des neuen Projektbaums.
	 * 
	 * @param template Das aktuelle Template für den Projektbaum
	 * @param sourceFilename Der temporäre Name der Datenquelle
	 * @param projectDir Das Projektverzeichnis
	 */
	public void setProject(Template template, String sourceFilename, File projectDir) {
		this.template = template;
		this.sourceFilename = sourceFilename;
		this.projectDir = projectDir;
	}


	/**
	 * Startet den Transformer-Lauf, um Projekt-Dateien zu erzeugen.
	 */
	public void run() {
		// The run silently does nothing unless the constructor found a model and setProject
		// supplied the template, source file name and project directory.
		if(this.model == null || this.template == null || this.sourceFilename == null || this.projectDir == null) return;

		logger.debug("Neues Projekt in Verzeichnis \""+this.projectDir.getAbsolutePath()+"\"");

		// Initialisierungen
		int step = 0;
		ProgressBar progress = null;

		try {
			// das Projekt-Verzeichnis mit abschließendem Trennzeichen konstruieren
			String projectDirname = this.projectDir.getAbsolutePath() + Global.FILESEP;

			// die Datenquelle öffnen, aus der gelesen werden soll
			File _source = new File(this.sourceFilename);
			// A missing source file shows a dialog and returns before the progress bar exists, so
			// the catch block never sees a null bar from this path.
			if(! _source.exists()) {
				String err = "Error creating XML source data file!";
				logger.error(err);
				JOptionPane.showMessageDialog(this.application, err, "Dateifehler", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The source is built from a File rather than an open stream, so every transform below
			// can read it again from the start.
			Source xml = new StreamSource(_source);

			// den TransformerFactory erzeugen
			TransformerFactory transformerFact = TransformerFactory.newInstance();

			// 1.1 ==> im angegebenen Verzeichnis für Projekt-Dateien das Unterverzeichnis für Bilder erstellen, NUR wenn Bilderverzeichnis nicht-leer!
			if(! "".equals(this.template.getImageDir())) {
				File _dir = new File(projectDirname + this.template.getImageDir());
				_dir.mkdirs();
			}

			// 1.2 ==> im angegebenen Verzeichnis für Projekt-Dateien das Unterverzeichnis für Thumbs erstellen, NUR wenn Thumb-Verzeichnis nicht-leer!
			if(! "".equals(this.template.getThumbDir())) {
				File _dir = new File(projectDirname + this.template.getThumbDir());
				_dir.mkdirs();
			}

			// 2.1 ==> Image-Map generieren (wenn im Template verfügbar)
			HashSet<File> mapTemplates = this.template.getMapFiles();
			HashSet<File> memberTemplates = this.template.getMemberFiles();
			HashSet<File> globalTemplates = this.template.getGlobalFiles();
			HashSet<File> staticFiles = this.template.getStaticFiles();

			// die Gesamtzahl der Dateien, die transformiert werden, ergibt sich also aus
			// a) Anzahl Image-Maps * 1
			// b) Anzahl globaler Templates * 1
			// c) Anzahl Member-Templates * Anzahl Personen
			// d) Anzahl statischer Templates * 1
			int maxFiles = mapTemplates.size() + 
					globalTemplates.size() +
					memberTemplates.size() * model.getMember().length + 
					staticFiles.size();
			progress = new ProgressBar(this.application, "Generiere HTML-Projekt...", maxFiles);
			progress.setVisible(true);


			for(File file : mapTemplates) {
				logger.debug("Bearbeite \""+file+"\"");
				// A listed template that does not exist is skipped without output and without a
				// progress step.
				if(! file.exists()) continue;

				// ==> den Basis-Namen der Projekt-Datei erzeugen
				String outfile = this.template.getRelativeBase(file);

				// ==> den Projekt-Dateinamen zusammensetzen
				outfile = projectDirname + outfile + ".$temporary$";
				logger.debug("Ergebnis: "+outfile);

				// Output-Verzeichnis erzeugen, falls es noch nicht existiert
				this.makeParentDirs(outfile);

				// Ausgabe-Stream erzeugen, geschrieben wird in der Kodierung des Stylesheets
				try (FileOutputStream out = new FileOutputStream(outfile)) {

					// Stylesheet wird angewendet
					Source xsl = new StreamSource(file);
					Transformer transformer = transformerFact.newTransformer(xsl);

					// nun wird die Quelle mit dem Stylesheet in den Ausgabe-Kanal transformiert
					transformer.transform(xml, new StreamResult(out));

					// Stream schließen
					out.close();
				}
				progress.setStep("Erzeuge Image-Map...");
				step++;
				progress.setProgress(step);
			}

			// die Image-Map ist erstellt (wenn im Template verfügbar)
			if(mapTemplates.size() > 0) {
				ImageMapWriter mapWriter = new ImageMapWriter(this.application, this.template, this.projectDir);
				mapWriter.start();
			}

			// 2.2 ==> die Liste der Individuen durchwandern
			for(Member m : model.getMember()) {
				// für jede Person alle Member-Templates durchlaufen
				for(File file : memberTemplates) {
					logger.debug("Bearbeite \""+file+"\" für \""+m.toShortString()+"\"");
					if(! file.exists()) continue;

					// ==> den Basis-Namen der Projekt-Datei erzeugen
					String outfile = this.template.getRelativeBase(file);

					// ==> das Member-Replace gegen die ID des Members ersetzen
					outfile = outfile.replace(this.template.getMemberReplaceFilename(), m.getId() + "");

					// ==> den Projekt-Dateinamen zusammensetzen
					outfile = projectDirname + outfile + this.template.getMemberFileExtension();
					logger.debug("Ergebnis: "+outfile);

					// Output-Verzeichnis erzeugen, falls es noch nicht existiert
					this.makeParentDirs(outfile);

					// Ausgabe-Stream erzeugen, geschrieben wird in der Kodierung des Stylesheets
					try (FileOutputStream out = new FileOutputStream(outfile)) {

						// Stylesheet wird angewendet
						Source xsl = new StreamSource(file);
						Transformer transformer = transformerFact.newTransformer(xsl);

						// den Member-Parameter setzen
						transformer.setParameter(this.template.getMemberXslParameter(), m.getId());

						// nun wird die Quelle mit dem Stylesheet unter Verwendung des Parameters in den Ausgabe-Kanal transformiert
						transformer.transform(xml, new StreamResult(out));

						// Stream schließen
						out.close();
					}
					progress.setStep("Erzeuge Personen-Seiten...");
					step++;
					progress.setProgress(step);
				}

				// 2.3 ==> Bilder und Thumbnails dieses Members werden nach Bedarf in die Projekt-Verzeichnis kopiert
				for(Image img : m.getImages()) {
					progress.setStep("Kopiere Bilder...");

					// Bild von Quelle nach Ziel kopieren, wenn ein Bilder-Verzeichnis angegeben ist
					if(! "".equals(this.template.getImageDir())) {
						String imageFilenameSrc = application.getModel().getTree().getImageDir() + Global.FILESEP + img.getUrl();
						String imageFilenameOut = projectDirname + this.template.getImageDir() + Global.FILESEP + img.getUrl();
						File imgFile = new File(imageFilenameSrc);
						// Existenz-Check und Prüfung, ob das Ziel im Bilder-Verzeichnis des Projekts bleibt
						if(! this.isInsideDir(new File(projectDirname + this.template.getImageDir()), new File(imageFilenameOut))) {
							logger.error("Ungültiger Bildpfad \""+img.getUrl()+"\"");
						}
						else if(imgFile.exists()) {
							logger.debug("Kopiere Image \""+imageFilenameSrc+"\"");
							logger.debug("nach: "+imageFilenameOut);
							FileUtils.filecopy(imgFile, imageFilenameOut, false);
						}
					}

					// Thumb von Quelle nach Ziel kopieren, wenn ein Thumb-Verzeichnis angegeben ist
					if(! "".equals(this.template.getThumbDir())) {
						String thumbFilenameSrc = application.getModel().getTree().getThumbDir() + Global.FILESEP + img.getUrl();
						String thumbFilenameOut = projectDirname + this.template.getThumbDir() + Global.FILESEP + img.getUrl();
						File imgFile = new File(thumbFilenameSrc);
						// Existenz-Check und Prüfung, ob das Ziel im Thumb-Verzeichnis des Projekts bleibt
						if(! this.isInsideDir(new File(projectDirname + this.template.getThumbDir()), new File(thumbFilenameOut))) {
							logger.error("Ungültiger Thumbpfad \""+img.getUrl()+"\"");
						}
						else if(imgFile.exists()) {
							logger.debug("Kopiere Thumb \""+thumbFilenameSrc+"\"");
							logger.debug("nach: "+thumbFilenameOut);
							FileUtils.filecopy(imgFile, thumbFilenameOut, false);
						}
					}
				}
			}
			// Listenlauf ist fertig

			// 3. ==> globale Seiten werden erstellt
			for(File file : globalTemplates) {
				logger.debug("Bearbeite \""+file+"\"");
				if(! file.exists()) continue;

				// ==> den Basis-Namen der Projekt-Datei erzeugen
				String outfile = this.template.getRelativeBase(file);

				// ==> den Projekt-Dateinamen zusammensetzen
				outfile = projectDirname + outfile + this.template.getGlobalFileExtension();
				logger.debug("Ergebnis: "+outfile);

				// Output-Verzeichnis erzeugen, falls es noch nicht existiert
				this.makeParentDirs(outfile);

				// Ausgabe-Stream erzeugen, geschrieben wird in der Kodierung des Stylesheets
				try (FileOutputStream out = new FileOutputStream(outfile)) {

					// Stylesheet wird angewendet
					Source xsl = new StreamSource(file);
					Transformer transformer = transformerFact.newTransformer(xsl);

					// nun wird die Quelle mit dem Stylesheet in den Ausgabe-Kanal transformiert
					transformer.transform(xml, new StreamResult(out));

					// Stream schließen
					out.close();
				}
				progress.setStep("Erzeuge globale Seiten...");
				step++;
				progress.setProgress(step);
			}

			// 4. ==> statische Dateien werden kopiert
			for(File file : staticFiles) {
				logger.debug("Kopiere \""+file+"\"");
				if(! file.exists()) continue;

				// ==> den Namen der Projekt-Datei erzeugen
				// der Pfad muss komplett beibehalten werden
				String outfile = projectDirname + this.template.getRelativeName(file);
				logger.debug("nach: "+outfile);

				// Output-Verzeichnis erzeugen, falls es noch nicht existiert
				this.makeParentDirs(outfile);

				// die Datei wird kopiert
				FileUtils.filecopy(file, outfile, false);
				progress.setStep("Kopiere statische Dateien...");
				step++;
				progress.setProgress(step);
			}

			// Temp-Datei wieder löschen
			_source.delete();

			// Fortschrittsanzeige schließen und Modell neu darstellen
			progress.setVisible(false);
			// The current modified flag is passed on unchanged.
			this.application.visualizeModel(this.application.isModified());
		}
		catch(Exception e) {
			// The bar is null if the exception occurred before it was created.
			if(progress != null) progress.setVisible(false);
			logger.error(e.toString());
			JOptionPane.showMessageDialog(this.application, e.toString(), "Dateifehler", JOptionPane.ERROR_MESSAGE);
			return;
		}
	}


// PRIVATE HILFSMETHODEN
	/**
	 * Erzeugt alle notwendigen übergeordneten Verzeichnisse der angegebenen Datei.
	 * 
	 * @param filename Erzeugt alle übergeordneten Verz. rekursiv im Angegebenen Pfad.
	 */
	private void makeParentDirs(String filename) {
		File _dir = new File(filename);
		// Every caller passes a path prefixed with the project directory, so getParent is never
		// null here.
		_dir = new File(_dir.getParent());
		_dir.mkdirs();
	}


	/**
	 * Prüft, ob die angegebene Datei innerhalb des Basis-Verzeichnisses liegt.
	 * 
	 * @param baseDir Das Basis-Verzeichnis
	 * @param file Die zu prüfende Datei
	 * @return true, wenn die Datei im Basis-Verzeichnis liegt
	 */
	private boolean isInsideDir(File baseDir, File file) throws IOException {
		// Canonical form removes ".." and resolves links before the two paths are compared.
		String basePath = baseDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator stops "/p/img2/a" from matching base "/p/img". A path equal to
		// the base itself also returns false.
		if(! basePath.endsWith(File.separator)) basePath = basePath + File.separator;
		return path.startsWith(basePath);
	}

}
