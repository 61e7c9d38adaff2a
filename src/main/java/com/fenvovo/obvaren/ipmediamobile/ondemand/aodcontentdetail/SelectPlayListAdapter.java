/*
 * Adapter for picking a play list, showing an icon and a name on each row with the remove button
 * hidden. It keeps the list reference passed in, and unlike the management adapter its getItem
 * indexes that list directly, so positions must be in range.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.util.List;

public class SelectPlayListAdapter extends ArrayAdapter<CILPlayList> {
	public interface onPlayListItemClick{
		public void OnRemoveClick(int iPlayListID);
	}
	
	private List<CILPlayList> m_Collections;
	private Typeface m_tfFont;
	
	public SelectPlayListAdapter(Context context, List<CILPlayList> Collections) {
		super(context, R.layout.row_template_play_list, Collections);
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
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_play_list, parent, false);
			Holder = new ViewHolder();
			Holder.imgPlayListIcon = (ImageView) convertView.findViewById(R.id.imgPlayListIcon);
			Holder.lblPlayListTitle = (TextView) convertView.findViewById(R.id.lblPlayListTitle);
			// The remove button is hidden once, when the row is inflated, and is not kept in the
			// holder since this adapter never shows it.
			convertView.findViewById(R.id.btnRemove).setVisibility(View.GONE);
			Holder.lblPlayListTitle.setTypeface(m_tfFont);
			convertView.setTag(Holder);
		}
		else
		{
			Holder = (ViewHolder) convertView.getTag();
		}
		
		CILPlayList contentDetail = m_Collections.get(position);
		// CSettings maps the stored image name back to a drawable id.
		Holder.imgPlayListIcon.setImageResource(CSettings.getPlayListImageID(contentDetail.ImageName));
		Holder.lblPlayListTitle.setText(contentDetail.NAME);
		
		return convertView;
	}

    @Override
    public int getCount() {
    	return m_Collections != null ? m_Collections.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        CILPlayList item = getItem(position);
        // The id is the play list's own ID, taken through getItem at the same position.
        return item.ID;
    }

    @Override
    public CILPlayList getItem(int position) {
    	return m_Collections.get(position);
    }

    static class ViewHolder {
    	public ImageView imgPlayListIcon;
    	public TextView lblPlayListTitle;
    }
}
