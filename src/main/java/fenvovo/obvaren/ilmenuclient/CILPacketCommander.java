/*
 * Frames client commands into packets for a menu service over a connected socket and parses the
 * service's replies into public result fields. The constructor wraps the socket's streams.
 * SendTOSKCommand sends the session key inside an RSA-encrypted block. Every other Send method
 * writes a header byte, a command byte, the GUID and its arguments through CILPacketFormatter,
 * pads the packet, encrypts it with that key and writes it. CapturePacket and CaptureImagePacket
 * each read one reply: they check the header byte and store the command byte, then read either a
 * fixed 510-byte plain body or a length-prefixed body that is decrypted with the same key. Results
 * stay in the public fields until a later capture overwrites them or Clear resets them.
 */
package fenvovo.obvaren.ilmenuclient;

import android.util.Log;

import fenvovo.obvaren.ilencryption.CILEncyption;
import fenvovo.obvaren.ilmenuclient.CILMenuClient.DownloadHandler;
import fenvovo.obvaren.ilmenuclient.MenuEnums.ILMNU_COMMAND;

import static fenvovo.obvaren.ilmenuclient.MenuEnums.ILMNU_COMMAND.END_RECORD;
import static fenvovo.obvaren.ilmenuclient.MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_NOK;
import static fenvovo.obvaren.ilmenuclient.MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_OK;
import static fenvovo.obvaren.ilmenuclient.MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_BINARY_PROPS;
import static fenvovo.obvaren.ilmenuclient.MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_MENU_SERVICE_VERSION;
import static fenvovo.obvaren.ilmenuclient.MenuEnums.ILMNU_COMMAND.ILMNU_COMMAND_RESULT_TV_LOGO;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.SecureRandom;

public class CILPacketCommander {

   /**
    * Every send and read first checks that this socket is non-null and connected, and returns a
    * failure value when it is not.
    */
   private Socket m_socket;
   /**
    * Session key bytes. SendTOSKCommand sends them RSA-encrypted; every other send encrypts its
    * packet with them, and length-prefixed replies are decrypted with them.
    */
   private byte m_byaTOSK[];
   /**
    * Sizes the random padding in EncryptTOSK: 100 - 16 = 84 random bytes are placed after the key,
    * so the RSA block is filled exactly when the key is 16 bytes long.
    */
   private static final int TOSK_BYTES_SIZE = 16;
   /**
    * First byte of every outgoing packet; a reply whose first byte differs makes both capture
    * methods return false.
    */
   private static final byte PACKET_HEADER = (byte) 0x5A; // 'Z'.
   /**
    * Length of a fixed-size reply. After the 2 header bytes, 512 - 2 = 510 body bytes are read so
    * the stream stays aligned on the next reply.
    */
   private static final int PACKET_SIZE = 512;
   /**
    * Length of the plain block handed to Encrypt_RSA in EncryptTOSK.
    */
   private static final int RSA_PACKET_SIZE = 100;
   /**
    * With value 1 the trailing-alignment read at the end of CaptureImagePacket is skipped.
    */
   private static final int IMAGE_ALIGN_SIZE = 1;// bytes. 1 = no alignment
   /**
    * Caps each chunk of the CaptureImagePacket body loop at 16384 bytes; CaptureFromSocket splits
    * each chunk further into reads of at most 1024 bytes.
    */
   private static final int MAXIMUM_PACKET_SIZE = 8192 * 2; // in bytes
   /**
    * The header byte and the command byte are read together before the reply kind is known.
    */
   private static final int HEADER_COMMAND_SIZE = 2; // It is command + accepted command size
   /**
    * Command byte of the last captured reply; Clear sets it to the NOK value.
    */
   public byte m_byMnuCommand;
   /**
    * Set only by the service-version reply. GetPacketWORD returns a short, so a wire value of
    * 0xFFFF is stored here as -1. Clear does not reset these fields.
    */
   public int m_lRecordData, m_lRecordDataSecond;
   /**
    * UTF-8 text decoded from the last length-prefixed reply; Clear sets it to "".
    */
   public String m_sRecordData;
   /**
    * Image payload filled only by CaptureImagePacket; Clear sets it to null.
    */
   public byte m_byaImageData[];
   private DataOutputStream m_OutputWtiter;
   private DataInputStream m_InputReader;
   /**
    * The two error codes come from a NOK reply and are -1 after Clear. m_iRecordsCount is only
    * set, to 0, by Clear.
    */
   public int m_iErrorCodeOne, m_iErrorCodeTwo, m_iRecordsCount;

   /**
    * Streams are created only when the socket is already connected. If that fails, the error is
    * logged and the streams stay null. Later writes or reads then throw inside each method's try
    * block, so the method returns false.
    */
   public CILPacketCommander(Socket socket, byte[] byaTOSK) {
      m_socket = socket;
      m_byaTOSK = byaTOSK;
      Clear();
      if (m_socket != null && m_socket.isConnected()) {
         try {
            m_OutputWtiter = new DataOutputStream(m_socket.getOutputStream());
            m_InputReader = new DataInputStream(m_socket.getInputStream());
         } catch (Exception e) {
            Log.e("CILPacketCommander:SendCommand()",
                    "Message:" + e.getMessage());
            e.printStackTrace();
         }
      }

   }

   /**
    * Resets the command byte, text, image and counters to their empty defaults. It does not touch
    * m_lRecordData or m_lRecordDataSecond.
    */
   public void Clear() {
      m_byMnuCommand = ILMNU_COMMAND.ILMNU_COMMAND_NOK.Value();
      m_sRecordData = "";
      m_byaImageData = null;
      m_iRecordsCount = 0;
      m_iErrorCodeOne = -1;
      m_iErrorCodeTwo = -1;
   }

   /**
    * Packet layout is header, SEND_TOSK command, GUID, then the RSA-encrypted key block. This is
    * the only send that does not call EncryptData_TOSK; the key travels inside the RSA block.
    * Returns true once the write completes, and false on any exception or when not connected.
    */
   public boolean SendTOSKCommand(String sGuid) {
      boolean bSent = false;

      try {
         if (m_socket != null && m_socket.isConnected()) {
            // Any exception here, including an arraycopy failure in EncryptTOSK, is caught below
            // and turns into a false return.
            byte[] byaEncryptedTosk  = EncryptTOSK();
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(ILMNU_COMMAND.ILMNU_COMMAND_SEND_TOSK.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.AddByteArray(byaEncryptedTosk);
            // Padding is applied before the write, so the packet length is set by
            // CILPacketFormatter and not by the size of the GUID or key block.
            PacketFormatter.Fill((byte) 0);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendCommand()",
                 "Command:SEND_TOSK ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * Builds a 100-byte block with the key bytes at the front and fresh SecureRandom bytes after
    * them, then returns the output of Encrypt_RSA on that block. A new random tail is drawn on
    * each call.
    */
   private byte[] EncryptTOSK() {
      final int RANDOM_BYTES_SIZE = RSA_PACKET_SIZE - TOSK_BYTES_SIZE;
      byte byaRemainingRandomBytes[] = new byte[RANDOM_BYTES_SIZE];
      SecureRandom rnd = new SecureRandom();
      rnd.nextBytes(byaRemainingRandomBytes);
      byte byaToskPacket[] = new byte[RSA_PACKET_SIZE];
      // The key length decides where the random bytes start. A 16-byte key gives key bytes 0..15
      // and random bytes 16..99.
      System.arraycopy(m_byaTOSK, 0, byaToskPacket, 0, m_byaTOSK.length);
      System.arraycopy(byaRemainingRandomBytes, 0, byaToskPacket,
              m_byaTOSK.length, byaRemainingRandomBytes.length);
      return CILEncyption.Encrypt_RSA(byaToskPacket);
   }

   /**
    * Layout is header, command, GUID, 16-bit language id and 32-bit value. Every encrypted send
    * follows the same order: add fields, Fill, encrypt with the session key, write. Reordering the
    * field calls changes the wire layout the service parses.
    */
   public boolean SendCommand(String sGuid, ILMNU_COMMAND Command,
                              short LangID, int iValue) {
      boolean bSent = false;

      try {
         if (m_socket != null && m_socket.isConnected()) {
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(Command.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.AddWord(LangID);
            PacketFormatter.AddDWord(iValue);
            PacketFormatter.Fill((byte) 0);
            // Encryption runs after Fill, so the padding bytes are encrypted along with the
            // fields.
            PacketFormatter.EncryptData_TOSK(m_byaTOSK);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendCommand()",
                 "Command:" + Command.Value() + " ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * Same as the language/value form, with two 64-bit values appended after the 32-bit value.
    */
   public boolean SendCommand(String sGuid, ILMNU_COMMAND Command,
                              short LangID, int iValue, long lValue, long lValue2) {
      boolean bSent = false;

      try {
         if (m_socket != null && m_socket.isConnected()) {
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(Command.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.AddWord(LangID);
            PacketFormatter.AddDWord(iValue);
            PacketFormatter.AddQWord(lValue);
            PacketFormatter.AddQWord(lValue2);
            PacketFormatter.Fill((byte) 0);
            PacketFormatter.EncryptData_TOSK(m_byaTOSK);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendCommand()",
                 "Command:" + Command.Value() + " ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * Like the previous form but without the 32-bit value: language id, then two 64-bit values.
    */
   public boolean SendCommand(String sGuid, ILMNU_COMMAND Command,
                              short LangID, long lValue, long lValue2) {
      boolean bSent = false;

      try {
         if (m_socket != null && m_socket.isConnected()) {
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(Command.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.AddWord(LangID);
            PacketFormatter.AddQWord(lValue);
            PacketFormatter.AddQWord(lValue2);
            PacketFormatter.Fill((byte) 0);
            PacketFormatter.EncryptData_TOSK(m_byaTOSK);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendCommand()",
                 "Command:" + Command.Value() + " ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * Layout is header, command, GUID, language id, then the string as encoded by AddString.
    */
   public boolean SendCommand(String sGuid, ILMNU_COMMAND Command,
                              short LangID, String sValue) {
      boolean bSent = false;

      try {
         if (m_socket != null && m_socket.isConnected()) {
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(Command.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.AddWord(LangID);
            PacketFormatter.AddString(sValue);
            PacketFormatter.Fill((byte) 0);
            PacketFormatter.EncryptData_TOSK(m_byaTOSK);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendCommand()",
                 "Command:" + Command.Value() + " ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * Unlike the string sends that use AddString, the search text is written as an explicit 16-bit
    * byte count followed by the raw bytes.
    */
   public boolean SendSearchCommand(String sGuid, ILMNU_COMMAND Command,
                                    short LangID, String sSearchValue) {
      boolean bSent = false;

      try {
         if (m_socket != null && m_socket.isConnected()) {
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(Command.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.AddWord(LangID);
            // The count is in bytes of the platform default charset (UTF-8 on Android), not
            // characters: "é" counts as 2. The cast to short keeps only the low 16 bits of longer
            // lengths.
            PacketFormatter.AddWord((short) sSearchValue.getBytes().length);
            PacketFormatter.AddByteArray(sSearchValue.getBytes());
            PacketFormatter.Fill((byte) 0);
            PacketFormatter.EncryptData_TOSK(m_byaTOSK);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendCommand()",
                 "Command:" + Command.Value() + " ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * Layout is header, command, GUID, then one 32-bit value with no language id.
    */
   public boolean SendCommand(String sGuid, ILMNU_COMMAND Command, int iValue) {
      boolean bSent = false;

      try {
         if (m_socket != null && m_socket.isConnected()) {
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(Command.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.AddDWord(iValue);
            PacketFormatter.Fill((byte) 0);
            PacketFormatter.EncryptData_TOSK(m_byaTOSK);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendCommand()",
                 "Command:" + Command.Value() + " ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * Layout is header, command, GUID, then two 32-bit values.
    */
   public boolean SendCommand(String sGuid, ILMNU_COMMAND Command,
                              int iValue, int iValue2) {
      boolean bSent = false;

      try {
         if (m_socket != null && m_socket.isConnected()) {
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(Command.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.AddDWord(iValue);
            PacketFormatter.AddDWord(iValue2);
            PacketFormatter.Fill((byte) 0);
            PacketFormatter.EncryptData_TOSK(m_byaTOSK);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendCommand()",
                 "Command:" + Command.Value() + " ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * Layout is header, command, GUID, then one string with no language id.
    */
   public boolean SendCommand(String sGuid, ILMNU_COMMAND Command, String sValue) {
      boolean bSent = false;

      try {
         if (m_socket != null && m_socket.isConnected()) {
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(Command.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.AddString(sValue);
            PacketFormatter.Fill((byte) 0);
            PacketFormatter.EncryptData_TOSK(m_byaTOSK);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendCommand()",
                 "Command:" + Command.Value() + " ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * Layout is header, command and GUID only, padded and encrypted like the other sends.
    */
   public boolean SendCommand(String sGuid, ILMNU_COMMAND Command) {
      boolean bSent = false;

      try {
         if (m_socket != null && m_socket.isConnected()) {
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(Command.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.Fill((byte) 0);
            PacketFormatter.EncryptData_TOSK(m_byaTOSK);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendCommand()",
                 "Command:" + Command.Value() + " ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * The two 32-bit values come before the two strings, in argument order.
    */
   public boolean SendCommand(String sGuid, ILMNU_COMMAND Command,
                              int iValue, int iValue2, String sValue1, String sValue2) {
      boolean bSent = false;

      try {
         if (m_socket != null && m_socket.isConnected()) {
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(Command.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.AddDWord(iValue);
            PacketFormatter.AddDWord(iValue2);
            PacketFormatter.AddString(sValue1);
            PacketFormatter.AddString(sValue2);
            PacketFormatter.Fill((byte) 0);
            PacketFormatter.EncryptData_TOSK(m_byaTOSK);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendCommand()",
                 "Command:" + Command.Value() + " ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * Three 32-bit values are followed by a single flag byte.
    */
   public boolean SendCommand(String sGuid, ILMNU_COMMAND Command,
                              int iValue, int iValue2, int iValue3, boolean bValue) {
      boolean bSent = false;

      try {
         if (m_socket != null && m_socket.isConnected()) {
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(Command.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.AddDWord(iValue);
            PacketFormatter.AddDWord(iValue2);
            PacketFormatter.AddDWord(iValue3);
            // The flag travels as one byte, 1 for true and 0 for false.
            PacketFormatter.AddByte(bValue ? (byte) 1 : (byte) 0);
            PacketFormatter.Fill((byte) 0);
            PacketFormatter.EncryptData_TOSK(m_byaTOSK);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendCommand()",
                 "Command:" + Command.Value() + " ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * Requests an image by numeric id together with its width and height.
    */
   public boolean SendImageCommand(String sGuid, ILMNU_COMMAND Command,
                                   int iImageID, int iWidth, int iHeight) {
      boolean bSent = false;

      try {
         if (m_socket != null && m_socket.isConnected()) {
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(Command.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.AddDWord(iImageID);
            // The casts keep only the low 16 bits. For example, a width of 70000 is sent as 70000
            // - 65536 = 4464.
            PacketFormatter.AddWord((short) iWidth);
            PacketFormatter.AddWord((short) iHeight);
            PacketFormatter.Fill((byte) 0);
            PacketFormatter.EncryptData_TOSK(m_byaTOSK);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendImageCommand()",
                 "Command:" + Command.Value() + " ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * Requests an image by string key in a given language; the layout matches the language/string
    * SendCommand.
    */
   public boolean SendImageCommand(String sGuid, ILMNU_COMMAND Command,
                                   short LangID, String sImageKey) {
      boolean bSent = false;
      try {
         if (m_socket != null && m_socket.isConnected()) {
            CILPacketFormatter PacketFormatter;
            PacketFormatter = new CILPacketFormatter();
            PacketFormatter.AddByte(PACKET_HEADER);
            PacketFormatter.AddByte(Command.Value());
            PacketFormatter.AddString(sGuid);
            PacketFormatter.AddWord(LangID);
            PacketFormatter.AddString(sImageKey);
            PacketFormatter.Fill((byte) 0);
            PacketFormatter.EncryptData_TOSK(m_byaTOSK);
            m_OutputWtiter.write(PacketFormatter.GetData());
            bSent = true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:SendImageCommand()",
                 "Command:" + Command.Value() + " ## Message:" + e.getMessage());
         e.printStackTrace();
      }

      return bSent;
   }

   /**
    * Reads exactly one reply and returns true once its body has been consumed. END_RECORD and OK
    * bodies are read and discarded. A service-version body fills the two record-data fields, and a
    * NOK body fills the two error codes. Any other command byte is taken as a length-prefixed
    * encrypted text reply.
    */
   public boolean CapturePacket() {
      boolean bSuccess = false;

      try {
         // Six bytes are enough for both the 2-byte header and the 4-byte length field that reuse
         // this buffer.
         byte byaBuffer[] = new byte[6];

         if (m_socket != null && m_socket.isConnected()) {
            {
               // first read command, second do decrypt if required
               int iReceiveSize = HEADER_COMMAND_SIZE;

               // A short read of the header leaves bSuccess false without touching any result
               // field.
               if (CaptureFromSocket(m_InputReader, byaBuffer, 0, iReceiveSize) == iReceiveSize) {
                  if (byaBuffer[0] == PACKET_HEADER) {
                     // The command byte is stored before the body is read, so it stays updated
                     // even when the body read then fails.
                     m_byMnuCommand = byaBuffer[1];

                     // The 510-byte body is read only to consume it from the stream; its contents
                     // are not used.
                     if (m_byMnuCommand == END_RECORD.Value()) {
                        iReceiveSize = PACKET_SIZE - HEADER_COMMAND_SIZE;
                        byaBuffer = new byte[iReceiveSize];

                        if (CaptureFromSocket(m_InputReader, byaBuffer, 0, iReceiveSize) != iReceiveSize)
                           return bSuccess;
                     } else if (m_byMnuCommand == ILMNU_COMMAND_OK.Value()) {
                        iReceiveSize = PACKET_SIZE - HEADER_COMMAND_SIZE;
                        byaBuffer = new byte[iReceiveSize];

                        if (CaptureFromSocket(m_InputReader, byaBuffer, 0, iReceiveSize) != iReceiveSize)
                           return bSuccess;
                     } else if (m_byMnuCommand == ILMNU_COMMAND_RESULT_MENU_SERVICE_VERSION.Value()) {
                        iReceiveSize = PACKET_SIZE - HEADER_COMMAND_SIZE;
                        byaBuffer = new byte[iReceiveSize];

                        if (CaptureFromSocket(m_InputReader, byaBuffer, 0, iReceiveSize) != iReceiveSize)
                           return bSuccess;
                        // Two big-endian 16-bit values at body offsets 0 and 2.
                        m_lRecordData = GetPacketWORD(byaBuffer, 0);
                        m_lRecordDataSecond = GetPacketWORD(byaBuffer, 2);
                     } else if (m_byMnuCommand == ILMNU_COMMAND_NOK.Value()) {
                        iReceiveSize = PACKET_SIZE - HEADER_COMMAND_SIZE;
                        byaBuffer = new byte[iReceiveSize];

                        if (CaptureFromSocket(m_InputReader, byaBuffer, 0, iReceiveSize) != iReceiveSize)
                           return bSuccess;
                        // Two big-endian 32-bit error codes at body offsets 0 and 4.
                        m_iErrorCodeOne = GetPacketDWORD(byaBuffer, 0);
                        m_iErrorCodeTwo = GetPacketDWORD(byaBuffer, 4);
                     } else if (true) {
                        // have decrypt part in this block

                        iReceiveSize = 4;

                        // The 4-byte length overwrites the start of the 6-byte buffer, which is
                        // free again once the command byte has been saved.
                        if (CaptureFromSocket(m_InputReader, byaBuffer, 0, iReceiveSize) != iReceiveSize)
                           return bSuccess;

                        // Note that packet size is the full size of the packet
                        // we need packet sent size
                        int iPackSize = GetPacketDWORD(byaBuffer, 0);
                        // The length counts the 1 header byte, 1 command byte and 4 length bytes,
                        // so 6 is subtracted. For example, 45 leaves 39 bytes of text, which are
                        // read as 40 after rounding up to a multiple of 8.
                        iReceiveSize = (iPackSize - 6);// header + command + packlen field

                        // Always round to a multiple of 8, this is needed by the DeCryption part.
                        iReceiveSize = ConvertToMultipleOfEight(iReceiveSize);

                        byaBuffer = new byte[iReceiveSize];

                        if (CaptureFromSocket(m_InputReader, byaBuffer, 0, iReceiveSize)
                                != iReceiveSize)
                           return bSuccess;

                        // The whole padded block is decrypted with the session key.
                        byaBuffer = CILEncyption.Decrypt_TOSK(byaBuffer, m_byaTOSK);
                        // Only iPackSize - 6 bytes are decoded, which drops the rounding padding:
                        // in the example, 39 of the 40 decrypted bytes.
                        m_sRecordData = GetPacketStringCustom(byaBuffer, 0, iPackSize - 6);

                     }
                  } else
                     return bSuccess;

                  // Reached after any branch whose reads all completed; a wrong header byte
                  // returns false before this point.
                  bSuccess = true;
               }
            }
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:CapturePacket()", e.getMessage());
         e.printStackTrace();
      }


      return bSuccess;
   }

   /**
    * Rounds up to the next multiple of 8 using the remainder. For example, 39 gives 39 + (8 - 7) =
    * 40, while 40 and 0 stay unchanged. A negative input has a non-positive remainder and is
    * returned as is.
    */
   private int ConvertToMultipleOfEight(int iReceiveSize) {
      int iResult = iReceiveSize;

      int iMod = iReceiveSize % 8;

      if (iMod > 0) {
         iResult += 8 - iMod;
      }

      return iResult;
   }

   /**
    * Reads one reply like CapturePacket but has no OK or version branch, so those command bytes go
    * through the length-prefixed path. The body is read in chunks and reported to DownloadCallback
    * as bytes received out of the padded body length. Returns true after a completed read, and
    * false on a short read, a wrong header, an exception or a closed socket.
    */
   public boolean CaptureImagePacket(DownloadHandler DownloadCallback) {
      try {
         byte byaBuffer[] = new byte[6];

         if (m_socket != null && m_socket.isConnected()) {
            // first read command, second do decrypt if required
            int iReceiveSize = HEADER_COMMAND_SIZE;

            // A failed header read returns false with no result field changed.
            if (CaptureFromSocket(m_InputReader, byaBuffer, 0, iReceiveSize) != iReceiveSize)
               return false;
            if (byaBuffer[0] != PACKET_HEADER)
               return false;

            // Stored before the body is read, so the command byte changes even when a later read
            // fails.
            m_byMnuCommand = byaBuffer[1];
            if (m_byMnuCommand == END_RECORD.Value()) {
               iReceiveSize = PACKET_SIZE - HEADER_COMMAND_SIZE;
               byaBuffer = new byte[iReceiveSize];

               if (CaptureFromSocket(m_InputReader, byaBuffer, 0, iReceiveSize) != iReceiveSize)
                  return false;
            } else if (m_byMnuCommand == ILMNU_COMMAND_NOK.Value()) {
               // A NOK body is always read whole; the error codes sit at offsets 0 and 4.
               iReceiveSize = PACKET_SIZE - HEADER_COMMAND_SIZE;
               byaBuffer = new byte[iReceiveSize];

               if (CaptureFromSocket(m_InputReader, byaBuffer, 0, iReceiveSize) != iReceiveSize)
                  return false;
               if (byaBuffer.length >= 4)
               {
                  m_iErrorCodeOne = GetPacketDWORD(byaBuffer, 0);
               }
               if (byaBuffer.length >= 8)
               {
                  m_iErrorCodeTwo = GetPacketDWORD(byaBuffer, 4);
               }
            } else if (true) {
               // have decrypt part in this block

               iReceiveSize = 4;
               // The 4-byte length field reuses the start of the 6-byte buffer.
               if (CaptureFromSocket(m_InputReader, byaBuffer, 0, iReceiveSize) != iReceiveSize)
                  return false;

               // Note that packet size is the full size of the packet
               // we need packet sent size
               int iPackSize = GetPacketDWORD(byaBuffer, 0);
               // Same length rule as CapturePacket: the 6 framing bytes are subtracted, and the
               // result is rounded up to a multiple of 8 so the body can be decrypted.
               iReceiveSize = (iPackSize - 6);// header + command + packlen field

               // Always round to a multiple of 8, this is needed by the DeCryption part.
               iReceiveSize = ConvertToMultipleOfEight(iReceiveSize);
               byaBuffer = new byte[iReceiveSize];

               final int MAX_BYTES_PER_ONE_READ = MAXIMUM_PACKET_SIZE;

               // Each pass asks for the remaining bytes, capped at 16384. For example, a
               // 40000-byte body is read as 16384, 16384 and then 7232 bytes.
               for (int iLastDataIndex = 0; iLastDataIndex < byaBuffer.length - 1; ) {
                  if (iReceiveSize > MAX_BYTES_PER_ONE_READ)
                     iReceiveSize = MAX_BYTES_PER_ONE_READ;

                  // The chunk's start offset is passed as the download start, so progress counts
                  // bytes across the whole body, not just the current chunk.
                  if (CaptureFromSocket(m_InputReader, byaBuffer, iLastDataIndex,
                          iReceiveSize, DownloadCallback, iLastDataIndex, byaBuffer.length)
                          != iReceiveSize)
                     return false;

                  iLastDataIndex += iReceiveSize;
                  // The remaining count becomes the next request; once the buffer is full it is 0
                  // and the loop condition ends.
                  iReceiveSize = byaBuffer.length - iLastDataIndex;
               }

               // These two reply kinds carry text ahead of the image. The decrypted layout is a
               // 16-bit text length, the UTF-8 text, a 32-bit image length, then the image bytes.
               if (m_byMnuCommand == ILMNU_COMMAND_RESULT_BINARY_PROPS.Value()
                       || m_byMnuCommand == ILMNU_COMMAND_RESULT_TV_LOGO.Value()) {
                  byaBuffer = CILEncyption.Decrypt_TOSK(byaBuffer, m_byaTOSK);

                  int iStringSize = GetPacketWORD(byaBuffer, 0);
                  // The text starts right after its 2-byte length field.
                  m_sRecordData = GetPacketStringCustom(byaBuffer, 2, iStringSize);

                  iReceiveSize = GetPacketDWORD(byaBuffer, iStringSize + 2);
                  m_byaImageData = new byte[iReceiveSize];
                  // The image starts after the text and both length fields. For example, with 5
                  // text bytes the image length sits at offsets 7..10 and the image data starts at
                  // offset 11.
                  System.arraycopy(byaBuffer, iStringSize + 2 + 4, m_byaImageData, 0, iReceiveSize);
               } else
                  m_byaImageData = CILEncyption.Decrypt_TOSK(byaBuffer, m_byaTOSK);

               // The block only runs when IMAGE_ALIGN_SIZE is changed from 1. It then reads and
               // discards the filler bytes that bring iPackSize up to a multiple of that size.
               if (IMAGE_ALIGN_SIZE != 1) {
                  if (iPackSize % IMAGE_ALIGN_SIZE > 0) // More dummy bytes are appended
                  {
                     iReceiveSize = IMAGE_ALIGN_SIZE - iPackSize % IMAGE_ALIGN_SIZE;
                     byaBuffer = new byte[iReceiveSize];

                     if (CaptureFromSocket(m_InputReader, byaBuffer, 0, iReceiveSize) != iReceiveSize)
                        return false;
                  }
               }
            }

            return true;
         }
      } catch (Exception e) {
         Log.e("CILPacketCommander:CapturePacket()", e.getMessage());
         e.printStackTrace();
      }

      // Reached when the socket is null or disconnected, or after an exception was logged.
      return false;
   }

   /**
    * Reads two bytes big-endian and narrows the result to short. For example, 0x01 0x02 gives 258,
    * and 0xFF 0xFF gives -1.
    */
   private short GetPacketWORD(byte pPacket[], int iStart) {
      return (short) GetPacketValue(pPacket, iStart, 2);
   }

   /**
    * Reads four bytes big-endian into an int. For example, 0x00 0x00 0x01 0x2C gives 300.
    */
   private int GetPacketDWORD(byte pPacket[], int iStart) {
      return (int) GetPacketValue(pPacket, iStart, 4);
   }

   /**
    * Accumulates iBytes bytes from iStart, most significant first, shifting 8 bits for each byte.
    */
   private long GetPacketValue(byte pPacket[], int iStart, int iBytes) {
      long lRetVal = 0;
      for (int iIndex = iStart; iIndex < iStart + iBytes; ++iIndex) {
         lRetVal <<= 8;
         int itmp = pPacket[iIndex];
         // Java bytes are signed, so negative values are moved into 0..255 before OR-ing. For
         // example, -1 becomes 255, which keeps the sign from spreading into higher bits.
         if (itmp < 0)
            itmp = 256 + itmp;
         lRetVal |= itmp;
      }

      return lRetVal;
   }

   /**
    * iBytes is an exclusive end index, not a count: the method returns pPacket[iStart] up to
    * pPacket[iBytes - 1], which is iBytes - iStart bytes.
    */
   private byte[] GetPacketBytes(byte pPacket[], int iStart, int iBytes) {
      byte byaResult[] = new byte[iBytes - iStart];

      for (int iIndex = iStart; iIndex < iBytes; ++iIndex) {
         byaResult[iIndex - iStart] = pPacket[iIndex];
      }

      return byaResult;
   }

   /**
    * Decodes iLen bytes from iStart as UTF-8. Every Java platform supports UTF-8, so the
    * empty-string fallback is not reached in practice. An out-of-range offset or length throws
    * instead, and the calling capture method's catch block handles it.
    */
   private String GetPacketStringCustom(byte pPacket[], int iStart, int iLen) {
      String sResult = "";

      try {
         sResult = new String(pPacket, iStart, iLen, "UTF-8");
      } catch (UnsupportedEncodingException e) {
      }

      return sResult;
   }

   /**
    * Same read loop with no progress callback.
    */
   private int CaptureFromSocket(DataInputStream input, byte baBuffer[], int iStart, int iLen) {
      return CaptureFromSocket(input, baBuffer, iStart, iLen, null, 0, 0);
   }

   /**
    * Keeps reading until iLen bytes have arrived, the socket reports disconnected, a read returns
    * zero or less, or an IOException occurs. It returns the byte total so callers can compare it
    * with the amount requested. Every caller treats any other total as a failed read.
    */
   private int CaptureFromSocket(DataInputStream input, byte baBuffer[], int iStart, int iLen,
                                 DownloadHandler Callback, long lDownloadStart,
                                 long lTotalDownload) {
      int iTotalRead = 0;

      // Starts at 1 so that the zero-or-less check lets the first pass through.
      int iRead = 1;

      while (m_socket != null && m_socket.isConnected())
      {
         if (iRead <= 0)
            break;

         if (iLen <= 0)
            break;

         int iNextReadLen;

         // Each read asks for at most 1024 bytes, even when the caller's chunk is up to 16384.
         if (iLen > 1024)
            iNextReadLen = 1024;
         else
            iNextReadLen = iLen;

         try {
            // A read can return fewer bytes than asked for, which is why the loop advances by
            // iRead and not by iNextReadLen.
            iRead = input.read(baBuffer, iStart, iNextReadLen);
         } catch (IOException e) {
            e.printStackTrace();
            break;
         }

         iTotalRead += iRead;
         iLen -= iRead;
         iStart += iRead;

         if (Callback != null) {
            // Reports the bytes received so far in this call plus the caller's offset, against the
            // caller's total. For example, in the second 16384-byte chunk of a 40000-byte body,
            // the first read reports 16384 + 1024 = 17408 of 40000.
            Callback.OnDownloading(iTotalRead + lDownloadStart, lTotalDownload);
         }
      }

      return iTotalRead;
   }

}
