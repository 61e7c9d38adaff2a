package fenvovo.obvaren.ilmenuclient;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILLegalTimes;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILSearchResult;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILSystemInfo;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILTeaser;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILUserMediaAsset;
import fenvovo.obvaren.ilmenuclient.MenusClasses.MediaAssetType;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CILMenuClient
{

	private int m_iPort;
	private String m_sIpAddress;
	private short m_iLangID;
	private byte[] m_byaTOSK;
	private String m_sUserGuid;
	private Socket m_MenuClientSocket;

	public interface DownloadHandler
	{
		public void OnDownloading(long secondsCount, long totalLength);
	}

	/**
	 * Returns the last legal times record received before END_RECORD; if none arrives, Result
	 * keeps its defaults and StartDate is not set.
	 */
	public CILLegalTimes QueryLegalTime(int cityID, long startDate, int cityTimeOffset, int localTimeOffsetToGMT) throws Exception
	{
		boolean exitWhile = false;
		int azanMorning, sunRise, azanMidday, azanAfternoon, sunSet, azanEvening, hagari;
		String sDate = DateTools.GetDate(startDate);
		CILLegalTimes Result = new CILLegalTimes();
		// Every query shares the one socket and key, so requests must not run at the same time;
		// each reads its reply packets until END_RECORD arrives or an error occurs.
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);

		try
		{
			if (!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_LEGAL_TIMES, sDate))
				throw new Exception("Error on send command packet to server!");

			while (!exitWhile)
			{
				PacketFormater.Clear();
				if (!PacketFormater.CapturePacket())
					throw new Exception("Invalid packet or connection closed!");

				// A NOK reply ends the query with the server's two error codes in the message.
				if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
					throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
				else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
					exitWhile = true;
				else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_LEGAL_TIMES.Value())
				{
					// Fields 1..7 carry a one-character prefix before the value; an empty value means -1
					String[] sParts;
					sParts = PacketFormater.m_sRecordData.split("\\^!:");
					if (sParts.length < 8)
						throw new Exception("Invalid Value Captured!");

					// Start date is truncated to midnight of the requested day
					Date dtToday = new Date(startDate);
					dtToday.setHours(0);
					dtToday.setMinutes(0);
					dtToday.setSeconds(0);
					startDate = dtToday.getTime();
					Result.StartDate = startDate;
					Result.CityTimeOffset = cityTimeOffset;
					Result.GMTLocalTimeOffset = localTimeOffsetToGMT;

					// A field of one character holds only its prefix, so an empty value maps to -1
					// and the caller can tell a missing time from zero.
					if (sParts[1].length() > 1)
						azanMorning = Integer.parseInt(sParts[1].substring(1));
					else
						azanMorning = -1;

					if (sParts[2].length() > 1)
						sunRise = Integer.parseInt(sParts[2].substring(1));
					else
						sunRise = -1;

					if (sParts[3].length() > 1)
						azanMidday = Integer.parseInt(sParts[3].substring(1));
					else
						azanMidday = -1;

					if (sParts[4].length() > 1)
						azanAfternoon = Integer.parseInt(sParts[4].substring(1));
					else
						azanAfternoon = -1;

					if (sParts[5].length() > 1)
						sunSet = Integer.parseInt(sParts[5].substring(1));
					else
						sunSet = -1;

					if (sParts[6].length() > 1)
						azanEvening = Integer.parseInt(sParts[6].substring(1));
					else
						azanEvening = -1;

					if (sParts[7].length() > 1)
						hagari = Integer.parseInt(sParts[7].substring(1));
					else
						hagari = -1;

					// SetValues takes the times in a different order from the record, with
					// morning, midday, afternoon and evening first, then sunrise, sunset and
					// hagari.
					Result.SetValues(azanMorning, azanMidday, azanAfternoon, azanEvening, sunRise, sunSet, hagari);
				}
				else
					throw new Exception("Invalid packet or connection closed!");
			}
		}
		catch (Exception ex)
		{
			// Every failure, including a parse error, is rethrown as a plain Exception with the
			// server address and port added, and the original exception type is dropped.
			throw new Exception(ex.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
		}
		return Result;
	}

	/**
	 * Returns false when the server answers NOK and true on OK; any other reply, or a failed send
	 * or read, throws instead.
	 */
	public boolean SendMediaRate(int MediaID, int MediaDetailID, int RateCount, boolean IsVideoMedia) throws Exception
	{
		boolean Result = false;
		boolean exitWhile = false;
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);

		try
		{
			if (!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_SET_RATE, MediaID, MediaDetailID, RateCount, IsVideoMedia))
				throw new Exception("Error on send command packet to server!");

			while (!exitWhile)
			{
				PacketFormater.Clear();
				if (!PacketFormater.CapturePacket())
					throw new Exception("Invalid packet or connection closed!");

				if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
				{
					exitWhile = true;
					Result = false;
				}
				else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_OK.Value())
				{
					exitWhile = true;
					Result = true;
				}
				else
					throw new Exception("Invalid packet or connection closed!");
			}
		}
		catch (Exception ex)
		{
			throw new Exception(ex.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
		}

		return Result;
	}

	/**
	 * The date scope is sent as given, in seconds, together with the current language id; one
	 * CILUserMediaAsset is added for each result record, in the order received.
	 */
	public ArrayList<CILUserMediaAsset> QueryUserMediaAsset(long StartDateScopeInSec, long EndDateScopeInSec) throws Exception
	{
		boolean exitWhile = false;
		ArrayList<CILUserMediaAsset> UserMediaAssetList = new ArrayList<>();
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
		try
		{
			if (!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_USER_ASSET, m_iLangID, StartDateScopeInSec, EndDateScopeInSec))
				throw new Exception("Error on send command packet to server!");
			while (!exitWhile)
			{
				PacketFormater.Clear();
				if (!PacketFormater.CapturePacket())
					throw new Exception("Invalid packet or connection closed!");

				if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
					throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
				else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
					exitWhile = true;
				else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_USER_ASSET.Value())
				{
					// Record: content title, detail title, buy date, expire date, content id, detail id, asset type ("a" = audio)
					String[] sParts;
					sParts = PacketFormater.m_sRecordData.split("\\^!:");
					if (sParts.length < 7)
						throw new Exception("Invalid Value Captured!");

					CILUserMediaAsset UserMediaAsset = new CILUserMediaAsset();
					UserMediaAsset.ContentTitle = sParts[0];
					// The first field has no prefix, while the title, the dates, the ids and the
					// type each drop their first character.
					UserMediaAsset.DetailTitle = sParts[1].substring(1);
					UserMediaAsset.BuyDate = DateTools.ConvertStringDateTimeToDate(sParts[2].substring(1)).getTime();
					UserMediaAsset.ExpireDate = DateTools.ConvertStringDateTimeToDate(sParts[3].substring(1)).getTime();
					// An empty id maps to 0.
					UserMediaAsset.ContentID = (sParts[4].length() > 1 ? Integer.parseInt(sParts[4].substring(1)) : 0);
					UserMediaAsset.DetailID = (sParts[5].length() > 1 ? Integer.parseInt(sParts[5].substring(1)) : 0);
					// Only "a" in either case marks audio; any other value, including an empty
					// one, is treated as video.
					UserMediaAsset.AssetType = ((sParts[6].substring(1).toLowerCase(Locale.US).equals("a")) ? MediaAssetType.AUDIO : MediaAssetType.VIDEO);

					UserMediaAssetList.add(UserMediaAsset);
				}
				else
					throw new Exception("Invalid packet or connection closed!");
			}
		}
		catch (Exception ex)
		{
			throw new Exception(ex.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
		}
		return UserMediaAssetList;
	}

	public CILSystemInfo QueryServerTime() throws Exception
	{
		boolean exitWhile = false;
		CILSystemInfo Result = new CILSystemInfo();
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
		try
		{
			if (!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_SERVER_TIME))
				throw new Exception("Error on send command packet to server!");
			while (!exitWhile)
			{
				PacketFormater.Clear();
				if (!PacketFormater.CapturePacket())
					throw new Exception("Invalid packet or connection closed!");

				if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
					throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
				else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
					exitWhile = true;
				else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_TIME.Value())
				{
					// Record starts with yyyyMMddHHmmss, optionally followed by ",summerBegin,summerEnd,summerOffset,normalOffset"
					int year = Integer.parseInt(PacketFormater.m_sRecordData.substring(0, 4));
					int month = Integer.parseInt(PacketFormater.m_sRecordData.substring(4, 6));
					int day = Integer.parseInt(PacketFormater.m_sRecordData.substring(6, 8));
					int hour = Integer.parseInt(PacketFormater.m_sRecordData.substring(8, 10));
					int minute = Integer.parseInt(PacketFormater.m_sRecordData.substring(10, 12));
					int second = Integer.parseInt(PacketFormater.m_sRecordData.substring(12, 14));
					// Date takes the year minus 1900 and a zero-based month, so "20240321..."
					// becomes year 124, month 2.
					Result.date = new Date(year - 1900, month-1, day, hour, minute, second);

					// The comma-separated tail is read only when all four extra values are
					// present; with fewer, the summer and offset fields of Result keep their
					// defaults.
					String[] parts = PacketFormater.m_sRecordData.split(",");
					if (parts != null && parts.length >= 5)
					{
						// The summer dates carry no year of their own and take the year of the
						// server time, so a server time of 2024... with a summer begin of
						// "0321000000" gives 21 March of that year at midnight.
						year -= 1900;
						String datetime = parts[1];
						month = Integer.parseInt(datetime.substring(0, 2));
						day = Integer.parseInt(datetime.substring(2, 4));
						hour = Integer.parseInt(datetime.substring(4, 6));
						minute = Integer.parseInt(datetime.substring(6, 8));
						second = Integer.parseInt(datetime.substring(8, 10));
						Result.SummerBeginTime = new Date(year, month-1, day, hour, minute, second).getTime();

						datetime = parts[2];
						month = Integer.parseInt(datetime.substring(0, 2));
						day = Integer.parseInt(datetime.substring(2, 4));
						hour = Integer.parseInt(datetime.substring(4, 6));
						minute = Integer.parseInt(datetime.substring(6, 8));
						second = Integer.parseInt(datetime.substring(8, 10));
						Result.SummerEndTime = new Date(year, month-1, day, hour, minute, second).getTime();

						Result.SummerLocalTimeOffset = Integer.parseInt(parts[3]);
						Result.NormalLocalTimeOffset = Integer.parseInt(parts[4]);
					}
				}
				else
				{
					throw new Exception("Invalid packet or connection closed!");
				}
			}
		}
		catch (Exception ex)
		{
			throw new Exception(ex.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
		}
		return Result;
	}

	public ArrayList<CILTeaser> QueryContentAdvertize(int MediaID) throws Exception
	{
		boolean exitWhile = false;
		ArrayList<CILTeaser> TeasersList = new ArrayList<>();
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
		try
		{
			if (!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_CONTENT_ADVERTIZE, m_iLangID, MediaID))
				throw new Exception("Error on send command packet to server!");
			while (!exitWhile)
			{
				PacketFormater.Clear();
				if (!PacketFormater.CapturePacket())
					throw new Exception("Invalid packet or connection closed!");

				if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
					throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
				if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
					exitWhile = true;
				else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_CONTENT_ADVERTIZE_LIST.Value())
				{
					String[] sParts, TeaserFields;
					sParts = PacketFormater.m_sRecordData.split("\\^!:");
					// An empty record is skipped and the loop waits for the next packet instead of
					// failing.
					if (sParts == null || sParts.length <= 0)
						continue;

					String sTeaserItem;
					CILTeaser teaser;
					for (int iIndex = 0; iIndex < sParts.length; iIndex++)
					{
						// Empty items, such as the piece left by a trailing separator, are skipped
						// so they do not add an empty teaser.
						if (sParts[iIndex].length() <= 0)
							continue;
						// Every item after the first carries a one-character prefix
						if (iIndex == 0)
							sTeaserItem = sParts[iIndex];
						else
							sTeaserItem = sParts[iIndex].substring(1);

						// Each teaser item is a guid and a type joined by "@^<"; the type carries
						// a one-character prefix of its own.
						TeaserFields = sTeaserItem.split("@\\^<");
						teaser = new CILTeaser();
						teaser.Guid = TeaserFields[0];
						teaser.TeaserType = Integer.parseInt(TeaserFields[1].substring(1));
						TeasersList.add(teaser);
					}
				}
				else
					throw new Exception("Invalid packet or connection closed!");
			}
		}
		catch (Exception ex)
		{
			throw new Exception(ex.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
		}
		return TeasersList;
	}

	/**
	 * Same reply rules as SendMediaRate: NOK gives false and OK gives true, and any other reply
	 * throws.
	 */
	public boolean SubmitPlayedVideo(String MediaGuid) throws Exception
	{
		boolean Result = false;
		boolean exitWhile = false;
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);

		try
		{
			if (!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_SUBMIT_PLAYED_TIZER, MediaGuid))
				throw new Exception("Error on send command packet to server!");

			while (!exitWhile)
			{
				PacketFormater.Clear();
				if (!PacketFormater.CapturePacket())
					throw new Exception("Invalid packet or connection closed!");

				if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
				{
					exitWhile = true;
					Result = false;
				}
				else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_OK.Value())
				{
					exitWhile = true;
					Result = true;
				}
				else
					throw new Exception("Invalid packet or connection closed!");
			}
		}
		catch (Exception ex)
		{
			throw new Exception(ex.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
		}

		return Result;
	}

	public ArrayList<CILSearchResult> QuerySearchByContentTitle(String sSearchValue) throws Exception
	{
		boolean exitWhile = false;
		ArrayList<CILSearchResult> SearchResults = new ArrayList<>();
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
		try
		{
			// Search uses its own send routine for the search text; the replies are read in the
			// same way as the other queries.
			if (!PacketFormater.SendSearchCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_SEARCH_CONTENT_BY_TITLE, m_iLangID, sSearchValue))
				throw new Exception("Error on send command packet to server!");

			while (!exitWhile)
			{
				PacketFormater.Clear();
				if (!PacketFormater.CapturePacket())
					throw new Exception("Invalid packet or connection closed!");

				if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
					throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
				else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
					exitWhile = true;
				else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_SEARCH_CONTENT_BY_TITLE.Value())
				{
					// Record: id, title, type, detail count, duration in seconds, rate, image list, is-video flag
					String[] sParts, sPartsImages;
					CILSearchResult content;
					sParts = PacketFormater.m_sRecordData.split("\\^!:");
					if (sParts.length < 8)
						throw new Exception("Invalid Value Captured!");

					content = new CILSearchResult();
					// The id is the first field and has no prefix, unlike every field after it.
					content.ID = Integer.parseInt(sParts[0]);
					content.Title = sParts[1].substring(1);
					content.ContentType = (sParts[2].length() > 1) ? Integer.parseInt(sParts[2].substring(1)) : 0;
					content.DetailCount = (sParts[3].length() > 1) ? Integer.parseInt(sParts[3].substring(1)) : 0;
					int iDurationSec = (sParts[4].length() > 1) ? Integer.parseInt(sParts[4].substring(1)) : 0;
					// Duration is packed into a Date built from year 0, month 0, day 0, so only
					// its hour, minute and second fields carry meaning; a positive count is
					// reduced by one second first, so 90 becomes 0:01:29, and zero or an empty
					// field gives 0:00:00.
					content.Duration = new Date(0, 0, 0, 0, 0, (iDurationSec > 0) ? (iDurationSec-1) : 0);
					// The server sends the rate on a doubled scale, so "x7" becomes 3.5; an empty
					// field gives 0.
					content.Ranking = (sParts[5].length() > 1) ? (Float.parseFloat(sParts[5].substring(1)) / 2) : 0;

					// Image ids are joined by "@^<", and every id after the first carries a
					// one-character prefix, so "x12@^<y34" yields 12 and 34.
					sPartsImages = sParts[6].substring(1).split("@\\^<");
					// Splitting an empty string still yields one element, so the list length alone
					// cannot tell an empty field; Images is left unset when the field holds only
					// its prefix.
					if ((sPartsImages.length > 0) && (sParts[6].substring(1).length() > 0))
					{
						content.Images = new int[sPartsImages.length];
						for (int iIndex = 0; iIndex < sPartsImages.length; iIndex++)
						{
							String s;
							if (iIndex > 0)
								s = sPartsImages[iIndex].substring(1);
							else
								s = sPartsImages[iIndex];
							content.Images[iIndex] = Integer.parseInt(s);
						}
					}
					// Only the exact text "1" after the prefix marks a video; a missing value or
					// any other value gives false.
					content.IsVideo = ((sParts[7].length() > 1) && sParts[7].substring(1).equals("1"));

					SearchResults.add(content);
				}
			}
		}
		catch (Exception ex)
		{
			throw new Exception(ex.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
		}

		return SearchResults;
	}
}
