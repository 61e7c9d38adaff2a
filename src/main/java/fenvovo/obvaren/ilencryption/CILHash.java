/*
 * Hashes a string with SHA-1 or MD5 and returns the digest as uppercase hexadecimal, or an empty
 * string if hashing throws.
 */
package fenvovo.obvaren.ilencryption;

import java.security.MessageDigest;

public class CILHash {
	private static final String HEX = "0123456789ABCDEF";
	
	public static String ComputeHashSHA1(final String sClearText) {
		try {
			MessageDigest md = MessageDigest.getInstance( "SHA-1" );
			md.update(sClearText.getBytes(), 0, sClearText.length());
			byte[] byaHashedBytes = md.digest();
			return toHex(byaHashedBytes);
		} catch(Exception e) {
		    return "";	
		}
	}
	
	public static String ComputeHashMD5(final String sClearText) {
		try {
			MessageDigest md = MessageDigest.getInstance( "MD5" );
			md.update(sClearText.getBytes(), 0, sClearText.length());
			byte[] byaHashedBytes = md.digest();
			return toHex(byaHashedBytes);
		} catch(Exception e) {
		    return "";	
		}
	}


	public static String toHex(byte[] buf) {
		if (buf == null)
	         return "";

		// Each byte becomes two hex characters, so a 20-byte SHA-1 digest yields 40 characters.
		StringBuffer result = new StringBuffer(2 * buf.length);
	    for (byte byt : buf) {
	    	appendHex(result, byt);
	    }
	    
	    return result.toString();
	}
	
	private static void appendHex(StringBuffer sb, byte b) {
	     // The byte is sign-extended to int, so the mask after the shift keeps only the high
	     // nibble; byte -1 (0xFF) gives F, then F.
	     sb.append(HEX.charAt(((int)b>>4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}
	
}
