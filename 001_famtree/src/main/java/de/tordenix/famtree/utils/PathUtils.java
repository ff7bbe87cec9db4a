package de.tordenix.famtree.utils;

import java.io.File;

/**
 * Umrechnung von Pfaden relativ zu einem Basisverzeichnis und zurück.
 */
public final class PathUtils {

	private PathUtils() {
	}

	/**
	 * @return der absolute Pfad; ein relativer Pfad wird am Basisverzeichnis aufgelöst,
	 *         ein leerer Pfad bleibt leer
	 */
	public static String absolutizePath(String baseDir, String path) {
		String p = path.trim();
		if ("".equals(p)) {
			return "";
		}
		File file = new File(p);
		if (!file.isAbsolute()) {
			file = new File(baseDir, p);
		}
		return file.toPath().normalize().toString();
	}

	/**
	 * @return der Pfad relativ zum Basisverzeichnis, ein leerer Pfad bleibt leer
	 */
	public static String relativizePath(String baseDir, String path) {
		String p = path.trim();
		if ("".equals(p)) {
			return "";
		}
		String rel = new File(baseDir).toPath().normalize().relativize(new File(absolutizePath(baseDir, p)).toPath()).toString();
		return "".equals(rel) ? "." : rel;
	}
}
