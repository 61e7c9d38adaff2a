/*
 * Plain holder for a related video's identifier, image identifier and title.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public class CILSimilarVideoContent {
	public int ID;
	public int ImageID;
	public String Title;
}
