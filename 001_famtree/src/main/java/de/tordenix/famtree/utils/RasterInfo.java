/*
 * An immutable value for grid spacing, snapping and visibility. equals compares all three fields,
 * and hashCode stays consistent with it.
 */
package de.tordenix.famtree.utils;

/**
 * Rasterwert, Ausrichtung am Raster und Sichtbarkeit des Rasters.
 */
public class RasterInfo {

	private final int value;
	private final boolean align;
	private final boolean visible;

	public RasterInfo(int value, boolean align, boolean visible) {
		this.value = value;
		this.align = align;
		this.visible = visible;
	}

	public int getValue() {
		return value;
	}

	public boolean isAlign() {
		return align;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RasterInfo)) {
			return false;
		}
		RasterInfo other = (RasterInfo) obj;
		return value == other.value && align == other.align && visible == other.visible;
	}

	@Override
	public int hashCode() {
		// The two flags fill the two low bits. Example: value 10, align true, visible false gives
		// 42.
		return value * 4 + (align ? 2 : 0) + (visible ? 1 : 0);
	}
}
