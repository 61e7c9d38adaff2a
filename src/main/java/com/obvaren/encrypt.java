/*
 * Binds Java calls to native functions in the library named encrypt: symmetric encryption with a
 * caller-supplied key, RSA encryption, a public-key setter, and three handle requests that take a
 * server, a port and credentials.
 */
package com.obvaren;

public class encrypt {
	static {
		// Runs once, when the class is first used; if the library cannot be loaded, an
		// UnsatisfiedLinkError is thrown.
		System.loadLibrary( "encrypt" );
	}
	
	public native static byte[] Sym_Encrypt(final byte[] byaKey, final byte[] byaClearData);
	public native static byte[] Sym_Decrypt(final byte[] byaKey, final byte[] byaEncryptedData);
	
	public native static byte[] RSA_Encrypt(final byte[] byaClearData);
	public native static int SetPubKey(final byte[] byaPubKey);
	
	public native static String GetMenuHandle(final String sServer_IP, final String sPort, final String sUserName, final String sPassword);
	public native static String GetTVHandle(final String sServer_IP, final String sPort, final String sUserName, final String sPassword, final int iChannelCode, final int iType);
	public native static String GetODHandle(final String sServer_IP, final String sPort, final String sUserName, final String sPassword, final String sMediaGUID);

}
