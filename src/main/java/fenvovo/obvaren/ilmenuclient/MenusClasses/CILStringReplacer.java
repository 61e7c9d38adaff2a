/*
 * Keeps an ordered list of key and replacement pairs, loads it from or writes it to one delimited
 * string, and applies every pair in turn to a URL. Parse and GetRawString use the same two
 * markers, regex-escaped for split and literal for concatenation, so a string written by one reads
 * back through the other when no key or value contains a marker.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import java.util.ArrayList;

public class CILStringReplacer {

	public ArrayList<CILReplaceValue> ReplaceKeys;
	
	public CILStringReplacer() {
		ReplaceKeys = new ArrayList<CILReplaceValue>();
	}
	
	public CILStringReplacer(String sRawKeyValue) {
		ReplaceKeys = new ArrayList<CILReplaceValue>();
		Parse(sRawKeyValue);
	}
	
	/**
	 * Appends to the existing list rather than replacing it; null or empty input adds nothing.
	 */
	public void Parse(String sRawKeyValue) {
		if (sRawKeyValue == null || sRawKeyValue.length() <= 0) {
			return;
		}
		
		final String SEPARATOR = "\\$\\$Key_Sep\\$\\$";
		final String FIELD_SEPARATOR = "\\$\\$Field_Sep\\$\\$";
		
		// Example: "a$$Field_Sep$$b$$Key_Sep$$c$$Field_Sep$$d" yields the pairs (a, b) and (c, d).
		String[] sReplaceKeyValues = sRawKeyValue.split(SEPARATOR);
		if (sReplaceKeyValues == null) {
			return;
		}
		
		for (String sKV : sReplaceKeyValues) {
			String[] saFields = sKV.split(FIELD_SEPARATOR);
			// Segments without exactly two fields are skipped; since split drops trailing empty
			// strings, a pair with an empty value is skipped too.
			if (saFields != null && saFields.length == 2) {
				CILReplaceValue ReplaceValue = new CILReplaceValue();
				ReplaceValue.Key = saFields[0];
				ReplaceValue.ReplaceValue = saFields[1];
				ReplaceKeys.add(ReplaceValue);
			}
		}
	}
	
	/**
	 * A key already present is ignored, so the first value stored for a key wins; Parse itself
	 * does not filter duplicates.
	 */
	public void AddReplaceKeyValue(String sKey, String sValue) {
		
		//Check for repeated replace key
		if (ReplaceKeys != null) {
			for (CILReplaceValue Rep : ReplaceKeys) {
				if (Rep.Key.equals(sKey) == true) {
					return;
				}
			}
		}
		
		ReplaceKeys.add(new CILReplaceValue(sKey, sValue));
	}
	
	public String GetRawString() {
		final String SEPARATOR = "$$Key_Sep$$";
		final String FIELD_SEPARATOR = "$$Field_Sep$$";
		
		String sRaw = "";
		// Key markers go only between pairs, so an empty list gives an empty string.
		for (CILReplaceValue RepKeyValue : ReplaceKeys) {
			
			if (sRaw.length() > 0) {
				sRaw = sRaw + SEPARATOR;
			}
			
			sRaw = sRaw + RepKeyValue.Key;
			sRaw = sRaw + FIELD_SEPARATOR;
			sRaw = sRaw + RepKeyValue.ReplaceValue;
		}
		
		return sRaw;
	}
	
	public String ReplaceUrl(String sOrgUrl) {
		
		String sResult = sOrgUrl;

		if(ReplaceKeys == null || sResult == null) {
			return sResult;
		}

		// Pairs apply in list order with literal matching, so a later key can match text produced
		// by an earlier replacement.
		for (CILReplaceValue RepKeyValue : ReplaceKeys) {
			sResult = sResult.replace(RepKeyValue.Key, RepKeyValue.ReplaceValue);
		}
		
		return sResult;
	}
}
