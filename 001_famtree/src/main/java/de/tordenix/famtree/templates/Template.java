/*
 * Parses a template descriptor XML file with JDOM and exposes its settings and file lists. The
 * constructor keeps the root element and the descriptor's absolute parent folder. attribute reads
 * one attribute of the first child element with a given name, and files gathers the file entries
 * under every child of that name, resolved against the folder. The getters only pick element and
 * attribute names from Global; getRelativeName and getRelativeBase map resolved files back to
 * folder-relative paths.
 */
package de.tordenix.famtree.templates;

import de.tordenix.famtree.definitions.Global;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Eine Vorlage für das HTML-Projekt, gelesen aus ihrem Deskriptor (.ftd).<br>
 * Die Dateien der Vorlage liegen relativ zum Ordner des Deskriptors.
 */
public class Template {

	/**
	 * Every file entry is resolved against this folder, and relative names are computed from it,
	 * so both directions agree.
	 */
	private File baseDir;
	private Element root;

	/**
	 * A parse or read failure throws from here, so no Template exists with a null root.
	 */
	public Template(String ftdPath) throws JDOMException, IOException {
		File ftd = new File(ftdPath);
		this.baseDir = ftd.getAbsoluteFile().getParentFile();
		this.root = new SAXBuilder().build(ftd).getRootElement();
	}

	/**
	 * A missing element or attribute yields "" rather than null; only the first child with that
	 * name is read.
	 */
	private String attribute(String element, String attribute) {
		Element child = root.getChild(element);
		String value = (child == null) ? null : child.getAttributeValue(attribute);
		return (value == null) ? "" : value;
	}

	/**
	 * The HashSet drops duplicate entries and keeps no order. An entry without the name attribute
	 * passes null to the File constructor, which throws NullPointerException.
	 */
	private HashSet<File> files(String element) {
		HashSet<File> files = new HashSet<File>();
		for (Object child : root.getChildren(element)) {
			for (Object file : ((Element) child).getChildren(Global.T_ELEMENT_FILE)) {
				files.add(new File(baseDir, ((Element) file).getAttributeValue(Global.T_ATTRIB_NAME)));
			}
		}
		return files;
	}

	public String getImageDir() {
		return attribute(Global.T_ELEMENT_IMAGES, Global.T_ATTRIB_IMAGE_DIR);
	}

	public String getThumbDir() {
		return attribute(Global.T_ELEMENT_IMAGES, Global.T_ATTRIB_THUMB_DIR);
	}

	public HashSet<File> getMapFiles() {
		return files(Global.T_ELEMENT_MAP);
	}

	public HashSet<File> getMemberFiles() {
		return files(Global.T_ELEMENT_MEMBER);
	}

	public HashSet<File> getGlobalFiles() {
		return files(Global.T_ELEMENT_GLOBAL);
	}

	public HashSet<File> getStaticFiles() {
		return files(Global.T_ELEMENT_STATIC);
	}

	/**
	 * @return Pfad der Datei relativ zum Vorlagen-Ordner, mit Endung
	 */
	public String getRelativeName(File file) {
		// Both paths are absolute, which relativize needs. Example: folder /t and file
		// /t/css/a.css give css/a.css.
		return baseDir.toPath().relativize(file.getAbsoluteFile().toPath()).toString();
	}

	/**
	 * @return Pfad der Datei relativ zum Vorlagen-Ordner, ohne Endung
	 */
	public String getRelativeBase(File file) {
		String name = getRelativeName(file);
		int dot = name.lastIndexOf('.');
		// The dot counts only if it lies after the last separator. Example: css/a.css gives css/a,
		// while css/a.b/x stays unchanged because its dot lies before the last separator.
		return (dot > name.lastIndexOf(File.separatorChar)) ? name.substring(0, dot) : name;
	}

	public String getMemberReplaceFilename() {
		return attribute(Global.T_ELEMENT_MEMBER, Global.T_ATTRIB_REPLACE_FILENAME);
	}

	public String getMemberFileExtension() {
		return attribute(Global.T_ELEMENT_MEMBER, Global.T_ATTRIB_FILE_EXTENSION);
	}

	public String getMemberXslParameter() {
		return attribute(Global.T_ELEMENT_MEMBER, Global.T_ATTRIB_XSL_PARAMETER);
	}

	public String getGlobalFileExtension() {
		return attribute(Global.T_ELEMENT_GLOBAL, Global.T_ATTRIB_FILE_EXTENSION);
	}

	public String getMapFileExtension() {
		return attribute(Global.T_ELEMENT_MAP, Global.T_ATTRIB_FILE_EXTENSION);
	}

	public String getMapImageFormat() {
		return attribute(Global.T_ELEMENT_MAP, Global.T_ATTRIB_IMAGE_FORMAT);
	}

	public String getMapReplaceArea() {
		return attribute(Global.T_ELEMENT_MAP, Global.T_ATTRIB_REPLACE_AREA);
	}

	public String getMapReplaceImageSrc() {
		return attribute(Global.T_ELEMENT_MAP, Global.T_ATTRIB_REPLACE_IMAGE_SRC);
	}

	public String getMapAreaHref() {
		return attribute(Global.T_ELEMENT_MAP, Global.T_ATTRIB_AREA_HREF);
	}

	public String getMapAreaHrefReplaceId() {
		return attribute(Global.T_ELEMENT_MAP, Global.T_ATTRIB_AREA_HREF_REPLACE_ID);
	}
}
