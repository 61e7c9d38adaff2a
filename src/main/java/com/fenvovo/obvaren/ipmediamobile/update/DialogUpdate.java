/*
 * Shows a message with two image buttons in a full-width dialog pinned to the bottom of the screen
 * over a dimmed background. The constructor stores the message, the button images and three
 * listeners, and onCreate builds the view from them when the dialog is first shown. Either button
 * dismisses the dialog and then calls its own listener, while cancelling the dialog runs the
 * outside listener with a null view.
 */
package com.fenvovo.obvaren.ipmediamobile.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;

public class DialogUpdate extends Dialog implements DialogInterface.OnCancelListener{

    private String m_sMessage;
    private Typeface m_tfFont;
    private int m_iCancelImageResID;
    private int m_iDownloadImageResID;

    private View.OnClickListener m_LeftButtonClick;
    private View.OnClickListener m_RightButtonClick;
    private View.OnClickListener m_OutsideClick;

    public DialogUpdate(Context ctx, String sMessage, int CancelImageResID, int DownloadImageResID,
                        View.OnClickListener LeftButtonListener, View.OnClickListener RightButtonLister,
                        View.OnClickListener OutsideClick) {
        super(ctx, R.style.full_screen_dialog);
        // The window is styled here in the constructor, before onCreate, so the background colour,
        // dimming and bottom gravity are already in place when the dialog first appears.
        getWindow().setBackgroundDrawable(new ColorDrawable(ctx.getResources().getColor(R.color.footer_dialog_background)));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        getWindow().setGravity(Gravity.BOTTOM);

        m_sMessage = sMessage;
        m_iCancelImageResID = CancelImageResID;
        m_iDownloadImageResID = DownloadImageResID;
        m_LeftButtonClick = LeftButtonListener;
        m_RightButtonClick = RightButtonLister;
        m_OutsideClick = OutsideClick;
    }

    @Override
    public void show() {
        super.show();

        // This runs after super.show(), once onCreate has built the content, so the dialog spans
        // the screen width and takes the height of its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);

		InitFont();
		Init();
	}

    private void InitFont(){
        m_tfFont = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font));
    }

    private void Init(){
        TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
        ImageButton btnUpdate = (ImageButton) findViewById(R.id.btnUpdate);
        ImageButton btnCancel = (ImageButton) findViewById(R.id.btnCancel);

        // The download image goes on btnUpdate, whose click reaches the right listener, and the
        // cancel image goes on btnCancel, which is wired to the left listener.
        btnUpdate.setImageResource(m_iDownloadImageResID);
        btnCancel.setImageResource(m_iCancelImageResID);

        lblMessage.setTypeface(m_tfFont);
        lblMessage.setText(m_sMessage);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the listener runs after the dialog has closed; dismiss()
                // does not trigger onCancel, so the outside listener is not also called.
                dismiss();

                if(m_RightButtonClick != null)
                    m_RightButtonClick.onClick(view);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                if(m_LeftButtonClick != null)
                    m_LeftButtonClick.onClick(view);
            }
        });

        setOnCancelListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // This is reached only when the dialog is cancelled, not when a button dismisses it; the
        // listener receives null instead of a View, so it must not use its argument.
        if(m_OutsideClick != null)
            m_OutsideClick.onClick(null);
    }
}
