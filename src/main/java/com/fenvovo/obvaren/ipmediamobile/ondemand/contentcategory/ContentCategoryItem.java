/*
 * Holds one entry of a menu level; CategoryListLoader builds it and then fills its info, logo and
 * image in place.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.contentcategory;

import android.graphics.Bitmap;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaContentCategory;

public class ContentCategoryItem {
	public ContentCategoryItem() {
		// -1 means no image, and the loader then sets the logo to null.
		MediaContentImageID = -1;
	};

	public CILMediaContentCategory MediaContentCategory;
	public CILMediaContent MediaContent;
	public int ID;
	public int ContentType;
	/**
	 * Decides which of the two content references is set.
	 */
	public boolean isCategory;
	public int MediaContentImageID;
	public float Ranking;
	public String Duration;
	public Bitmap ContentCategoryImage;
	public Bitmap ContentCategoryLogo;
	public int DetailCount;
}
