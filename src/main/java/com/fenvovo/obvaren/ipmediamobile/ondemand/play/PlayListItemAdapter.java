/*
 * Adapts a playlist of CILPlayListItem entries to list rows showing a title, a spoken-style
 * duration and a status icon. setSelectedItem records a selected row and a playing row, and
 * getView uses them to choose each row's icon and whether the play button shows. Duration text is
 * built from resource labels loaded once in Init. Row views are recycled through a ViewHolder kept
 * in the view tag.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.play;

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
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.CILPlayListItem;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILAudioContentDetail;

import java.util.Date;
import java.util.List;

public class PlayListItemAdapter extends ArrayAdapter<CILPlayListItem>{
	
	public interface AddItemtoPlayListHandler{
		void OnAddClicked(CILAudioContentDetail content);
	}
	
	private Typeface m_tfFont;
	/**
	 * The same list given to the ArrayAdapter superclass, so getCount, getItem and add all work on
	 * one shared list.
	 */
	private List<CILPlayListItem> m_Collections;
	private View.OnClickListener m_OnSelectedClick;
	private int m_SelectedPosition;
	private boolean m_SelectedPlayState;
	private String m_HourLabel;
	private String m_AndLabel;
	private String m_MinuteLabel;
	private String m_SecondLabel;
	/**
	 * Playlist index currently playing, or -1 for none; m_SelectedPosition uses -1 the same way.
	 */
	private int m_PlayItemPosition;
	
	public PlayListItemAdapter(Context context, List<CILPlayListItem> Collections) {
		super(context, R.layout.row_template_play_list_item, Collections);
		Init(context, Collections);
	}
	
	private void Init(Context context, List<CILPlayListItem> Collections){
		m_Collections = Collections;
		m_SelectedPosition = -1;
		m_PlayItemPosition = -1;
		m_SelectedPlayState = false;
		m_OnSelectedClick = null;
		m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
		m_HourLabel = context.getString(R.string.hour);
		m_AndLabel = context.getString(R.string.and);
		m_MinuteLabel = context.getString(R.string.min);
		m_SecondLabel = context.getString(R.string.second);
	}
	
	/**
	 * Inserts straight into the shared list and is skipped if that list is null; it does not
	 * notify the view itself.
	 */
	public void add(int iPosition, CILPlayListItem contentDetail){
		if(m_Collections != null){
			m_Collections.add(iPosition, contentDetail);
		}
	}
		
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
	{
        View rowView = convertView;
        ViewHolder Holder;
        
        // Views are looked up and given the font only when a row is first inflated; recycled rows
        // reuse the holder from their tag.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.row_template_play_list_item, parent, false);
            Holder = new ViewHolder();
            Holder.lblItemTitle = (TextView) rowView.findViewById(R.id.lblItemTitle);
            Holder.lblItemDuration= (TextView) rowView.findViewById(R.id.lblItemDuration);
            Holder.imgItemLogo = (ImageView) rowView.findViewById(R.id.imgItemLogo);
            Holder.btnPlay = (ImageButton) rowView.findViewById(R.id.btnPlay);
            
            Holder.lblItemTitle.setTypeface(m_tfFont);
            Holder.lblItemDuration.setTypeface(m_tfFont);
            rowView.setTag(Holder);
        } else {
            Holder = (ViewHolder) rowView.getTag();
        }
        
        CILPlayListItem contentDetail = m_Collections.get(position);
        Holder.lblItemTitle.setText(contentDetail.Title);
        Holder.lblItemDuration.setText(GetStringTime(contentDetail.Duration));
        // A selected row that is also playing shows the playing icon with no button. A selected
        // row that is not playing shows the play button wired to the stored listener. The playing
        // row shows the playing icon, and every other row shows the plain icon.
        if(m_SelectedPosition == position)
        {
        	if(m_SelectedPlayState){
        		Holder.imgItemLogo.setImageResource(R.drawable.track_playing);
        		Holder.btnPlay.setVisibility(View.GONE);
        	}else{
        		Holder.imgItemLogo.setImageResource(R.drawable.track_icon);
        		Holder.btnPlay.setVisibility(View.VISIBLE);
        		Holder.btnPlay.setOnClickListener(m_OnSelectedClick);
        	}
        }
        else if(m_PlayItemPosition == position)
        {
        	Holder.imgItemLogo.setImageResource(R.drawable.track_playing);
    		Holder.btnPlay.setVisibility(View.GONE);
        }else{
        	Holder.imgItemLogo.setImageResource(R.drawable.track_icon);
        	Holder.btnPlay.setVisibility(View.GONE);
        }
		return rowView;
    }
 
    static class ViewHolder {
    	public TextView lblItemTitle;
    	public TextView lblItemDuration;
    	public ImageView imgItemLogo;
    	public ImageButton btnPlay;
    }
    
    /**
     * Reads the time-of-day fields of the Date as a length. Hours and minutes are joined by the
     * "and" label, and seconds are added only when there are no hours. For example, 1:05:30 gives
     * "1 hour and 5 min", while 0:00:45 gives "45 second" using the loaded labels. A null or
     * all-zero value gives an empty string.
     */
    private String GetStringTime(Date duration)
	{
		String sResult = "";
		if(duration != null)
		{
			int iHours = duration.getHours();
			int iMinutes = duration.getMinutes();
			int iSecond = duration.getSeconds();
			sResult += iHours > 0 ? (iHours) + " " + m_HourLabel: "";
			sResult += sResult.length() > 0 && iMinutes > 0 ? " " + m_AndLabel + " ": "";
			sResult += iMinutes > 0 ? iMinutes + " " + m_MinuteLabel : "";
			if(iHours <= 0){
				sResult += sResult.length() > 0 && iSecond > 0 ? " " + m_AndLabel + " ": "";
				sResult += iSecond > 0 ? iSecond + " " + m_SecondLabel : "";
			}
		}
		return sResult;
	}
    
    @Override
	public int getCount() {
		return m_Collections != null ? m_Collections.size() : 0;
	}
    
    @Override
	public long getItemId(int position) {
		// Row IDs come from each item's DetailID, which is what makes the stable-ID promise below
		// hold.
		CILPlayListItem item = getItem(position);
		return item.DetailID;
	}
    
    @Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * The play flag is true only when the selected row is also the playing row, so the play button
	 * appears only on a selected row that is not playing.
	 */
	public void setSelectedItem(int position, int playPosition, View.OnClickListener onClick) {
		m_SelectedPosition = position;
		m_SelectedPlayState = position == playPosition;
		m_OnSelectedClick = onClick;
		m_PlayItemPosition = playPosition;
	}
}
