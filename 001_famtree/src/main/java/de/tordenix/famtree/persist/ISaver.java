package de.tordenix.famtree.persist;

import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.exceptions.FamilyTreeException;

/**
 * ISaver.java
 * 
 * Interface für das Speichern eines FamilienBaums.
 */
public interface ISaver {

	/**
	 * Speichern an der im Model eingetragenen Postition
	 * @param model 
	 */
	public void save(FamilyTreeModel model) throws FamilyTreeException;

	/**
	 * Speichern an der mit name übergebenen Position
	 * @param model
	 * @param newName
	 */
	public void saveAs(FamilyTreeModel model, String newName) throws FamilyTreeException;
}
