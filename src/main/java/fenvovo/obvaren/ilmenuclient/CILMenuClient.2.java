package fenvovo.obvaren.ilmenuclient;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILInternalMetadata;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMetadata;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMpaaRating;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILSimilarVideoContent;
import java.net.Socket;
import java.util.ArrayList;

public class CILMenuClient 
{   
    /**
     * One socket is shared by every query, and each query reads its reply packets in sequence, so
     * two queries must never run on it at the same time or their replies would interleave.
     */
    private Socket m_MenuClientSocket;          //Socket to connect to the menu server
    
    private String m_sUserGuid;                 //User GUID Id Glogal unique autentication session key
    private int m_iPort;                        //Menu server port number
    private String m_sIpAddress;                //Menu server IP address
    
    private short m_iLangID;                    //Language ID used to receive menu information
    /**
     * Passed to every CILPacketCommander this class creates, along with the socket.
     */
    private byte[] m_byaTOSK;                   //Menu session API TOKEN Key
    
    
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
        // This list is returned empty when END_RECORD arrives before any result record.
        ArrayList<CILSimilarVideoContent> SimilarVideoContentList = new ArrayList<CILSimilarVideoContent>();
        //Connection variable
        CILPacketCommander PacketFormater;
        CILSimilarVideoContent vContent;
  
        //Create the packet commander
        PacketFormater = new CILPacketCommander(m_MenuClientSocket, m_byaTOSK);
        //Try to query the server
        try
        {
            //Send query command
            if(!PacketFormater.SendCommand(m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_SIMILAR_VIDEO_CONTENT, m_iLangID, iVideoContentID))
            {
                // Every exception thrown inside this try block is caught below and rethrown as a
                // plain Exception. The message gains the server address and port, so callers
                // cannot tell a send failure from a parse failure by type.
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
                    // The reply stream is a run of RESULT_SIMILAR_VIDEO_CONTENT packets ended by
                    // END_RECORD. The commander is cleared before each capture so that nothing
                    // from the previous packet carries over.
                    throw new Exception("Invalid packet or connection closed!");
                }
                //Check result command
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                    // A NOK packet aborts the whole query, and any records already collected are
                    // discarded.
                    throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                }
                else
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
                {
                    // END_RECORD is the only normal way out of the loop. If it is lost, the loop
                    // keeps capturing until CapturePacket fails.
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
                        // The separator is the literal text "^!:", escaped because split takes a
                        // regex. Every field after the first carries one leading character, which
                        // is stripped below. For example, "12^!:xDune^!:x34" gives ID 12, Title
                        // "Dune" and ImageID 34. split drops trailing empty strings, so a record
                        // whose last fields are empty also fails this check.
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
                    // Any command other than NOK, END_RECORD or the expected result ends the
                    // query, even though the socket itself may still be open.
                    throw new Exception("Invalid packet or connection closed!");                                        
                }
            }    
            //Return everyhting loaded
            return SimilarVideoContentList;
        }
        catch(Exception e)
        {
            // The original exception type and stack are not kept; only the message text survives,
            // with the address and port appended.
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
                // This query expects exactly one reply packet. It carries the record count and,
                // when that count is nonzero, the single rating record.
                throw new Exception("Error on send command packet to server!");
            }
            
            //Clear the packet
            PacketFormater.Clear();
            //Catch the packet
            if(PacketFormater.CapturePacket()==false)
            {
                // Unlike the looping queries, no END_RECORD is read here. Only one packet is
                // consumed from the socket.
                throw new Exception("Invalid packet or connection closed!");
            }
            //Check result command
            if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
            {
                // The command type is checked only for NOK. Any other command is parsed by its
                // record count.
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
                    // The first field (the title) has no leading character. The code and age
                    // fields each lose one leading character. An age field holding only that
                    // character gives Age 0. For example, "PG-13^!:xPG13^!:x13" gives Title
                    // "PG-13", Code "PG13" and Age 13.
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
            // When the record count is zero, the returned object is left with the defaults of a
            // freshly constructed CILMpaaRating.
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
        // This is filled from RESULT_VIDEO_INTERNAL_METADATA packets until END_RECORD arrives. It
        // is empty if END_RECORD comes first.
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
                // The language ID is sent so the server can return titles and keywords in that
                // language.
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
                    // The commander is cleared and refilled for every packet. Its record fields
                    // hold only the current packet's data.
                    throw new Exception("Invalid packet or connection closed!");
                }
                //Check result command
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                    // A NOK packet in the middle of the stream discards everything received so
                    // far.
                    throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                }
                else
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
                {
                    // Leaving the loop depends entirely on the server sending END_RECORD.
                    bExitWhile = true;
                }
                else
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_INTERNAL_METADATA.Value())
                {
                    //Internal objects
                    String sParts[];
                    // Five fields are expected: title, keywords, start second, end second and
                    // link. All but the title start with one extra character that is stripped. A
                    // start or end field holding only that character becomes 0. For example,
                    // "Intro^!:xa,b^!:x0^!:x90^!:xurl" gives StartSecond 0 and EndSecond 90.
                    CILInternalMetadata imd;

                    //Split parts
                    sParts = PacketFormater.m_sRecordData.split("\\^!:");
                    //Check split results
                    if(sParts.length<5)
                    {
                        // A non-numeric start or end value makes parseInt throw. The catch below
                        // wraps that as a general failure.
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
                    // Unexpected commands abort the query rather than being skipped.
                    throw new Exception("Invalid packet or connection closed!");                                        
                }
            }    
            //Return everyhting loaded
            return InternalMetadataList;
        }
        catch(Exception e)
        {
            // The server address and port are added to every failure message.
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
                // This query is count-driven, not END_RECORD-driven. The first reply carries the
                // record count plus the first record, and exactly count-1 further packets follow.
                throw new Exception("Error on send command packet to server!");
            }
            //Clear the packet
            PacketFormater.Clear();
            //Catch the packet
            if(PacketFormater.CapturePacket()==false)
            {
                // No END_RECORD is read afterwards, so after the last counted packet the next read
                // on the socket belongs to the next query.
                throw new Exception("Invalid packet or connection closed!");
            }
            //Check result command
            if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
            {
                // Only NOK is rejected. The command byte of the first packet is not otherwise
                // checked.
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
                    // The title is taken as is; the caption loses its single leading character.
                    // With a count of 0 the method returns an empty list and reads no further
                    // packets.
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
                        // Iteration starts at 2 because record 1 came with the first packet. With
                        // a count of 3, iterations 2 and 3 read two more packets.
                        throw new Exception("Invalid packet or connection closed!");
                    }
                    //Check result command
                    if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    {
                        // Follow-up packets are checked only for NOK, not for the expected result
                        // command, before they are parsed.
                        throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                    }
                    //Internal objects
                    String sParts1[];
                    //Split parts
                    sParts1 = PacketFormater.m_sRecordData.split("\\^!:");
                    //Check split results
                    if(sParts1.length<2)
                    {
                        // The same two-field layout as the first record applies: a bare title,
                        // then a caption with one leading character.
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
            // Failures are rethrown with the message, address and port only.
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
        // This is filled from RESULT_VIDEO_CONTENT_METADATA_DETAIL packets until END_RECORD
        // arrives.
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
                // The reply is a stream ended by END_RECORD, unlike QueryVideoContentMetadata,
                // which relies on a record count.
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
                    // The commander is cleared before each capture so that stale record data is
                    // never parsed.
                    throw new Exception("Invalid packet or connection closed!");
                }
                //define the expected result command
                byte byResultCommand = MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_CONTENT_METADATA_DETAIL.Value();
                //Check result command                
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                    // A NOK packet aborts the query and drops any records collected so far.
                    throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                }
                else
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
                {
                    // END_RECORD is the only normal loop exit.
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
                        // Four fields are expected: title, caption, image ID and URL. The last
                        // three each lose one leading character. An image field holding only that
                        // character gives ImageID -1, meaning no image. For example,
                        // "T^!:xCap^!:x7^!:xu" gives ImageID 7 and Url "u".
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
                    // Any other command aborts the query.
                    throw new Exception("Invalid packet or connection closed!");                                        
                }
            }    
            //Return everyhting loaded
            return MetadataList;
        }
        catch(Exception e)
        {
            // The server address and port are appended to the message of every failure.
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
        // The record layout is the same as in QueryVideoContentMetadataDetail, but both the query
        // command and the result command are the FULL variants.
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
                // The reply stream must end with END_RECORD or the loop keeps reading.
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
                    // A failed capture ends the query, and any records already parsed are lost.
                    throw new Exception("Invalid packet or connection closed!");
                }
                //define the expected result command
                byte byResultCommand = MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_VIDEO_CONTENT_METADATA_FULL.Value();
                //Check result command                
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                {
                    // A NOK packet aborts the query, with both error codes included in the
                    // message.
                    throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne+","+PacketFormater.m_iErrorCodeTwo);
                }
                else
                if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value())
                {
                    // END_RECORD is the only normal loop exit.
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
                        // Title, then caption, image ID and URL, each of the last three with one
                        // leading character stripped. A bare image field gives -1.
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
                    // Commands outside the expected set abort the query.
                    throw new Exception("Invalid packet or connection closed!");                                        
                }
            }    
            //Return everyhting loaded
            return MetadataList;
        }
        catch(Exception e)
        {
            // The exception is rewrapped with the server address and port.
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
                // No language ID is sent with this command, unlike the metadata queries.
                throw new Exception("Error on send command packet to server!");
            }
            
            //Clear the packet
            PacketFormater.Clear();
            //Catch the packet
            if(PacketFormater.CapturePacket()==false)
            {
                // The first reply carries the record count and the first language ID. count-1
                // further packets follow, and no END_RECORD is read.
                throw new Exception("Invalid packet or connection closed!");
            }
            //Check result command
            if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
            {
                // A NOK packet here means no records were read.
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
                        // Iteration starts at 2 because the first language came with the first
                        // packet.
                        throw new Exception("Invalid packet or connection closed!");
                    }
                    //Check result command
                    if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    {
                        // Follow-up packets are checked only for NOK. Each record must be a bare
                        // integer with no separator or prefix, or parseInt throws.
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
            // A parse failure is reported in the same wrapped form as a socket failure.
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
                // No language ID is sent. The reply follows the same count-driven layout as
                // QueryVideoContentDetailSubtitles.
                throw new Exception("Error on send command packet to server!");
            }
            
            //Clear the packet
            PacketFormater.Clear();
            //Catch the packet
            if(PacketFormater.CapturePacket()==false)
            {
                // The first packet holds the count and the first audio language ID as a bare
                // integer.
                throw new Exception("Invalid packet or connection closed!");
            }
            //Check result command
            if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
            {
                // With a count of 0, an empty list is returned and nothing more is read.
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
                        // count-1 further packets are read. With a count of 2, one more packet is
                        // read.
                        throw new Exception("Invalid packet or connection closed!");
                    }
                    //Check result command
                    if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                    {
                        // Only NOK is rejected in follow-up packets. Their record data must parse
                        // as an integer.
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
            // Every failure, including a parse error, is rethrown as a plain Exception that
            // carries the server address and port.
            throw new Exception(e.getMessage()+"\nIpAddress:"+m_sIpAddress+" - Port:"+m_iPort);        
        }         
     
    }
    
}
