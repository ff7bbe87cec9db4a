/*
 * Gathers constants shared across the program: system properties read once, database connection
 * settings, file names, configuration keys and their values, image names, XML and template
 * descriptor names, and help identifiers. Several constants are built from others, so database and
 * template paths are joined with the platform file separator taken from the system properties. The
 * class is final and holds only static final fields.
 */
package de.tordenix.famtree.definitions;

public final class Global {

	// versionsinfo und systemeigenschaften
	public static final String VERSION = "3.1 (Build 565)";
	public static final String VERSION_YEAR = "2020";
	/**
	 * These values are read from the JVM system properties once, when the class is first
	 * initialised. Later changes to the properties are not seen here. USERDIR is the working
	 * directory, so the relative database path and the default template directory depend on where
	 * the program is started.
	 */
	public static final String USERHOME = System.getProperty("user.home");
	public static final String USERDIR = System.getProperty("user.dir");
	public static final String FILESEP = System.getProperty("file.separator");
	public static final String LINESEP = System.getProperty("line.separator");
	public static final String JVERSION = System.getProperty("java.version");
	public static final String OSSYSTEM = System.getProperty("os.name");

	// texte
	public static final String TITLE = "Family Tree";
	public static final String AUTHOR = "Erika Musterfrau";

	// datenbankinformationen
	public static final String DATABASE = "ft";
	public static final String JDBC_DRIVER = "org.hsqldb.jdbcDriver";
	/**
	 * The path is relative. With FILESEP "/" it becomes "jdbc:hsqldb:database/ft", a database
	 * named after DATABASE inside a "database" folder under the working directory.
	 */
	public static final String JDBC_URL = "jdbc:hsqldb:database"+FILESEP+DATABASE;
	public static final String DB_USER = "sa";
	public static final String DB_PASSWORD = "";

	// dateinamen
	public static final String LOG4J_CONF = "log4j.properties";
	/**
	 * DATA_PROPS and DATA_SCRIPT are bare file names built from DATABASE. DATABASE_PROPS and
	 * DATABASE_SCRIPT add the "database" directory with the platform separator, so they point to
	 * the same folder as JDBC_URL.
	 */
	public static final String DATA_PROPS = DATABASE+".properties";
	public static final String DATA_SCRIPT = DATABASE+".script";
	public static final String DATABASE_PROPS = "database"+FILESEP+DATABASE+".properties";
	public static final String DATABASE_SCRIPT = "database"+FILESEP+DATABASE+".script";

	// schluessel der konfiguration und ihre werte
	public static final String KEY_AUTHOR = "AUTHOR_NAME";
	public static final String KEY_AUTO_LAYOUT = "AUTO_LAYOUT";
	public static final String KEY_BACKUP_DIR = "BACKUP_DIR";
	public static final String KEY_CLEAR_FOLDER = "CLEAR_FOLDER";
	public static final String KEY_CURRENT_DIR = "CURRENT_DIR";
	public static final String KEY_DELETE_COUNT = "DELETE_COUNT";
	public static final String KEY_DELETE_MONTHS = "DELETE_MONTHS";
	public static final String KEY_EXPORT_IMG = "EXPORT_IMG";
	public static final String KEY_EXPORT_NOTE = "EXPORT_NOTE";
	public static final String KEY_IMAGE_FORMAT = "IMAGE_FORMAT";
	public static final String KEY_RECENT_FLAG = "RECENT_FLAG";
	public static final String KEY_RECENT_TREE = "RECENT_TREE";
	public static final String KEY_SHOW_COMPLETE = "SHOW_COMPLETE";
	public static final String KEY_SHOW_RELATIONS = "SHOW_RELATIONS";
	public static final String KEY_SHOW_STATE = "SHOW_STATE";
	public static final String KEY_TEMPLATE = "TEMPLATE_NOW";
	public static final String KEY_TEMPLATE_DIR = "TEMPLATE_DIR";
	public static final String KEY_UNDO_STACK_SIZE = "UNDOSTACK_SIZE";
	public static final String KEY_VALUE_BMP = "BMP";
	public static final String KEY_VALUE_GIF = "GIF";
	public static final String KEY_VALUE_JPG = "JPG";
	public static final String KEY_VALUE_PNG = "PNG";
	/**
	 * "JPEG" is held apart from the KEY_VALUE_JPG spelling "JPG", so code comparing format values
	 * can tell the two spellings apart.
	 */
	public static final String INVALID_KEY_JPEG = "JPEG";
	public static final String KEY_WINDOW_HEIGHT = "WINDOW_HEIGHT";
	public static final String KEY_WINDOW_WIDTH = "WINDOW_WIDTH";

	// deprecated keys of the configuration
	private static final String KEY_IMAGE_MAP = "IMAGE_MAP";
	private static final String KEY_OUT_DIR_IMAGES = "OUT_DIR_IMAGES";
	private static final String KEY_OUT_DIR_THUMBS = "OUT_DIR_THUMBS";
	private static final String KEY_SRC_DIR_IMAGES = "SRC_DIR_IMAGES";
	private static final String KEY_SRC_DIR_THUMBS = "SRC_DIR_THUMBS";
	/**
	 * Only the array is public. The single deprecated key names stay private, so other code can go
	 * through them as a group but cannot refer to one by name.
	 */
	public static final String[] DEPRECATED_KEYS = {
		KEY_IMAGE_MAP, KEY_OUT_DIR_IMAGES, KEY_OUT_DIR_THUMBS, KEY_SRC_DIR_IMAGES, KEY_SRC_DIR_THUMBS
	};

	// name der bildinformationen
	public static final String IMG_ARROW_DOWN = "down";
	public static final String IMG_CENTER = "center";
	public static final String IMG_CLOSE = "close";
	public static final String IMG_DELETE = "delete";
	public static final String IMG_EDIT_MEMBER = "editM";
	public static final String IMG_EDIT_RELATION = "editR";
	public static final String IMG_EXIT = "exit";
	public static final String IMG_EXPORT = "export";
	public static final String IMG_HELP = "help";
	public static final String IMG_IMPORT = "import";
	public static final String IMG_LICENSE = "license";
	public static final String IMG_LIST = "list";
	public static final String IMG_MAN = "man";
	public static final String IMG_NEW = "new";
	public static final String IMG_NEW_MEMBER = "newM";
	public static final String IMG_NULL = "null";
	public static final String IMG_OPEN = "open";
	public static final String IMG_PRINT = "print";
	public static final String IMG_RASTER = "raster";
	public static final String IMG_REDO = "redo";
	public static final String IMG_SAVE = "save";
	public static final String IMG_SCALE = "scale";
	public static final String IMG_TREE = "tree";
	public static final String IMG_UNDO = "undo";
	public static final String IMG_WOMAN = "woman";
	public static final String IMG_ZOOM = "zoom";

	// sonstiges
	public static final String XML_EXTENSION = ".xml";
	/**
	 * ISO-8859-1 is Latin-1, a single-byte encoding, so characters outside that range cannot be
	 * written directly under it.
	 */
	public static final String XML_ENCODING = "ISO-8859-1";
	public static final String XML_CDATA = "CDATA";
	public static final String TEMP_EXTENSION = ".$temporary$";
	/**
	 * ".ftd" is the template descriptor file whose element and attribute names are the T_ELEMENT_
	 * and T_ATTRIB_ constants below.
	 */
	public static final String DESCRIPTOR_EXTENSION = ".ftd";

	// values of selected flags as int
	public static final int ALWAYS = 0;
	public static final int ASK = 1;
	public static final int NEVER = 2;

	// month name in the GEDCOM file
	public static final String[] GEDCOM_MONTH = {"", "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

	// template specific values
	public static final String DEFAULT_TEMPLATE_DIR = USERDIR+FILESEP+"templates";

	// element names within the .ftd file
	public static final String T_ELEMENT_GLOBAL = "global";
	public static final String T_ELEMENT_MEMBER = "member";
	public static final String T_ELEMENT_IMAGES = "images";
	public static final String T_ELEMENT_FILE = "file";
	public static final String T_ELEMENT_MAP = "map";
	public static final String T_ELEMENT_STATIC = "static";

	// attribute names within the .ftd file
	public static final String T_ATTRIB_NAME = "name";
	public static final String T_ATTRIB_DESCRIPTION = "description";
	public static final String T_ATTRIB_FILE_EXTENSION = "file-extension";
	public static final String T_ATTRIB_REPLACE_FILENAME = "replace-filename";
	public static final String T_ATTRIB_XSL_PARAMETER = "xsl-parameter";
	public static final String T_ATTRIB_IMAGE_FORMAT = "image-format";
	public static final String T_ATTRIB_REPLACE_AREA = "replace-area";
	public static final String T_ATTRIB_REPLACE_IMAGE_SRC = "replace-image-src";
	public static final String T_ATTRIB_AREA_HREF = "area-href";
	public static final String T_ATTRIB_AREA_HREF_REPLACE_ID = "area-href-replace-id";
	public static final String T_ATTRIB_IMAGE_DIR = "image-dir";
	public static final String T_ATTRIB_THUMB_DIR = "thumb-dir";

	// help system
	public static final String HELP_SET = "famtree.hs";
	public static final String HELP_START_ID = "0_intro_html";
	public static final String HELP_LICENSE_ID = "0_7_licence_html";

}
