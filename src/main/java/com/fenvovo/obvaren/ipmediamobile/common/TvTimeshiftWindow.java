/*
 * Shows a dialog with day, hour and minute wheels for picking a timeshift start time inside a
 * window given as seconds of the day, and reports the choice in milliseconds. The constructor only
 * stores the bounds; onCreate runs Init, which turns the bounds into hours and minutes, fills the
 * wheels and moves them to the current time. Wheel change and scroll callbacks keep the minute
 * list and the Yesterday/Today wheel in line with the selected hour, and each change restarts a
 * Handler-based auto-close timer. OK adds the chosen time to the stored base time, minus a day for
 * Yesterday, and passes it to the TimeChange listener.
 */
package com.fenvovo.obvaren.ipmediamobile.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class TvTimeshiftWindow extends Dialog implements OnWheelChangedListener, OnWheelScrollListener, android.view.View.OnClickListener
{
	// Max milliseconds the dialog should wait before it autoclose
	private static final int AUTO_CLOSE_WAIT = 100000; 
	/**
	 * Item indexes on the day wheel; index 0 is Yesterday only when m_bHasYesterday is set,
	 * otherwise the single entry is Today.
	 */
	private static final int YESTERDAY = 0;
	private static final int TODAY = 1;

	private WheelView m_wvDay;
	private WheelView m_wvHour;
	private WheelView m_wvMinute;

	/**
	 * True between onScrollingStarted and onScrollingFinished, so onChanged can put off rebuilding
	 * the minute list until the scroll ends.
	 */
	private boolean m_bScrolling = false;	
	private Typeface m_Font;

	private int m_iMaxTimeSec;
	private int m_iMinTimeSec;
	private int m_iCurrentTimeSec;
	/**
	 * Base time in milliseconds; RaiseTimeSet adds the chosen hour and minute to it.
	 */
	private long m_lTodayDateTime;

	private int m_iMaxHours;	
	private int m_iMaxMinutes;	
	private int m_iMinHours;
	private int m_iMinMinutes;

	private String[] m_DayValues;
	private String[] m_HoursValues;
	private String[] m_MinutesValues;
	private boolean m_bHasYesterday;
	/**
	 * Set just before a programmatic wheel move in UpdateSelectedHour so that onChanged ignores
	 * the next change event instead of reacting to it.
	 */
	boolean m_bCustomTimeChange = false;
	
	private Context m_Ctx;
	private TimeChange m_OnTimeSetCallBack;
	
	private Handler m_AutoCloseHandler;
	private Runnable m_AutoCloseAction;
	/**
	 * Only stores the bounds here; no view exists until onCreate calls Init.
	 */
	public TvTimeshiftWindow(Context ctx, int iMaxTimeSec, int iMinTimeSec, int iCurrentTimeSec, long lTodayDateTime) 
	{
		super(ctx);
				
		m_iMaxTimeSec = iMaxTimeSec;
		m_iMinTimeSec = iMinTimeSec;
		m_iCurrentTimeSec = iCurrentTimeSec;
		m_lTodayDateTime = lTodayDateTime;
		m_Ctx = ctx;
		
		Log.d("TS", " Max Time Sec : " + iMaxTimeSec + " MinTimeSec : " + iMinTimeSec + " Current Time Sec : " + m_iCurrentTimeSec);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init builds the content first, so the window size and transparent background below apply
		// to the inflated layout.
		Init();		

		getWindow().setLayout((int)m_Ctx.getResources().getDimension(R.dimen.dialog_tv_timeshift_width), (int) m_Ctx.getResources().getDimension(R.dimen.dialog_tv_timeshift_height));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  	

				
	}
	private void Init()
	{		
		CSettings.UpdateResourceLanguage(m_Ctx.getResources());

		RelativeLayout RootLayout = (RelativeLayout)LayoutInflater.from(m_Ctx).inflate(R.layout.tv_timeshift_window, null, false);
		// Android requires window features to be requested before setContentView, which is why
		// this comes before the next call.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		this.setContentView(RootLayout);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);

		InitFont();
		SetTextViewFont();

		InitButtons(RootLayout);
		// Posted before the wheels get listeners, so the handler exists by the time the first
		// onChanged calls ResetAutoCloseTimer.
		InitAutoClose();
		InitMaxMinTimes();
		InitWheelControls(RootLayout);
		SetDefaultTime();

	}

	/** Function to initialize the font */
	private void InitFont()
	{
		try
		{
			m_Font = Typeface.createFromAsset( getContext().getAssets(), 
					getContext().getResources().getString(R.string.font));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**Set Text View Font */
	private void SetTextViewFont()
	{
		( (TextView)findViewById(R.id.lblStartTimeTitle)).setTypeface(m_Font);
		( (TextView)findViewById(R.id.lblDay)).setTypeface(m_Font);


		( (TextView)findViewById(R.id.lblHour)).setTypeface(m_Font);
		( (TextView)findViewById(R.id.lblMinute)).setTypeface(m_Font);
	}

	/** Initialize OK, CANCEL buttons */
	private void InitButtons(RelativeLayout RootLayout)
	{
		((Button)RootLayout.findViewById(R.id.btnOk)).setOnClickListener(this);
		((Button)RootLayout.findViewById(R.id.btnCancel)).setOnClickListener(this);

		((Button)RootLayout.findViewById(R.id.btnOk)).setTypeface(m_Font);
		((Button)RootLayout.findViewById(R.id.btnCancel)).setTypeface(m_Font);
	}
	private void InitMaxMinTimes()
	{
		GregorianCalendar MaxDate = new GregorianCalendar(TimeZone.getTimeZone("GMT+00:00"));
		// The calendar is lenient, so the seconds roll over into minutes and hours; 50160 seconds
		// gives 13:56. Seconds beyond one day roll into the next day, leaving only the time of
		// day.
		MaxDate.set(0, 0, 0, 0, 0, m_iMaxTimeSec);
		m_iMaxHours = MaxDate.get(Calendar.HOUR_OF_DAY);
		m_iMaxMinutes = MaxDate.get(Calendar.MINUTE);

		GregorianCalendar MinDate = new GregorianCalendar(TimeZone.getTimeZone("GMT+00:00"));
		MinDate.set(0, 0, 0, 0, 0, m_iMinTimeSec);
		m_iMinHours = MinDate.get(Calendar.HOUR_OF_DAY);
		m_iMinMinutes = MinDate.get(Calendar.MINUTE);
		
		Log.d("TS", "Max Hours : " + m_iMaxHours + " Max Min : " + m_iMaxMinutes + " Min Hours : " + m_iMinHours + " Min Minute : " + m_iMinMinutes);
		


	}

	private void InitWheelControls(RelativeLayout RootLayout)
	{
		m_wvDay = (WheelView)RootLayout.findViewById(R.id.wvDay);
		m_wvHour = (WheelView)RootLayout.findViewById(R.id.wvHour);
		m_wvMinute = (WheelView)RootLayout.findViewById(R.id.wvMinute);

		m_wvDay.setVisibleItems(2);

		UpdateDayItems();

		// With two entries the wheel would start on index 0 (Yesterday), so it is moved to Today.
		if (m_bHasYesterday)
			m_wvDay.setCurrentItem(TODAY);

		m_wvHour.setVisibleItems(2);				
		UpdateHourItems();

		m_wvMinute.setVisibleItems(2);
		UpdateMinuteItems();

		SetWheelsChangeEvents();
		SetWheelsScrollEvents();

	}

	/** Update Day(s) items */
	private void UpdateDayItems()
	{
		Log.d("TS", "Update Days");

		// A minimum hour above the maximum hour means the window crosses midnight; the earlier
		// part then belongs to the previous day.
		if (m_iMinHours > m_iMaxHours) // 13:56, 14:52
		{
			m_bHasYesterday = true;

			m_DayValues = new String[2];
			m_DayValues[0] = m_Ctx.getString(R.string.yesterday);
			m_DayValues[1] = m_Ctx.getString(R.string.today);
		}
		else
		{
			m_bHasYesterday = false;

			m_DayValues = new String[1];
			m_DayValues[0] = m_Ctx.getString(R.string.today);
		}

		m_wvDay.setViewAdapter(new WheelAdapter(m_Ctx, m_DayValues));

	}


	/** Update Hour(s) items */
	private void UpdateHourItems()
	{
		// The range may wrap past midnight
		int iHoursSpan = m_iMaxHours - m_iMinHours;
		// Example: min 22:30, max 02:10 gives 2 - 22 = -20, plus 24 = 4, so five entries: 22, 23,
		// 00, 01, 02.
		if (iHoursSpan < 0)
			iHoursSpan += 24;
		
		m_HoursValues = new String[iHoursSpan + 1];
		int iHour;
		for (int iCounter = 0; iCounter < m_HoursValues.length; iCounter++)
		{
			iHour = iCounter + m_iMinHours;

			// Wraps hours past midnight back to 00, matching the span computed above.
			if (iHour >= 24)
			{
				iHour -= 24;
			}

			m_HoursValues[iCounter] = String.format("%02d", 
					iHour);

		}

		m_wvHour.setViewAdapter(new WheelAdapter(m_Ctx, m_HoursValues));
		
		
		
	}

	/** Update Minute(s) items */
	private void UpdateMinuteItems()
	{
		// Reads the hour from the wheel text rather than its index, because after a wrap the index
		// and the hour differ.
		int iSelectedHour = Integer.parseInt(m_HoursValues[m_wvHour.getCurrentItem()]);

		int iMaxMinute = 59, iMinMinute = 0;
		
		// Only the first and last hours of the window are trimmed; for min 13:56 and hour 13 the
		// list is 56..59, four entries. Any hour between them gets the full 00..59.
		if (iSelectedHour == m_iMinHours)
			iMinMinute = m_iMinMinutes;
		else if (iSelectedHour == m_iMaxHours)
			iMaxMinute = m_iMaxMinutes;

		m_MinutesValues = new String[iMaxMinute - iMinMinute + 1];

		for (int iMin = iMinMinute; iMin <= iMaxMinute; iMin++)
		{
			m_MinutesValues[iMin - iMinMinute] = String.format("%02d", iMin);
		}

		m_wvMinute.setViewAdapter(new WheelAdapter(m_Ctx, m_MinutesValues));

		// The new list can be shorter than the old one, so an index past its end is clamped to the
		// last minute.
		if(m_wvMinute.getCurrentItem() >= m_MinutesValues.length)
		{
			m_wvMinute.setCurrentItem(m_MinutesValues.length-1, true);
		}
	}

	/** Set Default Time depending on the current time */
	private void SetDefaultTime()
	{
		GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("GMT+00:00"));
		date.set(0, 0, 0, 0, 0, m_iCurrentTimeSec);
		int iHour = date.get(Calendar.HOUR_OF_DAY);
		
		/*
		 * Check if it's yesterday
		 */
		if (m_bHasYesterday)
		{
			// In a wrapped window, hours after the max hour can only lie in the earlier part, so
			// they map to Yesterday.
			if (iHour > m_iMaxHours)
				m_wvDay.setCurrentItem(YESTERDAY);
			else
				m_wvDay.setCurrentItem(TODAY);
		}
		
		// Converts the hour to a wheel index relative to the first entry; with min hour 22 and
		// current hour 01, 1 - 22 = -21, plus 24 = 3, which is "01".
		iHour -= m_iMinHours;
		
		if (iHour < 0)
			iHour += 24;
		
		m_wvHour.setCurrentItem(iHour);
		
		// The minute index is the offset from the first value in the current minute list. The
		// change listeners are attached before this method runs, so moving the hour wheel above
		// can already have rebuilt that list for the new hour.
		int iMinute = date.get(Calendar.MINUTE) - Integer.parseInt(m_MinutesValues[0]);		
		m_wvMinute.setCurrentItem(iMinute);
		
		
		


	}

	/** Add change events for the wheel views */
	private void SetWheelsChangeEvents()
	{
		m_wvDay.addChangingListener(this);
		m_wvHour.addChangingListener(this);
		m_wvMinute.addChangingListener(this);
	}

	/** Set the scroll events */
	private void SetWheelsScrollEvents()
	{
		m_wvDay.addScrollingListener(this);
		m_wvHour.addScrollingListener(this);
		m_wvMinute.addScrollingListener(this);

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue)
	{
		// Any wheel movement counts as activity and postpones the auto-close.
		ResetAutoCloseTimer();
		
		if (m_bCustomTimeChange)	// This won't happen except when it's a custom time change
		{
			// The flag is consumed by the first change that follows it, and that one event is
			// skipped.
			m_bCustomTimeChange = false;
			return;
		}
		
		if (!m_bScrolling) // we will update the minutes when the scrolling is over in the scrolling finish
		{			
			int viewId = wheel.getId();
			switch(viewId)
			{
			case R.id.wvDay:

				break;
			case R.id.wvHour:

				// Rebuilds the minute list for the new hour before the day wheel is synced.
				UpdateMinuteItems();
				
				UpdateSelectedDay();
				
				break;
			case R.id.wvMinute:

				// Nothing Yet
				break;
			}  		

		}
		else
		{
			// While scrolling, only the day is synced; the minute list waits for
			// onScrollingFinished.
			if (wheel.getId() == R.id.wvHour)
				UpdateSelectedDay();					

		}


	}
	
	
	// The yesterday/today issue
	private void UpdateSelectedHour()
	{
		if (m_bHasYesterday)
		{
			int iSelectedHour = Integer.parseInt(m_HoursValues[m_wvHour.getCurrentItem()]);
			
			// Yesterday was chosen but the hour belongs to Today, so the wheels jump to the
			// earliest allowed time, the first hour and first minute.
			if (m_wvDay.getCurrentItem() == YESTERDAY && iSelectedHour <= m_iMaxHours)
			{
				m_bCustomTimeChange = true;
				m_wvHour.setCurrentItem(0, true);
				m_wvMinute.setCurrentItem(0, true);			
			}
			else if (m_wvDay.getCurrentItem() == TODAY && iSelectedHour >= m_iMinHours)
			{
				m_bCustomTimeChange = true;
				m_wvHour.setCurrentItem(m_HoursValues.length-1, true);
				m_wvMinute.setCurrentItem(m_MinutesValues.length-1, true);			
			}
		}
	}
	
	// Hours after the max hour belong to YESTERDAY, the rest to TODAY
	private void UpdateSelectedDay()
	{
		if (m_bHasYesterday)
		{
			int iSelectedHour = Integer.parseInt(m_HoursValues[m_wvHour.getCurrentItem()]);
			
			// Example: window 22:00 to 02:00; hour 23 is above 2, so Yesterday; hour 01 is not, so
			// Today.
			if (iSelectedHour > m_iMaxHours)
				m_wvDay.setCurrentItem(YESTERDAY);
			else
				m_wvDay.setCurrentItem(TODAY);					
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel)
	{
		m_bScrolling = true;
	}

	@Override
	public void onScrollingFinished(WheelView wheel)
	{
		m_bScrolling = false;
		
		int viewId = wheel.getId();

		switch(viewId)
		{
		case R.id.wvDay:
			
			// After the day changes, the hour is moved to an end of the window if it falls on the
			// other day.
			UpdateSelectedHour();
			break;
		case R.id.wvHour:

			UpdateMinuteItems();
			
			UpdateSelectedDay();
				
			break;
		case R.id.wvMinute:

			// Nothing Yet
			break;
		}  	

	}

	/** Reset Counter to AUTO_CLOSE_WAIT */
	private void ResetAutoCloseTimer()
	{
		if(m_AutoCloseHandler != null)
			m_AutoCloseHandler.removeCallbacks(m_AutoCloseAction);
		// Restarts the full AUTO_CLOSE_WAIT countdown from now.
		m_AutoCloseHandler.postDelayed(m_AutoCloseAction, AUTO_CLOSE_WAIT);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnOk:
			// The listener is called before dismiss, while the wheels still hold the selection.
			RaiseTimeSet();
			TvTimeshiftWindow.this.dismiss();
			break;

		case R.id.btnCancel:
			TvTimeshiftWindow.this.dismiss();
			break;
		} 

	}

	/** Initialize the Autoclose action handler and store the action so we can reset it on any touch to extend the time before the dialog closes */
	private void InitAutoClose()
	{
		if(m_AutoCloseAction == null)
		{
			m_AutoCloseAction = new Runnable(){

				@Override
				public void run()
				{
					// Goes through the overridden dismiss, which also removes any pending
					// callback.
					TvTimeshiftWindow.this.dismiss();
				}

			};
		}

		if(m_AutoCloseHandler == null)
			m_AutoCloseHandler = new Handler();

		m_AutoCloseHandler.postDelayed(m_AutoCloseAction, AUTO_CLOSE_WAIT);
	}

	/** Raise Select Time Event */
	private void RaiseTimeSet()
	{
		try
		{
			int iSelectedHour = Integer.parseInt(m_HoursValues[m_wvHour.getCurrentItem()]);
			int iSelectedMinute = Integer.parseInt(m_MinutesValues[m_wvMinute.getCurrentItem()]);
			// Only index 0 of a two-entry day wheel means the previous day.
			int iDayOffset = (m_bHasYesterday && m_wvDay.getCurrentItem() == 0) ? 1 : 0;
			
			// The largest offset, 23:59, is 86,340,000 ms, which fits in an int before the
			// addition widens it to long.
			long lSelectedTime = m_lTodayDateTime  +  ((iSelectedHour * 3600 + iSelectedMinute * 60) * 1000);
					
			// Example: Yesterday 23:15 gives base + 83,700,000 - 86,400,000, that is 2,700,000 ms
			// (45 minutes) before the base time.
			if (iDayOffset != 0)
				lSelectedTime -= 86400000L;

			if(m_OnTimeSetCallBack != null)
				m_OnTimeSetCallBack.OnTimeSet(lSelectedTime);

		}
		catch(Exception e)
		{
			// A failed parse or index is only logged, and the listener is not called, though the
			// OK button still closes the dialog.
			e.printStackTrace();
		}
	}

	/** Set OK callback */
	public void SetOnSelectTimeListener(TimeChange tc)
	{
		m_OnTimeSetCallBack = tc;
	}

	@Override
	public void dismiss()
	{
		if(m_AutoCloseHandler != null)
		{
			// Removes the pending auto-close so it does not fire after the dialog is gone; this
			// runs for OK, Cancel and the timer itself.
			m_AutoCloseHandler.removeCallbacks(m_AutoCloseAction);
		}

		super.dismiss();
	}

	//*Wheel Adapter*/////      

	/** Adapter class for the wheels */
	private class WheelAdapter extends AbstractWheelTextAdapter
	{
		/**
		 * The wheel values shown as text; each Update*Items call builds a new adapter with a fresh
		 * array.
		 */
		String[] m_Items;

		protected WheelAdapter(Context context, String[] Items)
		{
			super(context, R.layout.time_select_wheel_text_view, NO_RESOURCE);

			m_Items = Items;
		}        
		@Override
		public int getItemsCount()
		{

			// A null array is shown as an empty wheel.
			return m_Items != null ? m_Items.length : 0;
		}


		@Override
		public CharSequence getItemText(int index)
		{
			return m_Items != null ? m_Items[index] : "";
		}        

	}

	//*Listeners*////

	public static interface TimeChange
	{
		/**
		 * Receives the base time plus the chosen time of day in milliseconds, minus one day when
		 * Yesterday is selected.
		 */
		public void OnTimeSet(long lSelectedTime);
	}



}
