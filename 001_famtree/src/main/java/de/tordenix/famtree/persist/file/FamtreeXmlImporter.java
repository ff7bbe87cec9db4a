/*
 * Turns a family-tree XML file into members, partner relations and child relations inside a
 * FamilyTreeModel. init parses the file into a JDOM document and must succeed before getTreeName
 * or load, which otherwise throw. load makes two passes over the member elements: the first builds
 * every Member and records it by its XML id, and the second resolves partner and child references
 * through that map. nodeNr and nextId are instance state shared across calls; init resets nodeNr
 * but not nextId.
 */
package de.tordenix.famtree.persist.file;

import de.tordenix.famtree.definitions.I18n;
import de.tordenix.famtree.entities.ChildRelation;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.utils.Log;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The Class FamtreeXmlImporter reads and import the famtree xml file.
 */
public class FamtreeXmlImporter extends FilesystemImporter {

    /** The logger. */
    private static Logger logger = Log.getLogger(FamtreeXmlImporter.class);

    /** The Constant ERROR_NOT_INITIALIZED. */
    private static final String ERROR_NOT_INITIALIZED = "Importer not initialized!";

    /** The document. */
    private Document myDomDoc = null;

    /** The initialized. */
    private boolean isInitialized = false;

    /** The node nr to ensure, that 0/0 is not a possible position. */
    private int nodeNr;
    
    /** The next id. */
    private int nextId = 0;

    @Override
    public boolean init(File xmlInput) throws FamilyTreeException {
        try {
            // Restarts the fallback position counter so nodes without coordinates in this file are
            // staggered from the offset again.
            nodeNr = 0;

            // *** JDOM einrichten
            SAXBuilder builder = new SAXBuilder();
            // External general and parameter entities are not loaded, and entity references stay
            // unexpanded in the tree.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setExpandEntities(false);
            // Any entity the parser still asks for resolves to empty input instead of being read
            // from its system id.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            // *** Datei einlesen, DOM erzeugen
            myDomDoc = builder.build(xmlInput);
            // Only a successful build sets the flag that getTreeName and load check.
            isInitialized = (myDomDoc != null);
        } catch (JDOMException e) {
            // Parse and read errors are rethrown with only their message, so callers handle a
            // single exception type.
            throw new FamilyTreeException(e.getMessage());
        } catch (IOException e) {
            throw new FamilyTreeException(e.getMessage());
        }
        
        return isInitialized;
    }

    @Override
    public String getTreeName() throws FamilyTreeException {
        if (isInitialized) {
            Element root = myDomDoc.getRootElement();
            // The root's id attribute is the tree name, and an empty string is returned if it is
            // absent.
            return getAttributeValue(root, "id");
        } else {
            throw new FamilyTreeException(ERROR_NOT_INITIALIZED);
        }
    }

    @Override
    public void load(FamilyTreeModel model, Point at, boolean additive) throws FamilyTreeException {
        if (isInitialized) {
            logger.debug("Importiere FamTree Datei in das Modell [" + model.getName() + "] ab (" + at.x + "," + at.y + ")");

            // Keys are the XML id strings, not the model ids, so references resolve even when
            // additive loading renumbers members.
            HashMap<String, Member> memberMap = new HashMap<String, Member>();
            
            int n = 0;

            Element root = myDomDoc.getRootElement();

            // Only a full, non-additive load overwrites the tree-wide display settings; merging a
            // file into an existing tree keeps the current ones.
            if (!additive) {
                // --- get global options
                model.getTree().setRelativePaths(getAttributeValueAsBoolean(root, "relative-paths"));
                // A missing or non-numeric node-width falls back to 70 (and node-height to 48)
                // through the parse helper.
                model.getTree().setMemberWidth(getAttributeValueAsIntDefault(root, "node-width", 70));
                model.getTree().setMemberHeight(getAttributeValueAsIntDefault(root, "node-height", 48));
                model.getTree().setImageDir(getAttributeValue(root, "image-dir"));
                model.getTree().setThumbDir(getAttributeValue(root, "thumb-dir"));
                model.getTree().setShowMemberImage(getAttributeValueAsBoolean(root, "show-pic"));
            }

            // --- get all elements "member"
            List<Element> listMainElements = root.getChildren("member");

            // --- traverse through members
            for (Element element : listMainElements) {
                String id = getAttributeValue(element, "id");
                String familyName = getAttributeValue(element, "name");
                String christianName = getAttributeValue(element, "nickname");
                String fullName = getValue(element.getChild("fullname"));
                String title = getValue(element.getChild("title"));
                String sex = getValue(element.getChild("sex"));
                String birthDate = getValue(element.getChild("birth-date"));
                // A dot after the first character marks a full day date, such as "12.03.1950",
                // while "1950" is treated as a year only; an empty value gives false.
                boolean exactBirthdate = (birthDate.indexOf(".") > 0);
                String birthName = getValue(element.getChild("birth-name"));
                String birthPlace =	getValue(element.getChild("birth-place"));
                String deathDate = getValue(element.getChild("death-date"));
                boolean exactDeathdate = (deathDate.indexOf(".") > 0);
                String deathName =	getValue(element.getChild("death-name"));
                String deathPlace =	getValue(element.getChild("death-place"));
                String vitae = getValue(element.getChild("vitae"));
                String note =	getValue(element.getChild("note"));
                String guiX = getAttributeValue(element.getChild("gui"), "x");
                String guiY = getAttributeValue(element.getChild("gui"), "y");
                String publish = getValue(element.getChild("publish"));

                // Only a sex value of exactly "m" makes the member male; any other value,
                // including a missing one, gives false.
                Member member = new Member(christianName, familyName, "m".equals(sex));
                if (additive) {
                    // In additive mode the XML id is ignored and the member takes the id one above
                    // the model's current maximum.
                    member.setId(model.getMaxId() + 1);
                } else {
                    // A non-numeric XML id aborts the load with a FamilyTreeException.
                    member.setId(getMemberId(id));
                }
                member.setFullName(fullName);
                member.setTitle(title);
                member.setBirthDate(getDate(birthDate, exactBirthdate));
                member.setExactBirthdate(exactBirthdate);
                member.setBirthName(birthName);
                member.setBirthPlace(birthPlace);
                member.setDeathDate(getDate(deathDate, exactDeathdate));
                member.setExactDeathdate(exactDeathdate);
                member.setDeathName(deathName);
                member.setDeathPlace(deathPlace);
                member.setVitae(vitae);
                member.setNote(note);
                // Stored coordinates are shifted by the import offset, so an additive import can
                // be placed elsewhere on the canvas.
                member.setGuiX(getGuiPos(guiX, at.x));
                member.setGuiY(getGuiPos(guiY, at.y));
                // An empty publish value means 0; otherwise the text is parsed as an integer.
                member.setPublish(publish.isEmpty() ? 0 : Integer.parseInt(publish));

                // read all images for this element
                List<Element> listImages = element.getChildren("image");
                // Members with no image elements keep whatever images the Member constructor sets.
                if (listImages.size() > 0) {
                    Vector<Image> vImages = new Vector<Image>();
                    for (Element image : listImages) {
                        int no = getAttributeValueAsInt(image, "no");
                        String url = getAttributeValue(image, "href");
                        boolean favorite = getAttributeValueAsBoolean(image, "fav");
                        String comment = getValue(image);
                        
                        Image img = new Image(no, url, comment, favorite);
                        vImages.add(img);
                    }
                    member.setImages(vImages.toArray(new Image[vImages.size()]));
                }

                // --- add member to model for further operation here
                model.add(member);
                memberMap.put(id, member);

                n++;
            } // for all members
            logger.debug(n + " Member geladen");
            
            // Holds normalised partnership keys so that a couple listed under both partners
            // becomes only one relation.
            HashSet<String> existingPartnership = new HashSet<String>();
            n = 0;
            int m = 0;
            // now process the partners and resolve references with memberMap
            for (Element element : listMainElements) {
            	String memberId = getAttributeValue(element, "id");                    	
            	List<Element> partnerns = element.getChildren("partner");
                for (Element partner : partnerns) {
                	String partnerId = getAttributeValue(partner, "id");
                	String start = getAttributeValue(partner, "start");
                    boolean exactStart = (start.indexOf(".") > 0);
                	String end = getAttributeValue(partner, "end");
                    boolean exactEnd = (end.indexOf(".") > 0);

                    String pid = getPartnershipIdentifier(memberId, partnerId, start);
                    // add returns false for a key already seen, which skips the duplicate together
                    // with the child elements nested under it.
                    if (existingPartnership.add(pid)) {
                        PartnerRelation pr = new PartnerRelation(memberMap.get(memberId), memberMap.get(partnerId));
                        // Relation ids come from this importer's own counter, not from the XML
                        // file.
                        pr.setId(getNextId());
                        pr.setFrom(getDate(start, exactStart));
                        pr.setUntil(getDate(end, exactEnd));
                        pr.setExactFrom(exactStart);
                        pr.setExactUntil(exactEnd);
                        model.add(pr);                        
                        n++;

                        // read all children for this partnership
                        List<Element> childs = partner.getChildren("child");
                        for (Element child : childs) {
                            String childId = getAttributeValue(child, "id");
                            // The child is looked up by its XML id in the map filled by the first
                            // pass.
                            ChildRelation cr = new ChildRelation(pr, memberMap.get(childId));
                            model.add(cr);
                            m++;
                        }
                    }
                }

            } // for all members
            logger.debug(n + " PartnerRelations geladen");
            logger.debug(m + " ChildRelations geladen");
        } else {
            throw new FamilyTreeException(ERROR_NOT_INITIALIZED);
        }
	}

    /**
     * Returns "" for a missing element, so callers can call string methods on the result without
     * null checks.
     */
    private String getValue(Element element) {
        if (element != null) {
            return element.getValue();
        } else {
            return "";
        }
    }

    /**
     * A missing element and a missing attribute both yield "".
     */
    private String getAttributeValue(Element element, String attribute) {
		if (element != null && element.getAttributeValue(attribute) != null) {
			return element.getAttributeValue(attribute);
		} else {
			return "";
		}
	}
    
    private int getAttributeValueAsInt(Element element, String attribute) {
        return getAttributeValueAsIntDefault(element, attribute, 0);
    }
    
	/**
	 * Any parse failure, including an empty string from a missing attribute, returns the default;
	 * for example, an absent node-width gives 70.
	 */
	private int getAttributeValueAsIntDefault(Element element, String attribute, int defaultValue) {
		try {
			return Integer.parseInt(getAttributeValue(element, attribute));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private Boolean getAttributeValueAsBoolean(Element element, String attribute) {
		// Only "true", in any letter case, gives true; an absent attribute gives false.
		return Boolean.parseBoolean(getAttributeValue(element, attribute));
	}
	
	/**
	 * exact chooses between the day format and the year-only format from I18n.
	 */
	private Date getDate(String datestring, boolean exact) {
		Date date = null;
		try {
			if (exact) {
				date = I18n.DATE_FORMAT.parse(datestring);
			} else {
				date = I18n.YEAR_FORMAT.parse(datestring);
			}
		} catch (ParseException e) {
		}
		
		// Returns null when parsing fails, so an empty or unreadable date leaves the member's date
		// unset.
		return date;
	}

	/**
	 * Computes the gui position from the xml value, shifted by the given offset.
	 * If the xml value is missing or invalid, a staggered position is used.
	 *
	 * @param fromXml the coordinate read from the xml
	 * @param fromAt the offset to add
	 * @return the resulting position
	 */
	private int getGuiPos(String fromXml, int fromAt) {
		try {
			// Example: x="120" with an offset of 40 gives 160.
			return Integer.parseInt(fromXml) + fromAt;
		} catch (Exception e) {
		    // no usable x/y --> stagger the node so it isn't placed at 0/0
			nodeNr+=5;
			return nodeNr + fromAt;
		}
	}
	
	private int getMemberId(String id) throws FamilyTreeException {
		try {
			return Integer.parseInt(id);
		} catch (Exception e) {
			// Carries the NumberFormatException text, which includes the bad input.
			throw new FamilyTreeException(e.toString());
		}
	}

    private int getNextId() {
        // Pre-increment makes the first id 1.
        return ++nextId;
    }

	/**
	 * Builds an order-independent key for a partnership between two members that start on the same
	 * date.
	 */
	private String getPartnershipIdentifier(String memberId, String partnerID, String startDate) {
		int id1;
		try {
			id1 = Integer.parseInt(memberId);
		} catch (Exception e) {
			// Non-numeric ids count as 0, so such partners share a key whenever the other id and
			// the start date match.
			id1 = 0;
		}

		int id2;
		try {
			id2 = Integer.parseInt(partnerID);
		} catch (Exception e) {
			id2 = 0;
		}
		
		// Ordering the ids makes member 7 with partner 3 and member 3 with partner 7 both give
		// "3-7-1950" for start "1950".
		return Math.min(id1, id2) + "-" + Math.max(id1, id2) + "-" + startDate;
	}	
}
