package fenvovo.obvaren.ilmenuclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaPrice;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILVersion;
import fenvovo.obvaren.ilmenuclient.MenusClasses.MediaPaymentType;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Client for the menu service. Every query builds a fresh CILPacketCommander over the same
 * m_MenuClientSocket, sends one command, then reads reply packets until a terminating command. Any
 * reply command a method does not expect is treated as a broken stream and raised as an exception.
 */
public class CILMenuClient
{
    public DownloadHandler DownloadEvent;
    private String m_sIpAddress;
    private int m_iPort;
    private String m_sUserGuid;
    private short m_iLangID;
    private byte[] m_byaTOSK;
    private String m_sUserName;
    private String m_sUserPass;
    private Socket m_MenuClientSocket;

    /**
     * Requests one image and decodes it. Returns null when the server sends END_RECORD without any
     * image packet. Every failure, including those thrown inside the try, is rethrown as a plain
     * Exception with the address and port appended, so the caller never sees the original
     * exception type.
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
            // The key and requested size travel as one string, "key:width,height", for example
            // "logo:320,240".
            if (!PacketFormater.SendImageCommand(this.m_sUserGuid,MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_IMAGE_WITH_KEY,
            		this.m_iLangID, sImageKey+":"+iWidth+","+iHeight))
            {
            	throw new Exception("Error on send command packet to server!");
            }

            while (!bExitWhile)
            {
                // Reset before each capture so that command, error codes and data left over from
                // the previous packet cannot be mistaken for the new one.
                PacketFormater.Clear();

                // DownloadEvent is handed to the capture, so the handler is invoked while image
                // data arrives. It may be null if nobody set it.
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
                    // If several image packets arrive before END_RECORD, only the last one is
                    // kept.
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
     * Returns one CILMediaPrice per asset record. The list is empty when END_RECORD comes first. A
     * NOK reply raises an exception carrying both error codes.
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
                    // Fields are separated by the literal text "^!:". The caret is escaped because
                    // split takes a regular expression.
                    String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");

                    // At least six fields are required and extra fields are ignored. split drops
                    // trailing empty strings, so empty fields at the end of a record count against
                    // the six.
                    if (sParts.length<6) throw new Exception("Invalid Value Captured!");

                    MediaPrice = new CILMediaPrice();

                    // Field 0 has no prefix character. Fields 1 to 5 each start with one character
                    // that substring(1) discards, so a length of 1 means the value is empty.
                    MediaPrice.MediaID = Integer.parseInt(sParts[0]);

                    // valueOf throws IllegalArgumentException for an unknown name, which ends the
                    // whole query. Locale.US keeps upper-casing independent of the device locale;
                    // under a Turkish locale, "i" would become a dotted capital I.
                    MediaPrice.PaymentType = MediaPaymentType.valueOf((sParts[1].substring(1)).toUpperCase(Locale.US));

                    // The price is truncated toward negative infinity: "x12.75" gives 12 and
                    // "x-1.5" gives -2. An empty field gives 0.
                    MediaPrice.Price = (int)Math.floor(sParts[2].length() > 1 ? Float.parseFloat(sParts[2].substring(1)) : 0);
                    // An empty sponsor field gives -1. The same holds for SponsorImageID below.
                    MediaPrice.SponsorID = (sParts[3].length() > 1 ? Integer.parseInt(sParts[3].substring(1)) : -1);

                    // Unlike the numeric fields, an empty sponsor name is kept as "", not replaced
                    // by a default.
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
     * Same protocol and record layout as QueryVideoContentPrice. Only the query command and the
     * accepted result command differ.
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
     * Sends the purchase with the stored user name and password. Exactly one reply is read: OK
     * returns true and NOK returns false without raising. Any other reply, or a failed send or
     * read, throws.
     */
    public boolean ConfirmVideoPurchase(int iVideoContentDetailID, int iSponserID) throws Exception
    {
        boolean bExitWhile = false;
        boolean bSuccess = false;

        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket,this.m_byaTOSK);

        try
        {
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

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                    // NOK here is a refusal that the caller can handle, not an error, so the error
                    // codes are not reported.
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
     * Same exchange as ConfirmVideoPurchase, using the audio detail command.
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
     * Unlike the other queries, this method never throws despite its signature. Every failure is
     * logged and a default-constructed CILVersion is returned, so callers cannot tell a failure
     * from a version with default fields.
     */
    public CILVersion QueryMenuServiceVersion() throws Exception
    {
        boolean bExitWhile = false;

        CILVersion MenuServiceVersion = new CILVersion();

        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);

        try
        {
            // This command carries no language or id argument.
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
                    // A single result packet ends the exchange; no END_RECORD is expected.
                    bExitWhile = true;

                    // Major and minor are taken from the two numeric record fields of the packet.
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
        	Log.e("Menu Client",e.getMessage()+"\nIpAddress:"+this.m_sIpAddress+" - Port:"+this.m_iPort);
        	e.printStackTrace();
            return (new CILVersion());
        }
    }

    /**
     * Same exchange as ConfirmVideoPurchase, but it buys the whole video content instead of one
     * detail.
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
     * Same exchange as ConfirmVideoPurchase, for the whole audio content.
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
     * Returns the raw weather record text, or null if END_RECORD arrives with no weather packet.
     * When several weather packets arrive, only the last one is returned.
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
}
