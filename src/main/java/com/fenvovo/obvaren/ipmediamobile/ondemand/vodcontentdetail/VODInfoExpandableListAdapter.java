/*
 * Presents media metadata as an expandable list. Each CMetaData is a group whose Title is the
 * header, and the strings from its getArrayChildren() are the child rows. Counts and lookups go
 * straight to the list given to the constructor, so that list and each group's children must be
 * non-null. The constructor applies the resource language through CSettings, then loads the font
 * and the inflater. Group and child views are recycled through separate holder types, and child
 * rows cannot be selected.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.util.List;

public class VODInfoExpandableListAdapter extends BaseExpandableListAdapter
{
	private LayoutInflater m_Inflater = null;
	private List<CMetaData> m_MetaDataList = null;
	private Typeface m_tfFont = null;
	public VODInfoExpandableListAdapter(Context context, List<CMetaData> metaDataList) {		
		m_MetaDataList = metaDataList;
		// Called with the context's Resources before init reads the font name from them.
		CSettings.UpdateResourceLanguage(context.getResources());
		init(context);
	}
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Only forwards to the base class.
        super.registerDataSetObserver(observer);
    }
    
    /**
     * Each layout has its own holder type; the tag casts in getChildView and getGroupView expect
     * convertView to come from the matching layout.
     */
    static class ChildViewHolder {
        public TextView lblMediaInfoTitle;                
    }
    static class ParentViewHolder {
        public TextView lblMediaInfoTitle;                
    }
    private void init(Context context)
    {
    	m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
    	m_Inflater = LayoutInflater.from(context);
    }
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child at (g, c) is entry c of group g's children. getChildView casts it to String,
		// so the children must be strings.
		return m_MetaDataList.get(groupPosition).getArrayChildren().get(childPosition);
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports ID 0; with hasStableIds returning false, the list is not told these
		// identify rows.
		return 0;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ChildViewHolder Holder = null;
		if (rowView == null)
		{
            rowView = m_Inflater.inflate(R.layout.row_template_vod_info_child, parent, false);
            
            Holder = new ChildViewHolder();
            Holder.lblMediaInfoTitle = (TextView)rowView.findViewById(R.id.VodInfoChildTitle);
            Holder.lblMediaInfoTitle.setTypeface(m_tfFont);            
        	
            rowView.setTag(Holder);
		}
		else
		{
			Holder = (ChildViewHolder)rowView.getTag();
		}
		
		// A cast that throws ClassCastException if a child is not a String.
		String metaData = (String) getChild(groupPosition, childPosition);
		
		Holder.lblMediaInfoTitle.setText(metaData);
		
		return rowView;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return m_MetaDataList.get(groupPosition).getArrayChildren().size();
	}
	@Override
	public Object getGroup(int groupPosition) {
		return m_MetaDataList.get(groupPosition);
	}
	@Override
	public int getGroupCount() {
		return m_MetaDataList.size();
	}
	@Override
	public long getGroupId(int groupPosition) {
		// A group's ID is its position, so IDs shift when groups are inserted or removed, in line
		// with hasStableIds returning false.
		return groupPosition;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View rowView = convertView;
		ParentViewHolder Holder = null;
		if (rowView == null)
		{
            rowView = m_Inflater.inflate(R.layout.row_template_vod_info_parent, parent, false);
            
            Holder = new ParentViewHolder();
            Holder.lblMediaInfoTitle = (TextView)rowView.findViewById(R.id.VodInfoParentTitle);
            Holder.lblMediaInfoTitle.setTypeface(m_tfFont);
        	
            rowView.setTag(Holder);
		}
		else
		{
			Holder = (ParentViewHolder)rowView.getTag();
		}
		CMetaData metaData = (CMetaData)getGroup(groupPosition);
		
		Holder.lblMediaInfoTitle.setText(metaData.Title);
		
		return rowView;
	}
	@Override
	public boolean hasStableIds() {		
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children only display text, so child rows are reported as not selectable.
		return false;
	}

}
