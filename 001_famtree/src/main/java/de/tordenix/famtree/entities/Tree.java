/*
 * Holds one family tree's database id and name together with its display settings: image and
 * thumbnail folders, path mode, raster options, member box size and whether member pictures are
 * shown. A name-only tree starts with the id -1, which isNew recognises. setSettings copies every
 * display setting from another tree and leaves id and name alone. The static methods return the
 * SQL text for the trees table; their placeholder order matches the column lists shown in them.
 */
package de.tordenix.famtree.entities;

import java.io.Serializable;

/** This class holds information concerning a tree
 * 
 */
public class Tree implements Serializable {

	private static final long serialVersionUID = 1213448322863040209L;

	/**
	 * The name-only constructor is the only place that sets this value, since the other
	 * constructor and setId store Math.abs of their argument; passing -1 to them gives 1, so isNew
	 * then returns false.
	 */
	private static final int NEW = -1; // id of a new tree

 	// concerning database
	private int id;             // primary key
	private String name;

	// concerning usage in the GUI
	private String imageDir = "";
	private String thumbDir = "";

	private boolean relativePaths = false;
	private boolean visibleRaster = false;
	private boolean alignRaster   = false;

	private int rasterValue = 0;

	/**
	 * Default size of a member box; GuiMember reads both values when it is built and derives its
	 * font size from the width.
	 */
	private int  memberWidth  = 70;
	private int  memberHeight = 48;
	
	private boolean showMemberImage	= false; 
	
	public Tree(String name) {
		this.id = NEW;
		this.name = name;
	}
	
	public Tree(int id, String name) {
		// The sign is dropped, so a negative id passed here can never mark the tree as new.
		this.id = Math.abs(id);
		this.name = name;
	}
	
	public String toString() {
		return name;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = Math.abs(id);
	}

	public boolean isNew() {
		if(this.id==NEW) return true;
		else return false;
	}
	
	public String getName() {
		return name;
	}
	
	public String getImageDir() {
		// A null folder, for example one set through setImageDir(null), comes back as an empty
		// string, so callers can concatenate the result with a separator without a null check.
		return imageDir==null?"":imageDir;
	}

	public void setImageDir(String imageDir) {
		this.imageDir = imageDir;
	}

	public String getThumbDir() {
		return thumbDir==null?"":thumbDir;
	}

	public void setThumbDir(String thumbDir) {
		this.thumbDir = thumbDir;
	}

	public int getRasterValue() {
		return rasterValue;
	}

	public void setRasterValue(int rasterValue) {
		this.rasterValue = rasterValue;
	}

	public boolean isVisibleRaster() {
		return this.visibleRaster;
	}

	public void setVisibleRaster(boolean visible) {
		this.visibleRaster = visible;
	}

	public boolean isAlignRaster() {
		return this.alignRaster;
	}

	public void setAlignRaster(boolean align) {
		this.alignRaster = align;
	}

	public boolean isRelativePaths() {
		return relativePaths;
	}

	public void setRelativePaths(boolean relativePaths) {
		this.relativePaths = relativePaths;
	}

	public int getMemberWidth() {
		return this.memberWidth;
	}
	
	public void setMemberWidth(int width) {
		this.memberWidth = width;
	}
	public int getMemberHeight() {
		return this.memberHeight;
	}
	
	public void setMemberHeight(int height) {
		this.memberHeight = height;
	}
	
	public boolean isShowMemberImage() {
		return showMemberImage;
	}

	public void setShowMemberImage(boolean showMemberImage) {
		this.showMemberImage = showMemberImage;
	}

	/** Übernimmt Bilderordner, Raster, Größe und Bildanzeige eines anderen Baumes. */
	public void setSettings(Tree tree) {
		// Id and name are not copied, so the receiving tree keeps its identity and only takes over
		// the display settings.
		this.imageDir = tree.imageDir;
		this.thumbDir = tree.thumbDir;
		this.relativePaths = tree.relativePaths;
		this.visibleRaster = tree.visibleRaster;
		this.alignRaster = tree.alignRaster;
		this.rasterValue = tree.rasterValue;
		this.memberWidth = tree.memberWidth;
		this.memberHeight = tree.memberHeight;
		this.showMemberImage = tree.showMemberImage;
	}

	/* SQL Statements */
	public static String sqlSelectAllOrderByName(){
		// The columns come back in this order: id, name, the two folders, then the remaining
		// settings.
		return 
			"select id, name, imagedir, thumbdir, relative_paths, rasteralign, rastervisible, guiraster, member_width, member_height, show_member_img " +
			"from trees " +
			"order by name ";
	}

	public static String sqlInsert_2(){
		// Only id and name are written here; the settings columns are not set by this statement.
		return 
			"insert into trees (id, name) values (?, ?)";
	}

	public static String sqlUpdate_10(){
		// Ten placeholders: the nine settings in the order listed, then the id of the row to
		// change as the tenth.
		return 
			"update trees set imagedir=?, thumbdir=?, relative_paths=?, rasteralign=?, rastervisible=?, guiraster=?, "+
			"member_width=?, member_height=?, show_member_img=? where id=?";
	} 
	
	public static String sqlDelete(){
		// The text ends after "where ", so the caller must append a condition before it forms a
		// complete statement.
		return 
			"delete from trees where ";
	}
}
