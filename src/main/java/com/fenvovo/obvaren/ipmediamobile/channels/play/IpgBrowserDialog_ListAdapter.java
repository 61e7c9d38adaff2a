package com.fenvovo.obvaren.ipmediamobile.channels.play;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;

import java.util.ArrayList;

/**
 * Rows of the programme guide dialog: title, start time, length, detail title and a yesterday /
 * tomorrow mark. The programme on air shows its progress (0..1000) and a playing mark, the
 * selected row is highlighted, and programmes that have already started get a play button.
 */
public class IpgBrowserDialog_ListAdapter extends ArrayAdapter<CILIPG_Mobile>
{
	public interface OnIPGPlayButtonListener
	{
		/**
		 * The play button of a row was pressed; that row is the dialog's selected one by then.
		 */
		void OnIPGPlayClick();
	}

	private static final int PROGRESS_BAR_MAX = 1000;
	private static final int SECONDS_IN_A_DAY = 86400;

	private ArrayList<CILIPG_Mobile> m_Collections;
	private OnIPGPlayButtonListener m_PlayButtonListener;
	private Typeface m_tfFont;
	/**
	 * -1 matches no position, so no row is highlighted until the dialog sets one.
	 */
	private int m_iSelectedPosition = -1;
	private String m_sYesterdayLabel;
	private String m_sTomorrowLabel;

	public IpgBrowserDialog_ListAdapter(Activity activity, ArrayList<CILIPG_Mobile> Collections, OnIPGPlayButtonListener PlayButtonListener)
	{
		super(activity, R.layout.row_template_ipg_info_modal, Collections);
		m_Collections = Collections;
		m_PlayButtonListener = PlayButtonListener;
		m_tfFont = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.font));
		m_sYesterdayLabel = activity.getString(R.string.modal_media_yesterday_label);
		m_sTomorrowLabel = activity.getString(R.string.tomorrow);
	}

	/**
	 * Redraws every visible row, which also clears the highlight of the previously selected row.
	 */
	public void setSelectedIPGPosition(int iPosition)
	{
		m_iSelectedPosition = iPosition;
		notifyDataSetChanged();
	}

	/**
	 * Pressing the play button of a row that is not selected first clicks that row in the list,
	 * so the dialog selects it, and then asks the dialog to play its selection.
	 */
	View.OnClickListener onPlayClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// getView sets the tag whenever the button is shown, and an invisible button gets no
			// clicks, so on a recycled row the tag still holds the current position.
			int iPosition = (Integer)v.getTag();
			View Row = v;
			// Climbs to the list's direct child, the row view that performItemClick expects.
			while (Row.getParent() instanceof View && !(Row.getParent() instanceof AdapterView))
			{
				Row = (View)Row.getParent();
			}
			// If no AdapterView is found above the button, nothing is selected and the listener
			// still fires with the old selection.
			if (iPosition != m_iSelectedPosition && Row.getParent() instanceof AdapterView)
			{
				((AdapterView<?>)Row.getParent()).performItemClick(Row, iPosition, getItemId(iPosition));
			}

			if (m_PlayButtonListener != null)
				m_PlayButtonListener.OnIPGPlayClick();
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder Holder;
		// Only a newly inflated row looks up its views and sets fonts, the progress maximum and
		// the listener. A recycled row reuses its holder.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_ipg_info_modal, parent, false);

			Holder = new ViewHolder();
			Holder.lblTitle = (TextView)convertView.findViewById(R.id.tvMediaTitleRow);
			Holder.lblStartTime = (TextView)convertView.findViewById(R.id.tvMediaStartTimeRow);
			Holder.lblLenght = (TextView)convertView.findViewById(R.id.tvMediaLenghtRow);
			Holder.lblDescription = (TextView)convertView.findViewById(R.id.tvMediaDescriptionRow);
			Holder.lblDay = (TextView)convertView.findViewById(R.id.tvDayCheck);
			Holder.pbProgress = (ProgressBar)convertView.findViewById(R.id.pbMediaTimeRow);
			Holder.imgCurrentPlay = (ImageView)convertView.findViewById(R.id.imgCurrentPlay);
			Holder.imgPlay = (ImageView)convertView.findViewById(R.id.imgPlay);

			Holder.lblTitle.setTypeface(m_tfFont);
			Holder.lblStartTime.setTypeface(m_tfFont);
			Holder.lblLenght.setTypeface(m_tfFont);
			Holder.lblDescription.setTypeface(m_tfFont);
			Holder.lblDay.setTypeface(m_tfFont);
			// Matches the 0..1000 range of CILIPG_Mobile.CurrentProgress.
			Holder.pbProgress.setMax(PROGRESS_BAR_MAX);

			// A focusable child would take the row clicks away from the list.
			Holder.imgPlay.setFocusable(false);
			// One listener serves every row; the row is found from the button's tag.
			Holder.imgPlay.setOnClickListener(onPlayClick);

			convertView.setTag(Holder);
		}
		else
		{
			Holder = (ViewHolder)convertView.getTag();
		}

		CILIPG_Mobile Ipg = m_Collections.get(position);

		Holder.lblTitle.setText(Ipg.IPGInfo.Title);
		Holder.lblStartTime.setText(Ipg.GetStartTime());
		Holder.lblLenght.setText(Ipg.IPGInfo.GetDuration());
		// A null detail title gives empty text, so a recycled row does not keep the previous row's
		// text.
		Holder.lblDescription.setText(Ipg.IPGInfo.DetailTitle != null ? Ipg.IPGInfo.DetailTitle : "");

		// A negative start is before local midnight (yesterday), and 86400 or more is after the
		// next midnight (tomorrow). Every branch sets both text and visibility because convertView
		// may carry another row's state.
		if (Ipg.StartSecLocal < 0)
		{
			Holder.lblDay.setText(m_sYesterdayLabel);
			Holder.lblDay.setVisibility(View.VISIBLE);
		}
		else if (Ipg.StartSecLocal >= SECONDS_IN_A_DAY)
		{
			Holder.lblDay.setText(m_sTomorrowLabel);
			Holder.lblDay.setVisibility(View.VISIBLE);
		}
		else
		{
			Holder.lblDay.setText("");
			Holder.lblDay.setVisibility(View.GONE);
		}

		if (Ipg.isPlaying)
		{
			Holder.pbProgress.setProgress(Ipg.CurrentProgress);
			Holder.pbProgress.setVisibility(View.VISIBLE);
			Holder.imgCurrentPlay.setVisibility(View.VISIBLE);
		}
		else
		{
			// Reset to 0 so a recycled row shows no progress left over from another row.
			Holder.pbProgress.setProgress(0);
			Holder.pbProgress.setVisibility(View.GONE);
			Holder.imgCurrentPlay.setVisibility(View.GONE);
		}

		// Same rule as the dialog's play check: only a programme that has started can be played.
		if (Ipg.IPGInfo.StartTimeMilliFromBaseDate <= TimeManager.getCurrentTime(false))
		{
			Holder.imgPlay.setTag(position);
			Holder.imgPlay.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the button's space in the row.
			Holder.imgPlay.setVisibility(View.INVISIBLE);
		}

		if (position == m_iSelectedPosition)
		{
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.channel_list_item_selected_bg));
		}
		else
		{
			// 0 is transparent, which clears a highlight the recycled view may carry from another
			// position.
			convertView.setBackgroundColor(0);
		}

		return convertView;
	}

	static class ViewHolder
	{
		public TextView lblTitle;
		public TextView lblStartTime;
		public TextView lblLenght;
		public TextView lblDescription;
		public TextView lblDay;
		public ProgressBar pbProgress;
		public ImageView imgCurrentPlay;
		public ImageView imgPlay;
	}
}
