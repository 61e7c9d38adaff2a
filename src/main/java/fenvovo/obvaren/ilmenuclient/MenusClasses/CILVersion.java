/*
 * Two-part major.minor version that can be parsed from a dotted string, compared with another pair
 * and printed back.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import java.util.StringTokenizer;

public class CILVersion {
	public CILVersion() {
	}
	
	public CILVersion(String sVersion) {
		StringTokenizer token = new StringTokenizer(sVersion, ".");
		// Only exactly two dot-separated parts are parsed; "2.5.1" leaves both numbers zero, and a
		// non-numeric part throws NumberFormatException.
		if (token == null || (token !=null && token.countTokens() == 2)) {
			Major = Integer.parseInt(token.nextToken());
			Minor = Integer.parseInt(token.nextToken());
		}
	}
	
	//0 = Equal, 1 = Greater, -1 = Less
	public int Compare(int inMajor, int inMinor) {
		int iResult = 0;
		
		// Major decides first and Minor only breaks a tie, so 2.0 against (1, 9) gives 1.
		if (Major > inMajor) {
			iResult = 1;
		} else if (Major == inMajor) {
			if (Minor > inMinor) {
				iResult = 1;
			} else if (Minor < inMinor) {
				iResult = -1;
			}
		} else {
			iResult = -1;
		}
		
		return iResult;
	}
	
public int Major;
public int Minor;

public String toString() {
	return String.valueOf(Major) + "." + String.valueOf(Minor);
}
}
