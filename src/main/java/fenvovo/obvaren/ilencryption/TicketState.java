/*
 * Outcomes an authentication ticket can report, as set by CILEncyption.Authenticate.
 */
package fenvovo.obvaren.ilencryption;

public enum TicketState {
	AuthenticateFailed,
	CanNotConnect,
	Success
}
