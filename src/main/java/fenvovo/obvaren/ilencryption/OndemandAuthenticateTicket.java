/*
 * Holds the fields parsed from an on-demand handle: server, user handle, media and advertise
 * position.
 */
package fenvovo.obvaren.ilencryption;

public class OndemandAuthenticateTicket {
	public String MediaGuid;
	public String MenuServiceIP;
	public int MenuServicePort;
	public String UserHandle;
	
	public int CurrentAdvertiseIndex;
	public int AdvertiseCount;
}
