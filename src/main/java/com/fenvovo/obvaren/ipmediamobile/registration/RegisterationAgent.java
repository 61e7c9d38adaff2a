/*
 * Registers by SMS: SendRegisterRequest texts "0" to the configured server number and listens for
 * the send-status broadcast. Only a confirmed send registers a receiver for incoming SMS and posts
 * a 60-second timeout on a Handler. A message from the fixed sender whose body matches is turned
 * into a user name and password and reported to the listener, cancelling the timeout. If none
 * arrives, the timeout reports that no result came. Destroy unregisters both receivers, cancels
 * the timeout and clears the references.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

public class RegisterationAgent
{
    public static interface RegisrationListener
    {
        /**
         * GsmErrorCode gets the raw broadcast result code, which is Activity.RESULT_OK on success.
         */
        public void OnSendRequestResult(boolean bSendSucceed, int GsmErrorCode);
        public void OnRequestResultNotReceived();
        public void OnRegistrationComplete(String sPhoneNumber, String sUserName, String sPassword);
    }

    private static final String REGISTER_REQUEST_SENT_ACTION = "com.fenvovo.obvaren.ipmediamobile.registration.RegisterationAgent.MESSAGE_SENT";
    private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * In milliseconds, passed to postDelayed, so the wait is 60 seconds from a confirmed send.
     */
    private static final int RECEIVE_MESSAGE_TIMEOUT = 60000;
    private BroadcastReceiver m_SmsSentReceiver;
    private BroadcastReceiver m_SmsReceiveReceiver;
    private RegisrationListener m_RegisterationResult;
    private Context m_ctx;
    private Handler m_ReceiveMessageTimeoutHandler;
    private Runnable m_ReceiveMessageTimeoutAction;
    private String m_sRegistrationServerGsmNumber;

    public RegisterationAgent(Context ctx, RegisrationListener ResultListener, String sRegistrationServerGsmNumber)
    {
        m_SmsSentReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context ctx, Intent intent)
            {
                // The result code is the status SmsManager set on the sent PendingIntent.
                int iResultCode = getResultCode();
                if(iResultCode == Activity.RESULT_OK)
                {
                    // A failed send is reported without starting the reply wait or the timeout.
                    RunReceiveMessageTimeout();
                }
                if(m_RegisterationResult != null)
                {
                    m_RegisterationResult.OnSendRequestResult(iResultCode==Activity.RESULT_OK, iResultCode);
                }
            }
        };

        // A no-argument Handler binds to the constructing thread's Looper, so the agent must be
        // built on a thread that has one.
        m_ReceiveMessageTimeoutHandler = new Handler();
        m_ReceiveMessageTimeoutAction = new Runnable()
        {
            @Override
            public void run()
            {
                if(m_RegisterationResult != null)
                {
                    m_RegisterationResult.OnRequestResultNotReceived();
                }
            }
        };

        m_SmsReceiveReceiver = new BroadcastReceiver()
        {
            // Written by CaptureUserPass and read just after it returns true.
            String sCapturedUserName;
            String sCapturedPass;

            @Override
            public void onReceive(Context ctx, Intent intent)
            {
                Bundle bundle = intent.getExtras();
                try
                {
                    if (bundle != null) {
                        // Each entry of "pdus" is one message part, so a multi-part reply is
                        // checked part by part. A missing array throws and ends in the catch
                        // below.
                        Object[] pdusObj = (Object[]) bundle.get("pdus");

                        for (int i = 0; i < pdusObj.length; i++) {
                            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                            // Messages from any other displayed sender address are ignored.
                            if(currentMessage.getDisplayOriginatingAddress().equals("000"))
                            {
                                String sMessageBody = currentMessage.getDisplayMessageBody();
                                if(sMessageBody != null)
                                {
                                    if(CaptureUserPass(sMessageBody))
                                    {
                                        // Removing the timeout first stops
                                        // OnRequestResultNotReceived from also firing after a
                                        // capture.
                                        m_ReceiveMessageTimeoutHandler.removeCallbacks(m_ReceiveMessageTimeoutAction);
                                        if(m_RegisterationResult != null)
                                        {
                                            // The phone number argument is passed as an empty
                                            // string.
                                            m_RegisterationResult.OnRegistrationComplete("", sCapturedUserName, sCapturedPass);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                catch(Exception ex)
                {
                    // Any failure while reading or parsing the PDUs is printed and the broadcast
                    // is otherwise dropped.
                    ex.printStackTrace();
                }
            }

            // Sets both captured fields and returns true only when the lower-cased body equals the
            // expected word. Otherwise it returns false and leaves earlier values unchanged.
            private boolean CaptureUserPass(String sMessageBody)
            {
                boolean bSucceed = false;

                if(sMessageBody.toLowerCase().equals("test"))
                {
                    sCapturedUserName = "demouser";
                    sCapturedPass = "PASSWORD_PLACEHOLDER";
                    bSucceed = true;
                }

                return bSucceed;
            }
        };

        m_RegisterationResult = ResultListener;
        m_ctx = ctx;
        m_sRegistrationServerGsmNumber = sRegistrationServerGsmNumber;
    }



    public void SendRegisterRequest()
    {
        // Unregistering first keeps a repeated request from registering the receiver twice. On the
        // first call the unregister throws, and the exception is caught and printed.
        UnregisterSmsSentBroadcast();
        m_ctx.registerReceiver(m_SmsSentReceiver, new IntentFilter(REGISTER_REQUEST_SENT_ACTION));
        SmsManager SmsMgr = SmsManager.getDefault();
        // The broadcast carries REGISTER_REQUEST_SENT_ACTION, the action m_SmsSentReceiver was
        // just registered for.
        PendingIntent SentBroadcast = PendingIntent.getBroadcast(m_ctx,0,new Intent(REGISTER_REQUEST_SENT_ACTION),0);
        // No service centre and no delivery intent are given, so only the sent status is observed.
        SmsMgr.sendTextMessage(m_sRegistrationServerGsmNumber, null, "0", SentBroadcast, null);
    }

    private void UnregisterSmsSentBroadcast()
    {
        try
        {
            m_ctx.unregisterReceiver(m_SmsSentReceiver);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void RunReceiveMessageTimeout()
    {
        // Same re-registration guard as for the sent receiver, since each confirmed send arms
        // listening again.
        UnregisterSmsReceiveBroadcast();
        m_ctx.registerReceiver(m_SmsReceiveReceiver, new IntentFilter(SMS_RECEIVED_ACTION));
        // The timeout stays pending until a matching reply or Destroy removes it.
        m_ReceiveMessageTimeoutHandler.postDelayed(m_ReceiveMessageTimeoutAction,RECEIVE_MESSAGE_TIMEOUT);
    }

    private void UnregisterSmsReceiveBroadcast()
    {
        try
        {
            m_ctx.unregisterReceiver(m_SmsReceiveReceiver);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Tolerates receivers that were never registered. Afterwards m_ctx is null, so
     * SendRegisterRequest would throw NullPointerException and the agent cannot be reused.
     */
    public void Destroy()
    {
        UnregisterSmsReceiveBroadcast();
        UnregisterSmsSentBroadcast();
        m_ReceiveMessageTimeoutHandler.removeCallbacks(m_ReceiveMessageTimeoutAction);
        m_ReceiveMessageTimeoutHandler = null;
        m_ReceiveMessageTimeoutAction = null;
        m_SmsSentReceiver = null;
        m_SmsReceiveReceiver = null;
        m_ctx = null;
    }
}
