package de.tordenix.famtree.utils;

import javax.swing.JCheckBox;

/**
 * Checkbox, die sich die Person und das Bild (Jahr) merkt, für die sie steht.
 */
public class JCheckBoxPlus extends JCheckBox {

	private static final long serialVersionUID = 1L;

	private final int memberId;
	private final int imageId;

	public JCheckBoxPlus(String text, int memberId, int imageId) {
		super(text);
		this.memberId = memberId;
		this.imageId = imageId;
	}

	public int getMemberId() {
		return memberId;
	}

	public int getImageId() {
		return imageId;
	}
}
