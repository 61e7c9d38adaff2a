/*
 * Wraps the native encrypt class with RSA and symmetric encryption helpers, public-key setup and
 * three authentication calls. Each authentication method asks native code for a colon-separated
 * handle string and splits it into a ticket. The menu call reports failure through Status, while
 * the TV and on-demand calls return null when the handle is missing or has too few parts.
 */
package fenvovo.obvaren.ilencryption;

import android.util.Log;

import com.obvaren.encrypt;

import java.util.Locale;
import java.util.Random;

public class CILEncyption {
	
	private static final int RSA_INPUT_SIZE 	= 100;
	private static final int RSA_RESULT_MULTIPLE 	= 128;
	private static final int MAX_PACKET_SIZE 	= 512;
	
	
	// Encrypt data with RSA key and add needed padding to get 512 Byte encrypt result
	public static byte[] Encrypt_RSA_Full_Packet(final byte[] byaData){
		byte[] byaResult = encrypt.RSA_Encrypt(byaData);
		
		if (byaResult != null) {
			
			// Counts the 128-byte blocks still free in a 512-byte packet and requests 100 random
			// bytes for each one; a 128-byte result gives (512-128)/128*100 = 300. Integer
			// division drops partial blocks, so a 400-byte result gets 0 and is returned
			// unchanged, as is any result of 512 bytes or more.
			int iNeededBytes = ((MAX_PACKET_SIZE - byaResult.length) / RSA_RESULT_MULTIPLE) * RSA_INPUT_SIZE;
			
			if(iNeededBytes > 0) {
				Random rnd = new Random(System.currentTimeMillis());
			
				byte[] bs = new byte[iNeededBytes];
				
				rnd.nextBytes(bs);
				
				byte[] byaRemained = encrypt.RSA_Encrypt(bs);

				// The padding ciphertext is placed directly after the real ciphertext in a fresh
				// 512-byte array.
				byte[] byaNew = new byte[MAX_PACKET_SIZE];
				System.arraycopy(byaResult, 0, byaNew, 0, byaResult.length);
				System.arraycopy(byaRemained, 0, byaNew, byaResult.length, byaRemained.length);
				
				byaResult = byaNew;
			}
		}
		
		return byaResult;
	}
	
	// normal RSA encryption
	public static byte[] Encrypt_RSA(final byte[] byaData){
		return encrypt.RSA_Encrypt(byaData);
	}
	
	public static byte[] Decrypt_TOSK(final byte[] byaData, final byte[] byaTOSK){
	
		// The native call takes the key first, so the arguments are swapped relative to this
		// method.
		return encrypt.Sym_Decrypt(byaTOSK, byaData);
		
	}

	public static byte[] Encrypt_TOSK(final byte[] byaData, final byte[] byaTOSK){
		
		return encrypt.Sym_Encrypt(byaTOSK, byaData);
		
	}
	
	public static void SetPublicKey(final byte[] byaKey) throws Exception{
		// The native setter returns 0 on success; any other value becomes a checked Exception.
		if (encrypt.SetPubKey(byaKey) != 0)
			throw new Exception("Can not set public key");
	}

	
	public static AuthenticateTicket Authenticate(String sServerIP, int iServerPort, String sUserName, String sPassword)  {
		
		AuthenticateTicket Ticket = new AuthenticateTicket();
		
		String sHandle = encrypt.GetMenuHandle(sServerIP, ""+iServerPort, sUserName, sPassword);
		
		// An empty handle skips every string test and reaches the final else, and a non-empty
		// handle with fewer than three parts keeps the constructor default, so both cases yield
		// AuthenticateFailed.
		if (sHandle == null || sHandle.toLowerCase(Locale.US).equals("error:authenticate") ) {
			Ticket.Status = TicketState.AuthenticateFailed;
		} else if (sHandle.toLowerCase(Locale.US).equals("error:connect")) {
			Ticket.Status = TicketState.CanNotConnect;
		} else if (sHandle != null && sHandle.length() > 0) {
			// Result=sServer_IP +":" + sPort + ":" + sHndl
			String[] sParts = sHandle.split(":");
			if (sParts.length >= 3) {
				Ticket.MenuServiceIP = sParts[0];
				// A non-numeric port part makes parseInt throw a NumberFormatException, which
				// propagates to the caller.
				Ticket.MenuServicePort = Integer.parseInt(sParts[1]);
				Ticket.UserHandle = sParts[2];
				Ticket.Status = TicketState.Success;
			}
		} else {
			Ticket.Status = TicketState.AuthenticateFailed;		
		}
		
		return Ticket;
	}
	
	
	public static AuthenticateTicket AuthenticatePlayTV(String sServerIP, int iServerPort, String sUserName, String sPassword, int iChannelCode)  {
		AuthenticateTicket Ticket = null;
		
		String sHandle = encrypt.GetTVHandle(sServerIP, ""+iServerPort, sUserName, sPassword, iChannelCode, 1);
		
		if(sHandle != null && sHandle.length() > 0){
			// Result=sServer_IP +":" + sPort + ":" + sHndl
			String[] sParts = sHandle.split(":");
			if (sParts.length >= 3){
				// Success is signalled by a non-null ticket, and its Status keeps the constructor
				// default.
				Ticket = new AuthenticateTicket();
				
				Ticket.MenuServiceIP = sParts[0];
				Ticket.MenuServicePort = Integer.parseInt(sParts[1]);
				Ticket.UserHandle = sParts[2];
			}
		}
		
		// Only a non-null handle is logged, so a null native result returns null without a log
		// entry.
		if (Ticket == null && sHandle != null)
			Log.i("Authenticator", "Authenticate TV failed- result:" + sHandle);
		
		return Ticket;
	}
	
	public static OndemandAuthenticateTicket AuthenticatePlayOD(String sServerIP, int iServerPort, String sUserName, String sPassword, String sMediaGuid)  {
		OndemandAuthenticateTicket Ticket = null;
		
		String sHandle = encrypt.GetODHandle(sServerIP, ""+iServerPort, sUserName, sPassword, sMediaGuid);
		
		if(sHandle != null && sHandle.length() > 0){
			String[] sParts = sHandle.split(":");
			// Six fields are required: IP, port, handle, media GUID, current advertise index and
			// advertise count; any parts beyond the sixth are ignored.
			if (sParts.length >= 6){
				Ticket = new OndemandAuthenticateTicket();
				
				Ticket.MenuServiceIP = sParts[0];
				Ticket.MenuServicePort = Integer.parseInt(sParts[1]);
				Ticket.UserHandle = sParts[2];
				Ticket.MediaGuid = sParts[3];
				Ticket.CurrentAdvertiseIndex = Integer.parseInt(sParts[4]);
				Ticket.AdvertiseCount = Integer.parseInt(sParts[5]);
			}
		}
		
		if (Ticket == null && sHandle != null)
			Log.i("Authenticator", "Authenticate OD failed- result:" + sHandle);
		
		return Ticket;
	}


}
