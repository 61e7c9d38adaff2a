/*
 * Record of a user's media asset with purchase and expiry times, offering a combined title and a
 * count of days left computed from the expiry.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public class CILUserMediaAsset {
	public int ContentID;
	public int DetailID;
	public MediaAssetType AssetType;
	public long BuyDate;
	public long ExpireDate;
	public String ContentTitle;
	public String DetailTitle;
	public int Radif;
	public long EstimateDays;

	public String GetTitle() {
		String sTitle = "";
		
		// Non-empty titles join as "Content - Detail"; either one alone is returned by itself, and
		// both missing gives an empty string.
		if (ContentTitle != null && ContentTitle.length() > 0) {
			sTitle = ContentTitle;
		}
		
		if (DetailTitle != null && DetailTitle.length() > 0) {
			if (sTitle.length() > 0) {
				sTitle += " - " + DetailTitle;
			} else {
				sTitle = DetailTitle;
			}
		}
		
		return sTitle;
	}
	
	public long GetEstimateDays() {
		// Integer division truncates toward zero; 36 hours left gives 1, and a past expiry gives
		// zero or a negative count.
		return (ExpireDate - System.currentTimeMillis())/(1000 * 60 * 60 * 24);
	}
}
