/*
 * Lists the descriptor files of a template folder, parses each with JDOM and turns its root
 * attributes into a TemplateDescriptor for the options list. Files are sorted by path so the list
 * order is stable, and a file that fails to parse is logged and skipped, so one bad descriptor
 * does not hide the others.
 */
package de.tordenix.famtree.templates;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.utils.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Sucht die Vorlagen-Deskriptoren (.ftd) eines Vorlagen-Ordners.
 */
public class TemplateManager {

	private static Logger logger = Log.getLogger(TemplateManager.class);

	/**
	 * @return je lesbarer .ftd-Datei des Ordners ein Deskriptor, nie null
	 */
	public static Vector<TemplateDescriptor> getTemplateDescriptors(String folder) {
		Vector<TemplateDescriptor> result = new Vector<TemplateDescriptor>();
		// listFiles returns null when the trimmed folder does not exist, is not a directory or
		// cannot be read, and the method then returns an empty list.
		File[] files = new File(folder.trim()).listFiles((dir, name) -> name.endsWith(Global.DESCRIPTOR_EXTENSION));
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				try {
					Element root = new SAXBuilder().build(file).getRootElement();
					// A root without a name attribute is listed under its file name, and a missing
					// description becomes empty.
					result.add(new TemplateDescriptor(root.getAttributeValue(Global.T_ATTRIB_NAME, file.getName()),
							file.getName(), root.getAttributeValue(Global.T_ATTRIB_DESCRIPTION, "")));
				} catch (Exception e) {
					logger.error("Vorlage " + file + " nicht lesbar: " + e);
				}
			}
		}
		return result;
	}
}
