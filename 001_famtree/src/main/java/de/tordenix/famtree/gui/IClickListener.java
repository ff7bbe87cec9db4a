package de.tordenix.famtree.gui;

import java.awt.event.MouseEvent;

/**
 * Default interface for all objects, that listen to mouse-events.
 */
public interface IClickListener {
	
	/**
	 * @param e - MouseEvent, created by the object, that the listener listens to.
	 */
	void consumeClick( MouseEvent e );

}
