/*
 * Data record for one main menu entry, with identifiers, text, ImageID, a URL and a command with
 * its parameter.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public class CILMainMenu {
	public int ID;
	public String PageKey;
	public String Title;
	public String Description;
	public int ImageID;
	public String Url;
	public String Command;
	public String CommandParam;
}
