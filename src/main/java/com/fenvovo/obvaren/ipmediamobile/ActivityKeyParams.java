/*
 * Holds the string keys under which values are put into and read from Intent extras and Bundles,
 * grouped by area: channel and category browsing, video-on-demand content, playlists and
 * audio-on-demand playback. Each constant is only a key. The type of the value stored under it is
 * fixed by the code that puts and reads it. A sender and a receiver must use the same constant for
 * a value to arrive.
 */
package com.fenvovo.obvaren.ipmediamobile;

public class ActivityKeyParams {
	public static final String Key_LoadTvChannels = "LoadTvChannels";
	public static final String Key_CategoryID = "CategoryID";
	public static final String Key_ContentID = "ContentID";
	public static final String Key_HistorbarContent = "HSBar";
	public static final String Key_LoadVOD = "LoadVOD";
	public static final String Key_ServiceProvider = "ServiceProvider";
	/**
	 * The key string differs from the constant name, so any code that looks the entry up by
	 * literal must use "BANDWIDTH", not the constant's name.
	 */
	public static final String Key_DownloadMediaQualityLabel = "BANDWIDTH";
	public static final String Key_ChannelID = "ChannelID";
	public static final String Key_ChannelTitle = "ChannelTitle";
	public static final String Key_RecentTimeShiftDate = "RecentTimeShiftDate";
	public static final String Key_ChannelLogoImageID = "ChannelLogoImageID";
	public static final String Key_ChannelCode = "ChannelCode";
	public static final String Key_RadioChannelURL = "RadioChannelURL";
	public static final String Key_LastSelectedPos = "LastSelectedPos";
	/**
	 * BaseActivity.SearchContent stores the trimmed search text under this key when it starts
	 * SearchWindow, so the receiving screen must read it with the same constant.
	 */
	public static final String Key_Search_Value="SearchValue";
	/**
	 * The stored string leaves out the "OD" that the constant name carries.
	 */
	public static final String Key_LastSelectedODCategory = "LastSelectedCategory";
	public static final String Key_TopVisibleItemPosition = "TopVisibleItemPosition";
	
	public static final String Key_VODContentImage = "VODContentImage";
	public static final String Key_VODContentTitle = "VODContentTitle";	
	public static final String Key_VODContentDescription = "VODContentDescription";
	public static final String Key_VODContentDuration = "VODContentDuration";
	public static final String Key_VODContentGUID = "VODContentGUID";
	public static final String Key_VODContentID = "VODContentID";
	
	public static final String Key_VODContentImageID = "VODContentImageID";
	public static final String Key_VODContentDetailID = "VODContentDetailID";
	public static final String Key_VODContentDetailTitle = "VODContentDetailTitle";
	public static final String Key_VODContentRate = "VODContentRate";
	
	public static final String Key_hasCacheChannel = "hasCacheChannel";
	public static final String Key_VODLastPlayedPosition = "VODLastPlayedPosition";
	public static final String Key_VODRecentPlayTime = "VODRecentPlayTime";
	public static final String Key_CanKillPlayService = "CanKillService";
	public static final String Key_IsInPlaying ="IsInPlaying";
	public static final String Key_PlayList_Edit_Mode ="EditMode";
	public static final String Key_PlayList_ID ="PlayListID";
	public static final String Key_PlayList_Name ="PlayListName";
	public static final String Key_PlayList_is_Add_Item="isAddItem";
	
	
	public static final String Key_AODLogoImageName = "AODLogoImageName";
	/**
	 * These three strings drop the AOD prefix the constant names carry, so any other key that uses
	 * the plain word "IsRepeat", "IsShuffle" or "CommandFromUser" addresses the same entry.
	 */
	public static final String Key_AODIsRepeat = "IsRepeat";	
	public static final String Key_AODIsShuffle = "IsShuffle";
	public static final String Key_AODCommandFromUser = "CommandFromUser";	
	public static final String Key_AODPlayBackState="AODPlayBackState";
	public static final String Key_AODPlayLogo = "AODPlayLogo";
	public static final String Key_AODPlayList = "AODPlayList";
	public static final String Key_AODPlayItem = "AODPlayIte,";
	public static final String Key_CurrentPlayListIndex="CurrentPlayListIndex";
	public static final String Key_AODPlayPosition = "AODPlayPosition";
	public static final String Key_AODPlayDuration = "AODPlayDuration";
	public static final String Key_AODisPlaying = "AODisPlaying";	
	/**
	 * Same string as Key_PlayList_ID, so both constants address one entry. Putting values under
	 * both in the same Intent or Bundle keeps only the last one written.
	 */
	public static final String Key_AODPlayListID = "PlayListID";
	/**
	 * Shares its string with Key_PlayList_Name in the same way, so the two constants are
	 * interchangeable as keys.
	 */
	public static final String Key_AODPlayListName = "PlayListName";
	public static final String Key_AODisShowNotification="AODisShowNotification";
	public static final String Key_AODSeekPosition="AODSeekPosition";
	
	public static final String Key_AODPlayContentIntLenght = "AODPlayContentIntLenght";
	public static final String Key_AODPlayContentStringLenght = "AODPlayContentStringLenght";
	public static final String Key_AODPlayContentTitle = "AODPlayContentTitle";
	public static final String Key_AODPlayContentID = "AODPlayContentID";
	public static final String Key_AODisPlayFinished = "AODisPlayFinished";
	public static final String Key_AODItemDescription = "ItemDescription";
	public static final String Key_AODRequesterType = "InfoRequesterType";	

}
