/*
 * Adapts a list of CILUserMediaAsset to list rows, each showing remaining days, expire and
 * purchase dates, purchase time and title. The constructor passes the same list to ArrayAdapter
 * and keeps it in m_Collections, which getView, getCount and add use directly. Rows are inflated
 * once and then recycled through a ViewHolder kept in the row's tag, so view lookups and font
 * setup happen only for new rows.
 */
package com.fenvovo.obvaren.ipmediamobile.assets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILUserMediaAsset;

import java.util.List;

public class UserAssetsListAdapter extends ArrayAdapter<CILUserMediaAsset>
{
    /**
     * Same list object given to the ArrayAdapter superclass, so changes made through either side
     * show in both.
     */
    private List<CILUserMediaAsset> m_Collections;
    private Typeface m_tfFont;
    private String m_sDayLabel;

    /**
     * Caches the row's text views, so a recycled row skips findViewById.
     */
    static class ViewHolder 
    {
        public TextView lblRemainingDays;
        public TextView lblExpireDate;
        public TextView lblPurchaseDate;
        public TextView lblPurchaseTime;
        public TextView lblTitle;
    }
    
	private void Init(Context context, List<CILUserMediaAsset> Collections)
    {
		m_Collections = Collections;
		
    	//--- Load Fonts
        m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
        
        m_sDayLabel = context.getString(R.string.day_label);
    }
    
    public UserAssetsListAdapter(Context context, List<CILUserMediaAsset> Collections) 
    {
    	super(context, R.layout.row_template_asset_list, Collections);
        Init(context, Collections);
    }
    
	/**
	 * Inserts straight into the backing list. A null list makes this a no-op, and an index outside
	 * 0 to size throws IndexOutOfBoundsException.
	 */
	public void add(int iPosition, CILUserMediaAsset Content) 
	{
		if(m_Collections != null)
			m_Collections.add(iPosition, Content);
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View rowView = convertView;
        ViewHolder viewHolder;
        
        if (rowView == null) 
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passing parent with false gives the row the parent's layout params without attaching
            // it; the list view attaches the returned row itself.
            rowView = inflater.inflate(R.layout.row_template_asset_list, parent, false);
            
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.lblRemainingDays = (TextView)rowView.findViewById(R.id.lblRemainingDays);
            viewHolder.lblExpireDate = (TextView)rowView.findViewById(R.id.lblExpireDate);
            viewHolder.lblPurchaseDate = (TextView)rowView.findViewById(R.id.lblPurchaseDate);
            viewHolder.lblPurchaseTime = (TextView)rowView.findViewById(R.id.lblPurchaseTime);
            viewHolder.lblTitle = (TextView)rowView.findViewById(R.id.lblTitle);
            
            //--- Apply the font to each view holder's view
            viewHolder.lblRemainingDays.setTypeface(m_tfFont);
            viewHolder.lblExpireDate.setTypeface(m_tfFont);
            viewHolder.lblPurchaseDate.setTypeface(m_tfFont);
            viewHolder.lblPurchaseTime.setTypeface(m_tfFont);
            viewHolder.lblTitle.setTypeface(m_tfFont);
            
            // store the holder with the view.
            rowView.setTag(viewHolder);
        } 
        else 
        {
            // acquire the ViewHolder instance for this view.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // get the object that should be displayed at this position
        CILUserMediaAsset Content = m_Collections.get(position);
        // Example: GetEstimateDays returning 5 shows as 5, a space, then the day_label string.
        viewHolder.lblRemainingDays.setText(Content.GetEstimateDays() + " " + m_sDayLabel);
        viewHolder.lblExpireDate.setText(CDateTime.GetFormattedDateString(Content.ExpireDate, true));
        viewHolder.lblPurchaseDate.setText(CDateTime.GetFormattedDateString(Content.BuyDate, true));
        viewHolder.lblPurchaseTime.setText(CDateTime.GetTimeStringFormatted(Content.BuyDate));
        viewHolder.lblTitle.setText(Content.GetTitle());
        
        //returns view (root layout)
        return rowView;
    }

    // row count comes from the collection passed via constructor
    @Override
    public int getCount() 
    { 
    	// Counting from m_Collections keeps getCount in step with the positions getView reads, and
    	// a null list reports no rows.
    	return (m_Collections != null ? m_Collections.size() : 0); 
    }
}
