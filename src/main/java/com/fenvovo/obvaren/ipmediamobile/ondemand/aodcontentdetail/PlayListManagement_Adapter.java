/*
 * Adapter that draws each play list row with icon, name and item count, and in edit mode a remove
 * button that reports the list id and row to a handler. It keeps the same list reference the
 * caller passed, so removals the activity makes to that list show after notifyDataSetChanged. Edit
 * mode is a plain flag set from outside that rows take up only when they are drawn again.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.util.List;

public class PlayListManagement_Adapter extends ArrayAdapter<CILPlayList>{
	private List<CILPlayList> m_Collections;
	private Typeface m_tfFont;
	private OnPlayListClickHandler m_onClickHandler;
	/**
	 * Read in getView; false until setEditMode is called.
	 */
	private boolean m_bCanEdit;
	
	public PlayListManagement_Adapter(Context context, List<CILPlayList> Collections, OnPlayListClickHandler onClick) {
		super(context, R.layout.row_template_play_list_management, Collections);
		m_onClickHandler = onClick;
		Init(context, Collections);
	}

	private void Init(Context c, List<CILPlayList> col) 
	{
		m_Collections = col;
		m_tfFont = Typeface.createFromAsset(c.getAssets(), c.getString(R.string.font));
	}
	
	/**
	 * Inserts into the shared list only when one was given; the caller must notify the adapter
	 * afterwards.
	 */
	public void add(int iPosition, CILPlayList contentDetail) {
		if(m_Collections != null)
			this.m_Collections.add(iPosition, contentDetail);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder Holder;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_play_list_management, parent, false);
			Holder = new ViewHolder();
			Holder.imgPlayListIcon = (ImageView) convertView.findViewById(R.id.imgPlayListIcon);
			Holder.lblPlayListTitle = (TextView) convertView.findViewById(R.id.lblPlayListTitle);
			Holder.lblPlayListCount = (TextView) convertView.findViewById(R.id.lblPlayListCount);
			Holder.btnRemove = (ImageView)convertView.findViewById(R.id.btnRemove);
			
			Holder.lblPlayListTitle.setTypeface(m_tfFont);
			Holder.lblPlayListCount.setTypeface(m_tfFont);
			convertView.setTag(Holder);
		}
		else
		{
			Holder = (ViewHolder) convertView.getTag();
		}
		
		final CILPlayList playList = m_Collections.get(position);
		Holder.lblPlayListTitle.setText(playList.NAME);
		Holder.lblPlayListCount.setText(String.valueOf(playList.ITEM_COUNT));
		Log.i("PM", "Image id = " + playList.ImageName);
		// CSettings maps the stored image name back to a drawable id.
		Holder.imgPlayListIcon.setImageResource(CSettings.getPlayListImageID(playList.ImageName));
		
		if(m_bCanEdit) {
			Holder.btnRemove.setVisibility(View.VISIBLE);
			// The listener is set on every bind because a recycled row may belong to another list;
			// it captures this row's play list and position.
			Holder.btnRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_onClickHandler.onRemovePlayList(playList.ID, position);
				}
			});
		}else {
			// Hiding on every non-edit bind stops a recycled row from keeping a button shown
			// during edit mode.
			Holder.btnRemove.setVisibility(View.GONE);
		}

		return convertView;
	}

    @Override
    public int getCount() {
    	return m_Collections != null ? m_Collections.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        CILPlayList item = getItem(position);
        // Returns -1 only when getItem returns null, that is when the list is empty.
        return item != null ? item.ID : -1;
    }

    @Override
    public CILPlayList getItem(int position) {
    	return m_Collections.size() <= position && m_Collections.size() > 0 ? 
    		m_Collections.get(m_Collections.size()-1) : (
    		m_Collections.size() == 0 ? null : m_Collections.get(position)
    	);
    }


    @Override
    public boolean hasStableIds() {
        // Ids come from each play list's ID, not from its row.
        return true;
    }
    
    static class ViewHolder {
    	public ImageView imgPlayListIcon;
    	public TextView lblPlayListTitle;
    	public TextView lblPlayListCount;
    	public ImageView btnRemove;
    }
    
    /**
     * Does not redraw; callers follow it with notifyDataSetChanged.
     */
    public void setEditMode(boolean bEdit) {
    	m_bCanEdit = bEdit;
    }

    public void SetDirtyPlayListItem(int PlayListID) {
    }
    
	public interface OnPlayListClickHandler{
		public void onRemovePlayList(int PlayListId, int position);
	}
}
