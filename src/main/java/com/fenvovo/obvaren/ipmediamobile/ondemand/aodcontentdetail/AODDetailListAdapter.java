/*
 * Lists the tracks of an audio content with title, duration and a view-count line. The icon and a
 * play or purchase button reflect which track is selected and which is playing. setSelectedItem
 * and setAddtoPlayListMode change that state. getView reads it on each redraw, so callers must
 * refresh the adapter after changing it. In add mode, every row's icon becomes an add button that
 * passes its item to the handler.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.CMediaDetail;

import java.util.List;

public class AODDetailListAdapter extends ArrayAdapter<CMediaDetail> {

	public interface AddItemtoPlayListHandler {
		public void OnAddClicked(CMediaDetail contentDetail);
	}
	
	private List<CMediaDetail> m_Collections;
	/**
	 * Compared with each item's ID, so starting at 0 means an item whose ID is 0 counts as
	 * selected before any selection is made.
	 */
	private int			m_SelectedItemID;
	private int			m_PlayItemID;
	/**
	 * True when the selected track is also the playing one.
	 */
	private boolean		m_SelectedPlayState;
	private boolean		m_AddMode;
	private View.OnClickListener m_OnSelectedClick;
	private AddItemtoPlayListHandler m_OnAddItemClick;
	private String		m_SeenCount;
	private Typeface	m_tfFont; 
	
	public AODDetailListAdapter(Context context, List<CMediaDetail> Collections) {
		super(context, R.layout.row_template_aod_content_detail_list, Collections);
		Init(context, Collections);
	}
	
	private void Init(Context context, List<CMediaDetail> Collections) {
		m_Collections = Collections;
		m_SelectedItemID = 0;
		m_PlayItemID = -1;
		m_SelectedPlayState = false;
		m_AddMode = false;
		m_OnSelectedClick = null;
		m_OnAddItemClick = null;
		m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
		m_SeenCount = context.getString(R.string.audioondemand_seen_count_Label);
	}
	
	/**
	 * Inserts into the shared backing list without notifying; the caller must call
	 * notifyDataSetChanged.
	 */
	public void add(int iPosition, CMediaDetail contentDetail) {
		if(m_Collections != null) {
			m_Collections.add(iPosition, contentDetail);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder Holder;
		
		if(convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_aod_content_detail_list, parent, false);
			Holder = new ViewHolder();
			
			Holder.imgContentDetailLogo = (ImageView) convertView.findViewById(R.id.imgContentDetailLogo);
			Holder.lblContentDetailTitle = (TextView) convertView.findViewById(R.id.lblContentDetailTitle);
			Holder.lblContentDetailDuration = (TextView) convertView.findViewById(R.id.lblContentDetailDuration);
			Holder.lblContentDetailSeen = (TextView) convertView.findViewById(R.id.lblContentDetailSeen);
			Holder.btnPlay = (ImageButton) convertView.findViewById(R.id.btnPlay);
			
			Holder.lblContentDetailTitle.setTypeface(m_tfFont);
			Holder.lblContentDetailDuration.setTypeface(m_tfFont);
			Holder.lblContentDetailSeen.setTypeface(m_tfFont);
			
			convertView.setTag(Holder);
		} else {
			Holder = (ViewHolder) convertView.getTag();
		}
		
		final CMediaDetail contentDetail = m_Collections.get(position);
		Holder.lblContentDetailTitle.setText(contentDetail.Title);
		Holder.lblContentDetailDuration.setText(contentDetail.Duration);
		// Built as the label, a space, then the count, e.g. the label followed by " 12" for
		// ViewCount 12.
		Holder.lblContentDetailSeen.setText(new StringBuilder(String.valueOf(m_SeenCount)).append(" ").append(contentDetail.ViewCount).toString());
		
		// Four cases. If the track is selected and playing, it shows the playing icon and no
		// button. If it is selected but idle, it shows the track icon and a visible button using
		// the selected-click listener. If it is only playing, it shows the playing icon. Otherwise
		// it shows the plain icon. Every branch sets the button visibility so recycled rows reset.
		if(m_SelectedItemID == contentDetail.ID) {
			if(m_SelectedPlayState) {
				Holder.imgContentDetailLogo.setImageResource(R.drawable.track_playing);
				Holder.btnPlay.setVisibility(View.GONE);
			} else {
				Holder.imgContentDetailLogo.setImageResource(R.drawable.track_icon);
				Holder.btnPlay.setVisibility(View.VISIBLE);
				Holder.btnPlay.setOnClickListener(this.m_OnSelectedClick);
				
				// Free or already purchased tracks get the play image; others get the purchase
				// image on the same button.
				if(contentDetail.Payment.IsFree || contentDetail.Payment.IsPurchased) {
					Holder.btnPlay.setImageResource(R.drawable.video_play);
				} else {
					Holder.btnPlay.setImageResource(R.drawable.purchase);
				}
				
			}
		} else if(m_PlayItemID == contentDetail.ID) {
			Holder.imgContentDetailLogo.setImageResource(R.drawable.track_playing);
			Holder.btnPlay.setVisibility(View.GONE);
		} else {
			Holder.imgContentDetailLogo.setImageResource(R.drawable.track_icon);
			Holder.btnPlay.setVisibility(View.GONE);
		}
		
		// Add mode overrides the icon chosen above; m_OnAddItemClick must be non-null whenever add
		// mode is on, or a tap fails.
		if(m_AddMode) {
			Holder.imgContentDetailLogo.setImageResource(R.drawable.button_add);
			Holder.imgContentDetailLogo.setBackgroundResource(R.drawable.button_bg);
			Holder.imgContentDetailLogo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					m_OnAddItemClick.OnAddClicked(contentDetail);
				}
			});
			
		} else {
			// Clears the click listener and background so a recycled row does not keep add-mode
			// behaviour.
			Holder.imgContentDetailLogo.setOnClickListener(null);
			Holder.imgContentDetailLogo.setBackgroundResource(0);
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		return m_Collections != null ? m_Collections.size() : 0;
	}
	
	@Override
	public long getItemId(int position) {
		CMediaDetail item = getItem(position);
		// Item IDs double as stable row IDs, so IDs must be unique within the list.
		return item.ID;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * Example: selected 5 and playing 5 gives play state true, so row 5 shows the playing icon.
	 * Selected 5 and playing 7 gives false, so row 5 shows the button and row 7 the playing icon.
	 */
	public void setSelectedItem(int selectedItemID, int PlayItemID, View.OnClickListener onClick) {
		m_SelectedItemID = selectedItemID;
		m_SelectedPlayState = PlayItemID == selectedItemID;
		m_OnSelectedClick = onClick;
		m_PlayItemID = PlayItemID;
	}
	
	public void setAddtoPlayListMode(boolean addMode, AddItemtoPlayListHandler onAddListener) {
		m_AddMode = addMode;
		m_OnAddItemClick = onAddListener;
	}
	
	static class ViewHolder {
		public ImageView imgContentDetailLogo;
		public TextView lblContentDetailTitle;
		public TextView lblContentDetailDuration;
		public TextView lblContentDetailSeen;
		public ImageButton btnPlay;
	}
}
