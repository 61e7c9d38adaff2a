/*
 * Data record for a feature entry with two integers, a title and a URL.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public class CILFeature {
	public int ID;
	public int ImageID;
	public String Title;
	public String Url;
}
