/*
 * Lists the detail entries of a video item, each row with a type icon, a title, a duration and a
 * view-count label. setPlayClickListener marks at most one row as selected. That row hides the
 * view-count label and shows a play button, which gets a purchase icon when the entry is neither
 * free nor purchased. The selection is stored as a position, with -1 meaning none, and getView
 * checks it on every bind, so a change appears only after the list is redrawn. Item IDs come from
 * each entry's ID and are declared stable.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;

import java.util.List;

public class VODDetailListAdapter extends ArrayAdapter<CMediaDetail>
{
    static class ViewHolder {
        public ImageView imgContentDetailLogo;
        public TextView lblContentDetailTitle;
        public TextView lblContentDetailDuration;
        public TextView lblContentDetailSeen;
        public ImageButton btnContentPlay;        
    }

	private List<CMediaDetail> m_Collections = null;
	/**
	 * Read once in Init; getView joins it to ViewCount with a space.
	 */
	private String m_sSeenCount = null;
	private Typeface m_tfFont = null;
	private View.OnClickListener m_PlayClickListener = null;
	/**
	 * Position of the row that shows the play button. Init sets it to -1 so that no row matches
	 * until setPlayClickListener is called.
	 */
	private int m_iSelectedRowPosition = 0;
	public VODDetailListAdapter(Context context, List<CMediaDetail> Collections) 
	{
		super(context, R.layout.row_template_vod_content_detail_list, Collections);
		Init(context, Collections);
	}
	private void Init(Context context, List<CMediaDetail> Collections)
	{
		m_iSelectedRowPosition = -1;
		m_Collections = Collections;
		m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
		m_sSeenCount = context.getString(R.string.videoondemand_seen_count_Label);
	}
	/**
	 * Inserts straight into the backing list, with no null-list error and no notifyDataSetChanged.
	 * The index must be from 0 to size.
	 */
	public void add(int iPosition, CMediaDetail contentDetail)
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
		ViewHolder Holder = null;
		if(rowView == null)
		{
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_vod_content_detail_list, parent, false);
				
			Holder = new ViewHolder();
			
			Holder.imgContentDetailLogo = (ImageView)rowView.findViewById(R.id.imgContentDetailLogo);
			Holder.lblContentDetailTitle = (TextView) rowView.findViewById(R.id.lblContentDetailTitle);
			Holder.lblContentDetailDuration = (TextView) rowView.findViewById(R.id.lblContentDetailDuration);
			Holder.lblContentDetailSeen = (TextView) rowView.findViewById(R.id.lblContentDetailSeen);
			Holder.btnContentPlay = (ImageButton)rowView.findViewById(R.id.btnPlay);
			
			Holder.lblContentDetailTitle.setTypeface(m_tfFont);
			Holder.lblContentDetailDuration.setTypeface(m_tfFont);
			Holder.lblContentDetailSeen.setTypeface(m_tfFont);
			
			rowView.setTag(Holder);
		}
		else
		{
			Holder = (ViewHolder)rowView.getTag();
		}
		
		CMediaDetail contentDetail = m_Collections.get(position);
		
		// Type 0 and Type 110 each have their own drawable, and any other value gets the sub-item
		// drawable. Every branch sets an image, so a recycled row never keeps the icon it had
		// before.
		if (contentDetail.Type == 0)
			Holder.imgContentDetailLogo.setImageResource(R.drawable.video_detail);
		else if (contentDetail.Type == 110)
			Holder.imgContentDetailLogo.setImageResource(R.drawable.video_trailer);
		else			
			Holder.imgContentDetailLogo.setImageResource(R.drawable.video_detail_sub);
		Holder.lblContentDetailTitle.setText(contentDetail.Title);
		
		Holder.lblContentDetailDuration.setText(contentDetail.Duration);
		
		// Both branches set the visibility of both views, because a recycled row may have been the
		// selected one or an unselected one before.
		if (position == m_iSelectedRowPosition)
		{
			Holder.lblContentDetailSeen.setVisibility(View.GONE);
			Holder.btnContentPlay.setVisibility(View.VISIBLE);
			Holder.btnContentPlay.setOnClickListener(m_PlayClickListener);
			// The purchase icon appears only when IsFree and IsPurchased are both false; for
			// example, IsFree false and IsPurchased true shows the play icon. Payment is read only
			// for the selected row.
			if (!contentDetail.Payment.IsFree && !contentDetail.Payment.IsPurchased)
				Holder.btnContentPlay.setImageResource(R.drawable.purchase);
			else
				Holder.btnContentPlay.setImageResource(R.drawable.video_play);			
		}
		else
		{
			Holder.lblContentDetailSeen.setVisibility(View.VISIBLE);
			Holder.btnContentPlay.setVisibility(View.GONE);
		}		
		// Type 110 rows show no view count, so their seen text is cleared.
		if (contentDetail.Type != 110)
			Holder.lblContentDetailSeen.setText(m_sSeenCount + " " + String.valueOf(contentDetail.ViewCount));
		else
			Holder.lblContentDetailSeen.setText("");
		
		return rowView;
	}
	@Override
	public int getCount()
	{
		return m_Collections  != null ? m_Collections.size() : 0;
	}	
	@Override
    public long getItemId(int position) 
    {
		// getItem is ArrayAdapter's own, reading the list handed to the super constructor, the one
		// also held in m_Collections.
		CMediaDetail item = getItem(position);
        return item.ID;
    }
	@Override
	public boolean hasStableIds()
	{
		// Declaring stable IDs tells the list view that an ID always names the same entry, so
		// distinct entries need distinct ID values.
		return true;
	}
	/**
	 * The listener is attached only to the row at itemposition during getView. The stored position
	 * does not move when add inserts rows before it.
	 */
	public void setPlayClickListener(View.OnClickListener listener, int itemposition)
	{
		m_iSelectedRowPosition = itemposition;
		m_PlayClickListener = listener;
	}
}
