/*
 * Record for a metadata span given by start and end seconds, with a title, link and keywords.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public class CILInternalMetadata {
	public int StartSecond;
	public int EndSecond;
	public String Title;
	public String Link;
	public String Keywords;

}
