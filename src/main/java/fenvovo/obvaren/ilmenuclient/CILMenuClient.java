package fenvovo.obvaren.ilmenuclient;
import android.util.Log;
import fenvovo.obvaren.ilmenuclient.MenuEnums.ILMNU_COMMAND;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILFeature;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaContentCategory;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILVideoContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILVideoContentDetail;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;

public class CILMenuClient
{
	//----------------------------------------------------------------------------------------------

	public interface DownloadHandler
	{
		public void OnDownloading(long lDownloaded,long lTotal);
	}
	
	//----------------------------------------------------------------------------------------------

	private final static int DATE_BASE_YEAR=1900;
	
	private final static int TOSK_BYTES_SIZE=16;
	
	private final static String FIELD_SEPERATOR_1="\\^!:";
	
	private final static String FIELD_SEPERATOR_2="@\\^<";
	
	private final static String FIELD_SEPERATOR_3="~\\|&";
	
	private final static int MILLIS_IN_A_SEC=1000;
	
	private final static int SOCKET_CONNECTION_TIMEOUT=10000;
	
	private final static int SOCKET_SEND_RECIEVE_TIMEOUT=10000;
	
	private int m_iPort;
	
	private byte[] m_byaTOSK;
	
	private String m_sIpAddress;
	
	private Socket m_MenuClientSocket;

	private String m_sUserGuid;
	
	private short m_iLangID;

	private String m_sUserName;
	
	private String m_sUserPass;
	
	private int m_iSocketConnectTimeout = 10000;
	
	private int m_iSocketSendReceiveTimeout = 10000;

	private boolean m_bKeepAliveConnection = true;
	
	//----------------------------------------------------------------------------------------------
	
	public DownloadHandler DownloadEvent ;
	
	//----------------------------------------------------------------------------------------------

	public CILMenuClient()
	{
	}
	
	//----------------------------------------------------------------------------------------------

	public CILMenuClient(int iConnectTimout, int iSendReceiveTimeout)
	{
		m_iSocketConnectTimeout = iConnectTimout;
		m_iSocketSendReceiveTimeout = iSendReceiveTimeout;
		// The timed constructor also turns TCP keep-alive off, while the default constructor keeps
		// it on with 10-second timeouts.
		m_bKeepAliveConnection = false;
	}

	//----------------------------------------------------------------------------------------------

	public boolean Connect(String sAddress, int iPort, String sUserGuid, int iLangID, String sUserName,String sUserPass)
	{
		boolean bConnected = true;
		
		try 
		{
			// A fresh random key is made on every connect, before the socket opens. The packet
			// commander is given this key, so it must exist before SendTOSKCommand runs.
			GenerateTOSK();
			
			m_sIpAddress = sAddress;
			
			m_iPort = iPort;
			
			m_sUserGuid = sUserGuid;
			
			// The language id is narrowed to short, so values outside -32768..32767 wrap.
			m_iLangID = (short)iLangID;
			
			m_sUserName = sUserName;
			
			m_sUserPass = sUserPass;
			
			m_MenuClientSocket = new Socket();
			
			// A connection timeout is given here because the plain constructor would otherwise
			// block indefinitely on an unreachable host.
			m_MenuClientSocket.connect( new InetSocketAddress(sAddress,iPort), m_iSocketConnectTimeout );
			
			// Reads block at most this long; a slow server makes CapturePacket fail rather than
			// hang.
			m_MenuClientSocket.setSoTimeout(m_iSocketSendReceiveTimeout);
			
			m_MenuClientSocket.setKeepAlive(m_bKeepAliveConnection);
						
			// The key exchange must succeed before any query. Any exception here, including a
			// server NOK, drops into the catch, which closes the socket, so Connect returns false
			// with no half-open connection.
			SendTOSKCommand();
		} 
		catch (Exception e) 
		{
			Disconnect();

			bConnected = false;
			
			Log.e("CILMenuClient:Connect()", "Address:"+ sAddress + " ## Port:" + iPort + " ## Message:" + e.getMessage());
			
			e.printStackTrace();
		}
		
		return bConnected;
	}
	
	//----------------------------------------------------------------------------------------------

	private void SendTOSKCommand() throws Exception 
	{
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket,m_byaTOSK);
		
		// The key handshake only accepts an OK reply. NOK and any other command code are both
		// treated as failure.
		if ( PacketFormater.SendTOSKCommand(m_sUserGuid) == false )
		{
			throw new Exception("Error on send command packet to server!");
		}
		
		PacketFormater.Clear();

		if ( PacketFormater.CapturePacket() == false)
		{
			throw new Exception("Invalid packet or connection closed!");
		}
		
		if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
		{
			throw new Exception("TOSK Send Failed!");
		}
		else if ( PacketFormater.m_byMnuCommand != ILMNU_COMMAND.ILMNU_COMMAND_OK.Value())
		{
			throw new Exception("Invalid packet or connection closed!");
		}
	}

	//----------------------------------------------------------------------------------------------

	private void GenerateTOSK() 
	{
		m_byaTOSK = new byte[TOSK_BYTES_SIZE];
		SecureRandom rnd = new SecureRandom();
		rnd.nextBytes(m_byaTOSK);
	}

	//----------------------------------------------------------------------------------------------

	public boolean Disconnect()
	{
		try 
		{
			if (m_MenuClientSocket != null )
			{
				// Shutting down each direction separately lets one failing without skipping the
				// other or the close.
				if ( m_MenuClientSocket.isConnected() )
				{
					try 
					{
						m_MenuClientSocket.shutdownOutput();
					}
					catch (Exception e)	{
						e.printStackTrace();
					}
					try 
					{
						m_MenuClientSocket.shutdownInput();
					}
					catch (Exception e)	{
						e.printStackTrace();
					}
				}
					
				try 
				{
					m_MenuClientSocket.close();
				}
				catch (Exception e)	{
					e.printStackTrace();
				}
				
				// The field is cleared even if close threw, so a later Connect always starts with
				// a new socket.
				m_MenuClientSocket = null;
			}
			
			return true;
		} 
		catch (Exception e)
		{
			try 
			{
				Log.e("CILMenuClient:Disconnect()", " Message:" + e.getMessage());
				
				e.printStackTrace();
				
				if ( m_MenuClientSocket != null )
				{
					if( !m_MenuClientSocket.isClosed() )
					{
						m_MenuClientSocket.close();
					}
				}
				
				m_MenuClientSocket = null;
			}
			catch (IOException e1) 
			{
				e1.printStackTrace();
				
				m_MenuClientSocket = null;
			}
			
			return false;
		}
	}
	
	public boolean IsConnected()
	{
		boolean bConnected = false;
		
		try 
		{
			if (m_MenuClientSocket != null )
			{
				// isConnected stays true after the peer closes the connection; only Disconnect,
				// which nulls the socket, makes this return false.
				bConnected = m_MenuClientSocket.isConnected();
			}
		}
		catch (Exception e) {
		}
		
		return bConnected;
	}
	
	public ArrayList<CILMediaContent> QueryVideoGroups(int iParentCategoryID) throws Exception 
	{
		boolean bExitWhile = false;
		
		ArrayList<CILMediaContent> VideoCategoryList = new ArrayList<CILMediaContent>();
		
		// Each query builds a new commander on the current socket, so calling a query before
		// Connect or after Disconnect passes a null socket.
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket,m_byaTOSK);
		
		try
		{
			if ( PacketFormater.SendCommand(m_sUserGuid,ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_GROUPS,m_iLangID,iParentCategoryID) == false )
			{
				throw new Exception("Error on send command packet to server!");
			}
			
			// The server streams one record per packet until END_RECORD. Any other command code
			// aborts the whole query, and so does an error reply, so partial lists are never
			// returned.
			while(!bExitWhile)
			{
				PacketFormater.Clear();

				if ( PacketFormater.CapturePacket() == false)
				{
					throw new Exception("Invalid packet or connection closed!");
				}
				
				if ( PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
				{
					throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
				}
				else if ( PacketFormater.m_byMnuCommand == ILMNU_COMMAND.END_RECORD.Value())
				{
					bExitWhile=true;
				}
				else if ( PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_GROUP.Value())
				{
					String[] sParts = PacketFormater.m_sRecordData.split(FIELD_SEPERATOR_1);
					
					if (sParts.length < 5)
					{
						throw new Exception("Invalid Value Captured!");
					}
					else
					{
						CILMediaContentCategory cat = new CILMediaContentCategory();
						cat.ID			= Integer.parseInt(sParts[0]);
						// Every field after the first keeps one leading character that split
						// leaves in place, so substring(1) strips it. The separators are regular
						// expressions with escaped metacharacters, so "\\^!:" matches the literal
						// text "^!:".
						cat.Title		= sParts[1].substring(1);
						cat.Url 		= sParts[2].substring(1);
						// A field of length 1 holds only the leading character and no digits, so
						// -1 marks a missing image.
						cat.ImageID		= ( sParts[3].length() > 1 )? Integer.parseInt(sParts[3].substring(1)) : -1;
						
						// With six or more fields, index 4 is a page key and the count moves to
						// index 5. Otherwise index 4 holds the count. The count is hexadecimal,
						// e.g. "xff" parses as 255.
						if (sParts.length >= 6)
						{
							cat.PageKey = sParts[4].substring(1);
							cat.SubItemsCount = Integer.parseInt(sParts[5].substring(1),16);
						}
						else
						{
							cat.SubItemsCount = Integer.parseInt(sParts[4].substring(1),16);
						}
						
						cat.Tag = "video";
						
						VideoCategoryList.add(cat);
					}						
				}
				else if ( PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_ITEMS.Value())
				{
					String[] sParts = PacketFormater.m_sRecordData.split(FIELD_SEPERATOR_1);
					
					if (sParts.length < 2)
					{
						throw new Exception("Invalid Value Captured!");
					}
					else
					{
						CILMediaContent content = new CILMediaContent();
						content.ID		= Integer.parseInt( sParts[0] );
						content.Title	= sParts[1].substring(1);
						content.Tag 	= "video";
						
						VideoCategoryList.add(content);
					}
				}
				else
				{
					throw new Exception("Invalid packet or connection closed!");
				}
			}
			
			return VideoCategoryList;
		}
		catch (Exception e)
		{
			// Every failure is rethrown as a plain Exception carrying only the message plus the
			// endpoint. The original exception type and stack are lost, and the socket is left
			// open.
			throw new Exception(e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort );
		}
	}

	public CILVideoContent QueryVideoContentDetail(int iVideoContentID) throws Exception 
	{
		boolean bExitWhile = false;
		
		CILVideoContent VideoContent = new CILVideoContent(); 
		
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket,m_byaTOSK);
		
		try
		{
			if ( PacketFormater.SendCommand(m_sUserGuid,ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_CONTENT_DETAIL,m_iLangID,iVideoContentID) == false)
			{
				throw new Exception("Error on send command packet to server!");
			}
			
			while(!bExitWhile)
			{
				PacketFormater.Clear();

				if ( PacketFormater.CapturePacket()==false)
				{
					throw new Exception("Invalid packet or connection closed!");
				}
				
				if ( PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
				{
					throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
				}
				else if ( PacketFormater.m_byMnuCommand == ILMNU_COMMAND.END_RECORD.Value())
				{
					bExitWhile=true;
				}
				else if ( PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_CONTENT_DETAIL.Value())
				{
					String[] sParts			= PacketFormater.m_sRecordData.split(FIELD_SEPERATOR_1);
					
					if (sParts.length < 8)
					{
						throw new Exception("Invalid Value Captured!");
					}
					else
					{
						String[] sLangPart;
						
						CILVideoContentDetail vContentDetail = new CILVideoContentDetail();
						
						// *****************************************************************
						// Get Detail ID
						// *****************************************************************
						vContentDetail.DetailID	= Integer.parseInt( sParts[0] );
						
						// *****************************************************************
						// Get Detail Type
						// *****************************************************************
						vContentDetail.Type	= Integer.parseInt( sParts[1].substring(1) );
						
						// *****************************************************************
						// Get Detail File Name
						// *****************************************************************
						vContentDetail.Guid = sParts[2].substring(1);
						
						// *****************************************************************
						// Get Detail Title
						// *****************************************************************
						vContentDetail.Title = sParts[3].substring(1);
						
						// *****************************************************************
						// Get Detail Image Ids
						// *****************************************************************
						String[] sPartsImages		= sParts[4].substring(1).split(FIELD_SEPERATOR_2);
						
						// splitting an empty string still gives one empty element, so the length
						// check on the raw field is what keeps ImagesID unset (not an empty array)
						// when no images are sent.
						if (sPartsImages != null && sPartsImages.length > 0 && sParts[4].length() > 1 )
						{
							vContentDetail.ImagesID = new int[sPartsImages.length];
							
							for (int iIndex=0; iIndex<sPartsImages.length; iIndex++)
							{
								// The first sub-item has no leading character to strip, but later
								// ones do, because the inner separator is followed by one extra
								// character just as the outer one is.
								String sID = (iIndex > 0) ? sPartsImages[iIndex].substring(1) : sPartsImages[iIndex] ;
												
								vContentDetail.ImagesID[iIndex] = Integer.parseInt(sID);
							}
						}
						
						// *****************************************************************
						// Get Detail Subtitles Languages
						// *****************************************************************
						if ( sParts[5].length() > 1 )
						{
							sLangPart		= sParts[5].substring(1).split(FIELD_SEPERATOR_2);
							
							if (sLangPart != null && sLangPart.length > 0)
							{
								for (int iIndex=0; iIndex<sLangPart.length; iIndex++)
								{
									String sLang = (iIndex > 0) ? sLangPart[iIndex].substring(1) : sLangPart[iIndex] ;
												
									vContentDetail.SubtitleLanguageList.add( Integer.parseInt(sLang) );
								}
							}
						}

						// *****************************************************************
						// Get Detail Audio Languages
						// *****************************************************************
						if ( sParts[6].length() > 1 )
						{
							sLangPart		= sParts[6].substring(1).split(FIELD_SEPERATOR_2);
							
							if (sLangPart != null && sLangPart.length > 0)
							{
								for (int iIndex=0; iIndex<sLangPart.length; iIndex++)
								{
									String sLang = (iIndex > 0) ? sLangPart[iIndex].substring(1) : sLangPart[iIndex] ;
												
									vContentDetail.AudioLanguageList.add( Integer.parseInt(sLang) );
								}
							}
						}
						
						// *****************************************************************
						// Get Detail Duration
						// *****************************************************************
						int DurationSec = (sParts[7].length() > 1) ? Integer.parseInt(sParts[7].substring(1)) : 0 ;
						// Deprecated Date(year, month, day, ...) counts years from DATE_BASE_YEAR,
						// and day 0 rolls back to the last day of the previous month, so the value
						// works only as a time-of-day holder. The seconds field overflows into
						// minutes and hours, e.g. 3725 becomes 3724 seconds, which reads as
						// 01:02:04. Only the time fields are meaningful; a duration of a day or
						// more spills into the date part.
						vContentDetail.Duration = new Date(0, 0, 0, 0, 0, (DurationSec > 0) ? DurationSec-1 : 0);
						
						// Season, episode and their titles arrive together, so fewer than twelve
						// fields leaves all four at their defaults. View count (13) and
						// description (14) are each optional on top of that, in order.
						if ( sParts.length >= 12 )
						{
							// *****************************************************************
							// Get Detail Season
							// *****************************************************************
							vContentDetail.Season = ( sParts[8].length() > 1 ) ? Integer.parseInt(sParts[8].substring(1)) : 0;
							
							// *****************************************************************
							// Get Detail Episode
							// *****************************************************************
							vContentDetail.Episode = ( sParts[9].length() > 1 ) ? Integer.parseInt(sParts[9].substring(1)) : 0;
							
							// *****************************************************************
							// Get Detail Season Title
							// *****************************************************************
							vContentDetail.SeasonTitle = sParts[10].substring(1);

							// *****************************************************************
							// Get Detail Episode Title
							// *****************************************************************
							vContentDetail.EpisodeTitle = sParts[11].substring(1);

							if ( sParts.length >= 13 )
							{
								// *****************************************************************
								// Get Detail View Count
								// *****************************************************************
								vContentDetail.ViewCount = ( sParts[12].length() > 1 ) ? Integer.parseInt(sParts[12].substring(1)) : 0;

								if ( sParts.length >= 14 )
								{
									// *****************************************************************
									// Get Detail Description
									// *****************************************************************
									vContentDetail.Description = sParts[13].substring(1);
								}
							}
						}
						
						// *****************************************************************
						// Add detail to list
						// *****************************************************************
						VideoContent.Details.add(vContentDetail);
					}
				}
				else if ( PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_INFO.Value())
				{
					String[] sParts			= PacketFormater.m_sRecordData.split(FIELD_SEPERATOR_1);
					
					if (sParts.length < 12)
					{
						throw new Exception("Invalid Value Captured!");
					}
					else
					{
						// *****************************************************************
						// Get Content ID
						// *****************************************************************
						VideoContent.Info.ID = Integer.parseInt( sParts[0] );
						
						// *****************************************************************
						// Get Content Title
						// *****************************************************************
						VideoContent.Info.Title = sParts[1].substring(1);
						
						// *****************************************************************
						// Get Content Ranking
						// *****************************************************************
						VideoContent.Info.Ranking = (sParts[2].length() > 1) ? Float.parseFloat(sParts[2].substring(1)) / 2 : 0.0f;

						// *****************************************************************
						// Get Content Description
						// *****************************************************************
						VideoContent.Info.Description = sParts[3].substring(1);
						
						// *****************************************************************
						// Get Content Images IDs
						// *****************************************************************
						String[] sPartsImages = sParts[4].substring(1).split(FIELD_SEPERATOR_2);
						
						// This check is equivalent to the detail version's sParts[4].length() > 1:
						// an empty field leaves Images untouched.
						if (sPartsImages != null && sPartsImages.length > 0 && sParts[4].substring(1).length() > 0)
						{
							VideoContent.Info.Images = new int[sPartsImages.length];
							
							for (int iIndex=0; iIndex<sPartsImages.length; iIndex++)
							{
								String sID = (iIndex > 0) ? sPartsImages[iIndex].substring(1) : sPartsImages[iIndex] ;
												
								VideoContent.Info.Images[iIndex] = Integer.parseInt(sID);
							}
						}

						// *****************************************************************
						// Get Content Features
						// *****************************************************************
						String[] sPartsSubRecords = sParts[5].substring(1).split(FIELD_SEPERATOR_2);
						
						if (sPartsSubRecords != null && sPartsSubRecords.length > 0 && sParts[5].length() > 1)
						{
							ArrayList<CILFeature> FeaturesList = new ArrayList<CILFeature>();
							
							for (int iIndex=0; iIndex<sPartsSubRecords.length; iIndex++)
							{
								String sRecordFields = (iIndex > 0) ? sPartsSubRecords[iIndex].substring(1) : sPartsSubRecords[iIndex] ;
												
								String[] sPartsSubRecordFields = sRecordFields.split(FIELD_SEPERATOR_3);
								
								// Feature sub-records with fewer than four fields are skipped
								// silently, whereas a short top-level record throws.
								if ( sPartsSubRecordFields != null && sPartsSubRecordFields.length >= 4 )
								{
									CILFeature FeatureItem = new CILFeature();
									
									FeatureItem.ID = Integer.parseInt(sPartsSubRecordFields[0]);
									FeatureItem.ImageID = (sPartsSubRecordFields[1].length() > 1) ? Integer.parseInt(sPartsSubRecordFields[1].substring(1)) : -1;
									FeatureItem.Title = sPartsSubRecordFields[2].substring(1);
									FeatureItem.Url = sPartsSubRecordFields[3].substring(1);
									
									FeaturesList.add(FeatureItem);
								}
							}
							
							VideoContent.Info.Features = FeaturesList;						
						}

						// *****************************************************************
						// Get Content Subjects
						// *****************************************************************
						sPartsSubRecords = sParts[6].substring(1).split(FIELD_SEPERATOR_2);
						
						if (sPartsSubRecords != null && sPartsSubRecords.length > 0 && sParts[6].length() > 1)
						{
							ArrayList<String> SubjectsList = new ArrayList<String>();
							
							for (int iIndex=0; iIndex<sPartsSubRecords.length; iIndex++)
							{
								String sID = (iIndex > 0) ? sPartsSubRecords[iIndex].substring(1) : sPartsSubRecords[iIndex] ;
												
								SubjectsList.add(sID);
							}
							
							VideoContent.Info.Subjects = SubjectsList;	
						}
						
						// *****************************************************************
						// Get Content Details Count
						// *****************************************************************
						VideoContent.Info.DetailCount = (sParts[7].length() > 1)? Integer.parseInt(sParts[7].substring(1)) : 0;
						
						// *****************************************************************
						// Get Content Duration
						// *****************************************************************
						int iDurationSec = (sParts[8].length() > 1)? Integer.parseInt(sParts[8].substring(1)) : 0;
						// Same time-of-day encoding as the detail duration: one second is
						// subtracted from any positive value, and zero or an empty field gives
						// 00:00:00.
						VideoContent.Info.Duration = new Date(0, 0, 0, 0, 0, (iDurationSec > 0) ? iDurationSec-1 : 0);

						// *****************************************************************
						// Get Content Type
						// *****************************************************************
						VideoContent.Info.ContentType = ( sParts[9].length() > 1 ) ? Integer.parseInt(sParts[9].substring(1)) : 0 ;

						// *****************************************************************
						// Get Content Background Sound
						// *****************************************************************
						VideoContent.Info.BgSoundGuid = sParts[10].substring(1);

						// *****************************************************************
						// Get Content Trailer
						// *****************************************************************
						VideoContent.Info.TrailerGuid = sParts[11].substring(1);
					}
				}
				else if ( PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_MPAA_RATING.Value())
				{
					String[] sParts			= PacketFormater.m_sRecordData.split(FIELD_SEPERATOR_1);
					
					if (sParts.length < 3)
					{
						throw new Exception("Invalid Value Captured!");
					}
					else
					{
						// *****************************************************************
						// Get Content MPAA Title
						// *****************************************************************
						VideoContent.Info.MpaaRating.Title = sParts[0];
						
						// *****************************************************************
						// Get Content MPAA Code
						// *****************************************************************
						VideoContent.Info.MpaaRating.Code = sParts[1].substring(1);
						
						// *****************************************************************
						// Get Content MPAA Age
						// *****************************************************************
						VideoContent.Info.MpaaRating.Age = (sParts[2].length() > 1) ? Integer.parseInt(sParts[2].substring(1)) : 0;
					}
				}
				else
				{
					throw new Exception("Invalid packet or connection closed!");
				}
			}
			
			return VideoContent;
		}
		catch (Exception e)
		{
			throw new Exception( e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort );
		}
	}
	
	public CILVideoContentDetail QueryVideoContentTrailer(int iVideoContentID) throws Exception {
		CILVideoContentDetail VideoTrailer = null;
		
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket,m_byaTOSK);
		
		try
		{
			if ( PacketFormater.SendCommand(m_sUserGuid,ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_CONTENT_TRAILER,m_iLangID,iVideoContentID) == false)
			{
				throw new Exception("Error on send command packet to server!");
			}
			
			PacketFormater.Clear();

			if ( PacketFormater.CapturePacket() == false)
			{
				throw new Exception("Invalid packet or connection closed!");
			}
			
			if ( PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
			{
				throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
			}
			else if ( PacketFormater.m_iRecordsCount > 0 )
			{
				String[] sParts		= PacketFormater.m_sRecordData.split(FIELD_SEPERATOR_1);
				
				if ( sParts.length < 6 )
				{
					throw new Exception("Invalid Value Captured!");
				}
				else
				{
					VideoTrailer = new CILVideoContentDetail();
					
					// *****************************************************************
					// Get Detail ID
					// *****************************************************************
					VideoTrailer.DetailID = -1;
					
					// *****************************************************************
					// Get Detail Type
					// *****************************************************************
					VideoTrailer.Type = -1;

					// *****************************************************************
					// Get Detail File Name
					// *****************************************************************
					VideoTrailer.Guid = sParts[2].substring(1);
					
					// *****************************************************************
					// Get Detail Title
					// *****************************************************************
					VideoTrailer.Title = "";
					
					// *****************************************************************
					// Get Detail Image Ids
					// *****************************************************************
					VideoTrailer.ImagesID = null;
					
					// *****************************************************************
					// Get Detail Duration
					// *****************************************************************
					int DurationSec = (sParts[5].length() > 1) ? Integer.parseInt(sParts[5].substring(1)) : 0 ;
					// Same one-second-less time-of-day encoding as the other durations, so all
					// three read alike when formatted.
					VideoTrailer.Duration = new Date(0, 0, 0, 0, 0, (DurationSec > 0) ? DurationSec-1 : 0);
				}
			}
			
			return VideoTrailer;
		}
		catch (Exception e)
		{
			throw new Exception( e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort );
		}
	}
		
}
