/*
 * Price record for a media item that links a payment type and an integer price to sponsor data. It
 * keeps an Android Bitmap for the sponsor image alongside its numeric ID.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import android.graphics.Bitmap;

public class CILMediaPrice {
	public Bitmap SponserImage;
	public MediaPaymentType PaymentType;
	public int Price;
	public int SponsorImageID;	
	public int SponsorID;
	public String SponsorName;
	public int MediaID;
}
