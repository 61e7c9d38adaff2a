/*
 * Public-field record for one search hit, with cover bitmap, image identifiers, ranking, title,
 * and duration both as a Date and as preformatted text.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import android.graphics.Bitmap;

import java.util.Date;

public class CILSearchResult {

	public Bitmap CoverImage;
	public int[] Images;
	public int ID;
	public float Ranking;
	public String Title;
	public Date Duration;
	public String FormattedDuration;
	public boolean IsVideo;
	public int ContentType;
	public int DetailCount;
}
