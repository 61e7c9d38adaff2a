/*
 * Holds a server address, a port and a user handle; Status starts as AuthenticateFailed.
 */
package fenvovo.obvaren.ilencryption;

public class AuthenticateTicket {

	public String MenuServiceIP;
	public int MenuServicePort;
	public String UserHandle;
	
	public TicketState Status;
	
	public AuthenticateTicket(){
		Status = TicketState.AuthenticateFailed;
	}
}
