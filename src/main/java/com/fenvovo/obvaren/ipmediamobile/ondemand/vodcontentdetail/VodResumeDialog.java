/*
 * Shows a full-width prompt at the bottom of the screen with a message and two image buttons, and
 * dims the screen behind it. The caller passes three listeners, any of which may be null: the
 * update button calls the right one, the cancel button the left one, and cancelling the dialog
 * calls the third with a null view. The constructor sets how the window looks, and onCreate sets
 * the content and the button handlers.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;

public class VodResumeDialog extends Dialog implements android.content.DialogInterface.OnCancelListener 
{
	private View.OnClickListener m_LeftButtonClick = null;
	private View.OnClickListener m_RightButtonClick = null;
	private View.OnClickListener m_OutsideClick = null;
	private Typeface m_tfFont = null;
	public VodResumeDialog(Context ctx,View.OnClickListener LeftButtonListener, View.OnClickListener RightButtonLister, View.OnClickListener OutsideClick)
	{
		super(ctx, R.style.full_screen_dialog);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(ctx.getResources().getColor(R.color.footer_dialog_background)));
		getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);			
		getWindow().setGravity(Gravity.BOTTOM);
		m_LeftButtonClick = LeftButtonListener;
		m_RightButtonClick = RightButtonLister;
		m_OutsideClick = OutsideClick;
	}
	@Override
	public void show()
	{
		super.show();
		// Called after super.show() so full width and wrap-content height replace the window sizes
		// taken from the style.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);						
		setContentView(R.layout.dialog_vod_resume);		
		
		// InitFont must run first, because Init applies m_tfFont to the message.
		InitFont();
		Init();			
	}	
	private void InitFont()
	{		
		m_tfFont = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font));		
	}
	private void Init()
	{		
		TextView lblMessage = (TextView)findViewById(R.id.lblMessage);
		ImageButton btnUpdate = (ImageButton)findViewById(R.id.btnUpdate);
		ImageButton btnCancel = (ImageButton)findViewById(R.id.btnCancel);
		
		lblMessage.setTypeface(m_tfFont);		
				
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// dismiss() does not fire the OnCancelListener, so a button tap never also calls
				// the outside listener.
				dismiss();
				if (m_RightButtonClick != null)
					m_RightButtonClick.onClick(v);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				dismiss();
				if (m_LeftButtonClick != null)
					m_LeftButtonClick.onClick(v);				
			}
		});
		// The dialog registers itself, so cancelling it reaches onCancel below.
		setOnCancelListener(this);
	}
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// The listener is given a null View, so it must not use its argument.
		if (m_OutsideClick != null)
			m_OutsideClick.onClick(null);
	}
}
