/*
 * Plain holder for one image's identifier, title, caption and URL.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public class CILMetadata {
	public int ImageID;
	public String Title;
	public String Caption;
	public String Url;
}
