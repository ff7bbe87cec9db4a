/*
 * Reads a GEDCOM file into a family tree model. init must run first: it parses the file, keeps the
 * file name without its extension as a fallback tree name, and sets the flag that getTreeName and
 * load check before doing anything. load works in passes: each INDI record becomes a Member,
 * mapped by its xref; each FAM record becomes a PartnerRelation, mapped by its xref, with "N.N."
 * placeholder members where a partner is absent; a last pass over the FAM records links each CHIL
 * to its family's relation. When not additive, tree layout settings are read first from the
 * continuation lines of the HEAD note.
 */
package de.tordenix.famtree.persist.file;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.definitions.I18n;
import de.tordenix.famtree.entities.ChildRelation;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.persist.file.gedcom.GedcomElement;
import de.tordenix.famtree.persist.file.gedcom.GedcomFile;
import de.tordenix.famtree.utils.Log;

import java.awt.Point;
import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class GedcomImporter extends FilesystemImporter
{
	private static Logger logger = Log.getLogger(GedcomImporter.class);
	private static final String ERROR_NOT_INITIALIZED = "Importer not initialized!";
	
	private GedcomFile myGedcomFile = null;
	private String defaultName = "";
	private boolean isInitialized = false;
	/**
	 * Offset for staggering members with no stored position; init resets it to 0 and each
	 * getGuiPos fallback adds 5.
	 */
	private int nodeNr;
	/**
	 * Counter for partner relation ids; init does not reset it, so ids keep rising across imports
	 * done with the same importer.
	 */
	private int nextId = 0;
	
	@Override
	public boolean init(File gedcomInput) throws FamilyTreeException
	{
		// The regex strips the last dot and what follows it: "family.ged" gives "family",
		// "a.tar.gz" gives "a.tar", and a name without a dot is kept whole.
		defaultName = gedcomInput.getName().replaceFirst("\\.[^.]*$", ""); 
		nodeNr = 0;
		myGedcomFile = new GedcomFile();
		myGedcomFile.read(gedcomInput);
		isInitialized = true;
		return isInitialized;
	}

	@Override
	public String getTreeName() throws FamilyTreeException
	{
		String treeName;
		if(isInitialized)
		{
			try
			{
				// A missing HEAD, SOUR or DATA level makes this chain throw, and the catch below
				// then falls back to the file name.
				treeName = myGedcomFile.get("HEAD").get("SOUR").get("DATA").getValue() ;
			}
			catch(Exception e)
			{
				treeName = defaultName;
			}
		}
		else
		{
			throw new FamilyTreeException(ERROR_NOT_INITIALIZED);
		}
		return treeName;
	}

	@Override
	public void load(FamilyTreeModel model, Point at, boolean additive) throws FamilyTreeException
	{
		if(isInitialized)
		{
			logger.debug("Importiere GEDCOM Datei in das Modell ["+model.getName()+"] ab ("+at.x+","+at.y+")");
			HashMap<String, Member> memberMap = new HashMap<String, Member>();
			HashMap<String, PartnerRelation> prMap = new HashMap<String, PartnerRelation>();
			
			GedcomElement head = myGedcomFile.get("HEAD");
			// HEAD is required even in additive mode, although only the non-additive branch reads
			// its NOTE.
			if(head == null) throw new FamilyTreeException("\n\nMissing complete HEAD element in GEDCOM source file!\n ");
			if(!additive)
			{
				GedcomElement note = head.get("NOTE");
				if(note != null)
				{
					// Each CONT line is matched by prefix, the first match wins and lines that
					// match no prefix are ignored; width and height take the number in brackets,
					// defaulting to 70 and 48.
					for(GedcomElement cont : note.getAll("CONT"))
					{
						if(cont.getValue().startsWith("NODE-WIDTH"))
						{
							model.getTree().setMemberWidth(getInt(cont,70));
						}
						else
						{
							if(cont.getValue().startsWith("NODE-HEIGHT"))
							{
								model.getTree().setMemberHeight(getInt(cont,48));
							}
							else
							{
								if(cont.getValue().startsWith("RELATIVE-PATH"))
								{
									// Only a line ending in "[true]" gives true; any other ending
									// sets the flag to false.
									model.getTree().setRelativePaths(cont.getValue().endsWith("[true]"));
								}
								else
								{
									if(cont.getValue().startsWith("IMAGE-DIR ["))
									{
										// Every "]" in the remainder is removed, not just the
										// closing one: "IMAGE-DIR [pics]" gives "pics".
										model.getTree().setImageDir(cont.getValue().substring("IMAGE-DIR [".length()).replace("]", ""));
									}
									else
									{
										if(cont.getValue().startsWith("THUMB-DIR ["))
										{
											model.getTree().setThumbDir(cont.getValue().substring("THUMB-DIR [".length()).replace("]", ""));
										}
										else
										{
											if(cont.getValue().startsWith("SHOW_PIC ["))
											{
												model.getTree().setShowMemberImage(cont.getValue().endsWith("[true]"));
											}
										}
									}
								}
							}
						}
					}
				}
			}
			
			int n = 0;
			/*
			 * Alle <INDI>-Sektionen der GEDCOM-Datei werden
			 * in Member übertragen. Ausgewertet werden:
			 * 
			 * INDI
			 *     NAME (GIVN, SURN, NICK, NPFX)
			 *     SEX
			 *     BIRT (DATE, PLAC)
			 *     DEAT (DATE, PLAC)
			 *     NOTE
			 *     OBJE (FILE, TITL, NOTE)
			 */
			for(GedcomElement indi : myGedcomFile.getAll("INDI"))
			{
				/* Xref ohne "@" und ohne Präfix "I", wird nur protokolliert.
				 * Die Member-ID wird aus dem Modell vergeben. */
				String id = indi.getXref().replace("@", "").toUpperCase();
				// The id is only logged: "@I12@" becomes "12". The member's real id comes from the
				// model further down.
				if(id.startsWith("I")) id = id.substring(1);
				logger.debug(indi.getKey()+" - "+indi.getXref()+" ["+id+"]");
				
				/* Namensinformation */
				
				
				GedcomElement name = indi.get("NAME");
				String christianName = "";
				String familyName = "";
				String nickName = "";
				/*
				 * Versuch aus dem Textabschnitt alle verschiedenen Namen zu holen:
				 * Was hinter dem ersten "/" steht, wird Nachname, was links
				 * davon steht, wird Vornamenfeld. Vorhandene Angaben in
				 * "GIVN", "SURN" und "NICK" übersteuern diese Werte.
				 */
				String allNames = get(indi, "NAME");
				// "John Paul /Smith/" has its slash at 10, giving christianName "John Paul" and
				// familyName "Smith"; "/Smith/" has it at 0 and gives familyName "Smith" only.
				if(!"".equals(allNames))
				{
					int p = allNames.indexOf("/");
					if(p < 0) christianName = allNames;
					else if(p == 0) 			familyName = allNames.replace('/', ' ').trim();
					else if(p > 0)
					{
						christianName = allNames.substring(0, p).trim();
						familyName = allNames.substring(p+1).replace('/', ' ').trim();
					}
				}
				String tmp = get(name,"GIVN");
				if(!"".equals(tmp)) christianName = tmp;
				tmp = get(name,"SURN");
				if(!"".equals(tmp)) familyName = tmp;
				tmp = get(name,"NICK");
				if(!"".equals(tmp)) nickName = tmp;
				if("".equals(nickName) && !"".equals(christianName))
				{
					// Appending a space makes sure indexOf finds one, so the nickname falls back
					// to the first given name: "Anna Maria" gives "Anna", and "Anna" gives "Anna".
					nickName = christianName.substring(0, (christianName+" ").indexOf(' '));
				}
				String title = get(name, "NPFX");
				
				/* Geschlechtsinformation */
				
				
				String sex = get(indi,"SEX");
				
				/* Geburtsinformation */
				
				
				GedcomElement bDate = indi.get("BIRT");
				// With no BIRT element, get returns "" and getDate returns null, so the member's
				// birth date is left unset.
				GedcomDate birthDate = getDate(get(bDate,"DATE"));
				String birthPlace = get(bDate,"PLAC");

				/* Sterbeinformation */
				
				
				GedcomElement dDate = indi.get("DEAT");
				GedcomDate deathDate = getDate(get(dDate,"DATE"));
				String deathPlace = get(dDate,"PLAC");
				
				/* Private Notiz (Präfix "[PRIVATE]") und Lebensbeschreibung */
				
				
				String vitae = "";
				String note = "";
				// With several NOTE entries, the last private one and the last other one win;
				// earlier ones are overwritten.
				for(GedcomElement gcNote : indi.getAll("NOTE"))
				{
					if(gcNote.getValue().startsWith("[PRIVATE]"))
					{
						note = gcNote.getValue().substring("[PRIVATE]".length()).trim();
					}
					else
					{
						vitae = gcNote.getValue();
					}
				}
				
				// Any sex value other than "M", including a missing one, yields the false flag.
				Member member = new Member(nickName, familyName, "M".equals(sex));
				// The id is derived from the model's current maximum, so setting the id and adding
				// to the model stay in this order, here and for the placeholder members below.
				member.setId(getMemberId(model));
				member.setFullName(christianName);
				member.setTitle(title);
				if(birthDate != null)
				{
					member.setBirthDate(birthDate.date);
					member.setExactBirthdate(birthDate.isExact);
				}
				member.setBirthPlace(birthPlace);
				if(deathDate != null)
				{
					member.setDeathDate(deathDate.date);
					member.setExactDeathdate(deathDate.isExact);
				}
				member.setDeathPlace(deathPlace);
				member.setVitae(vitae);
				member.setNote(note);
				
				// Parsing "" always fails, so each call adds 5 to nodeNr: the first member lands
				// at (at.x+5, at.y+10), the second at (at.x+15, at.y+20).
				member.setGuiX(getGuiPos("",at.x));
				member.setGuiY(getGuiPos("",at.y));
				
				/* Bilderliste. Suchs im Element "NOTE" nach einem
				 * Schlüssel "FAVORITE" und einem Wert "true".
				 * Ist beides der Fall, wird das aktuelle Bild als
				 * Favorit markiert. */
				Vector<Image> vImages;
				vImages = new Vector<Image>();
				for(GedcomElement gcPic : indi.getAll("OBJE"))
				{
					// picId starts at 0 for each image. A title "[3]Portrait" gives picId 3 and
					// title "Portrait"; non-numeric bracket content gives picId 1 and keeps the
					// title whole.
					int picId = 0;
					String file = get(gcPic, "FILE");
					String titl = get(gcPic, "TITL");
					if(titl.contains("[") && titl.contains("]"))
					{
						try
						{
							picId = Integer.parseInt(titl.substring(titl.indexOf('[') + 1, titl.indexOf(']')));
							titl = titl.substring(titl.indexOf(']') +1);
						}
						catch(NumberFormatException nfe)
						{
							picId++;
						}
					}
					// note is reused here only for the favorite test; the member's note was
					// already set above.
					note = get(gcPic, "NOTE");
					boolean favorite = note.contains("FAVORITE") && note.contains("true");
					
					Image img = new Image(picId, file, titl, favorite);
					vImages.add(img);
				}
				member.setImages(vImages.toArray(new Image[vImages.size()]));
				
				model.add(member);
				// Keyed by the raw xref, "@" included, the same form the HUSB, WIFE and CHIL
				// lookups below use.
				memberMap.put(indi.getXref(), member);
				n++;
			}
			logger.debug(n+" Member geladen");
			
			HashSet<GedcomElement> fams = myGedcomFile.getAll("FAM");
			n = 0;
			for(GedcomElement fam : fams)
			{
				// Partnerbeziehung aus den Attributen "HUSB" und "WIFE"
				GedcomElement husb = fam.get("HUSB");
				GedcomElement wife = fam.get("WIFE");
				Member m1;
				Member m2;
				// A missing HUSB is replaced by a male "N.N." member and a missing WIFE by a
				// female one, each added to the model so the relation has two ends.
				if(husb != null && wife != null)
				{
					m1 = memberMap.get(husb.getXref());
					m2 = memberMap.get(wife.getXref());
				}
				else
				{
					// nur ein Partner bekannt
					if(husb != null && wife == null)
					{
						m1 = memberMap.get(husb.getXref());
						m2 = new Member("N.N.","",Member.FEMALE);
						m2.setId(getMemberId(model));
						model.add(m2);
					}
					else
					{
						if(husb == null && wife != null)
						{
							m1 = new Member("N.N.","",Member.MALE);
							m2 = memberMap.get(wife.getXref());
							m1.setId(getMemberId(model));
							model.add(m1);
						}
						else
						{
							m1 = new Member("N.N.","",Member.MALE);
							m2 = new Member("N.N.","",Member.FEMALE);
							m1.setId(getMemberId(model));
							m2.setId(getMemberId(model));
							model.add(m1);
							model.add(m2);
						}
					}
				}
				PartnerRelation pr = new PartnerRelation(m1, m2);
				// Relation ids come from the importer's own counter, not from the model.
				pr.setId(getNextId());
				
				/* Heirat? */
				GedcomElement mDate = fam.get("MARR");
				GedcomDate marrDate = getDate(get(mDate,"DATE"));
				if(marrDate != null)
				{
					pr.setFrom(marrDate.date);
					pr.setExactFrom(marrDate.isExact);
				}
				
				/* Scheidung? */
				GedcomElement dDate = fam.get("DIV");
				GedcomDate divDate = getDate(get(dDate,"DATE"));
				if(divDate != null)
				{
					pr.setUntil(divDate.date);
					pr.setExactUntil(divDate.isExact);
				}
				
				model.add(pr);
				prMap.put(fam.getXref(), pr);
				n++;
			}
			logger.debug(n+" PartnerRelations geladen");
			
			// gehe nochmal alle Familiensektionen durch und baue die Kindbeziehungen auf
			n = 0;
			// Runs once every family is in prMap; each CHIL pairs its family's relation with the
			// member looked up by the child's xref.
			for(GedcomElement fam : fams)
			{
				for(GedcomElement child : fam.getAll("CHIL"))
				{
					ChildRelation cr = new ChildRelation(prMap.get(fam.getXref()), memberMap.get(child.getXref()));
					model.add(cr);
					n++;
				}
			}
			logger.debug(n+" ChildRelations geladen");
		}
		else
		{
			throw new FamilyTreeException(ERROR_NOT_INITIALIZED);
		}
	}	

	/**
	 * Returns the value of the child tag, or "" when ge is null or has no such tag, since either
	 * case ends in the caught NullPointerException.
	 */
	private String get(GedcomElement ge, String key)
	{
		try
		{
			String ret = ge.get(key).getValue();
			logger.debug(key+" -> "+ret);
			return ret;
		}
		catch(NullPointerException npe)
		{
			// kein solches Tag in der Datei
		}
		return "";
	}
	
	/**
	 * "NODE-WIDTH [80]" gives 80; without brackets indexOf returns -1, substring throws, and the
	 * default is returned.
	 */
	private int getInt(GedcomElement ge, int defaultValue)
	{
		try
		{
			return Integer.parseInt(ge.getValue().substring(
					ge.getValue().indexOf("[") + 1,
					ge.getValue().indexOf("]")));
		}
		catch(Exception e)
		{
			// intentionally left empty
		}
		return defaultValue;
	}
	
	/**
	 * Returns null only for an empty string. An unparseable year or a month not found in
	 * GEDCOM_MONTH leaves a result with a null date and isExact false, which callers still pass
	 * on.
	 */
	private GedcomDate getDate(String datestring)
	{
		if(datestring.isEmpty()) return null;
		GedcomDate myDate = new GedcomDate();
		try
		{
			String month, day, year = "";
			StringTokenizer tok = new StringTokenizer(datestring);
			int cnt = tok.countTokens();
			switch(cnt)
			{
			// A single token is taken as a year only, so the date is not exact.
			case 1:
				/*** Nur eine Jahresangabe */
				logger.debug("Nur Jahresangabe: ("+datestring+")");
				myDate.date = I18n.YEAR_FORMAT.parse(datestring);
				myDate.isExact = false;
				break;
			case 3:
				/*** Tag, Monat und Jahr. Der Monat wird gemäß der "Gedcom_Month"
				 * in die reguläre Monatsangabe übersetzt. */
				logger.debug("Volle Datumsangabe: ("+datestring+")");
				day = tok.nextToken();
				month = tok.nextToken();
				year = tok.nextToken();
				// Entries 1 to 12 are compared with the month in upper case; a match at index i is
				// parsed as "day.i.year".
				for(int i = 1; i <= 12; i++)
				{
					if(month.toUpperCase().equals(Global.GEDCOM_MONTH[i]))
					{
						myDate.date = I18n.DATE_FORMAT.parse(day + "." + i + "." + year);
						myDate.isExact = true;
						break;
					}
				}
				break;
			// With two or four or more tokens, only the last one is used as a year: "ABT 1900"
			// gives 1900 and "BET 1900 AND 1910" gives 1910.
			default:
				/*** Das letzte Token im Datestring wird als
				 * Jahresangabe verwendet */
				logger.debug("Sonstige Datumsangabe: ("+datestring+")");
				while(tok.hasMoreTokens())
				{
					year = tok.nextToken();
				}
				myDate.date = I18n.YEAR_FORMAT.parse(year);
				myDate.isExact = false;
			}
		}
		catch(ParseException pe)
		{
			// kein valides Datum (In diesem Fall wird das Datum nicht gesetzt)
		}
		return myDate;
	}
	
	/**
	 * A numeric fromXml is used as an offset from fromAt; otherwise the next staggered offset of
	 * nodeNr is used.
	 */
	private int getGuiPos(String fromXml, int fromAt)
	{
		try
		{
			return Integer.parseInt(fromXml) + fromAt;
		}
		catch(Exception e)
		{
			nodeNr += 5;
			return nodeNr + fromAt;
		}
	}
	
	private int getMemberId(FamilyTreeModel model)
	{
		return model.getMaxId() + 1;
	}
	
	private int getNextId()
	{
		nextId++;
		return nextId;
	}
	
	/**
	 * Pairs a parsed date with whether day and month were known, or only the year.
	 */
	class GedcomDate
	{
		Date date;
		boolean isExact;
	}
	
}
