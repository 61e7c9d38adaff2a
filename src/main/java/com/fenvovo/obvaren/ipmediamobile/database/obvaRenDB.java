/*
 * Persists the app's local state in one SQLite database: a key/value Configs table holding
 * settings, personal info, playback preferences and the recent-play list, plus tables for channel
 * timeshift dates, a cached channel list, an image cache whose files live on external storage,
 * playlists with ordered items, and login users. Most accessors open the helper's connection and
 * close it in a finally block through CloseDB, so no handle is kept between calls. Most typed
 * getters and setters are thin wrappers over SetConfig and GetConfig, which store each value as a
 * string, and the getters supply a fallback when the key is absent. Caches expire by TimeManager
 * timestamps: the channel list through one config entry, and images through a per-row
 * ExpireTimestamp. Most database failures are caught, logged and turned into false, null, empty or
 * default results.
 */
package com.fenvovo.obvaren.ipmediamobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.channels.ChannelItem;
import com.fenvovo.obvaren.ipmediamobile.common.CVideoQuality;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.CILPlayList;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.CILPlayListItem;
import com.fenvovo.obvaren.ipmediamobile.registration.CPersonalInfo;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * SQLiteOpenHelper subclass that serves every table; getReadableDatabase and getWritableDatabase
 * hand out the helper's connection, and CloseDB closes it again after each operation.
 */
public class obvaRenDB extends SQLiteOpenHelper
{
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new values the
	 * next time an existing database file is opened.
	 */
	private static final int		DB_VERSION	= 3;

	private static final String		DB_NAME		= "obvaRenDB";

	private static final String		LOG_CLASS_NAME	= "***ipMediaDB***";
	
	/**
	 * Default returned by GetAppLang when no language has been saved.
	 */
	private static final int		PERSIAN_LANG_ID = 2;

	/**
	 * 6 × 3,600,000 ms = 21,600,000 ms, added to the current time after each successful channel
	 * insert.
	 */
	private static final long			CHANNEL_LIST_CACHE_EXPIRE_TIME	= (long) (6 * (60 * 60 * 1000)); // 6
																															// Hour
																															// cache
	
	private static final long			IMAGE_CACHE_EXPIRE_TIME	= (long) (2 * (24* 60 * 60 * 1000)); // 2 Day

	/**
	 * Config keys; each names one row of the Configs table, written through SetConfig and read
	 * through GetConfig.
	 */
	public final String PRICE_UNIT = "PriceUnit";
	public final String TV_PLAY_URL = "TVPlayUrl";
	public final String RADIO_PLAY_URL = "RadioPlayUrl";
	public final String ONDEMAND_PLAY_URL = "OnDemandPlayUrl";
	public final String APP_LANG = "applang";
	public final String ONDEMAND_PLAY_SCALE_TYPE = "OnDemandPlayScale";
	public final String TV_PLAY_SCALE_TYPE = "TVPlayScale";
	public final String SERVICE_CENTER_ID = "ServiceCenterID";
	public final String REGULATOR_SITE = "RegulatorSite";
	public final String CONTENT_PROVIDER_SITE = "ContentProviderSite";
	public final String ACCESS_PROVIDER_SITE = "AccessProviderSite";
	public final String SERVICE_PROVIDER_SITE = "ServiceProviderSite";
	public final String RECENT_VOD_PLAY = "RecentVodPlay";
	public final String ONDEMAND_PLAY_QUALITY = "OnDemandPlayQuality";
	public final String TV_PLAY_QUALITY = "TVPlayQuality";
	/**
	 * RemovePlayList writes -1 under this key when the selected list is removed, and GetPlayList
	 * treats -1 as the newest list.
	 */
	public final String Last_Selected_List_ID = "LastSelectedPlayListID";
	public final String Default_Login_User = "DefaultUser";
	public final String DEFAULT_SERVICE_PROVIDER = "DefaultServiceProvider";
	/**
	 * Opening is lazy: SQLiteOpenHelper creates or upgrades the file only on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public obvaRenDB(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		// database create or update
	}

	/**
	 * Runs once, when the database file does not exist yet; each table helper's onCreate receives
	 * the same new database in turn.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Table_ChannelsTimeshift.onCreate(db);
		Table_Configs.onCreate(db);
		Table_ChannelItem_Cache.onCreate(db);
		Table_ImageCache.onCreate(db);
		Table_PlayList.onCreate(db);
		Table_PlayList_Item.onCreate(db);
		Table_Users.onCreate(db);
	}

	/**
	 * Only these four table helpers receive the version change; the channel cache, image cache and
	 * playlist helpers are not called here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Table_ChannelsTimeshift.onUpgrade(db, oldVersion, newVersion);
		Table_Configs.onUpgrade(db, oldVersion, newVersion);
		Table_PlayList_Item.onUpgrade(db, oldVersion, newVersion);
		Table_Users.onUpgrade(db, oldVersion, newVersion);
	}


	/**
	 * Null and already closed handles are skipped. This matters because nested calls such as
	 * SetConfig inside AddChannelToCache close the shared connection before the outer method's
	 * finally block runs.
	 */
	public void CloseDB(SQLiteDatabase DB)
	{
		try
		{
			if ((DB != null) && DB.isOpen())
			{
				DB.close();
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
	}

	//
	// START OF CONFIGS
	//
	public boolean SetConfig(String sKey, String sValue)
	{
		// Upsert: GetConfig looks for an existing row first, then the value is inserted as a new
		// row or written over that row by _id. Returns true when insert gives a positive row id or
		// update changes at least one row, and false otherwise or on error.
		SQLiteDatabase DB = null;
		try
		{
			// GetConfig closes its own handle, so each branch below opens a writable one afresh.
			Table_Configs Config = GetConfig(sKey);
			if (Config == null)
			{
				DB = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("Key", sKey);
				values.put("Value", sValue);
				long result = DB.insert("Configs", null, values);
				if (result > 0) { return true; }
			}
			else
			{
				DB = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("Key", sKey);
				values.put("Value", sValue);
				// Updating by _id touches only the row GetConfig returned, which is the first row
				// for this key.
				int result = DB.update("Configs", values, "_id = ?", new String[] { String.valueOf(Config.ID) });
				if (result > 0) { return true; }
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}

		return false;
	}

	/**
	 * Returns the first row whose Key matches, or null when none exists or the query throws; the
	 * typed getters use null to choose their fallback value.
	 */
	public Table_Configs GetConfig(String sKey)
	{
		Table_Configs Config = null;
		SQLiteDatabase DB = null;
		try
		{
			DB = getReadableDatabase();

			Cursor cursor = DB.query("Configs", null, "Key=?", new String[] { sKey }, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					Config = new Table_Configs();
					Config.ID = cursor.getInt(cursor.getColumnIndex("_id"));
					Config.Key = cursor.getString(cursor.getColumnIndex("Key"));
					Config.Value = cursor.getString(cursor.getColumnIndex("Value"));
				}
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}
		return Config;
	}

	/**
	 * Reports true whenever delete runs without throwing, even if no row had the key.
	 */
	public boolean DeleteConfig(String sKey)
	{
		SQLiteDatabase DB = null;
		try
		{
			DB = getWritableDatabase();
			DB.delete("Configs", "Key = ?", new String[] { sKey });
			return true;
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}

		return false;
	}

	//
	// END OF CONFIGS
	//

	//
	// START OF CHANNEL TIMESHIFTS
	//
	public boolean SetChannelRecentPlayDate(int iChannelCode, long lDate)
	{
		// Same upsert pattern as SetConfig, keyed by ChannelCode, so each channel keeps one row
		// holding its last play date.
		SQLiteDatabase DB = null;
		try
		{
			Table_ChannelsTimeshift Channel = GetChannelRecentPlayDate(iChannelCode);
			if (Channel == null)
			{
				DB = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("ChannelCode", iChannelCode);
				values.put("RecentPlayDate", lDate);
				long result = DB.insert("ChannelsTimeshift", null, values);
				if (result > 0) { return true; }
			}
			else
			{
				DB = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("ChannelCode", iChannelCode);
				values.put("RecentPlayDate", lDate);
				int result = DB.update("ChannelsTimeshift", values, "_id = ?", new String[] { String.valueOf(Channel.ID) });
				if (result > 0) { return true; }
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}

		return false;
	}

	/**
	 * Returns the first row for the channel code, or null if that channel was never recorded or
	 * the query fails.
	 */
	public Table_ChannelsTimeshift GetChannelRecentPlayDate(int iChannelCode)
	{
		Table_ChannelsTimeshift Channel = null;
		SQLiteDatabase DB = null;
		try
		{
			DB = getReadableDatabase();

			Cursor cursor = DB.query("ChannelsTimeshift", null, "ChannelCode=?", new String[] { iChannelCode + "" }, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					Channel = new Table_ChannelsTimeshift();
					Channel.ID = cursor.getInt(cursor.getColumnIndex("_id"));
					Channel.ChannelCode = cursor.getInt(cursor.getColumnIndex("ChannelCode"));
					Channel.RecentPlayDate = cursor.getLong(cursor.getColumnIndex("RecentPlayDate"));
				}
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}
		return Channel;
	}

	/**
	 * Reads every row in table order; returns an empty list, not null, when the table is empty or
	 * the query fails.
	 */
	public ArrayList<Table_ChannelsTimeshift> GetAllChannelsRecentPlayDate()
	{
		ArrayList<Table_ChannelsTimeshift> ChannelsList = new ArrayList<Table_ChannelsTimeshift>();
		SQLiteDatabase DB = null;
		try
		{
			DB = getReadableDatabase();

			Cursor cursor = DB.query("ChannelsTimeshift", null, null, null, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						Table_ChannelsTimeshift Channel = new Table_ChannelsTimeshift();
						Channel.ID = cursor.getInt(cursor.getColumnIndex("_id"));
						Channel.ChannelCode = cursor.getInt(cursor.getColumnIndex("ChannelCode"));
						Channel.RecentPlayDate = cursor.getLong(cursor.getColumnIndex("RecentPlayDate"));
						ChannelsList.add(Channel);
					}
					while (cursor.moveToNext());
				}
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}
		return ChannelsList;
	}

	//
	// END OF CHANNEL TIMESHIFT
	//

	//
	// START OF CHANNEL ITEM CACHE
	//
	public boolean AddChannelToCache(ChannelItem channel, boolean isTVChannel)
	{
		// Each successful insert also moves ChannelListExpireTime to now plus six hours, so the
		// whole cached list expires six hours after the last channel was added. Errors are logged
		// and reported as false.
		boolean isSuccessfull = false;
		SQLiteDatabase DB = null;

		try
		{
			DB = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("ChannelId", channel.ChannelID);
			values.put("ChannelCode", channel.ChannelCode);
			values.put("ChannelTitle", channel.ChannelTitle);
			values.put("ChannelLogoImageId", channel.ChannelLogoImageID);
			// Stored as 1 or 0 so that GetChannelListFromCache can separate TV rows from radio
			// rows.
			values.put("TVChannel", isTVChannel == true ? 1 : 0);
			values.put("ChannelUrl", channel.URL);

			long result = DB.insert("ChannelsItemCache", null, values);
			if (result > 0)
			{
				isSuccessfull = true;
				SetConfig("ChannelListExpireTime",String.valueOf(TimeManager.getTime() + CHANNEL_LIST_CACHE_EXPIRE_TIME));
			}
		}
		catch (Exception e)
		{
			Log.e("Table_Channel_Cache *****", e.getMessage());
		}
		finally
		{
			CloseDB(DB);
		}

		return isSuccessfull;
	}

	/**
	 * Returns the cached channels of one kind. Once the expiry has passed, the table is emptied
	 * and an empty list is returned without querying; the expiry entry stays in Configs, so later
	 * calls also find it expired until AddChannelToCache stores a new one.
	 */
	public ArrayList<ChannelItem> GetChannelListFromCache(boolean isTVChannel)
	{
		ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();
		SQLiteDatabase DB = null;
		try
		{
			//Clear Cache If Expired
			if(IsChannelListCacheExpired())
				ClearChannelListCache();
			else 
			{
				DB = getReadableDatabase();
	
				// The flag is written into the selection text as the literal 1 or 0.
				Cursor cursor = DB.query("ChannelsItemCache", null, "TVChannel = " + (isTVChannel == true ? 1 : 0), null, null, null, null);
				if (cursor != null)
				{
					if (cursor.moveToFirst())
					{
						do
						{
							ChannelItem channel = new ChannelItem();
							channel.ChannelID = cursor.getInt(cursor.getColumnIndex("ChannelId"));
							channel.ChannelCode = cursor.getInt(cursor.getColumnIndex("ChannelCode"));
							channel.ChannelTitle = cursor.getString(cursor.getColumnIndex("ChannelTitle"));
							channel.ChannelLogoImageID = cursor.getInt(cursor.getColumnIndex("ChannelLogoImageId"));
							channel.URL = cursor.getString(cursor.getColumnIndex("ChannelUrl"));
		
							channels.add(channel);
						}
						while (cursor.moveToNext());
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Table_Channel_Cache *****", e.getMessage());
		}
		finally
		{
			CloseDB(DB);
		}

		return channels;
	}
	
	/**
	 * A missing expiry entry counts as not expired, and an expiry equal to now counts as expired:
	 * stored 1,000 with now 1,000 gives true.
	 */
	private boolean IsChannelListCacheExpired() 
	{
		boolean isExpired = false;
		Table_Configs config = GetConfig("ChannelListExpireTime");
		if(config!=null)
		{
			long lExpireTime = Long.parseLong(config.Value);
			if(lExpireTime <= TimeManager.getTime()) 
			{
				isExpired = true;
			}
		}
		
		return isExpired;
	}
	
	/**
	 * Deletes every cached channel row, TV and radio alike; any error is swallowed.
	 */
	private void ClearChannelListCache() 
	{
		SQLiteDatabase DB = null;
		try
		{
			DB = getWritableDatabase();
			DB.delete("ChannelsItemCache", null, null);
		}
		catch (Exception e)
		{
		}
		finally
		{
			CloseDB(DB);
		}
	}
	
	/**
	 * Works in two passes with a single cutoff: first the image file of each expired row is
	 * deleted from disk, then those same rows are removed from LogoCache. Using one sNow for both
	 * passes keeps the set of deleted files the same as the set of removed rows.
	 */
	public void ClearExpiredCachedImages()
	{
		SQLiteDatabase DB = null;
		try
		{
			String sNow = String.valueOf(TimeManager.getTime());
			
			DB = getReadableDatabase();
			Cursor cursor = DB.query("LogoCache", new String[] { "ImageSRC" }, "ExpireTimestamp <= ?", new String[] { sNow }, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						// A try around each file lets one failed delete leave the rest of the loop
						// running.
						try
						{
							String sImagePath = cursor.getString(cursor.getColumnIndex("ImageSRC"));
							final File file = new File(sImagePath);
							file.delete();
						} 
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					while (cursor.moveToNext());
				}
			}
			
			// Rows are removed only after the file pass, so an error while listing files leaves
			// the rows in place.
			DB = getWritableDatabase();
			DB.delete("LogoCache", "ExpireTimestamp <= ?", new String[] { sNow });
		}
		catch (Exception e)
		{
			Log.e("Table_Channel_Cache *****", e.getMessage());
		}
		finally
		{
			CloseDB(DB);
		}
	}
	//
	// END OF CHANNEL ITEM CACHE
	//

	//
	// START OF LOGOCACHE
	//
	public boolean AddImageCache(Bitmap image, int iImageID, int ImageSize)
	{
		// Integer ids take the string-keyed path, so id 42 at size 64 is stored as key "42" with
		// the file 42_64.png.
		return AddImageCache(image, String.valueOf(iImageID), ImageSize);
	}
	
	/**
	 * Encodes the bitmap as PNG, writes it under the app folder on external storage, and records
	 * key, path, size and an expiry two days ahead in LogoCache. Returns true only when the row
	 * insert succeeds.
	 */
	public boolean AddImageCache(Bitmap image, String sImageKeyOrID, int ImageSize)
	{
		boolean isSuccessfull = false;
		SQLiteDatabase DB = null;

		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 100, bytes);

			// The file name joins key and size, so the same image at another size gets its own
			// file; key "7" at size 128 becomes 7_128.png.
			String imageAddress = Environment.getExternalStorageDirectory() + File.separator + CSettings.APP_FOLDER_NAME + File.separator + sImageKeyOrID + "_" + ImageSize + ".png";

			File f = new File(imageAddress);
			// A file that already exists is kept and not overwritten, but a new LogoCache row is
			// still added for it.
			if (!f.exists())
			{
				f.createNewFile();
				FileOutputStream fo;
				fo = new FileOutputStream(f);
				fo.write(bytes.toByteArray());
				fo.close();
			}
			DB = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("ImageKeyOrID", sImageKeyOrID);
			values.put("ImageSRC", imageAddress);
			values.put("ImageSize", ImageSize);
			// Expiry is now plus 172,800,000 ms (two days); after that ClearExpiredCachedImages
			// removes both the row and the file.
			values.put("ExpireTimestamp", TimeManager.getTime() + IMAGE_CACHE_EXPIRE_TIME);

			Log.d("DBCache", "Image Size for Save : " + ImageSize + " &&& Image Key : " + sImageKeyOrID);
			long result = DB.insert("LogoCache", null, values);
			if (result > 0)
			{
				isSuccessfull = true;
			}
		}
		catch (Exception e)
		{
			Log.e("DBCache", e.getMessage());
		}
		finally
		{
			CloseDB(DB);
		}

		return isSuccessfull;
	}

	public Bitmap GetImageCache(int iImageID, int ImageSize)
	{
		return GetImageCache(String.valueOf(iImageID), ImageSize);
	}
	
	/**
	 * Takes the first row matching key and size and decodes its file as ARGB_8888. Returns null
	 * when no row matches, on error, or when BitmapFactory cannot decode the file, for example
	 * because it was deleted.
	 */
	public Bitmap GetImageCache(String sImageKeyOrID, int ImageSize)
	{
		Bitmap image = null;
		SQLiteDatabase DB = null;
		try
		{
			DB = getReadableDatabase();

			Cursor cursor = DB.query("LogoCache", null, "ImageKeyOrID = ?  AND ImageSize = ? ", new String[] { sImageKeyOrID, ImageSize + "" }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				String imageAddress = cursor.getString(cursor.getColumnIndex("ImageSRC"));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				image = BitmapFactory.decodeFile(imageAddress, options);
				
				Log.d("DBCache", "Get Image Cache ********* : " + image);
				// Returning from inside try still runs the finally block, so the handle is closed.
				return image;
			}
			else
			{
				Log.d("DBCache", "Cant Get Image Cache ***********");
			}
		}
		catch (Exception e)
		{
			Log.e("Table_Logo_Cache *****", e.getMessage());
		}
		finally
		{
			CloseDB(DB);
		}

		return image;
	}

	//
	// END OF LOGOCACHE
	//
	
	//
	// START OF Personal Info
	//
	
	public void SavePersonal(String sName,String sFamily,String BirthYear,String NationalCode,int WayOfFamilar)
	{
		// Each field becomes its own config key, and every save resets the synced flag to "false";
		// SetPersonalInfoSynced sets it to "true".
		SetConfig("Person_Name", sName);
		SetConfig("Person_Family", sFamily);
		SetConfig("Person_BirthYear", BirthYear);
		SetConfig("Person_NationalCode", NationalCode);
		SetConfig("Person_WayOfFamilar", String.valueOf(WayOfFamilar));
		SetConfig("Person_SyncedWithServer", "false");
	}
	
	public void SavePersonal(String sName,String sFamily,String BirthYear,String NationalCode,int WayOfFamilar,byte[] profileImage)
	{
		SetConfig("Person_Name", sName);
		SetConfig("Person_Family", sFamily);
		SetConfig("Person_BirthYear", BirthYear);
		SetConfig("Person_NationalCode", NationalCode);
		SetConfig("Person_WayOfFamilar", String.valueOf(WayOfFamilar));
		SetConfig("Person_SyncedWithServer", "false");
		SetConfig("Person_ProfileImage", profileImage.toString());
	}
	
	/**
	 * Fields whose key was never saved keep whatever value the CPersonalInfo constructor gave
	 * them.
	 */
	public CPersonalInfo GetPersonalInfo()
	{
		CPersonalInfo personalInfo = new CPersonalInfo();
		Table_Configs NameResult = GetConfig("Person_Name");
		if(NameResult!=null)
			personalInfo.sName = NameResult.Value;
		
		Table_Configs FamilyResult = GetConfig("Person_Family");
		if(FamilyResult!=null)
			personalInfo.sFamily = FamilyResult.Value;
		
		Table_Configs BirthYearResult = GetConfig("Person_BirthYear");
		if(BirthYearResult!=null)
			personalInfo.sBirthYear = BirthYearResult.Value;
		
		Table_Configs NationalCodeResult = GetConfig("Person_NationalCode");
		if(NationalCodeResult!=null)
			personalInfo.sNationalCode = NationalCodeResult.Value;
		
		Table_Configs WayOfFamilarResult = GetConfig("Person_WayOfFamilar");
		if(WayOfFamilarResult!=null)
			personalInfo.WayOfFamilar = WayOfFamilarResult.Value;
		
		Table_Configs ProfileImage = GetConfig("Person_ProfileImage");
		if(ProfileImage!=null)
		{
			personalInfo.ProfileImage = ProfileImage.Value.getBytes();
		}
		
		return personalInfo;
	}
	
	public void SetPersonalInfoSynced()
	{
		SetConfig("Person_SyncedWithServer", "true");
	}
	
	//
	// END OF Personal Info
	//
	
	//
	// START OF LANGUAGES
	//
	
	public void SaveAppLang(int langID)
	{
		// Stored as decimal text; GetAppLang parses it back.
		SetConfig(APP_LANG, String.valueOf(langID));
	}
	
	/**
	 * Falls back to PERSIAN_LANG_ID (2) when no language was saved; a stored value that is not an
	 * integer makes parseInt throw NumberFormatException to the caller.
	 */
	public int GetAppLang()
	{
		Table_Configs result = GetConfig(APP_LANG);
		if(result!=null) {
			return Integer.parseInt(result.Value);
		}
		return PERSIAN_LANG_ID;
	}
	
	//
	// END OF LANGUAGES
	//
	
	//
	// START OF SCALE TYPE (VIDEO STATE)
	//
	
	public void SaveOnDemandScaleType(int scaleType)
	{
		// Saved as decimal text and parsed back with Integer.parseInt by GetOnDemandScaleType.
		SetConfig(ONDEMAND_PLAY_SCALE_TYPE, scaleType+"");
	}
	
	public int GetOnDemandScaleType()
	{
		Table_Configs result = GetConfig(ONDEMAND_PLAY_SCALE_TYPE);
		if(result!=null)
			return Integer.parseInt(result.Value);
		
		return PERSIAN_LANG_ID;
	}
	
	public void SaveTVScaleType(int scaleType)
	{
		SetConfig(TV_PLAY_SCALE_TYPE, scaleType+"");
	}

	public int GetTVScaleType()
	{
		Table_Configs result = GetConfig(TV_PLAY_SCALE_TYPE);
		if(result!=null)
			return Integer.parseInt(result.Value);
		
		return PERSIAN_LANG_ID;
	}
	
	//
	// END OF SCALE TYPE
	//

	//
	// START OF VIDEO QUALITY
	//
	
	public void SaveOnDemandQuality(CVideoQuality Quality)
	{
		// Stored in the comma-separated form from ToCommaSep, which GetOnDemandQuality passes back
		// to the CVideoQuality string constructor.
		SetConfig(ONDEMAND_PLAY_QUALITY, Quality.ToCommaSep());
	}
	
	/**
	 * Non-positive media ids are ignored. Otherwise the serialized list is loaded from
	 * RECENT_VOD_PLAY, the entry is added with the current TimeManager time, and the whole list is
	 * written back as one string, so each call rewrites the entire config value.
	 */
	public void AddToRecentVodPlay(int iMediaID,int iAudioLangID,int iSubtitleLangID,int iPosition,int iPlayedTimeSec)
	{
		if(iMediaID>0)
		{
			Table_Configs result = GetConfig(RECENT_VOD_PLAY);
			CRecentPlay RecentVodPlay;
			if(result!=null)
				RecentVodPlay = new CRecentPlay(result.Value);
			else
				RecentVodPlay = new CRecentPlay(null);
			
			RecentVodPlay.AddToRecent(iMediaID, iAudioLangID, iSubtitleLangID, iPosition,TimeManager.getTime(), iPlayedTimeSec);
			SetConfig(RECENT_VOD_PLAY, RecentVodPlay.GetRecentListAsString());
		}
	}

	/**
	 * Returns null for a non-positive id; otherwise returns whatever CRecentPlay.GetRecent gives
	 * for the id from the stored list.
	 */
	public CRecentInfo GetRecentVodPlay(int iMediaID)
	{
		CRecentInfo info = null;
		if(iMediaID>0)
		{
			Table_Configs result = GetConfig(RECENT_VOD_PLAY);
			CRecentPlay RecentVodPlay;
			if(result!=null)
				RecentVodPlay = new CRecentPlay(result.Value);
			else
				RecentVodPlay  = new CRecentPlay("");
			
			info = RecentVodPlay.GetRecent(iMediaID);
		}
		return info;
	}
	
	/**
	 * Falls back to the auto-speed quality when nothing is stored or when parsing the stored
	 * string throws.
	 */
	public CVideoQuality GetOnDemandQuality()
	{
		CVideoQuality result;
		try
		{
			Table_Configs temp = GetConfig(ONDEMAND_PLAY_QUALITY);
			if(temp!=null) 
			{
				result = new CVideoQuality(temp.Value);
			}else
			{
				result = new CVideoQuality(0, R.drawable.speed_auto, R.drawable.speed_auto_selected, 0);
			}
		}catch(Exception e)
		{
			result = new CVideoQuality(0, R.drawable.speed_auto, R.drawable.speed_auto_selected, 0);
		}
		
		return result;
	}
	
	public void SaveTVQuality(CVideoQuality Quality)
	{
		SetConfig(TV_PLAY_QUALITY, Quality.ToCommaSep());
	}
	
	/**
	 * Same parse-or-default path as GetOnDemandQuality, read under the TV key.
	 */
	public CVideoQuality GetTVQuality()
	{
		CVideoQuality result;
		try
		{
			Table_Configs temp = GetConfig(TV_PLAY_QUALITY);
			if(temp!=null) 
			{
				result = new CVideoQuality(temp.Value);
			}else
			{
				result = new CVideoQuality(0, R.drawable.speed_auto, R.drawable.speed_auto_selected, 0);
			}
		}catch(Exception e)
		{
			result = new CVideoQuality(0, R.drawable.speed_auto, R.drawable.speed_auto_selected, 0);
		}
		
		return result;
	}
	//
	// END OF VIDEO QUALITY
	//
	
	
	//
	// START OF RECENT CHANNEL
	//
	
	public void SaveRecentChannelPosition(boolean isTV,int position)
	{
		// TV and radio positions live under separate keys, so saving one kind leaves the other as
		// it was.
		if(isTV)
			SetConfig("recenttvchannel", String.valueOf(position));
		else
			SetConfig("recentradiochannel", String.valueOf(position));
	}
	
	/**
	 * Returns the stored position text, or an empty string when none was saved for that kind.
	 */
	public String GetRecentChannelPosition(boolean isTV)
	{	
		if(isTV)
		{
			Table_Configs result = GetConfig("recenttvchannel");
			if(result!=null) 
			{
				return result.Value;
			}
		}else
		{
			Table_Configs result = GetConfig("recentradiochannel");
			if(result!=null) 
			{
				return result.Value;
			}
		}
		
		return "";
	}
	//
	// END OF RECENT CHANNEL
	//
	
	//
	// START OF MP
	//
	
	public void SaveAppSettings()
	{
		// Copies the four static CSettings values into Configs and marks CSettings initialized;
		// LoadAppSettings copies them back.
		SetConfig(PRICE_UNIT, CSettings.PriceUnit);
		SetConfig(TV_PLAY_URL, CSettings.TvPlayUrl);
		SetConfig(RADIO_PLAY_URL, CSettings.RadioPlayUrl);
		SetConfig(ONDEMAND_PLAY_URL, CSettings.OndemandPlayUrl);
		CSettings.isInitialized = true;
	}
	
	public void SaveServiceCenterInfo(int iServiceCenterID,String sRegulatorSite,String sContentProviderSite,String sAccessProviderSite,String sServiceProviderSite)
	{
		// The id is stored as text; GetServiceCenterID parses it and returns -1 when it is absent.
		SetConfig(this.SERVICE_CENTER_ID, iServiceCenterID+"");
		SetConfig(this.REGULATOR_SITE, sRegulatorSite);
		SetConfig(this.CONTENT_PROVIDER_SITE, sContentProviderSite);
		SetConfig(this.ACCESS_PROVIDER_SITE, sAccessProviderSite);
		SetConfig(this.SERVICE_PROVIDER_SITE, sServiceProviderSite);
	}
	
	public int GetServiceCenterID()
	{
		Table_Configs result = GetConfig(SERVICE_CENTER_ID);
		if(result!=null)
			return Integer.parseInt(result.Value);
		
		return -1;
	}
	
	public String GetRegulatorSite()
	{
		Table_Configs result = GetConfig(REGULATOR_SITE);
		// Concatenating with "" turns a null stored value into the text "null", while a missing
		// key gives "".
		if(result!=null)
			return result.Value + "";
		
		return "";
	}
	
	public String GetContentProviderSite()
	{
		Table_Configs result = GetConfig(CONTENT_PROVIDER_SITE);
		if(result!=null)
			return result.Value + "";
		
		return "";
	}
	
	public String GetAccessProviderSite()
	{
		Table_Configs result = GetConfig(ACCESS_PROVIDER_SITE);
		if(result!=null)
			return result.Value + "";
		
		return "";
	}
	
	public String GetServiceProviderSite()
	{
		Table_Configs result = GetConfig(SERVICE_PROVIDER_SITE);
		if(result!=null)
			return result.Value + "";
		
		return "";
	}

	/**
	 * A missing CompaniesLogoExpireTime entry counts as not expired, and a stored time equal to
	 * now counts as expired.
	 */
	public boolean IsCompaniesLogoExpired()
	{
		boolean isExpired = false;
		Table_Configs result = GetConfig("CompaniesLogoExpireTime");
		if(result!=null)
		{
			long ExTime = Long.parseLong(result.Value);
			if(ExTime <= TimeManager.getTime())
			{
				isExpired = true;
			}
		}
		
		return isExpired;
	}

	/**
	 * Keys never saved leave the matching CSettings field unchanged; the language always comes
	 * from GetAppLang, so it is 2 when unset.
	 */
	public void LoadAppSettings()
	{
		Table_Configs result = GetConfig(PRICE_UNIT);
		if(result!=null)
			CSettings.PriceUnit = result.Value;
			
		result = GetConfig(TV_PLAY_URL);
		if(result!=null)
			CSettings.TvPlayUrl = result.Value;
				
		result = GetConfig(RADIO_PLAY_URL);
		if(result!=null)
			CSettings.RadioPlayUrl = result.Value;
		
		result = GetConfig(ONDEMAND_PLAY_URL);
		if(result!=null)
			CSettings.OndemandPlayUrl = result.Value;
		
		CSettings.CurrentLanguageID = GetAppLang();
		CSettings.isInitialized = true;
	}
	
	//
	// END OF MP
	//
	
	//
	// START OF PLAYLIST AND PLAYITEM
	//
	// PLAY_LIST
	public boolean CreatePlayList(String playListName, String imageName)
	{
		// Inserts a new list with ItemCount 0; GetPlayList and GetAllPlayList count PlayListItem
		// rows to get the item count and do not read this column.
		SQLiteDatabase DB = null;

		try
		{
			DB = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("PlayListName", playListName);
			values.put("ItemCount", 0);
			values.put("ImageName", imageName);
			
			long result = DB.insert("PlayList", null, values);
			if (result > 0)
			{
				return true;
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}

		return false;
	}

	/**
	 * Deletes the list and all its items, then resets Last_Selected_List_ID to -1 if that key
	 * pointed at this list. Returns true once these steps finish without throwing, whether or not
	 * a row matched.
	 */
	public boolean RemovePlayList(int playListID)
	{
		SQLiteDatabase DB = null;
		try
		{
			DB = getWritableDatabase();
			DB.delete("PlayList", "_id = ?", new String[] { String.valueOf(playListID) });
			DB.delete("PlayListItem", "PlayListId = ?", new String[] { String.valueOf(playListID) });
			
			Table_Configs cfg = GetConfig(Last_Selected_List_ID);
			if(cfg!=null)
			{
				int lastPlayListID = Integer.valueOf(cfg.Value);
				if(lastPlayListID == playListID)
				{
					SetConfig(Last_Selected_List_ID, "-1");
				}
			}
			return true;
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}

		return false;
	}

	/**
	 * Returns null when no list matches, including when -1 is passed and no lists exist.
	 */
	public CILPlayList GetPlayList(int playListID)
	{
		CILPlayList playList = null;
		SQLiteDatabase DB = null;
		try
		{
			DB = getReadableDatabase();

			Cursor cursor;
			// -1 selects the most recently created play list
			if(playListID == -1)
			{
				cursor = DB.query("PlayList", null, null, null, null, null, "_id DESC ");
			}
			else
			{
				cursor = DB.query("PlayList", null, "_id = ? ", new String[] { playListID + "" }, null, null, null);
			}
				if (cursor != null)
				{
					if (cursor.moveToFirst())
					{
						playList = new CILPlayList();
						playList.ID = cursor.getInt(cursor.getColumnIndex("_id"));
						playList.NAME = cursor.getString(cursor.getColumnIndex("PlayListName"));
						playList.ImageName = cursor.getString(cursor.getColumnIndex("ImageName"));
						
						// ITEM_COUNT is the number of PlayListItem rows that carry this list's id.
						Cursor cursorItemCount = DB.query("PlayListItem", null, "PlayListId=?", new String[] {playList.ID+""}, null, null, null);
						if (cursorItemCount != null)
						{
							playList.ITEM_COUNT = cursorItemCount.getCount();
						}
					}
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}
		return playList;
	}

	/**
	 * Returns an empty string when the id is not found or the query fails.
	 */
	public String GetPlayListName(int playListID)
	{
		String playListName = "";
		SQLiteDatabase DB = null;
		try
		{
			DB = getReadableDatabase();

			Cursor cursor = DB.query("PlayList", null, "_id = ? ", new String[] { playListID + "" }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
					playListName = cursor.getString(cursor.getColumnIndex("PlayListName"));
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}
		return playListName;
	}

	/**
	 * Lists come in table order, and each one gets its item count from its own PlayListItem query.
	 */
	public ArrayList<CILPlayList> GetAllPlayList()
	{
		ArrayList<CILPlayList> allPlayList = new ArrayList<CILPlayList>();
		SQLiteDatabase DB = null;
		try
		{
			DB = getReadableDatabase();
			Cursor cursor = DB.query("PlayList", null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					CILPlayList playList = new CILPlayList();
					playList.ID = cursor.getInt(cursor.getColumnIndex("_id"));
					playList.NAME = cursor.getString(cursor.getColumnIndex("PlayListName"));
					playList.ImageName =  cursor.getString(cursor.getColumnIndex("ImageName"));
					Cursor cursorItemCount = DB.query("PlayListItem", null, "PlayListId=?", new String[] {playList.ID+""}, null, null, null);
					if (cursorItemCount != null)
					{
						playList.ITEM_COUNT = cursorItemCount.getCount();
					}
					allPlayList.add(playList);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}

		return allPlayList;
	}

	/**
	 * Copies the item's fields into one PlayListItem row under the given list, with ItemOrder
	 * taken from audioItem.Order as passed; nothing checks for duplicates, so adding the same item
	 * twice makes two rows.
	 */
	public boolean AddItemtoPlayList(CILPlayListItem audioItem, int playListID)
	{
		SQLiteDatabase DB = null;
		try
		{
			DB = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("ItemId", audioItem.DetailID);
			values.put("MainContentId", audioItem.MainContentID);
			values.put("PlayListId", playListID);
			values.put("Title", audioItem.Title);
			values.put("Description", audioItem.Description);
			values.put("GUID", audioItem.Guid);
			values.put("Duration", audioItem.lDuration);
			values.put("ViewCount", audioItem.ViewCount);
			values.put("Type", audioItem.Type);
			values.put("ImageID", audioItem.ImageID);
			values.put("ItemOrder", audioItem.Order);
			
			long result = DB.insert("PlayListItem", null, values);
			if (result > 0)
			{
				return true;
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}

		return false;
	}
	
	/**
	 * Returns the largest ItemOrder in PlayListItem, or 0 when there are no rows or the query
	 * throws.
	 */
	public int GetPlayListItemOrder(int playListID)
	{
		int order = 0;
		try
		{
			SQLiteDatabase DB = getReadableDatabase();

			Cursor cursor = DB.query("PlayListItem", new String[] { "ItemOrder" }, null, null, null, null,
					"ItemOrder" + " DESC ");

			if (cursor != null && cursor.moveToFirst())
			{
				order = cursor.getInt(0);
			}
			cursor.close();
	}
	catch (Exception e)
	{
		Log.e(LOG_CLASS_NAME, e.getMessage());
		e.printStackTrace();
		order = 0;
	}
		return order;
	}
	
	/**
	 * Moves the item at index from to index to, in a list sorted by ItemOrder, and shifts the
	 * items in between by one. With orders 1,2,3,4 and from 0, to 2: item 0 takes order 3, and
	 * items 1 and 2 drop to 1 and 2. With from 3, to 1: item 3 takes order 2, and items 2 and 1
	 * rise to 4 and 3. Equal indexes change nothing.
	 */
	public void ChangePlayListItemOrder(ArrayList<CILPlayListItem> listItem,
			int from, int to) {
		SQLiteDatabase DB = null;
		try
		{
			DB = getWritableDatabase();
			// Earlier moves and removals leave the items' in-memory orders stale, so they are read back first.
			for (CILPlayListItem item : listItem)
			{
				Cursor cursor = DB.query("PlayListItem", new String[] { "ItemOrder" }, "_id = ?", new String[] { item._id + "" }, null, null, null);
				if (cursor.moveToFirst())
					item.Order = cursor.getInt(0);
				cursor.close();
			}
			if(from < to)
			{
				ContentValues values = new ContentValues();
				// The target slot's order is read from memory; these updates change only the
				// database, so the loop below still sees the old Order values.
				values.put("ItemOrder", listItem.get(to).Order);
				DB.update("PlayListItem", values, "_id = "
						+ listItem.get(from)._id, null);
				for(int i=from+1;i<=to;i++)
				{
					ContentValues values2 = new ContentValues();
					values2.put("ItemOrder", listItem.get(i).Order-1);
					DB.update("PlayListItem", values2, "_id = "
							+ listItem.get(i)._id, null);
				}
			}
			else if(from > to)
			{
				ContentValues values = new ContentValues();
				values.put("ItemOrder", listItem.get(to).Order);
				DB.update("PlayListItem", values, "_id = "
						+ listItem.get(from)._id, null);
				for(int i=from-1;i>=to;i--)
				{
					ContentValues values2 = new ContentValues();
					values2.put("ItemOrder", listItem.get(i).Order+1);
					DB.update("PlayListItem", values2, "_id = "
							+ listItem.get(i)._id, null);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}
		
	}

	/**
	 * Items of one list sorted by ItemOrder ascending, the order whose indexes
	 * ChangePlayListItemOrder works on.
	 */
	public ArrayList<CILPlayListItem> GetPlayListItem(int playListID)
	{
		ArrayList<CILPlayListItem> PlayListItem = new ArrayList<CILPlayListItem>();
		SQLiteDatabase DB = null;
		try
		{
			DB = getReadableDatabase();

			Cursor cursor = DB.query("PlayListItem", null, "PlayListId = ? ", new String[] { playListID + "" }, null,
					null, "ItemOrder ASC ");
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					CILPlayListItem playListItem = new CILPlayListItem();
					playListItem._id = cursor.getInt(cursor.getColumnIndex("_id"));
					playListItem.MainContentID = cursor.getInt(cursor.getColumnIndex("MainContentId"));
					playListItem.DetailID = cursor.getInt(cursor.getColumnIndex("ItemId"));
					playListItem.lDuration = cursor.getInt(cursor.getColumnIndex("Duration"));
					// The deprecated Date constructor normalises seconds past 59 into minutes and
					// hours, so a duration of 3725 seconds gives a time of day of 01:02:05.
					playListItem.Duration = new Date(0, 0, 0, 0, 0, playListItem.lDuration);
					playListItem.Guid = cursor.getString(cursor.getColumnIndex("GUID"));
					playListItem.ImageID = cursor.getInt(cursor.getColumnIndex("ImageID"));
					playListItem.Title = cursor.getString(cursor.getColumnIndex("Title"));
					playListItem.Description = cursor.getString(cursor.getColumnIndex("Description"));
					playListItem.Type = cursor.getInt(cursor.getColumnIndex("Type"));
					playListItem.ViewCount = cursor.getInt(cursor.getColumnIndex("ViewCount"));
					playListItem.Order = cursor.getInt(cursor.getColumnIndex("ItemOrder"));
					PlayListItem.add(playListItem);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}
		return PlayListItem;
	}
	
	/**
	 * Reorder runs before the delete because it needs the item's row to find its order. With
	 * orders 1,2,3,4 and the item at 2 removed, the items at 3 and 4 become 2 and 3, then the row
	 * is deleted, leaving 1,2,3.
	 */
	public boolean DeleteItemFromPlayList(int playListID,int itemID)
	{
		SQLiteDatabase DB = null;
		try
		{
			DB = getWritableDatabase();	

			ReorderPlayListItem(playListID,itemID);
			
			// The PlayListId condition limits the delete to this list.
			DB.delete("PlayListItem", "PlayListId = ? and _id = ? ", new String[] { playListID + "" ,itemID + "" });
			
			return  true;
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}
		return false;
	}
	
	/**
	 * Finds the removed item's order, then lowers by one every item above it in the same list. If
	 * itemID is not in the list, itemOrder stays 1 and every item above order 1 moves down one.
	 */
	private void ReorderPlayListItem(int playListID,int itemID)
	{
		ArrayList<CILPlayListItem> PlayListItem = new ArrayList<CILPlayListItem>();
		try
		{
			SQLiteDatabase DB =  getWritableDatabase();
			Cursor cursor = DB.query("PlayListItem", null, "PlayListId = ? ", new String[] { playListID + "" }, null,
					null, "ItemOrder ASC ");
			
			int itemOrder = 1;
			
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					CILPlayListItem playListItem = new CILPlayListItem();
					playListItem._id = cursor.getInt(cursor.getColumnIndex("_id"));
					playListItem.Order = cursor.getInt(cursor.getColumnIndex("ItemOrder"));
					if(playListItem._id == itemID)
						itemOrder = playListItem.Order;
					PlayListItem.add(playListItem);
				}
				while (cursor.moveToNext());
				cursor.close();
			}
			
			if (PlayListItem.size() > 0)
			{
				for (CILPlayListItem listItem : PlayListItem)
				{
					if(listItem.Order > itemOrder)
					{
						ContentValues values = new ContentValues();
						values.put("ItemOrder", listItem.Order - 1);
						DB.update("PlayListItem", values, "_id = " + listItem._id, null);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Stored as text; GetLastPlayListId parses it and returns -1 when nothing is stored.
	 */
	public void SaveLastPlayListId(int id)
	{
		SetConfig(Last_Selected_List_ID, id+"");
	}
	
	public int GetLastPlayListId()
	{
		int id;
		Table_Configs conf = GetConfig(Last_Selected_List_ID);
		if(conf!=null)
			id = Integer.parseInt(conf.Value);
		else
			id = -1;
		
		return id;
	}
	//
	// END OF PLAYLIST AND PLAYITEM
	//
	
	
	//
	// START OF Users
	//
	public ArrayList<Table_Users> GetAllUsers()
	{
		// Returns every user row; Activated 1 maps to true and any other value to false.
		ArrayList<Table_Users> Users = new ArrayList<Table_Users>();
		SQLiteDatabase DB = null;
		try
		{
			DB = getReadableDatabase();

			Cursor cursor = DB.query("Users", null, null, null, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						Table_Users User = new Table_Users();
						User.ID = cursor.getInt(cursor.getColumnIndex("_id"));
						User.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
						User.Password = cursor.getString(cursor.getColumnIndex("Pass"));
						User.ServiceID = cursor.getInt(cursor.getColumnIndex("ServiceCenterID"));
						User.IsActive = (cursor.getInt(cursor.getColumnIndex("Activated")) == 1)?true:false;
						Users.add(User);
					}
					while (cursor.moveToNext());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Table_Channel_Cache *****", e.getMessage());
		}
		finally
		{
			CloseDB(DB);
		}

		return Users;
	}
	
	/**
	 * Inserts without checking the name; IsUserExist is the separate check.
	 */
	public boolean AddUser(Table_Users user)
	{
		boolean isSuccessfull = false;
		SQLiteDatabase DB = null;

		try
		{
			DB = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("UserName", user.UserName);
			values.put("Pass", user.Password);
			values.put("ServiceCenterID", user.ServiceID);
			values.put("Activated", user.IsActive == true ? 1 : 0);

			long result = DB.insert("Users", null, values);
			if (result > 0)
			{
				isSuccessfull = true;
			}
		}
		catch (Exception e)
		{
			Log.e("Table_Channel_Cache *****", e.getMessage());
		}
		finally
		{
			CloseDB(DB);
		}

		return isSuccessfull;
	}
	
	/**
	 * Returns true whenever delete completes, even if no row had the id.
	 */
	public boolean DeleteUser(int iUserID)
	{

		SQLiteDatabase DB = null;
		try
		{
			DB = getWritableDatabase();
			DB.delete("Users", "_id = ?", new String[] { iUserID+"" });
			return true;
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}

		return false;
	}
	
	/**
	 * Returns an empty Table_Users, never null, when no row has Activated = 1; if several users
	 * are active, the first row returned is used.
	 */
	public Table_Users GetActiveUser()
	{
		Table_Users ActiveUser = new Table_Users();
		SQLiteDatabase DB = null;
		try
		{
			DB = getReadableDatabase();

			Cursor cursor = DB.query("Users", null, "Activated = 1", null, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					
						ActiveUser.ID = cursor.getInt(cursor.getColumnIndex("_id"));
						ActiveUser.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
						ActiveUser.Password = cursor.getString(cursor.getColumnIndex("Pass"));
						ActiveUser.ServiceID = cursor.getInt(cursor.getColumnIndex("ServiceCenterID"));
						ActiveUser.IsActive = (cursor.getInt(cursor.getColumnIndex("Activated")) == 1)?true:false;
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Table_Channel_Cache *****", e.getMessage());
		}
		finally
		{
			CloseDB(DB);
		}

		return ActiveUser;
	}
	
	/**
	 * Clears Activated on every user before setting it on the chosen id, so at most one user stays
	 * active; an unknown id leaves no user active.
	 */
	public void SetActiveUser(int iUserID)
	{
		SQLiteDatabase DB = null;
		try
		{
			DB = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("Activated", 0);
			DB.update("Users", values,null, null);
			
			// put replaces the 0 stored under the same key, so one ContentValues object serves
			// both updates.
			values.put("Activated", 1);
			DB.update("Users", values, "_id = ?", new String[] { String.valueOf(iUserID) });
		}
		catch (Exception e)
		{
			Log.e(LOG_CLASS_NAME, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			CloseDB(DB);
		}
	}
	
	/**
	 * True when at least one row has exactly this UserName.
	 */
	public boolean IsUserExist(String sUserName)
	{
		boolean bUserExist = false;
		SQLiteDatabase DB = null;
		try
		{
			DB = getReadableDatabase();

			Cursor cursor = DB.query("Users", null, "UserName = ?", new String[] { sUserName }, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
						bUserExist = true;
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Table_Channel_Cache *****", e.getMessage());
		}
		finally
		{
			CloseDB(DB);
		}

		return bUserExist;
	}
	
	/**
	 * Stores "true" or "false"; Locale.US keeps the lower-casing independent of the device locale.
	 */
	public void SetDefaultUser(Boolean isDefault)
	{
		SetConfig(Default_Login_User, isDefault.toString().toLowerCase(Locale.US));
	}
	
	/**
	 * Only the exact text "true" counts; an absent key or any other value gives false.
	 */
	public boolean IsDefaultUserSet()
	{
		Table_Configs def = GetConfig(Default_Login_User);
		if(def!=null)
		{
			if(def.Value.equals("true"))
			{
				return true;
			}
		} 
		return false;
	}
	
	public void SetDefaultServiceProvider(int iServiceProviderID)
	{
		SetConfig(DEFAULT_SERVICE_PROVIDER, String.valueOf(iServiceProviderID));
	}

	/**
	 * Returns -1 when no provider has been saved.
	 */
	public int GetDefaultServiceProvider()
	{
		Table_Configs def = GetConfig(DEFAULT_SERVICE_PROVIDER);
		if(def!=null)
		{
			 return Integer.parseInt(def.Value);
		} 
		return -1;
	}

	/**
	 * Empties the image cache, channel cache, config and timeshift tables, so every config getter
	 * falls back to its default (language 2, ids -1). Playlists, their items and users are kept,
	 * and image files on disk remain; only their LogoCache rows go.
	 */
	public void ResetDB() 
	{
		SQLiteDatabase DB = null;
		try
		{
			DB = getReadableDatabase();

			DB.delete("LogoCache", null, null);			
			DB.delete("ChannelsItemCache", null, null);
			DB.delete("Configs", null, null);
			DB.delete("ChannelsTimeshift", null, null);
		}
		catch (Exception e)
		{
			Log.e("Table_Channel_Cache *****", e.getMessage());
		}
		finally
		{
			CloseDB(DB);
		}
	}
}
