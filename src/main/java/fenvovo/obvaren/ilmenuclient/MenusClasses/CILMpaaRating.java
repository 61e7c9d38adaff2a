/*
 * Plain holder pairing a rating code and title with an age number.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public class CILMpaaRating {
	public String Code;
	public String Title;
	public int Age;
}
