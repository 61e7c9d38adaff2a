/*
 * Binds search results to list or grid rows, each showing a title, rating, cover image and a
 * duration or part-count label. getView inflates a row only when no recycled view is given and
 * caches the row's child views in a ViewHolder kept as its tag. It then fills the row from the
 * result at that position. Each result's own cover is used when present; otherwise one of two
 * default images, decoded once at construction, is shown.
 */
package com.fenvovo.obvaren.ipmediamobile.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILSearchResult;

import java.util.List;

public class SearchListAdapter extends ArrayAdapter<CILSearchResult> {
	private List<CILSearchResult> m_Collections;
	private Bitmap m_DefaultAudioContentCoverImage, m_DefaultVideoContentCoverImage;
	private BitmapFactory.Options m_BitmapOPT;
	
	private Typeface m_tfFont;
	private String m_sSerialParts;
	/**
	 * Side of the square cover view in density-independent units; getView multiplies it by the
	 * screen density, so at density 2.0 the view is 228 by 228 pixels.
	 */
	private static final int CONTENT_DEFAILT_SIZE = 114;
	private AlphaAnimation m_Fadein_Animation;
	private DisplayMetrics m_Display;

	public SearchListAdapter(Context ctx, List<CILSearchResult> Collections) {
		super(ctx, R.layout.row_template_category_list, Collections);
		Init(ctx, Collections);
	}

	/**
	 * Decodes both default covers, loads the typeface named by a string resource from assets and
	 * reads the part-count suffix once, so getView does no resource loading per row.
	 */
	private void Init(Context ctx, List<CILSearchResult> Collections) {
		m_Collections = Collections;
		
		m_BitmapOPT = new BitmapFactory.Options();
		m_BitmapOPT.inPurgeable = true;

		//Create default image.
		m_DefaultAudioContentCoverImage = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.aod, m_BitmapOPT);
		m_DefaultVideoContentCoverImage = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.vod, m_BitmapOPT);
		
		m_tfFont = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.font));
		m_sSerialParts = ctx.getString(R.string.ondemand_serial_parts);
		m_Fadein_Animation = new AlphaAnimation(0.0f, 1.0f);
		m_Fadein_Animation.setRepeatCount(0);
		m_Fadein_Animation.setDuration(1000);
		
		m_Display = ctx.getResources().getDisplayMetrics();
	}
	
	/**
	 * Inserts into the held list without notifying observers; a null list makes this do nothing.
	 */
	public void add(int iPosition, CILSearchResult Content)
	{
		if (m_Collections!=null){
			m_Collections.add(iPosition, Content);			
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder Holder = null;
		// Only a freshly inflated row gets fonts, fixed visibilities and the sized cover frame;
		// recycled rows keep these, so every per-result value below must be set again on each
		// call.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_category_list, parent, false);

			Holder = new ViewHolder();
			Holder.imgContentCategoryLogo = (ImageView) convertView.findViewById(R.id.imgCategoryLogo);
			Holder.lblContentCategoryTitle = (TextView) convertView.findViewById(R.id.lblCategoryTitle);
			Holder.lblContentCategoryInfo = (TextView) convertView.findViewById(R.id.lblCategoryInfo);
			Holder.lblMediaDuration = (TextView) convertView.findViewById(R.id.lblMediaDuration);
			Holder.imgContentCategoryImage = (ImageView) convertView.findViewById(R.id.imgCategoryImage);
			Holder.rbContentRate = (RatingBar) convertView.findViewById(R.id.rtbContentRate);
			
			Holder.lblContentCategoryTitle.setTypeface(m_tfFont);
			Holder.lblMediaDuration.setTypeface(m_tfFont);
			
			Holder.rbContentRate.setVisibility(View.VISIBLE);
			Holder.lblContentCategoryInfo.setVisibility(View.GONE);
			Holder.lblMediaDuration.setVisibility(View.VISIBLE);

			Holder.imgContentCategoryLogo.setBackgroundResource(R.drawable.picture_frame);
    		Holder.imgContentCategoryLogo.getLayoutParams().width = (int) (CONTENT_DEFAILT_SIZE * m_Display.density);
    		Holder.imgContentCategoryLogo.getLayoutParams().height = (int) (CONTENT_DEFAILT_SIZE * m_Display.density);

			convertView.setTag(Holder);

		} else {
			Holder = (ViewHolder) convertView.getTag();
		}

		// The result is read fresh on every call, so covers assigned to it after the row was first
		// drawn appear once the adapter is told its data changed.
		CILSearchResult Content = m_Collections.get(position);

    	Holder.imgContentCategoryLogo.setImageBitmap(getLogo(Content));
		Holder.lblContentCategoryTitle.setText(Content.Title);
		Holder.rbContentRate.setRating(Content.Ranking);

		// Type 8 video shows its formatted duration and type 11 video shows its part count. Other
		// video types, and audio with zero parts, leave the label empty.
		Holder.lblMediaDuration.setText("");
		if (Content.IsVideo == true){
			if (Content.ContentType == 8){
				Holder.lblMediaDuration.setText(Content.FormattedDuration);			
			}
			else if (Content.ContentType == 11){
				Holder.lblMediaDuration.setText(Content.DetailCount + " " + m_sSerialParts);	
			}				
		}
		else {
			if (Content.DetailCount != 0){
				Holder.lblMediaDuration.setText(Content.DetailCount + " " + m_sSerialParts);
			}
		}

		return convertView;
	}

    /**
     * A result with no cover falls back to the video or audio default chosen by IsVideo; every
     * such row shares the same default bitmap.
     */
    private Bitmap getLogo(CILSearchResult Content){
    	if (Content.CoverImage == null){
    		return  Content.IsVideo == true ? m_DefaultVideoContentCoverImage : m_DefaultAudioContentCoverImage;        			
  		}    	
    	else {
    			return Content.CoverImage;
    		}        		
    }	

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return (m_Collections!=null) ? m_Collections.size() : 0;
	}
	
	@Override
	public long getItemId(int position){
		// Row ids come from the result's ID field, which together with hasStableIds returning true
		// lets the view match rows to the same result across data changes.
		CILSearchResult item = getItem(position);
		return item.ID;
	}
	
	@Override
	public boolean hasStableIds(){
		return true;
	}

	/**
	 * Per-row cache of child views, stored as the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {

		public TextView lblContentCategoryTitle;
		public ImageView imgContentCategoryLogo;
		public TextView lblContentCategoryInfo;
		public TextView lblMediaDuration;
		public ImageView imgContentCategoryImage;
		public RatingBar rbContentRate;
		public boolean bImageShown;
	}
}
