package fenvovo.obvaren.ilmenuclient;

import fenvovo.obvaren.ilmenuclient.MenuEnums.ILMNU_COMMAND;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILAudioContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILAudioContentDetail;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILFeature;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaContentCategory;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaInfo;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMetadata;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

public class CILMenuClient {
    private Socket m_MenuClientSocket;
    private byte[] m_byaTOSK;
    private short m_iLangID;
    private int m_iPort;
    private String m_sIpAddress;
    private String m_sUserGuid;

    /**
     * Sends one subtitle query and returns the language IDs in the order they were received. Any
     * failure is rethrown with the server address added.
     */
    public ArrayList<Integer> QueryVideoContentSubtitles(int iVideoContentID) throws Exception {
        ArrayList<Integer> SubtitlesLanguageList = new ArrayList<>();
        // A new commander is built on the shared socket for every call, so calls on one client
        // must not overlap, or their packet streams would interleave.
        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
        try {
            if (PacketFormater.SendCommand(this.m_sUserGuid, ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_CONTENT_SUBTITLE, iVideoContentID)) {
                // Clear resets the parsed fields left by the previous packet before the next
                // capture.
                PacketFormater.Clear();
                if (PacketFormater.CapturePacket()) {
                    // Only the first packet is checked for an error reply before its count is
                    // trusted. Its record count gives the total number of subtitle packets, and
                    // the first one already carries a value.
                    if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value()) {
                        throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
                    }
                    // A count of zero returns an empty list without reading further packets.
                    if (PacketFormater.m_iRecordsCount > 0) {
                        SubtitlesLanguageList.add(Integer.valueOf(Integer.parseInt(PacketFormater.m_sRecordData)));
                        int iRecordsCount = PacketFormater.m_iRecordsCount;
                        // The loop starts at 2 because record 1 was read above. Each later packet
                        // must also parse as an integer language ID, or the whole call fails.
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
                    return SubtitlesLanguageList;
                }
                throw new Exception("Invalid packet or connection closed!");
            }
            throw new Exception("Error on send command packet to server!");
        } catch (Exception ex) {
            // Every failure, including parse errors, is rewrapped as a plain Exception carrying
            // only the message plus address and port. The original exception type and stack trace
            // are not kept.
            throw new Exception(String.valueOf(ex.getMessage()) + "\nIpAddress:" + this.m_sIpAddress + " - Port:" + this.m_iPort);
        }
    }

    /**
     * Collects the info, metadata and rating packets sent for one video until the end marker
     * arrives.
     */
    public CILMediaInfo QueryVideoInfo(int iVideoContentID) throws Exception {
        boolean bExitWhile = false;
        CILMediaInfo VideoInfo = new CILMediaInfo();
        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
        try {
            if (PacketFormater.SendCommand(this.m_sUserGuid, ILMNU_COMMAND.ILMNU_COMMAND_QUERY_VIDEO_INFO, this.m_iLangID, iVideoContentID)) {
                // Packets are read until END_RECORD arrives. Each result type fills a different
                // part of VideoInfo, so they may come in any order, and a repeated type overwrites
                // or appends.
                while (!bExitWhile) {
                    PacketFormater.Clear();
                    if (PacketFormater.CapturePacket()) {
                        if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value()) {
                            throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
                        }
                        if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.END_RECORD.Value()) {
                            bExitWhile = true;
                        } else if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_INFO.Value()) {
                            // Fields are split on the literal "^!:". Every field after the first
                            // keeps one leading character that substring(1) removes, so indexes 1
                            // to 11 must each have at least one character, or substring throws.
                            String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");
                            if (sParts.length < 12) {
                                throw new Exception("Invalid Value Captured!");
                            }
                            VideoInfo.ID = Integer.parseInt(sParts[0]);
                            VideoInfo.Title = sParts[1].substring(1);
                            // The rank arrives on a scale twice as large as the one stored, so a
                            // received "9" becomes 4.5. A field with nothing after its lead
                            // character yields 0.
                            VideoInfo.Ranking = sParts[2].length() > 1 ? Float.parseFloat(sParts[2].substring(1)) / 2.0f : 0.0f;
                            VideoInfo.Description = sParts[3].substring(1);
                            // Image IDs are split on the literal "@^<". Every piece after the
                            // first keeps one leading character, which is dropped before parsing.
                            // An empty list still splits into one empty piece, so the length check
                            // that follows prevents parsing "".
                            String[] sPartsImages = sParts[4].substring(1).split("@\\^<");
                            if (sPartsImages.length > 0) {
                                // Here split always returns at least one element, so this
                                // emptiness test is what decides whether Images stays unset.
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
                                // A length of 1 means only the lead character is present and there
                                // are no features. In that case Features keeps whatever CILFeature
                                // list it started with.
                                if (sParts[5].length() > 1) {
                                    ArrayList<CILFeature> FeaturesList = new ArrayList<>();
                                    for (int iIndex2 = 0; iIndex2 < sPartsSubRecords.length; iIndex2++) {
                                        String sRecord;
                                        if (iIndex2 > 0) {
                                            sRecord = sPartsSubRecords[iIndex2].substring(1);
                                        } else {
                                            sRecord = sPartsSubRecords[iIndex2];
                                        }
                                        // Feature fields are split on the literal "~|&". Records
                                        // with fewer than four fields are skipped silently rather
                                        // than failing the whole reply.
                                        String[] sPartsSubRecordFields = sRecord.split("~\\|&");
                                        if (sPartsSubRecordFields.length >= 4) {
                                            CILFeature FeatureItem = new CILFeature();
                                            FeatureItem.ID = Integer.parseInt(sPartsSubRecordFields[0]);
                                            // An empty image field maps to -1, meaning no image,
                                            // instead of throwing.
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
                                // This is the same empty-list rule as for features. Subjects are
                                // plain strings that lose only the lead character when they are
                                // not the first.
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
                            // The deprecated Date constructor counts from 1900, so day 0 of month
                            // 0 rolls back to 31 December 1899, and the seconds overflow into
                            // minutes and hours. Only the time of day is meant to be read. For
                            // example, 3725 seconds becomes 3724 after the decrement, which shows
                            // as 01:02:04.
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
                            // Metadata entries accumulate, one per packet. The title is the first
                            // field and keeps all of its characters.
                            VideoInfo.MetadataList.add(metadata);
                        } else if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_MPAA_RATING.Value()) {
                            String[] sParts3 = PacketFormater.m_sRecordData.split("\\^!:");
                            if (sParts3.length < 3) {
                                throw new Exception("Invalid Value Captured!");
                            }
                            // Only the later rating fields have a lead character to drop. An empty
                            // age field gives 0.
                            VideoInfo.MpaaRating.Title = sParts3[0];
                            VideoInfo.MpaaRating.Code = sParts3[1].substring(1);
                            VideoInfo.MpaaRating.Age = sParts3[2].length() > 1 ? Integer.parseInt(sParts3[2].substring(1)) : 0;
                        } else {
                            // Any command not expected for this query ends the read with an error,
                            // even when the packet itself was captured correctly.
                            throw new Exception("Invalid packet or connection closed!");
                        }
                    } else {
                        throw new Exception("Invalid packet or connection closed!");
                    }
                }
                return VideoInfo;
            }
            throw new Exception("Error on send command packet to server!");
        } catch (Exception ex) {
            throw new Exception(String.valueOf(ex.getMessage()) + "\nIpAddress:" + this.m_sIpAddress + " - Port:" + this.m_iPort);
        }
    }

    /**
     * Lists the audio groups and items under one parent category, in the order the server sends
     * them.
     */
    public ArrayList<CILMediaContent> QueryAudioGroups(int iParentCategoryID) throws Exception {
        boolean bExitWhile = false;
        ArrayList<CILMediaContent> AudioCategoryList = new ArrayList<>();
        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
        try {
            if (PacketFormater.SendCommand(this.m_sUserGuid, ILMNU_COMMAND.ILMNU_COMMAND_QUERY_AUDIO_GROUPS, this.m_iLangID, iParentCategoryID)) {
                // Groups and plain items arrive mixed in one stream and go into one list, both
                // tagged "audio", so callers tell them apart by runtime type.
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
                            // A group record needs at least five fields. Fewer than that fails the
                            // whole listing instead of skipping the record.
                            if (sParts.length >= 5) {
                                CILMediaContentCategory cat = new CILMediaContentCategory();
                                cat.ID = Integer.parseInt(sParts[0]);
                                cat.Title = sParts[1].substring(1);
                                cat.Url = sParts[2].substring(1);
                                cat.ImageID = sParts[3].length() > 1 ? Integer.parseInt(sParts[3].substring(1)) : -1;
                                if (sParts.length >= 6) {
                                    cat.PageKey = sParts[4].substring(1);
                                    // The sub-item count arrives in hexadecimal, so "1A" becomes
                                    // 26. When the record has six or more fields, the page key
                                    // sits at index 4 and the count moves to index 5.
                                    cat.SubItemsCount = Integer.parseInt(sParts[5].substring(1), 16);
                                } else {
                                    // With exactly five fields there is no page key, and index 4
                                    // holds the hexadecimal count.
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
     * Gathers the info, rating and per-track detail packets for one audio content.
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
                        // The command is copied once so that all the branch tests below compare
                        // the same captured value.
                        byte byCommand = PacketFormater.m_byMnuCommand;
                        if (PacketFormater.m_byMnuCommand == ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value()) {
                            throw new Exception("Error on get data!\nErro Code=" + PacketFormater.m_iErrorCodeOne + "," + PacketFormater.m_iErrorCodeTwo);
                        }
                        if (byCommand == ILMNU_COMMAND.END_RECORD.Value()) {
                            bExitWhile = true;
                        } else if (byCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_CONTENT_DETAIL.Value()) {
                            String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");
                            if (sParts.length < 5) {
                                throw new Exception("Invalid Value Captured!");
                            }
                            CILAudioContentDetail aContentDetail = new CILAudioContentDetail();
                            aContentDetail.DetailID = Integer.parseInt(sParts[0]);
                            aContentDetail.Type = Integer.parseInt(sParts[1].substring(1));
                            aContentDetail.Title = sParts[2].substring(1);
                            aContentDetail.Guid = sParts[3].substring(1);
                            int iDurationSec = sParts[4].length() > 1 ? Integer.parseInt(sParts[4].substring(1)) : 0;
                            // This builds the duration the same way as the video info: seconds
                            // past 59 roll into minutes and hours on a base day, and a positive
                            // value is reduced by one second first, so 61 shows as 00:01:00.
                            aContentDetail.Duration = new Date(0, 0, 0, 0, 0, iDurationSec > 0 ? iDurationSec - 1 : 0);
                            // View count and description are optional trailing fields. A
                            // description is read only when a view count is also present.
                            if (sParts.length >= 6) {
                                aContentDetail.ViewCount = Integer.parseInt(sParts[5].substring(1));
                                if (sParts.length >= 7) {
                                    aContentDetail.Description = sParts[6].substring(1);
                                }
                            }
                            // Every detail packet appends one entry, so Details keeps the order in
                            // which the server sent them.
                            AudioContent.Details.add(aContentDetail);
                        } else if (byCommand == ILMNU_COMMAND.ILMNU_COMMAND_RESULT_AUDIO_INFO.Value()) {
                            String[] sParts2 = PacketFormater.m_sRecordData.split("\\^!:");
                            // Audio info needs eight fields, one fewer than the video layout
                            // checks for, because nothing from duration onward is read here.
                            if (sParts2.length < 8) {
                                throw new Exception("Invalid Value Captured!");
                            }
                            AudioContent.Info.ID = Integer.parseInt(sParts2[0]);
                            AudioContent.Info.Title = sParts2[1].substring(1);
                            // The rank is halved as in the video info, so "7" becomes 3.5. An
                            // empty field gives 0.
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
}
