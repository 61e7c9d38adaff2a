/*
 * Lets the user pick an hour and minute no later than a maximum duration, using two wheels that
 * start at a given current time. The constructor only stores inputs. onCreate builds the layout,
 * derives the hour limit from the maximum and fills the hour wheel. It then fills the minute wheel
 * for the selected hour and rebuilds it whenever the hour wheel changes. OK converts the choice to
 * milliseconds for the TimeChange callback. Any dismissal cancels the 100-second auto-close, which
 * restarts on each wheel change.
 */
package com.fenvovo.obvaren.ipmediamobile.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class MediaTimeSelectWindow extends Dialog implements OnWheelChangedListener,OnWheelScrollListener,
															 View.OnClickListener
{	
	/**
	 * Auto-close delay in milliseconds, that is 100 seconds without a wheel change.
	 */
	private static final int AUTO_CLOSE_WAIT=100000;

		
	private WheelView m_wvHour;
	private WheelView m_wvMinute;
	private Typeface m_Font;
	private Runnable m_AutoCloseAction;
	private Handler m_AutoCloseHandler;
	/**
	 * True between onScrollingStarted and onScrollingFinished, so minute rebuilds wait until an
	 * hour scroll ends.
	 */
	private boolean m_bScrolling=false;
	boolean m_bCustomTimeChange=false;
	private int m_iMaxTimeSec;
	private int m_iCurrentTimeSec;

	/**
	 * Hour and minute limits for the wheels; InitMaxMinTimes always sets the minimums to 0.
	 */
	private int m_iMaxHours;
	private int m_iMaxMinutes;
	private int m_iMinHours;
	private int m_iMinMinutes;
	private TimeChange m_OnTimeSetCallBack;
	
	
	/**
	 * Zero-padded labels currently shown on each wheel; selections are parsed back from them, so
	 * they must match the adapters.
	 */
	private String[] m_HoursValues;
	private String[] m_MinutesValues;
	private Context m_Ctx;


	private class WheelAdapter extends AbstractWheelTextAdapter
	{
		String[] m_Items;
	
		/**
	     * Constructor
	     */
	    protected WheelAdapter(Context context,String[] Items)
	    {
	        super(context,R.layout.time_select_wheel_text_view,0);
	        m_Items=Items;
	    }
	
	    @Override
	    public int getItemsCount() 
	    {
	        // A null list gives an empty wheel rather than an exception.
	        return m_Items!=null?m_Items.length:0;
	    }
	    
	    @Override
	    public CharSequence getItemText(int index) 
	    {
	        return m_Items!=null?m_Items[index]:"";
	    }
		
	}



	public MediaTimeSelectWindow(Context context,int iMaxTimeSec,int iCurrentTimeSec) 
	{
		super(context);
		m_iMaxTimeSec=iMaxTimeSec;
		m_iCurrentTimeSec=iCurrentTimeSec;
		m_Ctx=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Init();
		
		// Size and transparent background are set after Init, once the content view exists.
		getWindow().setLayout(
				(int)m_Ctx.getResources().getDimension(R.dimen.dialog_vod_timeshift_width),
				(int)m_Ctx.getResources().getDimension(R.dimen.dialog_vod_timeshift_height));
		// Color 0 is fully transparent, so only the layout's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	private void Init() 
	{
		CSettings.UpdateResourceLanguage(m_Ctx.getResources()); //required for the Dialog languages
		RelativeLayout RootLayout=(RelativeLayout)LayoutInflater.from(m_Ctx).
			inflate(R.layout.media_time_select_window,null,false);
		
		
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(RootLayout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		InitFont();
		SetTextViewFont();
		InitButtons(RootLayout);
		// Auto-close is set up before the wheels so that m_AutoCloseHandler exists when wheel
		// changes reach ResetAutoCloseTimer.
		InitAutoClose();
		InitMaxMinTimes();
		InitWheelControls(RootLayout);
		SetDefaultTime();
	}


	private void InitFont() 
	{
		try 
		{
		m_Font = Typeface.createFromAsset(getContext().getAssets(), 
						getContext().getResources().getString(R.string.font));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	private void SetTextViewFont() 
	{
		((TextView)findViewById(R.id.lblStartTimeTitle)).setTypeface(m_Font);
		((TextView)findViewById(R.id.lblHour)).setTypeface(m_Font);
		((TextView)findViewById(R.id.lblMinute)).setTypeface(m_Font);
	}

	private void InitButtons(RelativeLayout RootLayout) 
	{
		((Button)RootLayout.findViewById(R.id.btnOk)).setOnClickListener(this);
		((Button)RootLayout.findViewById(R.id.btnCancel)).setOnClickListener(this);
		((Button)RootLayout.findViewById(R.id.btnOk)).setTypeface(m_Font);
		((Button)RootLayout.findViewById(R.id.btnCancel)).setTypeface(m_Font);
	}
	
	private void InitMaxMinTimes() 
	{
		// The calendar is lenient, so the seconds roll into hours and minutes: 5400 gives 01:30.
		// Leftover seconds are dropped, and HOUR_OF_DAY wraps after a day, so 90000 gives 01:00.
		GregorianCalendar MaxDate=new GregorianCalendar(0,0,0,0,0,m_iMaxTimeSec);
		m_iMaxHours=MaxDate.get(Calendar.HOUR_OF_DAY);
		m_iMaxMinutes=MaxDate.get(Calendar.MINUTE);
		m_iMinHours=0;
		m_iMinMinutes=0;
	}
	
	private void InitWheelControls(RelativeLayout RootLayout) 
	{
		m_wvHour=(WheelView)RootLayout.findViewById(R.id.wvHour);
		m_wvMinute=(WheelView)RootLayout.findViewById(R.id.wvMinute);
		m_wvHour.setVisibleItems(2);
		UpdateHourItems();
		
		m_wvMinute.setVisibleItems(2);
		UpdateMinuteItems();
		
		SetWheelsChangeEvents();
		SetWheelsScrollEvents();
		
	}
	
	private void UpdateHourItems()
	{
		//Hours start from the min hour and wrap around the 24 hour clock back to 00
		
		m_HoursValues=new String[Math.abs(m_iMaxHours-m_iMinHours)+1];
		// The list has maxHours+1 entries, so a maximum of 01:30 yields 00 and 01.
		for (int iCounter=0;iCounter<m_HoursValues.length;iCounter++)
		{
			int iHour=iCounter+m_iMinHours; //can be greater than max value
			if (iHour>=24) //if min hour is high and we reach midnight we need to go again from 00
			{
				iHour-=24;
			}
			m_HoursValues[iCounter]=String.format("%02d", iHour);
		}
		m_wvHour.setViewAdapter(new WheelAdapter(m_Ctx, m_HoursValues));
		
	}


	private void UpdateMinuteItems() 
	{
		int iMaxMinute=59;
		int iMinMinute=0;
		
		// Works from the label of the selected hour, not its index.
		int iSelectedHour=Integer.parseInt(m_HoursValues[m_wvHour.getCurrentItem()]);
		if (iSelectedHour==m_iMinHours)
		{
			iMinMinute=m_iMinMinutes;
		}
		else if (iSelectedHour==m_iMaxHours)
		{
			iMaxMinute=m_iMaxMinutes;
		}
		
		// When the maximum is under an hour, both bounds are hour 0 and the first branch fires, so
		// the max minute must be set here too; 2700 s gives 00 to 45.
		if (m_iMinHours==m_iMaxHours)
		{
			// All time,min=sec,max=sec is the special case
			iMaxMinute=m_iMaxMinutes;
		}
		
		// With a maximum of 01:30, hour 00 gives 60 entries and hour 01 gives 31 (00 to 30).
		m_MinutesValues=new String[iMaxMinute-iMinMinute+1];
		for (int iMin=iMinMinute;iMin<=iMaxMinute;iMin++)
		{
			m_MinutesValues[iMin-iMinMinute]=String.format("%02d", iMin);
		}
		
		m_wvMinute.setViewAdapter(new WheelAdapter(m_Ctx, m_MinutesValues));
		// Clamps the minute selection when the new list is shorter; for example, minute 45 of hour
		// 00 becomes 30 on moving to hour 01.
		if (m_wvMinute.getCurrentItem()>= m_MinutesValues.length)
		{
			m_wvMinute.setCurrentItem(m_MinutesValues.length-1,true);
		}
	}
	
	private void SetDefaultTime() 
	{
		// Same lenient conversion as the maximum: 4000 s gives 01:06, so hour index 1.
		GregorianCalendar date=new GregorianCalendar(0,0,0,0,0,m_iCurrentTimeSec);
			
		int iHour=date.get(Calendar.HOUR_OF_DAY);

		iHour-=m_iMinHours;
		if (iHour<0)
		{
			// Crossing 00:00 min->max ex. min=22 max=3
			iHour+=24;
		}
		m_wvHour.setCurrentItem(iHour);
		
		// Offset by the first minute label so the index matches the list; with minimums of 0 the
		// offset is 0, so minute 6 selects index 6.
		int iMinute=date.get(Calendar.MINUTE)-Integer.parseInt(m_MinutesValues[0]);
		m_wvMinute.setCurrentItem(iMinute);
	}



	
	private void SetWheelsChangeEvents() 
	{
		// Wheels change events
		m_wvHour.addChangingListener(this);
		m_wvMinute.addChangingListener(this);
	}

	//-----------------------------------------------------------------------------------
	// Set scrolling listener
	//-----------------------------------------------------------------------------------
	/**
	 * Function called  for scroll listener
	 */
	private void SetWheelsScrollEvents() 
	{
		m_wvHour.addScrollingListener(this);
		m_wvMinute.addScrollingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) 
	{
		// Any change, programmatic or by the user, restarts the 100-second countdown.
		ResetAutoCloseTimer();
		if (m_bCustomTimeChange)
		{
			// This is case where we set specific date on wheels and don't want onChanges effect them
			m_bCustomTimeChange=false;
		}
		else if (!m_bScrolling)
		{			
			// Change without scrolling
			int id=wheel.getId();
			// Only hour changes affect the minute range.
			if (id==R.id.wvHour)
			{
				UpdateMinuteItems();
			}
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) 
	{
		m_bScrolling=true;
	}


	
	@Override
	public void onScrollingFinished(WheelView wheel) 
	{
		m_bScrolling=false;

		int id=wheel.getId();
		// Deferred minute rebuild for hour changes made by scrolling.
		if (id==R.id.wvHour)
		{
			UpdateMinuteItems();
		}
	}


	private void ResetAutoCloseTimer() 
	{
		if (m_AutoCloseHandler!=null)
		{
			m_AutoCloseHandler.removeCallbacks(m_AutoCloseAction);
		}
		
		// Posts unconditionally, so InitAutoClose must have run first.
		m_AutoCloseHandler.postDelayed(m_AutoCloseAction, AUTO_CLOSE_WAIT);
	}


	@Override
	public void onClick(View v) 
	{
		int id=v.getId();
		if (id==R.id.btnOk)
		{
			// The callback fires before dismissal; cancel dismisses without notifying.
			RaiseTimeSet();
			dismiss();
		}
		else if (id==R.id.btnCancel)
		{
			dismiss();
		}
	}


	private void InitAutoClose() 
	{
		// Both objects are reused if Init runs again, so repeated setup creates no extra Runnable
		// or Handler.
		if (m_AutoCloseAction==null)
		{
			m_AutoCloseAction= new Runnable()
			{
				@Override
				public void run() 
				{
					dismiss();
				}
			};
		}
			
		if (m_AutoCloseHandler==null)
		{
			m_AutoCloseHandler = new Handler();
		}
			
		m_AutoCloseHandler.postDelayed(m_AutoCloseAction, AUTO_CLOSE_WAIT);

	}


	private void RaiseTimeSet() 
	{
		try
		{
			int iSelectedHour=Integer.parseInt(m_HoursValues[m_wvHour.getCurrentItem()]);
			int iSelectedMinute=Integer.parseInt(m_MinutesValues[m_wvMinute.getCurrentItem()]);
			// Selected time in milliseconds
			int iSelectedTime=(iSelectedHour*3600+iSelectedMinute*60)*1000;
			if (m_OnTimeSetCallBack!=null)
			{
				m_OnTimeSetCallBack.OnTimeSet(iSelectedTime);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		
	}
	
	public void SetOnSelectTimeListener(TimeChange tc) 
	{
		m_OnTimeSetCallBack=tc;
	}


	public interface TimeChange
	{

		/** Function to call when time get selected
		 * @param iTimeMs selected time in milliseconds
		 */
		void OnTimeSet(int iTimeMs);
	}
	
	@Override
	public void dismiss() 
	{
		// Removes any pending auto-close so it cannot fire after a manual close.
		if (m_AutoCloseHandler!=null)
		{
			m_AutoCloseHandler.removeCallbacks(m_AutoCloseAction);
		}
		
		super.dismiss();
	}
	
}
