/*
 * Carries logo bytes and a corner code, and maps that code to CSS-style vertical and horizontal
 * alignment words.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public class CILLogoInfo {
	
	public byte[] Logo = null;
	
	//Position
	//TopLeft = 1,
	//TopRight = 2,
	//BottomLeft = 3,
	//BottomRight = 4
	public int Position = 1;

	/**
	 * Only codes 1 and 2 give "top"; any other value, including out-of-range ones, gives "bottom".
	 */
	public String GetVerticalAlign(){
		if (Position == 1 || Position == 2)
			return "top";
		else
			return "bottom";
	}
	
	/**
	 * Only codes 1 and 3 give "left"; any other value gives "right".
	 */
	public String GetHorizontalAlign(){
		if (Position == 1 || Position == 3)
			return "left";
		else
			return "right";
	}
	
}
