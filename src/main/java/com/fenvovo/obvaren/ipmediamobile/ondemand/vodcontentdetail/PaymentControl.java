/*
 * Turns a content item's price entries into display state that callers read from the public
 * fields: price text, text colour, an optional image, sale, purchase, free and sponsor flags, and
 * the kept entries in Prices. The constructor records the id, type and video flag, then
 * AnalyzePayment keeps only the entries whose MediaID equals DetailID and applies each by its
 * PaymentType. If no entry is kept, a single FREE or ASSET entry is built from the content
 * arguments. SetAsPurchased later replaces the whole state with one purchased entry.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import android.content.res.Resources;
import android.graphics.Color;

import com.fenvovo.obvaren.ipmediamobile.R;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaPrice;
import fenvovo.obvaren.ilmenuclient.MenusClasses.MediaPaymentType;

import java.util.ArrayList;
import java.util.Iterator;

public class PaymentControl 
{
	private static final int MASTER_TYPE=0;
	private static final int MovieContent=8;
	public ArrayList<CILMediaPrice> Prices;
	public boolean m_bIsVideo;
	public boolean IsPurchased;
	public boolean IsForSale;
	public boolean IsFree;
	public boolean HasSponser;
	public int DetailID;
	public int DetailType;
	public int PurchasedSponserID;
	public int PurchasedSponserImageID;
	public int Image;
	public int PriceIcon;
	public String PriceText;
	public String PurchasedSponserName;
	public int TextColor;
	public ArrayList<Integer> SponsersImageID;
	public int FullPrice;
	
	public PaymentControl(int iID,int Type,ArrayList<CILMediaPrice> PricesList,boolean bContentPurchased,boolean bContentIsFree,int iContentPrice,int iContentType,String sPriceUnit,int iContentPurchasedSponserID,int iContentPurchasedSponserImageID,String sContentPurchasedSponserName,Resources res,boolean bIsVideo)
	{
		DetailID=iID;
		DetailType=Type;
		Prices=new ArrayList<CILMediaPrice>();
		// -1 stands for "no sponsor", the same sentinel the SponsorID checks below test.
		PurchasedSponserID=-1;
		m_bIsVideo=bIsVideo;
	
		AnalyzePayment(PricesList,bContentPurchased,bContentIsFree,iContentPrice,iContentType,sPriceUnit,iContentPurchasedSponserID,iContentPurchasedSponserImageID,sContentPurchasedSponserName,res);
	}
	
	private void AnalyzePayment(ArrayList<CILMediaPrice> PricesList,boolean bContentPurchased,boolean bContentIsFree,int iContentPrice,int iContentType,String sPriceUnit,int iContentPurchasedSponserID,int iContentPurchasedSponserImageID,String sContentPurchasedSponserName,Resources res)
	{
		boolean bPriceAdded=false;
		SponsersImageID=new ArrayList<Integer>();
		// If Content is not pucharsed yet
		if (PricesList!=null && !bContentPurchased && !bContentIsFree)
		{
			CILMediaPrice MediaPrice;
			for(Iterator iterator=PricesList.iterator(); iterator.hasNext();)
			{
				MediaPrice=(CILMediaPrice)iterator.next();
				if (MediaPrice.MediaID==DetailID)
				{
					Prices.add(MediaPrice);
					bPriceAdded=true;
					// Branches depend on earlier entries: an ASSET entry seen first sets
					// IsPurchased, so later DEFAULT or SPONSOR entries no longer mark the item for
					// sale.
					switch (MediaPrice.PaymentType)
					{
						case DEFAULT: //Paid
							if (IsPurchased==false)
							{
								IsForSale=true;
								// The grey colour is skipped once a sponsor entry was seen;
								// SPONSOR sets green whenever nothing is purchased, so with one
								// DEFAULT and one SPONSOR entry the green wins in either order.
								if (!HasSponser)
									TextColor=Color.rgb(180, 180, 180);
								FullPrice=MediaPrice.Price;
								// Builds the Price resource text, a colon, the price, two spaces
								// and the unit, e.g. price 500 with unit "pts" gives "<Price>: 500
								// pts".
								PriceText =res.getString(R.string.Price) + ": " + MediaPrice.Price + "  " + sPriceUnit;
							}
							break;
							
						case SPONSOR:
							HasSponser=true;
							SponsersImageID.add(MediaPrice.SponsorImageID);
							if (IsPurchased==false)
							{
								IsForSale=true;
								TextColor=Color.rgb(165, 255, 127);
							}
							break;
						case ASSET:
							IsPurchased=true;
							TextColor=Color.WHITE;
							PurchasedSponserID=MediaPrice.SponsorID;
							PurchasedSponserImageID=MediaPrice.SponsorImageID;
							PurchasedSponserName=MediaPrice.SponsorName;
							// A SponsorID of -1 means the purchase has no sponsor, so the plain
							// Purchased text is used.
							if (MediaPrice.SponsorID!=-1)
								PriceText=res.getString(R.string.Purchased_By) + " " + MediaPrice.SponsorName;
							else
								PriceText=res.getString(R.string.Purchased);
							break;
						case NOSALE:
							IsForSale=false;
							if (IsPurchased==false && HasSponser==false)
								 TextColor=Color.rgb(180, 180, 180);
							// With a content price of zero or less PriceText keeps whatever an
							// earlier entry set, which may still be null.
							if (iContentPrice>0)
								PriceText=res.getString(R.string.ContentPrice) + ": " + iContentPrice + "  " + sPriceUnit;
							break;
						// Every other payment type, FREE included, marks the item free.
						default:
							IsFree=true;
							if (IsPurchased==false)
							{
								TextColor=Color.WHITE;
							}
							PriceText=res.getString(R.string.Free);
							break;
							
					}
				}
			}	
		}
		
		// Reached when the list is null, the content is purchased or free, or no entry matched
		// DetailID.
		if (!bPriceAdded)
		{
			IsForSale=false;
			CILMediaPrice MediaPrice=new CILMediaPrice();
			MediaPrice.MediaID=DetailID;
			MediaPrice.SponsorID=iContentPurchasedSponserID;
			MediaPrice.SponsorImageID=iContentPurchasedSponserImageID;
			MediaPrice.SponsorName=sContentPurchasedSponserName;
			
			if (bContentPurchased)
			{
				MediaPrice.PaymentType=MediaPaymentType.ASSET;
				IsPurchased=true;
				if (iContentPurchasedSponserID!=-1)
					PriceText=res.getString(R.string.Purchased_By) + " " + sContentPurchasedSponserName;
				else
					PriceText=res.getString(R.string.Purchased);
			}
			else
			{
				MediaPrice.PaymentType=MediaPaymentType.FREE;
				IsFree=true;
				
				if (m_bIsVideo)
					Image = (DetailType==MASTER_TYPE ? R.drawable.video_detail : R.drawable.video_detail_sub);
				PriceText=res.getString(R.string.Free);
			}
			
			PurchasedSponserID=iContentPurchasedSponserID;
			PurchasedSponserImageID=iContentPurchasedSponserImageID;
			PurchasedSponserName=sContentPurchasedSponserName;
			Prices.add(MediaPrice);
			// White overrides any colour, since the fallback item is either purchased or free.
			TextColor=Color.WHITE;
		}
		
	}
	
	
	/**
	 * Discards all earlier entries and flags, so a prior for-sale or free state does not survive;
	 * -1 as iSponserID selects the plain Purchased text.
	 */
	public void SetAsPurchased(Resources res,int iSponserID ,int iSponserImageID,String sSponserName)
	{
		Prices.clear();
		
		CILMediaPrice MediaPrice=new CILMediaPrice();
		MediaPrice.PaymentType=MediaPaymentType.ASSET;
		MediaPrice.SponsorID=iSponserID;
		MediaPrice.SponsorImageID=iSponserImageID;
		MediaPrice.SponsorName=sSponserName;
		Prices.add(MediaPrice);
		
		IsForSale=false;
		IsPurchased=true;
		TextColor=Color.WHITE;
		PurchasedSponserID=iSponserID;
		PurchasedSponserImageID=iSponserImageID;
		PurchasedSponserName=sSponserName;
		if (MediaPrice.SponsorID!=-1)
			PriceText=res.getString(R.string.Purchased_By) + " " + sSponserName;
		else
			PriceText=res.getString(R.string.Purchased);
	}
}
