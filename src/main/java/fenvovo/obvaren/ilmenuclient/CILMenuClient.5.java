package fenvovo.obvaren.ilmenuclient;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILIPG;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMainMenu;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Client for the menu server. Every query sends one command over the shared socket, then reads
 * records until END_RECORD, and returns them as a list.
 */
public class CILMenuClient {

    private Socket  m_MenuClientSocket;
    private byte[]  m_byaTOSK;
    private short   m_iLangID;
    private String  m_sIpAddress;
    private int     m_iPort;
    private String  m_sUserGuid;
    // ........................
    // COMMAND:       ILMNU_COMMAND_QUERY_RADIOCHANNELS
    // RESPONSE:      ILMNU_COMMAND_RESULT_RADIOCHANNELS
    // Result:				ID^CTitle^CDescription^CCommand^CCommandParam^ImageID^CUrl[^CPageKey]
    //==================================================================================
    public ArrayList<CILMainMenu> QueryRadioChannels(int iMenuGroupID) throws Exception
    {
        boolean bExitWhile = false;
        ArrayList<CILMainMenu> RadioChannelsList=new ArrayList<CILMainMenu>();

        // A new commander is made for each query, but it reads from the shared socket. Two queries
        // must not run at once on the same client, or their packets will mix.
        CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
        try{
           // SendCommand passes the user GUID, the language ID and the menu group ID. A false
           // return aborts before any read.
           if(!PacketFormater.SendCommand(this.m_sUserGuid, MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_QUERY_RADIOCHANNELS , this.m_iLangID, iMenuGroupID))
               throw new Exception("Error on send command packet to server!");

           // Reads one packet per pass. Only END_RECORD ends the loop normally. NOK and any
           // unexpected command type end it with an exception, so a partial list is never
           // returned.
           while (!bExitWhile){
              // Clears state left by the previous packet, so its fields cannot leak into this one.
              PacketFormater.Clear();

              if(!PacketFormater.CapturePacket())
                 throw new Exception("Invalid packet or connection closed!");

              // The server's two error codes are put in the message, since this is the only place
              // they appear.
              if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value())
                  throw new Exception("Error on get data!\nErro Code="+PacketFormater.m_iErrorCodeOne +","+PacketFormater.m_iErrorCodeTwo);


              if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.END_RECORD.Value()){
                  bExitWhile = true;
                  continue;
              }

              if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_RADIOCHANNELS.Value()){
                 // Fields are split on the literal "^!:". Every field after the first still starts
                 // with one extra character, which substring(1) drops. Each of those fields must
                 // have at least that one character, or substring(1) throws.
                 String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");

                 // Seven fields are required. An eighth (PageKey) is optional and is read only
                 // when present.
                 if( sParts.length<7) throw new Exception("Invalid Value Captured!");

                 CILMainMenu MainMenuItem = new CILMainMenu();
                 // The first field has no leading character, so it is parsed as is. A non-numeric
                 // ID throws NumberFormatException, which the catch below wraps.
                 MainMenuItem.ID=Integer.parseInt(sParts[0]);
                 MainMenuItem.Title=sParts[1].substring(1);
                 MainMenuItem.Description=sParts[2].substring(1);
                 MainMenuItem.Command=sParts[3].substring(1);
                 MainMenuItem.CommandParam=sParts[4].substring(1);
                 // A field holding only its leading character means no image. ImageID is then -1.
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
            // Every failure, including parse errors, is rethrown as a plain Exception. Only the
            // message survives, with the server address and port added. The original exception
            // type and stack are lost.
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
            boolean bExitWhile = false;
            ArrayList<CILIPG> IpgList=new ArrayList<CILIPG>();

            CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
            try{
               // Sends the channel ID where QueryRadioChannels sends the menu group ID.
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
                     // The start time arrives in seconds and is stored in milliseconds. For
                     // example, "x1500" gives 1500 s and 1,500,000 ms. A field holding only its
                     // leading character gives 0.
                     long lStartTime  = (sParts[2].length()>1?Long.parseLong(sParts[2].substring(1)):0);
                     ipg.StartTimeMilliFromBaseDate =  lStartTime * 1000;
                     // Length is 0 when the field holds only its leading character.
                     ipg.Length = (sParts[3].length()>1?Integer.parseInt(sParts[3].substring(1)):0);
                     // Desc is set only when text follows the leading character. Otherwise it
                     // keeps the default from CILIPG.
                     if(sParts[4].substring(1).length()>0)
                         ipg.Desc = sParts[4].substring(1);
                     // The received ranking is halved. For example, "x8" gives 4.0. A missing
                     // value gives -1.
                     ipg.Ranking = (sParts[5].length()>1? ((float)Float.parseFloat(sParts[5].substring(1))/((float)2)):-1);
                     // The image list is split on the literal "@^<". The first ID has no leading
                     // character, and later ones carry one that is dropped. For example,
                     // "12@^<x34" gives {12, 34}.
                     String[] sPartsImages = sParts[6].substring(1).split("@\\^<");
                     // Splitting an empty string still gives one element, so the length test alone
                     // would not catch an empty list. An empty field leaves ImagesID unset.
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
                // Same wrapping as in QueryRadioChannels: only the message is kept, with the
                // address and port added.
                throw new Exception(e.getMessage()+ "\nIpAddress:"+this.m_sIpAddress +" - Port:"+this.m_iPort);
            }
    }

    /**
     * Same as QueryTvChannelIPG, but limited to a time window. The start and end of the window are
     * sent in seconds, and the reply uses the _NOW command pair.
     */
    public ArrayList<CILIPG> QueryTvChannelIPGWithScope(int iChannelID, long lStartScopeSec, long lEndScopeSec) throws Exception
    {
            boolean bExitWhile = false;
            ArrayList<CILIPG> IpgList=new ArrayList<CILIPG>();

            CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
            try{
               // The two scope values go after the channel ID, in start-then-end order.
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

                  // Only the _NOW result type is accepted here. The plain EPG result type would
                  // abort the read.
                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_LIVE_TV_EPG_NOW.Value()){
                     String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");

                     if( sParts.length < 11 ) throw new Exception("Invalid Value Captured!");

                     CILIPG ipg = new CILIPG();
                     ipg.Title = sParts[0];
                     ipg.DetailTitle = sParts[1].substring(1);
                     // Seconds to milliseconds, as in QueryTvChannelIPG. A field holding only its
                     // leading character gives 0.
                     long lStartTime  = (sParts[2].length()>1?Long.parseLong(sParts[2].substring(1)):0);
                     ipg.StartTimeMilliFromBaseDate =  lStartTime * 1000;
                     ipg.Length = (sParts[3].length()>1?Integer.parseInt(sParts[3].substring(1)):0) ;
                     if(sParts[4].substring(1).length()>0)
                         ipg.Desc = sParts[4].substring(1);
                     // Halved ranking, or -1 when missing.
                     ipg.Ranking = (sParts[5].length()>1? ((float)Float.parseFloat(sParts[5].substring(1))/((float)2)):-1);
                     // Same image list format as in QueryTvChannelIPG: the first ID has no leading
                     // character, and later ones do.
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
     * Radio EPG for one channel. The record layout and parsing match QueryTvChannelIPG. Only the
     * command pair differs.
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
                  // Only the radio EPG result type is accepted. Any other type aborts the read.
                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_LIVE_RADIO_EPG.Value()){
                     String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");

                     if( sParts.length < 11 ) throw new Exception("Invalid Value Captured!");

                     CILIPG ipg = new CILIPG();
                     ipg.Title = sParts[0];
                     ipg.DetailTitle = sParts[1].substring(1);
                     long lStartTime  = (sParts[2].length()>1?Long.parseLong(sParts[2].substring(1)):0);
                     // Seconds to milliseconds. A field holding only its leading character gives
                     // 0.
                     ipg.StartTimeMilliFromBaseDate =  lStartTime * 1000;
                     ipg.Length = (sParts[3].length()>1?Integer.parseInt(sParts[3].substring(1)):0);
                     if(sParts[4].substring(1).length()>0)
                         ipg.Desc = sParts[4].substring(1);

                     // Halved ranking, or -1 when missing.
                     ipg.Ranking = (sParts[5].length()>1? ((float)Float.parseFloat(sParts[5].substring(1))/((float)2)):-1);
                     String[] sPartsImages = sParts[6].substring(1).split("@\\^<");
                     // An empty image field leaves ImagesID unset.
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
     * Radio EPG limited to a time window given in seconds, using the radio _NOW command pair.
     */
    public ArrayList<CILIPG> QueryRadioChannelIPGWithScope(int iChannelID, long lStartScopeSec, long lEndScopeSec) throws Exception
    {
            boolean bExitWhile = false;
            ArrayList<CILIPG> IpgList=new ArrayList<CILIPG>();

            CILPacketCommander PacketFormater = new CILPacketCommander(this.m_MenuClientSocket, this.m_byaTOSK);
            try{
               // The two scope values go after the channel ID, in start-then-end order.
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
                  // Only the radio _NOW result type is accepted. Any other type aborts the read.
                  if(PacketFormater.m_byMnuCommand==MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_LIVE_RADIO_EPG_NOW.Value()){
                     String[] sParts = PacketFormater.m_sRecordData.split("\\^!:");

                     if( sParts.length < 11 ) throw new Exception("Invalid Value Captured!");

                     CILIPG ipg = new CILIPG();
                     ipg.Title = sParts[0];
                     ipg.DetailTitle = sParts[1].substring(1);
                     long lStartTime  = (sParts[2].length()>1?Long.parseLong(sParts[2].substring(1)):0);
                     // Seconds to milliseconds. A field holding only its leading character gives
                     // 0.
                     ipg.StartTimeMilliFromBaseDate =  lStartTime * 1000;
                     ipg.Length = (sParts[3].length()>1?Integer.parseInt(sParts[3].substring(1)):0);
                     if(sParts[4].substring(1).length()>0)
                         ipg.Desc = sParts[4].substring(1);

                     // Halved ranking, or -1 when missing.
                     ipg.Ranking = (sParts[5].length()>1? ((float)Float.parseFloat(sParts[5].substring(1))/((float)2)):-1);
                     String[] sPartsImages = sParts[6].substring(1).split("@\\^<");
                     // An empty image field leaves ImagesID unset.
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

}
