/*
 * Shows a grid of similar media, each cell with a title and, when there is one, a bitmap. The
 * constructor gives the list to ArrayAdapter and also keeps it in m_SimilarVideo, and getView
 * reads each entry from that field by position. Cells are reused through a ViewHolder kept in the
 * view's tag, so the child lookups and the font setup happen only when a new cell is inflated.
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

import java.util.ArrayList;

public class SimilarVODGridAdapter extends ArrayAdapter<CSimilarMedia>
{
	/**
	 * Caches the title and image views of one cell so a recycled cell skips findViewById.
	 */
	static class ViewHolder {
		public TextView lblSimilarMediaTitle;
		public ImageView imgSimilarMediaImage;		
	}
	/**
	 * getView reads titles and images from this field rather than through getItem.
	 */
	private ArrayList<CSimilarMedia> m_SimilarVideo = null;
	private LayoutInflater m_inflate = null;
		
	private Typeface m_tfFont = null;
	public SimilarVODGridAdapter(Context context, ArrayList<CSimilarMedia> similarVideo)
	{
		super(context, R.layout.row_template_similar_media, similarVideo);
		m_SimilarVideo = similarVideo;
		Init(context);
	}
    private void Init(Context context)
    {
    	// Loaded once per adapter from the font path in the string resources, then applied to each
    	// newly inflated title.
    	m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));	    	
		m_inflate = LayoutInflater.from(context);		
    }
    @Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		ViewHolder Holder = null;
		if (rowView == null)
		{
			// The holder is created and tagged only here, so the else branch depends on every
			// convertView having been inflated here.
			rowView = m_inflate.inflate(R.layout.row_template_similar_media, null);
			
			Holder = new ViewHolder();
			Holder.lblSimilarMediaTitle = (TextView) rowView.findViewById(R.id.lblSimilarMediaTitle);
			Holder.imgSimilarMediaImage = (ImageView)rowView.findViewById(R.id.imgSimilarMediaLogo);
			Holder.lblSimilarMediaTitle.setTypeface(m_tfFont);
			
			rowView.setTag(Holder);
		}
		else
		{
			Holder = (ViewHolder) rowView.getTag();
		}
		
		Holder.lblSimilarMediaTitle.setText(m_SimilarVideo.get(position).Title);
		
		// A bitmap is set only when Image is non-null; with a null Image the ImageView is left as
		// it was.
		if (m_SimilarVideo.get(position).Image != null)
		{
			Holder.imgSimilarMediaImage.setImageBitmap(m_SimilarVideo.get(position).Image);
		}
		
		return rowView;
	}
}
