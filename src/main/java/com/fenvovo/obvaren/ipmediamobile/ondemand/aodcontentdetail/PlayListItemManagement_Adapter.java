/*
 * Renders each playlist row with a title, a formatted duration, an icon, a play button, a loading
 * spinner and a remove button. How a row looks depends on state that the caller sets through
 * setSelectedItem, ShowLoading and setDeleteMode, and the caller must then call
 * notifyDataSetChanged. The item list is the caller's own list object, so changes the caller makes
 * to it show up on the next redraw.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class PlayListItemManagement_Adapter extends ArrayAdapter<CILPlayListItem> {

    private View.OnClickListener m_OnSelectedClick;
    private Typeface m_tfFont;
    private List<CILPlayListItem> m_Collections;
    /**
     * A row counts as selected only when both its DetailID and its index match, so another row
     * with the same DetailID at a different index is not marked.
     */
    private int m_SelectedItemID;
    private int m_SelectedItemPosition;
    private int m_PlayItemPosition;
    private int m_PlayItemID;
    /**
     * True when the selected item's id equals the playing item's id.
     */
    private boolean m_SelectedPlayState;
    private String m_HourLabel, m_AndLabel, m_MinuteLabel, m_SecondLabel;
    private boolean m_bShowLoading;
    private boolean m_bDeleteMode;
    /**
     * Called by each row's remove button with that row's position.
     */
    private DragSortListView.RemoveListener m_OnRemoveHandler;

    public PlayListItemManagement_Adapter(Context context, List<CILPlayListItem> Collections, DragSortListView.RemoveListener remove) {
        super(context, R.layout.row_template_play_list_item_management, Collections);
        m_OnRemoveHandler = remove;
        Init(context, Collections);
    }

    private void Init(Context context, List<CILPlayListItem> Collections) {
        m_Collections = Collections;
        m_SelectedItemID = -1;
        m_PlayItemID = -1;
        m_SelectedPlayState = false;
        m_bShowLoading = false;
        m_bDeleteMode = false;
        m_OnSelectedClick = null;
        // The font is loaded from the asset path named in the font string resource.
        m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
        m_HourLabel = context.getString(R.string.hour);
        m_AndLabel = context.getString(R.string.and);
        m_MinuteLabel = context.getString(R.string.min);
        m_SecondLabel = context.getString(R.string.second);
    }

    /**
     * Inserts straight into the list without notifying; the caller must refresh the list.
     */
    public void add(int iPosition, CILPlayListItem contentDetail) {
        if (m_Collections != null) {
            m_Collections.add(iPosition, contentDetail);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder Holder;

        if (convertView == null) {
            // The row's views are looked up once and cached in a ViewHolder tag; recycled rows
            // reuse them.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_play_list_item_management, parent, false);
            Holder = new ViewHolder();

            Holder.lblContentDetailTitle = (TextView) convertView.findViewById(R.id.lblPlayListItemTitle);
            Holder.lblContentDetailDuration = (TextView) convertView.findViewById(R.id.lblPlayListItemDuration);
            Holder.imgContentDetailLogo = (ImageView) convertView.findViewById(R.id.imgPlayListItemLogo);
            Holder.btnPlay = (ImageButton) convertView.findViewById(R.id.btnPlay);
            Holder.btnRemove = (ImageView) convertView.findViewById(R.id.btnRemove);
            Holder.pbLoading = (ProgressBar) convertView.findViewById(R.id.pbLoading);

            Holder.lblContentDetailTitle.setTypeface(m_tfFont);
            Holder.lblContentDetailDuration.setTypeface(m_tfFont);

            convertView.setTag(Holder);
        } else {
            Holder = (ViewHolder) convertView.getTag();
        }

        CILPlayListItem playListItem = m_Collections.get(position);

        Holder.lblContentDetailTitle.setText(playListItem.Title);
        Holder.lblContentDetailDuration.setText(CSettings.GetStringTime(playListItem.Duration, m_HourLabel, m_MinuteLabel, m_SecondLabel, m_AndLabel));
        // The spinner is reset on every bind because a recycled row may still show it from an
        // earlier position.
        Holder.pbLoading.setVisibility(View.GONE);

       // For example, after setSelectedItem(7, 7, 2, 2, l) row 2 with DetailID 7 shows the playing
       // icon and no button; if the play id were 9, it would show a play button wired to l.
       if (m_SelectedItemID == playListItem.DetailID && m_SelectedItemPosition == position && m_bDeleteMode == false) {
            if (m_SelectedPlayState && m_PlayItemPosition == position) {
                Holder.imgContentDetailLogo.setImageResource(R.drawable.track_playing);
                Holder.btnPlay.setVisibility(View.GONE);
            } else {
                Holder.imgContentDetailLogo.setImageResource(R.drawable.track_icon);
                Holder.btnPlay.setVisibility(View.VISIBLE);
                Holder.btnPlay.setImageResource(R.drawable.video_play);
                Holder.btnPlay.setOnClickListener(m_OnSelectedClick);
            }
            if (m_bShowLoading)
                Holder.pbLoading.setVisibility(View.VISIBLE);
        } else if (m_PlayItemID == playListItem.DetailID && m_PlayItemPosition == position) {
            Holder.imgContentDetailLogo.setImageResource(R.drawable.track_playing);
            Holder.btnPlay.setVisibility(View.GONE);
        } else {
            Holder.imgContentDetailLogo.setImageResource(R.drawable.track_icon);
            Holder.btnPlay.setVisibility(View.GONE);
        }

       // Delete mode hides the play button; the click listener is rebuilt on each bind so it
       // captures this row's current position.
       if (m_bDeleteMode) {
           Holder.btnRemove.setVisibility(View.VISIBLE);
           Holder.btnPlay.setVisibility(View.GONE);
           Holder.btnRemove.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   m_OnRemoveHandler.remove(position);
               }
           });
       } else
           Holder.btnRemove.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return m_Collections != null ? m_Collections.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // A position past the end (and above 0) falls back to the last item; with 3 items,
        // position 5 gives item 2's DetailID.
        return (position >= m_Collections.size() && position > 0 ? getItem(m_Collections.size() - 1) : getItem(position)).DetailID;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Only stores the values; the selected item counts as playing when both ids are equal.
     */
    public void setSelectedItem(int selectedItemID, int PlayItemID, int selectedPosition, int playPosition, View.OnClickListener onClick) {
        m_SelectedItemPosition = selectedPosition;
        m_SelectedItemID = selectedItemID;
        m_SelectedPlayState = PlayItemID == selectedItemID;
        m_OnSelectedClick = onClick;
        m_PlayItemID = PlayItemID;
        m_PlayItemPosition = playPosition;
    }

    public void ShowLoading(boolean isShow) {
        m_bShowLoading = isShow;
    }

    public void setDeleteMode(boolean isDeleteMode) {
        m_bDeleteMode = isDeleteMode;
    }

    /**
     * Holds one row's view references so getView skips repeated findViewById calls.
     */
    static class ViewHolder {
        public TextView lblContentDetailTitle, lblContentDetailDuration;
        public ImageView imgContentDetailLogo, btnRemove;
        public ImageButton btnPlay;
        public ProgressBar pbLoading;
    }
}
