/*
 * Full-screen dialog that loads every play list from obvaRenDB when it is constructed and lists
 * them. A tap passes the chosen list's id to its OnPlayListSelectHandler and then closes the
 * dialog.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;

import java.util.ArrayList;

public class SelectPlayListDialog extends Dialog implements AdapterView.OnItemClickListener {

	//Variable Members
	private ArrayList<CILPlayList> m_AllPlayList;
	private ListView m_lstPlayList;
	private Typeface m_font;
	private SelectPlayListAdapter m_Adapter;
	private OnPlayListSelectHandler m_OnPlayListSelectHandler;
	
	public SelectPlayListDialog(Context context, OnPlayListSelectHandler handler) {
		super(context, R.style.full_screen_dialog);
		// Background colour and dim flag are set on the window before the layout is applied.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#aa222222")));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// The layout is set in the constructor so Init can look up its views at once.
		setContentView(R.layout.dialog_select_playlist);
		m_OnPlayListSelectHandler = handler;
		Init(context);
	}
	
	private void Init(Context context){
		
		m_font = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
		
		((TextView)findViewById(R.id.lblheaderTitle)).setTypeface(m_font);
		
		m_lstPlayList = (ListView)findViewById(R.id.lstPlayListSelector);
		m_lstPlayList.setOnItemClickListener(this);
		
		//Get All PlayLists
		obvaRenDB db = new obvaRenDB(context);
		m_AllPlayList = db.GetAllPlayList();
		m_Adapter = new SelectPlayListAdapter(context, m_AllPlayList);
		m_lstPlayList.setAdapter(m_Adapter);
		
		Log.i("SP", "Play List Count = " + m_AllPlayList.size());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// The id comes from the adapter at the tapped row; the handler runs before the dialog is
		// dismissed.
		int iPlayListID = m_Adapter.getItem(position).ID;
		m_OnPlayListSelectHandler.onPlayListSelect(iPlayListID);
		dismiss();
	}
	
	public interface OnPlayListSelectHandler{
		public void onPlayListSelect(int iPlayListID);
	}
}
