/*
 * Accepts a file name when, ignoring case, it ends in jpg, jpeg, bmp, png or gif.
 */
package de.tordenix.famtree.gui;

import java.io.File;
import java.io.FilenameFilter;

class ImageFilenameFilter implements FilenameFilter {
	public boolean accept( File dir, String name ) {
		// The directory is ignored, and no dot is required, so a name like "notajpg" also passes.
		if ( name.toLowerCase().endsWith( "jpg" ) || name.toLowerCase().endsWith( "jpeg" )
				|| name.toLowerCase().endsWith( "bmp" ) || name.toLowerCase().endsWith( "png" )
				|| name.toLowerCase().endsWith( "gif" ) ) {
			return true;
		} else {
			return false;
		}
	}
}
