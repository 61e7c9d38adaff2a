/*
 * Confirmation dialog for removing one play list. The id, row position and name given at
 * construction are kept in fields; the name fills the message, and on OK the id and position are
 * handed unchanged to the RemovePlayListHandler after the dialog closes, while Cancel only closes
 * it.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;

public class PlayListRemoveDialog extends Dialog implements View.OnClickListener
{
	//Constants
	private static final int TOAST_DURATION = 2000;
	
	//Member Variables
	private Context m_Activity;
	private Typeface m_tfFont;
	private RemovePlayListHandler m_Handler;
	private TextView m_txtRemoveMessage;
	/**
	 * Passed back unchanged in OnOkPress.
	 */
	private int m_PlayListID;
	/**
	 * Row of the list in the caller's adapter, passed back so the caller can drop it from its
	 * list.
	 */
	private int m_PlayListPosition;
	private String m_PlayListName;
	
	public PlayListRemoveDialog(
		Context context, 
		RemovePlayListHandler handler, 
		String playListName, 
		int playListId,
		int playListPosition) 
	{
		super(context);
		m_Activity = context;
		m_Handler = handler;
		m_PlayListName = playListName;
		m_PlayListID = playListId;
		m_PlayListPosition = playListPosition;
		// Must come before the layout is set in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_remove_dialog);
		
		InitFont();
		Init();
	}
	
	private void InitFont() {
		m_tfFont = Typeface.createFromAsset(m_Activity.getAssets(), m_Activity.getString(R.string.font));
	}
	
	private void Init() {
		((TextView)findViewById(R.id.lblPlayListTitle)).setTypeface(m_tfFont);
		
		m_txtRemoveMessage = (TextView)findViewById(R.id.lblRemoveMessage);
		m_txtRemoveMessage.setTypeface(m_tfFont);
		// Each "X" in the resource string is replaced by the play list name.
		m_txtRemoveMessage.setText(m_Activity.getString(R.string.play_list_remove_message).replace("X", m_PlayListName));
		
		((Button)findViewById(R.id.btnOk)).setTypeface(m_tfFont);
		((Button)findViewById(R.id.btnCancel)).setTypeface(m_tfFont);
		
		((Button)findViewById(R.id.btnOk)).setOnClickListener(this);
		((Button)findViewById(R.id.btnCancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) 
		{
		case R.id.btnCancel:
			dismiss();
			break;
		case R.id.btnOk:
			// Closing first means the handler can change the list screen with the dialog gone.
			dismiss();
			m_Handler.OnOkPress(m_PlayListID, m_PlayListPosition);
			break;
		}
	}
	
	//Handler Interface
	public interface RemovePlayListHandler {
		public void OnOkPress(int iPlayListID, int playListPosition);
	}
}
