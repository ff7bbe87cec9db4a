/*
 * Writes a family tree to an XML file through a DOM document. saveAs first deep-copies the model,
 * and in report mode each member of the copy is reduced by prepareForReport according to its
 * publish level. Each member is then written with its personal data, parents, numbered partners
 * with their numbered children, optional images, vitae, note, GUI position and publish level. The
 * document is serialized in ISO-8859-1 with indentation. Errors are shown in a dialog rather than
 * thrown, and the copy from the last call stays readable through getExportedModel.
 */
package de.tordenix.famtree.persist.file;

import de.tordenix.famtree.definitions.I18n;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.Publish;
import de.tordenix.famtree.utils.Log;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Random;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

public class FamtreeXmlExporter extends FilesystemExporter {
	private static Logger logger = Log.getLogger(FamtreeXmlExporter.class);
	private AppFrame application;
	private String author = "Erika Beispiel";
	private boolean exportImages = true;
	/* false = Berichtsmodus: die Mitglieder werden je nach
	 * Veröffentlichungsstufe vor dem Export reduziert. */
	private boolean mode = true;
	private FamilyTreeModel exportedModel;

	public FamtreeXmlExporter(AppFrame application, boolean mode) {
		this.application = application;
		this.mode = mode;
		// Options.get returns an empty string for a missing key, so an unset AUTHOR_NAME gives an
		// empty author tag rather than null.
		this.author = this.application.getOptions().get("AUTHOR_NAME");
	}
	
	private boolean isReportMode() {
		return !this.mode;
	}
	
	@Override
	public void setExportImages(boolean export) {
		this.exportImages = export;
	}

	@Override
	public void save(FamilyTreeModel model) throws FamilyTreeException {
		saveAs(model, getValidFilename(model.getName()));
	}

	/**
	 * Exportiert eine Kopie des übergebenen Stammbaums als XML unter dem
	 * übergebenen Dateinamen.
	 * Fehler werden dem Benutzer in einem Dialog angezeigt.
	 * @param model Der Stammdatenbaum
	 * @param file Der gültige Dateipfad als String.
	 * @throws FamilyTreeException
	 */
	@Override
	public void saveAs(FamilyTreeModel model, String file) throws FamilyTreeException {
		// Members are read from this copy, so the setters called in prepareForReport act on it,
		// and the copy can still be read after the export.
		exportedModel = FamilyTreeModel.deepCopy(model);
		logger.debug("Exportiere ["+exportedModel.getName()+"] nach \""+file+"\"");
		try (FileOutputStream fout = new FileOutputStream(file)) {
			PrintWriter out = new PrintWriter(fout);
			Document doc = null;
			Element e = null;			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = factory.newDocumentBuilder();
			DOMImplementation domImpl = db.getDOMImplementation();
			// Create the document
			doc = domImpl.createDocument(null, "familytree", null);
			//XML-Stylesheet-Anweisung
			e = doc.getDocumentElement();
		    // The stylesheet instruction and the comment are inserted before the root element, so
		    // they land in the prolog ahead of <familytree>.
		    ProcessingInstruction pi = doc.createProcessingInstruction(
		    		"xml-stylesheet",
		    		"type=\"text/xsl\" href=\"FamTree.xsl\"");
		    e.getParentNode().insertBefore(pi, e);
		    //Kommentar annhängen
			Comment comment = doc.createComment("Created by Family Tree Rel. 3.1 (Build 565)");
			e.getParentNode().insertBefore(comment, e);
			
			Element root = doc.getDocumentElement();
			root.setAttribute("id", exportedModel.getName());
			root.setAttribute("relative-paths", exportedModel.getTree().isRelativePaths()+"");
			root.setAttribute("node-width", exportedModel.getTree().getMemberWidth()+"");
			root.setAttribute("node-height", exportedModel.getTree().getMemberHeight()+"");
			if (exportImages) {
				root.setAttribute("image-dir", exportedModel.getTree().getImageDir());
				root.setAttribute("thumb-dir", exportedModel.getTree().getThumbDir());
				root.setAttribute("show-pic", exportedModel.getTree().isShowMemberImage()+"");
			}
			tag(doc, root, "author", this.author);
			// The version tag is the current time, formatted with the exact DATE_FORMAT because
			// the flag is true.
			tag(doc, root, "version", new Date(System.currentTimeMillis()), true);
			for (Member m : exportedModel.getMember()) { //Alle Mitglieder nacheinander
				// Reduction must come before any getter below, since the attributes and tags read
				// the changed fields.
				if (isReportMode())
					m = prepareForReport(m);
				e = doc.createElement("member");
				e.setAttribute("id", m.getId()+"");
				e.setAttribute("name", m.getFamilyName());
				e.setAttribute("nickname", m.getChristianName());
				tag(doc, e, "fullname", m.getFullName());
				tag(doc, e, "title", m.getTitle());
				// getSex() true is written as "m", false as "w".
				tag(doc, e, "sex", (m.getSex()) ? "m" : "w");
				tag(doc, e, "birth-date", m.getBirthDate(), m.isExactBirthdate());
				tag(doc, e, "birth-name", m.getBirthName());
				tag(doc, e, "birth-place", m.getBirthPlace());
				tag(doc, e, "death-date", m.getDeathDate(), m.isExactDeathdate());
				tag(doc, e, "death-name", m.getDeathName());
				tag(doc, e, "death-place", m.getDeathPlace());
				{
					//Mutter und Vater vorhalten
					Member father;
					Member mother;
					//Elternpaar des Mitgliedes ermitteln
					PartnerRelation parent = exportedModel.getParent(m);
					Element eltf = doc.createElement("father");
					Element eltm = doc.createElement("mother");
					if (parent != null) {
						if (parent.getMember1().getSex()) {
							father = parent.getMember1();
							mother = parent.getMember2();
						} else {
							mother = parent.getMember1();
							father = parent.getMember2();
						}
						eltf.setAttribute("id", father.getId()+"");
						eltm.setAttribute("id", mother.getId()+"");
					}
					e.appendChild(eltf);
					e.appendChild(eltm);
				} 
				{
					// Partner numbers start at 1 for each member, and child numbers restart at 1
					// for each partner relation.
					int p_nr = 1;
					PartnerRelation pr;
					for (PartnerRelation v : exportedModel.getPartner(m)) {
						pr = v;
						Element elpr = doc.createElement("partner");
						Member partner;
						// Dasjenige Mitglied bestimmen, was nicht das aktuelle ist
						if (m == pr.getMember1()) {
							partner = pr.getMember2();
						} else {
							partner = pr.getMember1();
						}
						elpr.setAttribute("no", p_nr++ +"");
						elpr.setAttribute("id", partner.getId()+"");
						// A missing start or end date leaves out the attribute; the exact flag
						// chooses the full date over the year alone.
						if (pr.getFrom() != null) {
							if (pr.isExactFrom()) {
								elpr.setAttribute("start", I18n.DATE_FORMAT.format(pr.getFrom()));
							} else {
								elpr.setAttribute("start", I18n.YEAR_FORMAT.format(pr.getFrom()));
							}
						}
						if (pr.getUntil() != null) {
							if (pr.isExactUntil()) {
								elpr.setAttribute("end", I18n.DATE_FORMAT.format(pr.getUntil()));
							} else {
								elpr.setAttribute("end", I18n.YEAR_FORMAT.format(pr.getUntil()));
							}
						}
						{
							int c_nr = 1;
							for (Member child : exportedModel.getChilds(pr)) {
								Element elch = doc.createElement("child");
								elch.setAttribute("no", c_nr++ +"");
								elch.setAttribute("id", child.getId()+"");
								elpr.appendChild(elch);
							}
						}
						e.appendChild(elpr);
					}
				}
				
				// Images need both the exporter-wide switch and a publish level of FULL or MARKED
				// for this member.
				if (exportImages && exportMemberImages(m)) {
					for (Image img : m.getImages()) {
						Element elpic = doc.createElement("image");
						// The image year is written as the "no" attribute.
						elpic.setAttribute("no", img.getYear()+"");
						elpic.setAttribute("href", img.getUrl());
						if (img.isFavorite()) {
							elpic.setAttribute("fav", "true");
						}
						elpic.appendChild(doc.createTextNode(img.getComment()));
						e.appendChild(elpic);
					}
				}
				tag(doc, e, "vitae", m.getVitae());
				// getBoolean is true only for a stored "TRUE", so a missing EXPORT_NOTE option
				// leaves out the note tag.
				if (application.getOptions().getBoolean("EXPORT_NOTE"))
					tag(doc, e, "note", m.getNote());
					
				{
					Element eltui = doc.createElement("gui");
					eltui.setAttribute("x", m.getGuiX()+"");
					eltui.setAttribute("y", m.getGuiY()+"");
					e.appendChild(eltui);					
				}
				// The publish level is written as its raw int.
				tag(doc, e, "publish", m.getPublish()+"");
				root.appendChild(e);
			}			
			
			DOMSource domSource = new DOMSource(doc);
			// The serializer writes straight to the file stream opened by try-with-resources.
			StreamResult streamResult = new StreamResult(fout);
		 
			// Use a Transformer to write the document
			javax.xml.transform.TransformerFactory tf = javax.xml.transform.TransformerFactory.newInstance();
			javax.xml.transform.Transformer serializer = tf.newTransformer();
			serializer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			serializer.transform(domSource, streamResult);
			out.flush();
			out.close();
			fout.close();
			return;
		} catch (Exception e) {
			// Any exception, from the parser setup through writing, ends up in this dialog; saveAs
			// then returns normally without throwing.
			JOptionPane.showMessageDialog(application, e.toString(), "Dateifehler", JOptionPane.ERROR_MESSAGE);			
		}
	}

	private void tag(Document doc, Element parent, String tag, String content) {
		Element e = doc.createElement(tag);
		// A null value becomes an empty text node, so the element is always written.
		Node n = doc.createTextNode((content == null) ? "" : content);
		e.appendChild(n);
		parent.appendChild(e);
	}
	
	/**
	 * A null date writes an empty element; otherwise exakt chooses DATE_FORMAT or YEAR_FORMAT.
	 */
	private void tag(Document doc, Element parent, String tag, Date content, boolean exakt) {
		if (content == null)
			tag(doc, parent, tag, "");
		else if (exakt)
			tag(doc, parent, tag, (I18n.DATE_FORMAT.format(content)));			
		else
			tag(doc, parent, tag, (I18n.YEAR_FORMAT.format(content)));
	}
	
	/**
	 * Prüft ob für das Mitglied die Bilder exportiert werden dürfen;
	 * nur bei vollständiger oder gekennzeichneter Veröffentlichung.
	 */
	private boolean exportMemberImages(Member m) {
		// Publish.get turns the member's stored int into a publish level before it is compared.
		if (Publish.get(m.getPublish()) == Publish.FULL || Publish.get(m.getPublish()) == Publish.MARKED)
			return true;
		else
			return false;
	}

	/**
	 * Changes m in place and returns it. PSEUDONYM replaces the names, marks both dates inexact
	 * and clears the vitae. ANONYM blanks the names, dates, vitae and note and sets the Christian
	 * name to "Anonymus". EMPTY also blanks the title and places and sets the sex to MALE. Members
	 * at any other level pass through unchanged.
	 */
	private Member prepareForReport(Member m) {
		if (Publish.get(m.getPublish()) == Publish.PSEUDONYM) {
			//Buchstabe voranstellen
			m.setFamilyName(pseudonymize(m, m.getFamilyName()));
			m.setChristianName(pseudonymize(m, m.getChristianName()));
			m.setFullName(pseudonymize(m, m.getFullName()));
			// An inexact date is later written by tag() with YEAR_FORMAT, so only the year
			// appears.
			m.setExactBirthdate(false);
			m.setBirthName(pseudonymize(m, m.getBirthName()));
			m.setExactDeathdate(false);
			m.setDeathName(pseudonymize(m, m.getDeathName()));
			m.setVitae("");
		} else if (Publish.get(m.getPublish()) == Publish.ANONYM) {
			m.setFamilyName("");
			m.setChristianName("Anonymus");
			m.setFullName("");
			m.setBirthDate(null);
			m.setBirthName("");
			m.setDeathDate(null);
			m.setDeathName("");
			m.setVitae("");
			m.setNote("");
		} else if (Publish.get(m.getPublish()) == Publish.EMPTY) {
			m.setFamilyName("");
			m.setChristianName("");
			m.setFullName("");
			m.setTitle("");
			m.setSex(Member.MALE);
			m.setBirthDate(null);
			m.setBirthName("");
			m.setBirthPlace("");
			m.setDeathDate(null);
			m.setDeathName("");
			m.setDeathPlace("");
			m.setVitae("");
			m.setNote("");
		}
		return m;		
	}

	private String pseudonymize(Member m, String append) {
		Random rand = new Random();
		// The letter is random from 'A' (65) to 'Z' (90) and differs on each call. For "Müller"
		// and id 12 the result is, for example, "KM12"; null or "" gives "".
		char letter = (char)(rand.nextInt(26) + 65);
		if (append != null && !append.equals("")) 
			return (letter + append.substring(0, 1) + m.getId());
		else
			return "";
	}

	/**
	 * @return the exportedModel
	 */
	public FamilyTreeModel getExportedModel() {
		// Null until saveAs has run once.
		return exportedModel;
	}

}
