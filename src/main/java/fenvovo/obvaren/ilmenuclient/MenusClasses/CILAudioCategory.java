/*
 * Plain data holder for an audio category, with two integers, a title and a URL, and no behavior.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public class CILAudioCategory {
	public int ID;
	public int ImageID;
	public String Title;
	public String Url;
}
