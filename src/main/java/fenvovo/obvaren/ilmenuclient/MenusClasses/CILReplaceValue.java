/*
 * Mutable key and replacement pair used by the string replacer; the no-argument constructor leaves
 * both fields null.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public class CILReplaceValue {
	
	public CILReplaceValue() {}
	public CILReplaceValue(String sKey, String sReplaceValue) {
		Key = sKey;
		ReplaceValue = sReplaceValue;
	}
	
	public String Key;
	public String ReplaceValue;
}
