/*
 * Holds a width and a height, both 0 until set.
 */
package com.syneno.bean;

public class Dimensions {
	private int width;
	private int height;
	public void setHeight(int i) {
		height = i;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int i) {
		width = i;
	}
	public int getHeight() {
		return height;
	}
}
