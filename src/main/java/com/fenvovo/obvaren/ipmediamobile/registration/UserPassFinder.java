/*
 * Searches the SMS inbox for a message carrying login details and extracts a user name and
 * password from it. Both the sender filter and the user-name prefix depend on
 * CServiceProvider.DEFAULT_SERVICE_PROVIDER. Messages are scanned in cursor order; the first one
 * that parses is returned, and if none does the result is null.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class UserPassFinder
{

	private static final String BEHSEEMA_PRE_USER_CODE = "040";
	private static final String ISEEMA_PRE_USER_CODE = "020";
	private static final String PHONE_GATEWAY = "9000000003";
	private static final int USER_NAME_LENGHT = 15;


	public UserPassFinder()
	{
	}
	
	
	public UserPass ReadFromSmsInbox(Context ctx)
	{
		UserPass Result = null;

		Uri uri = Uri.parse("content://sms/inbox");
		String[] ReqCols = new String[]{"body"};

		String sFilter = null;
		// For a provider value other than 4 or 2 the filter stays null, so every inbox message is
		// queried, but no prefix is set below and no message can match.
		if (CServiceProvider.DEFAULT_SERVICE_PROVIDER == 4)
		{
			sFilter = "address LIKE '%20000001%' OR address LIKE '%9000000003%'";
		}
		else if (CServiceProvider.DEFAULT_SERVICE_PROVIDER == 2)
		{
			sFilter = "address LIKE '%200000002%' OR address LIKE '%9000000003%'";
		}

		Cursor cursor = ctx.getContentResolver().query(uri, ReqCols, sFilter, null, null);

		// Scan the matching messages until a user name and password are found
		if (cursor != null && cursor.moveToFirst())
		{
			do
			{
				try
				{
					String sMessageBody = cursor.getString(cursor.getColumnIndexOrThrow("body"));

					int iUserNameIndex = -1;
					if (CServiceProvider.DEFAULT_SERVICE_PROVIDER == 4)
					{
						iUserNameIndex = sMessageBody.indexOf(BEHSEEMA_PRE_USER_CODE);
					}
					else if (CServiceProvider.DEFAULT_SERVICE_PROVIDER == 2)
					{
						iUserNameIndex = sMessageBody.indexOf(ISEEMA_PRE_USER_CODE);
					}

					// In a do-while, continue jumps to the moveToNext condition, so messages
					// without the prefix are skipped.
					if (iUserNameIndex <= -1)
						continue;

					// The user name is the 15 characters starting at the prefix. The password
					// follows the colon on the second line of the remaining text: for example
					// "\nPass:xyz" splits into "" and "Pass:xyz", which gives xyz. A short or
					// malformed message throws, is logged, and scanning goes on.
					String sUserName = sMessageBody.substring(iUserNameIndex, iUserNameIndex + USER_NAME_LENGHT);
					String[] Split = sMessageBody.substring(iUserNameIndex + USER_NAME_LENGHT).split("\n");
					String sPass = Split[1].split(":")[1];

					Result = new UserPass();
					Result.User = sUserName;
					Result.Pass = sPass;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}			
				
				if (Result != null)
					break;

			}while (cursor.moveToNext());
		}

		if (cursor != null)
			cursor.close();

		return Result;
	}

	/**
	 * Inner holder for the two extracted strings, created only by ReadFromSmsInbox.
	 */
	class UserPass
	{
		public String User;
		public String Pass;
	}
	
}
