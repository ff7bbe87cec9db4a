/*
 * Holds one person of a family tree: names, sex, birth and death details, free texts, images and a
 * position on the drawing panel. It also supplies SQL text for the member table. The select and
 * insert strings list the same twenty columns in the same order, starting with tree_id, which has
 * no field in this class. Sorting goes through toString, so members order by family name, then
 * christian name, then birth date text, ignoring case. Birth and death exactness are stored as
 * nullable Boolean but read as false when unset.
 */
package de.tordenix.famtree.entities;

import java.io.Serializable;
import java.util.Date;

public class Member implements Comparable<Member>, Serializable{

	private static final long serialVersionUID = -3229192236335499261L;

	//concerning member:
	private int id; //primary key
	private String christianName;
	private String familyName;
	private String fullName;
	private String title;
	/**
	 * Nullable Boolean, compared against MALE (true) and FEMALE (false); a null here means neither
	 * constant matches.
	 */
	private Boolean sex;

	public static final boolean MALE = true;
	public static final boolean FEMALE = false;

	private Date birthDate 		= null;
	private Boolean exactBirthdate = null;
	private String birthName;
	private String birthPlace;

	private Date deathDate 		= null;
	private Boolean exactDeathdate = null;
	private String deathName;
	private String deathPlace;

	private String vitae;
	private String note;
	/**
	 * Starts as an empty array from the constructor, so hasImages works until setImages is given
	 * null.
	 */
	private Image[] images; 

	//concerning representation in drawing Panel 
	private int guiX	= 0;
	private int guiY	= 0;
	private int publish = 0;


	public Member(String christianName, String familyName, Boolean sex){
		this.christianName = christianName;
		this.familyName = familyName;
		this.sex = sex;
		// An empty array rather than null lets hasImages return false without a null check.
		this.images = new Image[0]; 
	}

	public String toShortString(){
		return christianName+" "+familyName;
	}

	public String toString() {
		// Gives "Meier, Anna" with no birth date, or the same followed by " (" plus
		// Date.toString() and ")" when one is set; compareTo depends on this format.
		return familyName+", "+christianName+(birthDate==null?"":" ("+birthDate+")");
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Boolean getSex() {
		return sex;
	}
	public void setSex(Boolean sex) {
		this.sex = sex;
	}
	public Date getBirthDate() {
		return birthDate;
	}
	public String getBirthName() {
		return birthName;
	}
	public String getChristianName() {
		return christianName;
	}
	public Date getDeathDate() {
		return deathDate;
	}
	public String getFamilyName() {
		return familyName;
	}
	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}
	/**
	 * Returns false if no information about the exactness is stored. */
	public boolean isExactBirthdate() {
		if(exactBirthdate==null)
			return false;
		else return exactBirthdate;
	}
	public void setExactBirthdate(Boolean exactBirthdate) {
		this.exactBirthdate = exactBirthdate;
	}
	public void setBirthName(String birthName) {
		this.birthName = birthName;
	}
	public void setChristianName(String christianName) {
		this.christianName = christianName;
	}
	public void setDeathDate(Date deathDate) {
		this.deathDate = deathDate;
	}
	public boolean isExactDeathdate() {
		if(exactDeathdate==null)
			return false;
		else return exactDeathdate;
	}
	public void setExactDeathdate(Boolean exactDeathdate) {
		this.exactDeathdate = exactDeathdate;
	}
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	public String getFullName() {
		// Unlike the other getters, turns an unset value into an empty string rather than null.
		return fullName==null?"":fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBirthPlace() {
		return birthPlace;
	}
	public void setBirthPlace(String birthPlace) {
		this.birthPlace = birthPlace;
	}
	public String getDeathName() {
		return deathName;
	}
	public void setDeathName(String deathName) {
		this.deathName = deathName;
	}
	public String getDeathPlace() {
		return deathPlace;
	}
	public void setDeathPlace(String deathPlace) {
		this.deathPlace = deathPlace;
	}
	public String getVitae() {
		return vitae;
	}
	public void setVitae(String vitae) {
		this.vitae = vitae;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}	
	public Image[] getImages() {
		return images;
	}
	public void setImages(Image[] images) {
		this.images = images;
	}
	public boolean hasImages(){
		if (this.images.length>0)
			return true; 
		else return false;
	}
	/**
	 * Returns the first image flagged favorite, otherwise the last one. Requires at least one
	 * image: with an empty array the fallback index is -1 and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Image getFavoriteImage(){
		for(Image img:images){
			if (img.isFavorite()) return img;
		}
		return this.images[this.images.length-1];
	}
	public int getGuiX() {
		return guiX;
	}
	public void setGuiX(int x) {
		this.guiX = x;
	}
	public int getGuiY() {
		return guiY;
	}
	public void setGuiY(int y) {
		this.guiY = y;
	}
	public int getPublish() {
		return publish;
	}
	public void setPublish(int publish) {
		this.publish = publish;
	}

	/**
	 * Compares toString output ignoring case, so "meier, anna" and "Meier, Anna" with no birth
	 * dates compare as 0 even when their ids differ; "Meier, Anna" sorts before "Meier, Bernd".
	 */
	public int compareTo(Member m) {
		return this.toString().compareToIgnoreCase(m.toString());
	}

	/**
	 * Ends with a trailing space after the table name so a where or order clause can be appended
	 * directly.
	 */
	public static String sqlSelectList(){
		return 
			"select tree_id, id, name, nickname, fullname, title, sex, "+
			"birth_date, exakt_birth, birth_name, birth_place, "+
			"death_date, exakt_death, death_name, death_place, "+
			"vitae, note, "+
			"guix, guiy, publish "+
			"from member ";
	}

	/**
	 * The suffix matches the twenty placeholders, so parameters must be bound in exactly this
	 * column order.
	 */
	public static String sqlInsert_20(){
		return 
			"insert into member ("+
			"tree_id, id, name, nickname, fullname, title, sex, "+
			"birth_date, exakt_birth, birth_name, birth_place, "+
			"death_date, exakt_death, death_name, death_place, "+
			"vitae, note, "+
			"guix, guiy, publish) "+
			"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	}
	
	/**
	 * Returns an open where clause; the caller must append the condition or the statement is
	 * incomplete.
	 */
	public static String sqlDelete(){
		return 
			"delete from member where ";
	}
}
