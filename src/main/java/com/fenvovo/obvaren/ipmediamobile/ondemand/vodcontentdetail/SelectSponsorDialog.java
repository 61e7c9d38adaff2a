/*
 * Full-screen dialog that lists the given price entries through a SponsorListAdapter so the user
 * can pick one. The constructor does all setup: it sets the layout, loads the font, styles the
 * labels and binds the list. Tapping a row dismisses the dialog and passes that row's
 * CILMediaPrice to the registered OnSponsorSelectHandler.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaPrice;

import java.util.ArrayList;

public class SelectSponsorDialog extends Dialog implements AdapterView.OnItemClickListener
{
	private Typeface m_font;
	private ListView m_lstPlayList;
	private SponsorListAdapter m_Adapter;
	private OnSponsorSelectHandler m_OnSponsorSelectHandler;
	private ArrayList<CILMediaPrice> m_AllPrices;

	public SelectSponsorDialog(Context context,ArrayList<CILMediaPrice> AllPrices)
	{
		super(context,R.style.full_screen_dialog);
		// The layout is set first because InitControls and InitPlaylist look up views in it.
		setContentView(R.layout.dialog_select_sponsor);
		
		m_AllPrices=AllPrices;
		InitFont(context);
		InitControls();
		InitPlaylist(context);
	}
	

	private void InitFont(Context context)
	{
		m_font = Typeface.createFromAsset(context.getAssets(),context.getString(R.string.font));
	}
	
	private void InitControls()
	{
		((TextView)findViewById(R.id.lblheaderTitle)).setTypeface(m_font);
		((TextView)findViewById(R.id.lblMessage)).setTypeface(m_font);
		
	}
	
	private void InitPlaylist(Context context)
	{
		m_lstPlayList=(ListView)findViewById(R.id.lstSponsorSelector);
		m_lstPlayList.setOnItemClickListener(this);
		m_Adapter=new SponsorListAdapter(context,m_AllPrices);
		m_lstPlayList.setAdapter(m_Adapter);
	}
	
	public void SetOnSponsorSelectListener(OnSponsorSelectHandler listener)
	{
		m_OnSponsorSelectHandler=listener;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		dismiss();
		// The adapter maps the tapped position back to the CILMediaPrice it was built from.
		CILMediaPrice Price=m_Adapter.getItem(position);
		// A handler has to be registered through SetOnSponsorSelectListener before a row can be
		// tapped, since it is called without a null check.
		m_OnSponsorSelectHandler.OnSponsorSelect(Price);
	}

	public interface OnSponsorSelectHandler
	{
		abstract public void OnSponsorSelect(CILMediaPrice Price); 
	}

}
