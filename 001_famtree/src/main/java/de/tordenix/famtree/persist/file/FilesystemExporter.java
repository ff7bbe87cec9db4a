package de.tordenix.famtree.persist.file;

import de.tordenix.famtree.persist.ISaver;
import de.tordenix.famtree.utils.FileUtils;

/**
 * Base class for exporters writing to the file system.
 */
public abstract class FilesystemExporter extends FileUtils implements ISaver {

    /**
     * Sets whether images should be exported.
     * 
     * @param exportImages true, if images should be exported
     */
    public abstract void setExportImages(boolean exportImages);
	
}
