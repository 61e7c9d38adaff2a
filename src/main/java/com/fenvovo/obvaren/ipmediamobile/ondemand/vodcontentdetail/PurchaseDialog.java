/*
 * Shows a cancelable confirmation dialog for buying either a content item or a detail, optionally
 * through a named sponsor. The constructor picks the caption and price-title strings from two
 * choices, content versus detail and sponsor versus none. When the dialog is created, onCreate
 * inflates the layout, fills the labels and sizes the window. Pressing OK vibrates, dismisses the
 * dialog and then calls the registered PurchaseConfirmListener; Cancel only dismisses.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

public class PurchaseDialog extends Dialog implements View.OnClickListener
{
	private Context m_Ctx;
	private Typeface m_Font;
		
	private String m_sPurchaseTitle;
	private String m_sPriceTitle;
	private String m_sSponserName;
	private String m_sMediaTitle;
	private String m_sPrice;
	private Bitmap m_bmpSponserImage;
	private boolean m_bSponsorMode;
	
	public interface PurchaseConfirmListener 
	{
		abstract public void OnConfirmPurchase(); 
	}
	
	private PurchaseConfirmListener m_PurchaseConfirmListener;
	
	public PurchaseDialog(Context context,boolean bContentBuy,String sSponserName,Bitmap bmpSponserImage,String sMediaTitle,String sPrice)
	{
		super(context);
		m_Ctx=context;
		
		// A null or empty sponsor name turns sponsor mode off; that mode picks the price-title
		// string and the taller window height.
		m_bSponsorMode=(sSponserName!=null && sSponserName.length()>0);
		
		if (bContentBuy)
		{	
			m_sPurchaseTitle=context.getString(R.string.purchase_content_caption);
			if (m_bSponsorMode)
				m_sPriceTitle=context.getString(R.string.purchase_content_price_title_with_sponsor);
			else
				m_sPriceTitle=context.getString(R.string.purchase_content_price_title);
		}
		else
		{
			m_sPurchaseTitle=context.getString(R.string.purchase_detail_caption);
			if (m_bSponsorMode)
				m_sPriceTitle=context.getString(R.string.purchase_price_title_with_sponsor);
			else
				m_sPriceTitle=context.getString(R.string.purchase_price_title);
		}
		
		m_sSponserName=sSponserName;
		m_sMediaTitle=sMediaTitle;
		m_sPrice=sPrice;
		m_bmpSponserImage=bmpSponserImage;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Init must run before setLayout, and inside it requestWindowFeature precedes
		// setContentView, as Android requires that a window feature be requested before content is
		// added.
		Init();
		if (m_bSponsorMode)
		{
			// The width is the same in both modes; only the height differs, with the sponsor
			// layout using its own dimension.
			getWindow().setLayout((int)(m_Ctx.getResources().getDimension(R.dimen.dialog_purchase_width)) ,(int)(m_Ctx.getResources().getDimension(R.dimen.dialog_purchase_with_sponser_height)));
		}
		else
		{
			getWindow().setLayout((int)(m_Ctx.getResources().getDimension(R.dimen.dialog_purchase_width)) ,(int)(m_Ctx.getResources().getDimension(R.dimen.dialog_purchase_height)));
		}
	}
	

	private void Init()
	{
		CSettings.UpdateResourceLanguage(m_Ctx.getResources());
		RelativeLayout RootLayout = (RelativeLayout)LayoutInflater.from(m_Ctx).inflate(R.layout.dialog_purchase, null, false);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(RootLayout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		InitFont();
		SetControls();
		InitButtons(RootLayout);
	}
	
	private void InitFont()
	{
		try
		{
			// If the font asset cannot be loaded the exception is only printed and m_Font stays
			// null, so the labels below receive a null typeface.
			m_Font = Typeface.createFromAsset(getContext().getAssets(),getContext().getResources().getString(R.string.font));
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void SetControls()
	{
		TextView lblheaderTitle,lblSponserName,lblSponserBy,lblMedia,lblPriceTitle,lblPrice;
		ImageView imgSponserImage;
		imgSponserImage=(ImageView)findViewById(R.id.imgSponserImage);
		
		lblheaderTitle=(TextView)findViewById(R.id.lblheaderTitle);
		lblSponserBy=(TextView)findViewById(R.id.lblSponserBy);
		lblSponserName=(TextView)findViewById(R.id.lblSponserName);
		lblMedia=(TextView)findViewById(R.id.lblMedia);
		lblPrice=(TextView)findViewById(R.id.lblPrice);
		lblPriceTitle=(TextView)findViewById(R.id.lblPriceTitle);
		
		lblheaderTitle.setTypeface(m_Font);
		lblSponserBy.setTypeface(m_Font);
		lblSponserName.setTypeface(m_Font);
		lblMedia.setTypeface(m_Font);
		lblPrice.setTypeface(m_Font);
		lblPriceTitle.setTypeface(m_Font);
		
		
		((TextView)findViewById(R.id.lblMediaTitle)).setTypeface(m_Font);
		// The sponsor views are made visible only for a non-empty name; otherwise their visibility
		// is whatever the layout declares.
		if (m_sSponserName!=null && m_sSponserName.length()>0)
		{
			lblSponserBy.setVisibility(View.VISIBLE);
			lblheaderTitle.setVisibility(View.VISIBLE);
			imgSponserImage.setVisibility(View.VISIBLE);
			lblSponserName.setVisibility(View.VISIBLE);
			
			lblSponserName.setText(m_sSponserName);
			imgSponserImage.setImageBitmap(m_bmpSponserImage);
		}
		
		// Titles, media title and price are set in both modes, whether or not a sponsor is shown.
		lblheaderTitle.setText(m_sPurchaseTitle);
		lblPriceTitle.setText(m_sPriceTitle);
		lblMedia.setText(m_sMediaTitle);
		lblPrice.setText(m_sPrice);
	}
	
	private void InitButtons(RelativeLayout RootLayout)
	{
		((Button)RootLayout.findViewById(R.id.btnOk)).setOnClickListener(this);
		((Button)RootLayout.findViewById(R.id.btnCancel)).setOnClickListener(this);
		((Button)RootLayout.findViewById(R.id.btnOk)).setTypeface(m_Font);
		
		((Button)RootLayout.findViewById(R.id.btnCancel)).setTypeface(m_Font);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btnOk:
				// Vibrates for 100 ms, then dismisses before notifying, so the listener runs after
				// the dialog has been closed.
				Vibrate(100);
				dismiss();
				RaisePurchaseConfirm();
				break;
			case R.id.btnCancel:
				dismiss();
				break;
			
		}
		
	}
	
	/**
	 * Optional; without a listener OK just closes the dialog.
	 */
	public void SetOnPurchaseConfirmListener(PurchaseConfirmListener listener)
	{
		m_PurchaseConfirmListener= listener;
	}
	
	private void RaisePurchaseConfirm()
	{
		 if (m_PurchaseConfirmListener!=null)
		 {
			 m_PurchaseConfirmListener.OnConfirmPurchase();
		 }
	}
	
	public void Vibrate(long Millisecond)
	{
		// Uses the system vibrator service of the context given to the constructor.
		Vibrator vibrator = (Vibrator) m_Ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(Millisecond);
	}
	
}
