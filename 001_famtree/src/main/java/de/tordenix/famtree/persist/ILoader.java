package de.tordenix.famtree.persist;

import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.exceptions.FamilyTreeException;

/**
 * ILoader.java
 * 
 * Interface für alle Dateitypen, die einen FamilyTree im Speicher ablegen können.
 */
public interface ILoader {

	
	/**
	 * lädt den im Parameter "Tree" beschriebenen Stammbaum
	 * @param tree  
	 * @return der Familienbaum in einem internen Objekt
	 */
	public FamilyTreeModel load(Tree tree) throws FamilyTreeException;

}
