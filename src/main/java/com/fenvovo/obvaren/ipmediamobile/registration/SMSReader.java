/*
 * Reads incoming SMS messages while the app is not yet authenticated and takes a registration user
 * name and password from texts sent by the known provider numbers. onReceive joins the message
 * parts, checks the sender and passes the text to ExtractUserPass. ExtractUserPass picks the
 * user-code prefix from the sender and the configured default provider, cuts out a fixed-length
 * user name and the password, and writes them to the shared CSettings fields only when parsing
 * succeeded.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

public class SMSReader extends BroadcastReceiver
{

private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	private static final String BEHSEEMA_NUMBER = "20000001";
	private static final String ISEEMA_NUMBER = "200000002";
	private static final String PHONE_GATEWAY ="9000000003";
	
	private static final String BEHSEEMA_PRE_USER_CODE = "040";
	private static final String ISEEMA_PRE_USER_CODE = "020";
	private String m_UserName;
	private String m_password;
	/**
	 * Set to true only after a full user name and password were cut from the text; a parse
	 * exception sets it to false so CSettings is left unchanged.
	 */
	private boolean m_bReadSMS;//check if we could read from sms box
	
	/**
	 * The user name is this many characters, counted from the start of its prefix, so the prefix
	 * itself is part of the name.
	 */
	private static final int USER_NAME_LENGHT = 15;
	
@Override
public void onReceive(Context context, Intent intent)
{	
	// Get the SMS message.

	if(!CSettings.Authenticated)
	{
	
		    Bundle bundle = intent.getExtras();
	        SmsMessage[] msgs = null;
	       
	        // Retrieve the SMS message received.
	        String action = intent.getAction();
		
	        // Other broadcasts, and intents with no extras, are ignored.
	        if (action.equals(SMS_RECEIVED) && bundle != null)
	        {
	            Object[] pdus=(Object[]) bundle.get("pdus");
	            
	            if(pdus.length==0)
	            	return;
	                
	            msgs = new SmsMessage[pdus.length];

	            StringBuilder content = new StringBuilder();
	            
	            // A long text arrives as several PDUs, so every part body is appended in order to
	            // rebuild the full message before parsing.
	            for (int i=0; i < msgs.length; i++)
	            {            
	                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
	                content.append(msgs[i].getMessageBody());
	            }
	            
	            // The sender is read from the first part only, since all parts of one message
	            // share it.
	            String sMobileNo = msgs[0].getOriginatingAddress();
	            String sBody = content.toString();
	            
	            if(sMobileNo.contains(BEHSEEMA_NUMBER) || sMobileNo.contains(ISEEMA_NUMBER) || sMobileNo.contains(PHONE_GATEWAY))	
	            {
	            	ExtractUserPass(sMobileNo,sBody);
	            }
	            	
	        }
	}
}


private void ExtractUserPass(String sMobileNo, String sMessageBody)
{
	
	// This branch needs both the sender number and a configured default provider value of 4; a
	// matching sender with any other value falls through to the later branches.
	if (sMobileNo.contains(BEHSEEMA_NUMBER)&& (CServiceProvider.DEFAULT_SERVICE_PROVIDER==4))
	{
    	int userIndex=sMessageBody.indexOf(BEHSEEMA_PRE_USER_CODE);
    	try
    	{
    		m_UserName=sMessageBody.substring(userIndex, userIndex+USER_NAME_LENGHT);
    		String[] msgLine=sMessageBody.substring(userIndex+USER_NAME_LENGHT).split("\n");
    		String[] ss=msgLine[1].split(":");
    		m_password=ss[1];
    		m_bReadSMS=true;
    	}
    	catch(Exception ex)
    	{
    		m_bReadSMS=false;
    		ex.printStackTrace();
    		
    	}
	}
	else if (sMobileNo.contains(ISEEMA_NUMBER) && (CServiceProvider.DEFAULT_SERVICE_PROVIDER==2))
	{
    	int userIndex=sMessageBody.indexOf(ISEEMA_PRE_USER_CODE);
    	try
    	{
    		m_UserName=sMessageBody.substring(userIndex, userIndex+USER_NAME_LENGHT);
    		String[] msgLine=sMessageBody.substring(userIndex+USER_NAME_LENGHT).split("\n");
    		String[] ss=msgLine[1].split(":");
    		m_password=ss[1];
    		m_bReadSMS=true;
    	}
    	catch(Exception ex)
    	{
    		m_bReadSMS=false;
    		ex.printStackTrace();
    		
    	}
	}
	
	else if(sMobileNo.contains(PHONE_GATEWAY))
	{
		// Stays -1 when neither prefix is found or the provider value is neither 2 nor 4;
		// substring(-1, 14) then throws, which the catch below turns into a failed read.
		int userIndex=-1;
		
		if(CServiceProvider.DEFAULT_SERVICE_PROVIDER==2)
		{
			userIndex=sMessageBody.indexOf(ISEEMA_PRE_USER_CODE);
		}
		
		if(userIndex==-1 && CServiceProvider.DEFAULT_SERVICE_PROVIDER==4)
		{
			userIndex=sMessageBody.indexOf(BEHSEEMA_PRE_USER_CODE);
		}
		
    	try
    	{
    		m_UserName=sMessageBody.substring(userIndex, userIndex+USER_NAME_LENGHT);
    		String[] msgLine=sMessageBody.substring(userIndex+USER_NAME_LENGHT).split("\n");
    		String[] ss=msgLine[1].split(":");
    		m_password=ss[1];
    		m_bReadSMS=true;
    	}
    	catch(Exception ex)
    	{
    		m_bReadSMS=false;
    		ex.printStackTrace();
    		
    	}
	}
	
	if(m_bReadSMS)
	{
		CSettings.UserName=m_UserName;
		CSettings.UserPassword=m_password+"";
	}
	
	Log.i("Reg", "User : "+m_UserName);
}

	
}
