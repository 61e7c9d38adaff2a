/*
 * Describes one media item: its text, image integers, ranking, features, rating, metadata list,
 * duration, content type and two GUID strings.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import java.util.ArrayList;
import java.util.Date;

public class CILMediaInfo {
	public int ID;
	public String Title;
	public String Description;
	public int[] Images;
	public int DetailCount;
	public ArrayList<String> Subjects;
	public float Ranking;
	public ArrayList<CILFeature> Features;
	public CILMpaaRating MpaaRating;
	public ArrayList<CILMetadata> MetadataList;
	public Date Duration;
	public int ContentType;
	public String TrailerGuid;	
	public String BgSoundGuid;
	
	/**
	 * Creates the three lists and the rating object so they are non-null after construction.
	 * Images, Duration and both GUID strings stay null until set.
	 */
	public CILMediaInfo(){
		MetadataList = new ArrayList<CILMetadata>();
		Features = new ArrayList<CILFeature>();
		Subjects = new ArrayList<String>();
		MpaaRating = new CILMpaaRating();
	}
}
