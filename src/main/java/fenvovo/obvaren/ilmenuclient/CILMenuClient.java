/*
 * Talks to a menu server over one TCP socket. Connect opens it with the configured timeouts, sends
 * a fresh 16-byte random key with the user GUID and treats only an OK reply as success. Each
 * request method then wraps the shared socket and key in a CILPacketCommander, sends one command
 * and reads reply packets until an end marker, an OK/NOK status or a known record count. Text
 * records are cut by three nested literal separators and parsed into result objects, and most
 * failures are rethrown with the server address and port appended. Requests share the socket
 * without locking, so calls must not overlap.
 */
package fenvovo.obvaren.ilmenuclient;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import fenvovo.obvaren.ilmenuclient.MenuEnums.ILMNU_COMMAND;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILAudioContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILAudioContentDetail;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILFeature;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILIPG;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILInternalMetadata;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILLanguage;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILLegalTimes;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILLogoInfo;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMainMenu;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaContentCategory;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaInfo;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaPrice;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMetadata;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMpaaRating;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILSearchResult;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILSimilarVideoContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILStringReplacer;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILSystemInfo;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILTeaser;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILUserMediaAsset;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILVersion;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILVideoContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILVideoContentDetail;
import fenvovo.obvaren.ilmenuclient.MenusClasses.MediaAssetType;
import fenvovo.obvaren.ilmenuclient.MenusClasses.MediaPaymentType;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Holds the state of one connection: the socket, the random key, and the user GUID, language, user
 * name and password given to Connect, which the request methods read on every call. Request
 * methods assume Connect has succeeded; after Disconnect, or after a failed Connect, the socket
 * field is null until the next successful Connect.
 */
public class CILMenuClient
{
	//----------------------------------------------------------------------------------------------

	public interface DownloadHandler
	{
		/**
		 * Progress callback that the image and logo queries hand to CaptureImagePacket through the
		 * public DownloadEvent field; when and how often it fires is decided by that capture code,
		 * and nothing here calls it directly.
		 */
		public void OnDownloading(long lDownloaded,long lTotal);
	}
	
	//----------------------------------------------------------------------------------------------

	private final static int DATE_BASE_YEAR=1900;
	
	/**
	 * Length in bytes of the random key created on each Connect and passed to every
	 * CILPacketCommander together with the socket.
	 */
	private final static int TOSK_BYTES_SIZE=16;
	
	/**
	 * Regex for the literal top-level field separator ^!:, with the caret escaped because it is a
	 * regex metacharacter. After a split, every field except the first starts with one extra
	 * character, which the parsers remove with substring(1) before using the value.
	 */
	private final static String FIELD_SEPERATOR_1="\\^!:";
	
	/**
	 * Regex for the literal list separator @^<, used inside one top-level field to hold image IDs,
	 * language IDs, features or subjects, and in key/value records; list entries after the first
	 * again carry one leading character that must be stripped.
	 */
	private final static String FIELD_SEPERATOR_2="@\\^<";
	
	/**
	 * Regex for the literal separator ~|& that cuts one feature entry into ID, image ID, title and
	 * URL; the pipe is escaped because a bare pipe means alternation in a regex and would split on
	 * empty matches.
	 */
	private final static String FIELD_SEPERATOR_3="~\\|&";
	
	private final static int MILLIS_IN_A_SEC=1000;
	
	private final static int SOCKET_CONNECTION_TIMEOUT=10000;
	
	private final static int SOCKET_SEND_RECIEVE_TIMEOUT=10000;
	
	/**
	 * Server port kept by Connect; besides opening the socket it only appears in error and log
	 * messages.
	 */
	private int m_iPort;
	
	/**
	 * Random key from GenerateTOSK, replaced on each Connect and handed to every
	 * CILPacketCommander along with the socket; it is null until the first Connect.
	 */
	private byte[] m_byaTOSK;
	
	/**
	 * Server address as given to Connect; besides opening the socket it only feeds the text
	 * appended to error and log messages.
	 */
	private String m_sIpAddress;
	
	/**
	 * The single socket all requests write to and read from; null before Connect, after Disconnect
	 * and after a failed Connect.
	 */
	private Socket m_MenuClientSocket;

	/**
	 * User GUID sent as the first argument of every command, including the initial key exchange.
	 */
	private String m_sUserGuid;
	
	/**
	 * Language ID narrowed to 16 bits in Connect; most queries send it along with their own ID
	 * argument, a few commands leave it out.
	 */
	private short m_iLangID;

	/**
	 * Stored by Connect and sent, together with the password, only with the four purchase
	 * confirmations.
	 */
	private String m_sUserName;
	
	private String m_sUserPass;
	
	/**
	 * Connect timeout in milliseconds passed to Socket.connect; the no-argument constructor keeps
	 * 10000.
	 */
	private int m_iSocketConnectTimeout = 10000;
	
	/**
	 * Read timeout in milliseconds set through setSoTimeout, so any blocking read on the socket
	 * ends with a SocketTimeoutException after this long instead of waiting forever.
	 */
	private int m_iSocketSendReceiveTimeout = 10000;

	/**
	 * TCP keep-alive flag applied in Connect; true with the default constructor, false when the
	 * timeout constructor is used.
	 */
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
		// Both timeouts are in milliseconds; this constructor also turns TCP keep-alive off, which
		// the no-argument constructor leaves on.
		m_iSocketConnectTimeout = iConnectTimout;
		m_iSocketSendReceiveTimeout = iSendReceiveTimeout;
		m_bKeepAliveConnection = false;
	}

	//----------------------------------------------------------------------------------------------

	public boolean Connect(String sAddress, int iPort, String sUserGuid, int iLangID, String sUserName,String sUserPass)
	{
		// Returns true only if every step below succeeds; any exception, including a rejected key,
		// lands in the catch, which closes the socket and returns false instead of throwing, so
		// callers must check the result.
		boolean bConnected = true;
		
		try 
		{
			// A new random key is made before the socket exists, so even a failed Connect replaces
			// the key of any earlier connection.
			GenerateTOSK();
			
			m_sIpAddress = sAddress;
			
			m_iPort = iPort;
			
			m_sUserGuid = sUserGuid;
			
			// The cast keeps only the low 16 bits: 70000 becomes 70000 - 65536 = 4464, so language
			// IDs must fit in a signed short to reach the server unchanged.
			m_iLangID = (short)iLangID;
			
			m_sUserName = sUserName;
			
			m_sUserPass = sUserPass;
			
			m_MenuClientSocket = new Socket();
			
			// Blocks for at most m_iSocketConnectTimeout milliseconds; an unreachable host or a
			// timeout throws, and Connect then reports false.
			m_MenuClientSocket.connect( new InetSocketAddress(sAddress,iPort), m_iSocketConnectTimeout );
			
			// Set only after connecting, because the read timeout applies to the reads the key
			// exchange and every later request perform.
			m_MenuClientSocket.setSoTimeout(m_iSocketSendReceiveTimeout);
			
			m_MenuClientSocket.setKeepAlive(m_bKeepAliveConnection);
						
			// The key exchange must come before any request, because every request method reuses
			// m_byaTOSK with this socket; a client whose key is not accepted ends up disconnected.
			SendTOSKCommand();
		} 
		catch (Exception e) 
		{
			// Tears down the half-open socket and nulls the field, so IsConnected reports false
			// after a failed attempt.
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
		// Wraps the freshly connected socket and the new key; the byte layout of packets is
		// handled inside CILPacketCommander.
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket,m_byaTOSK);
		
		// A false return means the key packet could not be written; throwing here sends control to
		// Connect's catch, which disconnects.
		if ( PacketFormater.SendTOSKCommand(m_sUserGuid) == false )
		{
			throw new Exception("Error on send command packet to server!");
		}
		
		// Clears the commander's parsed fields before reading the reply; every request method
		// below does the same before each capture so values from an earlier packet cannot leak
		// into the next.
		PacketFormater.Clear();

		// A failed capture means no complete packet arrived, for example because the read timed
		// out or the server closed the stream.
		if ( PacketFormater.CapturePacket() == false)
		{
			throw new Exception("Invalid packet or connection closed!");
		}
		
		// The server answers the key with one status packet: NOK means the key was refused, OK
		// means accepted, and any other command byte is treated as a broken stream. Every outcome
		// except OK throws so that Connect closes the socket.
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
		// Sixteen bytes from SecureRandom, regenerated on every Connect and never derived from
		// earlier values.
		m_byaTOSK = new byte[TOSK_BYTES_SIZE];
		SecureRandom rnd = new SecureRandom();
		rnd.nextBytes(m_byaTOSK);
	}

	//----------------------------------------------------------------------------------------------

	public boolean Disconnect()
	{
		// Returns true when the socket was closed or was already null; false only when an
		// exception reaches the outer catch, and even then the reference is dropped.
		try 
		{
			if (m_MenuClientSocket != null )
			{
				// Output and input are shut down only for a socket that was connected; each step
				// has its own catch, so a failure in one, such as an already closed stream, does
				// not skip the next.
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
					// Close runs whether or not the socket ever connected, so a socket left over
					// from a failed connect is released too.
					m_MenuClientSocket.close();
				}
				catch (Exception e)	{
					e.printStackTrace();
				}
				
				// Clearing the field makes IsConnected report false and means a new Connect is
				// needed before any further request.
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
				
				// Fallback path: close the socket if it is still open and drop the reference in
				// either branch, so Disconnect leaves no socket behind on this path either.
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
	
	/**
	 * Socket.isConnected stays true once a connection was made, even after the peer closes, so
	 * this reports whether a Connect succeeded and Disconnect has not nulled the field since; it
	 * does not probe the server.
	 */
	public boolean IsConnected()
	{
		boolean bConnected = false;
		
		try 
		{
			if (m_MenuClientSocket != null )
			{
				bConnected = m_MenuClientSocket.isConnected();
			}
		}
		catch (Exception e) {
		}
		
		return bConnected;
	}
	
	/**
	 * Lists the children of a video category: the server streams one packet per entry, either a
	 * subcategory or a playable item, until END_RECORD. Both kinds go into one list typed as
	 * CILMediaContent, with subcategories stored as CILMediaContentCategory, which must therefore
	 * be a subtype.
	 */
	public ArrayList<CILMediaContent> QueryVideoGroups(int iParentCategoryID) throws Exception 
	{
		boolean bExitWhile = false;
		
		ArrayList<CILMediaContent> VideoCategoryList = new ArrayList<CILMediaContent>();
		
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket,m_byaTOSK);
		
		try
		{
			// The parent category ID travels with the language ID; a false return means the
			// request could not be written to the socket.
			if ( PacketFormater.SendCommand(m_sUserGuid,ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_GROUPS,m_iLangID,iParentCategoryID) == false )
			{
				throw new Exception("Error on send command packet to server!");
			}
			
			// The loop ends only on END_RECORD; NOK, an unknown command or a failed capture
			// throws, so a partially filled list is never returned to the caller.
			while(!bExitWhile)
			{
				PacketFormater.Clear();

				if ( PacketFormater.CapturePacket() == false)
				{
					throw new Exception("Invalid packet or connection closed!");
				}
				
				// NOK carries two error codes from the server, which are copied into the message
				// for diagnosis.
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
					// Category record: ID without prefix, title, URL, image ID, an optional page
					// key, then a hexadecimal sub-item count.
					String[] sParts = PacketFormater.m_sRecordData.split(FIELD_SEPERATOR_1);
					
					// Five fields is the shortest valid category record; anything shorter fails
					// the whole query.
					if (sParts.length < 5)
					{
						throw new Exception("Invalid Value Captured!");
					}
					else
					{
						CILMediaContentCategory cat = new CILMediaContentCategory();
						cat.ID			= Integer.parseInt(sParts[0]);
						cat.Title		= sParts[1].substring(1);
						cat.Url 		= sParts[2].substring(1);
						// A field made only of its prefix character means no image and yields -1;
						// the prefix followed by 57 yields 57.
						cat.ImageID		= ( sParts[3].length() > 1 )? Integer.parseInt(sParts[3].substring(1)) : -1;
						
						// Six or more fields means a page key sits at index 4 and the count moves
						// to index 5; with exactly five fields the count is at index 4 and PageKey
						// stays unset.
						if (sParts.length >= 6)
						{
							cat.PageKey = sParts[4].substring(1);
							// The count is parsed in base 16, so a value of 1A means 26 sub-items
							// and ff means 255.
							cat.SubItemsCount = Integer.parseInt(sParts[5].substring(1),16);
						}
						else
						{
							cat.SubItemsCount = Integer.parseInt(sParts[4].substring(1),16);
						}
						
						// QueryAudioGroups builds the same types with the tag "audio", so the tag
						// is how entries from the two queries are told apart in this code.
						cat.Tag = "video";
						
						VideoCategoryList.add(cat);
					}						
				}
				else if ( PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_ITEMS.Value())
				{
					// An item record needs only ID and title; any further fields are ignored.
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
					// Any other command byte means the reply does not match this request, so the
					// query stops with an exception.
					throw new Exception("Invalid packet or connection closed!");
				}
			}
			
			return VideoCategoryList;
		}
		catch (Exception e)
		{
			// Most request methods wrap failures like this: the original message is kept and the
			// server address and port are appended, while the exception type becomes plain
			// Exception.
			throw new Exception(e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort );
		}
	}

	/**
	 * Builds one CILVideoContent from up to three record kinds arriving in any order until
	 * END_RECORD: each detail record appends to Details, an info record fills Info, and an MPAA
	 * record fills Info.MpaaRating. A repeated info or MPAA record overwrites the earlier values.
	 */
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
					// Detail record: ID, type, GUID, title, image list, subtitle languages, audio
					// languages and duration, followed by optional series, view count and
					// description fields.
					String[] sParts			= PacketFormater.m_sRecordData.split(FIELD_SEPERATOR_1);
					
					// Fewer than eight fields cannot fill the mandatory part of a detail, so the
					// whole query fails.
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
						
						// Splitting an empty string still returns one empty element, so the length
						// test on the raw field is what keeps parseInt away from an empty value;
						// with no images ImagesID is left untouched.
						if (sPartsImages != null && sPartsImages.length > 0 && sParts[4].length() > 1 )
						{
							vContentDetail.ImagesID = new int[sPartsImages.length];
							
							for (int iIndex=0; iIndex<sPartsImages.length; iIndex++)
							{
								// The first entry has no prefix because the field's own prefix was
								// already removed; later entries drop one leading character. The
								// ID 12, the separator, a prefix and the ID 34 give [12, 34].
								String sID = (iIndex > 0) ? sPartsImages[iIndex].substring(1) : sPartsImages[iIndex] ;
												
								vContentDetail.ImagesID[iIndex] = Integer.parseInt(sID);
							}
						}
						
						// *****************************************************************
						// Get Detail Subtitles Languages
						// *****************************************************************
						if ( sParts[5].length() > 1 )
						{
							// The previous split result in sLangPart is simply replaced; the audio
							// block below reuses the same variable.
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
						// Duration is kept as the time of day of a Date whose year, month and day
						// are zero; the constructor rolls seconds over, so 5400 seconds becomes a
						// seconds field of 5399, read as 01:29:59. Zero or an empty field gives
						// 00:00:00.
						vContentDetail.Duration = new Date(0, 0, 0, 0, 0, (DurationSec > 0) ? DurationSec-1 : 0);
						
						// Series fields come as a group of four, season, episode, season title and
						// episode title, so a record with nine to eleven fields skips them all.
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

							// View count and description extend the record one field at a time, so
							// each is read only when the record is long enough to hold it.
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
					// Info record: ID, title, ranking, description, image list, feature list,
					// subject list, detail count, duration, content type, background sound GUID
					// and trailer GUID.
					String[] sParts			= PacketFormater.m_sRecordData.split(FIELD_SEPERATOR_1);
					
					// All twelve fields are required; the ranking is halved on the way in, so a
					// sent 7 becomes 3.5, and an empty ranking gives 0.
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
						
						// The image list must be non-empty after its prefix; testing the stripped
						// length is equivalent to the raw-length test used for detail images.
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
						
						// Each feature entry is split again by ~|& into ID, image ID, title and
						// URL; entries with fewer than four parts are skipped, so Features can
						// hold fewer items than entries sent.
						if (sPartsSubRecords != null && sPartsSubRecords.length > 0 && sParts[5].length() > 1)
						{
							ArrayList<CILFeature> FeaturesList = new ArrayList<CILFeature>();
							
							for (int iIndex=0; iIndex<sPartsSubRecords.length; iIndex++)
							{
								String sRecordFields = (iIndex > 0) ? sPartsSubRecords[iIndex].substring(1) : sPartsSubRecords[iIndex] ;
												
								String[] sPartsSubRecordFields = sRecordFields.split(FIELD_SEPERATOR_3);
								
								if ( sPartsSubRecordFields != null && sPartsSubRecordFields.length >= 4 )
								{
									CILFeature FeatureItem = new CILFeature();
									
									FeatureItem.ID = Integer.parseInt(sPartsSubRecordFields[0]);
									// Same image rule as elsewhere: a field holding only its
									// prefix gives -1.
									FeatureItem.ImageID = (sPartsSubRecordFields[1].length() > 1) ? Integer.parseInt(sPartsSubRecordFields[1].substring(1)) : -1;
									FeatureItem.Title = sPartsSubRecordFields[2].substring(1);
									FeatureItem.Url = sPartsSubRecordFields[3].substring(1);
									
									FeaturesList.add(FeatureItem);
								}
							}
							
							// Features is replaced only when the field has content; an empty field
							// leaves the existing value untouched.
							VideoContent.Info.Features = FeaturesList;						
						}

						// *****************************************************************
						// Get Content Subjects
						// *****************************************************************
						sPartsSubRecords = sParts[6].substring(1).split(FIELD_SEPERATOR_2);
						
						// Subjects are kept as strings, with the same first-entry and later-entry
						// prefix handling as the image list.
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
						// Same seconds-to-Date encoding as the detail duration above.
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
					// MPAA record: title without prefix, code and minimum age, where an empty age
					// field means 0.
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
	
	/**
	 * Asks for the trailer of a content item and reads exactly one reply packet, with no
	 * END_RECORD loop; returns null when that packet carries no records.
	 */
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
				
				// Six fields are required even though only the GUID at index 2 and the duration at
				// index 5 are read.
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
					// Same seconds-to-Date encoding as the other durations: 61 seconds becomes
					// 00:01:00.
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
		

    
    
    /**
     * Publish for query server the related list of the video content.
     * @param iVideoContentID
     * Video content ID.
     * @return
     * ArrayList used to receive all related video content.
     * @throws Exception
     */
    public ArrayList<CILSimilarVideoContent> QuerySimilarVideoContent(int iVideoContentID)throws Exception
    {
        //Internal objects
        boolean bExitWhile = false;
        // Filled with one entry per result packet until END_RECORD; an empty list means the server
        // sent END_RECORD straight away.
        ArrayList<CILSimilarVideoContent> SimilarVideoContentList = new ArrayList<CILSimilarVideoContent>();
        //Connection variable
        CILPacketCommander PacketFormater;
        // Declared outside the loop and replaced with a new object for each record, so every list
        // entry is a distinct instance.
        CILSimilarVideoContent vContent;
  
        //Create the packet commander
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        //Try to query the server
        try
        {
            //Send query command
            if(!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_SIMILAR_VIDEO_CONTENT, m_iLangID, iVideoContentID))
            {
                throw new Exception("Error on send command packet to server!");
            }
            
            //Loop to receive everything
            while(bExitWhile==false)
            {
                //Clear the packet
                PacketFormater.Clear();
                //Catch the packet
                if(PacketFormater.CapturePacket()==false)
                {
                    throw new Exception("Invalid packet or connection closed!");
                }
                //Check result command
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                    throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                }
                else
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
                {
                    bExitWhile = true;
                }
                else
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_SIMILAR_VIDEO_CONTENT.Value())
                {
                    //Internal objects
                    String sParts[];
   
                    //Split parts
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    //Check split results
                    if(sParts.length<3)
                    {
                        // Fewer than three fields, ID, title and image ID, is rejected; extra
                        // fields are ignored.
                        throw new Exception("Invalid Value Captured!");
                    }
                    //Create vide object
                    vContent = new  CILSimilarVideoContent();
                    //Store video content id
                    vContent.ID = Integer.parseInt(sParts[0]);
                    //Store video ctntent title
                    vContent.Title = sParts[1].substring(1);
                    //Store image ID
                    vContent.ImageID = (sParts[2].length()>1? Integer.parseInt(sParts[2].substring(1)):-1);
                    //Add to array list
                    SimilarVideoContentList.add(vContent);
                }
                else 
                {
                    throw new Exception("Invalid packet or connection closed!");                                        
                }
            }    
            //Return everyhting loaded
            return SimilarVideoContentList;
        }
        catch(Exception e)
        {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);        
        }        
    }
    
    /**
     * Extract video MPAA Rating.
     * @param iVideoContentID
     * Video content ID.
     * @return
     * Video MPAA Rating.
     * @throws Exception
     */
    public CILMpaaRating QueryVideoMpaaRating(int iVideoContentID)throws Exception
    {
        //Internal objects
        CILMpaaRating MpaaRatingResult = new  CILMpaaRating();
        //Connection variable
        CILPacketCommander PacketFormater;
  
        //Create the packet commander
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        //Try to query the server
        try
        {
            //Send query command
            if(!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_MPAA_RATING, m_iLangID, iVideoContentID))
            {
                // Reached when sending fails; the request carries language and content ID, and the
                // reply is a single packet rather than a stream ending in END_RECORD.
                throw new Exception("Error on send command packet to server!");
            }
            
            //Clear the packet
            PacketFormater.Clear();
            //Catch the packet
            if(PacketFormater.CapturePacket()==false)
            {
                throw new Exception("Invalid packet or connection closed!");
            }
            //Check result command
            if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
            {
                throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
            }            
            //Read records returned count
            if(PacketFormater.m_iRecordsCount>0)
            {
                //Internal objects
                String sParts[];

                //Split parts
                sParts = PacketFormater.m_sRecordData.split("\\^!:");
                //Check split results
                if(sParts.length<3)
                {
                    // A record needs title without prefix, code and age; with zero records the
                    // method returns a rating object with its default values instead of throwing.
                    throw new Exception("Invalid Value Captured!");
                }
                //Get rating title
                MpaaRatingResult.Title = sParts[0];
                //Get rating code
                MpaaRatingResult.Code = sParts[1].substring(1);
                //Get rating age
                MpaaRatingResult.Age = (sParts[2].length()>1? Integer.parseInt(sParts[2].substring(1)):0);
            }
            //Return everyhting loaded
            return MpaaRatingResult;
        }
        catch(Exception e)
        {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);        
        }        
    }
    
    /**
     * Publish for query server the internal metadata information, the video content detail IDValue is used to internal metadata information.
     * @param iVideoContentDetailID
     * Video content detail ID.
     * @return
     * Found internal metadata list for video content detail..
     * @throws Exception
     */
    public ArrayList<CILInternalMetadata> QueryVideoInternalMetdata(int iVideoContentDetailID)throws Exception
    {
        //Internal objects
        boolean bExitWhile = false;
        // Collects internal metadata entries for one content detail until END_RECORD; start and
        // end are whole seconds, with an empty field read as 0.
        ArrayList<CILInternalMetadata> InternalMetadataList = new ArrayList<CILInternalMetadata>();
        //Connection variable
        CILPacketCommander PacketFormater;
        
        //Create the packet commander
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        //Try to query the server
        try
        {
            //Send query command
            if(!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_INTERNAL_METADATA, m_iLangID, iVideoContentDetailID))
            {
                throw new Exception("Error on send command packet to server!");
            }

            //Loop to receive everything
            while(bExitWhile==false)
            {
                //Clear the packet
                PacketFormater.Clear();
                //Catch the packet
                if(PacketFormater.CapturePacket()==false)
                {
                    throw new Exception("Invalid packet or connection closed!");
                }
                //Check result command
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                    throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                }
                else
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
                {
                    bExitWhile = true;
                }
                else
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_INTERNAL_METADATA.Value())
                {
                    //Internal objects
                    String sParts[];
                    // A new object is created per record, so entries never share state.
                    CILInternalMetadata imd;

                    //Split parts
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    //Check split results
                    if(sParts.length<5)
                    {
                        // Five fields are needed: title without prefix, keywords, start second,
                        // end second and link.
                        throw new Exception("Invalid Value Captured!");
                    }
                    //Create the internal metadata object
                    imd = new CILInternalMetadata();
                    //Get title
                    imd.Title = sParts[0];
                    //Get associated keywords
                    imd.Keywords = sParts[1].substring(1);
                    //Get start second of the internal metadata
                    imd.StartSecond = (sParts[2].length()>1? Integer.parseInt(sParts[2].substring(1)):0);
                    //Get end second of the internal metadata
                    imd.EndSecond = (sParts[3].length()>1? Integer.parseInt(sParts[3].substring(1)):0);
                    //Get link
                    imd.Link = sParts[4].substring(1);
                    //Add meta data internal object
                    InternalMetadataList.add(imd);
                }
                else 
                {
                    throw new Exception("Invalid packet or connection closed!");                                        
                }
            }    
            //Return everyhting loaded
            return InternalMetadataList;
        }
        catch(Exception e)
        {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);        
        }       
    }
    
    /**
     * Publish for query server the related video content metadata information, the video content IDValue is used to metadata information.
     * @param iVideoContentID
     * Video content ID.
     * @return
     * Found metadata list for video content detail..
     * @throws Exception
     */
    public ArrayList<CILMetadata> QueryVideoContentMetadata(int iVideoContentID)throws Exception
    {
        //Internal objects
        ArrayList<CILMetadata> MetadataList = new ArrayList<CILMetadata>();
        //Connection variable
        CILPacketCommander PacketFormater;
        
        //Create the packet commander
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        //Try to query the server
        try
        {
            //Send query command
            if(!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_CONTENT_METADATA, m_iLangID, iVideoContentID))
            {
                throw new Exception("Error on send command packet to server!");
            }
            //Clear the packet
            PacketFormater.Clear();
            //Catch the packet
            if(PacketFormater.CapturePacket()==false)
            {
                throw new Exception("Invalid packet or connection closed!");
            }
            //Check result command
            if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
            {
                throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
            }
            //Read records returned count
            if(PacketFormater.m_iRecordsCount>0)
            {
                //Internal objects
                String sParts[];

                //Split parts
                sParts = PacketFormater.m_sRecordData.split("\\^!:");
                //Check split results
                if(sParts.length<2)
                {
                    // Counted reply: the first packet carries both the first record and the total
                    // in m_iRecordsCount, and the rest follow one per packet. With a count of 3
                    // the loop below reads packets 2 and 3 and stops without waiting for
                    // END_RECORD.
                    throw new Exception("Invalid Value Captured!");
                }
                //Create the mtedadata object
                CILMetadata md = new CILMetadata();
                //Get title
                md.Title = sParts[0];
                //Get caption
                md.Caption = sParts[1].substring(1);
                //Add first metadata of list            
                MetadataList.add(md);
                //Read the remaining records
                int iIndex, iRecordsCount = PacketFormater.m_iRecordsCount;
                //process everyhting
                for(iIndex=2;iIndex<=iRecordsCount;iIndex++)
                {
                    //Clear the packet
                    PacketFormater.Clear();
                    //Catch the packet
                    if(PacketFormater.CapturePacket()==false)
                    {
                        // Follow-up packets are not checked for a result command; only a failed
                        // capture or NOK stops the loop early.
                        throw new Exception("Invalid packet or connection closed!");
                    }
                    //Check result command
                    if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    {
                        throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                    }
                    //Internal objects
                    String sParts1[];
                    //Split parts
                    sParts1 = PacketFormater.m_sRecordData.split("\\^!:");
                    //Check split results
                    if(sParts1.length<2)
                    {
                        // Each follow-up record must also hold at least title and caption.
                        throw new Exception("Invalid Value Captured!");
                    }
                    //Create the metadata item
                    CILMetadata md1 = new CILMetadata();                
                    //Get title
                    md1.Title = sParts1[0];
                    //Get caption
                    md1.Caption = sParts1[1].substring(1);
                    //Add to collection
                    MetadataList.add(md1);
                }
            }
            //Return everyhting loaded
            return MetadataList;
        }
        catch(Exception e)
        {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);        
        }     
    }

    /**
     * Publish for query server the associated video content detail metadata information, the video content detail IDValue is used to to associate with metadata.
     * @param iVideoContentDetailID
     * Video content detail ID.
     * @return
     * Found metadata list for video content detail..
     * @throws Exception
     */
    public ArrayList<CILMetadata> QueryVideoContentMetadataDetail(int iVideoContentDetailID)throws Exception
    {
        //Internal objects
        boolean bExitWhile = false;
        // Each result record holds title, caption, image ID, -1 when empty, and URL; collection
        // ends at END_RECORD.
        ArrayList<CILMetadata> MetadataList = new ArrayList<CILMetadata>();
        //Connection variable
        CILPacketCommander PacketFormater;
        
        //Create the packet commander
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        //Try to query the server
        try
        {
            //Send query command
            if(!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_CONTENT_METADATA_DETAIL, m_iLangID, iVideoContentDetailID))
            {
                throw new Exception("Error on send command packet to server!");
            }

            //Loop to receive everything
            while(bExitWhile==false)
            {
                //Clear the packet
                PacketFormater.Clear();
                //Catch the packet
                if(PacketFormater.CapturePacket()==false)
                {
                    throw new Exception("Invalid packet or connection closed!");
                }
                //define the expected result command
                byte byResultCommand = MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_CONTENT_METADATA_DETAIL.Value();
                //Check result command                
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                    throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                }
                else
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
                {
                    bExitWhile = true;
                }
                else
                if(PacketFormater.m_byMnuCommand==byResultCommand)
                {
                    //Internal objects
                    String sParts[];

                    //Split parts
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    //Check split results
                    if(sParts.length<4)
                    {
                        // Four fields are required for every metadata record here.
                        throw new Exception("Invalid Value Captured!");
                    }
                    //Create the metadata object
                    CILMetadata md = new CILMetadata();
                    //Get title
                    md.Title = sParts[0];
                    //Get caption
                    md.Caption = sParts[1].substring(1);
                    //Get image ID
                    md.ImageID = (sParts[2].length()>1? Integer.parseInt(sParts[2].substring(1)):-1);
                    //Get URL
                    md.Url = sParts[3].substring(1);
                    //Add meta data of list
                    MetadataList.add(md);
                }
                else 
                {
                    throw new Exception("Invalid packet or connection closed!");                                        
                }
            }    
            //Return everyhting loaded
            return MetadataList;
        }
        catch(Exception e)
        {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);        
        }    
    }

    /**
     * Publish for command server the full metadata associated with content item.
     * @param iVideoContentID
     * Video content ID.
     * @return
     * Found metadata list for video content detail..
     * @throws Exception
     */
    public ArrayList<CILMetadata> QueryVideoContentMetadataFull(int iVideoContentID)throws Exception
    {
        //Internal objects
        boolean bExitWhile = false;
        // Same four-field record layout as the detail metadata query, but keyed by content ID and
        // answered under a different result command.
        ArrayList<CILMetadata> MetadataList = new ArrayList<CILMetadata>();
        //Connection variable
        CILPacketCommander PacketFormater;
        
        //Create the packet commander
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        //Try to query the server
        try
        {
            //Send query command
            if(!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_CONTENT_METADATA_FULL, m_iLangID, iVideoContentID))
            {
                throw new Exception("Error on send command packet to server!");
            }

            //Loop to receive everything
            while(bExitWhile==false)
            {
                //Clear the packet
                PacketFormater.Clear();
                //Catch the packet
                if(PacketFormater.CapturePacket()==false)
                {
                    throw new Exception("Invalid packet or connection closed!");
                }
                //define the expected result command
                byte byResultCommand = MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_CONTENT_METADATA_FULL.Value();
                //Check result command                
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                    throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                }
                else
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
                {
                    bExitWhile = true;
                }
                else
                if(PacketFormater.m_byMnuCommand==byResultCommand)
                {
                    //Internal objects
                    String sParts[];

                    //Split parts
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    //Check split results
                    if(sParts.length<4)
                    {
                        // A record with fewer than four fields fails the whole query, discarding
                        // the entries already collected.
                        throw new Exception("Invalid Value Captured!");
                    }
                    //Create the metadata object
                    CILMetadata md = new CILMetadata();
                    //Get title
                    md.Title = sParts[0];
                    //Get caption
                    md.Caption = sParts[1].substring(1);
                    //Get image ID
                    md.ImageID = (sParts[2].length()>1? Integer.parseInt(sParts[2].substring(1)):-1);
                    //Get URL
                    md.Url = sParts[3].substring(1);
                    //Add meta data of list
                    MetadataList.add(md);
                }
                else 
                {
                    throw new Exception("Invalid packet or connection closed!");                                        
                }
            }    
            //Return everyhting loaded
            return MetadataList;
        }
        catch(Exception e)
        {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);        
        }    
    }
    
    /**
     * Query the server for the subtitle languages of a video content detail item.
     * @param iVideoContentDetailID
     * Video content detail ID.
     * @return
     * Found subtitle languages for video content detail..
     * @throws Exception
     */
    public ArrayList<Integer> QueryVideoContentDetailSubtitles(int iVideoContentDetailID)throws Exception
    {
        //Internal objects
        ArrayList<Integer> SubtitlesLanguageList = new ArrayList<Integer>();
        //Connection variable
        CILPacketCommander PacketFormater;
        
        //Create the packet commander
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        //Try to query the server
        try
        {
            //Send query command
            if(!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_CONTENT_DETAIL_SUBTITLE, iVideoContentDetailID))
            {
                // Reached when the command cannot be sent; this command carries only the detail ID
                // and, unlike most queries, no language ID.
                throw new Exception("Error on send command packet to server!");
            }
            
            //Clear the packet
            PacketFormater.Clear();
            //Catch the packet
            if(PacketFormater.CapturePacket()==false)
            {
                // Counted reply as in QueryVideoContentMetadata: the first packet holds the record
                // count and the first language ID.
                throw new Exception("Invalid packet or connection closed!");
            }
            //Check result command
            if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
            {
                throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
            }            
            //Read records returned count
            if(PacketFormater.m_iRecordsCount>0)
            {
                //Insert first language at first
                SubtitlesLanguageList.add(Integer.parseInt(PacketFormater.m_sRecordData)); 
                //Get all records
                int iIndex, iRecordsCount = PacketFormater.m_iRecordsCount;
                //Now, the remaining languages
                for(iIndex=2;iIndex<=iRecordsCount;iIndex++)
                {
                    //Clear the packet
                    PacketFormater.Clear();
                    //Catch the packet
                    if(PacketFormater.CapturePacket()==false)
                    {
                        // Each further packet carries one bare language ID in m_sRecordData,
                        // parsed with no prefix stripping; the count from the first packet decides
                        // how many packets are read.
                        throw new Exception("Invalid packet or connection closed!");
                    }
                    //Check result command
                    if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    {
                        throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                    }
                    //Insert language in list
                    SubtitlesLanguageList.add(Integer.parseInt(PacketFormater.m_sRecordData));
                }                
            }    
            //Return everyhting loaded
            return SubtitlesLanguageList;
        }
        catch(Exception e)
        {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);        
        }        
    }
     
     
     /**
      * Query the server for the audio languages of a video content detail item.
      * @param iVideoContentDetailID
      * Video content detail.
     * @return
     * Found audio languages for video content detail..
     * @throws Exception
     */
    public ArrayList<Integer> QueryVideoContentDetailAudio(int iVideoContentDetailID)throws Exception
    {
        //Internal objects
        ArrayList<Integer> AudioLanguageList = new ArrayList<Integer>();
        //Connection variable
        CILPacketCommander PacketFormater;
        
        //Create the packet commander
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        //Try to query the server
        try
        {
            //Send query command
            if(!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_CONTENT_DETAIL_AUDIO, iVideoContentDetailID))
            {
                // Same counted reply as the subtitle query: the first packet gives the count and
                // the first language ID, then count - 1 more packets follow.
                throw new Exception("Error on send command packet to server!");
            }
            
            //Clear the packet
            PacketFormater.Clear();
            //Catch the packet
            if(PacketFormater.CapturePacket()==false)
            {
                throw new Exception("Invalid packet or connection closed!");
            }
            //Check result command
            if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
            {
                throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
            }            
            //Read records returned count
            if(PacketFormater.m_iRecordsCount>0)
            {
                //Insert first language at first
                AudioLanguageList.add(Integer.parseInt(PacketFormater.m_sRecordData));
                //Get all records
                int iIndex, iRecordsCount = PacketFormater.m_iRecordsCount;
                //Now, the remaining languages
                for(iIndex=2;iIndex<=iRecordsCount;iIndex++)
                {
                    //Clear the packet
                    PacketFormater.Clear();
                    //Catch the packet
                    if(PacketFormater.CapturePacket()==false)
                    {
                        // A capture failure partway through the counted series aborts the query,
                        // and the IDs read so far are discarded.
                        throw new Exception("Invalid packet or connection closed!");
                    }
                    //Check result command
                    if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    {
                        throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                    }
                    //Insert language in list
                    AudioLanguageList.add(Integer.parseInt(PacketFormater.m_sRecordData));
                }                
            }    
            //Return everyhting loaded
            return AudioLanguageList;
        }
        catch(Exception e)
        {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);        
        }         
     
    }
    


    /**
     * Content-level version of the subtitle query with the same counted reply, written as nested
     * positive checks with the throws placed after them.
     */
    public ArrayList<Integer> QueryVideoContentSubtitles(int iVideoContentID) throws Exception {
        ArrayList<Integer> SubtitlesLanguageList = new ArrayList<>();
        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
        try {
            // Like the detail variants, this command sends no language ID.
            if (PacketFormater.SendCommand(this.m_sUserGuid, ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_CONTENT_SUBTITLE, iVideoContentID)) {
                PacketFormater.Clear();
                if (PacketFormater.CapturePacket()) {
                    if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value()) {
                        throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
                    }
                    // With a count of 1 the loop below never runs and the list holds only the ID
                    // from this first packet.
                    if (PacketFormater.m_iRecordsCount > 0) {
                        SubtitlesLanguageList.add(Integer.valueOf(Integer.parseInt(PacketFormater.m_sRecordData)));
                        int iRecordsCount = PacketFormater.m_iRecordsCount;
                        for (int iIndex = 2; iIndex <= iRecordsCount; iIndex++) {
                            PacketFormater.Clear();
                            if (PacketFormater.CapturePacket()) {
                                if (PacketFormater.m_byMnuCommand != ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value()) {
                                    SubtitlesLanguageList.add(Integer.valueOf(Integer.parseInt(PacketFormater.m_sRecordData)));
                                } else {
                                    throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
                                }
                            } else {
                                throw new Exception("Invalid packet or connection closed!");
                            }
                        }
                    }
                    // Returned as soon as the counted packets are read; no END_RECORD is expected
                    // after them.
                    return SubtitlesLanguageList;
                }
                // Reached only when the first capture fails.
                throw new Exception("Invalid packet or connection closed!");
            }
            // Reached only when the command could not be sent.
            throw new Exception("Error on send command packet to server!");
        } catch (Exception ex) {
            // String.valueOf turns a null message into the text "null" before the address and port
            // are appended.
            throw new Exception(String.valueOf(ex.getMessage()) + "\nIpAddress:" + this.m_sIpAddress + " - Port:" + this.m_iPort);
        }
    }

    /**
     * Gathers an info record plus any number of metadata and MPAA records into one CILMediaInfo
     * until END_RECORD, so one request replaces separate info, metadata and rating queries.
     */
    public CILMediaInfo QueryVideoInfo(int iVideoContentID) throws Exception {
        boolean bExitWhile = false;
        CILMediaInfo VideoInfo = new CILMediaInfo();
        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
        try {
            // Sends the language ID with the content ID, so titles and descriptions come back in
            // the connected language.
            if (PacketFormater.SendCommand(this.m_sUserGuid, ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_INFO, this.m_iLangID, iVideoContentID)) {
                while (!bExitWhile) {
                    PacketFormater.Clear();
                    if (PacketFormater.CapturePacket()) {
                        if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value()) {
                            throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
                        }
                        if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.END_RECORD.Value()) {
                            bExitWhile = true;
                        } else if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_INFO.Value()) {
                            String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");
                            // Twelve fields, the same video info layout as in
                            // QueryVideoContentDetail.
                            if (sParts.length < 12) {
                                throw new Exception("Invalid Value Captured!");
                            }
                            VideoInfo.ID = Integer.parseInt(sParts[0]);
                            VideoInfo.Title = sParts[1].substring(1);
                            // The ranking is halved: a sent 9 becomes 4.5, and an empty field
                            // gives 0.
                            VideoInfo.Ranking = sParts[2].length() > 1 ? Float.parseFloat(sParts[2].substring(1)) / 2.0f : 0.0f;
                            VideoInfo.Description = sParts[3].substring(1);
                            String[] sPartsImages = sParts[4].substring(1).split("@\\^<");
                            if (sPartsImages.length > 0) {
                                // An image field holding only its prefix leaves Images untouched,
                                // since splitting an empty string would otherwise produce one
                                // unparseable entry.
                                if (sParts[4].substring(1).length() > 0) {
                                    VideoInfo.Images = new int[sPartsImages.length];
                                    for (int iIndex = 0; iIndex < sPartsImages.length; iIndex++) {
                                        String sValue;
                                        if (iIndex > 0) {
                                            sValue = sPartsImages[iIndex].substring(1);
                                        } else {
                                            sValue = sPartsImages[iIndex];
                                        }
                                        VideoInfo.Images[iIndex] = Integer.parseInt(sValue);
                                    }
                                }
                            }
                            String[] sPartsSubRecords = sParts[5].substring(1).split("@\\^<");
                            if (sPartsSubRecords.length > 0) {
                                if (sParts[5].length() > 1) {
                                    ArrayList<CILFeature> FeaturesList = new ArrayList<>();
                                    for (int iIndex2 = 0; iIndex2 < sPartsSubRecords.length; iIndex2++) {
                                        String sRecord;
                                        if (iIndex2 > 0) {
                                            sRecord = sPartsSubRecords[iIndex2].substring(1);
                                        } else {
                                            sRecord = sPartsSubRecords[iIndex2];
                                        }
                                        String[] sPartsSubRecordFields = sRecord.split("~\\|&");
                                        // Feature entries with fewer than four parts are skipped
                                        // rather than failing the query.
                                        if (sPartsSubRecordFields.length >= 4) {
                                            CILFeature FeatureItem = new CILFeature();
                                            FeatureItem.ID = Integer.parseInt(sPartsSubRecordFields[0]);
                                            FeatureItem.ImageID = sPartsSubRecordFields[1].length() > 1 ? Integer.parseInt(sPartsSubRecordFields[1].substring(1)) : -1;
                                            FeatureItem.Title = sPartsSubRecordFields[2].substring(1);
                                            FeatureItem.Url = sPartsSubRecordFields[3].substring(1);
                                            FeaturesList.add(FeatureItem);
                                        }
                                    }
                                    VideoInfo.Features = FeaturesList;
                                }
                            }
                            String[] sPartsSubRecords2 = sParts[6].substring(1).split("@\\^<");
                            if (sPartsSubRecords2.length > 0) {
                                if (sParts[6].length() > 1) {
                                    ArrayList<String> SubjectsList = new ArrayList<>();
                                    for (int iIndex3 = 0; iIndex3 < sPartsSubRecords2.length; iIndex3++) {
                                        SubjectsList.add(iIndex3 > 0 ? sPartsSubRecords2[iIndex3].substring(1) : sPartsSubRecords2[iIndex3]);
                                    }
                                    VideoInfo.Subjects = SubjectsList;
                                }
                            }
                            VideoInfo.DetailCount = sParts[7].length() > 1 ? Integer.parseInt(sParts[7].substring(1)) : 0;
                            int iDurationSec = sParts[8].length() > 1 ? Integer.parseInt(sParts[8].substring(1)) : 0;
                            // Same seconds-to-Date encoding as the other durations.
                            VideoInfo.Duration = new Date(0, 0, 0, 0, 0, iDurationSec > 0 ? iDurationSec - 1 : 0);
                            VideoInfo.ContentType = sParts[9].length() > 1 ? Integer.parseInt(sParts[9].substring(1)) : 0;
                            VideoInfo.BgSoundGuid = sParts[10].substring(1);
                            VideoInfo.TrailerGuid = sParts[11].substring(1);
                        } else if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_CONTENT_METADATA.Value()) {
                            String[] sParts2 = PacketFormater.m_sRecordData.split("\\^!:");
                            if (sParts2.length < 2) {
                                throw new Exception("Invalid Value Captured!");
                            }
                            CILMetadata metadata = new CILMetadata();
                            metadata.Title = sParts2[0];
                            metadata.Caption = sParts2[1].substring(1);
                            // MetadataList is appended to, not replaced, so it gathers every
                            // metadata record of the reply in arrival order.
                            VideoInfo.MetadataList.add(metadata);
                        } else if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_MPAA_RATING.Value()) {
                            String[] sParts3 = PacketFormater.m_sRecordData.split("\\^!:");
                            if (sParts3.length < 3) {
                                throw new Exception("Invalid Value Captured!");
                            }
                            VideoInfo.MpaaRating.Title = sParts3[0];
                            VideoInfo.MpaaRating.Code = sParts3[1].substring(1);
                            VideoInfo.MpaaRating.Age = sParts3[2].length() > 1 ? Integer.parseInt(sParts3[2].substring(1)) : 0;
                        } else {
                            throw new Exception("Invalid packet or connection closed!");
                        }
                    } else {
                        throw new Exception("Invalid packet or connection closed!");
                    }
                }
                // Reached only after END_RECORD; fields keep their defaults if no info record
                // arrived.
                return VideoInfo;
            }
            throw new Exception("Error on send command packet to server!");
        } catch (Exception ex) {
            throw new Exception(String.valueOf(ex.getMessage()) + "\nIpAddress:" + this.m_sIpAddress + " - Port:" + this.m_iPort);
        }
    }

    /**
     * Audio counterpart of QueryVideoGroups: same category and item record layouts, validation
     * written as positive checks, and every entry tagged "audio".
     */
    public ArrayList<CILMediaContent> QueryAudioGroups(int iParentCategoryID) throws Exception {
        boolean bExitWhile = false;
        ArrayList<CILMediaContent> AudioCategoryList = new ArrayList<>();
        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
        try {
            if (PacketFormater.SendCommand(this.m_sUserGuid, ILMNU_COMMAND.ILMNU_COMMAND_QUERY_AUDIO_GROUPS, this.m_iLangID, iParentCategoryID)) {
                while (!bExitWhile) {
                    PacketFormater.Clear();
                    if (PacketFormater.CapturePacket()) {
                        if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value()) {
                            throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
                        }
                        if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.END_RECORD.Value()) {
                            bExitWhile = true;
                        } else if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_GROUPS.Value()) {
                            String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");
                            // Five fields minimum; a sixth moves the hexadecimal count behind a
                            // page key as in the video version.
                            if (sParts.length >= 5) {
                                CILMediaContentCategory cat = new CILMediaContentCategory();
                                cat.ID = Integer.parseInt(sParts[0]);
                                cat.Title = sParts[1].substring(1);
                                cat.Url = sParts[2].substring(1);
                                cat.ImageID = sParts[3].length() > 1 ? Integer.parseInt(sParts[3].substring(1)) : -1;
                                if (sParts.length >= 6) {
                                    cat.PageKey = sParts[4].substring(1);
                                    // Hexadecimal count again: a value of ff gives 255.
                                    cat.SubItemsCount = Integer.parseInt(sParts[5].substring(1), 16);
                                } else {
                                    cat.SubItemsCount = Integer.parseInt(sParts[4].substring(1), 16);
                                }
                                cat.Tag = "audio";
                                AudioCategoryList.add(cat);
                            } else {
                                throw new Exception("Invalid Value Captured!");
                            }
                        } else if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_ITEMS.Value()) {
                            String[] sParts2 = PacketFormater.m_sRecordData.split("\\^!:");
                            if (sParts2.length >= 2) {
                                CILMediaContent content = new CILMediaContent();
                                content.ID = Integer.parseInt(sParts2[0]);
                                content.Title = sParts2[1].substring(1);
                                content.Tag = "audio";
                                AudioCategoryList.add(content);
                            } else {
                                throw new Exception("Invalid Value Captured!");
                            }
                        } else {
                            throw new Exception("Invalid packet or connection closed!");
                        }
                    } else {
                        throw new Exception("Invalid packet or connection closed!");
                    }
                }
                return AudioCategoryList;
            }
            throw new Exception("Error on send command packet to server!");
        } catch (Exception ex) {
            throw new Exception(String.valueOf(ex.getMessage()) + "\nIpAddress:" + this.m_sIpAddress + " - Port:" + this.m_iPort);
        }
    }

    /**
     * Collects audio details, the audio info record and the MPAA record into one CILAudioContent
     * until END_RECORD, with later info or MPAA records overwriting earlier ones.
     */
    public CILAudioContent QueryAudioContentDetail(int iAudioContentID) throws Exception {
        boolean bExitWhile = false;
        CILAudioContent AudioContent = new CILAudioContent();
        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
        try {
            if (PacketFormater.SendCommand(this.m_sUserGuid, ILMNU_COMMAND.ILMNU_COMMAND_QUERY_AUDIO_CONTENT_DETAIL, this.m_iLangID, iAudioContentID)) {
                while (!bExitWhile) {
                    PacketFormater.Clear();
                    if (PacketFormater.CapturePacket()) {
                        // The command byte is copied once and compared below; the NOK test reads
                        // the field directly, which holds the same value.
                        byte byCommand = PacketFormater.m_byMnuCommand;
                        if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value()) {
                            throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
                        }
                        if (byCommand == ILMNU_COMMAND.END_RECORD.Value()) {
                            bExitWhile = true;
                        } else if (byCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_CONTENT_DETAIL.Value()) {
                            String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");
                            // Five fields are mandatory for an audio detail: ID, type, title, GUID
                            // and duration.
                            if (sParts.length < 5) {
                                throw new Exception("Invalid Value Captured!");
                            }
                            CILAudioContentDetail aContentDetail = new CILAudioContentDetail();
                            aContentDetail.DetailID = Integer.parseInt(sParts[0]);
                            aContentDetail.Type = Integer.parseInt(sParts[1].substring(1));
                            // Audio details put the title before the GUID, the reverse of the
                            // video detail record, so indexes must not be copied between the two
                            // parsers.
                            aContentDetail.Title = sParts[2].substring(1);
                            aContentDetail.Guid = sParts[3].substring(1);
                            int iDurationSec = sParts[4].length() > 1 ? Integer.parseInt(sParts[4].substring(1)) : 0;
                            aContentDetail.Duration = new Date(0, 0, 0, 0, 0, iDurationSec > 0 ? iDurationSec - 1 : 0);
                            // Optional tail: six fields add a view count, seven also add a
                            // description.
                            if (sParts.length >= 6) {
                                aContentDetail.ViewCount = Integer.parseInt(sParts[5].substring(1));
                                if (sParts.length >= 7) {
                                    aContentDetail.Description = sParts[6].substring(1);
                                }
                            }
                            AudioContent.Details.add(aContentDetail);
                        } else if (byCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_INFO.Value()) {
                            // Audio info is the first eight fields of the video info layout; it
                            // has no duration, content type, background sound or trailer.
                            String[] sParts2 = PacketFormater.m_sRecordData.split("\\^!:");
                            if (sParts2.length < 8) {
                                throw new Exception("Invalid Value Captured!");
                            }
                            AudioContent.Info.ID = Integer.parseInt(sParts2[0]);
                            AudioContent.Info.Title = sParts2[1].substring(1);
                            AudioContent.Info.Ranking = sParts2[2].length() > 1 ? Float.parseFloat(sParts2[2].substring(1)) / 2.0f : 0.0f;
                            AudioContent.Info.Description = sParts2[3].substring(1);
                            String[] sPartsImages = sParts2[4].substring(1).split("@\\^<");
                            if (sPartsImages.length > 0) {
                                if (sParts2[4].substring(1).length() > 0) {
                                    AudioContent.Info.Images = new int[sPartsImages.length];
                                    for (int iIndex = 0; iIndex < sPartsImages.length; iIndex++) {
                                        String sValue;
                                        if (iIndex > 0) {
                                            sValue = sPartsImages[iIndex].substring(1);
                                        } else {
                                            sValue = sPartsImages[iIndex];
                                        }
                                        AudioContent.Info.Images[iIndex] = Integer.parseInt(sValue);
                                    }
                                }
                            }
                            String[] sPartsSubRecords = sParts2[5].substring(1).split("@\\^<");
                            if (sPartsSubRecords.length > 0) {
                                if (sParts2[5].length() > 1) {
                                    ArrayList<CILFeature> FeaturesList = new ArrayList<>();
                                    for (int iIndex2 = 0; iIndex2 < sPartsSubRecords.length; iIndex2++) {
                                        String sRecord;
                                        if (iIndex2 > 0) {
                                            sRecord = sPartsSubRecords[iIndex2].substring(1);
                                        } else {
                                            sRecord = sPartsSubRecords[iIndex2];
                                        }
                                        String[] sPartsSubRecordFields = sRecord.split("~\\|&");
                                        if (sPartsSubRecordFields.length >= 4) {
                                            CILFeature FeatureItem = new CILFeature();
                                            FeatureItem.ID = Integer.parseInt(sPartsSubRecordFields[0]);
                                            FeatureItem.ImageID = sPartsSubRecordFields[1].length() > 1 ? Integer.parseInt(sPartsSubRecordFields[1].substring(1)) : -1;
                                            FeatureItem.Title = sPartsSubRecordFields[2].substring(1);
                                            FeatureItem.Url = sPartsSubRecordFields[3].substring(1);
                                            FeaturesList.add(FeatureItem);
                                        }
                                    }
                                    AudioContent.Info.Features = FeaturesList;
                                }
                            }
                            String[] sPartsSubRecords2 = sParts2[6].substring(1).split("@\\^<");
                            if (sPartsSubRecords2.length > 0) {
                                if (sParts2[6].length() > 1) {
                                    ArrayList<String> SubjectsList = new ArrayList<>();
                                    for (int iIndex3 = 0; iIndex3 < sPartsSubRecords2.length; iIndex3++) {
                                        SubjectsList.add(iIndex3 > 0 ? sPartsSubRecords2[iIndex3].substring(1) : sPartsSubRecords2[iIndex3]);
                                    }
                                    AudioContent.Info.Subjects = SubjectsList;
                                }
                            }
                            // The detail count is the last mandatory field; an empty value gives
                            // 0.
                            AudioContent.Info.DetailCount = sParts2[7].length() > 1 ? Integer.parseInt(sParts2[7].substring(1)) : 0;
                        } else if (byCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_MPAA_RATING.Value()) {
                            String[] sParts3 = PacketFormater.m_sRecordData.split("\\^!:");
                            if (sParts3.length < 3) {
                                throw new Exception("Invalid Value Captured!");
                            }
                            AudioContent.Info.MpaaRating.Title = sParts3[0];
                            AudioContent.Info.MpaaRating.Code = sParts3[1].substring(1);
                            AudioContent.Info.MpaaRating.Age = sParts3[2].length() > 1 ? Integer.parseInt(sParts3[2].substring(1)) : 0;
                        } else {
                            throw new Exception("Invalid packet or connection closed!");
                        }
                    } else {
                        throw new Exception("Invalid packet or connection closed!");
                    }
                }
                return AudioContent;
            }
            throw new Exception("Error on send command packet to server!");
        } catch (Exception ex) {
            throw new Exception(String.valueOf(ex.getMessage()) + "\nIpAddress:" + this.m_sIpAddress + " - Port:" + this.m_iPort);
        }
    }



    /**
     * Counted reply like QueryVideoContentMetadata: the first packet holds the count and the first
     * title and caption pair, then count - 1 more packets follow.
     */
    public ArrayList<CILMetadata> QueryAudioContentMetadata(int iAudioContentID) throws Exception {
        int iIndex;
        int iRecordsCount;
        String[] sParts;
        ArrayList<CILMetadata> MetadataList;
        CILPacketCommander PacketFormater;
        String[] sParts0;
        MetadataList = new ArrayList<CILMetadata>();
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            if (!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_AUDIO_CONTENT_METADATA, m_iLangID, iAudioContentID))
                throw new Exception("Error on send command packet to server!");

            PacketFormater.Clear();
            if (!PacketFormater.CapturePacket())
                throw new Exception("Invalid packet or connection closed!");

            if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);

            // The count is taken from the first packet only; follow-up packets are not asked for
            // their own count.
            iRecordsCount = PacketFormater.m_iRecordsCount;

            if (PacketFormater.m_iRecordsCount > 0) {
                sParts = PacketFormater.m_sRecordData.split("\\^!:");
                if (sParts.length < 2)
                    throw new Exception("Invalid Value Captured!");

                CILMetadata md = new CILMetadata();
                md.Title = sParts[0];
                md.Caption = sParts[1].substring(1);

                MetadataList.add(md);

                // The first packet holds the first record; each further record comes in its own packet.
                if (iRecordsCount >= 2) {
                    // For a count of 4 this reads packets 2, 3 and 4, giving four entries in
                    // total.
                    for (iIndex = 2; iIndex <= iRecordsCount; iIndex += 1) {
                        PacketFormater.Clear();
                        if (!PacketFormater.CapturePacket())
                            throw new Exception("Invalid packet or connection closed!");

                        if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                            throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);

                        sParts0 = PacketFormater.m_sRecordData.split("\\^!:");
                        if (sParts0.length < 2)
                            throw new Exception("Invalid Value Captured!");

                        CILMetadata md0 = new CILMetadata();
                        md0.Title = sParts0[0];
                        md0.Caption = sParts0[1].substring(1);

                        MetadataList.add(md0);
                    }
                }
            }

            return MetadataList;
        } catch(Exception e) {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);
        }
    }

    /**
     * Metadata records for one audio detail, four fields each, title, caption, image ID and URL,
     * read until END_RECORD.
     */
    public ArrayList<CILMetadata> QueryAudioContentMetadataDetail(int iAudioContentDetailID) throws Exception {
        boolean bExitWhile;
        String[] sParts;
        ArrayList<CILMetadata> MetadataList;
        byte byResultCommand;
        CILPacketCommander PacketFormater;

        bExitWhile = false;

        MetadataList = new ArrayList<CILMetadata>();
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            if (!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_AUDIO_CONTENT_METADATA_DETAIL, m_iLangID, iAudioContentDetailID))
                throw new Exception("Error on send command packet to server!");

            while (!bExitWhile) {
                PacketFormater.Clear();
                if (!PacketFormater.CapturePacket())
                    throw new Exception("Invalid packet or connection closed!");

                byResultCommand = MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_CONTENT_METADATA_DETAIL.Value();

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (PacketFormater.m_byMnuCommand == byResultCommand) {
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    if (sParts.length < 4)
                        throw new Exception("Invalid Value Captured!");

                    CILMetadata md = new CILMetadata();
                    md.Title = sParts[0];
                    md.Caption = sParts[1].substring(1);
                    // An image field holding only its prefix gives -1.
                    md.ImageID = (sParts[2].length() > 1)? Integer.parseInt(sParts[2].substring(1)): -1;
                    md.Url = sParts[3].substring(1);

                    MetadataList.add(md);
                } else throw new Exception("Invalid packet or connection closed!");
            }

            return MetadataList;
        } catch(Exception e) {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);
        }
    }

    /**
     * Full metadata for an audio content item in the same four-field layout, read until
     * END_RECORD.
     */
    public ArrayList<CILMetadata> QueryAudioContentMetadataFull(int iAudioContentID) throws Exception {
        boolean bExitWhile;
        String[] sParts;
        byte byResultCommand;
        ArrayList<CILMetadata> MetadataList;
        CILPacketCommander PacketFormater;

        bExitWhile = false;

        MetadataList = new ArrayList<CILMetadata>();
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            if (!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_AUDIO_CONTENT_METADATA_FULL, m_iLangID, iAudioContentID))
                throw new Exception("Error on send command packet to server!");

            while (!bExitWhile) {
                PacketFormater.Clear();
                if (!PacketFormater.CapturePacket())
                    throw new Exception("Invalid packet or connection closed!");

                // The expected result command is fixed; it is looked up on each pass of the loop.
                byResultCommand = MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_CONTENT_METADATA_FULL.Value();

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (PacketFormater.m_byMnuCommand == byResultCommand) {
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    if (sParts.length < 4)
                        throw new Exception("Invalid Value Captured!");

                    CILMetadata md = new CILMetadata();
                    md.Title = sParts[0];
                    md.Caption = sParts[1].substring(1);
                    md.ImageID = (sParts[2].length() > 1)? Integer.parseInt(sParts[2].substring(1)): -1;
                    md.Url = sParts[3].substring(1);

                    MetadataList.add(md);
                }
            }

            return MetadataList;
        } catch(Exception e) {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);
        }
    }

    /**
     * Audio version of QueryVideoInfo: info, metadata and MPAA records gathered into one
     * CILMediaInfo until END_RECORD, using the eight-field audio info layout.
     */
    public CILMediaInfo QueryAudioInfo(int iAudioContentID) throws Exception {
        int iIndex;
        boolean bExitWhile;
        String[] sParts;
        String[] sParts0;
        String[] sParts1;
        String sRecord;
        CILMediaInfo AudioInfo;
        CILPacketCommander PacketFormater;
        byte byCommand;
        ArrayList<CILFeature> FeaturesList;
        ArrayList<String> SubjectsList;

        bExitWhile = false;
        AudioInfo = new CILMediaInfo();
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            if (!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_AUDIO_INFO, m_iLangID, iAudioContentID))
                throw new Exception("Error on send command packet to server!");

            while (!bExitWhile) {
                PacketFormater.Clear();
                if (!PacketFormater.CapturePacket())
                    throw new Exception("Invalid packet or connection closed!");

                // The command byte is read once and tested against each expected value in turn.
                byCommand = PacketFormater.m_byMnuCommand;

                if (byCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value()) {
                    throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                } else if (byCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (byCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_INFO.Value()) {
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    // Eight fields is the audio info minimum; extra fields are ignored.
                    if (sParts.length < 8)
                        throw new Exception("Invalid Value Captured!");

                    AudioInfo.ID = Integer.parseInt(sParts[0]);
                    AudioInfo.Title = sParts[1].substring(1);
                    AudioInfo.Ranking = (sParts[2].length() > 1)? Float.parseFloat(sParts[2].substring(1))/2f: 0f;
                    AudioInfo.Description = sParts[3].substring(1);

                    // Sub-lists are separated by "@^<"; every entry after the first carries one leading character.
                    sParts0 = sParts[4].substring(1).split("@\\^<");
                    // An empty image field leaves Images untouched; otherwise the array length
                    // equals the number of list entries.
                    if ((sParts0.length > 0) && (sParts[4].substring(1).length() > 0)) {
                        AudioInfo.Images = new int[sParts0.length];
                        for (iIndex = 0; iIndex < sParts0.length; iIndex += 1) {
                            String s = sParts0[iIndex];
                            if (iIndex > 0) {
                                s = s.substring(1);
                            }
                            AudioInfo.Images[iIndex] = Integer.parseInt(s);
                        }
                    }

                    sParts0 = sParts[5].substring(1).split("@\\^<");
                    if ((sParts0.length > 0) && (sParts[5].length() > 1)) {
                        FeaturesList = new ArrayList<CILFeature>();
                        for (iIndex = 0; iIndex < sParts0.length; iIndex += 1) {
                            if (iIndex > 0)
                                sRecord = sParts0[iIndex].substring(1);
                            else
                                sRecord = sParts0[iIndex];

                            // A feature entry with fewer than four ~|& parts is skipped.
                            sParts1 = sRecord.split("~\\|&");
                            if (sParts1.length >= 4) {
                                CILFeature FeatureItem  = new CILFeature();
                                FeatureItem.ID = Integer.parseInt(sParts1[0]);
                                FeatureItem.ImageID = (sParts1[1].length() > 1)? Integer.parseInt(sParts1[1].substring(1)): -1;
                                FeatureItem.Title = sParts1[2].substring(1);
                                FeatureItem.Url = sParts1[3].substring(1);

                                FeaturesList.add(FeatureItem);
                            }
                        }
                        AudioInfo.Features = FeaturesList;
                    }

                    sParts0 = sParts[6].substring(1).split("@\\^<");
                    if ((sParts0.length > 0) && (sParts[6].length() > 1)) {
                        SubjectsList = new ArrayList<String>();
                        for (iIndex = 0; iIndex < sParts0.length; iIndex += 1) {
                            String s = sParts0[iIndex];

                            if (iIndex > 0) {
                                s = s.substring(1);
                            }

                            SubjectsList.add(s);
                        }
                        AudioInfo.Subjects = SubjectsList;
                    }

                    AudioInfo.DetailCount = (sParts[7].length() > 1)? Integer.parseInt(sParts[7].substring(1)): 0;
                } else if (byCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_CONTENT_METADATA.Value()) {
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    if (sParts.length < 2)
                        throw new Exception("Invalid Value Captured!");

                    CILMetadata metadata = new CILMetadata();
                    metadata.Title = sParts[0];
                    metadata.Caption = sParts[1].substring(1);

                    // Metadata records append to MetadataList in arrival order, so several can
                    // accompany one info record.
                    AudioInfo.MetadataList.add(metadata);
                } else if (byCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_MPAA_RATING.Value()) {
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    if (sParts.length < 3)
                        throw new Exception("Invalid Value Captured!");

                    AudioInfo.MpaaRating.Title = sParts[0];
                    AudioInfo.MpaaRating.Code = sParts[1].substring(1);
                    AudioInfo.MpaaRating.Age = (sParts[2].length() > 1)? Integer.parseInt(sParts[2].substring(1)): 0;
                } else throw new Exception("Invalid packet or connection closed!");
            }

            return AudioInfo;
        } catch(Exception e) {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);
        }
    }

    /**
     * Fetches the menu items of one menu group until END_RECORD; each record has seven fields plus
     * an optional page key.
     */
    public ArrayList<CILMainMenu> QueryMainMenu(int iMenuGroupID) throws Exception {
        String[] sParts;
        boolean bExitWhile;
        CILMainMenu MainMenuItem;
        ArrayList<CILMainMenu> MainMenuItemsList;
        CILPacketCommander PacketFormater;

        bExitWhile = false;

        MainMenuItemsList = new ArrayList<CILMainMenu>();
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            if (!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_MENU, m_iLangID, iMenuGroupID))
                throw new Exception("Error on send command packet to server!");

            while (!bExitWhile) {
                PacketFormater.Clear();
                if (!PacketFormater.CapturePacket())
                    throw new Exception("Invalid packet or connection closed!");

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_MENU.Value()) {
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    if (sParts.length < 7)
                        throw new Exception("Invalid Value Captured!");

                    MainMenuItem = new CILMainMenu();
                    MainMenuItem.ID = Integer.parseInt(sParts[0]);
                    MainMenuItem.Title = sParts[1].substring(1);
                    MainMenuItem.Description = sParts[2].substring(1);
                    // Command and its parameter are stored as raw strings; nothing in this class
                    // interprets them.
                    MainMenuItem.Command = sParts[3].substring(1);
                    MainMenuItem.CommandParam = sParts[4].substring(1);
                    // An image field holding only its prefix gives -1.
                    MainMenuItem.ImageID = (sParts[5].length() > 1)? Integer.parseInt(sParts[5].substring(1)): -1;
                    MainMenuItem.Url = sParts[6].substring(1);
                    // The page key exists only in records with eight or more fields; otherwise
                    // PageKey stays unset.
                    if (sParts.length >= 8)
                        MainMenuItem.PageKey = sParts[7].substring(1);

                    MainMenuItemsList.add(MainMenuItem);
                } else throw new Exception("Invalid packet or connection closed!");
            }

            return MainMenuItemsList;
        } catch(Exception e) {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);
        }
    }

    /**
     * TV channels come back as CILMainMenu items in the same seven-or-eight-field layout as the
     * main menu, under their own result command.
     */
    public ArrayList<CILMainMenu> QueryTvChannels(int iMenuGroupID) throws Exception {
        String[] sParts;
        boolean bExitWhile;
        CILMainMenu MainMenuItem;
        ArrayList<CILMainMenu> TvChannelsList;
        CILPacketCommander PacketFormater;

        bExitWhile = false;

        TvChannelsList = new ArrayList<CILMainMenu>();
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            if (!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_TVCHANNELS, m_iLangID, iMenuGroupID)) {
                throw new Exception("Error on send command packet to server!");
            }

            while (!bExitWhile) {
                PacketFormater.Clear();
                if (!PacketFormater.CapturePacket())
                    throw new Exception("Invalid packet or connection closed!");

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_TVCHANNELS.Value()) {
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    if (sParts.length < 7)
                        throw new Exception("Invalid Value Captured!");

                    MainMenuItem = new CILMainMenu();
                    MainMenuItem.ID = Integer.parseInt(sParts[0]);
                    MainMenuItem.Title = sParts[1].substring(1);
                    MainMenuItem.Description = sParts[2].substring(1);
                    MainMenuItem.Command = sParts[3].substring(1);
                    MainMenuItem.CommandParam = sParts[4].substring(1);
                    MainMenuItem.ImageID = (sParts[5].length() > 1) ? Integer.parseInt(sParts[5].substring(1)) : -1;
                    MainMenuItem.Url = sParts[6].substring(1);
                    if (sParts.length >= 8)
                        MainMenuItem.PageKey = sParts[7].substring(1);

                    TvChannelsList.add(MainMenuItem);
                } else throw new Exception("Invalid packet or connection closed!");
            }

            return TvChannelsList;
        } catch(Exception e) {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);
        }
    }

    // ........................
    // COMMAND:       ILMNU_COMMAND_QUERY_RADIOCHANNELS
    // RESPONSE:      ILMNU_COMMAND_RESULT_RADIOCHANNELS
    // Result:				ID^CTitle^CDescription^CCommand^CCommandParam^ImageID^CUrl[^CPageKey]
    //==================================================================================
    public ArrayList<CILMainMenu> QueryRadioChannels(int iMenuGroupID) throws Exception
    {
        // Same flow as the TV channel list; after END_RECORD, continue jumps back to the loop
        // test, which then ends the loop.
        boolean bExitWhile = false;
        ArrayList<CILMainMenu> RadioChannelsList=new ArrayList<CILMainMenu>();

        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
        try{
           if(!PacketFormater.SendCommand(this.m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_RADIOCHANNELS , this.m_iLangID, iMenuGroupID))
               throw new Exception("Error on send command packet to server!");

           while (!bExitWhile){
              PacketFormater.Clear();

              if(!PacketFormater.CapturePacket())
                 throw new Exception("Invalid packet or connection closed!");

              if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                  throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne +","+PacketFormater.m_iErrorCodeTwo);


              if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value()){
                  bExitWhile = true;
                  continue;
              }

              if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_RADIOCHANNELS.Value()){
                 String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");

                 // Seven fields are required; an eighth supplies the page key.
                 if( sParts.length<7) throw new Exception("Invalid Value Captured!");

                 CILMainMenu MainMenuItem = new CILMainMenu();
                 MainMenuItem.ID=Integer.parseInt(sParts[0]);
                 MainMenuItem.Title=sParts[1].substring(1);
                 MainMenuItem.Description=sParts[2].substring(1);
                 MainMenuItem.Command=sParts[3].substring(1);
                 MainMenuItem.CommandParam=sParts[4].substring(1);
                 MainMenuItem.ImageID = ( sParts[5].length()>1 ? Integer.parseInt(sParts[5].substring(1)) : -1);
                 MainMenuItem.Url =  sParts[6].substring(1);
                 if( sParts.length>=8 )
                    MainMenuItem.PageKey =  sParts[7].substring(1);

                 RadioChannelsList.add(MainMenuItem);
              }
              else
                 throw new Exception("Invalid packet or connection closed!");

           }
           return RadioChannelsList;

        } catch (Exception e) {
            throw new Exception(e.getMessage()+ "\nIpAddress:"+this.m_sIpAddress +" - Port:"+this.m_iPort);
        }
    }
    // ........................
    // COMMAND:       ILMNU_COMMAND_QUERY_LIVE_TV_EPG
    // RESPONSE:      ILMNU_COMMAND_RESULT_LIVE_TV_EPG
    // Result:	        Title^DetailTitle^StartTime^Length^Desc^Ranking^Images^Link1^Link2^Link3^Link4
    //==================================================================================
    public ArrayList<CILIPG> QueryTvChannelIPG(int iChannelID) throws Exception
    {
            // Guide entries for one TV channel, read until END_RECORD; all eleven fields are
            // mandatory.
            boolean bExitWhile = false;
            ArrayList<CILIPG> IpgList=new ArrayList<CILIPG>();

            CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
            try{
               if(!PacketFormater.SendCommand(this.m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_LIVE_TV_EPG, this.m_iLangID,iChannelID))
                   throw new Exception("Error on send command packet to server!");

               while (!bExitWhile){
                  PacketFormater.Clear();

                  if(!PacketFormater.CapturePacket())
                      throw new Exception("Invalid packet or connection closed!");

                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                      throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne +","+PacketFormater.m_iErrorCodeTwo);

                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value()){
                      bExitWhile = true;
                      continue;
                  }

                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_LIVE_TV_EPG.Value()){
                     String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");

                     if( sParts.length < 11 ) throw new Exception("Invalid Value Captured!");

                     CILIPG ipg = new CILIPG();
                     ipg.Title = sParts[0];
                     ipg.DetailTitle = sParts[1].substring(1);
                     long lStartTime  = (sParts[2].length()>1?Long.parseLong(sParts[2].substring(1)):0);
                     // The start time arrives in seconds and is stored in milliseconds, so 3600
                     // becomes 3,600,000; the multiplication happens in long arithmetic, so large
                     // values are not cut to 32 bits.
                     ipg.StartTimeMilliFromBaseDate =  lStartTime * 1000;
                     ipg.Length = (sParts[3].length()>1?Integer.parseInt(sParts[3].substring(1)):0);
                     // Desc is assigned only for a non-empty value and otherwise keeps the CILIPG
                     // default.
                     if(sParts[4].substring(1).length()>0)
                         ipg.Desc = sParts[4].substring(1);
                     // An empty ranking here gives -1 rather than 0; a sent 8 gives 4.0.
                     ipg.Ranking = (sParts[5].length()>1? ((float)Float.parseFloat(sParts[5].substring(1))/((float)2)):-1);
                     String[] sPartsImages = sParts[6].substring(1).split("@\\^<");
                     // An image field holding only its prefix leaves ImagesID untouched.
                     if(sPartsImages.length > 0 && sParts[6].substring(1).length()>0){
                         ipg.ImagesID = new int[sPartsImages.length];
                         for(int iIndex = 0 ; iIndex < sPartsImages.length;iIndex ++){
                            String s = iIndex>0?sPartsImages[iIndex].substring(1):sPartsImages[iIndex];
                            ipg.ImagesID[iIndex] = Integer.parseInt(s);
                         }
                     }

                     // The four links are copied as plain strings after their prefix.
                     ipg.Link1 = sParts[7].substring(1);
                     ipg.Link2 = sParts[8].substring(1);
                     ipg.Link3 = sParts[9].substring(1);
                     ipg.Link4 = sParts[10].substring(1);

                     IpgList.add(ipg);
                  }
                  else
                     throw new Exception("Invalid packet or connection closed!");

               }
               return IpgList;

            } catch (Exception e) {
                throw new Exception(e.getMessage()+ "\nIpAddress:"+this.m_sIpAddress +" - Port:"+this.m_iPort);
            }
    }

    /**
     * Scoped TV guide: start and end scope in seconds go with the request, and the reply is parsed
     * exactly like QueryTvChannelIPG under its own result command.
     */
    public ArrayList<CILIPG> QueryTvChannelIPGWithScope(int iChannelID, long lStartScopeSec, long lEndScopeSec) throws Exception
    {
            boolean bExitWhile = false;
            ArrayList<CILIPG> IpgList=new ArrayList<CILIPG>();

            CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
            try{
               // The request adds the two scope values after the channel ID.
               if(!PacketFormater.SendCommand(this.m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_LIVE_TV_EPG_NOW, this.m_iLangID,iChannelID ,lStartScopeSec,lEndScopeSec))
                   throw new Exception("Error on send command packet to server!");

               while (!bExitWhile){
                  PacketFormater.Clear();

                  if(!PacketFormater.CapturePacket())
                      throw new Exception("Invalid packet or connection closed!");

                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                      throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne +","+PacketFormater.m_iErrorCodeTwo);

                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value()){
                      bExitWhile = true;
                      continue;
                  }

                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_LIVE_TV_EPG_NOW.Value()){
                     String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");

                     if( sParts.length < 11 ) throw new Exception("Invalid Value Captured!");

                     CILIPG ipg = new CILIPG();
                     ipg.Title = sParts[0];
                     ipg.DetailTitle = sParts[1].substring(1);
                     long lStartTime  = (sParts[2].length()>1?Long.parseLong(sParts[2].substring(1)):0);
                     ipg.StartTimeMilliFromBaseDate =  lStartTime * 1000;
                     ipg.Length = (sParts[3].length()>1?Integer.parseInt(sParts[3].substring(1)):0) ;
                     if(sParts[4].substring(1).length()>0)
                         ipg.Desc = sParts[4].substring(1);
                     ipg.Ranking = (sParts[5].length()>1? ((float)Float.parseFloat(sParts[5].substring(1))/((float)2)):-1);
                     String[] sPartsImages = sParts[6].substring(1).split("@\\^<");
                     if(sPartsImages.length > 0 && sParts[6].substring(1).length()>0){
                         ipg.ImagesID = new int[sPartsImages.length];
                         for(int iIndex = 0 ; iIndex < sPartsImages.length;iIndex ++){
                            String s = iIndex>0?sPartsImages[iIndex].substring(1):sPartsImages[iIndex];
                            ipg.ImagesID[iIndex] = Integer.parseInt(s);
                         }
                     }
                     ipg.Link1 = sParts[7].substring(1);
                     ipg.Link2 = sParts[8].substring(1);
                     ipg.Link3 = sParts[9].substring(1);
                     ipg.Link4 = sParts[10].substring(1);

                     IpgList.add(ipg);
                  }
                  else
                     throw new Exception("Invalid packet or connection closed!");

               }
               return IpgList;

            } catch (Exception e) {
                throw new Exception(e.getMessage()+ "\nIpAddress:"+this.m_sIpAddress +" - Port:"+this.m_iPort);
            }
    }

    /**
     * Radio guide for one channel, parsed the same way as the TV guide under the radio result
     * command.
     */
    public ArrayList<CILIPG> QueryRadioChannelIPG(int iChannelID) throws Exception
    {
            boolean bExitWhile = false;
            ArrayList<CILIPG> IpgList=new ArrayList<CILIPG>();

            CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
            try{
               if(!PacketFormater.SendCommand(this.m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_LIVE_RADIO_EPG, this.m_iLangID,iChannelID))
                   throw new Exception("Error on send command packet to server!");

               while (!bExitWhile){
                  PacketFormater.Clear();

                  if(!PacketFormater.CapturePacket())
                      throw new Exception("Invalid packet or connection closed!");

                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                      throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne +","+PacketFormater.m_iErrorCodeTwo);


                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value()){
                      bExitWhile = true;
                      continue;
                  }
                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_LIVE_RADIO_EPG.Value()){
                     String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");

                     if( sParts.length < 11 ) throw new Exception("Invalid Value Captured!");

                     CILIPG ipg = new CILIPG();
                     ipg.Title = sParts[0];
                     ipg.DetailTitle = sParts[1].substring(1);
                     long lStartTime  = (sParts[2].length()>1?Long.parseLong(sParts[2].substring(1)):0);
                     ipg.StartTimeMilliFromBaseDate =  lStartTime * 1000;
                     ipg.Length = (sParts[3].length()>1?Integer.parseInt(sParts[3].substring(1)):0);
                     if(sParts[4].substring(1).length()>0)
                         ipg.Desc = sParts[4].substring(1);

                     ipg.Ranking = (sParts[5].length()>1? ((float)Float.parseFloat(sParts[5].substring(1))/((float)2)):-1);
                     String[] sPartsImages = sParts[6].substring(1).split("@\\^<");
                     if(sPartsImages.length > 0 && sParts[6].substring(1).length()>0){
                         ipg.ImagesID = new int[sPartsImages.length];
                         for(int iIndex = 0 ; iIndex < sPartsImages.length;iIndex ++){
                            String s = iIndex>0?sPartsImages[iIndex].substring(1):sPartsImages[iIndex];
                            ipg.ImagesID[iIndex] = Integer.parseInt(s);
                         }
                     }

                     ipg.Link1 = sParts[7].substring(1);
                     ipg.Link2 = sParts[8].substring(1);
                     ipg.Link3 = sParts[9].substring(1);
                     ipg.Link4 = sParts[10].substring(1);

                     IpgList.add(ipg);

                  }
                  else
                     throw new Exception("Invalid packet or connection closed!");

               }
               return IpgList;

            } catch (Exception e) {
                throw new Exception(e.getMessage()+ "\nIpAddress:"+this.m_sIpAddress +" - Port:"+this.m_iPort);
            }
    }

    /**
     * Radio guide restricted to a start and end scope in seconds; the record parsing matches the
     * other guide queries.
     */
    public ArrayList<CILIPG> QueryRadioChannelIPGWithScope(int iChannelID, long lStartScopeSec, long lEndScopeSec) throws Exception
    {
            boolean bExitWhile = false;
            ArrayList<CILIPG> IpgList=new ArrayList<CILIPG>();

            CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
            try{
               if(!PacketFormater.SendCommand(this.m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_LIVE_RADIO_EPG_NOW, this.m_iLangID,iChannelID ,lStartScopeSec,lEndScopeSec))
                   throw new Exception("Error on send command packet to server!");

               while (!bExitWhile){
                  PacketFormater.Clear();

                  if(!PacketFormater.CapturePacket())
                      throw new Exception("Invalid packet or connection closed!");

                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                      throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne +","+PacketFormater.m_iErrorCodeTwo);


                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value()){
                      bExitWhile = true;
                      continue;
                  }
                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_LIVE_RADIO_EPG_NOW.Value()){
                     String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");

                     if( sParts.length < 11 ) throw new Exception("Invalid Value Captured!");

                     CILIPG ipg = new CILIPG();
                     ipg.Title = sParts[0];
                     ipg.DetailTitle = sParts[1].substring(1);
                     long lStartTime  = (sParts[2].length()>1?Long.parseLong(sParts[2].substring(1)):0);
                     ipg.StartTimeMilliFromBaseDate =  lStartTime * 1000;
                     ipg.Length = (sParts[3].length()>1?Integer.parseInt(sParts[3].substring(1)):0);
                     if(sParts[4].substring(1).length()>0)
                         ipg.Desc = sParts[4].substring(1);

                     ipg.Ranking = (sParts[5].length()>1? ((float)Float.parseFloat(sParts[5].substring(1))/((float)2)):-1);
                     String[] sPartsImages = sParts[6].substring(1).split("@\\^<");
                     if(sPartsImages.length > 0 && sParts[6].substring(1).length()>0){
                         ipg.ImagesID = new int[sPartsImages.length];
                         for(int iIndex = 0 ; iIndex < sPartsImages.length;iIndex ++){
                            String s = iIndex>0?sPartsImages[iIndex].substring(1):sPartsImages[iIndex];
                            ipg.ImagesID[iIndex] = Integer.parseInt(s);
                         }
                     }

                     ipg.Link1 = sParts[7].substring(1);
                     ipg.Link2 = sParts[8].substring(1);
                     ipg.Link3 = sParts[9].substring(1);
                     ipg.Link4 = sParts[10].substring(1);
                     IpgList.add(ipg);

                  }
                  else
                     throw new Exception("Invalid packet or connection closed!");

               }
               return IpgList;

            } catch (Exception e) {
                throw new Exception(e.getMessage()+ "\nIpAddress:"+this.m_sIpAddress +" - Port:"+this.m_iPort);
            }
    }



    ////////////////////////////////////////////////////////////////////////////////////////////////
    public CILSystemInfo QueryTime() throws Exception {
        // Reads the server time plus optional zone data; the record is parsed twice, first by
        // fixed character positions for the timestamp and then by commas for the extra fields.
        boolean bExitWhile = false;

        CILSystemInfo Result = new CILSystemInfo();
        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            if (PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_TIME, m_iLangID, 0) == false)
                throw new Exception("Error on send command packet to server!");

            while (bExitWhile == false) {
                PacketFormater.Clear();
                if (PacketFormater.CapturePacket() == false)
                    throw new Exception("Invalid packet or connection closed!");

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_TIME.Value()) {
                    // The first 14 characters are digits: four for the year, then two each for
                    // month, day, hour, minute and second.
                    int iYear  = Integer.parseInt(PacketFormater.m_sRecordData.substring(0, 4));
                    int iMonth = Integer.parseInt(PacketFormater.m_sRecordData.substring(4, 6));
                    int iDay   = Integer.parseInt(PacketFormater.m_sRecordData.substring(6, 8));
                    int iHour  = Integer.parseInt(PacketFormater.m_sRecordData.substring(8, 10));
                    int iMinute= Integer.parseInt(PacketFormater.m_sRecordData.substring(10, 12));
                    int iSecond= Integer.parseInt(PacketFormater.m_sRecordData.substring(12, 14));

                    Result.date = new Date(iYear, iMonth - 1, iDay, iHour, iMinute, iSecond);

                    // Comma separated extra fields: offsets, city, summer time range, provider info
                    String[] parts = PacketFormater.m_sRecordData.split(",");
                    // parts[0] is the timestamp itself, so the extras start at index 1; the
                    // thresholds 2, 5, 9, 12 and 13 add groups of fields as the record grows.
                    if (parts != null) {
                        int iLen = parts.length;
                        if (iLen >= 2) {
                            // Index 1 holds the default local offset.
                            Result.DefaultLocalTimeOffset = Integer.parseInt(parts[1]);
                        }
                        if (iLen >= 5) {
                            // Indexes 2 to 4 hold city ID, offset relative to the capital and city
                            // name.
                            Result.CityID           = Integer.parseInt(parts[2]);
                            Result.OffsetWithCapital= Integer.parseInt(parts[3]);
                            Result.CityName         = parts[4];
                        }
                        // Indexes 5 to 8 hold summer time begin and end as ten-digit month, day,
                        // hour, minute, second strings, then the summer and normal offsets; both
                        // dates take their year from the timestamp.
                        if (iLen >= 9) {
                            iYear -= 1900;
                            String sDateTime = parts[5];
                            iMonth = Integer.parseInt(sDateTime.substring(0, 2));
                            iDay   = Integer.parseInt(sDateTime.substring(2, 4));
                            iHour  = Integer.parseInt(sDateTime.substring(4, 6));
                            iMinute= Integer.parseInt(sDateTime.substring(6, 8));
                            iSecond= Integer.parseInt(sDateTime.substring(8, 10));
                            Date SummerTimeBegin = new Date(iYear, iMonth - 1, iDay, iHour, iMinute, iSecond);
                            // Stored as milliseconds from getTime, computed in the device's
                            // default time zone.
                            Result.SummerBeginTime  = SummerTimeBegin.getTime();
                            sDateTime = parts[6];
                            iMonth = Integer.parseInt(sDateTime.substring(0, 2));
                            iDay   = Integer.parseInt(sDateTime.substring(2, 4));
                            iHour  = Integer.parseInt(sDateTime.substring(4, 6));
                            iMinute= Integer.parseInt(sDateTime.substring(6, 8));
                            iSecond= Integer.parseInt(sDateTime.substring(8, 10));
                            Date SummerTimeEnd = new Date(iYear, iMonth - 1, iDay, iHour, iMinute, iSecond);
                            Result.SummerEndTime = SummerTimeEnd.getTime();

                            Result.SummerLocalTimeOffset = Integer.parseInt(parts[7]);
                            Result.NormalLocalTimeOffset = Integer.parseInt(parts[8]);
                            // Indexes 9 and 10 give the service provider title and logo image ID;
                            // with thirteen or more parts the access provider logo comes from
                            // index 12.
                            if (iLen >= 12) {
                                Result.ServiceProviderTitle     = parts[9];
                                Result.ServiceProviderLogoImageID = Integer.parseInt(parts[10]);
                                if (iLen >= 13) {
                                    Result.AccessProviderLogoImageID = Integer.parseInt(parts[12]);
                                }
                            }
                        }
                    }
                } else {
                    throw new Exception("Invalid packet or connection closed!");
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
        }

        return Result;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public Bitmap QueryImage(int iImageID, int iWidth, int iHeight) throws Exception {
        // Requests an image by ID at the given width and height, collecting image packets until
        // END_RECORD; if several image packets arrive, the last one is decoded.
        byte[] byaResult = null;
        boolean bExitWhile = false;
        Bitmap oResult = null;

        BitmapFactory.Options optn = new BitmapFactory.Options();
        optn.inPurgeable = true;

        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            // Image requests go through SendImageCommand, which takes width and height instead of
            // a language ID.
            if (PacketFormater.SendImageCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_IMAGE, iImageID, iWidth, iHeight) == false)
                throw new Exception("Error on send command packet to server!");

            while (bExitWhile == false) {
                PacketFormater.Clear();
                // Image replies are read with CaptureImagePacket, which gets the progress
                // callback; DownloadEvent is null unless a caller assigned it.
                if (PacketFormater.CaptureImagePacket(DownloadEvent) == false)
                    throw new Exception("Invalid packet or connection closed!");

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_IMAGE.Value()) {
                    byaResult = PacketFormater.m_byaImageData;
                } else {
                    throw new Exception("Invalid packet or connection closed!");
                }
            }

            if (byaResult != null) {
                // decodeByteArray returns null for bytes it cannot decode, so callers get null
                // both when no image arrived and when the data is not a valid image.
                oResult = BitmapFactory.decodeByteArray(byaResult, 0, byaResult.length, optn);
                return oResult;
            }
            else
                return null;
        } catch (Exception e) {
            throw new Exception(e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public ArrayList<CILLanguage> QueryLanguages() throws Exception {
        // Lists the languages the server offers, one record per packet until END_RECORD.
        boolean bExitWhile = false;

        ArrayList<CILLanguage> LanguagesList = new ArrayList<CILLanguage>();

        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            if (PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_LANGUAGE) == false)
                throw new Exception("Error on send command packet to server!");

            while (bExitWhile == false) {
                PacketFormater.Clear();
                if (PacketFormater.CapturePacket() == false)
                    throw new Exception("Invalid packet or connection closed!");

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
                    bExitWhile = true;
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_LANGUAGE.Value()) {
                    String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    // Four fields are needed: ID, code, title and the right-to-left flag.
                    if (sParts.length < 4)
                        throw new Exception("Invalid Value Captured!");

                    CILLanguage LanguageItem = new CILLanguage();
                    LanguageItem.ID   = Integer.parseInt(sParts[0]);
                    LanguageItem.Code = sParts[1].substring(1);
                    LanguageItem.Title= sParts[2].substring(1);
                    // Rtl is true only when the flag is exactly 1 after its prefix; any other
                    // value gives false.
                    LanguageItem.Rtl  = sParts[3].substring(1).equals("1");

                    LanguagesList.add(LanguageItem);
                } else {
                    throw new Exception("Invalid packet or connection closed!");
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
        }

        // Reached only after END_RECORD, because any failure inside the loop is rethrown by the
        // catch.
        return LanguagesList;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public LinkedHashMap<String, String> QueryProperties(String sDeviceInfo) throws Exception {
        // LinkedHashMap keeps properties in arrival order; a key sent twice keeps its first
        // position but takes the later value.
        LinkedHashMap<String, String> Props = new LinkedHashMap<String, String>();

        boolean bExitWhile = false;
        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            // The device info string is the only argument sent besides the GUID.
            if (PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_PROPERTIES, sDeviceInfo) == false)
                throw new Exception("Error on send command packet to server!");

            while (bExitWhile == false) {
                PacketFormater.Clear();
                if (PacketFormater.CapturePacket() == false)
                    throw new Exception("Invalid packet or connection closed!");

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_PROPERTIES.Value()) {
                    // One record may hold several pairs: pairs are separated by ^!: and key from
                    // value by @^<, so key A, the separator, a prefix and value 1 give A mapped to
                    // 1. A null or empty record adds nothing.
                    if ((PacketFormater.m_sRecordData != null) && (PacketFormater.m_sRecordData.length() > 0)) {
                        String Parts[] = PacketFormater.m_sRecordData.split("\\^!:");
                        if ((Parts != null) && (Parts.length > 0)) {
                            for (int iIndex = 0; iIndex < Parts.length; iIndex++) {
                                String sKeyValue = Parts[iIndex];
                                if (iIndex > 0)
                                    sKeyValue = sKeyValue.substring(1);
                                String SubParts[] = sKeyValue.split("@\\^<");
                                // Pairs with no @^< inside are skipped, and parts beyond the
                                // second are ignored.
                                if ((SubParts != null) && (SubParts.length >= 2)) {
                                    Props.put(SubParts[0], SubParts[1].substring(1));
                                }
                            }
                        }
                    }
                } else {
                    throw new Exception("Invalid packet or connection closed!");
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
        }

        return Props;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public CILLogoInfo QueryTVLogo(int iChannelID) throws Exception {
        // Fetches a channel logo: the text part of the reply is the logo position as an integer
        // and the binary part is the image, copied so later captures cannot change the stored
        // array.
        boolean bExitWhile = false;

        BitmapFactory.Options optn = new BitmapFactory.Options();
        optn.inPurgeable = true;

        CILLogoInfo LogoInfo = new CILLogoInfo();
        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            // The channel ID is sent without a language ID.
            if (PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_TV_LOGO, iChannelID) == false)
                throw new Exception("Error on send command packet to server!");

            while (bExitWhile == false) {
                PacketFormater.Clear();
                if (PacketFormater.CaptureImagePacket(DownloadEvent) == false)
                    throw new Exception("Invalid packet or connection closed!");

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_TV_LOGO.Value()) {
                    LogoInfo.Position = Integer.parseInt(PacketFormater.m_sRecordData);
                    // Without image data the previous Logo value is kept.
                    if (PacketFormater.m_byaImageData != null)
                        LogoInfo.Logo = PacketFormater.m_byaImageData.clone();
                } else {
                    throw new Exception("Invalid packet or connection closed!");
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
        }

        return LogoInfo;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public CILLogoInfo QueryVODLogo() throws Exception {
        // Same reply handling as QueryTVLogo, but requested as the binary property named vod-logo.
        boolean bExitWhile = false;

        BitmapFactory.Options optn = new BitmapFactory.Options();
        optn.inPurgeable = true;

        CILLogoInfo LogoInfo = new CILLogoInfo();
        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            // The property name is the only argument besides the GUID; the reply comes under the
            // binary property result command.
            if (PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_BINARY_PROPS, "vod-logo") == false)
                throw new Exception("Error on send command packet to server!");

            while (bExitWhile == false) {
                PacketFormater.Clear();
                if (PacketFormater.CaptureImagePacket(DownloadEvent) == false)
                    throw new Exception("Invalid packet or connection closed!");

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_BINARY_PROPS.Value()) {
                    LogoInfo.Position = Integer.parseInt(PacketFormater.m_sRecordData);
                    if (PacketFormater.m_byaImageData != null)
                        LogoInfo.Logo = PacketFormater.m_byaImageData.clone();
                } else {
                    throw new Exception("Invalid packet or connection closed!");
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
        }

        return LogoInfo;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public CILStringReplacer QueryReplaceUrl() throws Exception {
        // Builds a string replacer from key/value pairs laid out like QueryProperties records;
        // each pair is passed to AddReplaceKeyValue in arrival order.
        CILStringReplacer StringReplacer = new CILStringReplacer();
        boolean bExitWhile = false;

        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            if (PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_REPLACE_URL) == false)
                throw new Exception("Error on send command packet to server!");

            while (bExitWhile == false) {
                PacketFormater.Clear();
                if (PacketFormater.CapturePacket() == false)
                    throw new Exception("Invalid packet or connection closed!");

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_REPLACE_URL.Value()) {
                    if ((PacketFormater.m_sRecordData != null) && (PacketFormater.m_sRecordData.length() > 0)) {
                        String Parts[] = PacketFormater.m_sRecordData.split("\\^!:");
                        if ((Parts != null) && (Parts.length > 0)) {
                            for (int iIndex = 0; iIndex < Parts.length; iIndex++) {
                                String sKeyValue = Parts[iIndex];
                                if (iIndex > 0)
                                    sKeyValue = sKeyValue.substring(1);
                                String SubParts[] = sKeyValue.split("@\\^<");
                                if ((SubParts != null) && (SubParts.length >= 2)) {
                                    // The key is taken as is and the value loses its one-character
                                    // prefix, matching QueryProperties.
                                    StringReplacer.AddReplaceKeyValue(SubParts[0], SubParts[1].substring(1));
                                }
                            }
                        }
                    }
                } else {
                    throw new Exception("Invalid packet or connection closed!");
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
        }

        return StringReplacer;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public Bitmap QueryImage(String sImageKey) throws Exception {
        // Requests an image by text key together with the language ID; reply handling matches the
        // ID-based QueryImage.
        byte[] byaResult = null;
        boolean bExitWhile = false;
        Bitmap oResult = null;

        BitmapFactory.Options optn = new BitmapFactory.Options();
        optn.inPurgeable = true;

        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            // The language ID is sent with the key, so the server can return a language-specific
            // image.
            if (PacketFormater.SendImageCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_IMAGE_WITH_KEY, m_iLangID, sImageKey) == false)
                throw new Exception("Error on send command packet to server!");

            while (bExitWhile == false) {
                PacketFormater.Clear();
                if (PacketFormater.CaptureImagePacket(DownloadEvent) == false)
                    throw new Exception("Invalid packet or connection closed!");

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_IMAGE.Value()) {
                    byaResult = PacketFormater.m_byaImageData;
                } else {
                    throw new Exception("Invalid packet or connection closed!");
                }
            }

            if (byaResult != null) {
                oResult = BitmapFactory.decodeByteArray(byaResult, 0, byaResult.length, optn);
                return oResult;
            }
            else
                return null;
        } catch (Exception e) {
            throw new Exception(e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
        }
    }


    /**
     * Size variant of the keyed image query: width and height are appended to the key as
     * key:width,height, so the key logo with 200 and 100 becomes logo:200,100.
     */
    public Bitmap QueryImage(String sImageKey, int iWidth, int iHeight) throws Exception
    {
        byte[] byaResult = null;
        boolean bExitWhile = false;

        BitmapFactory.Options optn = new BitmapFactory.Options();
		optn.inPurgeable=true;

        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket,this.m_byaTOSK);

        try
        {
            if (!PacketFormater.SendImageCommand(this.m_sUserGuid,MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_IMAGE_WITH_KEY,
            		this.m_iLangID, sImageKey+":"+iWidth+","+iHeight))
            {
            	throw new Exception("Error on send command packet to server!");
            }

            while (!bExitWhile)
            {
                PacketFormater.Clear();

                if (!PacketFormater.CaptureImagePacket(this.DownloadEvent))
                {
                	throw new Exception("Invalid packet or connection closed!");
                }

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                	throw new Exception("Error on get data!"+"\n"+"Erro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                }
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
                {
                    bExitWhile = true;
                }
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_IMAGE.Value())
                {
                    // Each image packet replaces the previous bytes; only the last one is decoded.
                    byaResult = PacketFormater.m_byaImageData;
                }
                else
                {
                	throw new Exception("Invalid packet or connection closed!");
                }
            }

            //Convert the received image data to a Bitmap.
            return (byaResult != null) ? BitmapFactory.decodeByteArray(byaResult,0,byaResult.length,optn):null;
        }
        catch (Exception e)
        {
        	throw new Exception(e.getMessage()+"\nIpAddress:"+this.m_sIpAddress+" - Port:"+this.m_iPort);
        }
    }

    /**
     * Lists the price options for a video content item, one asset record per packet until
     * END_RECORD.
     */
    public ArrayList<CILMediaPrice> QueryVideoContentPrice(int iVideoContentID) throws Exception
    {
        ArrayList<CILMediaPrice> MediaPricesList;
        CILMediaPrice MediaPrice;
        boolean bExitWhile = false;

        MediaPricesList = new ArrayList<CILMediaPrice>();

        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket,this.m_byaTOSK);

        try
        {
            if (!PacketFormater.SendCommand(this.m_sUserGuid,MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_CONTENT_ASSET,
            		this.m_iLangID, iVideoContentID))
            {
            	throw new Exception("Error on send command packet to server!");
            }

            while (!bExitWhile)
            {
                PacketFormater.Clear();

                if (!PacketFormater.CapturePacket())
                {
                	throw new Exception("Invalid packet or connection closed!");
                }

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                	throw new Exception("Error on get data!"+"\n"+"Erro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                }
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
                {
                    bExitWhile = true;
                }
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_ASSET.Value())
                {
                    String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");

                    // Six fields are needed: media ID, payment type, price, sponsor ID, sponsor
                    // name and sponsor image ID.
                    if (sParts.length<6) throw new Exception("Invalid Value Captured!");

                    MediaPrice = new CILMediaPrice();

                    MediaPrice.MediaID = Integer.parseInt(sParts[0]);

                    // The payment type text is upper-cased with Locale.US so the result does not
                    // depend on the device language, then mapped by enum name; an unknown name
                    // throws IllegalArgumentException and fails the query.
                    MediaPrice.PaymentType = MediaPaymentType.valueOf((sParts[1].substring(1)).toUpperCase(Locale.US));

                    // The price is floored to an int, so a sent 12.7 gives 12, and an empty field
                    // gives 0.
                    MediaPrice.Price = (int)Math.floor(sParts[2].length() > 1 ? Float.parseFloat(sParts[2].substring(1)) : 0);
                    // Sponsor ID and sponsor image ID fall back to -1 when their field holds only
                    // the prefix.
                    MediaPrice.SponsorID = (sParts[3].length() > 1 ? Integer.parseInt(sParts[3].substring(1)) : -1);

                    MediaPrice.SponsorName = sParts[4].substring(1);

                    MediaPrice.SponsorImageID = (sParts[5].length() > 1 ? Integer.parseInt(sParts[5].substring(1)) : -1);

                    MediaPricesList.add(MediaPrice);
                }
                else
                {
                	throw new Exception("Invalid packet or connection closed!");
                }
            }

            return MediaPricesList;
        }
        catch (Exception e)
        {
        	throw new Exception(e.getMessage()+"\nIpAddress:"+this.m_sIpAddress+" - Port:"+this.m_iPort);
        }
    }

    /**
     * Audio counterpart of the video price query with the same six-field asset record.
     */
    public ArrayList<CILMediaPrice> QueryAudioContentPrice(int iAudioContentID) throws Exception
    {
    	ArrayList<CILMediaPrice> MediaPricesList;
        CILMediaPrice MediaPrice;
        boolean bExitWhile = false;

        MediaPricesList = new ArrayList<CILMediaPrice>();

        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket,this.m_byaTOSK);

        try
        {
            if (!PacketFormater.SendCommand(this.m_sUserGuid,MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_AUDIO_CONTENT_ASSET,
            		this.m_iLangID, iAudioContentID))
            {
            	throw new Exception("Error on send command packet to server!");
            }

            while (!bExitWhile)
            {
                PacketFormater.Clear();

                if (!PacketFormater.CapturePacket())
                {
                	throw new Exception("Invalid packet or connection closed!");
                }

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                	throw new Exception("Error on get data!"+"\n"+"Erro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                }
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
                {
                    bExitWhile = true;
                }
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_ASSET.Value())
                {
                    String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");

                    if (sParts.length<6) throw new Exception("Invalid Value Captured!");

                    MediaPrice = new CILMediaPrice();

                    MediaPrice.MediaID = Integer.parseInt(sParts[0]);

                    MediaPrice.PaymentType = MediaPaymentType.valueOf((sParts[1].substring(1)).toUpperCase(Locale.US));

                    MediaPrice.Price = (int)Math.floor(sParts[2].length() > 1 ? Float.parseFloat(sParts[2].substring(1)) : 0);

                    MediaPrice.SponsorID = (sParts[3].length() > 1 ? Integer.parseInt(sParts[3].substring(1)) : -1);

                    MediaPrice.SponsorName = sParts[4].substring(1);

                    MediaPrice.SponsorImageID = (sParts[5].length() > 1 ? Integer.parseInt(sParts[5].substring(1)) : -1);

                    MediaPricesList.add(MediaPrice);
                }
                else
                {
                	throw new Exception("Invalid packet or connection closed!");
                }
            }

            return MediaPricesList;
        }
        catch (Exception e)
        {
        	throw new Exception(e.getMessage()+"\nIpAddress:"+this.m_sIpAddress+" - Port:"+this.m_iPort);
        }
    }

    /**
     * Confirms purchase of one video detail with the stored user name and password; returns true
     * on OK and false on NOK, so a refused purchase does not throw.
     */
    public boolean ConfirmVideoPurchase(int iVideoContentDetailID, int iSponserID) throws Exception
    {
        boolean bExitWhile = false;
        boolean bSuccess = false;

        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket,this.m_byaTOSK);

        try
        {
            // The request carries detail ID, sponsor ID, user name and password, but no language
            // ID.
            if (!PacketFormater.SendCommand(this.m_sUserGuid,MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_CONFIRM_PURCHASE_VIDEO_DETAIL,
            		iVideoContentDetailID, iSponserID, this.m_sUserName, this.m_sUserPass))
            {
            	throw new Exception("Error on send command packet to server!");
            }

            while (!bExitWhile)
            {
                PacketFormater.Clear();

                if (!PacketFormater.CapturePacket())
                {
                	throw new Exception("Invalid packet or connection closed!");
                }

                // The first status packet decides the result; any other command byte throws.
                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                    bExitWhile = true;
                    bSuccess = false;
                }
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_OK.Value())
                {
                    bExitWhile = true;
                    bSuccess = true;
                }
                else
                {
                	throw new Exception("Invalid packet or connection closed!");
                }
            }

            return bSuccess;
        }
        catch (Exception e)
        {
        	throw new Exception(e.getMessage()+"\nIpAddress:"+this.m_sIpAddress+" - Port:"+this.m_iPort);
        }
    }

    /**
     * Audio detail purchase with the same OK and NOK handling as ConfirmVideoPurchase.
     */
    public boolean ConfirmAudioPurchase(int iAudioContentDetailID, int iSponserID) throws Exception
    {
        boolean bExitWhile = false;
        boolean bSuccess = false;

        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket,this.m_byaTOSK);

        try
        {
            if (!PacketFormater.SendCommand(this.m_sUserGuid,MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_CONFIRM_PURCHASE_AUDIO_DETAIL,
            		iAudioContentDetailID, iSponserID, this.m_sUserName, this.m_sUserPass))
            {
            	throw new Exception("Error on send command packet to server!");
            }

            while (!bExitWhile)
            {
                PacketFormater.Clear();

                if (!PacketFormater.CapturePacket())
                {
                	throw new Exception("Invalid packet or connection closed!");
                }

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                    bExitWhile = true;
                    bSuccess = false;
                }
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_OK.Value())
                {
                    bExitWhile = true;
                    bSuccess = true;
                }
                else
                {
                	throw new Exception("Invalid packet or connection closed!");
                }
            }

            return bSuccess;
        }
        catch (Exception e)
        {
        	throw new Exception(e.getMessage()+"\nIpAddress:"+this.m_sIpAddress+" - Port:"+this.m_iPort);
        }
    }

    /**
     * Reads the menu service version; the loop ends on the version packet itself, with no
     * END_RECORD expected.
     */
    public CILVersion QueryMenuServiceVersion() throws Exception
    {
        boolean bExitWhile = false;

        CILVersion MenuServiceVersion = new CILVersion();

        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);

        try
        {
            if (!PacketFormater.SendCommand(this.m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_MENU_SERVICE_VERSION))
            {
            	throw new Exception("Error on send command packet to server!");
            }

            while (!bExitWhile)
            {
                PacketFormater.Clear();

                if (!PacketFormater.CapturePacket())
                {
                	throw new Exception("Invalid packet or connection closed!");
                }

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                	throw new Exception("Error on get data!"+"\n"+"Erro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                }
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_MENU_SERVICE_VERSION.Value())
                {
                    bExitWhile = true;

                    // Major and minor come from the two numeric fields of the packet, not from the
                    // text record.
                    MenuServiceVersion.Major = PacketFormater.m_lRecordData;
                    MenuServiceVersion.Minor = PacketFormater.m_lRecordDataSecond;
                }
                else
                {
                	throw new Exception("Invalid packet or connection closed!");
                }
            }

            return MenuServiceVersion;
        }
        catch (Exception e)
        {
        	// This query does not rethrow: it logs the error with address and port and returns a
        	// new CILVersion instead.
        	Log.e("Menu Client",e.getMessage()+"\nIpAddress:"+this.m_sIpAddress+" - Port:"+this.m_iPort);
        	e.printStackTrace();
            return (new CILVersion());
        }
    }

    /**
     * Purchase confirmation for a whole video content item rather than a single detail, with the
     * same OK and NOK result.
     */
    public boolean ConfirmVideoContentPurchase(int iVideoContentID, int iSponserID) throws Exception
    {
    	boolean bExitWhile = false;
        boolean bSuccess = false;

        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket,this.m_byaTOSK);

        try
        {
            if (!PacketFormater.SendCommand(this.m_sUserGuid,MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_CONFIRM_PURCHASE_VIDEO_CONTENT,
            		iVideoContentID, iSponserID, this.m_sUserName, this.m_sUserPass))
            {
            	throw new Exception("Error on send command packet to server!");
            }

            while (!bExitWhile)
            {
                PacketFormater.Clear();

                if (!PacketFormater.CapturePacket())
                {
                	throw new Exception("Invalid packet or connection closed!");
                }

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                    bExitWhile = true;
                    bSuccess = false;
                }
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_OK.Value())
                {
                    bExitWhile = true;
                    bSuccess = true;
                }
                else
                {
                	throw new Exception("Invalid packet or connection closed!");
                }
            }

            return bSuccess;
        }
        catch (Exception e)
        {
        	throw new Exception(e.getMessage()+"\nIpAddress:"+this.m_sIpAddress+" - Port:"+this.m_iPort);
        }
    }

    /**
     * Whole audio content purchase confirmation with the same result handling as the other
     * confirmations.
     */
    public boolean ConfirmAudioContentPurchase(int iAudioContentID, int iSponserID) throws Exception
    {
        boolean bExitWhile = false;
        boolean bSuccess = false;

        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket,this.m_byaTOSK);

        try
        {
            if (!PacketFormater.SendCommand(this.m_sUserGuid,MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_CONFIRM_PURCHASE_AUDIO_CONTENT,
            		iAudioContentID, iSponserID, this.m_sUserName, this.m_sUserPass))
            {
            	throw new Exception("Error on send command packet to server!");
            }

            while (!bExitWhile)
            {
                PacketFormater.Clear();

                if (!PacketFormater.CapturePacket())
                {
                	throw new Exception("Invalid packet or connection closed!");
                }

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                    bExitWhile = true;
                    bSuccess = false;
                }
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_OK.Value())
                {
                    bExitWhile = true;
                    bSuccess = true;
                }
                else
                {
                	throw new Exception("Invalid packet or connection closed!");
                }
            }

            return bSuccess;
        }
        catch (Exception e)
        {
        	throw new Exception(e.getMessage()+"\nIpAddress:"+this.m_sIpAddress+" - Port:"+this.m_iPort);
        }
    }

    /**
     * Fetches weather text for a city and returns the raw record string unparsed; with several
     * result packets the last one wins, and with none the result is null.
     */
    public String QueryWeather(int iCityID) throws Exception
    {
        String sResult=null;
        boolean bExitWhile = false;

        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);

        try
        {
            if (!PacketFormater.SendCommand(this.m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_WEATHER,
            		this.m_iLangID, iCityID))
            {
            	throw new Exception("Error on send command packet to server!");
            }

            while (!bExitWhile)
            {
                PacketFormater.Clear();

                if (!PacketFormater.CapturePacket())
                {
                	throw new Exception("Invalid packet or connection closed!");
                }

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                	throw new Exception("Error on get data!"+"\n"+"Erro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                }
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
                {
                    bExitWhile = true;
                }
                else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_WEATHER.Value())
                {
                	// The record is kept exactly as received; splitting it is left to the caller.
                	sResult=PacketFormater.m_sRecordData;
                }
                else
                {
                	throw new Exception("Invalid packet or connection closed!");
                }
            }

            return sResult;

        }
        catch (Exception e)
        {
        	throw new Exception(e.getMessage()+"\nIpAddress:"+this.m_sIpAddress+" - Port:"+this.m_iPort);
        }

    }



	/**
	 * Reads seven time values for the given day into CILLegalTimes, storing the caller's offsets
	 * alongside them, until END_RECORD.
	 */
	public CILLegalTimes QueryLegalTime(int cityID, long startDate, int cityTimeOffset, int localTimeOffsetToGMT) throws Exception
	{
		boolean exitWhile = false;
		int azanMorning, sunRise, azanMidday, azanAfternoon, sunSet, azanEvening, hagari;
		// The request carries the date as produced by DateTools.GetDate from the start date.
		String sDate = DateTools.GetDate(startDate);
		CILLegalTimes Result = new CILLegalTimes();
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

				if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
					throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
				else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
					exitWhile = true;
				else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_LEGAL_TIMES.Value())
				{
					// Fields 1..7 carry a one-character prefix before the value; an empty value means -1
					String[] sParts;
					// Field 0 is not read, yet eight fields are still required.
					sParts = PacketFormater.m_sRecordData.split("\\^!:");
					if (sParts.length < 8)
						throw new Exception("Invalid Value Captured!");

					// Start date is truncated to midnight of the requested day
					Date dtToday = new Date(startDate);
					dtToday.setHours(0);
					dtToday.setMinutes(0);
					dtToday.setSeconds(0);
					startDate = dtToday.getTime();
					// The truncated start date and both offsets are stored as given by the caller,
					// not read from the reply.
					Result.StartDate = startDate;
					Result.CityTimeOffset = cityTimeOffset;
					Result.GMTLocalTimeOffset = localTimeOffsetToGMT;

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

					// SetValues takes the values in a different order than the record: the four
					// azan values first, then sunrise, sunset and hagari, while the record places
					// sunrise after the morning value and sunset after the afternoon value.
					Result.SetValues(azanMorning, azanMidday, azanAfternoon, azanEvening, sunRise, sunSet, hagari);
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
	 * Sends a rating for a media item and detail with a video flag; OK gives true and NOK gives
	 * false.
	 */
	public boolean SendMediaRate(int MediaID, int MediaDetailID, int RateCount, boolean IsVideoMedia) throws Exception
	{
		boolean Result = false;
		boolean exitWhile = false;
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);

		try
		{
			// The rating command sends media ID, detail ID, rate count and the video flag, with no
			// language ID.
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
	 * Lists the user's purchased assets within a start and end scope in seconds, one record per
	 * packet until END_RECORD.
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
					UserMediaAsset.DetailTitle = sParts[1].substring(1);
					// Buy and expire dates are converted by DateTools and stored as millisecond
					// values from getTime.
					UserMediaAsset.BuyDate = DateTools.ConvertStringDateTimeToDate(sParts[2].substring(1)).getTime();
					UserMediaAsset.ExpireDate = DateTools.ConvertStringDateTimeToDate(sParts[3].substring(1)).getTime();
					// Empty IDs become 0 here, not -1.
					UserMediaAsset.ContentID = (sParts[4].length() > 1 ? Integer.parseInt(sParts[4].substring(1)) : 0);
					UserMediaAsset.DetailID = (sParts[5].length() > 1 ? Integer.parseInt(sParts[5].substring(1)) : 0);
					// The comparison ignores case, so A also selects audio; any other value,
					// including an empty one, selects video.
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

	/**
	 * Simpler server time query: the timestamp plus an optional summer time block of four
	 * comma-separated fields.
	 */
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
					// The year is converted to the Date constructor's 1900-based form and the
					// month to zero-based.
					Result.date = new Date(year - 1900, month-1, day, hour, minute, second);

					String[] parts = PacketFormater.m_sRecordData.split(",");
					// Fewer than five comma parts leaves the summer fields unset; with five,
					// indexes 1 and 2 are ten-digit date strings and 3 and 4 the offsets.
					if (parts != null && parts.length >= 5)
					{
						// Summer dates reuse the timestamp's year, so the year is rebased once
						// here and shared by both dates.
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

	/**
	 * Lists the teasers attached to a media item; one record may carry several teasers, and
	 * records are read until END_RECORD.
	 */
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
					// An empty record moves on to the next packet without adding anything.
					if (sParts == null || sParts.length <= 0)
						continue;

					String sTeaserItem;
					CILTeaser teaser;
					for (int iIndex = 0; iIndex < sParts.length; iIndex++)
					{
						// Empty items are skipped before the prefix is stripped.
						if (sParts[iIndex].length() <= 0)
							continue;
						// Every item after the first carries a one-character prefix
						if (iIndex == 0)
							sTeaserItem = sParts[iIndex];
						else
							sTeaserItem = sParts[iIndex].substring(1);

						// A teaser item is a GUID, the @^< separator, then a prefixed integer
						// type.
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
	 * Reports a played media GUID; returns true on OK and false on NOK.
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

	/**
	 * Searches content by title through SendSearchCommand with the language ID and collects one
	 * result per packet until END_RECORD.
	 */
	public ArrayList<CILSearchResult> QuerySearchByContentTitle(String sSearchValue) throws Exception
	{
		boolean exitWhile = false;
		ArrayList<CILSearchResult> SearchResults = new ArrayList<>();
		CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
		try
		{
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
					// Eight fields are needed: ID, title, type, detail count, duration, ranking,
					// image list and the video flag.
					if (sParts.length < 8)
						throw new Exception("Invalid Value Captured!");

					content = new CILSearchResult();
					content.ID = Integer.parseInt(sParts[0]);
					content.Title = sParts[1].substring(1);
					content.ContentType = (sParts[2].length() > 1) ? Integer.parseInt(sParts[2].substring(1)) : 0;
					content.DetailCount = (sParts[3].length() > 1) ? Integer.parseInt(sParts[3].substring(1)) : 0;
					int iDurationSec = (sParts[4].length() > 1) ? Integer.parseInt(sParts[4].substring(1)) : 0;
					// Same seconds-to-Date encoding as the detail queries: 61 seconds becomes
					// 00:01:00.
					content.Duration = new Date(0, 0, 0, 0, 0, (iDurationSec > 0) ? (iDurationSec-1) : 0);
					// The ranking is halved as in the other media queries, and an empty field
					// gives 0.
					content.Ranking = (sParts[5].length() > 1) ? (Float.parseFloat(sParts[5].substring(1)) / 2) : 0;

					sPartsImages = sParts[6].substring(1).split("@\\^<");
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
					// IsVideo needs a non-empty flag equal to 1 after its prefix; anything else
					// gives false.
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
