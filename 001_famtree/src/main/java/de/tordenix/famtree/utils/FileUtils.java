package de.tordenix.famtree.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Hilfsmethoden für Dateien und Verzeichnisse.
 */
public class FileUtils {

	/**
	 * Macht aus einem Namen einen gültigen Dateinamen (ohne Endung).
	 * Alle Zeichen außer Buchstaben, Ziffern, '-' und '_' werden zu '_'.
	 */
	public static String getValidFilename(String name) {
		String valid = (name == null) ? "" : name.trim().replaceAll("[^\\p{L}\\p{N}_\\-]", "_");
		return "".equals(valid) ? "_" : valid;
	}

	/**
	 * Kopiert die Datei src nach destPath.
	 * 
	 * @param append true hängt an eine vorhandene Zieldatei an, false überschreibt sie
	 */
	public static void filecopy(File src, String destPath, boolean append) throws IOException {
		try (OutputStream out = new FileOutputStream(destPath, append)) {
			Files.copy(src.toPath(), out);
		}
	}

	/**
	 * Löscht den gesamten Inhalt des Verzeichnisses, das Verzeichnis selbst bleibt.
	 */
	public static void cleanDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					cleanDirectory(file);
				}
				file.delete();
			}
		}
	}
}
