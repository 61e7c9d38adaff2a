/*
 * Extends the content item with ImageID, a page key and a URL for category entries.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public class CILMediaContentCategory extends CILMediaContent {
	public int ImageID;
	public String PageKey;
	public String Url;
}
