/*
 * A list entry with a title, subtitle, optional description and a selected flag that starts false.
 */
package com.syneno.bean;

public class TextItem {

	private String title;
	private String subtitle;
	private String description;
	private boolean selected = false;

	public TextItem() {
	}

	/**
	 * One string fills both title and subtitle; description stays null.
	 */
	public TextItem(String titleAndSubtitle) {
		this.title = titleAndSubtitle;
		this.subtitle = titleAndSubtitle;
	}

	public TextItem(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	public TextItem(String title, String subtitle, String description) {
		this.title = title;
		this.subtitle = subtitle;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Only this item's flag changes; other items keep their selection.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
