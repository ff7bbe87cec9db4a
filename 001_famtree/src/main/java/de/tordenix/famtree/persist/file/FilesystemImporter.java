package de.tordenix.famtree.persist.file;

import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.exceptions.FamilyTreeException;

import java.awt.Point;
import java.io.File;

/**
 * Base class for importers reading from the file system.
 */
public abstract class FilesystemImporter {

    /**
     * Inits the input file, which should be imported.
     *
     * @param xmlInput the file to import
     * @return true, if successful
     * @throws FamilyTreeException the family tree exception
     */
    public abstract boolean init(File xmlInput) throws FamilyTreeException;
    
    /**
     * Gets the name of the famliy tree readed by {@link #init(File)}.
     *
     * @return the tree name
     */
    public abstract String getTreeName() throws FamilyTreeException;
    
	/**
     * Imports the xml xmlInput into the provided model.
     * 
	 * @param model the model
     * @param at the position offset for the imported members
     * @param additive add this xml to the given model
	 * @throws FamilyTreeException while loading error ocured
	 */
    public abstract void load(FamilyTreeModel model, Point at, boolean additive) throws FamilyTreeException;

}
