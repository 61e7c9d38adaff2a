/*
 * Shows the price options for a media item as list rows, each with an icon, a price text and a
 * description. SPONSOR entries use the sponsor's bitmap and the R.string.sponser_by text followed
 * by the sponsor name. Every other payment type gets a fixed price icon and the FullPrice string.
 * getCount, getItem, getView and the positional add all work on the adapter's own m_Collections
 * reference, and getCount returns 0 when that reference is null. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaPrice;
import fenvovo.obvaren.ilmenuclient.MenusClasses.MediaPaymentType;

import java.util.List;

public class SponsorListAdapter extends ArrayAdapter<CILMediaPrice>
{
	private List<CILMediaPrice> m_Collections = null;	
	private Typeface m_tfFont = null;
	/**
	 * Read once in Init and put in front of each sponsor name in getView.
	 */
	private String m_sSponserBy = null;
	
    static class ViewHolder {
        public ImageView imgSponserImage;
        public TextView lblPrice;
        public TextView lblPriceDesc;       
    }

	public SponsorListAdapter(Context context, List<CILMediaPrice> Collections) 
	{
		super(context, R.layout.row_template_sponsor_item, Collections);
		Init(context, Collections);
	}
	private void Init(Context context, List<CILMediaPrice> Collections)
	{
		m_Collections = Collections;
		m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
		// getContext() works here because the super constructor has already stored the context.
		m_sSponserBy = getContext().getString(R.string.sponser_by);
	}
	/**
	 * Inserts straight into the backing list. The index must be from 0 to size, or List.add throws
	 * IndexOutOfBoundsException. With a null list the item is dropped. No notifyDataSetChanged is
	 * called here, so the caller must start the redraw.
	 */
	public void add(int iPosition, CILMediaPrice PriceItem)
	{
		if (m_Collections != null)
		{
			m_Collections.add(iPosition, PriceItem);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		View rowView = convertView;
		ViewHolder Holder = null;
		if(rowView == null)
		{
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_sponsor_item, parent, false);
				
			Holder = new ViewHolder();
			
			Holder.imgSponserImage = (ImageView)rowView.findViewById(R.id.imgSponserImage);
			Holder.lblPrice = (TextView) rowView.findViewById(R.id.lblPrice);
			Holder.lblPriceDesc = (TextView)rowView.findViewById(R.id.lblPriceDesc);
			Holder.lblPrice.setTypeface(m_tfFont);
			Holder.lblPriceDesc.setTypeface(m_tfFont);
			rowView.setTag(Holder);
		}
		else
		{
			Holder = (ViewHolder)rowView.getTag();
		}
		
		CILMediaPrice PriceItem = m_Collections.get(position);
		
		// Both branches format the price the same way: the number as String.valueOf renders it, a
		// space, then CSettings.PriceUnit.
		if (PriceItem.PaymentType == MediaPaymentType.SPONSOR)
		{
			String sPrice = String.valueOf(PriceItem.Price) + " " + CSettings.PriceUnit;
						
			Holder.imgSponserImage.setImageBitmap(PriceItem.SponserImage);
			Holder.lblPrice.setText(sPrice);
			
			String sPriceDesc = m_sSponserBy + " " + PriceItem.SponsorName;
			Holder.lblPriceDesc.setText(sPriceDesc);
		}
		else
		{
			String sPrice = String.valueOf(PriceItem.Price) + " " + CSettings.PriceUnit;
			
			// The icon is set in this branch too, because a recycled row may still show a sponsor
			// bitmap.
			Holder.imgSponserImage.setImageResource(R.drawable.price_64);
			Holder.lblPrice.setText(sPrice);
			Holder.lblPriceDesc.setText(R.string.FullPrice);
		}
				
		return rowView;
	}	
	@Override
	public int getCount()
	{
		return m_Collections  != null ? m_Collections.size() : 0;
	}	
	@Override
	public CILMediaPrice getItem(int position)
	{
		// Overrides ArrayAdapter's lookup so items come from m_Collections, the list that add(int,
		// …) edits.
		return m_Collections.get(position);
	}
}
