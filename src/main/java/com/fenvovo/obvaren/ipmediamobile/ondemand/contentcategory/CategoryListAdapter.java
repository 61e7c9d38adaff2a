/*
 * Binds ContentCategoryItem objects to recycled rows of one template, handling both sub-categories
 * and playable content items. A category row shows a logo, a sub-item count and, when images are
 * enabled, a larger image that fades in; a content row shows a framed logo, a duration or part
 * count, and a rating. The two default logos, the font and the label strings are loaded once per
 * adapter and shared by all rows. Item IDs are given as stable, so the list view can match rows
 * across refreshes.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.contentcategory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;

import java.util.List;

public class CategoryListAdapter extends ArrayAdapter<ContentCategoryItem> {
	
	/**
	 * Logo edge sizes in dp, turned into pixels by screen density in getView.
	 */
	private static final int LARGE_CATEGORY_DEFAILT_SIZE = 80;
	private static final int SMALL_CATEGORY_DEFAILT_SIZE = 60;
	private static final int CONTENT_DEFAILT_SIZE = 114;
	private List<ContentCategoryItem> m_Collections;
	private Bitmap                    m_DefaultCategoryLogo, m_DefaultContentLogo;
	private BitmapFactory.Options     m_BitmapOPT;
	private Typeface                  m_tfFont;
	private String                    m_sCategoryItems, m_sSerialParts;
	private boolean                   m_bLoadVOD, m_bHasImage;
	private AlphaAnimation m_Fadein_Animation;
	private DisplayMetrics m_Display;
	private int m_iDefaultLogoSize;
	
	/**
	 * bHasImage adds the per-row category image; CategoryFragment passes its small-layout flag
	 * here.
	 */
	public CategoryListAdapter(Context context, List<ContentCategoryItem> Collections, boolean bLoadVODCategory , boolean bHasImage) {
		super(context, R.layout.row_template_category_list, Collections);
		
		m_bLoadVOD  = bLoadVODCategory;
		m_bHasImage = bHasImage;
		Init(context, Collections);
	}


	
	private void Init(Context context, List<ContentCategoryItem> Collections) {
		
		m_Collections      = Collections;
		// The defaults are decoded once per adapter, and bLoadVOD picks the video or audio pair.
		m_BitmapOPT        = new BitmapFactory.Options();
		m_BitmapOPT.inPurgeable = true;
		m_DefaultCategoryLogo  = BitmapFactory.decodeResource(context.getResources(),
				(m_bLoadVOD)? R.drawable.video_category : R.drawable.audio_category, m_BitmapOPT);
		m_DefaultContentLogo   = BitmapFactory.decodeResource(context.getResources(),
				(m_bLoadVOD)? R.drawable.vod : R.drawable.aod, m_BitmapOPT);
		
		m_tfFont                = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
		m_sCategoryItems        = context.getString(R.string.items);
		m_sSerialParts          = context.getString(R.string.ondemand_serial_parts);
		
		m_Fadein_Animation = new AlphaAnimation(0.0f, 1.0f);
		m_Fadein_Animation.setRepeatCount(0);
		m_Fadein_Animation.setDuration(1000L);
		
		m_Display = context.getResources().getDisplayMetrics();
		
		// With the extra image shown the category logo is 60 dp, otherwise 80 dp.
		if(m_bHasImage)
			m_iDefaultLogoSize = SMALL_CATEGORY_DEFAILT_SIZE;
		else
			m_iDefaultLogoSize = LARGE_CATEGORY_DEFAILT_SIZE;
		
	}



	/**
	 * The item goes into the shared backing list at iPosition; the list view shows it only after
	 * the next notifyDataSetChanged.
	 */
	public void add(int iPosition, ContentCategoryItem Category) {
		if (m_Collections != null) {
			m_Collections.add(iPosition, Category);
		}
	}


	
	/**
	 * One holder per inflated row caches its child views, so a recycled row skips the findViewById
	 * calls.
	 */
	static class ViewHolder{
		public ImageView  imgContentCategoryLogo;
		public ImageView  imgContentCategoryImage;
		public TextView   lblContentCategoryTitle;
		public TextView   lblContentCategoryInfo;
		public TextView   lblMediaDuration;
		public RatingBar  rbContentRate;
		/**
		 * bImageShown belongs to the row view, not to an item, and records whether that view has
		 * already faded its image in.
		 */
		public boolean    bImageShown;
	}
	

	
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder Holder;
		
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_category_list, parent, false);
			Holder = new ViewHolder();
			
			Holder.imgContentCategoryLogo    = (ImageView) convertView.findViewById(R.id.imgCategoryLogo);
			Holder.lblContentCategoryTitle   = (TextView) convertView.findViewById(R.id.lblCategoryTitle);
			Holder.lblContentCategoryInfo    = (TextView)convertView.findViewById(R.id.lblCategoryInfo);
			Holder.lblMediaDuration          = (TextView) convertView.findViewById(R.id.lblMediaDuration);
			
			if(m_bHasImage)
				Holder.imgContentCategoryImage   = (ImageView) convertView.findViewById(R.id.imgCategoryImage);
			
			Holder.lblContentCategoryTitle.setTypeface(m_tfFont);
			Holder.lblContentCategoryInfo.setTypeface(m_tfFont);
			Holder.lblMediaDuration.setTypeface(m_tfFont);
			Holder.rbContentRate             = (RatingBar)convertView.findViewById(R.id.rtbContentRate);
			
			
			convertView.setTag(Holder);
		}else{
			Holder = (ViewHolder) convertView.getTag();
			
		}
		
		ContentCategoryItem contentCategroy = m_Collections.get(position);
		
		// Rows are reused for either item kind, so each branch sets its background and size and
		// every later step sets visibility, leaving nothing from the item that used the row
		// before.
		if(contentCategroy.isCategory){
			Holder.imgContentCategoryLogo.setBackgroundResource(0);
			// The size follows the screen, e.g. a 60 dp logo at density 2.0 is 120 px wide, and a
			// content logo is 114 × 2 = 228 px.
			Holder.imgContentCategoryLogo.getLayoutParams().width  = (int)(m_iDefaultLogoSize * m_Display.density);
			Holder.imgContentCategoryLogo.getLayoutParams().height = (int)(m_iDefaultLogoSize * m_Display.density);
		}else{
			Holder.imgContentCategoryLogo.setBackgroundResource(R.drawable.picture_frame);
			Holder.imgContentCategoryLogo.getLayoutParams().width  = (int)(CONTENT_DEFAILT_SIZE * m_Display.density);
			Holder.imgContentCategoryLogo.getLayoutParams().height = (int)(CONTENT_DEFAILT_SIZE * m_Display.density);
		}
		Holder.imgContentCategoryLogo.setImageBitmap(getLogo(contentCategroy));
		Holder.lblContentCategoryTitle.setText(getTitle(contentCategroy));
		
		setItemInfo(Holder, contentCategroy);
		
		setContentRate(Holder, contentCategroy);
		
		if(m_bHasImage)
			setCategoryImage(Holder, contentCategroy);
		return convertView; 
	}



	private Bitmap getLogo(ContentCategoryItem contentCategory) {
		
		Log.i("CategoryListLoader", "image is : " + contentCategory.ContentCategoryLogo);
		
		// Until the loader fills in ContentCategoryLogo, the shared default for the item's kind is
		// shown; OnCategoryLogoDownloaded in the fragment triggers the redraw that swaps it in.
		return (contentCategory.ContentCategoryLogo == null)? 
				((contentCategory.isCategory)? m_DefaultCategoryLogo : m_DefaultContentLogo) :
				 contentCategory.ContentCategoryLogo;
	}



	private String getTitle(ContentCategoryItem contentCategory) {
		
		// Exactly one of MediaContentCategory or MediaContent is read, chosen by isCategory.
		return (contentCategory.isCategory)? 
				contentCategory.MediaContentCategory.Title :
				contentCategory.MediaContent.Title;
	}
	


	private void setItemInfo(ViewHolder holder, ContentCategoryItem contentCategory) {
		if(contentCategory.isCategory){
			holder.lblContentCategoryInfo.setVisibility(View.VISIBLE);
			holder.lblMediaDuration.setVisibility(View.GONE);
			holder.lblContentCategoryInfo.setText(contentCategory.MediaContentCategory.SubItemsCount + " " + m_sCategoryItems);
		}else{
			holder.lblContentCategoryInfo.setVisibility(View.GONE);
			holder.lblMediaDuration.setVisibility(View.VISIBLE);
			
			if(m_bLoadVOD){
				// For video content only type 8 sets a duration and type 11 sets the part count;
				// other types leave the label text unchanged.
				if(contentCategory.ContentType == 8)
					holder.lblMediaDuration.setText(contentCategory.Duration);
				else if(contentCategory.ContentType == 11)
					holder.lblMediaDuration.setText(contentCategory.DetailCount + " " + m_sSerialParts);
			}else{
				// For audio content the part count is shown only when it is nonzero.
				if(contentCategory.DetailCount != 0)
					holder.lblMediaDuration.setText(contentCategory.DetailCount + " " + m_sSerialParts);
			}
			
		}
	}

	private void setContentRate(ViewHolder holder, ContentCategoryItem contentCategory) {
		// Only content rows show the rating; category rows hide it.
		if(!contentCategory.isCategory){
			holder.rbContentRate.setVisibility(View.VISIBLE);
			holder.rbContentRate.setRating(contentCategory.Ranking);
		}else{
			holder.rbContentRate.setVisibility(View.GONE);
		}
	}

	private void setCategoryImage(ViewHolder holder, ContentCategoryItem contentCategory) {

		if ( contentCategory.isCategory && contentCategory.ContentCategoryImage != null ) {
			
			holder.imgContentCategoryImage.setImageBitmap(contentCategory.ContentCategoryImage);
			holder.imgContentCategoryImage.clearAnimation();
			// Each refresh calls getView again, so the one-second fade runs only the first time
			// this row view shows an image, not on every redraw.
			if(!holder.bImageShown){
				AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f); 
				anim.setRepeatCount(0);
				anim.setDuration(1000L); 
				holder.imgContentCategoryImage.startAnimation(anim);
				holder.imgContentCategoryImage.setVisibility(View.VISIBLE);
				holder.bImageShown = true;
			}
		}else{
			// Resetting the flag lets the fade run again when this view is later reused for an
			// item that has an image.
			holder.imgContentCategoryImage.setVisibility(View.GONE);
			holder.imgContentCategoryImage.clearAnimation();
			holder.bImageShown = false;
		}
		
	}


	
	@Override
	public int getCount() {
		// The count comes from the backing list, and a null list gives an empty adapter.
		return (m_Collections != null)? m_Collections.size() : 0;
	}



	@Override
	public long getItemId(int position) {
		ContentCategoryItem item = getItem(position);
		// Returning the item's own ID, together with hasStableIds, lets the list view track rows
		// by ID instead of by position.
		return item.ID;
	}



	@Override
	public boolean hasStableIds() {
		return true;
	}

}
