/*
 * Defines a checked exception that carries only a message and no cause.
 */
package de.tordenix.famtree.exceptions;

/**
 * "Sammelklasse" für mein eigenes Exception-Handling
 * 
 *
 */
public class FamilyTreeException extends Exception {

	private static final long serialVersionUID = -4208591072698573724L;

	/**
	 * Passes msg to Exception, so getMessage returns it.
	 */
	public FamilyTreeException(String msg) {
		super(msg);
	}
	
}
