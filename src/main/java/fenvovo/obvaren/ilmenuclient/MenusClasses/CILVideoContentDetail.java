/*
 * One entry of a video content, with title, duration, image identifiers, season and episode data,
 * and view count. The constructor creates empty subtitle and audio language lists so callers can
 * add to them at once, while ImagesID stays null until it is set.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import java.util.ArrayList;
import java.util.Date;

public class CILVideoContentDetail {
	public int DetailID;
	public String Title;
	public String Description;
	public Date Duration;
	public String Guid;
	public int Type;
	public int[] ImagesID;
	public ArrayList<Integer> SubtitleLanguageList;
	public ArrayList<Integer> AudioLanguageList;
	public int Season;
	public String SeasonTitle;
	public int Episode;
	public String EpisodeTitle;
	public int ViewCount;
	
	public CILVideoContentDetail() {
		SubtitleLanguageList = new ArrayList<Integer>();
		AudioLanguageList = new ArrayList<Integer>();
	}
}
