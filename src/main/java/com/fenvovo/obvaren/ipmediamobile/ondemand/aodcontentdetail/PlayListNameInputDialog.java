/*
 * Title-less dialog that asks for a play list name and passes it to its CreatePlayListHandler on
 * OK, while Cancel only closes it. Views are looked up in onCreate, after the layout is set, and
 * get the font loaded from assets.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovo.obvaren.ipmediamobile.R;

public class PlayListNameInputDialog extends Dialog implements View.OnClickListener {
	//Constants
	private static final int TOAST_DURATION = 2000;
	
	//Member Variables
	private Context m_Activity;
	private Typeface m_tfFont;
	private CreatePlayListHandler m_Handler;
	
	public PlayListNameInputDialog(Context context, CreatePlayListHandler handler) {
		super(context);
		m_Activity = context;
		m_Handler = handler;
		// Window features must be requested before content is added, and the layout is only set
		// later in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_input_name_dialog);
		
		InitFont();
		Init();
	}
	
	private void InitFont() {
		m_tfFont = Typeface.createFromAsset(m_Activity.getAssets(), m_Activity.getString(R.string.font));
	}
	
	private void Init() {
		((TextView)findViewById(R.id.lblPlayListTitle)).setTypeface(m_tfFont);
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
			String playListName = ((EditText)findViewById(R.id.txtPlayListName)).getText().toString();
			
			// Only an empty field is refused, with a toast, and the dialog stays open; a name of
			// spaces is passed on.
			if(playListName.isEmpty())
			{
				Toast toast = Toast.makeText(
					getContext(), 
					getContext().getString(R.string.play_list_empty_name_message), 
					TOAST_DURATION
				);
				toast.show();
				break;
			}
			
			// The dialog closes before the handler runs, and the handler then writes to the
			// database and reloads.
			dismiss();
			m_Handler.OnOkPress(playListName);
			break;
		}
	}
	
	//Handler Interface
	public interface CreatePlayListHandler {
		/**
		 * Receives the name as typed, never empty.
		 */
		public void OnOkPress(String PlayListName);
	}
}
