/*
 * Video content holding one media info and a list of details, both created empty by the
 * constructor so neither starts null.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import java.util.ArrayList;

public class CILVideoContent {
	public CILMediaInfo Info;
	public ArrayList<CILVideoContentDetail> Details;
	
	public CILVideoContent() {
		this.Info = new CILMediaInfo();
		this.Details = new ArrayList<CILVideoContentDetail>();
	}
}
