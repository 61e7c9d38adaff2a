/*
 * Base record for a content item with title, ID, child count and an untyped Tag for caller data.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public class CILMediaContent {
	public String Title;
	public int ID;
	public int SubItemsCount;
	public Object Tag;
}
