/*
 * Holds one playable entry of a content's detail list; the downloader fills its public fields and
 * gives the trailer entry ID -1.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import java.util.ArrayList;
import java.util.Date;

public class CMediaDetail {
	public int ID;
	public int Index; // index in Media Details
	public String Title;
	public String MediaGuid;
	public String Duration;
	public Date DurationTime;
	public String Description;
	public PaymentControl Payment;
	public int Type;
	public ArrayList<Integer> Audios;
	public ArrayList<Integer> Subtitles;
	/**
	 * Both selections start at -1, outside any list index.
	 */
	public int SelectedAudio = -1;
	public int SelectedSubtitle = -1;
	public String ViewCount;
	public int[] CoverPictures;
	
	
	/**
	 * Constructor
	 */
	public CMediaDetail(){
		ViewCount = "";
		Audios = new ArrayList<Integer>();
		Subtitles = new ArrayList<Integer>();
	}
}
