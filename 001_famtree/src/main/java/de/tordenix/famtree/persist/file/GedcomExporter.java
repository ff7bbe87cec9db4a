package de.tordenix.famtree.persist.file;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.definitions.I18n;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.persist.file.gedcom.GedcomFile;
import de.tordenix.famtree.utils.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A class for exporting family tree in Gedcom format.
 */
public class GedcomExporter extends FilesystemExporter {
	/** The logger. */
	private static Logger				logger			= Log.getLogger(GedcomExporter.class);

	/** The application instance. */
	private AppFrame					application;

	/** Should images get exported? */
	private boolean						exportImages	= true;

	/** The name of the author. */
	private String						author			= "Alex Sample";

	/** The indent to use. */
	private String						GED_INDENT		= "    ";

	/** The file to write in. */
	private PrintWriter					outp;

	/**
	 * Creates the exporter.
	 *
	 * @param appl application frame
	 */
	public GedcomExporter(AppFrame appl) {
		application = appl;
		// The configured author replaces the field's default.
		author = application.getOptions().get("AUTHOR_NAME");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.tordenix.famtree.persist.file.FilesystemExporter#setExportImages(boolean
	 * )
	 */
	@Override
	public void setExportImages(boolean exportImages) {
		this.exportImages = exportImages;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.tordenix.famtree.persist.ISaver#save(de.tordenix.famtree.entities.FamilyTreeModel
	 * )
	 */
	@Override
	public void save(FamilyTreeModel model) throws FamilyTreeException {
		saveAs(model, getValidFilename(model.getName()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.tordenix.famtree.persist.ISaver#saveAs(de.tordenix.famtree.entities.FamilyTreeModel
	 * , java.lang.String)
	 */
	@Override
	public void saveAs(FamilyTreeModel model, String filename) throws FamilyTreeException {
		logger.debug("Exportiere [" + model.getName() + "] nach \"" + filename + "\"");

		try (FileOutputStream fout = new FileOutputStream(filename)) {
			outp = new PrintWriter(new OutputStreamWriter(fout, GedcomFile.GEDCOM_CHARSET));

			// -----------------------------------
			out0("HEAD");
			lev1("SOUR", "Family Tree");
			lev2("VERS", "3.1 (Build 565)");
			lev2("DATA", model.getName());
			lev1("CORP", "Alex Sample");
			lev2("WWW", "www.familytree.example");
			lev2("EMAIL", "author@familytree.example");
			lev1("DATE", myDate(new Date(System.currentTimeMillis()), true));

			// format
			out1("GEDC");
			lev2("VERS", "5.5.1");
			lev2("FORM", "LINEAGE-LINKED");
			lev1("CHAR", "ANSI");

			// FamilyTree specific attributes
			lev1("NOTE", "FamilyTree specific attributes");
			lev2("CONT", "NODE-WIDTH [" + model.getTree().getMemberWidth() + "]");
			lev2("CONT", "NODE-HEIGHT [" + model.getTree().getMemberHeight() + "]");
			if (exportImages) {
				lev2("CONT", "RELATIVE-PATH [" + model.getTree().isRelativePaths() + "]");
				lev2("CONT", "IMAGE-DIR [" + model.getTree().getImageDir() + "]");
				lev2("CONT", "THUMB-DIR [" + model.getTree().getThumbDir() + "]");
				lev2("CONT", "SHOW_PIC [" + model.getTree().isShowMemberImage() + "]");
			}

			// data
			out0("SUBM");
			lev1("NAME", author);
			lev1("FILE", filename.substring(filename.lastIndexOf(Global.FILESEP) + 1));

			// the families are numbered in the order they are written, their ids may be 0 or repeat
			List<PartnerRelation> families = Arrays.asList(model.getPartnerRelations());
			for (Member m : model.getMember()) {
				out0("@I" + m.getId() + "@" + " INDI");
				// GEDCOM marks the surname with slashes. With full name "Anna Maria" and family
				// name "Berg" this writes "Anna Maria /Berg/".
				lev1("NAME", m.getFullName() + " /" + m.getFamilyName() + "/");
				lev2("SURN", m.getFamilyName());
				lev2("GIVN", m.getFullName());
				// NICK is written only when the nickname differs from the full name.
				if (!m.getFullName().equals(m.getChristianName())) {
					lev2("NICK", m.getChristianName());
				}
				lev2("NPFX", m.getTitle());

				lev1("SEX", (m.getSex() ? "M" : "F"));

				if (m.getBirthDate() != null) {
					out1("BIRT");
					lev2("DATE", myDate(m.getBirthDate(), m.isExactBirthdate()));
					lev2("PLAC", m.getBirthPlace());
				}
				if (m.getDeathDate() != null) {
					out1("DEAT");
					lev2("DATE", myDate(m.getDeathDate(), m.isExactDeathdate()));
					lev2("PLAC", m.getDeathPlace());
				}
				if (exportImages) {
					for (Image img : m.getImages()) {
						out1("OBJE");
						lev2("TITL", "[" + img.getYear() + "] " + img.getComment());
						lev2("FILE", img.getUrl());
						// FORM is the text after the last dot. A URL without a dot yields the
						// whole URL.
						lev2("FORM", img.getUrl().substring(1 + img.getUrl().lastIndexOf(".")));
						if (img.isFavorite()) {
							lev2("NOTE", "FAVORITE [true] ");
						}
					}
				}

				// Newlines are flattened because a GEDCOM value must stay on one line. A null
				// vitae writes nothing.
				lev1("NOTE", (m.getVitae() == null) ? null : m.getVitae().replaceAll("\n", " "));
				if (application.getOptions().getBoolean("EXPORT_NOTE")) {
					// The private note is exported only when the EXPORT_NOTE option is set.
					lev1("NOTE [PRIVATE]", (m.getNote() == null) ? null : m.getNote().replaceAll("\n", " "));
				}

				PartnerRelation parent = model.getParent(m);
				if (parent != null) {
					lev1("FAMC", ("@F" + (families.indexOf(parent) + 1) + "@"));
				}

				for (PartnerRelation pr : model.getPartner(m)) {
					lev1("FAMS", ("@F" + (families.indexOf(pr) + 1) + "@"));
				}
			}

			for (PartnerRelation fam : families) {
				out0("@F" + (families.indexOf(fam) + 1) + "@" + " FAM");

				// The husband is chosen from member1's sex only. member2 is written as the other
				// spouse regardless of its own sex.
				if (fam.getMember1().getSex()) { // male
					lev1("HUSB", "@I" + fam.getMember1().getId() + "@");
					lev1("WIFE", "@I" + fam.getMember2().getId() + "@");
				} else {
					lev1("HUSB", "@I" + fam.getMember2().getId() + "@");
					lev1("WIFE", "@I" + fam.getMember1().getId() + "@");
				}

				for (Member child : model.getChilds(fam)) {
					lev1("CHIL", "@I" + child.getId() + "@");
				}

				if (fam.getFrom() != null) {
					out1("MARR");
					lev2("DATE", myDate(fam.getFrom(), fam.isExactFrom()));
				}

				if (fam.getUntil() != null) {

					String deathM1 = "";
					String deathM2 = "";
					if (fam.getMember1().getDeathDate() != null) {
						deathM1 = I18n.YEAR_FORMAT.format(fam.getMember1().getDeathDate());
					}
					if (fam.getMember2().getDeathDate() != null) {
						deathM2 = I18n.YEAR_FORMAT.format(fam.getMember2().getDeathDate());
					}

					// enter divorce date, if it differs from the death date 
					// only
					String endFam = I18n.YEAR_FORMAT.format(fam.getUntil());
					// Only the year is compared. If the relation ends in the year either partner
					// died, no DIV is written. A 1980 end with a 1980 death is treated as a death,
					// not a divorce.
					if (!endFam.equals(deathM1) && !endFam.equals(deathM2)) {
						out1("DIV");
						lev2("DATE", myDate(fam.getUntil(), fam.isExactUntil()));
					}
				}
			}

			out0("TRLR");
			outp.flush();
			// PrintWriter swallows IOExceptions, so after flushing, checkError is the only sign
			// that a write failed.
			if (outp.checkError()) {
				throw new IOException("Fehler beim Schreiben von " + filename);
			}
			outp.close();
			fout.close();
		} catch (Exception e) {
			throw new FamilyTreeException(e.toString());
		}
	}

	/**
	 * Makes a string representation of a given date value.
	 *
	 * @param value
	 *            the date
	 * @param exakt
	 *            Export the day and month?
	 * @return the string representation
	 */
	private String myDate(Date value, boolean exakt) {
		if (exakt) {
			String tmp = I18n.DATE_FORMAT.format(value);
			// The positions assume day.month.year with two-digit day and month. For "05.11.1932",
			// month 11 indexes GEDCOM_MONTH directly, and the year comes from characters 6–9.
			String m = Global.GEDCOM_MONTH[Integer.parseInt(tmp.substring(3, 5))];
			return tmp.substring(0, 2) + " " + m + " " + tmp.substring(6, 10);
		}
		return I18n.YEAR_FORMAT.format(value);
	}

	/**
	 * One level zero out.
	 *
	 * @param tag
	 *            the key
	 */
	private void out0(String tag) {
		outp.println("0 " + tag);
	}

	/**
	 * One level one out.
	 *
	 * @param tag
	 *            the key
	 */
	private void out1(String tag) {
		outp.println(GED_INDENT + "1 " + tag);
	}

	/**
	 * Writes the given key/value pair at level 1.
	 *
	 * @param key
	 *            the key
	 * @param value
	 *            the value to write
	 */
	private void lev1(String key, String value) {
		// writes only valid values
		if (value != null && !value.trim().isEmpty()) {
			// Null or blank values skip the whole line rather than writing an empty tag.
			outp.println(GED_INDENT + "1 " + key + " " + value);
		}
	}

	/**
	 * Writes the given key/value pair at level 2.
	 *
	 * @param key
	 *            the key
	 * @param value
	 *            the value to write
	 */
	private void lev2(String key, String value) {
		// writes only valid values
		if (value != null && !value.trim().isEmpty()) {
			outp.println(GED_INDENT + GED_INDENT + "2 " + key + " " + value);
		}
	}

}
