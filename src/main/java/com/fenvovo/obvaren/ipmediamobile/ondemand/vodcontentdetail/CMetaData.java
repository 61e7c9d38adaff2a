package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a titled group of child strings; the child list starts empty rather than null.
 */
public class CMetaData {
	public String Title; // Title of meta-data
	private List<String> mArrayChildren; // Arrays of Children
	public String Url;
	public int ImageID;
	public String Caption; // Caption which represent the number of items
	
	
	/**
	 * Constructor
	 */
	public CMetaData(){
		this.mArrayChildren = new ArrayList<String>();
	}

	public CMetaData(String title){
		this.Title = title;
		this.mArrayChildren = new ArrayList<String>();
	}
	
	
	/**
	 * Get list of Children
	 * @return list of children
	 */
	public List<String> getArrayChildren() {
		return mArrayChildren;
	}

	/**
	 * Set list of Children
	 * @param mArrayChildren - list of children to set
	 */
	public void setArrayChildren(List<String> mArrayChildren) {
		this.mArrayChildren = mArrayChildren;
	}
	
	/**
	 * Add child to list of children
	 * @param item - item to add
	 */
	public void AddChildren(String item){
		// The setter accepts null, so adding re-creates the list when it is missing instead of
		// throwing.
		if (mArrayChildren == null)
			mArrayChildren = new ArrayList<String>();
		mArrayChildren.add(item);
	}
	
}
