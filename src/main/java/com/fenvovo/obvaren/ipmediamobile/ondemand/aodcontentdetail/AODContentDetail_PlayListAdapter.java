/*
 * Adapts a playlist to a drag-sort list. Each row shows an item's title and has a remove button
 * that reports its row position to the supplied RemoveListener. One row can be highlighted through
 * setSelectedItemPosition. Row IDs come from each item's DetailID and are declared stable.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class AODContentDetail_PlayListAdapter extends ArrayAdapter<CILPlayListItem>{

	private List<CILPlayListItem> m_Collections;
	/**
	 * -1 means no row is highlighted.
	 */
	private int m_iSelecedItemPosition;
	private Typeface m_tfFont;
	private DragSortListView.RemoveListener m_onRemoveHandler;
	
	public AODContentDetail_PlayListAdapter(Context context, List<CILPlayListItem> Collections, DragSortListView.RemoveListener onRemove) {
		super(context, R.layout.row_template_play_list, Collections);
		m_onRemoveHandler  = onRemove;
		Init(context, Collections);
	}

	private void Init(Context context, List<CILPlayListItem> Collections) {
		m_Collections = Collections;
		m_iSelecedItemPosition = -1;
		m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
	}
	
	/**
	 * Inserts straight into the shared backing list without notifying, so the caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void add(int iPosition, CILPlayListItem contentDetail) {
		if(m_Collections != null) {
			m_Collections.add(iPosition, contentDetail);
		}
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder Holder;
		
		if(convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_play_list, parent, false);
			Holder = new ViewHolder();
			
			Holder.imgPlayListIcon = (ImageView) convertView.findViewById(R.id.imgPlayListIcon);
			Holder.lblPlayListTitle = (TextView) convertView.findViewById(R.id.lblPlayListTitle);
			Holder.btnRemove = (ImageButton) convertView.findViewById(R.id.btnRemove);
			Holder.lblPlayListTitle.setTypeface(m_tfFont);
			
			convertView.setTag(Holder);
		} else {
			Holder = (ViewHolder) convertView.getTag();
		}
		
		// Rebound on every call so a recycled row removes its current position
		Holder.btnRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removal itself is left to the DragSortListView handler, which receives the row
				// position.
				m_onRemoveHandler.remove(position);
			}
		});
		
		final CILPlayListItem contentDetail = m_Collections.get(position);
		Log.d("PO", "Item Order : " + contentDetail.Order);
		Holder.lblPlayListTitle.setText(contentDetail.Title);
		
		// Unselected rows are explicitly set transparent so a recycled view does not keep an
		// earlier highlight.
		if(m_iSelecedItemPosition != -1 && m_iSelecedItemPosition == position) {
			convertView.setBackgroundResource(R.drawable.selected_item_bg);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return m_Collections != null ? m_Collections.size() : 0;
	}
	
	@Override
	public long getItemId(int position) {
		// Stable IDs depend on DetailID being unique within the playlist.
		CILPlayListItem item = getItem(position);
		return item.DetailID;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public CILPlayListItem getItem(int position) {
		return m_Collections.get(position);
	}
	
	public void setSelectedItemPosition(int position) {
		m_iSelecedItemPosition = position;
	}
	
	/**
	 * Caches row views in the view's tag so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		public ImageView imgPlayListIcon;
		public TextView lblPlayListTitle;
		public ImageButton btnRemove;
	}
	
	
	public interface onPlayListItemClick {
		public void OnRemoveClick(int position);
	}
}
