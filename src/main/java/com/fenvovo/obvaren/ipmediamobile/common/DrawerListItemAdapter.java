/*
 * Feeds the drawer's ListView from a list of CDrawerItem objects it shares with the caller, so
 * inserts through add and reads in getView and getCount all go to that same list. Each new row is
 * inflated once, and its icon and title views are kept in a ViewHolder stored as the row's tag.
 * The title gets a typeface loaded from the asset path named by the font string resource.
 */
package com.fenvovo.obvaren.ipmediamobile.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;

import java.util.List;

public class DrawerListItemAdapter extends ArrayAdapter<CDrawerItem> 
{
	//
	// Variables Declaration
	//
	private List<CDrawerItem> m_Collections;
	/**
	 * Loaded once per adapter in Init and applied only when a row is first inflated, since reused
	 * rows already carry it.
	 */
	private Typeface m_tfFont;
		
	static class ViewHolder 
	{
	    public TextView lblItemTitle;
	    public ImageView imgItemLogo;
	  }
		
	public DrawerListItemAdapter(Context context, List<CDrawerItem> Collections) 
	{
        super(context, R.layout.row_template_drawer_item, Collections);
        
        Init(context, Collections);
	}
	
	private void Init(Context context, List<CDrawerItem> Collections)
	{	
		m_Collections = Collections;
		m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
	}
	
	  /**
	   * Inserts at iPosition straight into the shared list; with a null list nothing happens.
	   */
	  public void add(int iPosition, CDrawerItem contentDetail) 
	  {
		  if (m_Collections != null)
		  {
			  m_Collections.add(iPosition, contentDetail);
		  }
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
		    View rowView = convertView;
		    // reuse views
		    if (rowView == null) 
		    {
		    	LayoutInflater inflater = LayoutInflater.from(getContext());
		    	rowView = inflater.inflate(R.layout.row_template_drawer_item, parent, false);
			    
		    	ViewHolder viewHolder = new ViewHolder();
		        viewHolder.imgItemLogo = (ImageView) rowView.findViewById(R.id.imgItemLogo);
		        viewHolder.lblItemTitle = (TextView) rowView.findViewById(R.id.lblItemTitle);
			    
			    viewHolder.lblItemTitle.setTypeface(m_tfFont);
			    
			    rowView.setTag(viewHolder);
		    }
		    
		    // fill data
		    ViewHolder holder = (ViewHolder) rowView.getTag();
		    // Reads from the shared list rather than the ArrayAdapter's own storage, so position
		    // must lie within m_Collections.
		    CDrawerItem item = m_Collections.get(position);
		    
		    holder.imgItemLogo.setImageResource(item.ResLogoID);
		    holder.lblItemTitle.setText(item.ItemName);
		    
		    return rowView;
	  }
	  
	  @Override
	  public int getCount() 
	  {
		  // A null list counts as empty, giving zero rows.
		  return (m_Collections != null) ? m_Collections.size() : 0;
	  }
}
