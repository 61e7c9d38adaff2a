package fenvovo.obvaren.ilmenuclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILLanguage;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILLogoInfo;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILStringReplacer;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILSystemInfo;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

// Query methods that send a command to the menu server over a socket, read the replies
// packet by packet, and convert them into time, image, language, property, logo and
// URL replacement results.
public class CILMenuClient {
    public DownloadHandler DownloadEvent;
    private Socket m_MenuClientSocket;
    private byte[] m_byaTOSK;
    private short m_iLangID;
    private int m_iPort;
    private String m_sIpAddress;
    private String m_sUserGuid;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public CILSystemInfo QueryTime() throws Exception {
        boolean bExitWhile = false;

        CILSystemInfo Result = new CILSystemInfo();
        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            if (PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_TIME, m_iLangID, 0) == false)
                throw new Exception("Error on send command packet to server!");

            // Packets are read until END_RECORD arrives. Any command other than NOK, END_RECORD or
            // the expected result ends the query with an exception.
            while (bExitWhile == false) {
                // The commander is cleared before each capture so that fields from the previous
                // packet do not carry into the next one.
                PacketFormater.Clear();
                if (PacketFormater.CapturePacket() == false)
                    throw new Exception("Invalid packet or connection closed!");

                // NOK is checked before END_RECORD, so a server error always ends the query as an
                // exception, not as an empty result.
                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_TIME.Value()) {
                    // The record starts with fourteen digits read as year (4), month, day, hour,
                    // minute and second (2 each). A shorter or non-numeric record throws, and the
                    // catch below rethrows it with the server address.
                    int iYear  = Integer.parseInt(PacketFormater.m_sRecordData.substring(0, 4));
                    int iMonth = Integer.parseInt(PacketFormater.m_sRecordData.substring(4, 6));
                    int iDay   = Integer.parseInt(PacketFormater.m_sRecordData.substring(6, 8));
                    int iHour  = Integer.parseInt(PacketFormater.m_sRecordData.substring(8, 10));
                    int iMinute= Integer.parseInt(PacketFormater.m_sRecordData.substring(10, 12));
                    int iSecond= Integer.parseInt(PacketFormater.m_sRecordData.substring(12, 14));

                    Result.date = new Date(iYear, iMonth - 1, iDay, iHour, iMinute, iSecond);

                    // Comma separated extra fields: offsets, city, summer time range, provider info
                    String[] parts = PacketFormater.m_sRecordData.split(",");
                    if (parts != null) {
                        int iLen = parts.length;
                        if (iLen >= 2) {
                            Result.DefaultLocalTimeOffset = Integer.parseInt(parts[1]);
                        }
                        if (iLen >= 5) {
                            Result.CityID           = Integer.parseInt(parts[2]);
                            Result.OffsetWithCapital= Integer.parseInt(parts[3]);
                            Result.CityName         = parts[4];
                        }
                        if (iLen >= 9) {
                            // The Date constructor counts years from 1900, so the year is shifted
                            // before the summer time bounds are built from it.
                            iYear -= 1900;
                            // Fields 5 and 6 carry no year of their own, only ten digits each
                            // (month, day, hour, minute, second), so both bounds take the year of
                            // the main timestamp.
                            String sDateTime = parts[5];
                            iMonth = Integer.parseInt(sDateTime.substring(0, 2));
                            iDay   = Integer.parseInt(sDateTime.substring(2, 4));
                            iHour  = Integer.parseInt(sDateTime.substring(4, 6));
                            iMinute= Integer.parseInt(sDateTime.substring(6, 8));
                            iSecond= Integer.parseInt(sDateTime.substring(8, 10));
                            Date SummerTimeBegin = new Date(iYear, iMonth - 1, iDay, iHour, iMinute, iSecond);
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
                            if (iLen >= 12) {
                                Result.ServiceProviderTitle     = parts[9];
                                Result.ServiceProviderLogoImageID = Integer.parseInt(parts[10]);
                                if (iLen >= 13) {
                                    // Index 11 is not read. The access provider logo ID is taken
                                    // from index 12, so it needs at least 13 fields.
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
            // Every failure, parse errors included, is rethrown as a plain Exception. The original
            // type is lost, and the server address and port are added to the message.
            throw new Exception(e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
        }

        return Result;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public Bitmap QueryImage(int iImageID, int iWidth, int iHeight) throws Exception {
        byte[] byaResult = null;
        boolean bExitWhile = false;
        Bitmap oResult = null;

        BitmapFactory.Options optn = new BitmapFactory.Options();
        optn.inPurgeable = true;

        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            if (PacketFormater.SendImageCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_IMAGE, iImageID, iWidth, iHeight) == false)
                throw new Exception("Error on send command packet to server!");

            while (bExitWhile == false) {
                PacketFormater.Clear();
                // Image packets are captured with DownloadEvent, which is handed on to the
                // commander with each image capture.
                if (PacketFormater.CaptureImagePacket(DownloadEvent) == false)
                    throw new Exception("Invalid packet or connection closed!");

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);

                if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_IMAGE.Value()) {
                    // When several image packets arrive, only the last one is kept.
                    byaResult = PacketFormater.m_byaImageData;
                } else {
                    throw new Exception("Invalid packet or connection closed!");
                }
            }

            // Returns null when END_RECORD arrives without any image data. BitmapFactory also
            // returns null when the bytes cannot be decoded.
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
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public ArrayList<CILLanguage> QueryLanguages() throws Exception {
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
                    // Fields are separated by "^!:". Each field after the first starts with one
                    // extra character, which substring(1) drops. A record with fewer than four
                    // fields throws.
                    String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    if (sParts.length < 4)
                        throw new Exception("Invalid Value Captured!");

                    CILLanguage LanguageItem = new CILLanguage();
                    LanguageItem.ID   = Integer.parseInt(sParts[0]);
                    LanguageItem.Code = sParts[1].substring(1);
                    LanguageItem.Title= sParts[2].substring(1);
                    // Right to left is set only when the field is exactly "1". Any other value
                    // means left to right.
                    LanguageItem.Rtl  = sParts[3].substring(1).equals("1");

                    LanguagesList.add(LanguageItem);
                } else {
                    throw new Exception("Invalid packet or connection closed!");
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + "\nIpAddress:" + m_sIpAddress + " - Port:" + m_iPort);
        }

        return LanguagesList;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public LinkedHashMap<String, String> QueryProperties(String sDeviceInfo) throws Exception {
        LinkedHashMap<String, String> Props = new LinkedHashMap<String, String>();

        boolean bExitWhile = false;
        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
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
                    // An empty or null record adds nothing, and the loop goes on to the next
                    // packet.
                    if ((PacketFormater.m_sRecordData != null) && (PacketFormater.m_sRecordData.length() > 0)) {
                        // Pairs are separated by "^!:" and key from value by "@^<". Parts after
                        // the first and every value start with one extra character. For example,
                        // "a@^<xb^!:yc@^<xd" gives a=b and c=d.
                        String Parts[] = PacketFormater.m_sRecordData.split("\\^!:");
                        if ((Parts != null) && (Parts.length > 0)) {
                            for (int iIndex = 0; iIndex < Parts.length; iIndex++) {
                                String sKeyValue = Parts[iIndex];
                                if (iIndex > 0)
                                    sKeyValue = sKeyValue.substring(1);
                                String SubParts[] = sKeyValue.split("@\\^<");
                                // A part without the key separator is skipped. A repeated key
                                // overwrites the earlier value but keeps its first position in the
                                // map.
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
        boolean bExitWhile = false;

        BitmapFactory.Options optn = new BitmapFactory.Options();
        optn.inPurgeable = true;

        CILLogoInfo LogoInfo = new CILLogoInfo();
        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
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
                    // The record text must be a plain integer, or the whole query fails. A later
                    // result packet overwrites both the position and the logo.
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
    public CILLogoInfo QueryVODLogo() throws Exception {
        boolean bExitWhile = false;

        BitmapFactory.Options optn = new BitmapFactory.Options();
        optn.inPurgeable = true;

        CILLogoInfo LogoInfo = new CILLogoInfo();
        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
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
                                    // Pairs are passed on in the order received. How duplicate
                                    // keys are handled is up to AddReplaceKeyValue.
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
        byte[] byaResult = null;
        boolean bExitWhile = false;
        Bitmap oResult = null;

        BitmapFactory.Options optn = new BitmapFactory.Options();
        optn.inPurgeable = true;

        CILPacketCommander PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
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
                    // As with the query by ID, only the last image packet is kept before decoding.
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
}
