/*
 * Public-field record describing audio content. Images holds integers, and both lists start null
 * because nothing here creates them.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import java.util.ArrayList;

public class CILAudioInfo {
	public String Title;
	public String Description;
	public int[] Images;
	public int DetailCount;
	public ArrayList<String> Subjects;
	public float Ranking;
	public ArrayList<CILFeature> Features;
}
