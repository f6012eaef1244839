/*
 * Pairs an integer id with display text, both set at construction.
 */
package com.ixrefen.common;

public class TextInfo {
	public int Id;
	public String Text;
	
	public TextInfo(int id, String text){
		this.Id = id;
		this.Text = text;
	}
}
