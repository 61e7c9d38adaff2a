/*
 * Pairs one media info record with a list of audio detail entries, and creates both empty so
 * neither is null after construction.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import java.util.ArrayList;

public class CILAudioContent {
	public CILMediaInfo Info;
	public ArrayList<CILAudioContentDetail> Details;

	public CILAudioContent() {
		Info = new CILMediaInfo();
		Details = new ArrayList<CILAudioContentDetail>() ;
	}
}
