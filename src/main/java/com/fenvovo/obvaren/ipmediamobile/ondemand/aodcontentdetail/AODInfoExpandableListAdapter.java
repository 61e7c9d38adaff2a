/*
 * Shows content metadata as an expandable list. Each CMetaData is a group titled by its Title. The
 * group's child strings are its rows. Both levels recycle views through holders and use the same
 * asset font. Children are display-only and IDs are not stable, so group IDs are simply positions.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.CMetaData;

import java.util.List;

public class AODInfoExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Must be non-null; getGroupCount reads its size directly.
	 */
	private List<CMetaData> m_MetaDataList;
	private LayoutInflater m_Inflater;
	private Typeface m_tfFont;
	
	public AODInfoExpandableListAdapter(Context context, List<CMetaData> metaDataList) {
		m_MetaDataList = metaDataList;
		init(context);
	}
	
	private void init(Context context) {
		m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
		m_Inflater = LayoutInflater.from(context);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children come from each group's own child array, so groups with empty arrays expand to
		// nothing.
		return m_MetaDataList.get(groupPosition).getArrayChildren().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child shares ID 0, consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder Holder;
		
		if(convertView == null) {
			convertView = m_Inflater.inflate(R.layout.row_template_aod_info_child, parent, false);
			Holder = new ChildViewHolder();
			Holder.lblMediaInfoTitle = (TextView) convertView.findViewById(R.id.AodInfoChildTitle);
			Holder.lblMediaInfoTitle.setTypeface(m_tfFont);
			
			convertView.setTag(Holder);
		} else {
			Holder = (ChildViewHolder) convertView.getTag();
		}
		
		// Children must be Strings; any other type fails this cast.
		String metaData = (String)getChild(groupPosition, childPosition);
		
		Holder.lblMediaInfoTitle.setText(metaData);
		
		return convertView;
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
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ParentViewHolder Holder;
		if(convertView == null) {
			convertView = m_Inflater.inflate(R.layout.row_template_aod_info_parent, parent, false);
			
			Holder = new ParentViewHolder();
			Holder.lblMediaInfoTitle = (TextView) convertView.findViewById(R.id.AodInfoParentTitle);
			Holder.lblMediaInfoTitle.setTypeface(m_tfFont);
			
			convertView.setTag(Holder);
		} else {
			Holder = (ParentViewHolder) convertView.getTag();
		}
		
		// Groups are cast back to CMetaData, since getGroup returns the list element as it is.
		CMetaData metaData = (CMetaData)getGroup(groupPosition);
		Holder.lblMediaInfoTitle.setText(metaData.Title);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are read-only, so taps on them are not treated as selections.
		return false;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}
	
	static class ParentViewHolder {
		public TextView lblMediaInfoTitle;
	}
	
	static class ChildViewHolder {
		public TextView lblMediaInfoTitle;;
	}
}
