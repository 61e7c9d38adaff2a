/*
 * Mutable record for one audio detail entry, with its duration held as a Date rather than a count
 * of seconds.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import java.util.Date;

public class CILAudioContentDetail {
	public String Guid;
	public int DetailID;
	public String Title;
	public String Description;
	public Date Duration;
	public int ViewCount;
	public int Type;
}
