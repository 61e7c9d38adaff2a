/*
 * Teaser identified by a Guid, with an integer type that is checked against the INTRO constant.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public class CILTeaser {
	public static final int ADVERTIZE = 0;
	public static final int INTRO = 1;
	
	public String Guid;
	public int TeaserType;
	
	public boolean isIntro() {
		return (TeaserType == INTRO);
	}
}
