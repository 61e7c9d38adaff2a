package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Gallery adapter over bitmaps kept in memory. The position is the item id, so ids shift when
 * images are added.
 */
public class ContentImageGalleryAdapter extends BaseAdapter {
	
	// ------------------ Members ----------------------
	private Context m_Context; // Context
	private ArrayList<Bitmap> m_galleryImage; // images array
	
	/**
	 * Constructor
	 * @param context - Context
	 */
	public ContentImageGalleryAdapter(Context context){
		m_Context = context;
		m_galleryImage = new ArrayList<Bitmap>();
	}
	
	
	/**
	 * Add new image to gallery
	 * @param image - bitmap image to add
	 */
	public void addImage(Bitmap image){
		m_galleryImage.add(image);
	}
	
	
	/**
	 * the amount of images in the gallery
	 */
	public int getCount() {
		return m_galleryImage.size();
	}
	
	
	/**
	 * item object in the gallery's current position
	 */
	public Object getItem(int position) {
		return m_galleryImage.get(position);
	}
	
	
	/**
	 * special id for current item in the gallery
	 */
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * get a specific {@link View} for image in the gallery with specific {@link Bitmap} image
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is made on every call and convertView is never reused. A position outside the
		// list throws IndexOutOfBoundsException.
		ImageView i = new ImageView(m_Context);
		// Get image from dynamic array
		i.setImageBitmap(m_galleryImage.get(position));
		return i;
	}
}
