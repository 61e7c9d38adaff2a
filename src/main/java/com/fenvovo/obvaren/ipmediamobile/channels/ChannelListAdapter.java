/*
 * Binds ChannelItem rows to the channel list template and reuses inflated rows through a
 * ViewHolder kept in each view's tag. The first constructor builds the main-menu variant, which
 * also fills each row's current-programme area and colours the title at one chosen position. The
 * second leaves that area out and wires title and logo taps to a supplied listener. Each row shows
 * a logo, or a default that depends on the mode, plus a title. When the channel has a recent
 * timeshift date, the row also shows a timeshift button tagged with its position.
 * SelectedRowPosition and the constructor's position are separate markers: one sets a background
 * highlight, the other a title colour.
 */
package com.fenvovo.obvaren.ipmediamobile.channels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;

import java.util.List;

public class ChannelListAdapter extends ArrayAdapter<ChannelItem>
{
    private List<ChannelItem> m_Collections;
    private Bitmap m_DefaultChannelLogo;
    private BitmapFactory.Options m_BitmapOPT;
    /**
     * Row drawn with the selected background; -1 means none. It is public, so callers set it and
     * then refresh the list.
     */
    public int SelectedRowPosition = -1;
    
    private Typeface m_tfFont;
    
    private View.OnClickListener m_PlayAtTimeShiftClickListener;
    private View.OnClickListener m_PlaySelectedChannelClickListener;
    /**
     * Row whose title is drawn yellow; -4 means none, and the second constructor leaves it at that
     * value.
     */
    private int m_SelectedPosition = -4;
    
    private boolean m_bIsTvMode;
    private boolean m_bisMainMenu;
    /**
     * Progress values use a 0 to 1000 scale, e.g. a CurrentProgress of 250 fills a quarter of the
     * bar.
     */
    private final static int PROGRESS_BAR_MAX = 1000;

    public ChannelListAdapter ( Context context , List<ChannelItem> Collections ,View.OnClickListener PlayAtTimeShiftClickListener , int selectedPos , boolean TvMode )
    {
        super(context , R.layout.row_template_channel_list , Collections);
        // Set before Init because Init chooses the default logo from this flag.
        this.m_bIsTvMode = TvMode;
        
        this.Init(context, Collections, PlayAtTimeShiftClickListener);
        this.m_bisMainMenu = true;
        this.m_SelectedPosition = selectedPos;
    }
    
    
    public ChannelListAdapter ( Context context , List<ChannelItem> Collections ,View.OnClickListener PlayAtTimeShiftClickListener , View.OnClickListener PlaySelectedChannel , boolean TvMode )
    {
        super(context , R.layout.row_template_channel_list , Collections);
        this.m_bIsTvMode = TvMode;
        
        this.Init(context, Collections, PlayAtTimeShiftClickListener);
        this.m_bisMainMenu = false;
        this.m_PlaySelectedChannelClickListener = PlaySelectedChannel;
    }

    /**
     * Setup shared by both constructors: keeps the list, and decodes the default logo and loads
     * the font named in the string resources once, so rows don't repeat that work.
     */
    private void Init ( Context context , List<ChannelItem> Collections , View.OnClickListener PlayAtTimeShiftClickListener )
    {
        m_Collections = Collections;
        
        m_BitmapOPT = new BitmapFactory.Options();
        m_BitmapOPT.inPurgeable = true;
        m_DefaultChannelLogo = BitmapFactory.decodeResource(context.getResources() , (m_bIsTvMode) ? R.drawable.tv_default : R.drawable.radio_default , m_BitmapOPT);
        
        m_tfFont = Typeface.createFromAsset(context.getAssets() , context.getString(R.string.font));
        
        m_PlayAtTimeShiftClickListener = PlayAtTimeShiftClickListener;
        

    }
    
    /**
     * Inserts straight into the backing list; the list view shows the new row only after
     * notifyDataSetChanged.
     */
    public void add ( int iPosition , ChannelItem Channel ) {
        if (m_Collections != null) {
            m_Collections.add(iPosition, Channel);
        }
    }
    
    @Override
    public int getCount( )
    {
        // A null list counts as empty.
        return (m_Collections != null) ? m_Collections.size() : 0;
    }
    
    @Override
    public long getItemId ( int position ){
        com.fenvovo.obvaren.ipmediamobile.channels.ChannelItem item = getItem(position);
        // Channel IDs serve as row IDs, so with hasStableIds they must be unique within the list.
        return item.ChannelID;
    }
    
    @Override
    public boolean hasStableIds ( ) {
        return true;
    }
    
    @Override
    public View getView ( int position , View convertView , ViewGroup parent )
    {
        ViewHolder Holder;
        if ( convertView == null )
        {
            // Listeners and fonts are attached only here, at inflation, because they are the same
            // for every row; per-row data is set below on every bind.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_channel_list , parent , false);
            
            Holder = new ViewHolder();
            
            Holder.imgChannelLogo = (ImageView)convertView.findViewById(R.id.imgChannelLogo);
            Holder.lblChannelTitle = (TextView)convertView.findViewById(R.id.lblChannelTitle);
            Holder.btnPlayAtTimeshift = (Button) convertView.findViewById(R.id.btnPlayAtTimeshift);
            
            Holder.lblChannelTitle.setTypeface(m_tfFont);
            Holder.btnPlayAtTimeshift.setTypeface(m_tfFont);
            Holder.btnPlayAtTimeshift.setOnClickListener(m_PlayAtTimeShiftClickListener);
            
            // Only the second constructor supplies this listener, so only that variant makes title
            // and logo tappable; the title's position tag set below identifies the row.
            if (m_PlaySelectedChannelClickListener != null) {
                Holder.lblChannelTitle.setOnClickListener(m_PlaySelectedChannelClickListener);
                Holder.imgChannelLogo.setOnClickListener(m_PlaySelectedChannelClickListener);
            }
            
            // Programme views are looked up only for the main menu, so in the other variant these
            // holder fields stay null and setChannelIPG is never called.
            if (m_bisMainMenu) {
                Holder.lblIPGStartTime = (TextView)convertView.findViewById(R.id.lblCurrentIPGStartTime);
                Holder.pbIPGProgress = (ProgressBar)convertView.findViewById(R.id.pbCurrentIPGTime);
                Holder.lblIPGTitle = (TextView)convertView.findViewById(R.id.lblCurrentIPGTitle);
                Holder.imgIPGImage = (ImageView)convertView.findViewById(R.id.imgCurrentIPGImage);
                Holder.lblIPGStartTimeLabel = (TextView)convertView.findViewById(R.id.lblCurrentIPGStartTimeLabel);
                Holder.vwDividerIPG = convertView.findViewById(R.id.dividerIPG);
                
                Holder.pbIPGProgress.setMax(PROGRESS_BAR_MAX);
                Holder.lblIPGTitle.setTypeface(m_tfFont);
                Holder.lblIPGStartTime.setTypeface(m_tfFont);
                Holder.lblIPGStartTimeLabel.setTypeface(m_tfFont);
            }
            
            convertView.setTag ( Holder );
        }
        else
        {
            Holder = (ViewHolder)convertView.getTag ( );
        }
        
        ChannelItem Channel = m_Collections.get(position);
        if ( Channel.ChannelLogo == null )
        {
            Holder.imgChannelLogo.setImageBitmap(m_DefaultChannelLogo);
        }
        else
        {
            Holder.imgChannelLogo.setImageBitmap(Channel.ChannelLogo);
        }
        
        Holder.lblChannelTitle.setText(Channel.ChannelTitle);
        
        // A recycled row may come from another position, so the tag is refreshed and visibility is
        // set in both branches.
        if (Channel.RecentTimeShiftDate > 0) {
            Holder.btnPlayAtTimeshift.setTag(position);
            Holder.btnPlayAtTimeshift.setText(Channel.RecentTimeshift);
            Holder.btnPlayAtTimeshift.setVisibility(View.VISIBLE);
        }
        else {
            Holder.btnPlayAtTimeshift.setVisibility(View.GONE);
        }
        
        Holder.lblChannelTitle.setTag ( position );
        
        if (SelectedRowPosition != -1 && SelectedRowPosition == position) {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.channel_list_item_selected_bg));
        }else{
            // Zero is fully transparent; the reset is needed because a recycled view may still
            // carry the highlight.
            convertView.setBackgroundColor(0);
        }
        
        if (m_bisMainMenu) {
            setChannelIPG(Holder , Channel);
        }
        
        // The text colour is reset on every bind for the same recycling reason.
        if (m_SelectedPosition != -4 && position == m_SelectedPosition) {
            Holder.lblChannelTitle.setTextColor(Color.parseColor("#f4ee4b"));
        }
        else {
            Holder.lblChannelTitle.setTextColor(Color.parseColor("#eeeeee"));
        }
        
        return convertView;
    }

    /**
     * Fills the current-programme area; with no entry, text and image are cleared and every part
     * is hidden so a recycled row shows nothing stale.
     */
    private void setChannelIPG ( ViewHolder Holder , ChannelItem Channel )
    {
        if (Channel.CurrentIPG != null) {
            Holder.lblIPGStartTime.setVisibility(View.VISIBLE);
            Holder.lblIPGTitle.setVisibility(View.VISIBLE);
            
            if (Channel.CurrentIPG.IPGImage != null) {
                Holder.imgIPGImage.setVisibility(View.VISIBLE);
            }else{
                Holder.imgIPGImage.setVisibility(View.GONE);
            }
            
            // A progress of zero or less hides the bar.
            if (Channel.CurrentIPG.CurrentProgress > 0) {
                Holder.pbIPGProgress.setVisibility(View.VISIBLE);
            }else
            {
                Holder.pbIPGProgress.setVisibility(View.GONE);
            }
            
            Holder.lblIPGStartTimeLabel.setVisibility(View.VISIBLE);
            
            // The divider appears only when the timeshift button is also visible, matching the
            // check in getView.
            if (Channel.RecentTimeShiftDate > 0) {
                Holder.vwDividerIPG.setVisibility(View.VISIBLE);
            }else{
                Holder.vwDividerIPG.setVisibility(View.GONE);
            }
            
            //Set iPG Data
            Holder.lblIPGTitle.setText(Channel.CurrentIPG.IPGInfo.Title);
            Holder.imgIPGImage.setImageBitmap(Channel.CurrentIPG.IPGImage);
            Holder.pbIPGProgress.setProgress(Channel.CurrentIPG.CurrentProgress);
            Holder.lblIPGStartTime.setText(Channel.CurrentIPG.GetStartTime());
            
        }else
        {
            Holder.lblIPGTitle.setText("");
            Holder.imgIPGImage.setImageBitmap(null);
            
            Holder.lblIPGStartTime.setVisibility(View.GONE);
            Holder.lblIPGTitle.setVisibility(View.GONE);
            Holder.imgIPGImage.setVisibility(View.GONE);
            Holder.pbIPGProgress.setVisibility(View.GONE);
            Holder.lblIPGStartTimeLabel.setVisibility(View.GONE);
            Holder.vwDividerIPG.setVisibility(View.GONE);
        }
    }


    /**
     * Holds a row's looked-up views so recycled rows skip findViewById; the programme fields are
     * filled only in the main-menu variant.
     */
    static class ViewHolder
    {
        public ImageView imgChannelLogo;
        public TextView lblChannelTitle;
        public Button btnPlayAtTimeshift;
        
        public TextView lblIPGStartTime;
        public ProgressBar pbIPGProgress;
        public TextView lblIPGTitle;
        public ImageView imgIPGImage;
        public TextView lblIPGStartTimeLabel;
        public View vwDividerIPG;
       
    }
}
