/*
 * Adds a component to a GridBagLayout container with constraints built from plain arguments. The
 * short overload delegates to the full one with no fill, a west anchor and zero weights, so such
 * components keep their preferred size and take no extra space.
 */
package de.tordenix.famtree.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Hilfsklasse für das GridBagLayout: fügt eine Komponente
 * mit den angegebenen Constraints in den Container ein.
 */
public final class GBL {

	private GBL() {
	}

	public static void set(Container cont, Component comp, int x, int y, int w, int h,
			int top, int left, int bottom, int right) {
		set(cont, comp, x, y, w, h, top, left, bottom, right,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0);
	}

	public static void set(Container cont, Component comp, int x, int y, int w, int h,
			int top, int left, int bottom, int right,
			int fill, int anchor, double weightx, double weighty) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		// The Insets argument order is top, left, bottom, right, the same as the parameters.
		gbc.insets = new Insets(top, left, bottom, right);
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		cont.add(comp, gbc);
	}
}
