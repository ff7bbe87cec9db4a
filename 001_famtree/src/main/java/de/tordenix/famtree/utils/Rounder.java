package de.tordenix.famtree.utils;

/**
 * Rundet Koordinaten auf ein Raster.
 */
public final class Rounder {

	private Rounder() {
	}

	/**
	 * @return value auf das nächste Vielfache von raster gerundet,
	 *         bei Raster 0 (kein Raster) unverändert
	 */
	public static int roundTo(int value, int raster) {
		if (raster <= 0) {
			return value;
		}
		return Math.round((float) value / raster) * raster;
	}
}
