/*
 * Plain holder pairing a content id and title with an image and its id.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import android.graphics.Bitmap;

public class CSimilarMedia {
	public int ContentId;
	public String Title;
	public Bitmap Image;
	public int ImageID;
}
