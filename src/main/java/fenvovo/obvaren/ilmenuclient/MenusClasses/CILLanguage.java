/*
 * Serializable description of a language with an ID, title, code and a right-to-left flag. The
 * fixed serialVersionUID keeps stored instances readable while the class stays compatible.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import java.io.Serializable;

public class CILLanguage implements Serializable {
	
	public int ID;
	public String Title;
	public String Code;
	public boolean Rtl;
	
	private static final long serialVersionUID = 1064192736582352188L;
}
