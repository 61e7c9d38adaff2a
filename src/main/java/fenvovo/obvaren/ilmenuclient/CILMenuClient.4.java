package fenvovo.obvaren.ilmenuclient;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILFeature;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMainMenu;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaInfo;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMetadata;
import java.net.Socket;
import java.util.ArrayList;

// Query methods that send a command to the menu server, read the response packets
// and build menu data objects from the "^!:"-separated record fields.
public class CILMenuClient {

    private Socket m_MenuClientSocket;

    private byte[] m_byaTOSK;

    private short m_iLangID;

    private int m_iPort;

    private String m_sIpAddress;

    private String m_sUserGuid;


    public ArrayList<CILMetadata> QueryAudioContentMetadata(int iAudioContentID) throws Exception {
        int iIndex;
        int iRecordsCount;
        String[] sParts;
        ArrayList<CILMetadata> MetadataList;
        CILPacketCommander PacketFormater;
        String[] sParts0;
        MetadataList = new ArrayList<CILMetadata>();
        // A new commander is built for each call but shares the client's socket and key, so only
        // one query should run on a connection at a time or responses would interleave.
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        try {
            if (!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_AUDIO_CONTENT_METADATA, m_iLangID, iAudioContentID))
                throw new Exception("Error on send command packet to server!");

            PacketFormater.Clear();
            if (!PacketFormater.CapturePacket())
                throw new Exception("Invalid packet or connection closed!");

            if (PacketFormater.m_byMnuCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);

            // The record count from the first packet fixes how many packets are read; this method
            // never waits for an END_RECORD packet, unlike the other queries.
            iRecordsCount = PacketFormater.m_iRecordsCount;

            // With a count of zero or less no record is parsed and an empty list is returned.
            if (PacketFormater.m_iRecordsCount > 0) {
                // The separator is passed as a regex, so '^' must stay escaped; without the escape
                // it would anchor to the start of the string and never match the literal
                // characters.
                sParts = PacketFormater.m_sRecordData.split("\\^!:");
                if (sParts.length < 2)
                    throw new Exception("Invalid Value Captured!");

                CILMetadata md = new CILMetadata();
                md.Title = sParts[0];
                // Every field after the first carries one leading character that substring(1)
                // drops, so a split of "Year^!::1999" gives "Year" and ":1999", and the caption
                // becomes "1999". A second field that is empty makes substring(1) throw.
                md.Caption = sParts[1].substring(1);

                MetadataList.add(md);

                // The first packet holds the first record; each further record comes in its own packet.
                if (iRecordsCount >= 2) {
                    // Runs from 2 up to the count inclusive, so a count of 3 reads two more
                    // packets after the first.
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
            // Every failure inside the try, including parse and index errors from the field
            // handling, is rethrown as a plain Exception carrying the original message plus the
            // server address and port; the original exception type and stack trace are not kept.
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);
        }
    }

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

            // Reads packets until END_RECORD arrives; a NOK packet ends the query with its two
            // error codes, and any other command code is treated as a broken stream.
            while (!bExitWhile) {
                PacketFormater.Clear();
                if (!PacketFormater.CapturePacket())
                    throw new Exception("Invalid packet or connection closed!");

                // The expected result code is fixed; fetching it inside the loop changes nothing
                // from one packet to the next.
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
                    // A field of only its leading character means no image, stored as -1;
                    // otherwise the number after that character is parsed, so a field of ":42"
                    // gives 42.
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

            // Unlike the detail query, command codes other than NOK, END_RECORD and the
            // full-metadata result are skipped silently instead of raising an error.
            while (!bExitWhile) {
                PacketFormater.Clear();
                if (!PacketFormater.CapturePacket())
                    throw new Exception("Invalid packet or connection closed!");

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

            // Several packet kinds can arrive in any order before END_RECORD; each one fills a
            // different part of the same AudioInfo object, and a second info record overwrites the
            // scalar fields set by the first.
            while (!bExitWhile) {
                PacketFormater.Clear();
                if (!PacketFormater.CapturePacket())
                    throw new Exception("Invalid packet or connection closed!");

                byCommand = PacketFormater.m_byMnuCommand;

                if (byCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value()) {
                    throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                } else if (byCommand == MenuEnums.ILMNU_COMMAND.END_RECORD.Value()) {
                    bExitWhile = true;
                } else if (byCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_INFO.Value()) {
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    if (sParts.length < 8)
                        throw new Exception("Invalid Value Captured!");

                    // The first field has no leading character, so it is parsed as it stands; a
                    // non-numeric value throws and ends the query.
                    AudioInfo.ID = Integer.parseInt(sParts[0]);
                    AudioInfo.Title = sParts[1].substring(1);
                    // The received value is halved, so a ranking field of ":8" becomes 4.0; an
                    // empty field gives 0.
                    AudioInfo.Ranking = (sParts[2].length() > 1)? Float.parseFloat(sParts[2].substring(1))/2f: 0f;
                    AudioInfo.Description = sParts[3].substring(1);

                    // Sub-lists are separated by "@^<"; every entry after the first carries one leading character.
                    sParts0 = sParts[4].substring(1).split("@\\^<");
                    // split on an empty string still returns one empty element, so the length
                    // check on the raw field is what keeps an empty image list from reaching
                    // parseInt.
                    if ((sParts0.length > 0) && (sParts[4].substring(1).length() > 0)) {
                        // Images stays as it was when the field is empty, so an earlier value or
                        // the object's default remains.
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
                    // Here and for subjects, emptiness is tested as length > 1 on the raw field,
                    // which is equivalent to the images check, since substring(1) removes exactly
                    // one character.
                    if ((sParts0.length > 0) && (sParts[5].length() > 1)) {
                        FeaturesList = new ArrayList<CILFeature>();
                        for (iIndex = 0; iIndex < sParts0.length; iIndex += 1) {
                            if (iIndex > 0)
                                sRecord = sParts0[iIndex].substring(1);
                            else
                                sRecord = sParts0[iIndex];

                            // Each feature entry holds its own sub-fields separated by "~|&",
                            // following the same rule: the first sub-field is bare and the rest
                            // carry one leading character.
                            sParts1 = sRecord.split("~\\|&");
                            // Entries with fewer than four sub-fields are skipped without an
                            // error, so Features may hold fewer items than the entries received.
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

                    // A missing count is stored as 0 rather than -1, unlike image IDs.
                    AudioInfo.DetailCount = (sParts[7].length() > 1)? Integer.parseInt(sParts[7].substring(1)): 0;
                } else if (byCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_CONTENT_METADATA.Value()) {
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    if (sParts.length < 2)
                        throw new Exception("Invalid Value Captured!");

                    CILMetadata metadata = new CILMetadata();
                    metadata.Title = sParts[0];
                    metadata.Caption = sParts[1].substring(1);

                    // Metadata packets are added to the list that CILMediaInfo already owns, so it
                    // has to exist before this point.
                    AudioInfo.MetadataList.add(metadata);
                } else if (byCommand == MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_MPAA_RATING.Value()) {
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    if (sParts.length < 3)
                        throw new Exception("Invalid Value Captured!");

                    // The rating fields are written into the existing MpaaRating object; a second
                    // rating packet overwrites the first.
                    AudioInfo.MpaaRating.Title = sParts[0];
                    AudioInfo.MpaaRating.Code = sParts[1].substring(1);
                    // An age field of only its leading character gives 0.
                    AudioInfo.MpaaRating.Age = (sParts[2].length() > 1)? Integer.parseInt(sParts[2].substring(1)): 0;
                } else throw new Exception("Invalid packet or connection closed!");
            }

            return AudioInfo;
        } catch(Exception e) {
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);
        }
    }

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

            // Menu items are added in arrival order until END_RECORD; NOK or any unexpected
            // command ends the query with an exception, and items gathered so far are discarded.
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
                    // Seven fields are required; the eighth, PageKey, is optional and read only
                    // when present, so older seven-field records still parse.
                    if (sParts.length < 7)
                        throw new Exception("Invalid Value Captured!");

                    MainMenuItem = new CILMainMenu();
                    MainMenuItem.ID = Integer.parseInt(sParts[0]);
                    MainMenuItem.Title = sParts[1].substring(1);
                    MainMenuItem.Description = sParts[2].substring(1);
                    MainMenuItem.Command = sParts[3].substring(1);
                    MainMenuItem.CommandParam = sParts[4].substring(1);
                    // -1 marks a menu item without an image.
                    MainMenuItem.ImageID = (sParts[5].length() > 1)? Integer.parseInt(sParts[5].substring(1)): -1;
                    MainMenuItem.Url = sParts[6].substring(1);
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

            // Reads TV channel records with the same field layout and rules as QueryMainMenu; only
            // the command codes differ.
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
}
